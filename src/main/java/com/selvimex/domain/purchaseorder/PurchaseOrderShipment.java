package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.EntityAddress;

/**
 * Where a purchase order ships from and to, and who is billed.
 */
public class PurchaseOrderShipment {
    private String beCode;
    private String beName;
    private String beTypeCode;
    private String fromBECode;
    private String fromBEName;
    private String fromBETypeCode;
    private String billTo;
    private BusinessEntity businessEntity;
    private EntityAddress address;
    private EntityAddress shipmentFromAddress;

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

    public String getFromBECode() {
        return fromBECode;
    }

    public void setFromBECode(String fromBECode) {
        this.fromBECode = fromBECode;
    }

    public String getFromBEName() {
        return fromBEName;
    }

    public void setFromBEName(String fromBEName) {
        this.fromBEName = fromBEName;
    }

    public String getFromBETypeCode() {
        return fromBETypeCode;
    }

    public void setFromBETypeCode(String fromBETypeCode) {
        this.fromBETypeCode = fromBETypeCode;
    }

    public String getBillTo() {
        return billTo;
    }

    public void setBillTo(String billTo) {
        this.billTo = billTo;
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

    public EntityAddress getShipmentFromAddress() {
        return shipmentFromAddress;
    }

    public void setShipmentFromAddress(EntityAddress shipmentFromAddress) {
        this.shipmentFromAddress = shipmentFromAddress;
    }
}
