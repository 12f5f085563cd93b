/*
 * Ties a form code and a version to the per-locale names in intls and to the Form body. The
 * version is a String, so any numeric ordering of versions has to parse it first.
 */
package com.selvimex.domain.form;

import java.util.List;

/**
 * A form definition: its code, version, names and the form itself.
 */
public class FormDefinition {
    private String formCode;
    private String versionNumber;
    private List<Intl> intls;
    /**
     * Holds the fields, sections or section groups; it is null until set.
     */
    private Form form;

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public List<Intl> getIntls() {
        return intls;
    }

    public void setIntls(List<Intl> intls) {
        this.intls = intls;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }
}
