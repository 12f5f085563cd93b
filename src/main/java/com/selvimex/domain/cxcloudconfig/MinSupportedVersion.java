/*
 * Pairs a hint string with an int versionCode; an unset versionCode reads as 0, not null.
 */
package com.selvimex.domain.cxcloudconfig;

public class MinSupportedVersion {

	private String mandatoryHint;
	private int versionCode;

	public String getMandatoryHint() {
		return mandatoryHint;
	}

	public void setMandatoryHint(String mandatoryHint) {
		this.mandatoryHint = mandatoryHint;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
