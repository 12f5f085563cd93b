package com.selvimex.pdi.web;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selvimex.common.SyncHelper;
import com.selvimex.domain.inspection.InspectionForm;

/**
 * Downloads the pictures of a form kept for offline use (those not in the app's files yet), off
 * the UI thread, then broadcasts com.selvimex.pdi.download_attachment_return_intent.
 */
public class DownloadImageAsyncTaskPost extends AsyncTask<Void, Void, Void> {

    private Context context;
    private InspectionForm[] item;

    public DownloadImageAsyncTaskPost(Context context, InspectionForm[] item) {
        this.context = context;
        this.item = item;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SyncHelper.getFormAttachments(item);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (context != null)
            context.sendBroadcast(new Intent("com.selvimex.pdi.download_attachment_return_intent"));
    }
}
