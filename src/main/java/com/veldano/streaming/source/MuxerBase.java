package com.veldano.streaming.source;

import android.content.Context;

import java.io.File;

/**
 * Base of the recorders that write the published stream to a file. A relative path is taken
 * inside the app's files folder.
 */
abstract class MuxerBase {

  private final String outputPath;
  volatile boolean writeFinished;

  MuxerBase(Context cxt, String path) {
    File file = new File(path);
    if (!file.isAbsolute())
      file = new File(cxt.getFilesDir(), path);
    outputPath = file.getAbsolutePath();
  }

  String getOutputPath() {
    return outputPath;
  }

  public abstract void stop();

  /** Called once the file is complete and closed. */
  void onWriteFinished() {
    writeFinished = true;
  }

  public boolean isWriteFinished() {
    return writeFinished;
  }
}
