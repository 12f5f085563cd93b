/*
 * Runs a lookup search and lists the matching records so the user can pick one. The request and
 * the attribute names to show come from the intent extras, or from the first entry of
 * LOOKUP_TAB_ITEM_LIST, which replaces them; tapping another tab clears the list and searches
 * again with that tab. Results arrive through LookUpSearchAsyncTaskPost, become HomeList records
 * in results, and each row's text sits at the same position in the adapter, so a tapped position
 * picks the matching record to return.
 */
package com.selvimex.androidutils.lookupsearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The result list of a lookup field: runs the search request (extra search_request, or that of
 * the chosen tab of LOOKUP_TAB_ITEM_LIST, the first at start; several tabs are shown as a row of
 * their names above the list) through LookUpSearchAsyncTaskPost and lists the found records, each
 * row showing the values of the display keys (extra json_name, or the tab's). The tapped record is
 * returned as "item_selected" (HomeList JSON), with its tab as "SELECTED_LOOKUP_TAB_ITEM".
 */
public class LookupSearchResultDisplayActivity extends AppCompatActivity {
    private final Gson gson = new Gson();
    private final List<HomeList> results = new ArrayList<HomeList>();
    private List<String> displayKeys;
    private LookupTabItem tabItem;
    private ArrayAdapter<String> adapter;
    /**
     * Counts the searches started; only the response of the most recent one is shown.
     */
    private int searchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity started without extras gets an empty bundle, so the reads below return null
        // instead of throwing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String searchRequest = extras.getString("search_request");
        String jsonName = extras.getString("json_name");
        List<LookupTabItem> tabs = null;
        if (extras.getString("LOOKUP_TAB_ITEM_LIST") != null) {
            tabs = gson.fromJson(extras.getString("LOOKUP_TAB_ITEM_LIST"), new TypeToken<List<LookupTabItem>>() {
            }.getType());
            if (tabs != null && tabs.size() > 0) {
                tabItem = tabs.get(0);
                searchRequest = gson.toJson(tabItem.getSearchRequest());
                jsonName = tabItem.getJsonName();
            }
        }
        displayKeys = displayKeys(jsonName);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("item_selected", gson.toJson(results.get(position)));
                if (tabItem != null) {
                    result.putExtra("SELECTED_LOOKUP_TAB_ITEM", gson.toJson(tabItem));
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        // The tab row appears only with two or more tabs; a single tab still sets tabItem, so its
        // JSON is returned with the selection.
        if (tabs != null && tabs.size() > 1) {
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            LinearLayout tabRow = new LinearLayout(this);
            for (final LookupTabItem tab : tabs) {
                TextView tabView = new TextView(this);
                tabView.setText(tab.getTabName());
                tabView.setPadding(32, 24, 32, 24);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing before the request means the old tab's rows cannot be tapped
                        // while the new search runs.
                        results.clear();
                        adapter.clear();
                        tabItem = tab;
                        displayKeys = displayKeys(tab.getJsonName());
                        search(gson.toJson(tab.getSearchRequest()));
                    }
                });
                tabRow.addView(tabView);
            }
            screen.addView(tabRow);
            screen.addView(listView);
            setContentView(screen);
        } else {
            setContentView(listView);
        }
        // A null or blank request starts no search, leaving the list empty.
        if (searchRequest != null && !searchRequest.trim().isEmpty()) {
            search(searchRequest);
        }
    }

    /**
     * jsonName is a JSON array of attribute names; null or unparsable text gives null, which
     * rowText treats as showing every attribute.
     */
    private List<String> displayKeys(String jsonName) {
        try {
            return jsonName != null ? (List<String>) gson.fromJson(jsonName, new TypeToken<List<String>>() {
            }.getType()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void search(String searchRequest) {
        Bundle args = new Bundle();
        args.putString("postString", searchRequest);
        // Example: a tap on tab A starts search 1, a tap on tab B starts search 2; if A's response
        // arrives last, its generation 1 differs from 2 and it is dropped.
        final int generation = ++searchGeneration;
        new LookUpSearchAsyncTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (generation == searchGeneration) {
                    showResults(response);
                }
            }
        }).execute();
    }

    private void showResults(MizeResponse response) {
        results.clear();
        adapter.clear();
        if (response == null || response.getItems() == null) {
            return;
        }
        // The items are written back to JSON and parsed as HomeList, so whatever form getItems
        // holds ends up as typed records.
        List<HomeList> items = gson.fromJson(gson.toJson(response.getItems()), new TypeToken<List<HomeList>>() {
        }.getType());
        for (HomeList item : items) {
            results.add(item);
            adapter.add(rowText(item));
        }
    }

    private String rowText(HomeList item) {
        StringBuilder text = new StringBuilder();
        if (item.getAttributes() != null) {
            for (Attributes attribute : item.getAttributes()) {
                // Attributes with null values are skipped, and with display keys only the named
                // ones are kept; e.g. name=A and city=B with keys ["city"] give the row B.
                if (attribute.getValue() == null || (displayKeys != null && !displayKeys.contains(attribute.getName()))) {
                    continue;
                }
                if (text.length() > 0) {
                    // Values are joined with a padded bar, so name=A and city=B with no keys give
                    // "A  |  B".
                    text.append("  |  ");
                }
                text.append(attribute.getValue());
            }
        }
        return text.toString();
    }
}
