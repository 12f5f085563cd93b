/*
 * Describes the party requesting an inspection: a type code, a code and a name, plus one address,
 * one contact and one extension bean. Every field is a reference type, so each one starts null
 * until it is set.
 */
package com.selvimex.domain.inspection;

import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;

/**
 * The business entity that requests an inspection, with its address, contact and extension values.
 */
public class InspectionFormRequestor {
    /**
     * id and requestorId are two independent boxed values. Nothing in this class derives one from
     * the other, so callers must set each one they need.
     */
    private Long id;
    private Long requestorId;
    private String typeCode;
    private String code;
    /**
     * Unlike the equipment owner bean, the requestor keeps its name directly instead of only
     * through a nested business entity.
     */
    private String name;
    private EntityAddress requestorAddress;
    private EntityContact requestorContact;
    private EntityExtension extension;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRequestorId() {
        return requestorId;
    }

    public void setRequestorId(Long requestorId) {
        this.requestorId = requestorId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityAddress getRequestorAddress() {
        return requestorAddress;
    }

    public void setRequestorAddress(EntityAddress requestorAddress) {
        this.requestorAddress = requestorAddress;
    }

    public EntityContact getRequestorContact() {
        return requestorContact;
    }

    public void setRequestorContact(EntityContact requestorContact) {
        this.requestorContact = requestorContact;
    }

    public EntityExtension getExtension() {
        return extension;
    }

    public void setExtension(EntityExtension extension) {
        this.extension = extension;
    }
}
