/*
 * Turns entries of downloaded images into a vertical list inside a RelativeLayout, placing a
 * caption above each bitmap. The caption is the attachment's name when an attachment's URL equals
 * the entry key, and otherwise the key itself.
 */
package com.selvimex.androidutils.attachments;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.common.EntityAttachment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the attachments block of a record: each downloaded image (name to bitmap entries) with
 * the name of the attachment it belongs to.
 */
public class AttachmentsView {

    public RelativeLayout getAttachmentsLayout(AppCompatActivity activity, Iterator images, List<EntityAttachment> attachments) {
        RelativeLayout layout = new RelativeLayout(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        while (images.hasNext()) {
            // The iterator is raw, so each element must be a Map.Entry whose value is a Bitmap, or
            // the casts throw.
            Map.Entry entry = (Map.Entry) images.next();
            String key = String.valueOf(entry.getKey());
            TextView name = new TextView(activity);
            name.setText(key);
            if (attachments != null) {
                for (EntityAttachment attachment : attachments) {
                    // Every attachment is checked, so when several share the URL, the last one
                    // that has a name wins.
                    if (key.equals(attachment.getUrl()) && attachment.getName() != null) {
                        name.setText(attachment.getName());
                    }
                }
            }
            list.addView(name);
            ImageView image = new ImageView(activity);
            image.setImageBitmap((Bitmap) entry.getValue());
            // Lets the image height follow the bitmap's aspect ratio.
            image.setAdjustViewBounds(true);
            list.addView(image);
        }
        layout.addView(list);
        return layout;
    }
}
