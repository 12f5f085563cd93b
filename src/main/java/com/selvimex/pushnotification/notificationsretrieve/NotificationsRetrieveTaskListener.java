package com.selvimex.pushnotification.notificationsretrieve;

import com.selvimex.domain.MizeResponse;

/**
 * Told how the notifications list request goes; the notifications are the answer's items.
 */
public interface NotificationsRetrieveTaskListener {
    void onNotificationsRetrieveTaskStarted();

    void onNotificationsRetrieveTaskProgress();

    void onNotificationsRetrieveTaskCompleted(MizeResponse response);
}
