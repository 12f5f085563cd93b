/*
 * Shows a paged, pull-to-refresh inbox list for one entity and loads its rows from the
 * "/generic/searchResults" service. Construction parses the card layout JSON, opens the inbox
 * database and inflates the list. It then calls updateInboxList, which takes result attributes
 * from the database cache or, for four named entities or on a cache miss, fetches them online
 * through attributesListener. That listener caches them and then calls getInboxList. getInboxList
 * posts a JSON search request, partsOrderListAsyncTaskListner handles the reply and
 * loadInboxListItems rebuilds the adapter. Scroll callbacks raise mPdiPageIndex to fetch the next
 * page, and swipe refresh resets it to 1.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.common.MZInboxDatabaseHelper;
import com.selvimex.common.MZInboxListAsynctaskPost;
import com.selvimex.common.MZInboxListCountlistener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.dyadapters.MZInboxListAdapter;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.InboxCardObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZInboxListView implements AbsListView.OnScrollListener{
    /**
     * Result columns for the entity, from the database cache or the attributes service; they are
     * sent as the request's resultDefn and supply the name-to-label map handed to the adapter.
     */
    ResultAttribute[] resultAttr;
    List<String> facetAttrs;
    private boolean isMyproducts;

    /**
     * A new adapter is assigned on every successful page load, so references held elsewhere may
     * point to an earlier adapter.
     */
    public MZInboxListAdapter adapter;
    ListView listView;
    /**
     * Page number sent to the service; it starts at 1, is reset to 1 by swipe refresh and is
     * raised by one on each scroll-to-bottom that passes the paging checks.
     */
    public int mPdiPageIndex = 1;
    /**
     * The current* fields and totalItem are written by the scroll callbacks and compared in
     * onScrollStateChanged to detect that the last row is visible.
     */
    private int pageSize = 10,currentScrollState, currentFirstVisibleItem, currentVisibleItemCount, totalItem;
    /**
     * Static, so the last first-visible position written by any instance is shared by all
     * instances.
     */
    private static int scrolledPosition;
    // This variable is for hold focused Index
    protected int mFocusedIndex = 0;
    /**
     * Search text that scroll-triggered page requests pass to getInboxList; it starts empty.
     */
    protected String mSearckKey = "";
    /**
     * Card layout parsed from the display format JSON; the adapter receives it to render each row.
     */
    public InboxCardObject inboxCardObject;
    /**
     * Rows shown in the list; loadInboxListItems either appends a page to it or replaces it,
     * depending on page index, refresh and current size.
     */
    public ArrayList<HomeList> inboxHomeList;
    public AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    int prevVisibleItem;
    public String selectedId;
    public DownloadIconClickListener downloadClickListener;
    String entityName, attributesObj, displayFormatJson, dataBaseName;
    /**
     * Receives the total record count as a string after a successful load, or "0" when the first
     * page comes back empty.
     */
    public MZInboxListCountlistener mzInboxListCountlistener;
    /**
     * JSON keys used for the criteria and result-definition objects in the search request.
     */
    public final String NAME = "name";
    public final String TYPE = "type";
    public final String LABEL = "label";
    public final String HIDDEN = "hidden";
    public final String ALIGNMENT = "alignment";
    public final String LABELCODE = "labelCode";
    public final String DOMAINPATH = "domainPath";
    public final String DISPLAYTYPE = "displayType";
    public final String DISPLAYREFERENCE = "displayReference";

    public final String TYPE_STRING = "String";
    /**
     * Caches result and facet attributes per entity name, so later updateInboxList calls can skip
     * the attributes service.
     */
    private MZInboxDatabaseHelper dbHelper;
    /**
     * Total records reported by the last response; paging stops once the list holds this many
     * rows.
     */
    private long inboxRecordsCount;
    private SwipeRefreshLayout swiperefresh;
    /**
     * Set by onRefresh and consumed by the next loadInboxListItems, which then discards the
     * existing rows instead of appending.
     */
    private boolean isSwipeRefresh = false;
    /**
     * Set before a scroll-triggered request and cleared when its reply arrives, so fast scrolling
     * at the bottom cannot start a second request for the same list.
     */
    private boolean isPageLoading = false;
    /**
     * When non-empty, these replace the default search-text criterion in getInboxList.
     */
    List<SearchRequestAttribute> criteriaAttributes;

    /**
     * Row action listeners passed unchanged to each adapter built in getAdapter; they stay null
     * when the shorter constructor is used.
     */
    public View.OnClickListener action1ClickListner;
    public View.OnClickListener action2ClickListner;

    /**
     * All fields must be assigned before initValues, because it parses the display format, opens
     * the database and may immediately issue the first request.
     */
    public MZInboxListView(AppCompatActivity mzContext, String displayFormat,
                           String entityName, String attributes, String databaseName,boolean isMyProducts,
                           DownloadIconClickListener listener) {
        this.mzContext = mzContext;
        mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entityName = entityName;
        this.attributesObj = attributes;
        this.displayFormatJson = displayFormat;
        this.dataBaseName = databaseName;
        this.isMyproducts = isMyProducts;
        if (listener != null) {
            downloadClickListener = listener;
        }
        initValues();
    }

    /**
     * Same as the first constructor but also keeps two row action listeners, assigning each only
     * when non-null.
     */
    public MZInboxListView(AppCompatActivity mzContext, String displayFormat,
                           String entityName, String attributes, String databaseName,boolean isMyProducts,
                           DownloadIconClickListener listener, View.OnClickListener action1, View.OnClickListener action2) {
        this.mzContext = mzContext;
        mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entityName = entityName;
        this.attributesObj = attributes;
        this.displayFormatJson = displayFormat;
        this.dataBaseName = databaseName;
        this.isMyproducts = isMyProducts;
        if (listener != null) {
            downloadClickListener = listener;
        }
        if (action1 != null) {
            action1ClickListner = action1;
        }
        if (action2 != null) {
            action2ClickListner = action2;
        }
        initValues();
    }

    /**
     * Also keeps selectedId, which getInboxList turns into an exact-match criterion for PMSTickets
     * and BulkInspectionForm entities.
     */
    public MZInboxListView(AppCompatActivity mzContext, String displayFormat,
                           String entityName, String attributes, String databaseName, boolean isMyproducts,
                           DownloadIconClickListener listener, View.OnClickListener action1, View.OnClickListener action2,String selectedId) {
        this.mzContext = mzContext;
        mzInfalter = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entityName = entityName;
        this.attributesObj = attributes;
        this.displayFormatJson = displayFormat;
        this.dataBaseName = databaseName;
        this.selectedId = selectedId;
        this.isMyproducts = isMyproducts;
        if (listener != null) {
            downloadClickListener = listener;
        }
        if (action1 != null) {
            action1ClickListner = action1;
        }
        if (action2 != null) {
            action2ClickListner = action2;
        }
        // selectedId is set above this call so the first request already filters by it.
        initValues();
    }

    /**
     * Order matters: the card object and database helper must exist before updateInboxList, whose
     * cached path builds the request at once and whose reply later needs the card object for the
     * adapter.
     */
    private void initValues() {
        inboxCardObject = new Gson().fromJson(displayFormatJson, InboxCardObject.class);

        dbHelper = new MZInboxDatabaseHelper(mzContext, dataBaseName);

        // The inflated layout is not attached to a parent; callers reach its widgets through
        // getInboxListView and getSwiperefresh.
        View inboxView = mzInfalter.inflate(R.layout.mzinboxlist_layout, null);

        listView = (ListView) inboxView.findViewById(R.id.listviewInbox);
        listView.setOnScrollListener(this);

        swiperefresh = (SwipeRefreshLayout) inboxView.findViewById(R.id.swiperefresh);
        // Refresh restarts from page 1 and sets isSwipeRefresh so the reply replaces the rows
        // instead of appending to them.
        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is hidden immediately, so the reply handler's isRefreshing
                        // check normally finds it already off.
                        swiperefresh.setRefreshing(false);
                        // Reset pageIndex to 1, isSwipeRefresh to true for server call
                        mPdiPageIndex = 1;
                        isSwipeRefresh = true;
                        // Reset previousFocusedIndex to 0, since we have the recent search
                        prevVisibleItem = 0;
                        updateInboxList();
                    }
                });
        swiperefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Triggers the first load as part of construction.
        updateInboxList();
    }

    /**
     * With cached attributes, the request is sent right away; otherwise the attributes are fetched
     * first and attributesListener sends the request. When offline with no usable cache, nothing
     * is requested and the list stays empty.
     */
    public void updateInboxList() {
        // These four entities always refetch their attributes from the service, even when a cached
        // copy exists.
        if (dbHelper.isEntityDefAttributesSaved(entityName) && !entityName.equalsIgnoreCase("BulkInspectionByCustomer")
                && !entityName.equalsIgnoreCase("PMSTicketsByCustomer") && !entityName.equalsIgnoreCase("SDEPMSTicketsByCustomer")
                && !entityName.equalsIgnoreCase("TECHPMSTicketsByCustomer")) {
            resultAttr = dbHelper.getResultDefAttributes(entityName);
            if (dbHelper.isFacetAttrSaved(entityName)) {
                facetAttrs = dbHelper.getFacetAttributes(entityName);
            }
            // Loads with an empty search text at the current page, which is 1 on first load and
            // after a refresh.
            getInboxList("", mPdiPageIndex);
        }
        else {
            if (ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
                Attributes taskDetailsAttributes = new Attributes(attributesListener);
                Bundle bundle = new Bundle();
                bundle.putString("entityName", entityName);
                taskDetailsAttributes.getAttributes(mzContext, bundle);
            }
        }
    }

    public ListView getInboxListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwiperefresh() {
        return swiperefresh;
    }

    public MZInboxListAdapter getMZlistAdaper(){
        if(adapter!=null){
            return adapter;
        }
        else {
            return null;
        }


    }

    public  ArrayList<HomeList> getHomeList(){

        if(inboxHomeList!=null){
            return inboxHomeList;
        }
        else {
            return null;
        }
    }

    /**
     * Builds the search request JSON and posts it asynchronously when a connection is available;
     * results arrive in partsOrderListAsyncTaskListner. If building throws, reqJSON stays null and
     * is still placed in the bundle.
     */
    public void getInboxList(String searchkeyVal, int pageIndex) {

        String reqJSON = null;
        try {// Replace space with '||' symbol
            // Example: "red pump" becomes "red||pump". A null searchkeyVal throws here and lands
            // in the outer catch.
            String searchVal = searchkeyVal.replaceAll(" ", "||");
            JSONObject reqjsonObj = new JSONObject();
            JSONArray attributes = new JSONArray();
            JSONObject criteriaObj = null;
            // Criteria are chosen in this order: explicit criteriaAttributes, then PMSTickets
            // search text, then BulkInspectionForm with a selectedId, then a plain "and" value
            // criterion.
            if (criteriaAttributes != null && criteriaAttributes.size() > 0) {
                for (int i = 0; i < criteriaAttributes.size(); i++) {
                    criteriaObj = new JSONObject();
                    criteriaObj.put(NAME, criteriaAttributes.get(i).getName());
                    criteriaObj.put(TYPE, criteriaAttributes.get(i).getType());
                    criteriaObj.put(DISPLAYTYPE, criteriaAttributes.get(i).getDisplayType());
                    criteriaObj.put(DISPLAYREFERENCE, criteriaAttributes.get(i).getDisplayReference());
                    attributes.put(criteriaObj);
                }
            } else if(entityName.contains("PMSTickets")){
                criteriaObj = new JSONObject();
                criteriaObj.put("name", "search_text");
                if(selectedId!=null && !selectedId.isEmpty()){
                    criteriaObj.put("value", selectedId);
                    criteriaObj.put("condition", "EQ");
                }
                else{
                    criteriaObj.put("value", searchVal);
                    criteriaObj.put("condition", "CONTAINS");
                }
                criteriaObj.put("isRequiredForUpdate", "N");
                criteriaObj.put("isRequired", "N");
                attributes.put(criteriaObj);
            } else if (entityName.contains("BulkInspectionForm")&& selectedId!=null && !selectedId.isEmpty()){
                criteriaObj = new JSONObject();
                criteriaObj.put("condition", "EQUALS");
                criteriaObj.put("name", "search_text");
                criteriaObj.put("value", selectedId);
                criteriaObj.put("isRequiredForUpdate", "N");
                criteriaObj.put("isRequired", "N");
                attributes.put(criteriaObj);
            }else {
                criteriaObj = new JSONObject();
                criteriaObj.put("criteriaCondition", "and");
                criteriaObj.put("isRequired", "N");
                criteriaObj.put("isRequiredForUpdate", "N");
                criteriaObj.put("value", searchVal);
                attributes.put(criteriaObj);
            }
            JSONObject resultArrObj = new JSONObject();
            JSONArray resultAttributArr = new JSONArray();

            JSONObject resultAttrObj = null;
            try {
                // With resultAttr still null, resultDefn carries an empty attribute array.
                if (resultAttr != null) {
                    for (int i = 0; i < resultAttr.length; i++) {
                        resultAttrObj = new JSONObject();
                        resultAttrObj.put(NAME, resultAttr[i].getName());
                        resultAttrObj.put(TYPE, resultAttr[i].getType());
                        resultAttrObj.put(LABEL, resultAttr[i].getLabel());
                        resultAttrObj.put(HIDDEN, resultAttr[i].getHidden());
                        resultAttrObj.put(ALIGNMENT, resultAttr[i].getAlignment());
                        resultAttrObj.put(LABELCODE, resultAttr[i].getLabelCode());
                        resultAttrObj.put(DOMAINPATH, resultAttr[i].getDomainPath());
                        resultAttrObj.put(DISPLAYTYPE, resultAttr[i].getDisplayType());
                        resultAttributArr.put(resultAttrObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Based on ACL, pass the allowed search statuses
            if(isMyproducts) {
                List<String> listOfSearchStatus = AccessControlManager.getInstance().getListOfSearchStatus(mzContext, "MY_PRODUCTS_SEARCH_STATUS");
                for (int i = 0; i < listOfSearchStatus.size(); i++) {
                    criteriaObj = new JSONObject();
                    criteriaObj.put("name", "master_StatusCode");
                    criteriaObj.put("criteriaCondition", "or");
                    criteriaObj.put("value", listOfSearchStatus.get(i));
                    attributes.put(criteriaObj);
                }
            }

            resultArrObj.put("attributes", resultAttributArr);
            reqjsonObj.put("entityName", entityName);
            reqjsonObj.put("pageIndex", pageIndex);

            // Bulk validation entities use page size 1000 instead of 10
            if(entityName.contains("PMSTickets") || entityName.contains("BulkInspectionByCustomer") ||
                    entityName.contains("BulkInspectionForm") || entityName.contains("WQServiceContract")) {
                reqjsonObj.put("pageSize", 1000);
            }else {
                reqjsonObj.put("pageSize", pageSize);
            }

            reqjsonObj.put("attributes", attributes);
            reqjsonObj.put("resultDefn", resultArrObj);


            reqJSON = reqjsonObj.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When offline, no request is made and isPageLoading keeps whatever value it had.
        if (ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
            Bundle bundle = new Bundle();
            bundle.putInt("PAGE_INDEX", pageIndex);
            bundle.putInt("PAGE_SIZE", pageSize);
            bundle.putString("LIST_REQ_JSON", reqJSON);
            bundle.putString("SERVICE_URL", "/generic/searchResults");
            MZInboxListAsynctaskPost partsOrderList = new MZInboxListAsynctaskPost(mzContext, bundle, partsOrderListAsyncTaskListner);
            partsOrderList.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }
    }

    /**
     * Reply handler for the search task; it branches on meta status: SUCCESS loads the rows, any
     * other status clears an empty first page and shows messages, and a missing status shows
     * messages only when the list is empty.
     */
    AsyncTaskListener partsOrderListAsyncTaskListner = new AsyncTaskListener() {
        @Override
        public void OnTaskCompleted(MizeResponse response) {
            // Cleared first so a failed page does not block the next scroll-triggered request.
            isPageLoading = false;
            Gson gson = new Gson();
            if (response != null) {
                // Stored even on non-success replies, since onScrollStateChanged compares it with
                // the row count to stop paging.
                if (response.getMeta() != null && response.getMeta().getTotalRecords() != null) {
                    String noRecFoundTxt = " Records - " + response.getMeta().getTotalRecords().toString();
                    inboxRecordsCount = response.getMeta().getTotalRecords();
                }
                if (response.getMeta() != null && response.getMeta().getStatus() != null) {
                    if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (response.getItems() != null) {
                            String resJSON = gson.toJson(response.getItems());
                            if (response.getMeta().getTotalRecords() != null) {
                                // Any exception from notifying the count listener, such as when
                                // none has been assigned, is caught so the rows still load.
                                try {
                                    mzInboxListCountlistener.updateCount(Long.toString(response.getMeta().getTotalRecords()));
                                } catch (Exception ex) {

                                }
                            }
                            if (swiperefresh.isRefreshing()) {
                                swiperefresh.setRefreshing(false);
                            }
                            loadInboxListItems(resJSON);
                        }
                    } else {
                        // An empty item list on page 1 (or page 0) clears the shown rows and
                        // reports a count of "0"; on later pages the rows already shown are kept.
                        if (response.getItems() != null && response.getItems().size() == 0) {
                            if (mPdiPageIndex <= 1 && inboxHomeList != null) {
                                inboxHomeList.clear();
                                try {
                                    mzInboxListCountlistener.updateCount("0");
                                } catch (Exception ex) {

                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Server messages are shown for every non-success status, whether or not
                        // items came back.
                        handleServiceFailure(response.getMeta());
                    }
                } else {
                    // Without a status, messages are shown only when the list has no adapter or
                    // the adapter has no rows, so a bad later page does not interrupt a populated
                    // list.
                    if (listView.getAdapter() != null) {
                        if (listView.getAdapter().getCount() <= 0) {
                            handleServiceFailure(response.getMeta());
                        }
                    } else {
                        handleServiceFailure(response.getMeta());
                    }
                }
            }
        }

        @Override
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int progress) {

        }
    };

    /**
     * Turns the JSON items into HomeList rows, decides whether to append or replace, then builds a
     * new adapter and sets the scroll position.
     */
    private void loadInboxListItems(String responseJSON) {

        Gson gson = new Gson();

        HomeList[] lists = gson.fromJson(responseJSON, HomeList[].class);
        if (inboxHomeList == null) {
            inboxHomeList = new ArrayList<>();
        }
        // Page 1 always starts a fresh list.
        if (inboxHomeList.size() >= 1) {
            if ((mPdiPageIndex == 1)) {
                inboxHomeList = new ArrayList<>();
            }
        }
        // Appending needs at least pageSize existing rows: with 10 rows, page 2 adds to them; with
        // 7 rows, the list is replaced by the new page alone.
        if (inboxHomeList.size() < pageSize) {
            inboxHomeList = new ArrayList<>();
        }

        // A refresh reply always replaces the rows and consumes the flag, so only the first reply
        // after a refresh resets the list.
        if (isSwipeRefresh) {
            isSwipeRefresh = false;
            inboxHomeList.clear();
            inboxHomeList = new ArrayList<>();
        }


        // Null or empty responses add nothing, but an adapter is still built below for whatever
        // list remains.
        if (lists != null && lists.length > 0) {
            for (int i = 0; i < lists.length; i++) {
                inboxHomeList.add(lists[i]);
            }


        }
        if (inboxHomeList != null) {
            // Maps each result attribute name to its label for the adapter; with no result
            // attributes the map is empty.
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; resultAttr != null && i < resultAttr.length; i++) {
                map.put(resultAttr[i].getName(), resultAttr[i].getLabel());
            }
            // With entity locking enabled, the lock owner field is also mapped so cards can show
            // it.
            if (AccessControlManager.getInstance().isFeatureIncluded(mzContext, "ENABLE_ENTITY_LOCK")) {
                map.put("master_Lock_LockedByUser", "lockedBy");
            }

            // Every load replaces the adapter, which resets the ListView scroll, so a selection is
            // set below.
            adapter = getAdapter(map);

            listView.setAdapter(adapter);
            // Positioning: page 0 goes to the top; 11 to 19 rows jump to the end; 10 or at least
            // 20 rows set mFocusedIndex to size minus 10 and select two above it (30 rows select
            // row 18); fewer than 10 reuse mFocusedIndex.
            if (mPdiPageIndex == 0) {
                listView.setSelection(0);
            } else {

                if (inboxHomeList.size() > 10 && inboxHomeList.size() < 20){
                    listView.setSelection(inboxHomeList.size());
                } else {
                    if (inboxHomeList.size() >= 10) {
                        mFocusedIndex = inboxHomeList.size() - 10;
                        listView.setSelection(mFocusedIndex-2);
                    }else {
                        listView.setSelection(mFocusedIndex);
                    }
                }
                // Single-page bulk entities always return to the top, overriding the position
                // chosen above.
                if (entityName.contains("PMSTickets") || entityName.contains("BulkInspectionByCustomer") ||
                        entityName.contains("BulkInspectionForm") || entityName.contains("WQServiceContract")) {
                    listView.setSelection(0);
                }
            }
            listView.setDivider(null);
            listView.setDividerHeight(0);
            adapter.notifyDataSetChanged();


        }

    }

    /**
     * Each call builds a new adapter over the current inboxHomeList and stores it in the adapter
     * field as well as returning it.
     */
    public MZInboxListAdapter getAdapter(HashMap<String, String> map) {
        adapter = new MZInboxListAdapter(mzContext, inboxHomeList, map,
                inboxCardObject, downloadClickListener,action1ClickListner,action2ClickListner);

        return adapter;
    }

    /**
     * Handles the attributes reply: it tries four sources for the result attributes, caches what
     * it finds per entity and then requests page mPdiPageIndex.
     */
    AttributesListener attributesListener = new AttributesListener() {
        @Override
        public void onAttributesTaskStarted() {
        }

        @Override
        public void onAttributesTaskCompleted(MizeResponse response) {
            String responseJSON = null;
            // A null response or null items does nothing, so no list request follows.
            if (response != null && response.getItems() != null) {
                responseJSON = new Gson().toJson(response.getItems());
                if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    SavedSearchDetailItem[] savedSearchDetailItems = new Gson().fromJson(responseJSON, SavedSearchDetailItem[].class);

                    // Only the first saved-search item is used; a null or empty array leaves
                    // entitydefnObject null.
                    SearchEntityDefn entitydefnObject = (savedSearchDetailItems != null && savedSearchDetailItems.length > 0 && savedSearchDetailItems[0] != null)
                            ? savedSearchDetailItems[0].getSearchEntityDefn() : null;
                    // Source 1: the entity definition's resultDefn JSON string, parsed into a
                    // ResultDefinition.
                    if (entitydefnObject != null && entitydefnObject.getResultDefn() != null) {

                        ResultDefinition resultDefinitionObject = new Gson().fromJson(entitydefnObject.getResultDefn(), ResultDefinition.class);
                        resultAttr = resultDefinitionObject.getAttributes();
                        if (resultAttr != null) {
                            // Caching lets the next updateInboxList take the database path, except
                            // for the four entities it always refetches.
                            dbHelper.saveEntityDefAttributes(entityName, resultAttr);
                            // Facet attributes are cached only when the list is non-empty, so an
                            // empty list leaves any earlier cache in place.
                            if (entitydefnObject.getFacetAttrs() != null && entitydefnObject.getFacetAttrs().size() > 0) {
                                facetAttrs = entitydefnObject.getFacetAttrs();
                                dbHelper.saveFacetAttrs(entityName, entitydefnObject.getFacetAttrs());
                            }
                        }
                        // The list request follows even when the parsed definition had no
                        // attributes.
                        getInboxList("", mPdiPageIndex);

                    } else if (entitydefnObject != null) {
                        if (entitydefnObject.getResultAttributes() != null) {
                            resultAttr = entitydefnObject.getResultAttributes();
                            if (resultAttr != null) {
                                dbHelper.saveEntityDefAttributes(entityName, resultAttr);
                            }
                        }
                        if (entitydefnObject.getFacetAttrs() != null && entitydefnObject.getFacetAttrs().size() > 0) {
                            facetAttrs = entitydefnObject.getFacetAttrs();
                            dbHelper.saveFacetAttrs(entityName, entitydefnObject.getFacetAttrs());
                        }
                        getInboxList("", mPdiPageIndex);

                    } else if (savedSearchDetailItems != null && savedSearchDetailItems.length > 0 && savedSearchDetailItems[0] != null) {
                        if (savedSearchDetailItems[0].getResultDefn() != null) {
                            ResultDefinition resultDefinitionObject = new Gson().fromJson(savedSearchDetailItems[0].getResultDefn(), ResultDefinition.class);
                            resultAttr = resultDefinitionObject.getAttributes();
                            if (resultAttr != null) {
                                dbHelper.saveEntityDefAttributes(entityName, resultAttr);
                                if (savedSearchDetailItems[0].getFacetAttrs() != null && savedSearchDetailItems[0].getFacetAttrs().size() > 0) {
                                    facetAttrs = savedSearchDetailItems[0].getFacetAttrs();
                                    dbHelper.saveFacetAttrs(entityName, savedSearchDetailItems[0].getFacetAttrs());
                                }
                            }
                            getInboxList("", mPdiPageIndex);

                        } else if (savedSearchDetailItems[0].getResultAttributes() != null) {
                            resultAttr = savedSearchDetailItems[0].getResultAttributes();
                            if (resultAttr != null) {
                                dbHelper.saveEntityDefAttributes(entityName, resultAttr);
                            }
                            if (savedSearchDetailItems[0].getFacetAttrs() != null && savedSearchDetailItems[0].getFacetAttrs().size() > 0) {
                                facetAttrs = savedSearchDetailItems[0].getFacetAttrs();
                                dbHelper.saveFacetAttrs(entityName, savedSearchDetailItems[0].getFacetAttrs());
                            }
                            getInboxList("", mPdiPageIndex);

                        }
                    }

                } else {
                    // On a non-success status the result attributes are cleared and no list
                    // request is made.
                    resultAttr = null;

                }
            }

        }
    };

    /**
     * Joins each message's short description followed by a newline, so two messages A and B give
     * "A\nB\n"; with no messages, no dialog appears.
     */
    private void handleServiceFailure(ResponseMeta responseMeta) {
        if (responseMeta != null && responseMeta.getAppMessages() != null) {
            if (responseMeta.getAppMessages().size() > 0) {
                String errorMsg = "";
                for (int i = 0; i < responseMeta.getAppMessages().size(); i++) {
                    errorMsg = errorMsg + responseMeta.getAppMessages().get(i).getShortDesc() + "\n";
                }
                CommonUtilities.getInstance().showDialog(mzContext, null, "Info", errorMsg, "Ok");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;

        // Bottom test example: 20 rows, first visible 14 and 6 visible, so 20 − 14 = 6 and the
        // last row is on screen.
        if (((totalItem - currentFirstVisibleItem) == currentVisibleItemCount)
                && (currentScrollState == SCROLL_STATE_IDLE)
                && (inboxRecordsCount != totalItem)
                && !isPageLoading
                && ConnectionManager.getInstance().isInternetAvailable(mzContext)) {
            // The page index rises before the entity check, so it also rises for the single-page
            // entities that return below.
            mPdiPageIndex = mPdiPageIndex + 1;

            // These entities load everything in one page, so no further pages are requested
            if (entityName.contains("PMSTickets") || entityName.contains("BulkInspectionForm") ||
                    entityName.contains("WQServiceContract") ) {
                return;
            }else{
                // Set before the call so that further idle events at the bottom are ignored until
                // the reply clears the flag.
                isPageLoading = true;
                getInboxList(mSearckKey, mPdiPageIndex);
            }
        }
    }

    // Tracks the visible range used for pagination
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        totalItem = totalItemCount;
        // The static position is overwritten on every scroll event from any instance.
        scrolledPosition = currentFirstVisibleItem;
    }

}
