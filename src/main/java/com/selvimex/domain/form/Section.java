package com.selvimex.domain.form;

import java.util.List;

/**
 * A section of a form: a label and its fields.
 */
public class Section {
    private Label label;
    private List<Field> fields;
    private String skiprules;
    // "Y" when the section can be marked not applicable.
    private String canskiprules;

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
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
}
