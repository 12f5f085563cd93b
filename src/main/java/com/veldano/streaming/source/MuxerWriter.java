/*
 * Writes encoded audio and video samples into an MPEG-4 file through MediaMuxer. The muxer starts
 * only once every enabled track has been added, on whichever of addAudioTrack or addVideoTrack
 * comes last. Video samples that arrive earlier are queued and flushed in order on the first write
 * after start, while audio samples before start are dropped. stop() passes the end-of-stream, stop
 * and release steps to MuxerStopTask, on a new thread when called from the main thread.
 */
package com.veldano.streaming.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * File writing media muxer.
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MuxerWriter extends MuxerBase {
  private final static String TAG = "R5 Video Muxer/Writer";
  
  MediaMuxer muxer;
  
  int videoTrack, 
    audioTrack;
  
  private ArrayList pendingSamples,
    pendingInfos;
  
  private boolean started;

  MuxerWriter(Context cxt, String path) {
    super(cxt, path);
    initMuxer(true, true);
  }

  MuxerWriter(Context cxt, String path, boolean isAudio, boolean isVideo) {
    super(cxt, path);
    initMuxer(isAudio, isVideo);
  }
  
  private void initMuxer(boolean isAudio, boolean isVideo) {
    try {
      // If construction throws, muxer stays null and every later method returns without doing
      // anything.
      muxer = new MediaMuxer(getOutputPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      started = false;
    }
    catch (IOException err) {
      err.printStackTrace();
    }
    // -1: track still to be added, -10: track disabled
    videoTrack = isVideo ? -1 : -10;
    audioTrack = isAudio ? -1 : -10;
  }


  @Override
  public void stop() {
    if (muxer != null && started) {
      started = false;
      Runnable r = new MuxerStopTask(this);
      // Stopping writes the end of the file, so it leaves the main thread; on any other thread it
      // runs inline and the file is finished when stop returns.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) 
        new Thread(r).start();
      else 
        r.run();
    }
  }
  
  public void addAudioTrack(MediaFormat format) {
    if (!started && muxer != null) {
      // The track is added only while it is -1, so a track already added (0 or more) or disabled
      // (-10) is left alone and repeat calls don't add it twice.
      if (audioTrack > -10 && audioTrack < 0)
        audioTrack = muxer.addTrack(format);
      // With both tracks enabled and audio added first, videoTrack is still -1 here, so the muxer
      // starts on the later addVideoTrack call instead.
      if (videoTrack > -1 || videoTrack == -10) {
        muxer.start();
        started = true;
      }
    }
  }
  
  public void addVideoTrack(MediaFormat format, int ornt) {
    if (!started && muxer != null) {
      if (videoTrack > -10 && videoTrack < 0) {
        videoTrack = muxer.addTrack(format);
        // MediaMuxer accepts the orientation hint only before start, which is why it is set
        // together with the track.
        muxer.setOrientationHint(ornt);
      }
      if(audioTrack > -1 || audioTrack == -10){
        muxer.start();
        started = true;
      }
    }
  }
  
  public void writeVideoSample(ByteBuffer buf, MediaCodec.BufferInfo info) {
    if (muxer == null)
      return;
    // Until start, samples are kept in arrival order, and pendingInfos holds the matching
    // BufferInfo at the same index.
    if (!started || videoTrack < 0) {
      if (pendingSamples == null) {
        pendingSamples = new ArrayList();
        pendingInfos = new ArrayList();
      }
      pendingSamples.add(buf);
      pendingInfos.add(info);
    }
    else { 
      if (pendingSamples != null) {
    	  // Queued samples are written first so they come before the current sample in the file.
    	  while (pendingSamples.size() > 0) {
          muxer.writeSampleData(videoTrack, 
          (ByteBuffer)pendingSamples.remove(0), 
          (MediaCodec.BufferInfo)pendingInfos.remove(0));
        }
    	  pendingSamples = null;
	      pendingInfos = null;
      }
      muxer.writeSampleData(videoTrack, buf, info);      
    }
  }
  
  public void writeAudioSample(ByteBuffer buf, MediaCodec.BufferInfo info) {
    // Audio arriving before the muxer starts is discarded, not queued.
    if(started && audioTrack >= 0 && muxer !=  null)
      muxer.writeSampleData(audioTrack, buf, info);
  }
  
}
