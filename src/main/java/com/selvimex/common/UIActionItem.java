/*
 * Carries one UI action rule as plain strings with getters and setters and no logic of its own;
 * nothing in this class compares codes or applies the action.
 */
package com.selvimex.common;

/**
 * A UI action of a catalog definition: when the selected item code matches selItemCode, actionModelKey is set from actionModelObject (or to actionUpdateVal), otherwise to actionDefaultVal.
 */
public class UIActionItem {
    /**
     * Every field starts as null and no setter checks its input, so a reader of this rule must
     * handle absent values itself.
     */
    private String selItemCode;
    private String actionModelKey;
    private String actionModelObject;
    /**
     * The fixed value that the rule's description sets when the selected code matches; it is kept
     * as text even when it stands for a number or flag.
     */
    private String actionUpdateVal;
    private String actionDefaultVal;
    /**
     * Kept as one unparsed string; this class neither splits it nor checks what it lists.
     */
    private String aliasList;

    public String getSelItemCode() {
        return selItemCode;
    }

    public void setSelItemCode(String selItemCode) {
        this.selItemCode = selItemCode;
    }

    public String getActionModelKey() {
        return actionModelKey;
    }

    public void setActionModelKey(String actionModelKey) {
        this.actionModelKey = actionModelKey;
    }

    public String getActionModelObject() {
        return actionModelObject;
    }

    public void setActionModelObject(String actionModelObject) {
        this.actionModelObject = actionModelObject;
    }

    public String getActionUpdateVal() {
        return actionUpdateVal;
    }

    public void setActionUpdateVal(String actionUpdateVal) {
        this.actionUpdateVal = actionUpdateVal;
    }

    public String getActionDefaultVal() {
        return actionDefaultVal;
    }

    public void setActionDefaultVal(String actionDefaultVal) {
        this.actionDefaultVal = actionDefaultVal;
    }

    public String getAliasList() {
        return aliasList;
    }

    public void setAliasList(String aliasList) {
        this.aliasList = aliasList;
    }
}
