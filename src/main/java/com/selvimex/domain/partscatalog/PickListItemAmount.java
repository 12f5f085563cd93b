package com.selvimex.domain.partscatalog;

/**
 * The amounts of a cart line.
 */
public class PickListItemAmount {
    private String requestedAmount;
    private String adjustedAmount;
    private String handlingAmount;
    private String totalAmount;
    private String totalAdjustedAmount;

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

    public String getHandlingAmount() {
        return handlingAmount;
    }

    public void setHandlingAmount(String handlingAmount) {
        this.handlingAmount = handlingAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalAdjustedAmount() {
        return totalAdjustedAmount;
    }

    public void setTotalAdjustedAmount(String totalAdjustedAmount) {
        this.totalAdjustedAmount = totalAdjustedAmount;
    }
}
