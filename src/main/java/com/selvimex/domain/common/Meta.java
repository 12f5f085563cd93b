/*
 * Groups a list of AppMessage entries, a status string, a total record count and a conversation
 * id. totalRecords is a boxed Long, so null means no count was given rather than zero, and the
 * message list is kept by reference and starts null.
 */
package com.selvimex.domain.common;

import com.selvimex.domain.appmsg.AppMessage;
import java.util.List;

public class Meta {

	private List<AppMessage> appMessages;
	private String status;
	private Long totalRecords;
	private String conversationId;

	public List<AppMessage> getAppMessages() {
		return appMessages;
	}

	public void setAppMessages(List<AppMessage> appMessages) {
		this.appMessages = appMessages;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(Long totalRecords) {
		this.totalRecords = totalRecords;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
}
