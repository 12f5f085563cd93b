/*
 * Carries a single brand code string, null until set.
 */
package com.selvimex.domain.user;

public class TransientBrand {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
