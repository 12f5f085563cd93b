/*
 * Passes each audio buffer and its BufferInfo unchanged to the publisher's MuxerWriter, which
 * writes it only after the muxer has started with an audio track.
 */
package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.r5bl;

import java.nio.ByteBuffer;

class AudioSampleForwarder implements r5bl {
  
  final R5Publisher publisher;
  
  AudioSampleForwarder(R5Publisher publisher) {
    this.publisher = publisher;
  }

  // forwards audio samples to the file muxer
  public void ob(ByteBuffer buf, MediaCodec.BufferInfo info) {
    publisher.muxerWriter.writeAudioSample(buf, info);
  }
  
}
