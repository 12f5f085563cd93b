/*
 * Mutable data holder for one service plan, with no logic of its own. Every field starts null and
 * is read and written only through its getter and setter, which neither validate nor copy. Dates
 * and status travel as raw strings. The invoicing party is spread over separate invoiceBE fields
 * beside a full customer object. Products and amounts link to ServicePlanProduct and
 * ServicePlanAmount.
 */
package com.selvimex.domain.serviceplan;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.entitylock.EntityLock;
import java.util.List;

/**
 * A service plan (AMC/extended warranty): its status, customer, invoice party, products and amount.
 */
public class ServicePlan {
    /**
     * Boxed Long, so it stays null until assigned instead of defaulting to 0.
     */
    private Long id;
    private String code;
    private String category;
    private String type;
    /**
     * Free-form text; no set of allowed statuses is enforced here.
     */
    private String status;
    private String source;
    private String purchaseSource;
    private String invoiceNumber;
    private String reference;
    /**
     * A plain string rather than java.util.Currency, so any value is accepted.
     */
    private String currencyCode;
    /**
     * All four dates are held as unparsed strings, in whatever format the setter was given.
     */
    private String createdDate;
    private String updatedDate;
    private String purchaseDate;
    private String cancellationDate;
    /**
     * The invoicing party is kept as separate id, code, type code, name and locale fields rather
     * than a BusinessEntity. It can therefore differ from customer, and nothing here keeps the two
     * in step.
     */
    private Long invoiceBEId;
    private String invoiceBECode;
    private String invoiceBETypeCode;
    private String invoiceBEName;
    private String invoiceBELocale;
    /**
     * Contact and address for invoicing sit beside the spread-out invoice party fields.
     */
    private EntityContact invoiceBEContact;
    private EntityAddress invoiceAddress;
    /**
     * Unlike the invoicing party, the customer is held as a whole BusinessEntity object.
     */
    private BusinessEntity customer;
    /**
     * Lock details for the plan as an EntityLock; null when none was set.
     */
    private EntityLock entityLockInfo;
    /**
     * Product lines, each with its own amount; the field is null until set, not an empty list.
     */
    private List<ServicePlanProduct> servicePlanProducts;
    /**
     * Amount of the whole plan, using the same type as each product's amount.
     */
    private ServicePlanAmount servicePlanAmount;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPurchaseSource() {
        return purchaseSource;
    }

    public void setPurchaseSource(String purchaseSource) {
        this.purchaseSource = purchaseSource;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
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

    public String getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(String cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    public Long getInvoiceBEId() {
        return invoiceBEId;
    }

    public void setInvoiceBEId(Long invoiceBEId) {
        this.invoiceBEId = invoiceBEId;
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

    public String getInvoiceBEName() {
        return invoiceBEName;
    }

    public void setInvoiceBEName(String invoiceBEName) {
        this.invoiceBEName = invoiceBEName;
    }

    public String getInvoiceBELocale() {
        return invoiceBELocale;
    }

    public void setInvoiceBELocale(String invoiceBELocale) {
        this.invoiceBELocale = invoiceBELocale;
    }

    public EntityContact getInvoiceBEContact() {
        return invoiceBEContact;
    }

    public void setInvoiceBEContact(EntityContact invoiceBEContact) {
        this.invoiceBEContact = invoiceBEContact;
    }

    public EntityAddress getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(EntityAddress invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public BusinessEntity getCustomer() {
        return customer;
    }

    public void setCustomer(BusinessEntity customer) {
        this.customer = customer;
    }

    public EntityLock getEntityLockInfo() {
        return entityLockInfo;
    }

    public void setEntityLockInfo(EntityLock entityLockInfo) {
        this.entityLockInfo = entityLockInfo;
    }

    /**
     * Returns the held list itself, so changes made through it alter this plan.
     */
    public List<ServicePlanProduct> getServicePlanProducts() {
        return servicePlanProducts;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show through this plan.
     */
    public void setServicePlanProducts(List<ServicePlanProduct> servicePlanProducts) {
        this.servicePlanProducts = servicePlanProducts;
    }

    public ServicePlanAmount getServicePlanAmount() {
        return servicePlanAmount;
    }

    public void setServicePlanAmount(ServicePlanAmount servicePlanAmount) {
        this.servicePlanAmount = servicePlanAmount;
    }
}
