/*
 * Groups GenericInboxCardItem entries into header, body and footer sections, each a list of rows
 * where a row is itself a list of items.
 */
package models;

import java.util.List;

public class GenericInboxCardObj {

	/**
	 * The outer list holds the rows in order and each inner list holds the items of one row;
	 * setters keep the caller's list itself.
	 */
	private List<List<GenericInboxCardItem>> bodyList;
	private List<List<GenericInboxCardItem>> footerList;
	private List<List<GenericInboxCardItem>> headerList;

	public List<List<GenericInboxCardItem>> getBodyList() {
		return bodyList;
	}

	public void setBodyList(List<List<GenericInboxCardItem>> bodyList) {
		this.bodyList = bodyList;
	}

	public List<List<GenericInboxCardItem>> getFooterList() {
		return footerList;
	}

	public void setFooterList(List<List<GenericInboxCardItem>> footerList) {
		this.footerList = footerList;
	}

	public List<List<GenericInboxCardItem>> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(List<List<GenericInboxCardItem>> headerList) {
		this.headerList = headerList;
	}
}
