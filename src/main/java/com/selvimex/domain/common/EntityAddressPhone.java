/*
 * Holds one phone entry of an address: a type string, the number, an optional extension and a Long
 * id, each null until set, with no format checks.
 */
package com.selvimex.domain.common;

public class EntityAddressPhone {

	private String phoneType;
	private String phoneValue;
	private String phoneExt;
	private Long id;

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getPhoneValue() {
		return phoneValue;
	}

	public void setPhoneValue(String phoneValue) {
		this.phoneValue = phoneValue;
	}

	public String getPhoneExt() {
		return phoneExt;
	}

	public void setPhoneExt(String phoneExt) {
		this.phoneExt = phoneExt;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
