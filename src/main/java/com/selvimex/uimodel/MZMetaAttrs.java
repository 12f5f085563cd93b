package com.selvimex.uimodel;

/**
 * One name/value attribute of a section group, section or field, with an optional formula.
 */
public class MZMetaAttrs {
    private String name;
    private String value;
    private String formula;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
