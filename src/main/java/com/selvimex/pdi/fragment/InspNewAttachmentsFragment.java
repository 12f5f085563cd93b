package com.selvimex.pdi.fragment;

import com.selvimex.androidutils.attachments.MZAttachmentsFragment;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

/**
 * Attachments of an inspection not yet saved (the new-inspection summary's Attachments section):
 * the files the open form carries, to which the user adds pictures and files (picked, edited,
 * uploaded); the form keeps the list, so they are saved with it.
 */
public class InspNewAttachmentsFragment extends MZAttachmentsFragment {

    @Override
    public void showAttachments() {
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        if (form.getAttachments() != null)
            attachmentsList.addAll(form.getAttachments());
        form.setAttachments(attachmentsList);
    }

    @Override
    public void addRequiredSBEntityDetails() {
        entityAttachmentType = MainActivity.getMainActivityInstance().getInspectionForm().getFormCategory();
    }
}
