package com.selvimex.pdi.fragment;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.inspection.InspectionForm;

/**
 * Attachments of an inspection not yet saved: the names of the files the form carries.
 */
public class InspNewAttachmentsFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        if (form.getAttachments() != null) {
            for (EntityAttachment attachment : form.getAttachments())
                addText(attachment.getName());
        }
    }
}
