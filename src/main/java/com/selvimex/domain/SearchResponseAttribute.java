/*
 * Describes one attribute of a search result as plain text fields: name, type, label and
 * labelCode, the display settings and the flags. No value is checked or converted.
 */
package com.selvimex.domain;

public class SearchResponseAttribute {

	private String name;
	private String type;
	private String label;
	/**
	 * hidden, active, sortable and searchable are text, not booleans, so an unset flag is null
	 * rather than false.
	 */
	private String hidden;
	private String active;
	private String alignment;
	private String sortable;
	private String labelCode;
	private String displayType;
	private String searchable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHidden() {
		return hidden;
	}

	public void setHidden(String hidden) {
		this.hidden = hidden;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getSortable() {
		return sortable;
	}

	public void setSortable(String sortable) {
		this.sortable = sortable;
	}

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getSearchable() {
		return searchable;
	}

	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}
}
