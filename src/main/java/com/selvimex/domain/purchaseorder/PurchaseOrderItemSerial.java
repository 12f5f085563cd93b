/*
 * Identifies the product serial an order item is for by both a numeric id and a code; neither is
 * derived from the other, and both start null.
 */
package com.selvimex.domain.purchaseorder;

/**
 * A product serial a purchase order item is for.
 */
public class PurchaseOrderItemSerial {
    private Long itemProdId;
    private String itemProdCode;

    public Long getItemProdId() {
        return itemProdId;
    }

    public void setItemProdId(Long itemProdId) {
        this.itemProdId = itemProdId;
    }

    public String getItemProdCode() {
        return itemProdCode;
    }

    public void setItemProdCode(String itemProdCode) {
        this.itemProdCode = itemProdCode;
    }
}
