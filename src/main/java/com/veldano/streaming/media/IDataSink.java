package com.veldano.streaming.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes encoded frames for sending. Each frame becomes a PacketDataGroup: the packets of one
 * timestamp (for video, one per NAL unit) with the source they came from.
 */
public interface IDataSink {

  void sendVideo(byte[] frame, boolean keyFrame);

  void sendAudio(byte[] frame);

  class PacketData {
    public final byte[] outData;

    public PacketData(byte[] outData) {
      this.outData = outData;
    }
  }

  class PacketDataGroup {
    public final Object source;
    public final long timeUS;
    public final List<PacketData> packets = new ArrayList<>();

    public PacketDataGroup(Object source, long timeUS) {
      this.source = source;
      this.timeUS = timeUS;
    }
  }
}
