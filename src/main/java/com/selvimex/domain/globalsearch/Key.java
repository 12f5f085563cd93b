/*
 * Wraps one key string; each Key is one entry in a zone's list.
 */
package com.selvimex.domain.globalsearch;

public class Key {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
