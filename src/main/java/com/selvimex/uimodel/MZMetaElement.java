/*
 * Plain mutable holder with no logic: each field starts null and is read back exactly as its
 * setter left it.
 */
package com.selvimex.uimodel;

import java.util.ArrayList;

/**
 * What a section group and a section of a screen definition both carry: id, alias, type, label and attributes.
 */
public class MZMetaElement {
    private String idNum;
    private String alias;
    private String type;
    private String canskiprules;
    private String meta;
    private MZMetaLabel label;
    /**
     * Starts null and is never created here, so callers must check getAttrs for null before
     * iterating it.
     */
    private ArrayList<MZMetaAttrs> attrs;

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCanskiprules() {
        return canskiprules;
    }

    public void setCanskiprules(String canskiprules) {
        this.canskiprules = canskiprules;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public void setLabel(MZMetaLabel label) {
        this.label = label;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing attributes through it
     * changes this element.
     */
    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }
}
