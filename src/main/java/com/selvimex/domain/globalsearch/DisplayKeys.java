/*
 * Names the data keys to show in each of three zones, header, body and footer, with each zone kept
 * as its own ordered list of Key.
 */
package com.selvimex.domain.globalsearch;

import java.util.List;

public class DisplayKeys {

	private List<Key> header;
	private List<Key> body;
	private List<Key> footer;

	public List<Key> getHeader() {
		return header;
	}

	public void setHeader(List<Key> header) {
		this.header = header;
	}

	public List<Key> getBody() {
		return body;
	}

	public void setBody(List<Key> body) {
		this.body = body;
	}

	public List<Key> getFooter() {
		return footer;
	}

	public void setFooter(List<Key> footer) {
		this.footer = footer;
	}
}
