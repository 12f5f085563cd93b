/*
 * Adds a severity, a field key and a message type to the code and short description from
 * AppMessageEntity. The type is held twice: as text in msgType and as a MessageType object.
 * Severity is an Integer, so it can be null.
 */
package com.selvimex.domain.appmsg;

public class AppMessage extends AppMessageEntity {

	private Integer severity;
	private String fieldKey;
	private String msgType;
	private MessageType messageType;

	public Integer getSeverity() {
		return severity;
	}

	public void setSeverity(Integer severity) {
		this.severity = severity;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}
}
