/*
 * Wraps a list of response attributes; SearchRequest sends one of these as its resultDefn.
 */
package com.selvimex.domain;

import java.util.List;

public class SearchMeta {

	private List<SearchResponseAttribute> attributes;

	public List<SearchResponseAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<SearchResponseAttribute> attributes) {
		this.attributes = attributes;
	}
}
