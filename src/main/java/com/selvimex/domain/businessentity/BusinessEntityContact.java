/*
 * Wraps a generic EntityContact with an id, certification text and a link back to its
 * BusinessEntity. That link and BusinessEntity's beContact list can point at each other, so a
 * recursive walk that follows both directions without a stop can loop. Neither setter updates the
 * other side.
 */
package com.selvimex.domain.businessentity;

import com.selvimex.domain.common.EntityContact;

/**
 * One contact of a business entity.
 */
public class BusinessEntityContact {
    private Long id;
    private String certificationInfo;
    private EntityContact entityContact;
    private BusinessEntity businessEntity;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertificationInfo() {
        return certificationInfo;
    }

    public void setCertificationInfo(String certificationInfo) {
        this.certificationInfo = certificationInfo;
    }

    public EntityContact getEntityContact() {
        return entityContact;
    }

    public void setEntityContact(EntityContact entityContact) {
        this.entityContact = entityContact;
    }

    public BusinessEntity getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(BusinessEntity businessEntity) {
        this.businessEntity = businessEntity;
    }
}
