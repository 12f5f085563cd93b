/*
 * Holds a single hotSpot string per access entry, stored unchanged.
 */
package com.selvimex.domain.common;

public class AccessDetails {

	private String hotSpot;

	public String getHotSpot() {
		return hotSpot;
	}

	public void setHotSpot(String hotSpot) {
		this.hotSpot = hotSpot;
	}
}
