package com.selvimex.pushnotification.notificationscount;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pushnotification.PushRequestTask;
import com.selvimex.pushnotification.notificationrequest.NotificationEntityName;

/**
 * Asks the server how many unread notifications the user has: POST NOTIFICATIONS_COUNT_URL with
 * the entity name; the listener gets the answer (count in meta.totalRecords).
 */
public class NotificationsCountTask {

    private final NotificationsCountTaskListener listener;

    public NotificationsCountTask(NotificationsCountTaskListener listener) {
        this.listener = listener;
    }

    // extras: not used by the count request; callers pass null.
    public void getNotificationsCount(Context context, Bundle extras, NotificationEntityName entityName) {
        listener.onNotificationsCountTaskStarted();
        new PushRequestTask(context, "NOTIFICATIONS_COUNT_URL", new Gson().toJson(entityName)) {
            @Override
            public void onDone(MizeResponse response) {
                listener.onNotificationsCountTaskCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
