/*
 * Holds one message definition of a notification: its type, an active flag, a group-entities
 * setting, recipients, subject and body, all as strings that start null. isActive is text, not a
 * boolean, so callers compare its string value.
 */
package com.selvimex.domain.notification;

public class NotificationDefinition {

	private String notificationType;
	private String isActive;
	private String groupEntities;
	private String notificationTo;
	private String body;
	private String subject;

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getGroupEntities() {
		return groupEntities;
	}

	public void setGroupEntities(String groupEntities) {
		this.groupEntities = groupEntities;
	}

	public String getNotificationTo() {
		return notificationTo;
	}

	public void setNotificationTo(String notificationTo) {
		this.notificationTo = notificationTo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
