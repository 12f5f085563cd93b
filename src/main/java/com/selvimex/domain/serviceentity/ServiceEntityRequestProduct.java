/*
 * Holds one product line of a service request: serial id and number, model, brand and category
 * codes with their names, source, line number, inspect, return and ship flags, registration
 * fields, the customer's locale, address and contact, relations, attachments and comments. Each
 * field is null until set, setters keep the given references, and no method looks up names from
 * codes or checks flags.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.Locale;
import com.selvimex.domain.relatedentity.Relation;
import java.util.List;

/**
 * A product a service request is about: its serial, model, brand and category.
 */
public class ServiceEntityRequestProduct {
    /**
     * The line's own id, separate from productSerialId; both are boxed and may be null.
     */
    private Long id;
    /**
     * productSerialId and serialNumber are set separately, so one may be present without the
     * other.
     */
    private Long productSerialId;
    private String serialNumber;
    private String model;
    /**
     * The brand and category codes are independent of brandName and categoryName; setting a code
     * does not fill its name.
     */
    private String brandCode;
    private String categoryCode;
    private String productSource;
    /**
     * The line number is a String, so sorting by it without parsing is textual: "10" sorts before
     * "9".
     */
    private String lineNumber;
    /**
     * The inspect, return and ship flags are Strings, not booleans, and are never checked here.
     */
    private String isInspect;
    private String isReturn;
    private String isShipProduct;
    /**
     * This Locale is com.selvimex.domain.common.Locale, by the import, not java.util.Locale.
     */
    private Locale customerBELocale;
    private List<Relation> entityRelationList;
    private String brandName;
    private String categoryName;
    /**
     * The registration reference and status are free text with separate setters.
     */
    private String regnReference;
    private String regnStatus;
    /**
     * The customer address is independent of the request's repairSiteAddress; nothing copies one
     * into the other.
     */
    private EntityAddress customerAddress;
    private EntityContact customerBEContact;
    /**
     * These attachments and comments belong to the product line and are separate lists from those
     * on the parent ServiceEntity.
     */
    private List<EntityAttachment> attachments;
    private List<EntityComment> comments;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductSerialId() {
        return productSerialId;
    }

    public void setProductSerialId(Long productSerialId) {
        this.productSerialId = productSerialId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getProductSource() {
        return productSource;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getIsInspect() {
        return isInspect;
    }

    public void setIsInspect(String isInspect) {
        this.isInspect = isInspect;
    }

    public String getIsReturn() {
        return isReturn;
    }

    public void setIsReturn(String isReturn) {
        this.isReturn = isReturn;
    }

    public String getIsShipProduct() {
        return isShipProduct;
    }

    public void setIsShipProduct(String isShipProduct) {
        this.isShipProduct = isShipProduct;
    }

    public Locale getCustomerBELocale() {
        return customerBELocale;
    }

    public void setCustomerBELocale(Locale customerBELocale) {
        this.customerBELocale = customerBELocale;
    }

    public List<Relation> getEntityRelationList() {
        return entityRelationList;
    }

    public void setEntityRelationList(List<Relation> entityRelationList) {
        this.entityRelationList = entityRelationList;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRegnReference() {
        return regnReference;
    }

    public void setRegnReference(String regnReference) {
        this.regnReference = regnReference;
    }

    public String getRegnStatus() {
        return regnStatus;
    }

    public void setRegnStatus(String regnStatus) {
        this.regnStatus = regnStatus;
    }

    public EntityAddress getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(EntityAddress customerAddress) {
        this.customerAddress = customerAddress;
    }

    public EntityContact getCustomerBEContact() {
        return customerBEContact;
    }

    public void setCustomerBEContact(EntityContact customerBEContact) {
        this.customerBEContact = customerBEContact;
    }

    public List<EntityAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EntityAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<EntityComment> getComments() {
        return comments;
    }

    public void setComments(List<EntityComment> comments) {
        this.comments = comments;
    }
}
