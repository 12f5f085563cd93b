/*
 * Puts sections under one label and one skip-rule string. Each Section carries its own label,
 * fields and skip rules, so a form nests from group to section to field.
 */
package com.selvimex.domain.form;

import java.util.List;

/**
 * A group of sections of a form.
 */
public class SectionGroup {
    private Label label;
    private List<Section> sections;
    private String skiprules;

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public String getSkiprules() {
        return skiprules;
    }

    public void setSkiprules(String skiprules) {
        this.skiprules = skiprules;
    }
}
