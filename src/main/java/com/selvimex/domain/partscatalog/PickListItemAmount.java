/*
 * Adds a total amount, kept as a string, to the inherited order amounts, so a cart line has one
 * more amount field.
 */
package com.selvimex.domain.partscatalog;

import com.selvimex.domain.purchaseorder.PurchaseOrderAmount;

/**
 * The amounts of a cart line.
 */
public class PickListItemAmount extends PurchaseOrderAmount {
    private String totalAmount;

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
