/*
 * Holds label and value font sizes and colours for a user profile view as four raw strings with
 * plain accessors.
 */
package com.selvimex.domain.branding;

public class MZUserProfileBrandProperties {

	/**
	 * These fields cover the same four settings as MZProfileBrandProperties under different names
	 * (labelFontSize versus profileLblFontSize). The two classes share no type, so neither can
	 * stand in for the other.
	 */
	private String labelFontSize;
	private String labelFontColor;
	private String valueFontSize;
	private String valueFontColor;

	public String getLabelFontSize() {
		return labelFontSize;
	}

	public void setLabelFontSize(String labelFontSize) {
		this.labelFontSize = labelFontSize;
	}

	public String getLabelFontColor() {
		return labelFontColor;
	}

	public void setLabelFontColor(String labelFontColor) {
		this.labelFontColor = labelFontColor;
	}

	public String getValueFontSize() {
		return valueFontSize;
	}

	public void setValueFontSize(String valueFontSize) {
		this.valueFontSize = valueFontSize;
	}

	public String getValueFontColor() {
		return valueFontColor;
	}

	public void setValueFontColor(String valueFontColor) {
		this.valueFontColor = valueFontColor;
	}
}
