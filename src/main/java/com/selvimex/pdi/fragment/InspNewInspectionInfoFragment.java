package com.selvimex.pdi.fragment;

import com.selvimex.domain.inspection.InspectionForm;

/**
 * Inspection information of a new inspection: its number and status (given by the server), type,
 * date and inspector.
 */
public class InspNewInspectionInfoFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        addField("inspectionCode", "Inspection No", form.getInspectionCode(), null);
        addField("inspectionStatus", "Status", form.getInspectionStatus(), null);
        addField("inspectionType", "Inspection Type", form.getInspectionType(), form::setInspectionType);
        addField("inspectionDate", "Inspection Date", form.getInspectionDate(), form::setInspectionDate);
        addField("inspectedBy", "Inspected By", form.getInspectedBy(), form::setInspectedBy);
    }
}
