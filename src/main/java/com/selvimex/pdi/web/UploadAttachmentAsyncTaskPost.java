/*
 * Runs the upload in doInBackground and reports it in onPostExecute. Both steps use state
 * inherited from MizeAsyncTask: mizeDomain holds the parsed answer, checkForSuccess gates it, and
 * mReturnString and mSuccess carry the outcome to onPostExecute. The constructor only stores its
 * arguments, so the upload starts only when the task runs.
 */
package com.selvimex.pdi.web;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.common.AttachmentUploadListener;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.web.MizeAsyncTask;

/**
 * Uploads a picture of an inspection question (the bytes as fileName.ext) during a sync. The
 * listener gets the uploaded files as JSON (the answer's items: generatedFileName, fileName),
 * and com.selvimex.pdi.upload_attachment_return_intent_offline is broadcast with the question's
 * field id.
 */
public class UploadAttachmentAsyncTaskPost extends MizeAsyncTask implements PdiConstants {

    private String fileName;
    private String fieldKey;
    private byte[] bytes;
    private String extension;
    private AttachmentUploadListener listener;

    public UploadAttachmentAsyncTaskPost(AppCompatActivity activity, Object sender, String fileName, String fieldKey,
                                         byte[] bytes, String extension, AttachmentUploadListener listener) {
        sListener = activity;
        this.fileName = fileName;
        this.fieldKey = fieldKey;
        this.bytes = bytes;
        this.extension = extension;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground() {
        try {
            // Drops only the last extension, because the extension is passed separately. For
            // example, "photo.jpg" becomes "photo" and "a.b.png" becomes "a.b". A name with no
            // dot, or null, is passed as is.
            String name = fileName != null && fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
            mizeDomain = PdiFactory.getMZPDIManager().uploadAttachment(BitmapManager.getByteArrayBody(bytes, name, extension));
            // JSON is produced only on success. On failure or an exception, mReturnString is left
            // as it was.
            if (checkForSuccess())
                mReturnString = gson.toJson(mizeDomain.getItems());
        } catch (Exception e) {
            Log.e("UploadAttachment", "" + e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute() {
        // The listener is optional. It gets the original bytes back, so the caller can match the
        // result to its picture.
        if (listener != null)
            listener.onUploadCompleted(bytes, mReturnString, mSuccess);
        sCompletedIntent = new Intent("com.selvimex.pdi.upload_attachment_return_intent_offline");
        sCompletedIntent.putExtra("com.selvimex.pdi.upload_attachment_success_value_offline", mSuccess);
        sCompletedIntent.putExtra("com.selvimex.pdi.upload_attachment_return_object_offline", mReturnString);
        // A null or non-numeric fieldKey is logged and sent as 0. For example, "12" becomes 12 and
        // "q12" becomes 0.
        int fieldId = 0;
        try {
            fieldId = Integer.parseInt(fieldKey);
        } catch (Exception e) {
            Log.e("UploadAttachment", "field key " + fieldKey);
        }
        sCompletedIntent.putExtra("com.selvimex.pdi.upload.attachment.return_int", fieldId);
    }
}
