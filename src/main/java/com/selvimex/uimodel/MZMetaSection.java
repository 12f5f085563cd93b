package com.selvimex.uimodel;

/**
 * One page of a screen definition: its fields and attributes (repeatable, mapModalKey, ...); the position fields are filled in on the device when repeatable sections are expanded.
 */
public class MZMetaSection extends MZMetaElement {
    private MZMetaField[] fields;
    private String sectionGroupName;
    private int sgIndex;
    private int sectionIndex;
    private int curInd;
    private int repeatLength;

    public MZMetaField[] getFields() {
        return fields;
    }

    public void setFields(MZMetaField[] fields) {
        this.fields = fields;
    }

    public String getSectionGroupName() {
        return sectionGroupName;
    }

    public void setSectionGroupName(String sectionGroupName) {
        this.sectionGroupName = sectionGroupName;
    }

    public int getSgIndex() {
        return sgIndex;
    }

    public void setSgIndex(int sgIndex) {
        this.sgIndex = sgIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getCurInd() {
        return curInd;
    }

    public void setCurInd(int curInd) {
        this.curInd = curInd;
    }

    public int getRepeatLength() {
        return repeatLength;
    }

    public void setRepeatLength(int repeatLength) {
        this.repeatLength = repeatLength;
    }
}
