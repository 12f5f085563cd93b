package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.r5bl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class VideoFrameForwarder implements r5bl {
  
  final R5Publisher publisher;
  
  VideoFrameForwarder(R5Publisher publisher) {
    this.publisher = publisher;
  }

  // forwards encoded video frames to the frame sink
  public void ob(ByteBuffer buf, MediaCodec.BufferInfo info) {
    byte[] rawBuf;
    // A heap buffer passes its whole backing array. Otherwise info.size bytes are copied from
    // info.offset of a duplicate, so buf's position is left unchanged.
    if (buf.hasArray())
      rawBuf = buf.array();
    else { 
      rawBuf = new byte[info.size];
      ByteBuffer clone = buf.duplicate();
      ((Buffer) clone).position(info.offset);
      clone.get(rawBuf, 0, info.size);
    }
    // Only flags exactly equal to BUFFER_FLAG_KEY_FRAME mark a key frame.
    publisher.frameSink.sendVideo(rawBuf, info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME);
  }
}
