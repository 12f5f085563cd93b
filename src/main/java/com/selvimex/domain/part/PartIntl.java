package com.selvimex.domain.part;

/**
 * The name of a part in one locale.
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
