package com.selvimex.domain.businessentity;

/**
 * A brand as named on a business entity.
 */
public class Brand {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
