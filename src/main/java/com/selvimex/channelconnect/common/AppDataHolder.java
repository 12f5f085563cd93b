/*
 * Starts one CacheDownloadIntentService request for each entry of APP_CACHE_DOWNLOADS, and all of
 * them share a single ResultReceiver. That receiver's counter turns finished downloads into a
 * percentage for the caller's listener. Results are posted to the main looper, so the counter is
 * only ever touched from one thread.
 */
package com.selvimex.channelconnect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.selvimex.Constants;

/**
 * Downloads the app data every user needs (date formats and app properties) through
 * CacheDownloadIntentService and reports the share done, in percent, to the listener.
 */
public class AppDataHolder {

    /**
     * Each key is sent as both the request name and the download type. Adding a key raises the
     * total and so makes each step of the percentage smaller.
     */
    private static final String[] APP_CACHE_DOWNLOADS = {"KEY_DATE_FORMAT", "KEY_APP_PROPERTIES"};

    public static void downloadCompleteAppCache(Activity activity, final com.selvimex.channelconnect.activity.ResultReceiver listener) {
        final int total = APP_CACHE_DOWNLOADS.length;
        ResultReceiver serviceListener = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            // The count is shared by all requests of one call, and each call creates a fresh
            // receiver and so a fresh count.
            int done = 0;

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // 1234 only says a request was taken up; 4321 carries a finished download.
                if (resultCode != Constants.INTENT_SERVICE_RESULT_RESULT_CODE) {
                    return;
                }
                done++;
                // With two downloads the first result gives 50 and the second gives 100. Integer
                // division rounds down, so three downloads would report 33, 66 and 100.
                int percent = done * 100 / total;
                Bundle progress = new Bundle();
                progress.putString(com.selvimex.channelconnect.activity.ResultReceiver.RESULT_MESSAGE, String.valueOf(percent));
                // Progress is reported while downloads remain, and the result that brings done up
                // to total is sent as success instead.
                listener.send(done < total ? com.selvimex.channelconnect.activity.ResultReceiver.RESULT_PROGRESS
                        : com.selvimex.channelconnect.activity.ResultReceiver.RESULT_SUCCESS, progress);
            }
        };
        for (String downloadType : APP_CACHE_DOWNLOADS) {
            Intent intent = new Intent().setClassName(activity, "com.selvimex.cache.CacheDownloadIntentService");
            intent.putExtra("REQUEST_NAME", downloadType);
            intent.putExtra("DOWNLOAD_TYPE_NAME", downloadType);
            // The receiver is Parcelable, so it can travel inside the intent and let the service
            // report back to this process.
            intent.putExtra("intent_service_listener", serviceListener);
            activity.startService(intent);
        }
    }
}
