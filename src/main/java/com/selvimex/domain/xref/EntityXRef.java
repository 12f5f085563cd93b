/*
 * Carries a cross-reference query and its answer: a type, a criteria list, an allCatalog flag and
 * a result list of dropdown entries. All are plain fields, and the lists are held by reference.
 */
package com.selvimex.domain.xref;

import java.util.List;

public class EntityXRef {

	private List<EntityXRefResult> resultList;
	/**
	 * A primitive boolean, so it defaults to false rather than null.
	 */
	private boolean allCatalog;
	private String type;
	private List<EntityXRefCriteria> criteriaList;

	public List<EntityXRefResult> getResultList() {
		return resultList;
	}

	public void setResultList(List<EntityXRefResult> resultList) {
		this.resultList = resultList;
	}

	public boolean isAllCatalog() {
		return allCatalog;
	}

	public void setAllCatalog(boolean allCatalog) {
		this.allCatalog = allCatalog;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<EntityXRefCriteria> getCriteriaList() {
		return criteriaList;
	}

	public void setCriteriaList(List<EntityXRefCriteria> criteriaList) {
		this.criteriaList = criteriaList;
	}
}
