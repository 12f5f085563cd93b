package com.selvimex.domain.serviceplan;

/**
 * The amount of a service plan or of one of its products.
 */
public class ServicePlanAmount {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
