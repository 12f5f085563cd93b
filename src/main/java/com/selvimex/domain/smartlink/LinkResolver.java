/*
 * Pairs a type string with a data string; both are plain mutable fields that start null.
 */
package com.selvimex.domain.smartlink;

public class LinkResolver {

	private String type;
	private String data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
