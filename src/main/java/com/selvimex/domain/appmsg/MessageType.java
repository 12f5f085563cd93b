/*
 * Wraps one type string, held by AppMessage as its messageType.
 */
package com.selvimex.domain.appmsg;

public class MessageType {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
