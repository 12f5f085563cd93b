/*
 * Holds one application label as a code with its name and description text, all plain strings that
 * stay null until set.
 */
package com.selvimex.domain.localization;

public class ApplicationLabelEntity {

	private String name;
	private String description;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
