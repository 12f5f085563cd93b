/*
 * Carries one EntityExtension as the payload of a bulk update; it is null until set.
 */
package com.selvimex.domain.bulkUpdate;

import com.selvimex.domain.common.EntityExtension;

public class BulkUpdate {

	private EntityExtension extension;

	public EntityExtension getExtension() {
		return extension;
	}

	public void setExtension(EntityExtension extension) {
		this.extension = extension;
	}
}
