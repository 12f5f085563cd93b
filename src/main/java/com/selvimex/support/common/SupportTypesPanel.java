/*
 * Plain holder of one string, set and read by its owner; null until set.
 */
package com.selvimex.support.common;

/**
 * The support types panel's search text.
 */
public class SupportTypesPanel {

    private String searchedText;

    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }
}
