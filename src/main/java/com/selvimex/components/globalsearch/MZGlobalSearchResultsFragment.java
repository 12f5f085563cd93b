/*
 * Shows the results of a keyword search for one entity as a paged list, with the keywords as
 * removable chips in the action bar, a favourite toggle for the key and a route to a filter
 * screen. onCreateView either shows results passed in its arguments or gets the entity's result
 * attributes from the local DB or the Attributes task and then calls getSearchData. getSearchData
 * replays a stored search_request through doSearch or builds a GloabalSearch. Both paths end in
 * globalSearchListener, which merges each page into mzSearchList and rebinds the adapter. Paging
 * state is shared by onScroll, onResume, onPause and the search calls: mPdiPageIndex,
 * tempPageIndex and tempRecordsPerPage. Filter choices come back through onActivityResult with
 * request code 2448.
 */
package com.selvimex.components.globalsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.globalsearch.GloabalSearch;
import com.globalsearch.GlobalSearchAsyncTaskManager;
import com.globalsearch.GlobalSearchListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.lookupsearch.LookupTabItem;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.components.R;
import com.selvimex.components.common.MZDatabaseHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.ResultDefinition;
import com.selvimex.domain.SearchMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchResponseAttribute;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.domain.savedsearchdetail.SearchEntityDefn;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.productfilter.activity.FilterResultsActivity;
import com.selvimex.style.ComponentStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.InboxCardObject;

/**
 * MZGlobalSearchResultsFragment uses a GlobalSearchListener to display the list of search results by matching search key and it also enhance search by facets
 */

public class MZGlobalSearchResultsFragment extends Fragment implements AbsListView.OnScrollListener,Access_Control_Key_Constants {
    ListView globalSearchListView;
    List<String> facetAttrs;
    ResultAttribute[] resultAttr;
    /**
     * Array copy of the rows that arrived through arguments or the filter screen; the success
     * handler resets it to null.
     */
    HomeList[] searchList=null;
    MZSearchResultsDisplayAdapter globalSearchResultsDisplayAdapter ;
    public String registrationNumber = null;
    TextView txt_no_of_records;
    LinearLayout searchResultContainer;
    /**
     * One-based number of the last page requested. It is set to 1 when a new search starts and
     * raised by onScroll. While it is 1, the success handler replaces the list instead of
     * appending.
     */
    protected int mPdiPageIndex = 0;
    /**
     * List position restored after a response with fewer than 20 rows. getSearchData copies it
     * from firstVisibleItem, and the success handler sets it to size minus 20 for larger lists.
     */
    protected int mFocusedIndex = 0;
    /**
     * Page index sent by getSearchData once onCreateView has finished. onPause resets it to 1, so
     * a reload after resuming starts from the first page.
     */
    protected  int tempPageIndex=1;
    /**
     * Fixed page size. onResume multiplies it by the loaded page count to size a single reload
     * request.
     */
    protected  int mRecordsPerPage=20;
    /**
     * Page size for the next request. It is above 20 only for a reload from onResume, and each
     * search call sets it back to 20 after reading it.
     */
    protected  int tempRecordsPerPage=20;
    /**
     * Latest first visible position reported by onScroll, used to restore the scroll position
     * after a page arrives.
     */
    private int firstVisibleItem;
    TextView txt_refine_search_icon;
    private MZDatabaseHelper mydbhelper;
    /**
     * Rows currently bound to the adapter. The item click handler and the refine button index into
     * it. onPause sets it to null unless refine filters are active.
     */
    private ArrayList<HomeList> mzSearchList;
    Button buttonFavourite;
    public ComponentStyle compStyle;
    ActionBar actionBar;
    Bundle extras;
    String mSearckKey;
    boolean isFavourite =true;
    /**
     * The selected facet values, query values and query attribute names. They are passed to every
     * GloabalSearch and to the filter screen, and onActivityResult replaces them.
     */
    HashMap<String,String> selFacetMap=new HashMap<String,String>();
    HashMap<String,String> selQueryMap=new HashMap<String,String>();
    ArrayList<String> selQueryAttrList=new ArrayList<String>();
    /**
     * Total hit count from the last response, passed to the filter screen as TOTAL_COUNT.
     */
    Long totalNumRecors=0L;
    boolean isFrmFacetSearch=false;
    /**
     * Set at the end of onCreateView. A getSearchData call made before that point, such as the one
     * for cached attributes, sends pageIndex as a string with no page size.
     */
    private boolean oncretealreadyCalled = false;
    /**
     * Tells the first onResume after onCreateView to skip its reload, because onCreateView has
     * already started loading. That onResume then clears the flag so later resumes do reload.
     */
    private boolean isFormsAlreadyLoaded=false;

    ProgressDialog prDialog =null;
    private InboxCardObject inboxCardObject;
    private int deleteListPosition;
    public Typeface typeFace;
    private TextView txt_sb_img;
    private TextView txt_sb_name;
    private String inboxJsonStr=null;




    /**
     * This method handles the success and failure case of global search by handling the onSearchTaskCompleted event of GlobalSearchListener
     */
    final GlobalSearchListener globalSearchListener = new GlobalSearchListener() {
        @Override
        public void onSearchTaskStarted() {

        }

        // Only a SUCCESS status with non-null items updates the list. Any other outcome shows a
        // dialog: handleFailureCase when meta exists, otherwise the server connection message.
        @Override
        public void onSearchTaskCompleted(MizeResponse response) {

        /*
         * handle the search result response object includes: success and failure case result along with error messages if any.
         * **/

            //search on key word success
            if(response!=null && response.getMeta()!=null && response.getMeta().getStatus()!=null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                // The count shown is the server's total, not the number of rows loaded so far.
                totalNumRecors=response.getMeta().getTotalRecords();
                searchList=null;
                // Uses the localized label for the records text and falls back to "Records" when
                // that label is blank.
                String recordsText=LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity) getActivity()).getResources().getString(R.string.records_str));
                if (recordsText != null && recordsText.trim().length() != 0) {
                    txt_no_of_records.setText(recordsText + " " + response.getMeta().getTotalRecords());
                }else{
                    txt_no_of_records.setText("Records " + response.getMeta().getTotalRecords());
                }

