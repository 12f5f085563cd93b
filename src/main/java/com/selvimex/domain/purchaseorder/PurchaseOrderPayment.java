/*
 * Adds a payment method string and an address to the inherited party fields, so the payer's
 * identity and address travel together.
 */
package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.common.EntityAddress;

/**
 * Who pays for a purchase order, and how.
 */
public class PurchaseOrderPayment extends PurchaseOrderParty {
    private String method;
    private EntityAddress address;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public EntityAddress getAddress() {
        return address;
    }

    public void setAddress(EntityAddress address) {
        this.address = address;
    }
}
