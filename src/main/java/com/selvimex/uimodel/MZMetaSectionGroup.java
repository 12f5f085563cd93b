package com.selvimex.uimodel;

import java.util.List;

/**
 * A group of sections of a screen definition, with its label and attributes (visibleModalKey, visibleCondition, ...).
 */
public class MZMetaSectionGroup extends MZMetaElement {
    private List<MZMetaSection> sections;

    public List<MZMetaSection> getSections() {
        return sections;
    }

    public void setSections(List<MZMetaSection> sections) {
        this.sections = sections;
    }
}
