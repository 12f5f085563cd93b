package com.selvimex.domain.savedsearchdetail;

import com.selvimex.domain.SearchResponseAttribute;

/**
 * An attribute of a saved search's result definition: a result attribute with its domain path.
 */
public class ResultAttribute extends SearchResponseAttribute {

	private String domainPath;

	public String getDomainPath() {
		return domainPath;
	}

	public void setDomainPath(String domainPath) {
		this.domainPath = domainPath;
	}
}
