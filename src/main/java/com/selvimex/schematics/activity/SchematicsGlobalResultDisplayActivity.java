package com.selvimex.schematics.activity;

import android.os.Bundle;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Keyword search limited to schematics: the shared search screen on the entity "Schematics"; a
 * quick search (extras "search_text") runs at once.
 */
public class SchematicsGlobalResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        smartBlockToSearch = "SB_ENHANCED_SCHEMATICS";
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("search_text") != null)
            search(getIntent().getStringExtra("search_text"));
    }

    @Override
    protected String getEntityName() {
        return "Schematics";
    }

    @Override
    protected String getSBName() {
        return "SB_ENHANCED_SCHEMATICS";
    }
}
