/*
 * Describes a state by name, code and Long id, plus a list typed as List<Object>, so its elements
 * carry no static type and readers must check or cast each one.
 */
package com.selvimex.domain.common;

import java.util.List;

public class State {

	private String name;
	private String code;
	private Long id;
	private List<Object> intls;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<Object> getIntls() {
		return intls;
	}

	public void setIntls(List<Object> intls) {
		this.intls = intls;
	}
}
