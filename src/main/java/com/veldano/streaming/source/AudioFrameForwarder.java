package com.veldano.streaming.source;

import android.media.MediaCodec;

import com.veldano.streaming.event.r5bl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioFrameForwarder implements r5bl {
  
  final R5Publisher publisher;
  
  AudioFrameForwarder(R5Publisher publisher) {
    this.publisher = publisher;
  }

  // forwards encoded audio frames, prefixed with an ADTS header, to the frame sink
  public void ob(ByteBuffer buf, MediaCodec.BufferInfo info) {
    // Codec config buffers carry no audio frame and are not sent. Any flags that include the
    // config flag are skipped.
    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
      return;
    // A 7-byte ADTS header comes before the payload: a 200-byte frame becomes 207 bytes.
    byte[] raw = new byte[info.size + 7];
    ByteBuffer clone = buf.duplicate();
    ((Buffer) clone).position(info.offset);
    byte[] headerBuf = publisher.stream.audioController.adtsHeader(info.size);
    System.arraycopy(headerBuf, 0, raw, 0, 7);
    clone.get(raw, 7, info.size);
    publisher.frameSink.sendAudio(raw);
  }
}
