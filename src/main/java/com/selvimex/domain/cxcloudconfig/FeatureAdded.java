/*
 * Wraps a single feature description string, null until set.
 */
package com.selvimex.domain.cxcloudconfig;

public class FeatureAdded {

	private String feature;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
}
