package com.selvimex.common;

/**
 * Told when an attachment upload ends: the bytes sent, the server's answer, and whether it worked.
 */
public interface AttachmentUploadListener {
    void onUploadCompleted(byte[] input, String response, boolean isSuccess);
}
