/*
 * Describes one navigation menu item by three strings: its name, a source and an icon, each null
 * until set and stored with no format checks.
 */
package com.selvimex.domain.common;

public class NavMenu {

	private String itemName;
	private String itemSrc;
	private String itemIcon;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemSrc() {
		return itemSrc;
	}

	public void setItemSrc(String itemSrc) {
		this.itemSrc = itemSrc;
	}

	public String getItemIcon() {
		return itemIcon;
	}

	public void setItemIcon(String itemIcon) {
		this.itemIcon = itemIcon;
	}
}
