/*
 * Describes one environment: a name, a base url, separate SSO and token urls, a login type and an
 * installation code. All six are plain strings stored as set; none is checked as a url, and
 * nothing builds the SSO or token url from the base url, so each must be set in full.
 */
package com.selvimex.domain.cxcloudconfig;

public class Env {

	private String name;
	private String baseUrl;
	private String ssoUrl;
	private String tokenUrl;
	private String loginType;
	private String installationCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getSsoUrl() {
		return ssoUrl;
	}

	public void setSsoUrl(String ssoUrl) {
		this.ssoUrl = ssoUrl;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getInstallationCode() {
		return installationCode;
	}

	public void setInstallationCode(String installationCode) {
		this.installationCode = installationCode;
	}
}
