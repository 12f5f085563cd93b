package com.selvimex.androidutils.offline;

/**
 * Progress of a download (a record for offline use, an HTML package, a module's meta): started,
 * percent done, and the result with its data; the return value of onDownloadCompleted tells
 * whether the listener handled the result.
 */
public interface DownloadListener {
    void onDownloadStarted();

    void onDownloadProgress(Integer progress);

    boolean onDownloadCompleted(boolean isSuccess, Object data);
}
