/*
 * Describes the owner of inspected equipment: a type code and a code, the full BusinessEntity
 * record, and one address and one contact. Unlike the requestor bean, it has no name or extension
 * field of its own. Every reference field stays null until set, and each setter stores the
 * reference it is given.
 */
package com.selvimex.domain.inspection;

import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;

/**
 * The customer who owns the inspected equipment, with its address and contact.
 */
public class InspectionFormEquipmentOwner {
    /**
     * Boxed Long, so it is null until set rather than 0.
     */
    private Long id;
    private String typeCode;
    private String code;
    private BusinessEntity businessEntity;
    private EntityAddress ownerAddress;
    private EntityContact ownerContact;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }

    public EntityAddress getOwnerAddress() {
        return ownerAddress;
    }

    public void setOwnerAddress(EntityAddress ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public EntityContact getOwnerContact() {
        return ownerContact;
    }

    public void setOwnerContact(EntityContact ownerContact) {
        this.ownerContact = ownerContact;
    }
}
