package com.selvimex.domain.form;

/**
 * One field path of an entity mapping.
 */
public class FieldMapping {
    private String fieldPath;

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }
}
