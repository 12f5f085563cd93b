package com.selvimex.pushnotification.notificationsretrieve;

/**
 * The result definition of the notifications view (the saved search's resultDefn JSON): its
 * columns.
 */
public class NotificationResultDefn {

    private NotificationAttributes[] attributes;

    public NotificationAttributes[] getAttributes() {
        return attributes;
    }
}
