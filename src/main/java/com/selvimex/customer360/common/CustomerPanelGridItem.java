package com.selvimex.customer360.common;

/**
 * One tile of the Customer 360 grid (customerpanelgrid.json "CustomerPanelGrid",
 * customergrid.json per tenant and group): its label, icon glyph, access code (also the smart
 * block it opens) and the search entity that lists the customer's records of that kind.
 */
public class CustomerPanelGridItem {
    private String itemDefaultLabel;
    private String itemLabelCode;
    private String itemIcon;
    private String itemAclCode;
    private String itemEntityName;

    public String getItemDefaultLabel() {
        return itemDefaultLabel;
    }

    public String getItemLabelCode() {
        return itemLabelCode;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public String getItemAclCode() {
        return itemAclCode;
    }

    public String getItemEntityName() {
        return itemEntityName;
    }

    /**
     * True when the tile names a search entity to open.
     */
    public boolean isSBExist() {
        return itemEntityName != null && !itemEntityName.trim().isEmpty();
    }
}
