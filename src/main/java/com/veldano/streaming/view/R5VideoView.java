/*
 * Shows a stream's video in a FrameLayout. Attaching a stream adds an aspect-sizing surface view,
 * which the stream receives through setView, and for subscribing streams a GL view whose renderer
 * is given the stream. A timer runs a stats task every 250 ms while a stream is attached and the
 * view is on a window; detaching the view or attaching null cancels it. zOrderOnTop takes effect
 * only for views created after it is set.
 */
package com.veldano.streaming.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldano.streaming.R5Stream;

import java.util.Timer;

public class R5VideoView extends FrameLayout {

    private final static String TAG = "R5VideoView";
    GLSurfaceView glView;
    private SurfaceView surfaceView;
    private RendererWrapper renderer;
    private boolean zOrderOnTop = false;
    private boolean rendering = false;
    boolean debugViewShown = false;
    TextView debugView;
    R5Stream stream;
    private Timer statsTimer;
 
    public R5VideoView(Context context, R5Stream.StreamMode mode) {
        super(context);
        // No stream is set yet, so this creates the GL view without a renderer.
        startRendering();
    }

    public R5VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public R5VideoView(Context context, R5Stream stream) {
        super(context);
        attachStream(stream);
    }

    public R5VideoView(Context context) {
        super(context);
    }
    
    /**
     * zOrderOnTop is read here, so each call replaces the surface view with a new last child.
     */
    private void createSurfaceView() {
      if (surfaceView != null)
        removeView(surfaceView);
      surfaceView = new AspectSurfaceView(this, getContext(), this);
      surfaceView.setZOrderOnTop(zOrderOnTop);
      addView(surfaceView, -1);
    }

    /**
     * On later calls the existing GL view is resumed once it has a renderer, not recreated. The
     * renderer is set only once because GLSurfaceView accepts setRenderer a single time.
     */
    final void startRendering() {
      if (glView == null) {
        // create gl view
        glView = new GLSurfaceView(getContext());
        // set gl props
        glView.setEGLContextClientVersion(2);
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        glView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glView.setZOrderOnTop(zOrderOnTop);
        addView(glView, -1);
      }
      else if (renderer != null)
        glView.onResume();
      // Without a stream the GL view is left with no renderer; a later attachStream with a
      // subscribing stream supplies it.
      if (stream != null) {
        if (renderer == null) {
          renderer = new RendererWrapper();
          glView.setRenderer(renderer);
        }
        renderer.attachStream(stream);
      }
    }
    
    private void startStatsTimer() {
      // Restarting cancels the previous timer and removes any debug text view, so at most one
      // timer of this view runs.
      if (statsTimer != null)
        statsTimer.cancel();
      if (debugView != null) {
        removeView(debugView);
        debugView = null;
      }
      statsTimer = new Timer();
      // StatsTask first runs after 250 ms and then every 250 ms on the timer's own thread.
      statsTimer.scheduleAtFixedRate(new StatsTask(this, this), 250, 250);
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Restarts stats after a detach has nulled the timer, but keeps a timer that attachStream
      // already started.
      if (stream != null && statsTimer == null)
        startStatsTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
      if (statsTimer != null)
        statsTimer.cancel();
      statsTimer = null;
      super.onDetachedFromWindow();
    }

    public void attachStream(R5Stream stream) {
        this.stream = stream;
        // The renderer exists only after startRendering ran with a stream, so a stream swap
        // reaches it here, and attaching null forwards null too.
        if (renderer != null)
          renderer.attachStream(stream);
        if (this.stream != null) {
            // Each non-null stream gets a fresh surface view, which is then handed to it.
            createSurfaceView();
            this.stream.setView(surfaceView);
            // Only subscribing streams get GL rendering from here; publishing streams get the
            // surface view alone.
            if (stream.getStreamMode() == R5Stream.StreamMode.Susbscribe)
              startRendering();
            startStatsTimer();
        }
        else {
            if (statsTimer != null)
              statsTimer.cancel();
            statsTimer = null;
        }
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public void setStreamRotation(float degrees) {
        // A stream must have been attached first, since only attachStream creates surfaceView.
        surfaceView.setRotation((int) degrees);
    }

    public void setZOrderOnTop(final boolean zOrderOnTop) {
        // The value is only stored; surfaces that already exist keep their old setting until
        // attachStream creates a new surface view.
        this.zOrderOnTop = zOrderOnTop;
    }

    public void showDebugView(boolean show) {
      debugViewShown = show;
    } 
}
