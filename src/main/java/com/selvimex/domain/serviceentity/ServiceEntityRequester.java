package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;

/**
 * The business entity that requests a service, with its address, contact and extension values.
 */
public class ServiceEntityRequester {
    private Long id;
    private String code;
    private String typeCode;
    private String name;
    private String reference;
    private EntityAddress address;
    private EntityContact contact;
    private EntityExtension extension;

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

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public EntityAddress getAddress() {
        return address;
    }

    public void setAddress(EntityAddress address) {
        this.address = address;
    }

    public EntityContact getContact() {
        return contact;
    }

    public void setContact(EntityContact contact) {
        this.contact = contact;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }
}
