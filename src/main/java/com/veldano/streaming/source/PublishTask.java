/*
 * Runs the publish loop that drains the publisher's queued video and audio packet groups and
 * writes them to the stream in timestamp order. Each pass waits until every active source has a
 * group queued, then sends the audio groups older than the next video timestamp, followed by the
 * video groups that share one timestamp. Each polled group's time is reported through trySendRPC,
 * even when its track is muted. The loop runs while doRun stays true; an interrupt during a sleep
 * ends it quietly, and any other exception stops the stream.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.veldano.streaming.media.IDataSink;

import java.util.List;

class PublishTask implements Runnable {
  
  final R5Publisher publisher;
  
  PublishTask(R5Publisher publisher) {
    this.publisher = publisher;
  }

  public void run() {
    Log.d("publisher", "starting mux");
    // Set here, so the flag must be cleared after this task starts to end the loop.
    publisher.doRun = true;
    try {
      long t1 = System.currentTimeMillis(), t2;
      publish:
      while (publisher.doRun) {
        boolean ready = publisher.stream.getNetworkIsReady();
        int packetsWritten = 0;
        while (true) {
          // Waiting for both queues keeps one track from being sent ahead of the other before the
          // other's timestamps are known.
          if ((publisher.videosource != null && publisher.videoQueue.peek() == null) ||
            (publisher.audiosource != null && publisher.audioQueue.peek() == null)) {
            try {
              Thread.sleep(3);
            }
            catch (InterruptedException doNothing) {
              return;
            }
            continue publish;
          }
          if (publisher.videosource == null && publisher.audiosource == null) {
            try {
              Thread.sleep(10);
            }
            catch (InterruptedException doNothing) {
              return;
            }
            // With no sources, the elapsed milliseconds times 1000 are reported, so 250 ms since
            // the loop began gives 250000.
            publisher.trySendRPC((1000*(System.currentTimeMillis() - t1)));          
            continue publish;
          }
          long vTime = 0, aTime = 0;
          if(publisher.videoMuted && publisher.audioMuted) {
            // nothing is sent: drop the queued groups and report the latest timestamp
            while (publisher.videosource != null && publisher.videoQueue.peek() != null)
              vTime = ((IDataSink.PacketDataGroup)publisher.videoQueue.poll()).timeUS;
            while (publisher.audiosource != null && publisher.audioQueue.peek() != null)
              aTime = ((IDataSink.PacketDataGroup)publisher.audioQueue.poll()).timeUS;
            publisher.trySendRPC(vTime > aTime ? vTime : aTime);
            continue publish;
          }
          // An absent track, or muted audio, leaves its time at 0.
          if(publisher.videosource != null && publisher.videoQueue.peek() != null)
            vTime = ((IDataSink.PacketDataGroup)publisher.videoQueue.peek()).timeUS;
          if(!publisher.audioMuted && publisher.audiosource != null && publisher.audioQueue.peek() != null)
            aTime = ((IDataSink.PacketDataGroup)publisher.audioQueue.peek()).timeUS;
          // audio up to the next video timestamp, or all of it when there is no video source
          while (true) {
            // With video present, audio stops at the first group at or after vTime: for vTime
            // 40000, groups at 20000 and 33000 are sent and one at 43000 stays queued.
            if (publisher.videosource != null &&
              (publisher.audioQueue.peek() == null || ((IDataSink.PacketDataGroup)publisher.audioQueue.peek()).timeUS >= vTime))
              break;
            IDataSink.PacketDataGroup group = (IDataSink.PacketDataGroup)publisher.audioQueue.poll();
            if(group == null) continue publish;
            Double clockRate = Double.valueOf(publisher.getAudioTrack().config.sampleRate);
            // Microseconds become ticks of the audio sample rate: 500000 at 44100 Hz gives 22050.
            long rtp = (long) (group.timeUS / 1E06 * clockRate);
            t2 = System.currentTimeMillis();
            long delta = t2 - t1;
            publisher.trySendRPC(group.timeUS);
            // audio is dropped during the first 200 ms
            if(delta > 200 && ready && !publisher.audioMuted) 
              for (IDataSink.PacketData pack : (List<IDataSink.PacketData>) group.packets)
                publisher.stream.write(group.source, pack.outData, 0, pack.outData.length, rtp, 1);
          }
          // video groups sharing one timestamp
          while(publisher.videoQueue.peek() != null) {
            IDataSink.PacketDataGroup group = (IDataSink.PacketDataGroup)publisher.videoQueue.poll();
            // Video uses a 90000 Hz clock, so 40000 microseconds gives 3600.
            long rtp = (long) (group.timeUS / 1E06 * 90000.0);
            publisher.trySendRPC(group.timeUS);
            if(!publisher.videoMuted) {
              for(int x = 0; x < group.packets.size(); x++) {
                IDataSink.PacketData pack = (IDataSink.PacketData)group.packets.get(x);
                // Only the last packet of the group is written with this flag set.
                boolean h264Flush = x == group.packets.size()-1;
                publisher.stream.write(group.source, pack.outData, 0, pack.outData.length, rtp, 0, h264Flush);
              }
            }
            // Marks that video was handled, so the inner loop repeats without sleeping.
            packetsWritten = 1;
            IDataSink.PacketDataGroup nextGroup = (IDataSink.PacketDataGroup)publisher.videoQueue.peek();
            // Groups with equal times are all sent together; the loop stops before the first group
            // with a new time.
            if(nextGroup != null && nextGroup.timeUS != group.timeUS)
              break;
          }
          // Reached when the video queue was empty, as in audio-only publishing, so the loop
          // sleeps 3 ms before checking again.
          if (packetsWritten == 0) {
            Thread.sleep(3);
            continue publish;
          }
        }
      }
    }
    catch (Exception e) {
      Log.e("R5Publisher", "Exception publishing: "+e.getMessage());
      e.printStackTrace();
      // Any failure other than an interrupt stops the stream as well as ending this loop.
      publisher.stream.stop();
    }
  }

}
