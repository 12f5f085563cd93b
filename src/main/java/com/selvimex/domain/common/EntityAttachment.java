/*
 * Describes one attachment record: type, name, url and id, optional coordinates, the name and id
 * of the entity it belongs to, and a last-update time. It only stores values; nothing is validated
 * or derived.
 */
package com.selvimex.domain.common;

public class EntityAttachment {

	private String type;
	private String name;
	private String url;
	private Long id;
	/**
	 * Coordinates are boxed Doubles, so null means no position was given and stays distinct from
	 * 0.0.
	 */
	private Double longitude;
	private Double latitude;
	private String entityName;
	/**
	 * entityId is a String here, unlike the Long entityId of EntityRelation; updatedDate is also
	 * plain text and is never parsed.
	 */
	private String entityId;
	private String updatedDate;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
}
