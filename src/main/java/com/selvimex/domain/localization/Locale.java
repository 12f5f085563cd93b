/*
 * Describes a locale with an id, a display name, language and country codes, and an active flag.
 * The id is a primitive int that reads 0 until set. isActive is text, so any test of it compares
 * strings rather than a boolean.
 */
package com.selvimex.domain.localization;

public class Locale {

	private int id;
	private String name;
	private String languageCode;
	private String countryCode;
	private String isActive;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
}
