package com.selvimex.domain.productfilter;

/**
 * A category chosen in the product filter.
 */
public class CategoryItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
