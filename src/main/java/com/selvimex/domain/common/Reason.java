/*
 * Holds one reason entry: a reason type, code and description, tagged with an entity type and
 * entity status. All five fields are plain strings that start null; nothing here checks that the
 * code fits the given type or status, so callers must match on these fields themselves.
 */
package com.selvimex.domain.common;

public class Reason {

	private String entityStatus;
	private String entityType;
	private String reasonType;
	private String reasonCode;
	private String reasonDesc;

	public String getEntityStatus() {
		return entityStatus;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getReasonType() {
		return reasonType;
	}

	public void setReasonType(String reasonType) {
		this.reasonType = reasonType;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}
}
