/*
 * Plain holder of seven string fields, each with a getter and setter and no logic, defaults or
 * validation, so any field reads null until it is set.
 */
package com.selvimex.common;

/**
 * Maps one key of a service or lookup response (responseKey) onto a domain model key, optionally only when conditionKey holds conditionValue.
 */
public class MapModelKeyObj {
    /**
     * The target key of the mapping; nothing here requires it to be set.
     */
    private String modelKey;
    private String modelValue;
    private String responseKey;
    private String attrKey;
    /**
     * conditionKey and conditionValue form the optional condition described above; this class
     * never checks that both are set together.
     */
    private String conditionKey;
    private String conditionValue;
    private String conditionResponseKey;

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public void setAttrKey(String attrKey) {
        this.attrKey = attrKey;
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public void setConditionKey(String conditionKey) {
        this.conditionKey = conditionKey;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getConditionResponseKey() {
        return conditionResponseKey;
    }

    public void setConditionResponseKey(String conditionResponseKey) {
        this.conditionResponseKey = conditionResponseKey;
    }
}
