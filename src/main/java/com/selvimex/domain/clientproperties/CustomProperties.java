/*
 * Holds one custom switch as text; the value is not parsed, so null and any string are accepted.
 */
package com.selvimex.domain.clientproperties;

public class CustomProperties {

	private String enableCustomLookUpChanges;

	public String getEnableCustomLookUpChanges() {
		return enableCustomLookUpChanges;
	}

	public void setEnableCustomLookUpChanges(String enableCustomLookUpChanges) {
		this.enableCustomLookUpChanges = enableCustomLookUpChanges;
	}
}
