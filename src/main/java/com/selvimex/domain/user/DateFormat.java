/*
 * Ties a locale from the app's localization domain to a format type and a format value, all as
 * plain fields. The fully qualified name marks this Locale apart from java.util.Locale. Nothing
 * here checks the format value.
 */
package com.selvimex.domain.user;

import com.selvimex.domain.localization.Locale;

public class DateFormat {

	private com.selvimex.domain.localization.Locale locale;
	private String formatType;
	private String formatValue;

	public com.selvimex.domain.localization.Locale getLocale() {
		return locale;
	}

	public void setLocale(com.selvimex.domain.localization.Locale locale) {
		this.locale = locale;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public String getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(String formatValue) {
		this.formatValue = formatValue;
	}
}
