/*
 * Configures one notification: its id, code and type, the recipient text, its flags, the
 * definitions it uses and any attachments. isActive, isDefault and entityAsAttachment are held as
 * strings, so tests of them compare text. id is a primitive long that reads 0 until set, while
 * every other field starts null.
 */
package com.selvimex.domain.notification;

import com.selvimex.domain.common.EntityAttachment;
import java.util.List;

public class Notification {

	private String notificationTo;
	private String isActive;
	private String entityAsAttachment;
	private String isDefault;
	/**
	 * Each NotificationDefinition carries its own type, recipients, subject and body, so the
	 * recipient text here can differ from that of its definitions.
	 */
	private List<NotificationDefinition> defns;
	private String type;
	private List<EntityAttachment> attachments;
	private String code;
	private long id;

	public String getNotificationTo() {
		return notificationTo;
	}

	public void setNotificationTo(String notificationTo) {
		this.notificationTo = notificationTo;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getEntityAsAttachment() {
		return entityAsAttachment;
	}

	public void setEntityAsAttachment(String entityAsAttachment) {
		this.entityAsAttachment = entityAsAttachment;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public List<NotificationDefinition> getDefns() {
		return defns;
	}

	public void setDefns(List<NotificationDefinition> defns) {
		this.defns = defns;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
