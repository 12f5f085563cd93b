package com.selvimex.domain.serviceentity;

/**
 * A kit a service request part belongs to.
 */
public class ServiceEntityRequestPartKit {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
