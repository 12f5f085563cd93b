/*
 * Holds one labor line: a labor code, its ServiceEntityAmount and an invoiced flag, each null
 * until set.
 */
package com.selvimex.domain.serviceentity;

/**
 * A labor line of a service request, with its amount.
 */
public class ServiceEntityRequestLabor {
    private Long id;
    private String laborCode;
    private ServiceEntityAmount laborAmount;
    /**
     * The invoiced flag is a String, not a boolean, so its values are whatever callers use;
     * nothing here checks them, and null is possible.
     */
    private String isInvoiced;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLaborCode() {
        return laborCode;
    }

    public void setLaborCode(String laborCode) {
        this.laborCode = laborCode;
    }

    public ServiceEntityAmount getLaborAmount() {
        return laborAmount;
    }

    public void setLaborAmount(ServiceEntityAmount laborAmount) {
        this.laborAmount = laborAmount;
    }

    public String getIsInvoiced() {
        return isInvoiced;
    }

    public void setIsInvoiced(String isInvoiced) {
        this.isInvoiced = isInvoiced;
    }
}
