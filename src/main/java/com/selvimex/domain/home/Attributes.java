/*
 * Holds one named value with a displayFormat string for showing it. All three are strings, so a
 * number or date value arrives as text.
 */
package com.selvimex.domain.home;

public class Attributes {

	private String name;
	private String value;
	private String displayFormat;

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

	public String getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}
}
