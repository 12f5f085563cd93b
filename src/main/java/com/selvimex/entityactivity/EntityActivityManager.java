package com.selvimex.entityactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;

/**
 * Requests of the e-mail screen for notification templates: posts the bundle's "POST_DATA" (an
 * entity activity naming the entity and the notification type or template) to its "SERVICE_URL".
 */
public class EntityActivityManager {

    public void retrieveEmailNotifications(AppCompatActivity activity, Bundle args, AsyncTaskListener listener, boolean hideProgress) {
        new EntityActivityHandler.EntityActivityTask(activity, args.getString("SERVICE_URL"), "POST", null, args.getString("POST_DATA"), listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
