/*
 * Carries validation results: a map of error messages keyed by strings and a list of AppMessage
 * objects, both null until set.
 */
package com.selvimex.domain;

import com.selvimex.domain.appmsg.AppMessage;
import java.util.List;
import java.util.Map;

public class ValidateResponse {

	private Map<String,String> appErrorMessages;
	private List<AppMessage> appMessages;

	public Map<String,String> getAppErrorMessages() {
		return appErrorMessages;
	}

	public void setAppErrorMessages(Map<String,String> appErrorMessages) {
		this.appErrorMessages = appErrorMessages;
	}

	public List<AppMessage> getAppMessages() {
		return appMessages;
	}

	public void setAppMessages(List<AppMessage> appMessages) {
		this.appMessages = appMessages;
	}
}
