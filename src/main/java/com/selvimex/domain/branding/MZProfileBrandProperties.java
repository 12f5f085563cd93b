/*
 * Holds label and value font sizes and colours for a profile view as four independent strings, set
 * and read without conversion or checks.
 */
package com.selvimex.domain.branding;

public class MZProfileBrandProperties {

	/**
	 * Label and value styles are kept apart, so changing profileLblColor leaves profileValueColor
	 * untouched; each starts as null.
	 */
	private String profileLblFontSize;
	private String profileValueFontSize;
	private String profileLblColor;
	private String profileValueColor;

	public String getProfileLblFontSize() {
		return profileLblFontSize;
	}

	public void setProfileLblFontSize(String profileLblFontSize) {
		this.profileLblFontSize = profileLblFontSize;
	}

	public String getProfileValueFontSize() {
		return profileValueFontSize;
	}

	public void setProfileValueFontSize(String profileValueFontSize) {
		this.profileValueFontSize = profileValueFontSize;
	}

	public String getProfileLblColor() {
		return profileLblColor;
	}

	public void setProfileLblColor(String profileLblColor) {
		this.profileLblColor = profileLblColor;
	}

	public String getProfileValueColor() {
		return profileValueColor;
	}

	public void setProfileValueColor(String profileValueColor) {
		this.profileValueColor = profileValueColor;
	}
}
