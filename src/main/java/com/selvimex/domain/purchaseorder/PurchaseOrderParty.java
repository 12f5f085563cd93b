/*
 * Base for requester, shipment and payment: each names a business entity by code, name and type
 * code, and may also carry the full BusinessEntity.
 */
package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.businessentity.BusinessEntity;

/**
 * A business entity in one role of a purchase order (requester, payer, ship-to).
 */
public class PurchaseOrderParty {
    private String beCode;
    private String beName;
    private String beTypeCode;
    /**
     * Stored beside the code, name and type code without syncing them, so the two can differ
     * unless the caller keeps them matched.
     */
    private BusinessEntity businessEntity;

    public String getBeCode() {
        return beCode;
    }

    public void setBeCode(String beCode) {
        this.beCode = beCode;
    }

    public String getBeName() {
        return beName;
    }

    public void setBeName(String beName) {
        this.beName = beName;
    }

    public String getBeTypeCode() {
        return beTypeCode;
    }

    public void setBeTypeCode(String beTypeCode) {
        this.beTypeCode = beTypeCode;
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }
}
