/*
 * Describes one order line: a type string, number, name, a requested quantity as a string, its
 * amounts, three optional targets (part, product, plan) and the serials it is for. It reuses the
 * cart's PickListProduct and PickListPlan. Its serial list holds PurchaseOrderItemSerial, the base
 * of the cart's PickListItemSerial, so cart serials can be stored in it as elements.
 */
package com.selvimex.domain.purchaseorder;

import com.selvimex.domain.part.Part;
import com.selvimex.domain.partscatalog.PickListPlan;
import com.selvimex.domain.partscatalog.PickListProduct;
import java.util.List;

/**
 * One item of a purchase order: a part, product or plan with its quantity and amount.
 */
public class PurchaseOrderItem {
    /**
     * Nothing ties this string to which of part, product or plan is set; unlike PickListItem it
     * has no default, so it starts null.
     */
    private String type;
    private String number;
    private String name;
    /**
     * A string, unlike the BigDecimal quantities of a cart line, so it is not parsed or checked
     * here.
     */
    private String requestedQuantity;
    /**
     * Typed as the base amount class, so a PickListItemAmount can be stored here too.
     */
    private PurchaseOrderAmount amount;
    private Part part;
    private PickListProduct product;
    private PickListPlan plan;
    private List<PurchaseOrderItemSerial> itemSerials;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequestedQuantity() {
        return requestedQuantity;
    }

    public void setRequestedQuantity(String requestedQuantity) {
        this.requestedQuantity = requestedQuantity;
    }

    public PurchaseOrderAmount getAmount() {
        return amount;
    }

    public void setAmount(PurchaseOrderAmount amount) {
        this.amount = amount;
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

    public List<PurchaseOrderItemSerial> getItemSerials() {
        return itemSerials;
    }

    public void setItemSerials(List<PurchaseOrderItemSerial> itemSerials) {
        this.itemSerials = itemSerials;
    }
}
