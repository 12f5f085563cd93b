/*
 * Groups shared navigation-bar, font and button branding values, mostly as raw strings, with three
 * nested objects for the nav title, buttons and action bar. Values pass through unchanged, and no
 * colour or flag is parsed or validated. A consumer null-checks each nested object before reaching
 * a value such as getActionBarChanges().getActionBarBackArrow().getFontColor(), because any level
 * may be null.
 */
package com.selvimex.domain.branding;

public class MZBrandCommon {

	private String navBarColor;
	private String fontColor;
	private String navBarTitleColor;
	/**
	 * A flag held as a String rather than a boolean, so any text, including null, is stored, and
	 * callers decide which value counts as true.
	 */
	private String isSingleQuestion;
	private NavTitle navTitle;
	private String navAndroidIcon;
	/**
	 * The title text is separate from navBarTitleColor and from the NavTitle object's textColor;
	 * nothing links the three.
	 */
	private String navBarTitle;
	private ButtonBranding buttonBranding;
	private ActionBarChanges actionBarChanges;

	public String getNavBarColor() {
		return navBarColor;
	}

	public void setNavBarColor(String navBarColor) {
		this.navBarColor = navBarColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getNavBarTitleColor() {
		return navBarTitleColor;
	}

	public void setNavBarTitleColor(String navBarTitleColor) {
		this.navBarTitleColor = navBarTitleColor;
	}

	public String getIsSingleQuestion() {
		return isSingleQuestion;
	}

	public void setIsSingleQuestion(String isSingleQuestion) {
		this.isSingleQuestion = isSingleQuestion;
	}

	public NavTitle getNavTitle() {
		return navTitle;
	}

	public void setNavTitle(NavTitle navTitle) {
		this.navTitle = navTitle;
	}

	public String getNavAndroidIcon() {
		return navAndroidIcon;
	}

	public void setNavAndroidIcon(String navAndroidIcon) {
		this.navAndroidIcon = navAndroidIcon;
	}

	public String getNavBarTitle() {
		return navBarTitle;
	}

	public void setNavBarTitle(String navBarTitle) {
		this.navBarTitle = navBarTitle;
	}

	public ButtonBranding getButtonBranding() {
		return buttonBranding;
	}

	public void setButtonBranding(ButtonBranding buttonBranding) {
		this.buttonBranding = buttonBranding;
	}

	public ActionBarChanges getActionBarChanges() {
		return actionBarChanges;
	}

	public void setActionBarChanges(ActionBarChanges actionBarChanges) {
		this.actionBarChanges = actionBarChanges;
	}
}
