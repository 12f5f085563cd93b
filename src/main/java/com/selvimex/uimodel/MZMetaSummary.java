package com.selvimex.uimodel;

/**
 * A screen definition as the server serves it: the section groups the template activities page through.
 */
public class MZMetaSummary {
    private MZMetaSectionGroup[] sectionGroups;

    public MZMetaSectionGroup[] getSectionGroups() {
        return sectionGroups;
    }

    public void setSectionGroups(MZMetaSectionGroup[] sectionGroups) {
        this.sectionGroups = sectionGroups;
    }
}
