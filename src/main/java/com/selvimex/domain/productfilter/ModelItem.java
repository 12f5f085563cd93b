package com.selvimex.domain.productfilter;

/**
 * A model chosen in the product filter.
 */
public class ModelItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
