package com.veldano.streaming.source;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.veldano.streaming.event.r5bl;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera's encoded H.264 output. The camera and its encoder are a device: whatever drives
 * them hands each encoded buffer to onEncodedFrame, which passes it to the listeners the
 * publisher registered (network forwarding, file recording).
 */
public class R5VideoSource {

  private final int width;
  private final int height;
  private final int bitrate;
  private int orientation;
  private final List<r5bl> listeners = new CopyOnWriteArrayList<>();

  public R5VideoSource(int width, int height, int bitrate) {
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /** Width over height of the frames as they are encoded. */
  public float getDisplayAspect() {
    return (float) width / (float) height;
  }

  public MediaFormat getFormat() {
    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
    return format;
  }

  void addListener(r5bl listener) {
    listeners.add(listener);
  }

  void removeListeners() {
    listeners.clear();
  }

  public void onEncodedFrame(ByteBuffer buf, MediaCodec.BufferInfo info) {
    for (r5bl listener : listeners)
      listener.ob(buf, info);
  }
}
