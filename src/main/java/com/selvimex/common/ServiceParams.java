/*
 * Carries seven String properties of one service parameter: model and param keys, a model object,
 * a condition key, object and value, and a formula. It has plain getters and setters and no logic,
 * so every value is null until set.
 */
package com.selvimex.common;

public class ServiceParams {
    private String modelKey;
    private String paramKey;
    private String modelObject;
    private String conditionKey;
    private String conditionObject;
    private String conditionValue;
    private String formula;

    /**
     * The formula is kept as raw text; nothing here parses or evaluates it.
     */
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getModelKey() {
        return modelKey;
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getModelObject() {
        return modelObject;
    }

    public void setModelObject(String modelObject) {
        this.modelObject = modelObject;
    }

    /**
     * The three condition fields are stored separately; nothing in this class ties them together
     * or checks that all are set.
     */
    public String getConditionKey() {
        return conditionKey;
    }

    public void setConditionKey(String conditionKey) {
        this.conditionKey = conditionKey;
    }

    public String getConditionObject() {
        return conditionObject;
    }

    public void setConditionObject(String conditionObject) {
        this.conditionObject = conditionObject;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
