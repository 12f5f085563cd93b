/*
 * Holds a name and a middle initial as two strings. The class has no field naming the locale, so
 * that is known only from where the instance sits.
 */
package com.selvimex.domain.businessentity;

/**
 * The names of a business entity in one locale.
 */
public class BusinessEntityIntl {
    private String name;
    private String middleInitial;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }
}
