package com.selvimex.domain.serviceentity;

/**
 * A serial of a service request part.
 */
public class ServiceEntityRequestPartSerial {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
