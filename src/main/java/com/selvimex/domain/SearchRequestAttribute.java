/*
 * One search criterion as plain text fields: its name, value, condition and type, how it is
 * displayed, a separate criteriaCondition, the two required flags and a filter key. Nothing is
 * checked or converted; each field is null until set.
 */
package com.selvimex.domain;

public class SearchRequestAttribute {

	private String name;
	private String value;
	private String condition;
	private String type;
	private String displayType;
	private String displayReference;
	private String criteriaCondition;
	/**
	 * isRequired and isRequiredForUpdate hold text, not booleans, and are null until set.
	 */
	private String isRequired;
	private String isRequiredForUpdate;
	private String filterKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getDisplayReference() {
		return displayReference;
	}

	public void setDisplayReference(String displayReference) {
		this.displayReference = displayReference;
	}

	public String getCriteriaCondition() {
		return criteriaCondition;
	}

	public void setCriteriaCondition(String criteriaCondition) {
		this.criteriaCondition = criteriaCondition;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getIsRequiredForUpdate() {
		return isRequiredForUpdate;
	}

	public void setIsRequiredForUpdate(String isRequiredForUpdate) {
		this.isRequiredForUpdate = isRequiredForUpdate;
	}

	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}
}
