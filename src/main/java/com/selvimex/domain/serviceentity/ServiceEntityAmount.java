/*
 * Holds the quantities and money figures of one line or total, all as strings except the Long id.
 * Nothing here parses or cross-checks them, so totalAmount is whatever was set, not a sum of
 * requested, adjusted, discount, tax or deductible values.
 */
package com.selvimex.domain.serviceentity;

/**
 * Quantities and amounts of a service line or total.
 */
public class ServiceEntityAmount {
    private Long id;
    /**
     * Quantities are text too; code doing arithmetic must parse them and handle null, empty or
     * non-numeric strings itself.
     */
    private String requestedQty;
    private String actualQty;
    /**
     * Requested and adjusted values sit side by side, and setting one never changes the other, so
     * the requested figure stays alongside its adjustment.
     */
    private String requestedAmount;
    private String adjustedAmount;
    private String requestedTotalAmount;
    private String adjustedTotalAmount;
    private String totalAmount;
    /**
     * Discount, tax and deductible are separate strings; no sign convention or rounding is applied
     * here.
     */
    private String discountAmount;
    private String taxAmount;
    private String deductibleAmount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRequestedQty() {
        return requestedQty;
    }

    public void setRequestedQty(String requestedQty) {
        this.requestedQty = requestedQty;
    }

    public String getActualQty() {
        return actualQty;
    }

    public void setActualQty(String actualQty) {
        this.actualQty = actualQty;
    }

    public String getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(String requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public String getAdjustedAmount() {
        return adjustedAmount;
    }

    public void setAdjustedAmount(String adjustedAmount) {
        this.adjustedAmount = adjustedAmount;
    }

    public String getRequestedTotalAmount() {
        return requestedTotalAmount;
    }

    public void setRequestedTotalAmount(String requestedTotalAmount) {
        this.requestedTotalAmount = requestedTotalAmount;
    }

    public String getAdjustedTotalAmount() {
        return adjustedTotalAmount;
    }

    public void setAdjustedTotalAmount(String adjustedTotalAmount) {
        this.adjustedTotalAmount = adjustedTotalAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getDeductibleAmount() {
        return deductibleAmount;
    }

    public void setDeductibleAmount(String deductibleAmount) {
        this.deductibleAmount = deductibleAmount;
    }
}
