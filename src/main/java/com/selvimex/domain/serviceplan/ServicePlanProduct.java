/*
 * Per-product entry of a ServicePlan: an id, a ServicePlanAmount for this product, and two lists
 * typed as List<Object>. Their elements carry no type, so whoever reads them must convert them.
 */
package com.selvimex.domain.serviceplan;

import java.util.List;

/**
 * A product covered by a service plan (model and serial, as the plan form shows them), with its amount.
 */
public class ServicePlanProduct {
    private Long id;
    private String model;
    private String serialNumber;
    private ServicePlanAmount productAmount;
    /**
     * Both lists are held by reference and are null until set.
     */
    private List<Object> productSerials;
    private List<Object> entitlements;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServicePlanAmount getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(ServicePlanAmount productAmount) {
        this.productAmount = productAmount;
    }

    public List<Object> getProductSerials() {
        return productSerials;
    }

    public void setProductSerials(List<Object> productSerials) {
        this.productSerials = productSerials;
    }

    public List<Object> getEntitlements() {
        return entitlements;
    }

    public void setEntitlements(List<Object> entitlements) {
        this.entitlements = entitlements;
    }
}
