/*
 * Wraps the cart's line list; nothing creates it here, so it stays null until set.
 */
package com.selvimex.domain.partscatalog;

import java.util.List;

/**
 * The cart: its pick list items.
 */
public class PickListTemp {
    private List<PickListItem> listItems;

    public List<PickListItem> getListItems() {
        return listItems;
    }

    public void setListItems(List<PickListItem> listItems) {
        this.listItems = listItems;
    }
}
