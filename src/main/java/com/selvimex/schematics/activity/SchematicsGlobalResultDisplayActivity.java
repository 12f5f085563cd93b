package com.selvimex.schematics.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search limited to schematics: the shared search screen on the entity "Schematics"; a
 * quick search (extras "search_text") runs at once. A tapped schematic goes to SBNavUtils with
 * its page ("URL") and the searched words ("search_text").
 */
public class SchematicsGlobalResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    private String searchText;
    private final List<String> urls = new ArrayList<>();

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

    /** The rows as the shared screen shows them, and each schematic's page. */
    @Override
    protected void showResults(MizeResponse response) {
        super.showResults(response);
        urls.clear();
        for (int i = 0; i < recordIds.size(); i++) {
            String url = null;
            for (Attributes attribute : new Gson().fromJson(new Gson().toJson(response.getItems().get(i)), HomeList.class).getAttributes())
                if (attribute.getName().equalsIgnoreCase("master_URL"))
                    url = attribute.getValue();
            urls.add(url);
        }
    }

    @Override
    protected void openResult(int position) {
        Bundle extras = new Bundle();
        extras.putString("search_text", searchText);
        extras.putString("URL", urls.get(position));
        new SBNavUtils().openItemFromSB(this, getSBName(), recordIds.get(position), position, "", extras);
    }
}
