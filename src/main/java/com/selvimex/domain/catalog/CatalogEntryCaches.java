/*
 * Holds one catalog entry's code, name and an isDefault flag as strings. The flag is text, so any
 * value or null is stored, and callers decide what marks the default.
 */
package com.selvimex.domain.catalog;

public class CatalogEntryCaches {

	private String entryCode;
	private String entryName;
	private String isDefault;

	public String getEntryCode() {
		return entryCode;
	}

	public void setEntryCode(String entryCode) {
		this.entryCode = entryCode;
	}

	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
