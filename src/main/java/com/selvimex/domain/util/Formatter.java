/*
 * Null-safe emptiness check: null and empty collections both count as empty.
 */
package com.selvimex.domain.util;

import java.util.Collection;

public class Formatter {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
