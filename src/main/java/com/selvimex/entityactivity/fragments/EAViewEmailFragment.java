package com.selvimex.entityactivity.fragments;

import android.text.Html;

import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.notification.Notification;
import com.selvimex.domain.notification.NotificationDefinition;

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
            NotificationDefinition definition = notification.getDefns().get(0);
            addText("Subject", definition.getSubject());
            addText("Body", definition.getBody() != null ? Html.fromHtml(definition.getBody()).toString() : null);
        }
        if (notification.getAttachments() != null) {
            for (EntityAttachment attachment : notification.getAttachments()) {
                addText("Attachment", attachment.getName());
            }
        }
    }
}
