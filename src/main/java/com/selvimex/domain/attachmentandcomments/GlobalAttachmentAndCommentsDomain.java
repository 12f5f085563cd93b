/*
 * Wraps a single list of entity attachments; the setter stores the caller's list reference without
 * copying, so later changes to that list show through the getter.
 */
package com.selvimex.domain.attachmentandcomments;

import com.selvimex.domain.common.EntityAttachment;
import java.util.List;

public class GlobalAttachmentAndCommentsDomain {

	private List<EntityAttachment> attachments;

	public List<EntityAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<EntityAttachment> attachments) {
		this.attachments = attachments;
	}
}
