package com.selvimex.androidutils.attachments;

/**
 * Told when AttachmentManager starts reading a picked or captured file and when its details
 * (name, extension, bytes, size in MB, path) are ready.
 */
public interface AttachmentListener {
    void onAttachmentFetchingStarted();

    void onAttachmentFetchingCompleted(AttachmentDetails details);
}
