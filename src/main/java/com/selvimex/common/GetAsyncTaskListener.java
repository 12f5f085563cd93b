package com.selvimex.common;

import java.util.ArrayList;

/**
 * Callbacks of a catalog load: the dropdown entries and the catalog definition they came from.
 */
public interface GetAsyncTaskListener {
    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(ArrayList<DropdownModel> catalogList, CatalogDefn catalogDefn);
}
