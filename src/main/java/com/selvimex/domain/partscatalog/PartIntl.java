package com.selvimex.domain.partscatalog;

/**
 * The name of a catalog part in one locale.
 */
public class PartIntl {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
