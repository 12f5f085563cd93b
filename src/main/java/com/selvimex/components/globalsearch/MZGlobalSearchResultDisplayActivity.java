package com.selvimex.components.globalsearch;

/**
 * The global search screen opened on a result list (extras as MZGlobalSearchActivity's); the
 * keyword and result screens use its own instance while it is the host.
 */
public class MZGlobalSearchResultDisplayActivity extends MZGlobalSearchActivity {
    private static MZGlobalSearchResultDisplayActivity displayInstance;

    public static MZGlobalSearchResultDisplayActivity getMZGlobalSearchResultDisplayActivityInstance() {
        return displayInstance;
    }

    @Override
    protected void setInstance() {
        displayInstance = this;
    }
}
