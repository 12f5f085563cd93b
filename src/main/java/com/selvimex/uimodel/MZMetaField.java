/*
 * Plain mutable holder with no logic; fieldList lets a field hold child fields of the same type,
 * forming a tree whose depth nothing here limits.
 */
package com.selvimex.uimodel;

import java.util.ArrayList;

/**
 * One field of a section: its widget type, label, attributes (mapModalKey, hidden, ...) and, for field groups, its child fields.
 */
public class MZMetaField {
    private String alias;
    private String type;
    private String mapModalKey;
    /**
     * Held as text, not a boolean, so readers compare its string value; it is null until set.
     */
    private String isValid;
    private MZMetaLabel label;
    private ArrayList<MZMetaAttrs> attrs;
    /**
     * Null until set, so a missing child list reads as null rather than an empty array.
     */
    private MZMetaField[] fieldList;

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

    public String getMapModalKey() {
        return mapModalKey;
    }

    public void setMapModalKey(String mapModalKey) {
        this.mapModalKey = mapModalKey;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public void setLabel(MZMetaLabel label) {
        this.label = label;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }

    /**
     * Returns the held array itself, so replacing its elements changes this field's children.
     */
    public MZMetaField[] getFieldList() {
        return fieldList;
    }

    public void setFieldList(MZMetaField[] fieldList) {
        this.fieldList = fieldList;
    }
}
