/*
 * Identifies a resource by a code and a boxed Long id, both null until set.
 */
package com.selvimex.domain.resource;

public class ResourceDefinition {

	private String code;
	private Long id;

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
}
