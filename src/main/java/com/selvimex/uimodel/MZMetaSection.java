package com.selvimex.uimodel;

import java.util.ArrayList;

/**
 * One page of a screen definition: its fields and attributes (repeatable, mapModalKey, ...); the position fields are filled in on the device when repeatable sections are expanded.
 */
public class MZMetaSection {
    private String idNum;
    private String alias;
    private String type;
    private String canskiprules;
    private String meta;
    private MZMetaLabel label;
    private ArrayList<MZMetaAttrs> attrs;
    private MZMetaField[] fields;
    private String sectionGroupName;
    private int sgIndex;
    private int sectionIndex;
    private int curInd;
    private int repeatLength;

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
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

    public String getCanskiprules() {
        return canskiprules;
    }

    public void setCanskiprules(String canskiprules) {
        this.canskiprules = canskiprules;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public MZMetaLabel getLabel() {
        return label;
    }

    public void setLabel(MZMetaLabel label) {
        this.label = label;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }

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
