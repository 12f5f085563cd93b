/*
 * Models a business entity as one mutable object graph of scalar codes and flags; lists of locale
 * names, addresses, contacts, brands, reasons and attachments; one attribute object; and an
 * extension. Because parentBE points to another BusinessEntity, entities link into chains that a
 * reader walks by calling getParentBE until it returns null. Each list is stored by reference and
 * may be null, and no accessor creates or copies a list.
 */
package com.selvimex.domain.businessentity;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.Reason;
import java.util.List;

/**
 * A business entity (customer, dealer, warehouse, ...): its codes, names, addresses, contacts, brands, parent and attachments.
 */
public class BusinessEntity {
    /**
     * Boxed Long, so it starts as null and can stay null; unboxing a null id into a long throws
     * NullPointerException.
     */
    private Long id;
    private String code;
    private String name;
    private String typeCode;
    private String subTypeCode;
    /**
     * A String, so any text or null is accepted, and callers decide which values mean active.
     */
    private String isActive;
    private String currencyCode;
    private String businessEntityReference;
    private List<BusinessEntityIntl> intl;
    /**
     * Each BusinessEntityAddress carries its own isPreferred flag, and nothing here limits the
     * list to one preferred address.
     */
    private List<BusinessEntityAddress> addresses;
    /**
     * Each BusinessEntityContact holds a back-reference to a BusinessEntity, but setting this list
     * does not set that reference, so both sides must be set before either direction can be
     * followed.
     */
    private List<BusinessEntityContact> beContact;
    /**
     * Each BusinessEntityBrand carries its own isDefault flag, and no check ensures a single
     * default across the list.
     */
    private List<BusinessEntityBrand> beBrand;
    private BusinessEntityAttribute beAttribute;
    /**
     * A walk up parentBE ends only at a null parent; nothing stops an entity from naming itself or
     * one of its descendants as its parent.
     */
    private BusinessEntity parentBE;
    private EntityExtension extension;
    private List<Reason> reasons;
    private List<EntityAttachment> attachments;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getSubTypeCode() {
        return subTypeCode;
    }

    public void setSubTypeCode(String subTypeCode) {
        this.subTypeCode = subTypeCode;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getBusinessEntityReference() {
        return businessEntityReference;
    }

    public void setBusinessEntityReference(String businessEntityReference) {
        this.businessEntityReference = businessEntityReference;
    }

    public List<BusinessEntityIntl> getIntl() {
        return intl;
    }

    public void setIntl(List<BusinessEntityIntl> intl) {
        this.intl = intl;
    }

    public List<BusinessEntityAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<BusinessEntityAddress> addresses) {
        this.addresses = addresses;
    }

    public List<BusinessEntityContact> getBeContact() {
        return beContact;
    }

    public void setBeContact(List<BusinessEntityContact> beContact) {
        this.beContact = beContact;
    }

    public List<BusinessEntityBrand> getBeBrand() {
        return beBrand;
    }

    public void setBeBrand(List<BusinessEntityBrand> beBrand) {
        this.beBrand = beBrand;
    }

    public BusinessEntityAttribute getBeAttribute() {
        return beAttribute;
    }

    public void setBeAttribute(BusinessEntityAttribute beAttribute) {
        this.beAttribute = beAttribute;
    }

    public BusinessEntity getParentBE() {
        return parentBE;
    }

    public void setParentBE(BusinessEntity parentBE) {
        this.parentBE = parentBE;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }

    public List<Reason> getReasons() {
        return reasons;
    }

    public void setReasons(List<Reason> reasons) {
        this.reasons = reasons;
    }

    public List<EntityAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EntityAttachment> attachments) {
        this.attachments = attachments;
    }
}
