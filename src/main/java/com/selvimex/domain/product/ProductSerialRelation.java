package com.selvimex.domain.product;

/**
 * A relation of a product serial to its parent serial.
 */
public class ProductSerialRelation {
    private String parentSerialNumber;

    public String getParentSerialNumber() {
        return parentSerialNumber;
    }

    public void setParentSerialNumber(String parentSerialNumber) {
        this.parentSerialNumber = parentSerialNumber;
    }
}
