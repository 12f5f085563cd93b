package com.selvimex.common;

/**
 * One lookup search parameter of a meta lookup definition: where its value is read from the domain object (modelKey/modelObject) or a default, and how it is sent (paramName, filterKey, paramCondition).
 */
public class LookupParam {
    private String paramName;
    private String paramKey;
    private String modelKey;
    private String modelObject;
    private String defaultValue;
    private String defaultParamValue;
    private String defaultParamWithKey;
    private String filterKey;
    private String paramCondition;
    private String formula;
    private String appendFormula;
    private String appendValue;
    private String type;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public String getModelObject() {
        return modelObject;
    }

    public void setModelObject(String modelObject) {
        this.modelObject = modelObject;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultParamValue() {
        return defaultParamValue;
    }

    public void setDefaultParamValue(String defaultParamValue) {
        this.defaultParamValue = defaultParamValue;
    }

    public String getDefaultParamWithKey() {
        return defaultParamWithKey;
    }

    public void setDefaultParamWithKey(String defaultParamWithKey) {
        this.defaultParamWithKey = defaultParamWithKey;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getParamCondition() {
        return paramCondition;
    }

    public void setParamCondition(String paramCondition) {
        this.paramCondition = paramCondition;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getAppendFormula() {
        return appendFormula;
    }

    public void setAppendFormula(String appendFormula) {
        this.appendFormula = appendFormula;
    }

    public String getAppendValue() {
        return appendValue;
    }

    public void setAppendValue(String appendValue) {
        this.appendValue = appendValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
