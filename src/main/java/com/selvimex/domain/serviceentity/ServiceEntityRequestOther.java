/*
 * Holds one extra charge line: a description, its ServiceEntityAmount and three flags for
 * invoiced, shipping and verified state, each null until set.
 */
package com.selvimex.domain.serviceentity;

/**
 * An other-charge line of a service request, with its amount.
 */
public class ServiceEntityRequestOther {
    private Long id;
    private String chargeDescription;
    /**
     * The charge amount is a shared reference; changes made through either holder show in both.
     */
    private ServiceEntityAmount chargeAmount;
    /**
     * All three flags are Strings rather than booleans, so null, empty or any text can appear, and
     * callers must agree on the values.
     */
    private String isInvoiced;
    private String isShipItem;
    private String isVerified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChargeDescription() {
        return chargeDescription;
    }

    public void setChargeDescription(String chargeDescription) {
        this.chargeDescription = chargeDescription;
    }

    public ServiceEntityAmount getChargeAmount() {
        return chargeAmount;
    }

    public void setChargeAmount(ServiceEntityAmount chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    public String getIsInvoiced() {
        return isInvoiced;
    }

    public void setIsInvoiced(String isInvoiced) {
        this.isInvoiced = isInvoiced;
    }

    public String getIsShipItem() {
        return isShipItem;
    }

    public void setIsShipItem(String isShipItem) {
        this.isShipItem = isShipItem;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }
}
