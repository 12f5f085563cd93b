/*
 * Nests an ActionBarBackArrow so the data reads as actionBarChanges.actionBarBackArrow.fontColor;
 * the nested object is null until set.
 */
package com.selvimex.domain.branding;

public class ActionBarChanges {

	private ActionBarBackArrow actionBarBackArrow;

	public ActionBarBackArrow getActionBarBackArrow() {
		return actionBarBackArrow;
	}

	public void setActionBarBackArrow(ActionBarBackArrow actionBarBackArrow) {
		this.actionBarBackArrow = actionBarBackArrow;
	}
}
