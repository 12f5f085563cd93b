/*
 * A name and value pair, which SearchRequest carries as a list of filters; the no-argument
 * constructor leaves both fields null.
 */
package com.selvimex.domain;

public class Filters {

	private String name;
	private String value;

	public Filters() {
	}

	public Filters(String name, String value) {
		this.name = name;
		this.value = value;
	}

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
}
