/*
 * Binds the base attachments fragment to the domain object held by the running
 * GlobalAttachmentsCommentsActivity. Existing attachments are loaded into attachmentsList, the
 * domain is handed that list, and every later change is passed back to the activity to be saved.
 */
package com.selvimex.channelconnect.fragment;

import com.selvimex.androidutils.attachments.RecordAttachmentsFragment;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.domain.attachmentandcomments.GlobalAttachmentAndCommentsDomain;

/**
 * The record's attachments held by GlobalAttachmentsCommentsActivity, to add, view and delete;
 * each change is saved with the record.
 */
public class AttachmentAndCommentsResultFragment extends RecordAttachmentsFragment {

    @Override
    public void showAttachments() {
        GlobalAttachmentAndCommentsDomain domain = GlobalAttachmentsCommentsActivity.getInstance().getGlobalAttachmentAndCommentsDomain();
        if (domain.getAttachments() != null)
            attachmentsList.addAll(domain.getAttachments());
        // The domain receives attachmentsList itself, which by now also holds any attachments the
        // domain already had.
        domain.setAttachments(attachmentsList);
    }

    @Override
    public void addRequiredSBEntityDetails() {
        entityAttachmentType = "Attachment";
        // The entity type and id come from the hosting activity's intent extras, and both are null
        // when those extras are absent.
        entityAttachmentEntityName = getActivity().getIntent().getStringExtra("entityType");
        entityId = getActivity().getIntent().getStringExtra("entityId");
    }

    @Override
    protected void onAttachmentsChanged() {
        GlobalAttachmentsCommentsActivity.getInstance().saveAttachments(attachmentsList);
    }
}
