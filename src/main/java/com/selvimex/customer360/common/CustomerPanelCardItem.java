package com.selvimex.customer360.common;

/**
 * One line of the Customer 360 header card (customerpanelgrid.json "CustomerPanelCardList"):
 * a label (nameLocaleCode names the value it shows) and the value filled from the customer.
 */
public class CustomerPanelCardItem {
    private String name;
    private String nameLocaleCode;
    private String value;

    public String getName() {
        return name;
    }

    public String getNameLocaleCode() {
        return nameLocaleCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
