/*
 * Groups update details: version name and code, a title, two button strings, a description, a list
 * of new features, the minimum supported version, a store-build flag and a store url. It stores
 * values only; nothing here compares versions or decides anything from them, and storeBuild reads
 * false until set.
 */
package com.selvimex.domain.cxcloudconfig;

import java.util.List;

public class UpdateAppDetails {

	private String versionName;
	private String title;
	private String remindMeButton;
	private String updateNowButton;
	private String descName;
	private List<FeatureAdded> newFeatures;
	/**
	 * Both this class and MinSupportedVersion carry an int versionCode with nothing linking them,
	 * so a current code of 12 with a minimum of 15 is stored as is, without any check.
	 */
	private MinSupportedVersion minSupportedVersion;
	private boolean storeBuild;
	private String storeUrl;
	private int versionCode;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemindMeButton() {
		return remindMeButton;
	}

	public void setRemindMeButton(String remindMeButton) {
		this.remindMeButton = remindMeButton;
	}

	public String getUpdateNowButton() {
		return updateNowButton;
	}

	public void setUpdateNowButton(String updateNowButton) {
		this.updateNowButton = updateNowButton;
	}

	public String getDescName() {
		return descName;
	}

	public void setDescName(String descName) {
		this.descName = descName;
	}

	public List<FeatureAdded> getNewFeatures() {
		return newFeatures;
	}

	public void setNewFeatures(List<FeatureAdded> newFeatures) {
		this.newFeatures = newFeatures;
	}

	public MinSupportedVersion getMinSupportedVersion() {
		return minSupportedVersion;
	}

	public void setMinSupportedVersion(MinSupportedVersion minSupportedVersion) {
		this.minSupportedVersion = minSupportedVersion;
	}

	public boolean isStoreBuild() {
		return storeBuild;
	}

	public void setStoreBuild(boolean storeBuild) {
		this.storeBuild = storeBuild;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
