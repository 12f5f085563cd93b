/*
 * Mutable holder for one dashboard row: a count plus brand, series, publication and machine-type
 * codes with their display names. Each field has a plain getter and setter with no checks, so a
 * new instance starts with count 0 and every string null.
 */
package com.selvimex.domain.assests;

public class DashboardRecord {

	/**
	 * Primitive int, so an unset count reads as 0 rather than null, and a missing count cannot be
	 * told apart from a real zero.
	 */
	private int count;
	private String brandCode;
	private String seriesCode;
	private String publicationID;
	private String seriesName;
	/**
	 * The code and the display name of the machine type are separate fields, and nothing here
	 * keeps them consistent with each other.
	 */
	private String machineTypeCode;
	private String brandName;
	private String machineType;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getSeriesCode() {
		return seriesCode;
	}

	public void setSeriesCode(String seriesCode) {
		this.seriesCode = seriesCode;
	}

	public String getPublicationID() {
		return publicationID;
	}

	public void setPublicationID(String publicationID) {
		this.publicationID = publicationID;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getMachineTypeCode() {
		return machineTypeCode;
	}

	public void setMachineTypeCode(String machineTypeCode) {
		this.machineTypeCode = machineTypeCode;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getMachineType() {
		return machineType;
	}

	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}
}
