/*
 * Fetches a page of notifications. The listener is told the fetch has started, then the request
 * JSON stored in the bundle under NOTIFICATION_LIST is posted on a background PushRequestTask, and
 * the server's answer goes to the listener's completed callback. Implementing
 * PushNotificationConstants lets the code use NOTIFICATION_LIST without qualifying it.
 */
package com.selvimex.pushnotification.notificationsretrieve;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selvimex.domain.MizeResponse;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.PushRequestTask;

/**
 * Fetches a page of the user's notifications: POST NOTIFICATIONS_RETRIEVE_URL with the request
 * GetNotificationsList built (bundle key NOTIFICATION_LIST); the listener gets the answer.
 */
public class NotificationsRetrieveTask implements PushNotificationConstants {

    private final NotificationsRetrieveTaskListener listener;

    public NotificationsRetrieveTask(NotificationsRetrieveTaskListener listener) {
        this.listener = listener;
    }

    public void getNotifications(Context context, Bundle bundle) {
        listener.onNotificationsRetrieveTaskStarted();
        // bundle must not be null; if the key is missing, getString returns null and
        // PushRequestTask gets a null body.
        new PushRequestTask(context, "NOTIFICATIONS_RETRIEVE_URL", bundle.getString(NOTIFICATION_LIST)) {
            @Override
            public void onDone(MizeResponse response) {
                listener.onNotificationsRetrieveTaskCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
