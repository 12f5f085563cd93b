/*
 * Holds the text colour for a navigation title as an unchecked string.
 */
package com.selvimex.domain.branding;

public class NavTitle {

	private String textColor;

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
}
