/*
 * Holds styling for home-list items: status and caption colours, font sizes, a colour for
 * model/serial form values and three image names. Every value is a plain String stored and
 * returned unchanged, so sizes such as fontSize are not numbers, and any parsing or unit handling
 * happens in the caller. Unset fields read as null.
 */
package com.selvimex.domain.branding;

public class MZHomeListBrandProperties {

	private String statusColor;
	/**
	 * The two caption levels use different prefixes (primCapt and secCapt, but secondaryCapt for
	 * the colour), so match accessors by their exact names.
	 */
	private String primCaptFontColor;
	private String fontSize;
	private String modelSerialFormValueColor;
	private String primCaptFontSize;
	private String secCaptFontSize;
	private String secondaryCaptFontColor;
	/**
	 * These three fields hold image names only, not image data, and none of them is checked
	 * against any resource.
	 */
	private String callImgName;
	private String syncImgName;
	private String editedSyncImgName;

	public String getStatusColor() {
		return statusColor;
	}

	public void setStatusColor(String statusColor) {
		this.statusColor = statusColor;
	}

	public String getPrimCaptFontColor() {
		return primCaptFontColor;
	}

	public void setPrimCaptFontColor(String primCaptFontColor) {
		this.primCaptFontColor = primCaptFontColor;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getModelSerialFormValueColor() {
		return modelSerialFormValueColor;
	}

	public void setModelSerialFormValueColor(String modelSerialFormValueColor) {
		this.modelSerialFormValueColor = modelSerialFormValueColor;
	}

	public String getPrimCaptFontSize() {
		return primCaptFontSize;
	}

	public void setPrimCaptFontSize(String primCaptFontSize) {
		this.primCaptFontSize = primCaptFontSize;
	}

	public String getSecCaptFontSize() {
		return secCaptFontSize;
	}

	public void setSecCaptFontSize(String secCaptFontSize) {
		this.secCaptFontSize = secCaptFontSize;
	}

	public String getSecondaryCaptFontColor() {
		return secondaryCaptFontColor;
	}

	public void setSecondaryCaptFontColor(String secondaryCaptFontColor) {
		this.secondaryCaptFontColor = secondaryCaptFontColor;
	}

	public String getCallImgName() {
		return callImgName;
	}

	public void setCallImgName(String callImgName) {
		this.callImgName = callImgName;
	}

	public String getSyncImgName() {
		return syncImgName;
	}

	public void setSyncImgName(String syncImgName) {
		this.syncImgName = syncImgName;
	}

	public String getEditedSyncImgName() {
		return editedSyncImgName;
	}

	public void setEditedSyncImgName(String editedSyncImgName) {
		this.editedSyncImgName = editedSyncImgName;
	}
}
