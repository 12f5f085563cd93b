package com.selvimex.warrantyclaims.activity;

import android.os.Bundle;

import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.MZGroupEditActivity;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Edits the sections of one warranty claim group (opened by WarrantyClaims_template_activity),
 * headed by the claim's number and status: GROUP_POS is the group's place in the claim definition
 * (1 the service request, 2 its parts, 3 labor, 4 other charges, 5 activity), CHILD_POS the
 * service request it edits.
 */
public class WarrantyClaimsEditActivity extends MZGroupEditActivity {

    public WarrantyClaimsEditActivity() {
        super("SB_WARRANTY");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ServiceEntity claim = getGson().fromJson(MZDataController.getInstance().getDomObjJSonString(), ServiceEntity.class);
        entityId = claim.getEntityCode();
        entityStatus = claim.getEntityStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateMetaForGivenEntity(String domJsonstring, MZMetaSummary meta) {
        int group = getIntent().getIntExtra("GROUP_POS", 0);
        if (meta.getSectionGroups() != null && group < meta.getSectionGroups().length) {
            String shown = getGson().toJson(meta.getSectionGroups()[group])
                    .replace("serviceRequests[0]", "serviceRequests[" + getIntent().getIntExtra("CHILD_POS", 0) + "]");
            meta.setSectionGroups(new MZMetaSectionGroup[]{getGson().fromJson(shown, MZMetaSectionGroup.class)});
        }
    }
}
