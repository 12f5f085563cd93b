/*
 * Holds the array of result attributes; the array is stored and returned as given, not copied.
 */
package com.selvimex.domain;

import com.selvimex.domain.savedsearchdetail.ResultAttribute;

public class ResultDefinition {

	private ResultAttribute[] attributes;

	public ResultAttribute[] getAttributes() {
		return attributes;
	}

	public void setAttributes(ResultAttribute[] attributes) {
		this.attributes = attributes;
	}
}
