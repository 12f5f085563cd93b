/*
 * Holds one party of a service record: a Long id, code, type code, name and address, each null
 * until set. ServiceEntityProvider extends it and inherits these fields unchanged.
 */
package com.selvimex.domain.serviceentity;

import com.selvimex.domain.common.EntityAddress;

/**
 * A business entity in one role of a service record (requester, provider), with its address.
 */
public class ServiceEntityParty {
    private Long id;
    private String code;
    /**
     * The type code is plain text that a subclass constructor may preset, as the provider's does
     * with an empty string, so both null and empty can occur.
     */
    private String typeCode;
    private String name;
    private EntityAddress address;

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

    public EntityAddress getAddress() {
        return address;
    }

    public void setAddress(EntityAddress address) {
        this.address = address;
    }
}
