/*
 * Sizes a surface view to the publishing video source's display aspect ratio in scale modes 0 and
 * 1; other modes, non-publishing streams or a missing source fall back to default SurfaceView
 * measuring.
 */
package com.veldano.streaming.view;

import android.content.Context;
import android.view.SurfaceView;

import com.veldano.streaming.R5Stream;
import com.veldano.streaming.source.R5VideoSource;

class AspectSurfaceView extends SurfaceView {

  final R5VideoView videoView;
  final R5VideoView owner;
  private R5VideoView view;

  AspectSurfaceView(R5VideoView owner, Context context, R5VideoView videoView) {
    super(context);
    this.owner = owner;
    this.videoView = videoView;
    view = videoView;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int surfaceWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int surfaceHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    if(view.stream == null || view.stream.getStreamMode() != R5Stream.StreamMode.Publish) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    R5VideoSource source = view.stream.getVideoSource();
    int scaleMode = view.stream.getScaleMode();
    if(source == null || scaleMode >= 2) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    
    float asp;
    // A source rotated by 90 or 270 degrees has width and height swapped, so the inverse aspect is
    // used.
    if(source.getOrientation() % 180 == 0)
      asp = source.getDisplayAspect();
    else
      asp = 1/source.getDisplayAspect();
    float surfAsp = (float)surfaceWidth * 1.0F / ((float)surfaceHeight * 1.0F);
    // Mode 0 covers the space and mode 1 fits inside it: a 2000x1000 surface with aspect 1.5
    // measures 2000x1333 in mode 0 and 1500x1000 in mode 1.
    if((scaleMode == 0 && surfAsp > asp) || (scaleMode == 1 && surfAsp < asp))
      setMeasuredDimension(surfaceWidth, (int)((float)surfaceWidth / asp));
    else
      setMeasuredDimension((int)((float)surfaceHeight * asp), surfaceHeight);
  }
}
