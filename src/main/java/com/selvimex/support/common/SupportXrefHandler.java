package com.selvimex.support.common;

import com.selvimex.domain.xref.EntityXRefCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of the support request cross references (complaint catalog).
 */
public class SupportXrefHandler {

    private static SupportXrefHandler instance = new SupportXrefHandler();

    public static SupportXrefHandler getInstance() {
        return instance;
    }

    // The cross references kept for support requests: criteria ServiceEntity = SupportRequest.
    public List<EntityXRefCriteria> getCriteriaForXrefCatalogs() {
        List<EntityXRefCriteria> criteriaList = new ArrayList<EntityXRefCriteria>();
        EntityXRefCriteria criteria = new EntityXRefCriteria();
        criteria.setType("ServiceEntity");
        criteria.setValue("SupportRequest");
        criteriaList.add(criteria);
        return criteriaList;
    }
}
