package com.selvimex.bitmapmanager;

import com.selvimex.domain.MizeResponse;

/**
 * Told when an upload to /attachment/upload starts and what the server answered (items[0]: the
 * stored file's fileName and generatedFileName), or null when the upload failed.
 */
public interface BitmapUploadListener {
    void onBitmapUploadTaskStarted();

    void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse);
}
