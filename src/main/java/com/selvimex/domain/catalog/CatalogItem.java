/*
 * Describes one catalog for a language and country: its id and name, a default item code and name,
 * the cached entries and a last-access time. Each value is stored as given. The default item is
 * held as its own code and name and is not looked up in catalogEntryCaches, so the two can
 * disagree.
 */
package com.selvimex.domain.catalog;

import java.util.List;

public class CatalogItem {

	private List<CatalogEntryCaches> catalogEntryCaches;
	private String defaultItemCode;
	private String languageCode;
	private String countryCode;
	private String catalogId;
	private String catalogName;
	private String defaultItemName;
	/**
	 * A String rather than a date type, so no format is enforced, and sorting on this field
	 * compares text, not time.
	 */
	private String lastAccessedTime;

	public List<CatalogEntryCaches> getCatalogEntryCaches() {
		return catalogEntryCaches;
	}

	public void setCatalogEntryCaches(List<CatalogEntryCaches> catalogEntryCaches) {
		this.catalogEntryCaches = catalogEntryCaches;
	}

	public String getDefaultItemCode() {
		return defaultItemCode;
	}

	public void setDefaultItemCode(String defaultItemCode) {
		this.defaultItemCode = defaultItemCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getDefaultItemName() {
		return defaultItemName;
	}

	public void setDefaultItemName(String defaultItemName) {
		this.defaultItemName = defaultItemName;
	}

	public String getLastAccessedTime() {
		return lastAccessedTime;
	}

	public void setLastAccessedTime(String lastAccessedTime) {
		this.lastAccessedTime = lastAccessedTime;
	}
}
