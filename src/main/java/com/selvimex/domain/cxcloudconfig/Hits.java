/*
 * Holds one _source value typed as Object, so readers must cast it.
 */
package com.selvimex.domain.cxcloudconfig;

public class Hits {

	private Object _source;

	public Object get_source() {
		return _source;
	}

	public void set_source(Object _source) {
		this._source = _source;
	}
}
