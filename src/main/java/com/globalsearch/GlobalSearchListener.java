package com.globalsearch;

import com.selvimex.domain.MizeResponse;

/**
 * Told when a global search starts and its answer (records of the page and, on the first page,
 * the facets).
 */
public interface GlobalSearchListener {
    void onSearchTaskStarted();

    void onSearchTaskCompleted(MizeResponse response);
}
