package com.veldano.streaming.event;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Receives each encoded buffer a source (camera or microphone encoder) puts out, with its codec
 * buffer info.
 */
public interface r5bl {
  void ob(ByteBuffer buf, MediaCodec.BufferInfo info);
}
