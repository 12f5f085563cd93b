package com.selvimex.uimodel;

import com.selvimex.domain.form.Intl;
import java.util.ArrayList;

/**
 * The label of a section group, section or field: a localization code and its per-locale texts.
 */
public class MZMetaLabel {
    private String code;
    private ArrayList<Intl> intl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Intl> getIntl() {
        return intl;
    }

    public void setIntl(ArrayList<Intl> intl) {
        this.intl = intl;
    }
}
