/*
 * Shows a paged list of records for one entity, fetched by a global search and backed by a locally
 * stored copy of the entity's result definition. On creation it reads the entity name and search
 * text from the arguments and renders the search words as removable chips in a layout owned by
 * MasterDataSearchResultsActivity. It then loads the column definition from the local database, or
 * fetches and stores it online, before running the search. Each successful page of 20 is appended
 * to formDefList and shown through a rebuilt adapter, and onScroll asks for the next page when the
 * user scrolls down to the last row.
 */
package com.selvimex.androidutils.offline;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.globalsearch.GlobalSearchAsyncTaskManager;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.SearchMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.SearchResponseAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.offlinedataapi.DownloadsForOfflineObj;
import com.selvimex.offlinedataapi.DownloadsforOffline;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.List;

import models.CardItem;

public class MasterDataDownloadListFragment extends Fragment implements AbsListView.OnScrollListener {
    private String selectedEntityName;
    private Bundle extras;
    private TextView txt_sb_img;
    private TextView txt_sb_name;
    private TextView txt_no_of_records;
    /**
     * Holds only the most recent page of results, while formDefList accumulates every page loaded
     * so far.
     */
    private HomeList[] searchList;
    private ArrayList<HomeList> formDefList;
    /**
     * Columns sent with each search request; getSearchData iterates it, so it must be set before
     * any search starts.
     */
    private ResultAttribute[] resultAttr;
    private LinearLayout dynamicLayout;
    private LinearLayout searchResultContainer;
    public Typeface typeFace ;
    /**
     * Search text that is split into keyword chips; removing a chip rebuilds it, and later page
     * requests send the rebuilt value.
     */
    private String mSearckKey = "";
    /**
     * Row the list scrolls to after a page arrives when fewer than 20 rows are loaded, and the
     * anchor computed for larger lists.
     */
    protected int mFocusedIndex = 0;
    /**
     * One-based page number of the next request, raised by onScroll before each further fetch.
     */
    private int mPdiPageIndex = 1;
    OfflineDataHelper offlineDataHelper;
    //listView
    ListView formDefListView;
    /**
     * firstVisibleItem seen at the previous scroll-to-end event, used to detect downward movement.
     */
    private int prevVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_data_download_list, container, false);
        offlineDataHelper = new OfflineDataHelper();
        searchResultContainer = (LinearLayout) rootView.findViewById(R.id.searchResultContainer);
        txt_no_of_records = (TextView)rootView.findViewById(R.id.txt_no_of_records) ;
        setHasOptionsMenu(true);
        // Icon glyphs such as the header image and the chip close buttons are drawn with this
        // asset font.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        extras = getArguments();
        // Without an "entityName" argument both selectedEntityName and mSearckKey keep their
        // defaults, so the lookup and search run with a null entity name.
        if (extras.containsKey("entityName")) {
            selectedEntityName = (String) extras.get("entityName");
            mSearckKey = (String) extras.get("search_text");
        }
        txt_sb_name = (TextView) rootView.findViewById(R.id.txt_sb_name);
        txt_sb_img = (TextView) rootView.findViewById(R.id.txt_sb_img);
        txt_sb_img.setTypeface(typeFace);
        txt_sb_name.setText((String) extras.get("item_selected"));

        //Get entity definition from datbase if not avaialable then get from api.
        checkResultAttributes();
        // The list view is only read inside the search completion callback and in onScroll.
        formDefListView = (ListView)rootView.findViewById(R.id.lv_form_def);
        formDefListView.setOnScrollListener(this);


        // The keyword container is a static field of the hosting activity, so chips are added to a
        // layout this fragment does not own.
        dynamicLayout = MasterDataSearchResultsActivity.dynamicKeyLayout;
        setDynamicKeywords();
        return rootView;
    }

    /**
     * Builds one chip per whitespace-separated word of mSearckKey inside a horizontal scroller, or
     * adds an empty padded row when there is no search text. Each chip has a close icon that drops
     * its word from mSearckKey, and tapping a chip or the container finishes the activity.
     */
    private void setDynamicKeywords() {

        // Horizontal scroll view holding the keyword chips
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView((AppCompatActivity) getActivity());
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        dynamicLayout.setGravity(Gravity.CENTER_VERTICAL);

        final LinearLayout closebuttonlayout = new LinearLayout((AppCompatActivity) getActivity());

        if (mSearckKey != null && !mSearckKey.isEmpty()) {
            dynamicLayout.setVisibility(View.VISIBLE);
            // For example, "red  car" splits into ["red", "car"], because runs of whitespace count
            // as one separator.
            final String[] splitted = mSearckKey.split("\\s+");

            for (int i = 0; i < splitted.length; i++) {

                LinearLayout.LayoutParams linearLayoutParamsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayoutParamsLayout.setMargins(5, 0, 20, 0);
                final LinearLayout layout = new LinearLayout((AppCompatActivity) getActivity());
                // The view id doubles as the word's index in splitted, which lets the close
                // handler clear the right entry.
                layout.setId(i);
                layout.setLayoutParams(linearLayoutParamsLayout);
                layout.setBackgroundColor(Color.WHITE);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(5, 5, 5, 5);
                layout.setBackgroundResource(R.drawable.round_corner_in_global_search_keyword_display);
                CXBranding.getInstance().setDynamicKeyWordsBGColor((AppCompatActivity) getActivity(), layout);

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(10, 5, 5, 5);
                final TextView edittext = new TextView((AppCompatActivity) getActivity());
                edittext.setText(splitted[i]);
                edittext.setGravity(Gravity.CENTER);
                edittext.setTextColor(getResources().getColor(R.color.search_keyword_color));
                CXBranding.getInstance().setDynamicKeyWordsTextColor((AppCompatActivity) getActivity(), edittext);
                edittext.setLayoutParams(linearLayoutParams);

                TextView cancelIcon = new TextView((AppCompatActivity) getActivity());
                cancelIcon.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.ICON_CLOSE_CIRCLE));
                cancelIcon.setTextColor(getResources().getColor(R.color.search_keyword_cross_color));
                CXBranding.getInstance().setDynamicKeyWordsTextColor((AppCompatActivity) getActivity(), cancelIcon);
                cancelIcon.setTypeface(typeFace);
                cancelIcon.setGravity(Gravity.CENTER);
                cancelIcon.setLayoutParams(linearLayoutParams);

                cancelIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Clearing the slot instead of shrinking the array keeps the other chips'
                        // ids valid as indexes.
                        splitted[layout.getId()] = null;

                        closebuttonlayout.removeView(layout);
                        // Rebuilds the text from the remaining words, each with a leading space:
                        // removing "red" from "red car" leaves " car".
                        mSearckKey = "";
                        for (int i = 0; i < splitted.length; i++) {

                            if (splitted[i] != null)
                                mSearckKey += " " + splitted[i];
                        }

                        // Once the last chip is removed the whole keyword bar is hidden.
                        int count = closebuttonlayout.getChildCount();

                        if (count == 0) {

                            dynamicLayout.setVisibility(View.GONE);

                        }
                    }
                });


                layout.addView(edittext);
                layout.addView(cancelIcon);

                // Tapping the chip body, not its close icon, leaves the screen and returns to the
                // previous activity.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });

                closebuttonlayout.addView(layout);
            }
            closebuttonlayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalScrollView.addView(closebuttonlayout);
            dynamicLayout.addView(horizontalScrollView);
        } else {

            // Empty, padded placeholder that keeps the keyword bar's height when there are no
            // words.
            LinearLayout.LayoutParams linearLayoutParamsLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayoutParamsLayout.setMargins(0, 0, 0, 0);
            final LinearLayout layout = new LinearLayout((AppCompatActivity) getActivity());
            layout.setLayoutParams(linearLayoutParamsLayout);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(35, 35, 35, 35);
            closebuttonlayout.addView(layout);
            closebuttonlayout.setGravity(Gravity.CENTER_VERTICAL);
            dynamicLayout.addView(closebuttonlayout);

        }

        dynamicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Receives the entity definition fetched by checkResultAttributes when none is stored locally,
     * caches it in the database, and then starts the first search.
     */
    AttributesListener attributesListener = new AttributesListener() {
        @Override
        public void onAttributesTaskStarted() {

        }

        @Override
        public void onAttributesTaskCompleted(MizeResponse mizeResponse) {
            if (mizeResponse != null && mizeResponse.getItems() != null) {
                // The items are round-tripped through JSON to convert the generic response payload
                // into typed SavedSearchDetailItem objects.
                String items = new Gson().toJson(mizeResponse.getItems());
                if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    SavedSearchDetailItem[] savedSearchDetailItems = new Gson().fromJson(items,
                            SavedSearchDetailItem[].class);
                    if (savedSearchDetailItems == null || savedSearchDetailItems.length == 0) {
                        return;
                    }
                    // Only the first returned item is used; an empty array ends the callback with
                    // no search.
                    SearchEntityDefn searchEntityDefn = savedSearchDetailItems[0].getSearchEntityDefn();
                    resultAttr = savedSearchDetailItems[0].getResultAttributes();
                    if(searchEntityDefn != null) {
                        if(searchEntityDefn.getResultDefn() != null) {
                            // When a resultDefn JSON string is present it replaces the item's own
                            // result attributes. If the entity definition exists but has no
                            // resultDefn, nothing is saved and no search starts.
                            ResultDefinition resultDefinition = new Gson().fromJson(searchEntityDefn.getResultDefn(),ResultDefinition.class);
                            resultAttr = resultDefinition.getAttributes();
                            if (resultAttr != null) {
                                // The definition is re-serialised so that checkResultAttributes
                                // can later parse the stored string back into a ResultDefinition.
                                String masterDataDetails = new Gson().toJson(resultDefinition,ResultDefinition.class);
                                //save with entityName & details
                                offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(),selectedEntityName, masterDataDetails);
                                getSearchData();
                            }
                        }
                    }else {
                        if (resultAttr != null) {
                            // Without an entity definition, the item's own resultDefn string is
                            // stored as is, while the columns come from the item's result
                            // attributes.
                            String resultDefn = savedSearchDetailItems[0].getResultDefn();
                            //save with entityName & details
                            offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(),selectedEntityName, resultDefn);
                            getSearchData();
                        }
                    }

                } else {
                    handleFailure(mizeResponse);
                    // Clearing the columns after a failed fetch stops them from being reused.
                    resultAttr = null;
                }
            }
        }
    };

    /**
     * Uses the database copy of the entity's result definition first, so a stored entity starts
     * its search without fetching the definition. Otherwise it requests the definition online, and
     * attributesListener later stores it and searches. With no connection it only shows a dialog.
     */
    private void checkResultAttributes() {
        String resultDefinition = offlineDataHelper.getEntityFromDB((AppCompatActivity) getActivity(),selectedEntityName);
        if (resultDefinition != null){
            ResultDefinition resultDefinition1 = new Gson().fromJson(resultDefinition,ResultDefinition.class);
            resultAttr = resultDefinition1.getAttributes();
            getSearchData();
        }else{
            if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
                Attributes attributes = new Attributes(attributesListener);
                Bundle bundle = new Bundle();
                bundle.putString("entityName", selectedEntityName);
                attributes.getAttributes((AppCompatActivity) getActivity(), bundle);
            } else {
                showNoInternetConnectionDialog();
            }
        }
    }

    private void showNoInternetConnectionDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getActivity().getString(R.string.info), "No network", getActivity().getString(R.string.ok));
    }

    /**
     * Sends one page request for selectedEntityName that matches mSearckKey and returns the
     * columns in resultAttr. The completion callback appends the page to the list. Every call
     * needs a connection; when offline it only shows the no-network dialog.
     */
    private void getSearchData() {
        String result;

        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
            SearchRequest searchRequest = new SearchRequest();

            // The page size of 20 here must match the 20 used in onScroll and in the selection
            // logic below.
            searchRequest.setPageIndex((long) mPdiPageIndex);
            searchRequest.setPageSize(20);

            ArrayList<SearchRequestAttribute> attributes = new ArrayList<SearchRequestAttribute>();

            SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();

            // The whole search text goes in as a single attribute value rather than one value per
            // word.
            searchRequestAttribute.setValue(mSearckKey);
            searchRequestAttribute.setCriteriaCondition("and");
            searchRequestAttribute.setIsRequired("");
            searchRequestAttribute.setIsRequiredForUpdate("N");
            attributes.add(searchRequestAttribute);

            searchRequest.setAttributes(attributes);
            searchRequest.setEntityName(selectedEntityName);

            if (searchRequest.getResultDefn() == null) {
                SearchMeta searchMeta = new SearchMeta();

                List<SearchResponseAttribute> responseAttributes = new ArrayList<SearchResponseAttribute>();

                // Each stored result attribute is copied field by field into the response
                // definition, so the server returns those columns.
                for (int i = 0; i < resultAttr.length; i++) {
                    SearchResponseAttribute searchResponseAttribute = new SearchResponseAttribute();
                    searchResponseAttribute.setName(resultAttr[i].getName());
                    searchResponseAttribute.setLabelCode(resultAttr[i].getLabelCode());
                    searchResponseAttribute.setHidden(resultAttr[i].getHidden());
                    searchResponseAttribute.setLabel(resultAttr[i].getLabel());
                    searchResponseAttribute.setType(resultAttr[i].getType());

                    responseAttributes.add(searchResponseAttribute);
                }

                searchMeta.setAttributes(responseAttributes);
                searchRequest.setResultDefn(searchMeta);
            }

            result = new Gson().toJson(searchRequest, SearchRequest.class);

            Bundle bundle = new Bundle();
            // Paging values go into the bundle alongside the JSON body, which carries them as
            // well.
            bundle.putInt("pageIndex", mPdiPageIndex);
            bundle.putInt("pageSize", 20);
            bundle.putString("postString", result);
            GlobalSearchAsyncTaskManager globalSearchAsyncTaskManager = new GlobalSearchAsyncTaskManager((AppCompatActivity) getActivity(), bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int progress) {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                        // Shows the server's total match count, not the number of rows loaded so
                        // far.
                        txt_no_of_records.setText("Results " + mizeResponse.getMeta().getTotalRecords());

                        if (mizeResponse.getItems() != null) {
                            String json = new Gson().toJson(mizeResponse.getItems());

                            searchList = new Gson().fromJson(json, HomeList[].class);

                            // The list is created on the first page and then kept, so later pages
                            // are appended to the rows already loaded.
                            if (formDefList == null) {
                                formDefList = new ArrayList<>();
                            }

                            if ((searchList != null) && (searchList.length > 0)) {
                                for (int i = 0; i < searchList.length; i++) {
                                    formDefList.add(searchList[i]);
                                }
                            }

                            // Display keys come from a bundled asset listing offline downloads.
                            // When several entries match the entity type the last one wins, and
                            // with no match displayKeys stays null.
                            String offlineDataJSON = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "offline_downloads_list.json");
                            ArrayList<CardItem> displayKeys = null;
                            if(offlineDataJSON != null){

                                DownloadsForOfflineObj downloadsForOfflineObj = new Gson().fromJson(offlineDataJSON,DownloadsForOfflineObj.class);
                                ArrayList<DownloadsforOffline> downloadsforOfflines = downloadsForOfflineObj.getDownloadsForOffline();
                                for (int i = 0; i < downloadsforOfflines.size(); i++){
                                    if (selectedEntityName.equalsIgnoreCase(downloadsforOfflines.get(i).getEntityType())){
                                        displayKeys = downloadsforOfflines.get(i).getDisplayKeysList();
                                    }
                                }
                            }
                            // A new adapter is built over the whole accumulated list on every
                            // page, which resets the scroll position and makes the selection below
                            // necessary.
                            MasterDataDownloadListAdapter formDefListAdapter = new MasterDataDownloadListAdapter((AppCompatActivity) getActivity(), formDefList,displayKeys, selectedEntityName);
                            formDefListView.setAdapter(formDefListAdapter);

                            // With 21 to 39 rows the view jumps to the end. With exactly 20 or 40
                            // or more rows the anchor is size minus 20, so 60 rows give anchor 40
                            // and selection 38, near where the previous page ended. Below 20 rows
                            // it keeps mFocusedIndex.
                            if (formDefList.size() > 20 && formDefList.size() < 40) {
                                //scroll down at the end of list view item if size is greater than 20 and less than 40
                                formDefListView.setSelection(formDefList.size());
                            } else if (formDefList.size() >= 20) {
                                mFocusedIndex = formDefList.size() - 20;
                                formDefListView.setSelection(mFocusedIndex - 2);
                            } else {
                                formDefListView.setSelection(mFocusedIndex);
                            }
                        }
                    } else {

                        // Also reached for a null response, which handleFailure reports as "No
                        // Response".
                        handleFailure(mizeResponse);
                    }
                }
            });
            globalSearchAsyncTaskManager.execute();
        } else {
            showNoInternetConnectionDialog();
        }
    }

    /**
     * Shows a dialog with every server message's short description, one per line, or a generic "No
     * Response" when there is no message list to show.
     */
    private void handleFailure(MizeResponse mizeResponse) {
        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getAppMessages().size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                AppMessage msg = mizeResponse.getMeta().getAppMessages().get(i);
                buffer.append(msg.getShortDesc().toString() + "\n");
            }
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Error!", buffer.toString(), "ok");
        } else {
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Error!", "No Response", "ok");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Loads the next page when the last row is visible and the list has moved down since the
     * previous end-of-list event. This avoids repeat fetches while the view rests at the bottom.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the visible window reaches the final row, for example first 15 plus 5 visible
        // against 20 total.
        boolean lastItem = firstVisibleItem + visibleItemCount >= totalItemCount;
        // Number of full pages held. With 20 rows, page 1 is 1 <= 1, so page 2 is requested. If
        // page 2 adds only 5 rows (25 total), maxPageIndex stays 1 and paging stops.
        int maxPageIndex = totalItemCount / 20;
        if (lastItem && totalItemCount > 0) {
            // prevVisibleItem starts at 0, so if every row fits on screen without scrolling, no
            // further page is requested.
            if (prevVisibleItem != firstVisibleItem) {
                if (prevVisibleItem < firstVisibleItem) {
                    if (mPdiPageIndex <= maxPageIndex) {
                        mPdiPageIndex = mPdiPageIndex + 1;
                        getSearchData();
                    }

                }
            }
            // Only updated while the view is at the end of a non-empty list.
            prevVisibleItem = firstVisibleItem;
        }
    }
}
