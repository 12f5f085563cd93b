/*
 * Mutable body of a search request: the entity searched, the criteria attributes, paging, a result
 * definition given as a SearchMeta, facets, name/value filters and a link resolver. Setters store
 * values as given and getters return them unchanged, lists included.
 */
package com.selvimex.domain;

import com.selvimex.domain.smartlink.LinkResolver;
import java.util.List;

public class SearchRequest {

	private List<SearchRequestAttribute> attributes;
	private String entityName;
	/**
	 * pageIndex and pageSize are primitives, so an unset request carries 0 for both, unlike the
	 * other fields, which are null.
	 */
	private long pageIndex;
	private int pageSize;
	private SearchMeta resultDefn;
	private List<String> facets;
	private List<Filters> filters;
	private LinkResolver linkResolver;

	public List<SearchRequestAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SearchRequestAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public long getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(long pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public SearchMeta getResultDefn() {
		return resultDefn;
	}

	public void setResultDefn(SearchMeta resultDefn) {
		this.resultDefn = resultDefn;
	}

	public List<String> getFacets() {
		return facets;
	}

	public void setFacets(List<String> facets) {
		this.facets = facets;
	}

	public List<Filters> getFilters() {
		return filters;
	}

	public void setFilters(List<Filters> filters) {
		this.filters = filters;
	}

	public LinkResolver getLinkResolver() {
		return linkResolver;
	}

	public void setLinkResolver(LinkResolver linkResolver) {
		this.linkResolver = linkResolver;
	}
}
