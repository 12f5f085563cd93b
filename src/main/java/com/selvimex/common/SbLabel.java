package com.selvimex.common;

/**
 * The title of an entry of sb_overview.json: a locale code with its default text.
 */
public class SbLabel {
    private String localeCode;
    private String defaultString;

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }
}
