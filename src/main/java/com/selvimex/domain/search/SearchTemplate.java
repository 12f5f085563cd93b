/*
 * Wraps one SearchEntity; getSearchEntity returns null until setSearchEntity runs.
 */
package com.selvimex.domain.search;

public class SearchTemplate {

	private SearchEntity searchEntity;

	public SearchEntity getSearchEntity() {
		return searchEntity;
	}

	public void setSearchEntity(SearchEntity searchEntity) {
		this.searchEntity = searchEntity;
	}
}
