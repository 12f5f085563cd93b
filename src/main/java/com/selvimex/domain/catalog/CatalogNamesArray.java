/*
 * Wraps a List, not an array, of catalog name strings, stored and returned by reference.
 */
package com.selvimex.domain.catalog;

import java.util.List;

public class CatalogNamesArray {

	private List<String> catalogNames;

	public List<String> getCatalogNames() {
		return catalogNames;
	}

	public void setCatalogNames(List<String> catalogNames) {
		this.catalogNames = catalogNames;
	}
}
