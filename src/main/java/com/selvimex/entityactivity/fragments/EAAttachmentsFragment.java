/*
 * Lists an attachment activity's description, then one tappable row per attachment in the
 * inherited form layout, labelled by the attachment's name or by its URL when it has no name.
 * Tapping a row starts AttachmentFullScreenActivity and passes it the whole attachment list as
 * JSON plus the tapped URL as the selected one. Non-image URLs are also passed as a URL to open
 * directly.
 */
package com.selvimex.entityactivity.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.androidutils.attachments.AttachmentFullScreenActivity;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityAttachment;

/**
 * Shows the attachments (or video) of an attachment activity; tapping one opens it full screen.
 */
public class EAAttachmentsFragment extends EAActivityFormFragment {

    @Override
    protected String getActivityType() {
        return "Attachment";
    }

    @Override
    protected void showActivity(final EntityActivity entityActivity) {
        addText("Description", entityActivity.getDescription());
        // With no attachment list, only the description row is shown.
        if (entityActivity.getAttachments() == null)
            return;
        for (final EntityAttachment attachment : entityActivity.getAttachments()) {
            TextView row = new TextView(getActivity());
            row.setText(attachment.getName() != null ? attachment.getName() : attachment.getUrl());
            row.setPadding(0, 16, 0, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Each tap serialises the full list, not just the tapped attachment, so the
                    // full-screen screen receives every attachment of the activity.
                    bundle.putString("ENTITY_ATTACHMENT", new Gson().toJson(entityActivity.getAttachments()));
                    bundle.putString("SELECTED_IMAGE", attachment.getUrl());
                    // A null URL becomes an empty string so the suffix checks below cannot throw.
                    // Lower-casing makes "PHOTO.JPG" count as an image.
                    String url = attachment.getUrl() != null ? attachment.getUrl().toLowerCase() : "";
                    // Only a URL not ending in one of these image suffixes gets DIRECT_OPEN_URL.
                    // For example, "report.pdf" gets it and "scan.png" does not. An empty URL
                    // fails every check, so it is flagged too.
                    if (!(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".bmp"))) {
                        bundle.putString("DIRECT_OPEN_URL", attachment.getUrl());
                    }
                    Intent intent = new Intent(getActivity(), AttachmentFullScreenActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            form.addView(row);
        }
    }
}
