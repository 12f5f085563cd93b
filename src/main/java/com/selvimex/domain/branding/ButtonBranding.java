/*
 * Holds a button background colour as an unparsed string; its format is not checked.
 */
package com.selvimex.domain.branding;

public class ButtonBranding {

	private String buttonBgColor;

	public String getButtonBgColor() {
		return buttonBgColor;
	}

	public void setButtonBgColor(String buttonBgColor) {
		this.buttonBgColor = buttonBgColor;
	}
}
