package com.veldano.streaming.source;

import android.content.Context;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.media.IDataSink;

import java.io.ByteArrayOutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Publishes a stream's sources: the forwarders turn each encoded frame into a timestamped packet
 * group on the video or audio queue (frameSink), PublishTask interleaves the queues by timestamp
 * and writes the packets to the stream, and when recording the sample forwarders also write every
 * frame to an MP4 file (muxerWriter).
 */
public class R5Publisher {

  final R5Stream stream;
  final IDataSink frameSink = new QueueSink();
  MuxerWriter muxerWriter;
  volatile boolean doRun;
  R5VideoSource videosource;
  R5AudioSource audiosource;
  final Queue<IDataSink.PacketDataGroup> videoQueue = new ConcurrentLinkedQueue<>();
  final Queue<IDataSink.PacketDataGroup> audioQueue = new ConcurrentLinkedQueue<>();
  volatile boolean videoMuted, audioMuted;
  private long startNanos;
  private Thread publishThread;

  /**
   * @param recordPath file the stream is also recorded to (relative to the app's files folder),
   *                   or null for no recording
   */
  public R5Publisher(R5Stream stream, R5VideoSource videosource, R5AudioSource audiosource, Context context, String recordPath) {
    this.stream = stream;
    this.videosource = videosource;
    this.audiosource = audiosource;
    if (recordPath != null)
      muxerWriter = new MuxerWriter(context, recordPath, audiosource != null, videosource != null);
  }

  public void start() {
    startNanos = System.nanoTime();
    if (videosource != null) {
      videosource.addListener(new VideoFrameForwarder(this));
      if (muxerWriter != null) {
        videosource.addListener(new VideoSampleForwarder(this));
        muxerWriter.addVideoTrack(videosource.getFormat(), videosource.getOrientation());
      }
    }
    if (audiosource != null) {
      audiosource.addListener(new AudioFrameForwarder(this));
      if (muxerWriter != null) {
        audiosource.addListener(new AudioSampleForwarder(this));
        muxerWriter.addAudioTrack(audiosource.getFormat());
      }
    }
    doRun = true;
    publishThread = new Thread(new PublishTask(this), "R5Publisher");
    publishThread.start();
  }

  public void stop() {
    doRun = false;
    if (videosource != null)
      videosource.removeListeners();
    if (audiosource != null)
      audiosource.removeListeners();
    if (publishThread != null && publishThread != Thread.currentThread())
      publishThread.interrupt();
    publishThread = null;
    if (muxerWriter != null)
      muxerWriter.stop();
  }

  public boolean isRecordFinished() {
    return muxerWriter != null && muxerWriter.isWriteFinished();
  }

  public String getRecordPath() {
    return muxerWriter == null ? null : muxerWriter.getOutputPath();
  }

  public void setVideoMuted(boolean videoMuted) {
    this.videoMuted = videoMuted;
  }

  public void setAudioMuted(boolean audioMuted) {
    this.audioMuted = audioMuted;
  }

  /** Tells the stream how far publishing has got (microseconds). */
  void trySendRPC(long timeUS) {
    stream.setStreamTime(timeUS);
  }

  AudioTrack getAudioTrack() {
    return new AudioTrack(stream.audioController);
  }

  static class AudioTrack {
    final R5Stream.AudioController config;

    AudioTrack(R5Stream.AudioController config) {
      this.config = config;
    }
  }

  /** Stamps each frame with the time since start and queues it; video frames split into NAL units. */
  private class QueueSink implements IDataSink {

    private long now() {
      return (System.nanoTime() - startNanos) / 1000;
    }

    @Override
    public void sendVideo(byte[] frame, boolean keyFrame) {
      PacketDataGroup group = new PacketDataGroup(videosource, now());
      ByteArrayOutputStream nal = null;
      int i = 0;
      while (i < frame.length) {
        // Annex-B start code 00 00 01 (a leading 00 of 00 00 00 01 ends the unit before)
        if (i + 2 < frame.length && frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
          addNal(group, nal);
          nal = new ByteArrayOutputStream();
          i += 3;
          continue;
        }
        if (nal == null)
          nal = new ByteArrayOutputStream();
        nal.write(frame[i]);
        i++;
      }
      addNal(group, nal);
      if (group.packets.size() > 0)
        videoQueue.offer(group);
    }

    private void addNal(PacketDataGroup group, ByteArrayOutputStream nal) {
      if (nal == null)
        return;
      byte[] data = nal.toByteArray();
      int end = data.length;
      while (end > 0 && data[end - 1] == 0)
        end--;
      if (end > 0) {
        byte[] unit = new byte[end];
        System.arraycopy(data, 0, unit, 0, end);
        group.packets.add(new PacketData(unit));
      }
    }

    @Override
    public void sendAudio(byte[] frame) {
      PacketDataGroup group = new PacketDataGroup(audiosource, now());
      group.packets.add(new PacketData(frame));
      audioQueue.offer(group);
    }
  }
}
