/*
 * Wraps the place results of a geocoding answer; the list is null until set.
 */
package com.selvimex.domain.geo;

import java.util.List;

public class GeocodeResponse {

	private List<GeocodeResult> results;

	public List<GeocodeResult> getResults() {
		return results;
	}

	public void setResults(List<GeocodeResult> results) {
		this.results = results;
	}
}
