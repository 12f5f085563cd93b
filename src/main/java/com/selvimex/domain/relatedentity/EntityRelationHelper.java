/*
 * Wraps a list of Relation objects so they pass as one value; the list starts null.
 */
package com.selvimex.domain.relatedentity;

import java.util.List;

public class EntityRelationHelper {

	private List<Relation> relations;

	public List<Relation> getRelations() {
		return relations;
	}

	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}
}
