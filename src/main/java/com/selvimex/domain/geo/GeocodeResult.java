/*
 * Holds one geocoded place as three separate strings for city, district and state, each null until
 * set; no coordinates are kept here.
 */
package com.selvimex.domain.geo;

public class GeocodeResult {

	private String city;
	private String district;
	private String state;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
