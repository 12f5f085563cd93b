/*
 * Edits the equipment owner and the owner's address of a new inspection. Each editable box writes
 * into the form's own objects through a setter, so the values are saved with the form.
 */
package com.selvimex.pdi.fragment;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormEquipmentOwner;

/**
 * Customer information of a new inspection: the equipment owner and the owner's address.
 */
public class InspNewCustomerInfoFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        // The owner and the address are created and attached to the form before any field is
        // built, so the setters always have an object to write into.
        if (form.getEquipmentOwner() == null)
            form.setEquipmentOwner(new InspectionFormEquipmentOwner());
        InspectionFormEquipmentOwner owner = form.getEquipmentOwner();
        if (owner.getOwnerAddress() == null)
            owner.setOwnerAddress(new EntityAddress());
        EntityAddress address = owner.getOwnerAddress();
        addField("equipmentOwner.typeCode", "Customer Type", owner.getTypeCode(), owner::setTypeCode);
        addField("equipmentOwner.code", "Customer No", owner.getCode(), owner::setCode);
        // Read-only, since no setter is given; it is empty when the owner has no business entity.
        addField("equipmentOwner.businessEntity.name", "Customer Name",
                owner.getBusinessEntity() != null ? owner.getBusinessEntity().getName() : null, null);
        addField("equipmentOwner.ownerAddress.address1", "Address", address.getAddress1(), address::setAddress1);
        addField("equipmentOwner.ownerAddress.city", "City", address.getCity(), address::setCity);
        addField("equipmentOwner.ownerAddress.zip", "Zip", address.getZip(), address::setZip);
    }
}
