/*
 * Holds a label's name and description as two plain strings, each null until set; no code or
 * locale is kept.
 */
package com.selvimex.domain.localization;

public class LocaleLabel {

	private String description;
	private String name;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
