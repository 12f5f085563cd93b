/*
 * Pairs a facet name with a map from value text to Long; both are null until set, and the map is
 * shared, not copied.
 */
package com.selvimex.domain.search;

import java.util.Map;

public class FacetResponse {

	private String name;
	private Map<String, Long> values;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Long> getValues() {
		return values;
	}

	public void setValues(Map<String, Long> values) {
		this.values = values;
	}
}
