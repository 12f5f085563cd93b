package com.selvimex.domain.form;

import java.util.List;

/**
 * Where a form field takes its value from: the field paths of an entity.
 */
public class EntityMapping {
    private List<FieldMapping> fieldMapping;

    public List<FieldMapping> getFieldMapping() {
        return fieldMapping;
    }

    public void setFieldMapping(List<FieldMapping> fieldMapping) {
        this.fieldMapping = fieldMapping;
    }
}
