package com.veldano.streaming;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.veldano.streaming.source.R5AudioSource;
import com.veldano.streaming.source.R5Publisher;
import com.veldano.streaming.source.R5VideoSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One live stream, published from this device's sources or subscribed to.
 *
 * Stand-in for the media server connection: the media server is not rebuilt. Publishing
 * announces the stream name to the server given by host/port/context
 * (GET http://host:port/context/publish?streamName=..., unpublish on stop), subscribing asks
 * whether the name is live (context/play), and the packets PublishTask writes are counted, not
 * sent. Muxing, forwarding and recording (com.veldano.streaming.source) run for real on the
 * frames the sources are given.
 */
public class R5Stream {

  private static final String TAG = "R5Stream";

  public enum StreamMode { Publish, Susbscribe }

  /** Told of connection events: CONNECTED, DISCONNECTED, ERROR. */
  public interface EventListener {
    void onConnectionEvent(R5Stream stream, String event);
  }

  /** The audio settings of the stream; builds the ADTS header AAC frames are sent with. */
  public static class AudioController {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    public final int sampleRate;
    public final int channels;

    public AudioController(int sampleRate, int channels) {
      this.sampleRate = sampleRate;
      this.channels = channels;
    }

    /** 7-byte ADTS header (AAC LC, no CRC) for a raw frame of the given size. */
    public byte[] adtsHeader(int size) {
      int length = size + 7;
      int rateIndex = 4;
      for (int i = 0; i < RATES.length; i++)
        if (RATES[i] == sampleRate)
          rateIndex = i;
      byte[] header = new byte[7];
      header[0] = (byte) 0xFF;
      header[1] = (byte) 0xF1;
      header[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
      header[3] = (byte) (((channels & 3) << 6) | (length >> 11));
      header[4] = (byte) ((length & 0x7FF) >> 3);
      header[5] = (byte) (((length & 7) << 5) | 0x1F);
      header[6] = (byte) 0xFC;
      return header;
    }
  }

  public AudioController audioController = new AudioController(44100, 1);

  private final String host;
  private final int port;
  private final String contextName;
  private StreamMode mode;
  private String streamName;
  private R5VideoSource videoSource;
  private R5AudioSource audioSource;
  private R5Publisher publisher;
  private SurfaceView view;
  private int scaleMode;
  private EventListener listener;
  private volatile boolean networkReady;
  private volatile int session;
  private volatile long streamTimeUS;
  private final AtomicLong bytesSent = new AtomicLong();
  private final AtomicLong videoPackets = new AtomicLong();
  private final AtomicLong audioPackets = new AtomicLong();
  private final AtomicLong videoFrames = new AtomicLong();

  public R5Stream(String host, int port, String contextName) {
    this.host = host;
    this.port = port;
    this.contextName = contextName;
  }

  public void setListener(EventListener listener) {
    this.listener = listener;
  }

  public void attachCamera(R5VideoSource source) {
    videoSource = source;
  }

  public void attachMic(R5AudioSource source) {
    audioSource = source;
    audioController = new AudioController(source.getSampleRate(), source.getChannels());
  }

  /**
   * Starts publishing under the name; with a record path the stream is also written to that MP4
   * file.
   */
  public void publish(Context context, String name, String recordPath) {
    mode = StreamMode.Publish;
    streamName = name;
    publisher = new R5Publisher(this, videoSource, audioSource, context, recordPath);
    publisher.start();
    connect("publish", true);
  }

  /** Subscribes to the named stream: ready once the server says it is live. */
  public void play(String name) {
    mode = StreamMode.Susbscribe;
    streamName = name;
    connect("play", false);
  }

  public void stop() {
    if (publisher != null) {
      R5Publisher p = publisher;
      publisher = null;
      p.stop();
    }
    synchronized (this) {
      session++;
      if (networkReady && mode == StreamMode.Publish)
        connect("unpublish", false);
      networkReady = false;
    }
    if (listener != null)
      listener.onConnectionEvent(this, "DISCONNECTED");
  }

  private void connect(final String action, final boolean readyOnSuccess) {
    final int started = session;
    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
          URL url = new URL("http://" + host + ":" + port + "/" + contextName + "/" + action
                  + "?streamName=" + URLEncoder.encode(streamName, "UTF-8"));
          connection = (HttpURLConnection) url.openConnection();
          ok = connection.getResponseCode() == 200;
        } catch (Exception e) {
          Log.e(TAG, "" + e.getMessage());
        } finally {
          if (connection != null)
            connection.disconnect();
        }
        if (action.equals("unpublish"))
          return;
        synchronized (R5Stream.this) {
          if (started != session) {
            if (ok && readyOnSuccess)
              connect("unpublish", false);
            return;
          }
          networkReady = ok;
          if (listener != null)
            listener.onConnectionEvent(R5Stream.this, ok ? "CONNECTED" : "ERROR");
        }
      }
    }).start();
  }

  public boolean getNetworkIsReady() {
    return networkReady;
  }

  public void write(Object source, byte[] data, int offset, int length, long rtpTime, int type) {
    write(source, data, offset, length, rtpTime, type, false);
  }

  /** type 0 video, 1 audio; flush marks the last packet of a video frame. */
  public void write(Object source, byte[] data, int offset, int length, long rtpTime, int type, boolean flush) {
    bytesSent.addAndGet(length);
    if (type == 1) {
      audioPackets.incrementAndGet();
    } else {
      videoPackets.incrementAndGet();
      if (flush)
        videoFrames.incrementAndGet();
    }
  }

  public void setStreamTime(long timeUS) {
    if (timeUS > streamTimeUS)
      streamTimeUS = timeUS;
  }

  public long getStreamTime() {
    return streamTimeUS;
  }

  public long getBytesSent() {
    return bytesSent.get();
  }

  public long getVideoPackets() {
    return videoPackets.get();
  }

  public long getAudioPackets() {
    return audioPackets.get();
  }

  public long getVideoFrames() {
    return videoFrames.get();
  }

  public StreamMode getStreamMode() {
    return mode;
  }

  public String getStreamName() {
    return streamName;
  }

  public R5VideoSource getVideoSource() {
    return videoSource;
  }

  public R5AudioSource getAudioSource() {
    return audioSource;
  }

  public R5Publisher getPublisher() {
    return publisher;
  }

  public int getScaleMode() {
    return scaleMode;
  }

  public void setScaleMode(int scaleMode) {
    this.scaleMode = scaleMode;
  }

  public void setView(SurfaceView view) {
    this.view = view;
  }

  public SurfaceView getView() {
    return view;
  }
}
