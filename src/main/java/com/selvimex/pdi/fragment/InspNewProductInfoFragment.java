/*
 * Builds the product section from the form's first inspection equipment, creating a one-entry list
 * when there is none. Model and serial number are bound to that entry.
 */
package com.selvimex.pdi.fragment;

import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormEquipment;

import java.util.LinkedList;

/**
 * Product information of a new inspection: model and serial number of the inspected equipment.
 */
public class InspNewProductInfoFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        // An empty list is replaced too, because get(0) below needs one entry. Entries after the
        // first are not shown in this section.
        if (form.getInspectionEquipments() == null || form.getInspectionEquipments().isEmpty()) {
            form.setInspectionEquipments(new LinkedList<InspectionFormEquipment>());
            form.getInspectionEquipments().add(new InspectionFormEquipment());
        }
        InspectionFormEquipment equipment = form.getInspectionEquipments().get(0);
        addField("equipmentModel", "Model", equipment.getEquipmentModel(), equipment::setEquipmentModel);
        addField("equipmentSerial", "Serial No", equipment.getEquipmentSerial(), equipment::setEquipmentSerial);
    }
}
