package com.selvimex.domain.serviceentity;

/**
 * The entitlement a service request is covered by.
 */
public class ServiceEntityEntitlement {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
