package com.veldano.streaming.source;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.veldano.streaming.event.r5bl;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The microphone's encoded AAC output. The microphone and its encoder are a device: whatever
 * drives them hands each encoded buffer to onEncodedFrame, which passes it to the publisher's
 * listeners.
 */
public class R5AudioSource {

  private final int sampleRate;
  private final int channels;
  private final List<r5bl> listeners = new CopyOnWriteArrayList<>();

  public R5AudioSource(int sampleRate, int channels) {
    this.sampleRate = sampleRate;
    this.channels = channels;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public int getChannels() {
    return channels;
  }

  public MediaFormat getFormat() {
    return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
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
