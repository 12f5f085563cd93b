package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.EntityAddress;

/**
 * Who pays for a purchase order, and how.
 */
public class PurchaseOrderPayment {
    private String beCode;
    private String beName;
    private String beTypeCode;
    private String method;
    private BusinessEntity businessEntity;
    private EntityAddress address;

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

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    public EntityAddress getAddress() {
        return address;
    }

    public void setAddress(EntityAddress address) {
        this.address = address;
    }
}
