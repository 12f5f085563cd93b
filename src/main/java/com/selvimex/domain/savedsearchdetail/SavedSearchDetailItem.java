package com.selvimex.domain.savedsearchdetail;

/**
 * A saved search: the entity's search definition, and the same result fields of its own for when that is missing.
 */
public class SavedSearchDetailItem extends SearchEntityDefn {

	private SearchEntityDefn searchEntityDefn;

	public SearchEntityDefn getSearchEntityDefn() {
		return searchEntityDefn;
	}

	public void setSearchEntityDefn(SearchEntityDefn searchEntityDefn) {
		this.searchEntityDefn = searchEntityDefn;
	}
}
