/*
 * Holds client feature switches, two as Boolean and two as String.
 */
package com.selvimex.domain.clientproperties;

public class ClientProperties {

	/**
	 * Boxed Boolean, so each switch is true, false or null; unboxing a null value into a boolean,
	 * as in an if test, throws NullPointerException.
	 */
	private Boolean enableGoogleAutoSuggest;
	private Boolean enableMapMyIndiaAutoSuggest;
	/**
	 * This switch is held as text that callers must interpret; Boolean.parseBoolean, for instance,
	 * maps null and any string other than "true" (ignoring case) to false.
	 */
	private String enableOTPForSOSchedule;
	private String enableAlerts;

	public Boolean getEnableGoogleAutoSuggest() {
		return enableGoogleAutoSuggest;
	}

	public void setEnableGoogleAutoSuggest(Boolean enableGoogleAutoSuggest) {
		this.enableGoogleAutoSuggest = enableGoogleAutoSuggest;
	}

	public Boolean getEnableMapMyIndiaAutoSuggest() {
		return enableMapMyIndiaAutoSuggest;
	}

	public void setEnableMapMyIndiaAutoSuggest(Boolean enableMapMyIndiaAutoSuggest) {
		this.enableMapMyIndiaAutoSuggest = enableMapMyIndiaAutoSuggest;
	}

	public String getEnableOTPForSOSchedule() {
		return enableOTPForSOSchedule;
	}

	public void setEnableOTPForSOSchedule(String enableOTPForSOSchedule) {
		this.enableOTPForSOSchedule = enableOTPForSOSchedule;
	}

	public String getEnableAlerts() {
		return enableAlerts;
	}

	public void setEnableAlerts(String enableAlerts) {
		this.enableAlerts = enableAlerts;
	}
}
