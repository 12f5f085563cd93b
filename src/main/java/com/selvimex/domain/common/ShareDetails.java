/*
 * Records one share action: free-text comments, an action string, a list of access entries, who
 * created it and when. AccessDetails has no import, so it resolves to a class in this same
 * package; the list is stored by reference, and createdDate is plain text that is never parsed.
 */
package com.selvimex.domain.common;

import java.util.List;

public class ShareDetails {

	private String comments;
	private String action;
	private List<AccessDetails> accessDetails;
	private String createdByUser;
	private String createdDate;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<AccessDetails> getAccessDetails() {
		return accessDetails;
	}

	public void setAccessDetails(List<AccessDetails> accessDetails) {
		this.accessDetails = accessDetails;
	}

	public String getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
