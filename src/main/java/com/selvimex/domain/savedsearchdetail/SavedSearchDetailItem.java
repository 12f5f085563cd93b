package com.selvimex.domain.savedsearchdetail;

import java.util.List;

public class SavedSearchDetailItem {

	private SearchEntityDefn searchEntityDefn;
	private ResultAttribute[] resultAttributes;
	private String resultDefn;
	private List<String> facetAttrs;

	public SearchEntityDefn getSearchEntityDefn() {
		return searchEntityDefn;
	}

	public void setSearchEntityDefn(SearchEntityDefn searchEntityDefn) {
		this.searchEntityDefn = searchEntityDefn;
	}

	public ResultAttribute[] getResultAttributes() {
		return resultAttributes;
	}

	public void setResultAttributes(ResultAttribute[] resultAttributes) {
		this.resultAttributes = resultAttributes;
	}

	public String getResultDefn() {
		return resultDefn;
	}

	public void setResultDefn(String resultDefn) {
		this.resultDefn = resultDefn;
	}

	public List<String> getFacetAttrs() {
		return facetAttrs;
	}

	public void setFacetAttrs(List<String> facetAttrs) {
		this.facetAttrs = facetAttrs;
	}
}
