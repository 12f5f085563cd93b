package com.selvimex.schematics.activity;

import android.os.Bundle;

import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.home.Attributes;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Keyword search limited to schematics: the shared search screen on the entity "Schematics"; a
 * quick search (extras "search_text") runs at once. A tapped schematic goes to SBNavUtils with
 * its page ("URL") and the searched words ("search_text").
 */
public class SchematicsGlobalResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    private String searchText;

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

    @Override
    protected String[] resultColumns() {
        return new String[]{"master_Id", "master_EntityCode", "master_EntityStatus", "master_URL"};
    }

    @Override
    public void search(String keyWord) {
        searchText = keyWord;
        super.search(keyWord);
    }

    @Override
    protected void openResult(int position) {
        String url = null;
        for (Attributes attribute : rows.get(position).getAttributes())
            if (attribute.getName().equalsIgnoreCase("master_URL"))
                url = attribute.getValue();
        Bundle extras = new Bundle();
        extras.putString("search_text", searchText);
        extras.putString("URL", url);
        new SBNavUtils().openItemFromSB(this, getSBName(), recordIds.get(position), position, "", extras);
    }
}
