/*
 * Describes one link between entities. It names the target by type, code, id and category, the
 * source by code and type, and adds a relation type, a status, a message and a separate type
 * string. Every field is a string except the Long id; all start null and are read and written
 * without checks.
 */
package com.selvimex.domain.relatedentity;

public class Relation {

	/**
	 * The kind of link, kept apart from the separate type field further down; nothing here relates
	 * the two.
	 */
	private String entityRelationType;
	private String entityType;
	private String entityCode;
	private Long entityId;
	/**
	 * The source side is identified by code and type only, with no id, unlike the target.
	 */
	private String sourceEntityCode;
	private String sourceEntityType;
	private String status;
	private String message;
	private String type;
	private String entityCategory;

	public String getEntityRelationType() {
		return entityRelationType;
	}

	public void setEntityRelationType(String entityRelationType) {
		this.entityRelationType = entityRelationType;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getSourceEntityCode() {
		return sourceEntityCode;
	}

	public void setSourceEntityCode(String sourceEntityCode) {
		this.sourceEntityCode = sourceEntityCode;
	}

	public String getSourceEntityType() {
		return sourceEntityType;
	}

	public void setSourceEntityType(String sourceEntityType) {
		this.sourceEntityType = sourceEntityType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntityCategory() {
		return entityCategory;
	}

	public void setEntityCategory(String entityCategory) {
		this.entityCategory = entityCategory;
	}
}
