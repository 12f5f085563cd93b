package com.selvimex.partscatalog.activity;

import android.os.Bundle;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Keyword search of the parts catalog (extra type_of_search); opened for a recent part (isFrom
 * "Recents", partId) it opens that part. A tapped part opens as on the shared screen
 * (GlobalSearchResultDisplayActivity.openPart).
 */
public class PartsCatalogGlobalResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("Recents".equals(getIntent().getStringExtra("isFrom"))) {
            recordIds.add(getIntent().getStringExtra("partId"));
            openPart(0);
        }
    }

    @Override
    protected String getEntityName() {
        return "Part";
    }
}
