package com.selvimex.common;

/**
 * One action tile of a smart-blox overview: its item name, icon glyph, label (locale code with default text), the user functions that grant it and whether it is enabled.
 */
public class ActionItem extends SbLabel {
    private String item;
    private String itemIcon;
    private String[] functions;
    private boolean isEnable;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String[] getFunctions() {
        return functions;
    }

    public void setFunctions(String[] functions) {
        this.functions = functions;
    }

    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }
}
