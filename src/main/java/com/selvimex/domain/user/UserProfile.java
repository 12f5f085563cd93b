/*
 * Holds a user's profile settings: an email opt-out flag kept as a String, a localization Locale,
 * the profile's own id, and the user as a Long id rather than a user object.
 */
package com.selvimex.domain.user;

import com.selvimex.domain.localization.Locale;

public class UserProfile {

	private String emailOptOut;
	private com.selvimex.domain.localization.Locale locale;
	private Long id;
	private Long user;

	public String getEmailOptOut() {
		return emailOptOut;
	}

	public void setEmailOptOut(String emailOptOut) {
		this.emailOptOut = emailOptOut;
	}

	public com.selvimex.domain.localization.Locale getLocale() {
		return locale;
	}

	public void setLocale(com.selvimex.domain.localization.Locale locale) {
		this.locale = locale;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUser() {
		return user;
	}

	public void setUser(Long user) {
		this.user = user;
	}
}
