/*
 * Models one parts order or return as a mutable bean. It holds identifiers, a type and a request
 * type, and a status and creation date as strings, followed by three party objects (requester,
 * shipment, payment) and the item list. All three parties extend PurchaseOrderParty, so each
 * carries a business entity code, name and type code; shipment and payment add their own
 * addresses. No totals or statuses are derived here, fields start null, and getters return the
 * stored objects themselves.
 */
package com.selvimex.domain.purchaseorder;

import java.util.List;

/**
 * A parts order or parts return: its number (code), type, status, requester, shipment, payment and items.
 */
public class PurchaseOrder {
    private Long id;
    private String code;
    /**
     * Type and request type are separate free strings; nothing here checks them against each
     * other.
     */
    private String type;
    private String requestType;
    private String status;
    private String createdDate;
    private PurchaseOrderRequester requester;
    private PurchaseOrderShipment shipment;
    private PurchaseOrderPayment payment;
    /**
     * Returned as stored, so edits to the list change this order; it may be null.
     */
    private List<PurchaseOrderItem> orderItems;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public PurchaseOrderRequester getRequester() {
        return requester;
    }

    public void setRequester(PurchaseOrderRequester requester) {
        this.requester = requester;
    }

    public PurchaseOrderShipment getShipment() {
        return shipment;
    }

    public void setShipment(PurchaseOrderShipment shipment) {
        this.shipment = shipment;
    }

    public PurchaseOrderPayment getPayment() {
        return payment;
    }

    public void setPayment(PurchaseOrderPayment payment) {
        this.payment = payment;
    }

    public List<PurchaseOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PurchaseOrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
