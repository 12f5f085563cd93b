/*
 * Identifies a locale by separate language and country codes. Unlike the localization package's
 * Locale, the id here is a boxed Long that stays null until set rather than reading as 0.
 */
package com.selvimex.domain.form;

/**
 * A locale as the server names it.
 */
public class Locale {
    private Long id;
    private String languageCode;
    private String countryCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
