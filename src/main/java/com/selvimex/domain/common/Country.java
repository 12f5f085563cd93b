/*
 * Holds a country's name, two codes, a Long id and an active flag as text; code and code3 are
 * separate fields, and nothing keeps them consistent.
 */
package com.selvimex.domain.common;

public class Country {

	private String name;
	private String code3;
	/**
	 * Boxed Long, so the id is null until set.
	 */
	private Long id;
	private String code;
	private String isActive;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode3() {
		return code3;
	}

	public void setCode3(String code3) {
		this.code3 = code3;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
}
