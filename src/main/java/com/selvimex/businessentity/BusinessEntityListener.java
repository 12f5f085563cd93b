package com.selvimex.businessentity;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;

/**
 * Told the progress of RetrieveBusinessEntity: the call started, the service's response, and the
 * business entity it found.
 */
public interface BusinessEntityListener {
    void onBusinessEntityTaskStarted();

    void onBusinessEntityTaskCompleted(BusinessEntity businessEntity);

    void onBusinessEntityTaskCompleted(MizeResponse response);
}
