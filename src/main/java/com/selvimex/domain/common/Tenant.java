/*
 * Describes a tenant by name, code and currency code, with two separate Long ids, id and tenantId.
 * Nothing keeps the two ids equal or related; each is null until its own setter runs.
 */
package com.selvimex.domain.common;

public class Tenant {

	private Long id;
	private Long tenantId;
	private String name;
	private String code;
	private String currencyCode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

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

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
