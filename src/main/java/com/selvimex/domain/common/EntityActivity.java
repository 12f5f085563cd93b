/*
 * Carries one activity on an entity: its assignee, priority, type and subtype, the target entity's
 * id, code, type and status, and an action with a note and a date. It also bundles related data:
 * one notification and a list of notifications, access and share details, comments, attachments
 * and a schedule. Each accessor only stores or returns its field, so no value is checked,
 * defaulted or derived from another.
 */
package com.selvimex.domain.common;

import com.selvimex.domain.notification.Notification;
import java.util.List;

public class EntityActivity {

	/**
	 * assigneeCode, assigneeType and assigneeSubType describe the assignee together, but nothing
	 * checks that all three are set.
	 */
	private String assigneeCode;
	private String assigneeType;
	private String priority;
	private String description;
	private String subType;
	private String assigneeSubType;
	private String type;
	private String entityStatus;
	private String entityCode;
	private String entityType;
	/**
	 * A String, so no date format is enforced, and comparing two values compares text.
	 */
	private String date;
	/**
	 * entityId and id are separate boxed Longs that start as null; unboxing either one while it is
	 * null throws NullPointerException.
	 */
	private Long entityId;
	private String action;
	private String note;
	/**
	 * notify, isQueueAssign and isQueueDelete are flags kept as text, so callers choose which
	 * strings mean yes and must handle null.
	 */
	private String notify;
	private String isQueueAssign;
	private String isQueueDelete;
	private Long id;
	/**
	 * This single notification and the notifications list are independent fields; setting one
	 * neither fills nor clears the other, and notificationType is not checked against either.
	 */
	private Notification notification;
	/**
	 * The list fields hold the caller's lists by reference and may be null, so check each one
	 * before iterating.
	 */
	private List<AccessDetails> accessDetails;
	private List<ShareDetails> shareDetails;
	private List<EntityComment> comments;
	private String notificationType;
	private List<Notification> notifications;
	private List<EntityAttachment> attachments;
	private EntitySchedule entitySchedule;
	/**
	 * requestCode and code sit alongside entityCode as separate strings, and none of them is
	 * derived from another.
	 */
	private String requestCode;
	private String code;

	public String getAssigneeCode() {
		return assigneeCode;
	}

	public void setAssigneeCode(String assigneeCode) {
		this.assigneeCode = assigneeCode;
	}

	public String getAssigneeType() {
		return assigneeType;
	}

	public void setAssigneeType(String assigneeType) {
		this.assigneeType = assigneeType;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getAssigneeSubType() {
		return assigneeSubType;
	}

	public void setAssigneeSubType(String assigneeSubType) {
		this.assigneeSubType = assigneeSubType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getIsQueueAssign() {
		return isQueueAssign;
	}

	public void setIsQueueAssign(String isQueueAssign) {
		this.isQueueAssign = isQueueAssign;
	}

	public String getIsQueueDelete() {
		return isQueueDelete;
	}

	public void setIsQueueDelete(String isQueueDelete) {
		this.isQueueDelete = isQueueDelete;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public List<AccessDetails> getAccessDetails() {
		return accessDetails;
	}

	public void setAccessDetails(List<AccessDetails> accessDetails) {
		this.accessDetails = accessDetails;
	}

	public List<ShareDetails> getShareDetails() {
		return shareDetails;
	}

	public void setShareDetails(List<ShareDetails> shareDetails) {
		this.shareDetails = shareDetails;
	}

	public List<EntityComment> getComments() {
		return comments;
	}

	public void setComments(List<EntityComment> comments) {
		this.comments = comments;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}

	public EntitySchedule getEntitySchedule() {
		return entitySchedule;
	}

	public void setEntitySchedule(EntitySchedule entitySchedule) {
		this.entitySchedule = entitySchedule;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
