package com.selvimex.service.serviceorder.common;

/**
 * One option of a service order card (e.g. CALL_DISPTCH, CALL_CUST, ADD_ACTIVITY) with its label.
 */
public class SOCardItem {
    private String itemCode;
    private String itemName;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
