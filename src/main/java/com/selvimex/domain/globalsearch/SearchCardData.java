/*
 * Holds two-level string data, where an outer key selects an inner map of string keys to string
 * values.
 */
package com.selvimex.domain.globalsearch;

import java.util.Map;

public class SearchCardData {

	private Map<String,Map<String,String>> cardData;

	public Map<String,Map<String,String>> getCardData() {
		return cardData;
	}

	public void setCardData(Map<String,Map<String,String>> cardData) {
		this.cardData = cardData;
	}
}
