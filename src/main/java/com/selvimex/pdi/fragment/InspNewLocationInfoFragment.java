/*
 * Builds the location section of a new inspection. It makes sure the open form has a requestor and
 * a requestor address, creating empty ones when they are missing. It then adds six editable fields
 * whose edits are written straight into those objects. Each field key is the value's dotted path
 * in the form and also indexes that field's message line.
 */
package com.selvimex.pdi.fragment;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormRequestor;

/**
 * Location information of a new inspection: the location (requestor) that inspects, and its
 * address.
 */
public class InspNewLocationInfoFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        // Both objects must exist before the setter references are taken, because a bound method
        // reference on null throws.
        if (form.getRequestor() == null)
            form.setRequestor(new InspectionFormRequestor());
        InspectionFormRequestor requestor = form.getRequestor();
        if (requestor.getRequestorAddress() == null)
            requestor.setRequestorAddress(new EntityAddress());
        EntityAddress address = requestor.getRequestorAddress();
        addField("requestor.typeCode", "Location Type", requestor.getTypeCode(), requestor::setTypeCode);
        addField("requestor.code", "Location No", requestor.getCode(), requestor::setCode);
        addField("requestor.name", "Location Name", requestor.getName(), requestor::setName);
        addField("requestor.requestorAddress.address1", "Address", address.getAddress1(), address::setAddress1);
        addField("requestor.requestorAddress.city", "City", address.getCity(), address::setCity);
        addField("requestor.requestorAddress.zip", "Zip", address.getZip(), address::setZip);
    }
}
