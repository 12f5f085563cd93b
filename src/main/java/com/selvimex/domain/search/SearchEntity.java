/*
 * Wraps the list of request attributes of one search; the list is null until set and is stored by
 * reference, so callers share it.
 */
package com.selvimex.domain.search;

import java.util.List;
import com.selvimex.domain.SearchRequestAttribute;

public class SearchEntity {

	private List<SearchRequestAttribute> searchEntityAttributes;

	public List<SearchRequestAttribute> getSearchEntityAttributes() {
		return searchEntityAttributes;
	}

	public void setSearchEntityAttributes(List<SearchRequestAttribute> searchEntityAttributes) {
		this.searchEntityAttributes = searchEntityAttributes;
	}
}
