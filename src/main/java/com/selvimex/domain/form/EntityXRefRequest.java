/*
 * Bundles a type, an isActive flag kept as text, a locale and an array of type/value criteria. The
 * array is stored by reference and starts null, so an unset criteria list returns null rather than
 * an empty array.
 */
package com.selvimex.domain.form;

/**
 * A cross-reference (xref) look-up request: type, active flag, locale and criteria.
 */
public class EntityXRefRequest {
    private String type;
    private String isActive;
    /**
     * No import names Locale, so it resolves to a Locale class in com.selvimex.domain.form, not to
     * the one in com.selvimex.domain.common.
     */
    private Locale locale;
    private CriteriaList[] criteriaList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public CriteriaList[] getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(CriteriaList[] criteriaList) {
        this.criteriaList = criteriaList;
    }
}
