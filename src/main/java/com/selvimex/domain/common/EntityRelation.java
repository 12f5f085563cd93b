/*
 * Links to another entity by its Long id together with a relation type string; both start null and
 * are stored as set.
 */
package com.selvimex.domain.common;

public class EntityRelation {

	private String relationType;
	private Long entityId;

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
}
