/*
 * Describes one scheduled assignment of a resource to an entity: the resource's user id, resource
 * id and code, display name, email and resource user id; the schedule's own code, status and type;
 * its duration; a list of start/end events; and the target entity's type, status, code, id and
 * business entity codes. It is a mutable bean with no logic, so fields describing the same thing
 * are never checked against each other.
 */
package com.selvimex.domain.common;

import java.util.List;

public class EntitySchedule {

	/**
	 * userId, resourceId and resourceUserId are three separate Long fields; setting one never
	 * fills another, so callers must set each one they rely on.
	 */
	private Long userId;
	private String resourceCode;
	private Long resourceId;
	private String code;
	private String resourceDisplayName;
	private String email;
	private String status;
	/**
	 * Duration is held twice: totalTime as a boxed Integer, and hours and minutes as Strings.
	 * Nothing converts between them, so setting totalTime to 90 leaves hours and minutes
	 * unchanged, and the reverse; a null totalTime means unset, not 0.
	 */
	private Integer totalTime;
	/**
	 * The event list is kept by reference and starts null, not empty, so a schedule whose events
	 * were never set returns null from getScheduleEvents().
	 */
	private List<EntityScheduleEvent> scheduleEvents;
	private String hours;
	private String minutes;
	private String type;
	private String entityType;
	private String entityStatus;
	private String entityCode;
	private String businessEntityCode;
	private String businessEntityTypeCode;
	private Long entityId;
	private Long resourceUserId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResourceDisplayName() {
		return resourceDisplayName;
	}

	public void setResourceDisplayName(String resourceDisplayName) {
		this.resourceDisplayName = resourceDisplayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	public List<EntityScheduleEvent> getScheduleEvents() {
		return scheduleEvents;
	}

	public void setScheduleEvents(List<EntityScheduleEvent> scheduleEvents) {
		this.scheduleEvents = scheduleEvents;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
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

	public String getBusinessEntityCode() {
		return businessEntityCode;
	}

	public void setBusinessEntityCode(String businessEntityCode) {
		this.businessEntityCode = businessEntityCode;
	}

	public String getBusinessEntityTypeCode() {
		return businessEntityTypeCode;
	}

	public void setBusinessEntityTypeCode(String businessEntityTypeCode) {
		this.businessEntityTypeCode = businessEntityTypeCode;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getResourceUserId() {
		return resourceUserId;
	}

	public void setResourceUserId(Long resourceUserId) {
		this.resourceUserId = resourceUserId;
	}
}
