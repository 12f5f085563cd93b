/*
 * Builds its screen in code: a search box, a button, a count line and a list. A search builds a
 * JSON request for the entity from getEntityName, asking for the columns resultColumns takes from
 * the matching card. The request is posted, and showResults fills two parallel lists, rows and
 * recordIds, whose positions match the list rows; openResult uses a tapped position to reach its
 * record. The static smartBlockToSearch and instance are shared beyond this screen. Parts take a
 * second lookup that either records a recent view and opens part information, or returns a
 * one-item pick list.
 */
package com.selvimex.globalsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.globalsearch.adapter.GlobalSearchResultsDisplayAdapter;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.SBNavUtils;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keyword search in one smart block (smartBlockToSearch, or the extras' selectedSmartBlock /
 * entityName): /generic/searchResults with the typed words, one card per record
 * (GlobalSearchResultsDisplayAdapter: its number, status and the fields the card of the searched
 * entity in Inbox_new_card.json names); a tapped row opens the record through SBNavUtils. A search
 * handed over in the extras (search_request, a SearchRequest JSON, or the words of search_text,
 * when there are any) runs on start; a tapped knowledge document opens in KCIndexWebViewActivity.
 */
public class GlobalSearchResultDisplayActivity extends AppCompatActivity {

    /**
     * Because this is static, a value set by an earlier screen stays in force unless the extras
     * override it in onCreate.
     */
    public static String smartBlockToSearch;
    /**
     * Holds the most recently created screen; cleared in onDestroy so getInstance then returns
     * null.
     */
    private static GlobalSearchResultDisplayActivity instance;

    protected TextView resultCountText;
    /**
     * Record ids in the same order as rows and the list positions. An entry is an empty string
     * when its row has no master_Id.
     */
    protected final List<String> recordIds = new ArrayList<>();
    // The result rows as found, one per record id.
    protected final List<HomeList> rows = new ArrayList<>();
    protected ListView listView;

    public static GlobalSearchResultDisplayActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have replaced the instance, so it is only cleared when it is
        // still this one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Only a non-null extra overrides the static value; otherwise the smart block of the
        // previous search stays.
        if (getIntent().getStringExtra("selectedSmartBlock") != null)
            smartBlockToSearch = getIntent().getStringExtra("selectedSmartBlock");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText searchText = new EditText(this);
        searchText.setHint("Search");
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        resultCountText = new TextView(this);
        listView = new ListView(this);
        root.addView(searchText);
        root.addView(searchButton);
        root.addView(resultCountText);
        // Zero height with weight 1 lets the list take all the space left below the other views.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchText.getText().toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(position);
            }
        });
        // A handed-over search request takes precedence over search words. An empty search_text
        // runs nothing.
        if (getIntent().getStringExtra("search_request") != null)
            post(getIntent().getStringExtra("search_request"));
        else if (getIntent().getStringExtra("search_text") != null && !getIntent().getStringExtra("search_text").isEmpty())
            search(getIntent().getStringExtra("search_text"));
    }

    /** A tapped row: its record opened through SBNavUtils. */
    protected void openResult(int position) {
        // Parts and knowledge documents skip SBNavUtils: a part needs a fresh lookup, and a
        // document opens in a web view. The "Part" match is exact, including case.
        if (getEntityName().equals("Part")) {
            openPart(position);
            return;
        }
        // Any entity name starting with Knowledge counts, e.g. "KnowledgeArticle".
        if (getEntityName().startsWith("Knowledge")) {
            openDocument(rows.get(position));
            return;
        }
        // recordIds supplies the id because its order matches the tapped list position.
        new SBNavUtils().openItemFromSB(this, getSBName(), recordIds.get(position), position, "");
    }

    /** A tapped knowledge document: its page (master_Url on the server) read with its title. */
    protected void openDocument(HomeList row) {
        // Missing attributes leave both values empty, so the base URL alone opens with an empty
        // title.
        String url = "", title = "";
        for (Attributes attribute : row.getAttributes()) {
            if (attribute.getName().equalsIgnoreCase("master_Url"))
                url = attribute.getValue();
            else if (attribute.getName().equalsIgnoreCase("master_Title"))
                title = attribute.getValue();
        }
        // master_Url is treated as a path relative to the app's base URL.
        startActivity(new Intent(this, KCIndexWebViewActivity.class)
                .putExtra("inner_url", CommonUtilities.getInstance().getBaseURL(this) + url).putExtra("title", title));
    }

    /** The searched entity: the extras' entityName, else the handed search request's (knowledge when it names none), else the one of the smart block. */
    protected String getEntityName() {
        // The extras win over the static smart block. The search_request JSON is parsed again on
        // every call.
        if (getIntent().getStringExtra("entityName") != null)
            return getIntent().getStringExtra("entityName");
        if (getIntent().getStringExtra("search_request") != null) {
            SearchRequest request = new Gson().fromJson(getIntent().getStringExtra("search_request"), SearchRequest.class);
            // A request naming no entity is taken as a knowledge search, so its rows open as
            // documents.
            return request.getEntityName() != null ? request.getEntityName() : "Knowledge";
        }
        // Smart block names match ignoring case; e.g. "sb_returns" gives PartsReturn. Any block
        // not listed here, including null, falls back to ServiceOrder.
        if ("SB_SERVICE_QUOTE".equalsIgnoreCase(smartBlockToSearch))
            return "ServiceQuote";
        if ("ReportTime".equalsIgnoreCase(smartBlockToSearch))
            return "ResourceActivity";
        if ("SB_RETURNS".equalsIgnoreCase(smartBlockToSearch))
            return "PartsReturn";
        if ("SB_PARTS_ORDER".equalsIgnoreCase(smartBlockToSearch))
            return "PurchaseOrder";
        if ("SB_REGISTRATION".equalsIgnoreCase(smartBlockToSearch))
            return "ProductRegistration";
        if ("SB_PARTS_CATALOG".equalsIgnoreCase(smartBlockToSearch))
            return "Part";
        if ("SB_WARRANTY".equalsIgnoreCase(smartBlockToSearch))
            return "Claim";
        if ("SB_SERVICE_PLAN".equalsIgnoreCase(smartBlockToSearch))
            return "ServicePlan";
        // Both support blocks share one entity; getSBName separates them again by
        // smartBlockToSearch.
        if ("SB_SUPPORT".equalsIgnoreCase(smartBlockToSearch) || "SB_PARTS_SUPPORT".equalsIgnoreCase(smartBlockToSearch))
            return "SupportRequest";
        if ("SB_INSPECTION".equalsIgnoreCase(smartBlockToSearch) || "SB_FORMS".equalsIgnoreCase(smartBlockToSearch))
            return "InspectionForm";
        return "ServiceOrder";
    }

    /** The SBNavUtils name that opens a record of the searched entity. */
    protected String getSBName() {
        // Maps back from the entity: e.g. block SB_SERVICE_QUOTE gives ServiceQuote, which opens
        // as SERVICE_QUOTE, not as the block name. Part and knowledge entities would fall through
        // to SERVICE_ORDER, but openResult returns before calling this for them.
        String entity = getEntityName();
        if (entity.equalsIgnoreCase("ServiceQuote"))
            return "SERVICE_QUOTE";
        if (entity.equalsIgnoreCase("ResourceActivity"))
            return "ReportTime";
        if (entity.equalsIgnoreCase("PartsReturn"))
            return "SB_RETURNS";
        if (entity.equalsIgnoreCase("PurchaseOrder"))
            return "PURCHASE_ORDER";
        if (entity.equalsIgnoreCase("ProductRegistration"))
            return "SB_REGISTRATION";
        // For a support request the smart block decides: SB_PARTS_SUPPORT keeps its own name, and
        // any other block maps to SB_SUPPORT.
        if (entity.equalsIgnoreCase("SupportRequest"))
            return "SB_PARTS_SUPPORT".equalsIgnoreCase(smartBlockToSearch) ? "SB_PARTS_SUPPORT" : "SB_SUPPORT";
        if (entity.equalsIgnoreCase("InspectionForm"))
            return "SB_INSPECTION";
        if (entity.equalsIgnoreCase("Claim"))
            return "SB_WARRANTY";
        if (entity.equalsIgnoreCase("ServicePlan"))
            return "SERVICE_PLAN";
        return "SERVICE_ORDER";
    }

    /** The result columns asked for: id, number and status, and the other fields of the card. */
    protected String[] resultColumns() {
        // Without a matching card, only id, number and status are requested.
        JSONObject card = card();
        if (card == null)
            return new String[]{"master_Id", "master_EntityCode", "master_EntityStatus"};
        List<String> columns = new ArrayList<>();
        // master_Id is always first because showResults reads it to build recordIds.
        columns.add("master_Id");
        JSONArray header = card.optJSONArray("headerList");
        // The status column's name comes from the first header entry's recordStatus, when that
        // entry has one.
        if (header.length() > 0 && header.optJSONObject(0).has("recordStatus"))
            columns.add(header.optJSONObject(0).optString("recordStatus"));
        // Next comes each header, body and footer entry's globalSearchKey, in that order.
        // Duplicates are not removed.
        for (String list : new String[]{"headerList", "bodyList", "footerList"})
            for (int i = 0; i < card.optJSONArray(list).length(); i++)
                columns.add(card.optJSONArray(list).optJSONObject(i).optString("globalSearchKey"));
        return columns.toArray(new String[0]);
    }

    /** The card Inbox_new_card.json gives the searched entity's records (its searchEntityName; Knowledge for every knowledge search, as in openResult), or null. */
    private JSONObject card() {
        // The card file is read from the bundled assets on every call.
        JSONArray cards = MZDomainUtils.getJSONArrValueForKey("inboxNewCard", CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "Inbox_new_card.json"));
        // Every Knowledge-prefixed name matches the single Knowledge card.
        String entity = getEntityName().startsWith("Knowledge") ? "Knowledge" : getEntityName();
        // The first card whose searchEntityName matches, ignoring case, is used.
        for (int i = 0; i < cards.length(); i++)
            if (cards.optJSONObject(i).optString("searchEntityName").equalsIgnoreCase(entity))
                return cards.optJSONObject(i);
        return null;
    }

    public void search(String keyWord) {
        try {
            // Example for "pump" in a service-order search: entityName ServiceOrder, page 1 of 50
            // rows, one search_text attribute with CONTAINS "pump", and resultDefn listing the
            // card's columns. Only the first page of 50 is asked for.
            JSONObject request = new JSONObject();
            request.put("entityName", getEntityName());
            request.put("pageIndex", 1);
            request.put("pageSize", 50);
            request.put("attributes", new JSONArray().put(new JSONObject().put("name", "search_text").put("value", keyWord).put("condition", "CONTAINS")));
            JSONArray resultAttrs = new JSONArray();
            for (String name : resultColumns())
                resultAttrs.put(new JSONObject().put("name", name));
            request.put("resultDefn", new JSONObject().put("attributes", resultAttrs));
            // If building the JSON fails, the error is only printed and no request is posted.
            post(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts the search request to /generic/searchResults and lists what it finds. */
    protected void post(String searchRequest) {
        try {
            Bundle bundle = new Bundle();
            // Typed searches and a handed-over search_request both go to this endpoint, unchanged.
            bundle.putString("URL", "/generic/searchResults");
            bundle.putString("postString", searchRequest);
            new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    // This runs on every completion, including a null response, so a failed call
                    // shows "No results".
                    showResults(response);
                }
            }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showResults(MizeResponse response) {
        // Both lists are cleared first so positions from an earlier search never point into the
        // new results.
        recordIds.clear();
        rows.clear();
        // A failure status or a missing item list empties the list view.
        if (response == null || response.getMeta() == null || !"SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()) || response.getItems() == null) {
            listView.setAdapter(null);
            resultCountText.setText("No results");
            return;
        }
        Gson gson = new Gson();
        for (Object item : response.getItems()) {
            // Each generic item is converted through JSON into a HomeList row.
            HomeList row = gson.fromJson(gson.toJson(item), HomeList.class);
            rows.add(row);
            String id = "";
            // If a row has several master_Id attributes, the last one wins.
            for (Attributes attribute : row.getAttributes()) {
                if (attribute.getName().equalsIgnoreCase("master_Id"))
                    id = attribute.getValue();
            }
            recordIds.add(id);
        }
        // The adapter's card keys (header, body, footer) and their labels, from the card.
        JSONObject keys = new JSONObject();
        // Labels are keyed by globalSearchKey; with no card the map stays empty.
        HashMap<String, String> labels = new HashMap<>();
        JSONObject card = card();
        try {
            // With no card, only the record number is shown, as a header, and an empty body is
            // added below.
            if (card == null)
                keys.put("header", new JSONArray().put(new JSONObject().put("key", "master_EntityCode")));
            else
                for (String list : new String[]{"header", "body", "footer"}) {
                    JSONArray items = card.optJSONArray(list + "List");
                    keys.put(list, new JSONArray());
                    for (int i = 0; i < items.length(); i++) {
                        keys.getJSONArray(list).put(new JSONObject().put("key", items.optJSONObject(i).optString("globalSearchKey")));
                        labels.put(items.optJSONObject(i).optString("globalSearchKey"), items.optJSONObject(i).optString("label"));
                    }
                }
            // The adapter always gets a body array, even when only a header was built.
            if (!keys.has("body"))
                keys.put("body", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter gets a copy of rows, so the next search's clear does not change what this
        // adapter holds.
        listView.setAdapter(new GlobalSearchResultsDisplayAdapter(this, new ArrayList<>(rows), labels, keys.toString()));
        // The count is the number of items in this response, e.g. "Records 50".
        resultCountText.setText("Records " + response.getItems().size());
    }

    /**
     * The tapped part (its record by id): its part information, kept among the parts catalog's
     * recents, or, when picking, quantity 1 at its price returned as a one-line pick list.
     */
    protected void openPart(int position) {
        // A modal key in the extras means the screen is picking: the part is returned as a result
        // instead of being opened.
        final String modalKey = getIntent().getStringExtra("importToModalKey");
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/generic/searchResults");
        // Looks the part up by id with an EQ condition, in a request built by string
        // concatenation.
        bundle.putString("postString", "{\"entityName\":\"Part\",\"attributes\":[{\"name\":\"id\",\"value\":\"" + recordIds.get(position) + "\",\"condition\":\"EQ\"}]}");
        new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // If no part is found, the screen stays as it is.
                if (response == null || response.getItems() == null || response.getItems().isEmpty())
                    return;
                JsonObject part = new Gson().toJsonTree(response.getItems().get(0)).getAsJsonObject();
                if (modalKey == null) {
                    // When viewing, the part is saved among the SB_PARTS_CATALOG recents with the
                    // view action before it is opened.
                    new OfflineDataHelper().saveOrUpdateToRecents(GlobalSearchResultDisplayActivity.this, recordIds.get(position), "SB_PARTS_CATALOG",
                            OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), part.toString(), null, null);
                    // The part's "code" property is read as the key for the information lookup.
                    openPartInformation(part.get("code").getAsString());
                    return;
                }
                JsonObject amount = new JsonObject();
                // The part's price becomes the requested amount, and the quantity is fixed at 1.
                amount.add("requestedAmount", part.get("price"));
                JsonObject item = new JsonObject();
                item.addProperty("itemType", "Part");
                item.addProperty("partQty", 1);
                item.add("amount", amount);
                item.add("part", part);
                JsonObject pickList = new JsonObject();
                pickList.add("listItems", new JsonArray());
                pickList.getAsJsonArray("listItems").add(item);
                // The modal key is sent back with the pick list, together with FROM_CART set to
                // true.
                setResult(RESULT_OK, new Intent().putExtra("PICK_LIST_JSON", pickList.toString()).putExtra("FROM_CART", true)
                        .putExtra("importToModalKey", modalKey));
                finish();
            }
        }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
    }

    /** The part's information (/part/retrieveInfo) on the part information screen, as a lookup's info icon opens it. */
    private void openPartInformation(final String partCode) {
        Bundle params = new Bundle();
        params.putString("code", partCode);
        // A GET request whose only parameter is the part code.
        SyncHandler.getInstance().processGetRequest(this, "/part/retrieveInfo", "GET", params, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The result is read from intent_service_result. If it is missing or has no items,
                // nothing opens.
                String result = resultData != null ? resultData.getString("intent_service_result") : null;
                MizeResponse info = result != null ? new Gson().fromJson(result, MizeResponse.class) : null;
                if (info == null || info.getItems() == null || info.getItems().isEmpty())
                    return;
                // The target screen is found through the ACTIVITY_PART_INFORMATION property and
                // limited to this app's package.
                Intent partIntent = new Intent(Utils.getInstance().getIntentProperty(GlobalSearchResultDisplayActivity.this, "ACTIVITY_PART_INFORMATION"));
                partIntent.setPackage(getPackageName());
                partIntent.putExtra("partObj", new Gson().toJson(info.getItems().get(0)));
                partIntent.putExtra("part_code", partCode);
                // Flags the screen as opened from another smart block, not as a substitute chosen
                // from a context menu.
                partIntent.putExtra("PART_SUBSTITITE_FROM_CTXMENU", false);
                partIntent.putExtra("isFromOtherSB", true);
                startActivity(partIntent);
            }
        }, false);
    }
}
