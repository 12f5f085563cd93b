package com.selvimex.domain.form;

import java.util.List;

/**
 * The body of a form definition: its fields, or its sections, or its section groups of sections.
 */
public class Form {
    private List<Field> fields;
    private List<Section> sections;
    private List<SectionGroup> sectionGroups;

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public List<SectionGroup> getSectionGroups() {
        return sectionGroups;
    }

    public void setSectionGroups(List<SectionGroup> sectionGroups) {
        this.sectionGroups = sectionGroups;
    }
}
