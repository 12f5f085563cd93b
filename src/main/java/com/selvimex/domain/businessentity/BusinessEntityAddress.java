/*
 * Pairs a generic EntityAddress with a preference flag held as a String. The flag can be null or
 * any text, and nothing here compares it with sibling addresses.
 */
package com.selvimex.domain.businessentity;

import com.selvimex.domain.common.EntityAddress;

/**
 * One address of a business entity; isPreferred marks the preferred one.
 */
public class BusinessEntityAddress {
    private String isPreferred;
    private EntityAddress entityAddress;

    public String getIsPreferred() {
        return isPreferred;
    }

    public void setIsPreferred(String isPreferred) {
        this.isPreferred = isPreferred;
    }

    public EntityAddress getEntityAddress() {
        return entityAddress;
    }

    public void setEntityAddress(EntityAddress entityAddress) {
        this.entityAddress = entityAddress;
    }
}
