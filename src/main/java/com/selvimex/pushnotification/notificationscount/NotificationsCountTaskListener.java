package com.selvimex.pushnotification.notificationscount;

import com.selvimex.domain.MizeResponse;

/**
 * Told how the unread notification count request goes; the count is the answer's
 * meta.totalRecords.
 */
public interface NotificationsCountTaskListener {
    void onNotificationsCountTaskStarted();

    void onNotificationsCountTaskProgress();

    void onNotificationsCountTaskCompleted(MizeResponse response);
}
