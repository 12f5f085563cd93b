/*
 * Finishes a MuxerWriter's file by writing an empty end-of-stream sample to each added track, then
 * stopping and releasing the muxer and clearing the owner's reference.
 */
package com.veldano.streaming.source;

import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;

class MuxerStopTask implements Runnable {
  
  final MuxerWriter owner;

  MuxerStopTask(MuxerWriter owner) {
    this.owner = owner;
  }
  
  public void run() {
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    ByteBuffer buf = ByteBuffer.allocate(0);
    // Values of -1 and -10 mean not added or disabled, so only tracks with real indices get the
    // end marker.
    if(owner.videoTrack > -1)
      owner.muxer.writeSampleData(owner.videoTrack, buf, info);
    if (owner.audioTrack > -1)
      owner.muxer.writeSampleData(owner.audioTrack, buf, info);
    owner.muxer.stop();
    owner.muxer.release();
    // With the field null, writeVideoSample, writeAudioSample and stop all return without work.
    owner.muxer = null;
    Log.d("R5 Video Muxer/Writer", "Ended file write");
    owner.onWriteFinished();
  }
  
}
