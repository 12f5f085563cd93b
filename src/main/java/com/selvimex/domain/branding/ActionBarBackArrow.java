/*
 * Carries one font colour string for the action-bar back arrow, stored as given.
 */
package com.selvimex.domain.branding;

public class ActionBarBackArrow {

	private String fontColor;

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
}
