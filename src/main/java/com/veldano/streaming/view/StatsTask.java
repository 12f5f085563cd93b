package com.veldano.streaming.view;

import android.graphics.Color;
import android.widget.TextView;

import java.util.TimerTask;

/**
 * Every tick, while the debug view is on, shows the attached stream's statistics (stream time,
 * bytes and packets sent) in a text view over the video.
 */
class StatsTask extends TimerTask {

  final R5VideoView owner;
  final R5VideoView view;

  StatsTask(R5VideoView owner, R5VideoView view) {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public void run() {
    if (!view.debugViewShown || view.stream == null)
      return;
    final String text = "time " + (view.stream.getStreamTime() / 1000000) + "s, sent "
            + view.stream.getBytesSent() + " bytes, " + view.stream.getVideoFrames() + " video frames, "
            + view.stream.getAudioPackets() + " audio packets";
    owner.post(new Runnable() {
      @Override
      public void run() {
        if (view.debugView == null) {
          view.debugView = new TextView(view.getContext());
          view.debugView.setTextColor(Color.WHITE);
          view.addView(view.debugView);
        }
        view.debugView.setText(text);
      }
    });
  }
}
