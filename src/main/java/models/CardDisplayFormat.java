/*
 * Holds the settings for one card layout as a mutable bean: five strings, three flags, and four
 * lists of CardItem for the header, body, footer and combined attributes. It has no logic, checks
 * or constructor of its own, so any field that was never set stays null or false, and nothing
 * ensures the lists and URLs agree with one another.
 */
package models;

import java.util.List;

public class CardDisplayFormat {

	private String cardType;
	private String formDetailsURL;
	private String formSaveServiceURL;
	private String inboxEntityName;
	private String searchEntityName;
	
	private boolean filterEnable;
	/**
	 * Each list is kept as the very reference passed to its setter and is handed back by its
	 * getter, so a change made to that list later also shows up here.
	 */
	private List<CardItem> bodyCardItems;
	private List<CardItem> footerCardItems;
	private List<CardItem> headerCardItems;
	private boolean hideNew;
	private boolean hideStatusLine;
	
	/**
	 * The combinedAttrName string and the combinedAttributes list are set separately, and nothing
	 * here links the two.
	 */
	private String combinedAttrName;
	private List<CardItem> combinedAttributes;

	public String getFormDetailsURL() {
		return formDetailsURL;
	}

	public void setFormDetailsURL(String formDetailsURL) {
		this.formDetailsURL = formDetailsURL;
	}

	public String getFormSaveServiceURL() {
		return formSaveServiceURL;
	}

	public void setFormSaveServiceURL(String formSaveServiceURL) {
		this.formSaveServiceURL = formSaveServiceURL;
	}

	public List<CardItem> getFooterCardItems() {
		return footerCardItems;
	}

	public void setFooterCardItems(List<CardItem> footerCardItems) {
		this.footerCardItems = footerCardItems;
	}

	public List<CardItem> getBodyCardItems() {
		return bodyCardItems;
	}

	public void setBodyCardItems(List<CardItem> bodyCardItems) {
		this.bodyCardItems = bodyCardItems;
	}

	/**
	 * filterEnable is read through a get prefix, while the other two flags use is.
	 */
	public boolean getFilterEnable() {
		return filterEnable;
	}

	public void setFilterEnable(boolean filterEnable) {
		this.filterEnable = filterEnable;
	}

	public List<CardItem> getHeaderCardItems() {
		return headerCardItems;
	}

	public void setHeaderCardItems(List<CardItem> headerCardItems) {
		this.headerCardItems = headerCardItems;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	

	public String getInboxEntityName() {
		return inboxEntityName;
	}

	public void setInboxEntityName(String inboxEntityName) {
		this.inboxEntityName = inboxEntityName;
	}
	
	public String getSearchEntityName() {
		return searchEntityName;
	}

	public void setSearchEntityName(String searchEntityName) {
		this.searchEntityName = searchEntityName;
	}
	
	/**
	 * The hideNew accessors use a lowercase h after their prefixes, so code that finds them by
	 * name must use these exact spellings.
	 */
	public boolean ishideNew() {
		return hideNew;
	}

	public void sethideNew(boolean hideNew) {
		this.hideNew = hideNew;
	}

	public boolean isHideStatusLine() {
		return hideStatusLine;
	}

	public void setHideStatusLine(boolean hideStatusLine) {
		this.hideStatusLine = hideStatusLine;
	}
	
	public String getCombinedAttrName() {
		return combinedAttrName;
	}

	public void setCombinedAttrName(String combinedAttrName) {
		this.combinedAttrName = combinedAttrName;
	}

	public List<CardItem> getCombinedAttributes() {
		return combinedAttributes;
	}

	public void setCombinedAttributes(List<CardItem> combinedAttributes) {
		this.combinedAttributes = combinedAttributes;
	}
}
