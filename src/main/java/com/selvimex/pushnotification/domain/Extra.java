/*
 * Plain bean with nine string fields, each with one getter and one setter. Nothing checks or
 * converts the values.
 */
package com.selvimex.pushnotification.domain;

public class Extra {

	/**
	 * No constructor assigns the fields, so each one stays null until its setter runs, and a
	 * getter can return null for any field never set.
	 */
	private String entityType;
	private String entityId;
	private String serialNumber;
	private String brandCode;
	private String model;
	private String entityStatus;
	private String entityCode;
	/**
	 * tab and section are free text, and this class allows any value for them, including null or
	 * empty.
	 */
	private String tab;
	private String section;

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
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

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
