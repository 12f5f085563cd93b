package com.selvimex.domain.form;

/**
 * A text in one locale (the name shown for a label or definition).
 */
public class Intl {
    private Locale locale;
    private String name;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
