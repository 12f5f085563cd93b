/*
 * Gathers one product registration as a mutable bean. It holds identity (id, code, type,
 * reference, status), dates kept as strings, the invoice party by code and type code with its
 * contact, and the customer with a separate address and contact. It also holds the registered
 * product serial and lists of parties, attachments, comments and entitlements. Nothing is computed
 * or validated, and every field starts null. Getters hand back the stored objects and lists
 * themselves, so a caller that changes a returned list changes the registration.
 */
package com.selvimex.domain.product;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.entitylock.EntityLock;
import java.util.List;

/**
 * A product registration: the registered product serial, customer, invoice party, parties and status.
 */
public class ProductRegistration {
    /**
     * Boxed Long, so it stays null until an id is set; callers must check for null before
     * unboxing.
     */
    private Long id;
    /**
     * The registration's code, separate from the numeric id; neither is derived from the other
     * here.
     */
    private String code;
    private String registrationType;
    private String registrationRef;
    /**
     * Status as a free string; this class enforces no set of allowed values.
     */
    private String statusCode;
    /**
     * The date fields from here to installedDate are plain strings, so this class neither parses
     * them nor checks their format or order.
     */
    private String registrationDate;
    private String registrationSource;
    private String entitySource;
    private String createdDate;
    private String updatedDate;
    private String purchaseDate;
    private String installedDate;
    /**
     * The invoice party is held only as a code and a type code, not as a BusinessEntity, unlike
     * the customer below.
     */
    private String invoiceBECode;
    private String invoiceBETypeCode;
    /**
     * Contact for the invoice party, stored apart from the two codes above.
     */
    private EntityContact invoiceBEContact;
    /**
     * The customer is held as a full BusinessEntity, while its address and contact sit in their
     * own fields beside it.
     */
    private BusinessEntity customer;
    private EntityAddress customerAddress;
    private EntityContact customerBEContact;
    /**
     * The one product serial this registration is for; warranty end dates and parent relations
     * live on that object.
     */
    private ProductSerial productSerial;
    /**
     * Each party pairs a category with a code; the list may be null or empty, and duplicates are
     * not filtered here.
     */
    private List<ProductRegistrationParty> parties;
    private EntityExtension extension;
    /**
     * Lock details are only stored here; this class does not check or apply the lock.
     */
    private EntityLock entityLockInfo;
    private List<EntityAttachment> attachments;
    private List<EntityComment> comments;
    /**
     * Elements are typed Object, so readers must inspect or cast each one themselves.
     */
    private List<Object> entitlements;
    /**
     * Also typed Object; this class does not fix its shape.
     */
    private Object relatedRegistration;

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

    public String getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(String registrationType) {
        this.registrationType = registrationType;
    }

    public String getRegistrationRef() {
        return registrationRef;
    }

    public void setRegistrationRef(String registrationRef) {
        this.registrationRef = registrationRef;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setRegistrationSource(String registrationSource) {
        this.registrationSource = registrationSource;
    }

    public void setEntitySource(String entitySource) {
        this.entitySource = entitySource;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getInstalledDate() {
        return installedDate;
    }

    public void setInstalledDate(String installedDate) {
        this.installedDate = installedDate;
    }

    public String getInvoiceBECode() {
        return invoiceBECode;
    }

    public void setInvoiceBECode(String invoiceBECode) {
        this.invoiceBECode = invoiceBECode;
    }

    public String getInvoiceBETypeCode() {
        return invoiceBETypeCode;
    }

    public void setInvoiceBETypeCode(String invoiceBETypeCode) {
        this.invoiceBETypeCode = invoiceBETypeCode;
    }

    public EntityContact getInvoiceBEContact() {
        return invoiceBEContact;
    }

    public void setInvoiceBEContact(EntityContact invoiceBEContact) {
        this.invoiceBEContact = invoiceBEContact;
    }

    public BusinessEntity getCustomer() {
        return customer;
    }

    public void setCustomer(BusinessEntity customer) {
        this.customer = customer;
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

    public ProductSerial getProductSerial() {
        return productSerial;
    }

    public void setProductSerial(ProductSerial productSerial) {
        this.productSerial = productSerial;
    }

    public List<ProductRegistrationParty> getParties() {
        return parties;
    }

    public void setParties(List<ProductRegistrationParty> parties) {
        this.parties = parties;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }

    public EntityLock getEntityLockInfo() {
        return entityLockInfo;
    }

    public void setEntityLockInfo(EntityLock entityLockInfo) {
        this.entityLockInfo = entityLockInfo;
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

    public List<Object> getEntitlements() {
        return entitlements;
    }

    public void setEntitlements(List<Object> entitlements) {
        this.entitlements = entitlements;
    }

    public Object getRelatedRegistration() {
        return relatedRegistration;
    }

    public void setRelatedRegistration(Object relatedRegistration) {
        this.relatedRegistration = relatedRegistration;
    }
}
