/*
 * onCreate fills two lists in step: choices and the adapter's rows, where index i of one matches
 * row i of the other. A tap passes that choice to refine(). refine() builds a search request from
 * the intent extras plus the one tapped facet and posts it in the background. Only a SUCCESS reply
 * sets the result and finishes. On any failure the screen stays open and nothing is returned.
 */
package com.selvimex.productfilter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Refines a list by one facet value: shows the facets of FACET_RES_JSON ("name: value (count)");
 * the tapped value is searched (/generic/searchResults on ENTITY_NAME with SEARCH_KEY) and the
 * result goes back as SEARCH_RES_JSON, RESULT_COUNT, SEL_FACET_MAP, SEL_QUERY_MAP and
 * SEL_QUERY_ATTR_LIST.
 */
public class FilterResultsActivity extends AppCompatActivity {

    /**
     * Each entry is {facet name, value} at the same index as its adapter row.
     */
    private final List<String[]> choices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        try {
            String facets = getIntent().getStringExtra("FACET_RES_JSON");
            // A missing or empty extra gives an empty list instead of a parse error.
            JSONArray facetArr = facets != null && !facets.isEmpty() ? new JSONArray(facets) : new JSONArray();
            for (int i = 0; i < facetArr.length(); i++) {
                JSONObject facet = facetArr.getJSONObject(i);
                JSONObject values = facet.optJSONObject("values");
                // Facets without a "values" object add no rows.
                if (values == null)
                    continue;
                // Each key is a facet value and maps to its count. For example,
                // {"name":"color","values":{"red":3}} adds the row "color: red (3)" and the choice
                // {"color","red"}.
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String value = keys.next();
                    choices.add(new String[]{facet.getString("name"), value});
                    adapter.add(facet.getString("name") + ": " + value + " (" + values.opt(value) + ")");
                }
            }
        } catch (Exception e) {
            // A parse error stops the fill part way through. Rows added before the error stay
            // listed and stay aligned with choices, because both are appended together.
            e.printStackTrace();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes choices directly, which relies on choices and the adapter
                // staying aligned.
                refine(choices.get(position)[0], choices.get(position)[1]);
            }
        });
        setContentView(listView);
    }

    private void refine(final String name, final String value) {
        try {
            JSONObject request = new JSONObject();
            request.put("entityName", getIntent().getStringExtra("ENTITY_NAME"));
            // A refinement always asks for the first page; PAGE_SIZE defaults to 10.
            request.put("pageIndex", 1);
            request.put("pageSize", getIntent().getIntExtra("PAGE_SIZE", 10));
            // A missing SEARCH_KEY is sent as an empty search_text.
            request.put("attributes", new JSONArray().put(new JSONObject().put("name", "search_text").put("value", getIntent().getStringExtra("SEARCH_KEY") != null ? getIntent().getStringExtra("SEARCH_KEY") : "")));
            // Only the tapped facet is sent as a filter, so any earlier filter is not included.
            request.put("filters", new JSONArray().put(new JSONObject().put("name", name).put("value", value)));
            String resultAttrs = getIntent().getStringExtra("RESULT_ATTR_ARRAY");
            // The literal string "null" is treated like a missing extra and gives an empty
            // attribute list.
            request.put("resultDefn", new JSONObject().put("attributes", resultAttrs != null && !resultAttrs.equals("null") ? new JSONArray(resultAttrs) : new JSONArray()));
            String facetAttrs = getIntent().getStringExtra("FACET_ATTR_ARRAY");
            // The "facets" key is left out entirely when there are no facet attributes.
            if (facetAttrs != null && !facetAttrs.equals("null"))
                request.put("facets", new JSONArray(facetAttrs));
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/generic/searchResults");
            bundle.putString("postString", request.toString());
            new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    // On a missing or non-SUCCESS reply the activity neither sets a result nor
                    // finishes.
                    if (response == null || response.getMeta() == null || !"SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()))
                        return;
                    Gson gson = new Gson();
                    HashMap<String, String> selected = new HashMap<>();
                    selected.put(name, value);
                    ArrayList<String> attrList = new ArrayList<>();
                    attrList.add(name);
                    Intent data = new Intent();
                    data.putExtra("SEARCH_RES_JSON", gson.toJson(response.getItems()));
                    // The total is sent as a string, for example "37", not as an int.
                    data.putExtra("RESULT_COUNT", String.valueOf(response.getMeta().getTotalRecords()));
                    data.putExtra("SEL_FACET_MAP", gson.toJson(selected));
                    // The facet map and the query map get the same single entry, {name: value}.
                    data.putExtra("SEL_QUERY_MAP", gson.toJson(selected));
                    data.putExtra("SEL_QUERY_ATTR_LIST", gson.toJson(attrList));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        } catch (Exception e) {
            // If the request JSON cannot be built, no request is sent and the screen stays as is.
            e.printStackTrace();
        }
    }
}
