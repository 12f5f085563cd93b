package com.selvimex.domain.partscatalog;

import java.math.BigDecimal;
import java.util.List;

/**
 * One line of the cart: a part, product or plan with its quantities and amounts. A line that
 * names no type (the Products screen's, whose part is typed "Product") is a part line, and its
 * amount starts empty.
 */
public class PickListItem {
    private String itemType = "Part";
    private BigDecimal itemQty;
    private BigDecimal partQty;
    private Part part;
    private PickListProduct product;
    private PickListPlan plan;
    private PickListItemAmount amount = new PickListItemAmount();
    private List<PickListItemSerial> pickListItemSerials;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /** The line's quantity; the part quantity where the line names none (the Products screen's). */
    public BigDecimal getItemQty() {
        return itemQty != null ? itemQty : partQty;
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
