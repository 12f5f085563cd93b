package com.selvimex.androidutils.attachments;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.entityactivity.adapter.EntityActivityAttachmentsListAdapter;

import java.util.List;

/**
 * The attachments list of a record's attachments tab: the same rows as an activity's
 * attachments.
 */
public class MZAttachmentAdapter extends EntityActivityAttachmentsListAdapter {

    public MZAttachmentAdapter(AppCompatActivity activity, List<EntityAttachment> attachments, boolean needUpdate) {
        super(activity, attachments, needUpdate);
    }

    public List<EntityAttachment> getAttachmentsList() {
        return getAttachmentList();
    }
}