                if(response.getItems()!=null ){
                    // Serialising the items with Gson and reading them back as HomeList[] turns
                    // the response items into typed rows.
                    String converted_json = new Gson().toJson(response.getItems());
                    HomeList[] homeListArr = new Gson().fromJson(converted_json, HomeList[].class);
                    // Created lazily because onPause may have set the list to null.
                    if (mzSearchList == null){
                        mzSearchList = new ArrayList<HomeList>();
                    }
                    // A page-1 response starts a new list, so a fresh search or a reload replaces
                    // the old rows. Later pages append: 20 rows plus page 2's 20 gives 40.
                    if(mzSearchList!=null && mzSearchList.size()>=1 && mPdiPageIndex==1){
                        mzSearchList=new ArrayList<HomeList>();
                    }

                    if(homeListArr!=null && homeListArr.length>0){
                        for (int index = 0; index < homeListArr.length; index++) {
                            mzSearchList.add(homeListArr[index]);
                        }
                    }


                    if (mzSearchList != null) {

                        HashMap<String, String> attrMap = new HashMap<String, String>();
                        // resultAttr builds the attribute-name-to-label map for the adapter. It
                        // is still null when the results were passed in without cached
                        // attributes; then no label is mapped.
                        for (int j = 0; resultAttr != null && j < resultAttr.length; j++) {
                            attrMap.put(resultAttr[j].getName(), resultAttr[j].getLabel());
                        }

                        // A new adapter is built on every response and bound to the whole list.
                        // Its context is the display activity's static instance when that activity
                        // hosts this fragment, otherwise the hosting activity.
                        if ((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
                            globalSearchResultsDisplayAdapter = new MZSearchResultsDisplayAdapter(MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(), mzSearchList, attrMap, inboxCardObject);
                        } else{
                            globalSearchResultsDisplayAdapter = new MZSearchResultsDisplayAdapter((AppCompatActivity) getActivity(), mzSearchList, attrMap, inboxCardObject);
                        }
                        globalSearchListView.setAdapter(globalSearchResultsDisplayAdapter);
                        searchResultContainer.setVisibility(View.VISIBLE);
                        // The refine icon appears only when at least one row is present.
                        txt_refine_search_icon.setVisibility(mzSearchList.size() > 0 ? View.VISIBLE : View.GONE);
                        txt_refine_search_icon.setTypeface(typeFace);

                        // Restores the list position by size. With 21 to 39 rows it jumps to the
                        // size (for example 30). With 20 rows, or 40 and more, it stores size
                        // minus 20 in mFocusedIndex (60 rows give 40) and returns to
                        // firstVisibleItem. Under 20 rows it uses mFocusedIndex.
                        if (mzSearchList != null && (mzSearchList.size() > 20 && mzSearchList.size() < 40)) {
                            globalSearchListView.setSelection(mzSearchList.size());
                        } else if (mzSearchList != null && mzSearchList.size() >= 20) {
                            mFocusedIndex = mzSearchList.size() - 20;
                            globalSearchListView.setSelection(firstVisibleItem);
                        } else {
                            globalSearchListView.setSelection(mFocusedIndex);
                        }

                        globalSearchListView.setDivider(null);
                        globalSearchListView.setDividerHeight(0);
                        registerForContextMenu(globalSearchListView);
                    }
                }
                else {
                    if(response!=null && response.getMeta()!=null)
                        handleFailureCase(response.getMeta());
                    else
                        showServerConnectionFailedDialog();
                }
            }
            else{
                if(response!=null && response.getMeta()!=null)
                    handleFailureCase(response.getMeta());
                else
                    showServerConnectionFailedDialog();
            }


        }
    };


    /**
     * Listener for the attributes task: stores the result attributes of the entity and then loads the search data.
     */
    AttributesListener attributesListener = new AttributesListener() {
        // Does nothing unless the response, its items, its meta and its status are all present. A
        // non-SUCCESS status clears resultAttr and starts no search.
        @Override
        public void onAttributesTaskCompleted(MizeResponse response) {


            if (response != null && response.getItems() != null && response.getMeta() != null && response.getMeta().getStatus() != null) {
                String converted_json = new Gson().toJson(response.getItems());
                if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                    // Only the first parsed item is read.
                    SavedSearchDetailItem[] savedSearchDetailItemArray = new Gson().fromJson(converted_json, SavedSearchDetailItem[].class);
                    // resultAttr is taken from the first source found, in this order: the entity
                    // definition's attributes, the entity definition's resultDefn JSON, the item's
                    // attributes, the item's resultDefn. If the item has neither of the last two,
                    // no search starts.
                    SearchEntityDefn  searchEntityDefn= savedSearchDetailItemArray[0].getSearchEntityDefn();

                    if(searchEntityDefn!=null){
                        // These facet attributes decide, together with the row facets, whether the
                        // refine button opens the filter screen.
                        facetAttrs = searchEntityDefn.getFacetAttrs();
                        if(searchEntityDefn.getResultAttributes()==null){
                            // resultDefn is parsed with Gson into a ResultDefinition, and its
                            // attributes become the result columns.
                            ResultDefinition resultDef = new Gson().fromJson(searchEntityDefn.getResultDefn(), ResultDefinition.class);
                            resultAttr = resultDef.getAttributes();
                            if(resultAttr!=null){
                                // Caches the attributes under the entity name, so the next open
                                // takes the isEntityDefAttributesSaved path and skips this network
                                // call.
                                mydbhelper.saveEntityDefAttributes(extras.getString("entityName", ""),resultAttr);
                            }
                            getSearchData();
                        }else{
                            resultAttr =searchEntityDefn.getResultAttributes();
                            if(resultAttr!=null){
                                mydbhelper.saveEntityDefAttributes(extras.getString("entityName", ""),resultAttr);
                            }
                            getSearchData();
                        }
                    }else{
                        if(savedSearchDetailItemArray[0].getResultAttributes()!=null){
                            resultAttr =savedSearchDetailItemArray[0].getResultAttributes();
                            if(resultAttr!=null){
                                mydbhelper.saveEntityDefAttributes(extras.getString("entityName", ""),resultAttr);
                            }
                            getSearchData();
                        }else if(savedSearchDetailItemArray[0].getResultDefn() !=null){
                            ResultDefinition resultDef = new Gson().fromJson(savedSearchDetailItemArray[0].getResultDefn(), ResultDefinition.class);
                            resultAttr = resultDef.getAttributes();
                            if(resultAttr!=null){
                                mydbhelper.saveEntityDefAttributes(extras.getString("entityName", ""),resultAttr);
                            }
                            getSearchData();
                        }

                    }

                }else{
                    resultAttr=null;
                }
            }
        }
        @Override
        public void onAttributesTaskStarted() {
        }
    };


    /**
     * Inflates the results layout and either shows the results passed in the arguments or loads them from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Runs in two modes. In results mode the arguments already hold rows and filter state. In
        // live mode results are fetched.
        View globalSearchResultsView = inflater.inflate(R.layout.mz_global_search_results_layout, container, false);
        prDialog = new ProgressDialog((AppCompatActivity)getActivity());
        // getArguments is dereferenced here, before the null check further down.
        compStyle = new Gson().fromJson(getArguments().getString("BRANDING_JSON", ""), ComponentStyle.class);
        //inbox object
        inboxJsonStr=getArguments().getString("INBOX_JSON");
        // The inbox card is handed to every adapter built for this list.
        inboxCardObject=new Gson().fromJson(inboxJsonStr,InboxCardObject.class);
        searchResultContainer = (LinearLayout) globalSearchResultsView.findViewById(R.id.searchResultContainer);
        txt_no_of_records = (TextView) globalSearchResultsView.findViewById(R.id.txt_no_of_records);
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        globalSearchListView = (ListView) globalSearchResultsView.findViewById(R.id.globalSearchListView);
        // Starting at page 1 makes the first success response replace any list instead of
        // appending to it.
        mPdiPageIndex=1;
        mSearckKey="";

        if(getArguments()!=null)
        {
            extras = this.getArguments();
            this.mSearckKey=getArguments().getString("search_text");
            // The favourite flag arrives as an int; only the value 1 counts as a favourite.
            if(getArguments().getInt("isFavourite")==1){
                isFavourite=true;
            }else{
                isFavourite=false;
            }
        }

        txt_sb_name=(TextView)globalSearchResultsView.findViewById(R.id.txt_sb_name);

        txt_sb_img=(TextView)globalSearchResultsView.findViewById(R.id.txt_sb_img);
        txt_sb_img.setTypeface(typeFace);

        // The icon font text for the header image is set only when it is supplied; the name is
        // always set, even to null.
        if(extras!=null && extras.getString("sb_img_font")!=null){
            txt_sb_img.setText(extras.getString("sb_img_font"));
        }
        txt_sb_name.setText(extras.getString("sb_name"));


        if (getArguments() != null) {

            // Results mode needs all five argument keys. SEARCH_RES_JSON, SEL_FACET_MAP,
            // SEL_QUERY_ATTR_LIST and SEL_QUERY_MAP must be non-null strings, and RESULT_COUNT
            // must be present. Missing any one of them selects live search.
            if(!(extras.containsKey("SEARCH_RES_JSON") && extras.getString("SEARCH_RES_JSON", null)!=null && extras.containsKey("SEL_FACET_MAP") &&
                    extras.getString("SEL_FACET_MAP", null)!=null && extras.containsKey("SEL_QUERY_ATTR_LIST") && extras.getString("SEL_QUERY_ATTR_LIST", null)!=null
                    && extras.containsKey("RESULT_COUNT") && extras.containsKey("SEL_QUERY_MAP") && extras.getString("SEL_QUERY_MAP", null)!=null)) {

                // The DB helper is borrowed from the hosting activity's static instance. It must
                // be set before initializeActionBar, because the chip and favourite handlers there
                // use it.
                if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
                    mydbhelper = MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance().getMZDbHelper();
                }else{
                    mydbhelper = MZGlobalSearchActivity.getMZGlobalSearchActivityInstance().getMZDbHelper();
                }
                initializeActionBar();
                // Cached attributes allow an immediate search. Otherwise the Attributes task
                // fetches them and attributesListener starts the search.
                if (mydbhelper.isEntityDefAttributesSaved(extras.getString("entityName", ""))) {
                    resultAttr = mydbhelper.getResultDefAttributes(extras.getString("entityName", ""));
                    getSearchData();
                } else {

                    if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
                        Attributes attributes = new Attributes(attributesListener);
                        Bundle bundle = new Bundle();
                        bundle.putString("entityName", extras.getString("entityName", ""));
                        attributes.getAttributes((AppCompatActivity) getActivity(), bundle);

                    } else {
                        // Without a connection only the dialog is shown and the list stays empty.
                        showNoInternetConnectionDialog();
                    }

                }


            }



            else{

                // Results mode opens its own helper on the inbox database file and never calls
                // initializeActionBar.
                mydbhelper = new MZDatabaseHelper((AppCompatActivity)getActivity(),"mz_inbox_database.db");
                if(mydbhelper.isEntityDefAttributesSaved(extras.getString("entityName", ""))){
                    resultAttr = mydbhelper.getResultDefAttributes(extras.getString("entityName", ""));
                }
                // The TypeToken keeps the HomeList element type, which a plain List class would
                // lose.
                mzSearchList = new Gson().fromJson(extras.getString("SEARCH_RES_JSON"), new TypeToken<List<HomeList>>(){}.getType());
                searchList=new HomeList[mzSearchList.size()];
                searchList=mzSearchList.toArray(searchList);
                // This path shows the count with the fixed "Records" label, not the localized one.
                txt_no_of_records.setText("Records "+ extras.getInt("RESULT_COUNT"));
                try{
                    // Parses the int via string concatenation. A failure is ignored and the total
                    // stays 0.
                    totalNumRecors=Long.parseLong(""+extras.getInt("RESULT_COUNT"));
                }catch(Exception e){

                }
                // getClass() yields the raw HashMap or ArrayList class, so Gson fills these with
                // its default types for the JSON values.
                selFacetMap=new Gson().fromJson(extras.getString("SEL_FACET_MAP"),selFacetMap.getClass());
                selQueryMap=new Gson().fromJson(extras.getString("SEL_QUERY_MAP"),selQueryMap.getClass());
                selQueryAttrList=new Gson().fromJson(extras.getString("SEL_QUERY_ATTR_LIST"),selQueryAttrList.getClass());


                HashMap<String, String> attrMap = new HashMap<String, String>();
                for (int j = 0; resultAttr != null && j < resultAttr.length; j++) {
                    attrMap.put(resultAttr[j].getName(), resultAttr[j].getLabel());
                }
                inboxCardObject=new Gson().fromJson(extras.getString("INBOX_JSON"),InboxCardObject.class);

                globalSearchResultsDisplayAdapter = new MZSearchResultsDisplayAdapter((AppCompatActivity) getActivity(), mzSearchList, attrMap, inboxCardObject);
                globalSearchListView.setAdapter(globalSearchResultsDisplayAdapter);
                searchResultContainer.setVisibility(View.VISIBLE);
                globalSearchListView.setDivider(null);
                globalSearchListView.setDividerHeight(0);
                registerForContextMenu(globalSearchListView);
                // Resets paging so that scrolling asks for page 2 next.
                mPdiPageIndex = 1;
                tempPageIndex = 1;
                globalSearchListView.smoothScrollToPosition(0);

                txt_refine_search_icon = (TextView) globalSearchResultsView.findViewById(R.id.txt_refine_search_icon);
                txt_refine_search_icon.setVisibility(View.GONE);

            }

        }



        // The position maps straight into mzSearchList, because the adapter is built on the same
        // list.
        globalSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                    public void onItemClick(AdapterView<?> a, View v, int position,
                                            long id) {
                HomeList selectedListItem = mzSearchList.get(position);
                getDetails(selectedListItem);
            }
        });




        // This fragment receives scroll events so that onScroll can load further pages.
        globalSearchListView.setOnScrollListener(this);
        registerForContextMenu(globalSearchListView);

        // Looked up again for both modes; the check below sets its final visibility and overrides
        // the GONE set in results mode.
        txt_refine_search_icon = (TextView) globalSearchResultsView.findViewById(R.id.txt_refine_search_icon);

        if (mzSearchList != null && mzSearchList.size() > 0) {
            txt_refine_search_icon.setVisibility(View.VISIBLE);
            txt_refine_search_icon.setTypeface(typeFace);
        }
        else {
            txt_refine_search_icon.setVisibility(View.GONE);
        }

        // Reads the first row, which exists whenever the icon is visible. The filter screen opens
        // when facetAttrs is non-empty or the first row carries facets. It receives the current
        // key, attributes, selections and total, and its result comes back to onActivityResult
        // under 2448.
        txt_refine_search_icon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                boolean isFacetExists = false;
                if (mzSearchList.get(0).getFacets() != null && mzSearchList.get(0).getFacets().length > 0) {
                    isFacetExists = true;
                }

                if ((facetAttrs != null && facetAttrs.size() > 0) || isFacetExists) {
                    Intent switchIntent = new Intent(((AppCompatActivity) getActivity()), FilterResultsActivity.class);
                    switchIntent.putExtra("FACET_RES_JSON", new Gson().toJson(mzSearchList.get(0).getFacets()).toString());
                    switchIntent.putExtra("SEARCH_KEY", mSearckKey);
                    switchIntent.putExtra("RESULT_ATTR_ARRAY", new Gson().toJson(resultAttr));
                    switchIntent.putExtra("FACET_ATTR_ARRAY", new Gson().toJson(facetAttrs));
                    switchIntent.putExtra("KEY_WORD", mSearckKey);
                    switchIntent.putExtra("SEL_FACET_MAP", new Gson().toJson(selFacetMap));
                    switchIntent.putExtra("SEL_QUERY_MAP", new Gson().toJson(selQueryMap));
                    switchIntent.putExtra("SEL_QUERY_ATTR_LIST", new Gson().toJson(selQueryAttrList));
                    switchIntent.putExtra("TOTAL_COUNT", "" + totalNumRecors);
                    switchIntent.putExtra("ENTITY_NAME", extras.getString("entityName", ""));
                    switchIntent.putExtra("ZEROTH_HOME_LIST", new Gson().toJson(mzSearchList.get(0)));
                    startActivityForResult(switchIntent, 2448);

                } else {
                    Toast.makeText(((AppCompatActivity) getActivity()), " Cannot load Filter !", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Both flags are set only after the view is fully built. This changes how later
        // getSearchData and onResume calls behave.
        oncretealreadyCalled = true;

        isFormsAlreadyLoaded=true;
        return globalSearchResultsView;


    }


    /**
     * Initializing action bar : add a editText and back arrow and attach an onClickListener for back arrow to go back on Global Search Landing Screen
     */

    private void initializeActionBar() {


        // The action bar comes from the static instance of whichever activity hosts the fragment.
        // Its custom view must contain the back, search field, clear, favourite and keyword layout
        // views.
        if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
            actionBar = MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance().getSupportActionBar();
        }else{
            actionBar = MZGlobalSearchActivity.getMZGlobalSearchActivityInstance().getSupportActionBar();
        }
        Button buttonBackArrow = (Button) actionBar.getCustomView().findViewById(R.id.back_arrow);
        final EditText searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.searchfield);
        Button buttonClearText = (Button) actionBar.getCustomView().findViewById(R.id.button_clear_txt);
        buttonFavourite = (Button) actionBar.getCustomView().findViewById(R.id.button_favourite);
        final LinearLayout mainLayout = (LinearLayout) actionBar.getCustomView().findViewById(R.id.layout_dynamic_keywords_display);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);


        buttonBackArrow.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.action_bar_back_arrow_color));
        buttonClearText.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.action_bar_clear_text_color));

        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), buttonBackArrow);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(),buttonClearText);

        // The text field starts hidden, and the keyword chip row is shown in its place.
        searchEditText.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);



        if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
            CXBranding.getInstance().setDynamicLayoutBGColor(MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(), mainLayout);
        }else{
            CXBranding.getInstance().setDynamicLayoutBGColor(MZGlobalSearchActivity.getMZGlobalSearchActivityInstance(), mainLayout);
        }


        buttonFavourite.setTypeface(typeFace);
        // No favourite button is shown for an empty search key.
        if(this.mSearckKey == null || this.mSearckKey.isEmpty()){
            buttonFavourite.setVisibility(View.GONE);
        }else{
            buttonFavourite.setVisibility(View.VISIBLE);
        }
        if(isFavourite){
            buttonFavourite.setText(((AppCompatActivity)getActivity()).getResources().getString(R.string.ICON_FAVOURITE));
            buttonFavourite.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.favorite_icon_selected_color));
        }else {
            buttonFavourite.setText(((AppCompatActivity)getActivity()).getResources().getString(R.string.ICON_NOT_FAVOURITE));
            buttonFavourite.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.favorite_icon_color));
        }


        // Each tap flips the icon and stores the new flag for the current key through
        // setFavourite.
        buttonFavourite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                if(isFavourite){
                    buttonFavourite.setText(((AppCompatActivity)getActivity()).getResources().getString(R.string.ICON_NOT_FAVOURITE));
                    buttonFavourite.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.favorite_icon_color));
                    setFavourite(false);
                }else{
                    buttonFavourite.setText(((AppCompatActivity)getActivity()).getResources().getString(R.string.ICON_FAVOURITE));
                    buttonFavourite.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.favorite_icon_selected_color));
                    setFavourite(true);
                }

            }
        });

        // The chips sit in a horizontal scroll view so that long keys can scroll sideways.
        HorizontalScrollView horizontalScroll = new HorizontalScrollView((AppCompatActivity) getActivity());
        horizontalScroll.setHorizontalScrollBarEnabled(false);

        final LinearLayout linearLayout = new LinearLayout((AppCompatActivity) getActivity());

        if (mSearckKey != null && !mSearckKey.isEmpty()) {

            final String[] splitted;

            // A key containing a double quote is tokenised by CommonUtilities. Any other key is
            // split on runs of whitespace: "red  pump" gives two chips, and a leading space adds
            // an empty first token.
            if (mSearckKey.contains("\"")) {
                splitted = CommonUtilities.getInstance().getSearchKeyTokensArray(this.mSearckKey);
            } else {
                splitted = mSearckKey.split("\\s+");
            }

            for (int index = 0; index < splitted.length; index++) {

                LinearLayout.LayoutParams mainLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayoutLayoutParams.setMargins(0, 0, 20, 0);

                final LinearLayout dynamicLayout = new LinearLayout((AppCompatActivity) getActivity());
                // The chip's id is its token index, which the close handler uses to find its slot
                // in splitted.
                dynamicLayout.setId(index);

                dynamicLayout.setLayoutParams(mainLayoutLayoutParams);
                dynamicLayout.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.search_keyword_bg_color));
                dynamicLayout.setOrientation(LinearLayout.HORIZONTAL);
                dynamicLayout.setGravity(Gravity.CENTER_VERTICAL);
                dynamicLayout.setPadding(5, 10, 5, 10);
                dynamicLayout.setBackgroundResource(R.drawable.round_corner_global_search);
                if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
                    CXBranding.getInstance().setDynamicKeyWordsBGColor(MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(), dynamicLayout);
                }else{
                    CXBranding.getInstance().setDynamicKeyWordsBGColor(MZGlobalSearchActivity.getMZGlobalSearchActivityInstance(), dynamicLayout);
                }


                LinearLayout.LayoutParams textView1LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView1LayoutParams.setMargins(10, 5, 5, 5);
                TextView textView = new TextView((AppCompatActivity) getActivity());

                textView.setText(splitted[index]);

                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.search_keyword_color));

                if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
                    CXBranding.getInstance().setDynamicKeyWordsTextColor(MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(), textView);
                }else{
                    CXBranding.getInstance().setDynamicKeyWordsTextColor(MZGlobalSearchActivity.getMZGlobalSearchActivityInstance(), textView);
                }

                textView.setLayoutParams(textView1LayoutParams);


                final TextView textView1 = new TextView((AppCompatActivity) getActivity());
                textView1.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.ICON_CLOSE_CIRCLE));
                textView1.setTypeface(typeFace);
                textView1.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.search_keyword_cross_color));
                textView1.setGravity(Gravity.CENTER);
                if((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity){
                    CXBranding.getInstance().setDynamicKeyWordsTextColor(MZGlobalSearchResultDisplayActivity.getMZGlobalSearchResultDisplayActivityInstance(), textView1);
                }else{
                    CXBranding.getInstance().setDynamicKeyWordsTextColor(MZGlobalSearchActivity.getMZGlobalSearchActivityInstance(), textView1);
                }
                textView1.setLayoutParams(textView1LayoutParams);

                // Closing a chip nulls its token, removes the chip and rebuilds the key from the
                // remaining tokens, each prefixed with a space. For example, [red, pump, valve]
                // minus pump gives " red valve", which is trimmed further down.
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        splitted[dynamicLayout.getId()] = null;
                        linearLayout.removeView(dynamicLayout);
                        mSearckKey = "";
                        for (int index = 0; index < splitted.length; index++) {
                            if (splitted[index] != null) {
                                mSearckKey = mSearckKey + " " + splitted[index];
                            }

                        }

                        // With no chips left, the keyword entry fragment replaces this one.
                        if (linearLayout.getChildCount() == 0) {
                            searchEditText.setText("");
                            mainLayout.setVisibility(View.GONE);
                            Fragment searchKeyWordsFragment = new MZSearchKeyWordsFragment();
                            searchKeyWordsFragment.setArguments(extras);
                            getFragmentManager().beginTransaction().replace(R.id.display_result, searchKeyWordsFragment).commit();
                        }else {

                            if (mSearckKey != null && !mSearckKey.isEmpty()) {

                                int isFav = 0;

                                mSearckKey = mSearckKey.trim();
                                // A known key keeps its stored favourite flag. A new key is saved
                                // with flag 0, so the button shows it as not a favourite.
                                if (mydbhelper.isExist(mSearckKey)) {
                                    isFav = mydbhelper.isFavourite(mSearckKey);
                                } else {
                                    isFav = 0;
                                    mydbhelper.saveKeyWord(mSearckKey.trim(), isFav);
                                }

                                if (isFav == 0) {
                                    isFavourite = false;
                                    buttonFavourite.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.ICON_NOT_FAVOURITE));
                                    buttonFavourite.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.favorite_icon_color));
                                } else {
                                    isFavourite = true;
                                    buttonFavourite.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.ICON_FAVOURITE));
                                    buttonFavourite.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.favorite_icon_selected_color));

                                }
                            }

                            // A new search from page 1, so the success handler replaces the rows.
                            mPdiPageIndex = 1;
                            getSearchData();

                        }

                    }
                });

                dynamicLayout.addView(textView);
                dynamicLayout.addView(textView1);

                // Tapping a chip opens the keyword entry fragment with the whole current key in
                // the text field.
                dynamicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        searchEditText.setText(mSearckKey);
                        searchEditText.setSelection(mSearckKey.length());
                        mainLayout.setVisibility(View.GONE);
                        Fragment searchKeyWordsFragment = new MZSearchKeyWordsFragment();
                        searchKeyWordsFragment.setArguments(extras);
                        getFragmentManager().beginTransaction().replace(R.id.display_result, searchKeyWordsFragment).commit();
                    }
                });


                linearLayout.addView(dynamicLayout);

            }
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            horizontalScroll.addView(linearLayout);
            mainLayout.addView(horizontalScroll);

        }


        // When the selected lookup tab hides search, a tap only disables the text field. Otherwise
        // the tap switches to keyword entry.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                LookupTabItem selectedTab = null;
                if (extras != null && extras.getString("SELECTED_LOOKUP_TAB_ITEM") != null) {
                    selectedTab = new Gson().fromJson(extras.getString("SELECTED_LOOKUP_TAB_ITEM"), LookupTabItem.class);
                }

                //search not allowed
                if (selectedTab != null && selectedTab.isHideSearch()) {
                    searchEditText.setEnabled(false);
                } else {

                    searchEditText.setText(mSearckKey);
                    searchEditText.setSelection(mSearckKey.length());
                    mainLayout.setVisibility(View.GONE);
                    Fragment searchKeyWordsFragment = new MZSearchKeyWordsFragment();
                    // Nulling search_request in the shared extras makes getSearchData build a
                    // keyword search instead of replaying the stored request, here and in any
                    // fragment given this bundle.
                    extras.putString("search_request",null);
                    searchKeyWordsFragment.setArguments(extras);
                    getFragmentManager().beginTransaction().replace(R.id.display_result, searchKeyWordsFragment).commit();
                }
            }
        });


        buttonBackArrow.setTypeface(typeFace);

        buttonClearText.setTypeface(typeFace);

        buttonClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                mainLayout.setVisibility(View.GONE);
                Fragment searchKeyWordsFragment = new MZSearchKeyWordsFragment();
                searchKeyWordsFragment.setArguments(extras);
                getFragmentManager().beginTransaction().replace(R.id.display_result, searchKeyWordsFragment).commit();

            }
        });


        // Back swaps in the keyword fragment and then finishes the activity.
        buttonBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mainLayout.setVisibility(View.GONE);
                Fragment searchKeyWordsFragment = new MZSearchKeyWordsFragment();
                searchKeyWordsFragment.setArguments(extras);
                getFragmentManager().beginTransaction().replace(R.id.display_result, searchKeyWordsFragment).commit();

                getActivity().finish();


            }
        });

        // Any editor action searches the typed text from page 1. Returning false lets the default
        // action handling continue.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                mSearckKey = searchEditText.getText().toString();
                mPdiPageIndex = 1;
                getSearchData();

                return false;
            }
        });

    }






    /**
     * Forwards the row to the hosting activity's showDetails. Under any other activity the click
     * does nothing.
     */
    public void getDetails(HomeList selectedListItem ) {

        if ((AppCompatActivity) getActivity() instanceof MZGlobalSearchResultDisplayActivity) {
            ((MZGlobalSearchResultDisplayActivity) getActivity()).showDetails(selectedListItem);
        }
        else if ((AppCompatActivity) getActivity() instanceof MZGlobalSearchActivity) {
            ((MZGlobalSearchActivity) getActivity()).showDetails(selectedListItem);
        }



    }


    /**
     * method show no internet connection dialog if internet connection not available
     **/

    private void showNoInternetConnectionDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, getActivity().getString(R.string.info), getActivity().getString(R.string.MSG_NETWORK_MSG), getActivity().getString(R.string.MSG_OK));
    }



    /**
     * Handles the Failure Case and display the proper message
     */
    public void handleFailureCase(ResponseMeta meta){
        // Shows a generic "No Results Found" only when meta carries at least one app message;
        // otherwise no dialog appears.
        if ( meta != null && meta.getAppMessages().size() > 0){
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getActivity().getString(R.string.info), "No Results Found", getActivity().getString(R.string.MSG_OK));
        }

    }



    private void showServerConnectionFailedDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, getActivity().getString(R.string.info), getActivity().getString(R.string.cannot_connect_server), getActivity().getString(R.string.MSG_OK));
    }



    /**
     * Calls Search API of Server with the current search key.
     */

    private void getSearchData() {

        // A stored search_request in the extras takes priority and is replayed by doSearch.
        // Otherwise a GloabalSearch is built from the key, the attributes, the facets and the
        // selections.
        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
            if(extras!=null && extras.get("search_request")!=null){
                doSearch(extras.get("search_request").toString());
            }else{
                GloabalSearch globalSearch = new GloabalSearch(this.mSearckKey, resultAttr, facetAttrs, selFacetMap, selQueryMap, selQueryAttrList, globalSearchListener);
                Bundle bundle = new Bundle();
                bundle.putString("entityName", extras.getString("entityName", ""));
                // After onCreateView, the request carries int pageIndex and pageSize. For example,
                // a resume with three pages loaded sends page 1 with size 60. The fields are then
                // reset: size to 20, the index to the current page, and the focus to the first
                // visible row.
                if (oncretealreadyCalled) {
                    bundle.putInt("pageIndex", tempPageIndex);
                    bundle.putInt("pageSize", tempRecordsPerPage);
                    tempRecordsPerPage = 20;
                    tempPageIndex = this.mPdiPageIndex;
                    mFocusedIndex = this.firstVisibleItem;

                } else {
                    bundle.putString("pageIndex", String.valueOf(this.mPdiPageIndex));
                }


                // The selected attribute triple is forwarded only when all three keys are present.
                if (extras != null && extras.containsKey("SELECTED_ATTR_NAME") && extras.containsKey("SELECTED_ATTR_TYPE")
                        && extras.containsKey("SELECTED_ATTR_TYPE_VAL")) {

                    bundle.putString("SELECTED_ATTR_NAME", extras.getString("SELECTED_ATTR_NAME"));
                    bundle.putString("SELECTED_ATTR_TYPE", extras.getString("SELECTED_ATTR_TYPE"));
                    bundle.putString("SELECTED_ATTR_TYPE_VAL", extras.getString("SELECTED_ATTR_TYPE_VAL"));

                }
                globalSearch.getSearchResult((AppCompatActivity) getActivity(), bundle, false);
            }

        } else {
            showNoInternetConnectionDialog();
        }


    }




    /**
     * Sets the favourite flag of the current search key in local DB.
     */
    private void setFavourite(boolean isFavourite) {
        // Stores 1 or 0 for the current key in the local DB, then mirrors the flag in the field.
        if(isFavourite){
            mydbhelper.setFavourite(mSearckKey, 1);
        }else{
            mydbhelper.setFavourite(mSearckKey, 0);
        }
        this.isFavourite =isFavourite;
    }




    /**
     * Handles the onResume event of Global Search Result Fragment by setting current Fragment to NavigationHandler
     */
    @Override
    public void onResume() {
        // Registers this fragment with the NavigationHandler before the reload decision.
        NavigationHandler.getInstance().setCurrentFragment(this);
        super.onResume();

        /*Call API to get search data if all the filter are removed.**/

        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(),"FEATURE_SUPPORT_REFINE_INBOX_SEARCH")){

            // When the refine feature is on and any filter selection is non-empty, the resume
            // keeps the filtered rows and skips the reload.
            if(selFacetMap!=null && selFacetMap.size()>0){

                return;
            }else if(selQueryMap!=null && selQueryMap.size()>0){

                return;
            }else if( selQueryAttrList!=null && selQueryAttrList.size()>0){
                return;
            }
        }

            // Later resumes reload every page seen so far in a single page-1 request: three pages
            // give a page size of 3 × 20 = 60.
            if(!isFormsAlreadyLoaded){
                tempRecordsPerPage=(mPdiPageIndex * mRecordsPerPage);
                getSearchData();
            }else{
                isFormsAlreadyLoaded=false;
            }
    }


    /**
     * Handles the onPause event of Global Search Result Fragment by setting the page index of  Result list
     */
    @Override
    public void onPause() {

        // tempPageIndex returns to 1 on every pause.
        super.onPause();

        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(),"FEATURE_SUPPORT_REFINE_INBOX_SEARCH")){

            if(selFacetMap!=null && selFacetMap.size()>0){
                tempPageIndex = 1;
                return;
            }else if(selQueryMap!=null && selQueryMap.size()>0){
                tempPageIndex = 1;
                return;
            }else if( selQueryAttrList!=null && selQueryAttrList.size()>0){
                tempPageIndex = 1;
                return;
            }

        }
        tempPageIndex=1;
        // The list is dropped only when no refine filter is kept, so the next response builds a
        // fresh list.
        mzSearchList = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Saves the first visible row so the success handler can restore the position.
        this.firstVisibleItem = firstVisibleItem;
        // loadMore is true once the last visible row reaches the end of the list. pageCount is the
        // number of full 20-row pages loaded, rounded down.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        int pageCount=0;
        pageCount = totalItemCount/20;
        // load the next page once the end of the list is reached while scrolling down
        if(loadMore && 	totalItemCount > 0){
            // Loads the next page only when scrolling down (the first visible row moved past
            // prevVisibleItem) and while mPdiPageIndex is at most pageCount. At page 2 with 40
            // rows this asks for page 3; at page 3 with 45 rows it asks for nothing more.
            if(prevVisibleItem!=firstVisibleItem){
                if(prevVisibleItem<firstVisibleItem){
                    if(mPdiPageIndex<= pageCount){
                        mPdiPageIndex = mPdiPageIndex + 1;
                        tempPageIndex = this.mPdiPageIndex;
                        getSearchData();
                    }
                }
                prevVisibleItem=firstVisibleItem;
            }

        }


    }

    /**
     * Last first-visible row seen at the list end, which tells onScroll the scroll direction. It
     * starts at 0.
     */
    int prevVisibleItem;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 2448 with data is handled, and the rows are
        // replaced only when the four checked extras are present.
        if ( requestCode == 2448 && resultCode == Activity.RESULT_OK  && data!=null ) {
            isFrmFacetSearch=true;
            if ( data.hasExtra("SEARCH_RES_JSON") && data.hasExtra("RESULT_COUNT") && data.hasExtra("SEL_FACET_MAP") && data.hasExtra("SEL_QUERY_MAP") ) {
                mzSearchList = new Gson().fromJson(data.getExtras().getString("SEARCH_RES_JSON"), new TypeToken<List<HomeList>>(){}.getType());
                searchList=new HomeList[mzSearchList.size()];
                searchList=mzSearchList.toArray(searchList);
                txt_no_of_records.setText("Records "+ data.getExtras().getString("RESULT_COUNT") );
                try{
                    // The count arrives as a string and is trimmed before parsing. A parse failure
                    // keeps the previous total.
                    totalNumRecors=Long.parseLong(data.getExtras().getString("RESULT_COUNT").trim());
                }catch(Exception e){

                }
                selFacetMap=new Gson().fromJson(data.getExtras().getString("SEL_FACET_MAP"),selFacetMap.getClass());
                selQueryMap=new Gson().fromJson(data.getExtras().getString("SEL_QUERY_MAP"),selQueryMap.getClass());
                selQueryAttrList=new Gson().fromJson(data.getExtras().getString("SEL_QUERY_ATTR_LIST"),selQueryAttrList.getClass());
                // The existing adapter is given the new rows in place instead of being rebuilt.
                globalSearchResultsDisplayAdapter.updateResults(mzSearchList);
                // Paging restarts, so the next scroll load asks for page 2 of the filtered search.
                mPdiPageIndex = 1;
                tempPageIndex = 1;
                globalSearchListView.smoothScrollToPosition(0);

                // The refine icon turns gray when no facet, query value or query attribute is
                // selected, and takes the selected-tab colour otherwise.
                if ( (selFacetMap == null || selFacetMap.size() == 0) && (selQueryMap == null || selQueryMap.size() == 0) && (selQueryAttrList == null || selQueryAttrList.size() == 0)) {
                    txt_refine_search_icon.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.gray));
                } else {
                    txt_refine_search_icon.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.CC_selected_tab_Color));
                }
            }
        }


    }

    public void doSearch(String searchParams ) {

        // A normal call asks for the current page with 20 rows. After onResume has enlarged
        // tempRecordsPerPage it asks for page 1 with that size: page 3 with 60 becomes page 1,
        // size 60.
        int pageIndex = mPdiPageIndex;
        int pageSize = 20;
        if (tempRecordsPerPage > 20) {
            pageIndex = 1;
            pageSize = tempRecordsPerPage;
        }
        tempRecordsPerPage = 20;
        if ( searchParams != null ) {
            Gson gson = new Gson();
            SearchRequest searchRequest = gson.fromJson(searchParams, SearchRequest.class);
            // The stored request is parsed again on every call, and its page index and page size
            // are overwritten with the current page, or with page 1 and the enlarged size for a
            // reload from onResume.
            searchRequest.setPageIndex(Long.parseLong(String.valueOf(pageIndex)));
            searchRequest.setPageSize(pageSize);
            // Without attributes the edited request is not serialised again, so postString keeps
            // its stored page values. The pageIndex and pageSize bundle entries are still sent.
            if (resultAttr != null && resultAttr.length > 0) {
                setResultDefForSearchRequest(searchRequest, resultAttr );
                searchParams = gson.toJson(searchRequest);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("postString", searchParams);
        bundle.putInt("pageIndex", pageIndex);
        bundle.putInt("pageSize", pageSize);
        // Completion goes to globalSearchListener, so replayed requests and keyword searches share
        // one result handler.
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                globalSearchListener.onSearchTaskCompleted(mizeResponse);
            }
        };
        GlobalSearchAsyncTaskManager globalSearchAsyncTaskManager = new GlobalSearchAsyncTaskManager((AppCompatActivity) getActivity(), bundle, asyncTaskListener);
        globalSearchAsyncTaskManager.execute();
    }

    private  void setResultDefForSearchRequest( SearchRequest searchRequest, ResultAttribute[] resultAttributes ) {

        // Creates the result definition and its attribute list when they are missing, then appends
        // one SearchResponseAttribute per result attribute with its fields copied. Attributes
        // already in the stored request stay ahead of these.
        if ( resultAttributes != null && resultAttributes.length > 0 ) {
            if ( searchRequest != null ) {
                if ( searchRequest.getResultDefn() == null ) {
                    searchRequest.setResultDefn( new SearchMeta() );
                }
                if ( searchRequest.getResultDefn().getAttributes() == null ) {
                    searchRequest.getResultDefn().setAttributes( new ArrayList<SearchResponseAttribute>() );
                }

            }
            SearchResponseAttribute searchResponseAttribute = null;
            for ( int index =0; index < resultAttributes.length; index++) {
                searchResponseAttribute = new SearchResponseAttribute();
                searchResponseAttribute.setName( resultAttributes[index].getName() );
                searchResponseAttribute.setType( resultAttributes[index].getType() );
                searchResponseAttribute.setLabel( resultAttributes[index].getLabel() );
                searchResponseAttribute.setHidden( resultAttributes[index].getHidden() );
                searchResponseAttribute.setActive( resultAttributes[index].getActive() );
                searchResponseAttribute.setAlignment( resultAttributes[index].getAlignment() );
                searchResponseAttribute.setSortable( resultAttributes[index].getSortable() );
                searchResponseAttribute.setLabelCode( resultAttributes[index].getLabelCode() );
                searchResponseAttribute.setDisplayType( resultAttributes[index].getDisplayType() );
                searchResponseAttribute.setSearchable( resultAttributes[index].getSearchable() );
                searchRequest.getResultDefn().getAttributes().add( searchResponseAttribute );
            }

        }
    }




}
