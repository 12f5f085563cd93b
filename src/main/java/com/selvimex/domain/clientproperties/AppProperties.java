/*
 * Combines client properties and custom properties into one object.
 */
package com.selvimex.domain.clientproperties;

public class AppProperties {

	/**
	 * This field is public while customProperties is private, so it can be read or replaced
	 * directly as well as through its accessors.
	 */
	public ClientProperties clientProperties;
	private CustomProperties customProperties;

	public ClientProperties getClientProperties() {
		return clientProperties;
	}

	public void setClientProperties(ClientProperties clientProperties) {
		this.clientProperties = clientProperties;
	}

	public CustomProperties getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(CustomProperties customProperties) {
		this.customProperties = customProperties;
	}
}
