/*
 * Holds styling for a profile list: one label font colour and size, then an image name and an
 * image colour for each of five entries, Eula, Help, PrivacyPolicy, ContactUs and About. All
 * twelve values are plain strings stored as given with no defaults, so each unset entry reads as
 * null.
 */
package com.selvimex.domain.branding;

public class MZProfileListBrandProperties {

	private String labelFontColor;
	private String labelFontSize;
	/**
	 * Each image-name field pairs with the fontImgColor field of the same suffix, for example
	 * fontImgNameHelp with fontImgColorHelp. Nothing links the two, so setting one leaves its
	 * partner null.
	 */
	private String fontImgNameEula;
	private String fontImgNameHelp;
	private String fontImgNamePrivacyPolicy;
	private String fontImgNameContactUs;
	private String fontImgNameAbout;
	/**
	 * The colour fields are declared in a different order from the name fields (PrivacyPolicy
	 * comes before Help here), so declaration position cannot be used to pair them; match them by
	 * suffix.
	 */
	private String fontImgColorEula;
	private String fontImgColorPrivacyPolicy;
	private String fontImgColorHelp;
	private String fontImgColorAbout;
	private String fontImgColorContactUs;

	public String getLabelFontColor() {
		return labelFontColor;
	}

	public void setLabelFontColor(String labelFontColor) {
		this.labelFontColor = labelFontColor;
	}

	public String getLabelFontSize() {
		return labelFontSize;
	}

	public void setLabelFontSize(String labelFontSize) {
		this.labelFontSize = labelFontSize;
	}

	public String getFontImgNameEula() {
		return fontImgNameEula;
	}

	public void setFontImgNameEula(String fontImgNameEula) {
		this.fontImgNameEula = fontImgNameEula;
	}

	public String getFontImgNameHelp() {
		return fontImgNameHelp;
	}

	public void setFontImgNameHelp(String fontImgNameHelp) {
		this.fontImgNameHelp = fontImgNameHelp;
	}

	public String getFontImgNamePrivacyPolicy() {
		return fontImgNamePrivacyPolicy;
	}

	public void setFontImgNamePrivacyPolicy(String fontImgNamePrivacyPolicy) {
		this.fontImgNamePrivacyPolicy = fontImgNamePrivacyPolicy;
	}

	public String getFontImgNameContactUs() {
		return fontImgNameContactUs;
	}

	public void setFontImgNameContactUs(String fontImgNameContactUs) {
		this.fontImgNameContactUs = fontImgNameContactUs;
	}

	public String getFontImgNameAbout() {
		return fontImgNameAbout;
	}

	public void setFontImgNameAbout(String fontImgNameAbout) {
		this.fontImgNameAbout = fontImgNameAbout;
	}

	public String getFontImgColorEula() {
		return fontImgColorEula;
	}

	public void setFontImgColorEula(String fontImgColorEula) {
		this.fontImgColorEula = fontImgColorEula;
	}

	public String getFontImgColorPrivacyPolicy() {
		return fontImgColorPrivacyPolicy;
	}

	public void setFontImgColorPrivacyPolicy(String fontImgColorPrivacyPolicy) {
		this.fontImgColorPrivacyPolicy = fontImgColorPrivacyPolicy;
	}

	public String getFontImgColorHelp() {
		return fontImgColorHelp;
	}

	public void setFontImgColorHelp(String fontImgColorHelp) {
		this.fontImgColorHelp = fontImgColorHelp;
	}

	public String getFontImgColorAbout() {
		return fontImgColorAbout;
	}

	public void setFontImgColorAbout(String fontImgColorAbout) {
		this.fontImgColorAbout = fontImgColorAbout;
	}

	public String getFontImgColorContactUs() {
		return fontImgColorContactUs;
	}

	public void setFontImgColorContactUs(String fontImgColorContactUs) {
		this.fontImgColorContactUs = fontImgColorContactUs;
	}
}
