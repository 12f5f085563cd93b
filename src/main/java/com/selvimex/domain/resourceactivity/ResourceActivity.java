/*
 * Records one resource activity as a mutable bean with no logic. It links the resource through a
 * ResourceDefinition, an entity by type, id and code, a request and a schedule by code, and a user
 * by id, name and email. Times are kept as strings and none are parsed or checked: an end date, a
 * schedule start and end, and a separate date, hours and minutes. It also carries a status, lock
 * details, reasons, comments and attachments, and every field starts null.
 */
package com.selvimex.domain.resourceactivity;

import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.resource.ResourceDefinition;
import java.util.List;

public class ResourceActivity {

	private String requestCode;
	private String entityStatus;
	/**
	 * Holds the resource's code and id; it is stored by reference, so the same object may be
	 * shared with other holders.
	 */
	private ResourceDefinition resourceDefinition;
	private String type;
	private EntityLock entityLockInfo;
	private String endDate;
	/**
	 * Reasons list; it may be null, and this class does not remove duplicates.
	 */
	private List<Reason> reasons;
	/**
	 * Boxed Long, null until set, and separate from entityId below; neither is derived from the
	 * other.
	 */
	private Long id;
	private String entityType;
	private List<EntityComment> comments;
	private List<EntityAttachment> attachments;
	/**
	 * Together with entityType and entityCode it names the entity; the three are set independently
	 * and not checked against each other.
	 */
	private Long entityId;
	private String scheduleCode;
	private String userId;
	private String userName;
	private String email;
	private String entityCode;
	private String scheduleEndDate;
	private String scheduleStartDate;
	/**
	 * Hours and minutes are strings, so no range such as 0 to 59 is enforced, and callers must
	 * parse them before doing arithmetic.
	 */
	private String hours;
	private String minutes;
	/**
	 * A date string kept apart from endDate and the schedule dates; nothing here orders or
	 * compares them.
	 */
	private String date;

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public ResourceDefinition getResourceDefinition() {
		return resourceDefinition;
	}

	public void setResourceDefinition(ResourceDefinition resourceDefinition) {
		this.resourceDefinition = resourceDefinition;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public EntityLock getEntityLockInfo() {
		return entityLockInfo;
	}

	public void setEntityLockInfo(EntityLock entityLockInfo) {
		this.entityLockInfo = entityLockInfo;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public List<Reason> getReasons() {
		return reasons;
	}

	public void setReasons(List<Reason> reasons) {
		this.reasons = reasons;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public List<EntityComment> getComments() {
		return comments;
	}

	public void setComments(List<EntityComment> comments) {
		this.comments = comments;
	}

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getScheduleCode() {
		return scheduleCode;
	}

	public void setScheduleCode(String scheduleCode) {
		this.scheduleCode = scheduleCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getScheduleEndDate() {
		return scheduleEndDate;
	}

	public void setScheduleEndDate(String scheduleEndDate) {
		this.scheduleEndDate = scheduleEndDate;
	}

	public String getScheduleStartDate() {
		return scheduleStartDate;
	}

	public void setScheduleStartDate(String scheduleStartDate) {
		this.scheduleStartDate = scheduleStartDate;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
