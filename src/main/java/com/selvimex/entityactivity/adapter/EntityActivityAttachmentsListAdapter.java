/*
 * Backs a list view with attachmentList, one plain TextView row per attachment showing its name,
 * or its URL when the name is null. The isNewAttachment flag applies to the whole list, so either
 * every row is marked new or none is.
 */
package com.selvimex.entityactivity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.common.EntityAttachment;

import java.util.List;

/**
 * The attachments of an activity, one row each with the file name; a new (not yet saved)
 * attachment is marked as such.
 */
public class EntityActivityAttachmentsListAdapter extends BaseAdapter {

    private final AppCompatActivity activity;
    private final List<EntityAttachment> attachmentList;
    private final boolean isNewAttachment;

    public EntityActivityAttachmentsListAdapter(AppCompatActivity activity, List<EntityAttachment> attachmentList, boolean isNewAttachment) {
        this.activity = activity;
        this.attachmentList = attachmentList;
        this.isNewAttachment = isNewAttachment;
    }

    public List<EntityAttachment> getAttachmentList() {
        return attachmentList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return attachmentList != null ? attachmentList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return attachmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView; otherwise a new one is made.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        textView.setPadding(24, 24, 24, 24);
        EntityAttachment attachment = attachmentList.get(position);
        String name = attachment.getName() != null ? attachment.getName() : attachment.getUrl();
        // With isNewAttachment true, a file named "a.pdf" shows as "a.pdf (new)".
        textView.setText(isNewAttachment ? name + " (new)" : name);
        return textView;
    }
}
