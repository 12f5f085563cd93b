package com.veldano.streaming.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.veldano.streaming.R5Stream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a subscribed stream into the GL view. Stand-in: remote video frames are not received (the
 * media server is not rebuilt), so the surface is cleared to black while a stream is attached.
 */
class RendererWrapper implements GLSurfaceView.Renderer {

  private R5Stream stream;

  void attachStream(R5Stream stream) {
    this.stream = stream;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GLES20.glClearColor(0f, 0f, 0f, 1f);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (stream != null)
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
  }
}
