package com.attributes;

import com.selvimex.domain.MizeResponse;

/**
 * Told when the search definition (result attributes) of an entity starts loading and when it
 * has arrived.
 */
public interface AttributesListener {

	void onAttributesTaskStarted();

	void onAttributesTaskCompleted(MizeResponse response);
}
