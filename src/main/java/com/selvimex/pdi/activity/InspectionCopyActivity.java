package com.selvimex.pdi.activity;

import com.google.gson.Gson;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;

/**
 * A new inspection made as a copy of another (InspectionActionHandler.openInCopyMode keeps the
 * copied form's JSON): the same values as a draft, without the copied record's ids, number,
 * comments, attachments, history and lock.
 */
public class InspectionCopyActivity extends InspectionNewActivity {

    @Override
    protected void openForm() {
        InspectionForm form = new Gson().fromJson(InspectionActionHandler.getInstance().getInspectionFormJson(), InspectionForm.class);
        form.setId(null);
        form.setInspectionCode(null);
        form.setComments(null);
        form.setAttachments(null);
        form.setAudits(null);
        form.setUpdatedDate(null);
        form.setEntityLockInfo(null);
        form.setInspectionStatus(getString(R.string.draft));
        if (form.getRequestor() != null) {
            form.getRequestor().setId(null);
            form.getRequestor().setRequestorId(null);
            if (form.getRequestor().getRequestorAddress() != null)
                form.getRequestor().getRequestorAddress().setId(null);
        }
        if (form.getEquipmentOwner() != null) {
            form.getEquipmentOwner().setId(null);
            if (form.getEquipmentOwner().getOwnerAddress() != null)
                form.getEquipmentOwner().getOwnerAddress().setId(null);
        }
        MainActivity.getMainActivityInstance().setInspectionForm(form);
    }
}
