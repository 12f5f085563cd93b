package com.selvimex.domain.partscatalog;

import java.math.BigDecimal;
import java.util.List;

/**
 * One line of the cart: a part, product or plan with its quantities and amounts.
 */
public class PickListItem {
    private String itemType;
    private BigDecimal itemQty;
    private BigDecimal partQty;
    private Part part;
    private PickListProduct product;
    private PickListPlan plan;
    private PickListItemAmount amount;
    private List<PickListItemSerial> pickListItemSerials;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public BigDecimal getPartQty() {
        return partQty;
    }

    public void setPartQty(BigDecimal partQty) {
        this.partQty = partQty;
    }

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public PickListProduct getProduct() {
        return product;
    }

    public void setProduct(PickListProduct product) {
        this.product = product;
    }

    public PickListPlan getPlan() {
        return plan;
    }

    public void setPlan(PickListPlan plan) {
        this.plan = plan;
    }

    public PickListItemAmount getAmount() {
        return amount;
    }

    public void setAmount(PickListItemAmount amount) {
        this.amount = amount;
    }

    public List<PickListItemSerial> getPickListItemSerials() {
        return pickListItemSerials;
    }

    public void setPickListItemSerials(List<PickListItemSerial> pickListItemSerials) {
        this.pickListItemSerials = pickListItemSerials;
    }
}
