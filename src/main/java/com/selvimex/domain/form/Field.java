/*
 * Holds one node of a form's question tree as a mutable bean with paired getters and setters. Both
 * fieldList and instance are lists of Field, so the tree can nest to any depth, and code that
 * visits every answer has to descend into both. Every reference field starts null until it is set.
 * Each setter stores the reference it is given, so a caller who keeps and later changes a list
 * also changes what this field holds.
 */
package com.selvimex.domain.form;

import java.util.List;

/**
 * One question of a form: its type, label, attributes and answer value, the attachments taken for it, and for groups its child fields (fieldList) or repeated instances (instance).
 */
public class Field {
    /**
     * Boxed Long, so it stays null until set instead of reading as 0 like a primitive would.
     */
    private Long id;
    private String alias;
    private String type;
    private Label label;
    /**
     * The answer is held as text whatever the field's type is, so a numeric or date answer has to
     * be converted by whoever reads it.
     */
    private String value;
    private String formula;
    private String skiprules;
    private String canskiprules;
    private List<FieldProperties> attrs;
    private List<Attachments> attachments;
    private List<Field> fieldList;
    /**
     * Uses the same element type as fieldList, so each repeated instance can carry its own nested
     * fields and instances.
     */
    private List<Field> instance;
    private List<EntityMapping> sourceMapping;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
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

    public String getSkiprules() {
        return skiprules;
    }

    public void setSkiprules(String skiprules) {
        this.skiprules = skiprules;
    }

    public String getCanskiprules() {
        return canskiprules;
    }

    public void setCanskiprules(String canskiprules) {
        this.canskiprules = canskiprules;
    }

    public List<FieldProperties> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<FieldProperties> attrs) {
        this.attrs = attrs;
    }

    public List<Attachments> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachments> attachments) {
        this.attachments = attachments;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * field.
     */
    public List<Field> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
    }

    public List<Field> getInstance() {
        return instance;
    }

    public void setInstance(List<Field> instance) {
        this.instance = instance;
    }

    public List<EntityMapping> getSourceMapping() {
        return sourceMapping;
    }

    public void setSourceMapping(List<EntityMapping> sourceMapping) {
        this.sourceMapping = sourceMapping;
    }
}
