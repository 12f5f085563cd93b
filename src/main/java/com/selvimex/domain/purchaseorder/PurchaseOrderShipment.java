/*
 * Adds the ship-from party as its own code, name and type code beside the inherited party fields,
 * plus a bill-to string and two addresses.
 */
package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.common.EntityAddress;

/**
 * Where a purchase order ships from and to, and who is billed.
 */
public class PurchaseOrderShipment extends PurchaseOrderParty {
    private String fromBECode;
    private String fromBEName;
    private String fromBETypeCode;
    /**
     * A single string, not a party object, so this class does not link it to either party.
     */
    private String billTo;
    /**
     * One of two address fields, with shipmentFromAddress below; the two are set independently,
     * and this class does not check that either matches its party.
     */
    private EntityAddress address;
    private EntityAddress shipmentFromAddress;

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
