package com.selvimex.common;

import java.util.List;

/**
 * One card of an overview: a sub-block (e.g. SB_SERVICE_ORDER), its title, the user functions that show it and its action items.
 */
public class SubSmartblox extends SbBlock {
    private String[] functions;
    private List<ActionItem> actionItems;

    public String[] getFunctions() {
        return functions;
    }

    public void setFunctions(String[] functions) {
        this.functions = functions;
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void setActionItems(List<ActionItem> actionItems) {
        this.actionItems = actionItems;
    }
}
