/*
 * Displays an e-mail activity from its notification: the recipients, then the subject and body of
 * the first notification definition, then one row per attachment name. Without a notification
 * nothing is shown. Without definitions, the subject and body rows are skipped.
 */
package com.selvimex.entityactivity.fragments;

import android.util.Base64;

import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.notification.Notification;
import com.selvimex.domain.notification.NotificationDefinition;

import java.nio.charset.StandardCharsets;

/**
 * Shows a sent e-mail: recipients, subject, body and the names of its attachments.
 */
public class EAViewEmailFragment extends EAActivityFormFragment {

    @Override
    protected String getActivityType() {
        return "Email";
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
        Notification notification = entityActivity.getNotification();
        if (notification == null)
            return;
        addText("To", notification.getNotificationTo());
        if (notification.getDefns() != null && notification.getDefns().size() > 0) {
            // Only the first definition is shown; any further definitions are ignored.
            NotificationDefinition definition = notification.getDefns().get(0);
            addText("Subject", decoded(definition.getSubject()));
            addText("Body", decoded(definition.getBody()));
        }
        if (notification.getAttachments() != null) {
            for (EntityAttachment attachment : notification.getAttachments()) {
                addText("Attachment", attachment.getName());
            }
        }
    }

    /** The new e-mail screen sends the subject and body Base64-encoded (CommonUtilities.getEncodedJson): shown as typed. */
    private static String decoded(String text) {
        // The decoded bytes are read as UTF-8. A null subject or body stays null instead of being
        // decoded.
        return text != null ? new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8) : null;
    }
}
