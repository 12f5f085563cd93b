/*
 * Code and short description of a message; the login screen shows shortDesc of the server's first
 * message when login fails.
 */
package com.selvimex.domain.appmsg;

public class AppMessageEntity {

	private String code;
	private String shortDesc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
}
