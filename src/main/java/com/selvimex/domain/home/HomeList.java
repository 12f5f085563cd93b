/*
 * Pairs an array of named attributes with an array of facet responses. Both are plain arrays, null
 * until set and fixed in length once assigned.
 */
package com.selvimex.domain.home;

import com.selvimex.domain.search.FacetResponse;

public class HomeList {

	private Attributes[] attributes;
	private FacetResponse[] facets;

	public Attributes[] getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes[] attributes) {
		this.attributes = attributes;
	}

	public FacetResponse[] getFacets() {
		return facets;
	}

	public void setFacets(FacetResponse[] facets) {
		this.facets = facets;
	}
}
