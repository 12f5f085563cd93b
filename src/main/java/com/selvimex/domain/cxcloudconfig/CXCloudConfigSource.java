/*
 * Pairs a tenant code with an MZBrandCommon branding object and four feature flags. The flags are
 * primitive booleans, so each reads false until set, and an unset flag cannot be told apart from
 * an explicit false.
 */
package com.selvimex.domain.cxcloudconfig;

import com.selvimex.domain.branding.MZBrandCommon;

public class CXCloudConfigSource {

	/**
	 * The branding object is stored by reference and starts null, so callers reading it must check
	 * for null first.
	 */
	private MZBrandCommon branding;
	private String tenantCode;
	/**
	 * Boolean getters take the is prefix even on names that start with has, so hasTechDashBoard is
	 * read through isHasTechDashBoard().
	 */
	private boolean enableRegisterButtonInRegistration;
	private boolean hasTechDashBoard;
	private boolean hasCalenderIcon;
	private boolean hasWithOutLoginFeatures;

	public MZBrandCommon getBranding() {
		return branding;
	}

	public void setBranding(MZBrandCommon branding) {
		this.branding = branding;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public boolean isEnableRegisterButtonInRegistration() {
		return enableRegisterButtonInRegistration;
	}

	public void setEnableRegisterButtonInRegistration(boolean enableRegisterButtonInRegistration) {
		this.enableRegisterButtonInRegistration = enableRegisterButtonInRegistration;
	}

	public boolean isHasTechDashBoard() {
		return hasTechDashBoard;
	}

	public void setHasTechDashBoard(boolean hasTechDashBoard) {
		this.hasTechDashBoard = hasTechDashBoard;
	}

	public boolean isHasCalenderIcon() {
		return hasCalenderIcon;
	}

	public void setHasCalenderIcon(boolean hasCalenderIcon) {
		this.hasCalenderIcon = hasCalenderIcon;
	}

	public boolean isHasWithOutLoginFeatures() {
		return hasWithOutLoginFeatures;
	}

	public void setHasWithOutLoginFeatures(boolean hasWithOutLoginFeatures) {
		this.hasWithOutLoginFeatures = hasWithOutLoginFeatures;
	}
}
