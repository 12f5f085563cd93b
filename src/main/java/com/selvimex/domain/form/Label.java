package com.selvimex.domain.form;

import java.util.List;

/**
 * The label of a form, section group, section or field: a localization code and its per-locale texts.
 */
public class Label {
    private List<Intl> intl;

    public List<Intl> getIntl() {
        return intl;
    }

    public void setIntl(List<Intl> intl) {
        this.intl = intl;
    }
}
