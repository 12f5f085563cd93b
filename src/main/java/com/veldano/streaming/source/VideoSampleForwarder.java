/*
 * Passes each encoded video buffer and its BufferInfo to the publisher's MuxerWriter, which queues
 * it until the muxer starts.
 */
package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.r5bl;

import java.nio.ByteBuffer;

class VideoSampleForwarder implements r5bl {
  
  final R5Publisher publisher;
  
  VideoSampleForwarder(R5Publisher publisher) {
    this.publisher = publisher;
  }

  public void ob(ByteBuffer buf, MediaCodec.BufferInfo info) {
    publisher.muxerWriter.writeVideoSample(buf, info);
  }
}
