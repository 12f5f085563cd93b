/*
 * Pairs a comment text with a comment type string; both start null and are stored exactly as set.
 */
package com.selvimex.domain.common;

public class EntityComment {

	private String comments;
	private String commentType;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
}
