/*
 * Holds one code/value pair on a ClientMeta node with an isActive flag as text. Inactive entries
 * are stored like any other, so readers check the flag themselves.
 */
package com.selvimex.domain.clientmeta;

public class ClientMetaAttribute {

	private String code;
	private String isActive;
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
