/*
 * Shows a searchable list of knowledge-center summary records and opens the right viewer for the
 * row the user taps. The list comes from KCGetSummeryListAsyncTaskPost, with the item source in
 * KnowledgeCenterSpecs mapped to a document type code (FT, OM, SB, WSM or AI). For operator and
 * workshop manuals, a tap asks KCGetIndexFileAsyncTaskPost for an index page URL.
 * DownloadImageTask then fetches and rewrites that page off the main thread, and opens
 * KCIndexWebViewActivity. For every other source, a tap builds a SearchRequest and opens
 * GlobalSearchResultDisplayActivity. The click handler stores the tapped row in selectedRecord,
 * which the download task reads later; the rewritten page and its topic URLs are left in two
 * static fields that onDestroy clears.
 */
package com.selvimex.knowledgecenter.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.EditTextClearWatcher;
import com.selvimex.domain.Filters;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.assests.DashboardRecord;
import com.selvimex.knowledgecenter.R;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.adapter.KCSummeryListAdapter;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetIndexFileAsyncTaskPost;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetSummeryListAsyncTaskPost;
import com.selvimex.knowledgecenter.common.KCHtmlListener;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class KCSummeryListFragment extends Fragment{
    private ListView summeryListView;
    /**
     * Replaced on each successful list response and handed to the adapter, so a click position
     * indexes the same record the row shows.
     */
    ArrayList<DashboardRecord> dashBoardList;
    /**
     * JSON array of the topic URLs from the last rewritten index page. It is static, so it stays
     * set after this instance until onDestroy clears it.
     */
    public static String LIST_OF_URLS;
    /**
     * HTML of the last rewritten index page, serialized in onPostExecute. Static like LIST_OF_URLS
     * and cleared with it in onDestroy.
     */
    public static String DOCUMENT;
    /**
     * Holds the last keyword passed to performQuickSearch.
     */
    String qvKeyWord;
    EditText kc_search_edit_txt;
    TextView kc_search_et_close_btn;
    TextView kc_search_icon;

    LinearLayout ll_kc_main;
    Typeface typeFace;


    /**
     * Last non-empty index page URL reported by the index-file task; it is written just before the
     * page download starts.
     */
    String indexURl="";
    /**
     * Parsed index page. getUrlFromHtml writes it on the background thread and onPostExecute
     * serializes it. A failed fetch leaves the earlier value in place, but then no URLs are found
     * and nothing reads it.
     */
    Document  document;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kc_summery_layout, container, false);
        // The same asset typeface goes to the search icon and to the clear-button watcher, so both
        // render from one font file loaded per view creation.
        typeFace=Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance().getActivityInstance().getAssets(), "fonts/ccmize.ttf");

        summeryListView  = (ListView)view.findViewById(R.id.summeryListView);

        kc_search_icon = (TextView) view.findViewById(R.id.kc_search_icon);
        kc_search_icon.setTypeface(typeFace);

        kc_search_edit_txt = (EditText) view.findViewById(R.id.kc_search_edit_txt);
        kc_search_et_close_btn = (TextView) view.findViewById(R.id.kc_search_et_close_btn);

        // The host activity's title is taken from the smart block name in KnowledgeCenterSpecs,
        // not from this fragment's arguments.
        KnowledgeCenterSpecs.getInstance().activityInstance.setTitle(KnowledgeCenterSpecs.getInstance().getSmartBlockName());

        // Links the close button to the search field through the shared clear watcher, using the
        // same typeface as the icon.
        EditTextClearWatcher.getInstance().clearEditTextWithButton(kc_search_edit_txt,kc_search_et_close_btn,typeFace);

        // The first load runs before any user input and sends an empty series_text. Later loads
        // send whatever is typed in the search field.
        getSummeryList("");
        ll_kc_main=(LinearLayout)view.findViewById(R.id.ll_kc_main_summery);

        // The plain white background is applied only when the background-image feature is not
        // included for this activity; otherwise the layout's own background stays.
        if (!AccessControlManager.getInstance().isFeatureIncluded(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "FEATURE_BACKGROUND_IMAGE")) {

            ll_kc_main.setBackgroundColor(KnowledgeCenterSpecs.getInstance().getActivityInstance().getResources().getColor(R.color.white));
        }

        summeryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Checks that a list has loaded and holds a record at the tapped row before
                // reading it. A tap before the first successful response does nothing.
                if(dashBoardList!=null && dashBoardList.size()>0 && dashBoardList.size() >= position && dashBoardList.get(position)!=null){
                    // Kept in a field because the download task reads it later, both to retitle
                    // the page and to build the search request for the web view.
                    selectedRecord=dashBoardList.get(position);

                    // Operator and workshop manuals open through the index page flow. Every other
                    // item source, compared case-insensitively, goes straight to global search
                    // results.
                    if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                        // A manual record whose count is 0 opens nothing.
                        if(selectedRecord==null || selectedRecord.getCount()!=0){
                            getIndexHtmlFile(selectedRecord);
                        }
                    }else {
                        getKnowledgeObjInfo(selectedRecord);
                    }
                }
            }
        });

        // The icon tap and the keyboard search action both reload the list with the current text,
        // so the two entry points behave the same.
        kc_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(kc_search_edit_txt.getText()!=null){
                    getSummeryList(kc_search_edit_txt.getText().toString());
                }
            }
        });



        // Only IME_ACTION_SEARCH triggers a reload; other editor actions pass through untouched.
        kc_search_edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                   if(kc_search_edit_txt.getText()!=null){
                       getSummeryList(kc_search_edit_txt.getText().toString());
                   }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs after the reload starts.
                return false;
             }
        });


        displayLocalizationLabels();

        return view;
    }

    /**
     * Display localizable messages
     */
    private void displayLocalizationLabels() {
        // The hint text is resolved through LocalizationHelper from a label resource and a
        // default-text resource.
        kc_search_edit_txt.setHint(LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) getActivity(),
                R.string.label_kc_hint_search_publications, R.string.kc_hint_search_publications));
    }

    /**
     * Map-keyed version of the index request. It reads brandCode, seriesCode and publicationID by
     * the same keys getHashMapList writes. It is otherwise the same as the DashboardRecord
     * overload below: it builds request args, runs the index-file task on the shared thread pool,
     * and starts the page download when a URL comes back. Any exception while setting up is
     * printed and swallowed, so the tap has no visible effect.
     */
    private void getIndexHtmlFile(Map<String, String> seriesList){
        try {
            KCHtmlListener  kcHtmlListener = new KCHtmlListener() {
                @Override
                public void onTaskCompleted(String url) {

                    // A null or empty URL ends the flow silently: no dialog, no spinner, no
                    // screen.
                    if(url!=null && !url.isEmpty()){

                        indexURl=url;

                        DownloadImageTask downloadImageTaskCall = new DownloadImageTask();
                        // execute() runs the download on AsyncTask's default serial executor, not
                        // on AsyncTaskManager.THREAD_POOL like the index request.
                        downloadImageTaskCall.execute(new String[]{url});
                    }
                }
            };
            // Every key is optional, and a missing value simply leaves its key out of the bundle.
            Bundle args = new Bundle();
            if(seriesList!=null){
                if(seriesList.get("brandCode")!=null){
                    args.putString("brandCode",seriesList.get("brandCode"));
                }
                if(seriesList.get("seriesCode")!=null){
                    // The series code is sent under the key subcategoryNames, the same name the
                    // search requests use for it.
                    args.putString("subcategoryNames",seriesList.get("seriesCode"));
                }
                if(seriesList.get("publicationID")!=null){
                    args.putString("publicationID",seriesList.get("publicationID"));
                }
                // documentTypes is set only for the two manual sources, and only when a record was
                // given. Any other source sends no document type.
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                    args.putString("documentTypes", "OM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    args.putString("documentTypes", "WSM");
                }
            }
            KCGetIndexFileAsyncTaskPost kcImageAsyncTask=new KCGetIndexFileAsyncTaskPost((AppCompatActivity)getActivity(),kcHtmlListener,args);
            kcImageAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The overload the click handler calls. It has the same args, listener and executor handling
     * as the Map version, with the values read through DashboardRecord getters.
     */
    private void getIndexHtmlFile(DashboardRecord seriesList){
        try {
            KCHtmlListener  kcHtmlListener = new KCHtmlListener() {
                @Override
                public void onTaskCompleted(String url) {

                    if(url!=null && !url.isEmpty()){
                        indexURl=url;
                        DownloadImageTask downloadImageTaskCall = new DownloadImageTask();
                        downloadImageTaskCall.execute(new String[]{url});
                    }
                }

            };
            Bundle args = new Bundle();
            if(seriesList!=null){
                if(seriesList.getBrandCode()!=null){
                    args.putString("brandCode",seriesList.getBrandCode());
                }
                if(seriesList.getSeriesCode()!=null){
                    args.putString("subcategoryNames",seriesList.getSeriesCode());
                }
                if(seriesList.getPublicationID()!=null){
                    args.putString("publicationID",seriesList.getPublicationID());
                }
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                    args.putString("documentTypes", "OM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    args.putString("documentTypes", "WSM");
                }
            }
            KCGetIndexFileAsyncTaskPost kcImageAsyncTask=new KCGetIndexFileAsyncTaskPost((AppCompatActivity)getActivity(),kcHtmlListener,args);
            kcImageAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches and rewrites the index page in the background while a blocking spinner shows. Only
     * the first parameter is used. When at least one topic URL is found, the web view activity
     * opens with the search request, the title and the first URL.
     */
    private class DownloadImageTask extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {
        private ProgressDialog progressDialog;


        @Override
        protected ArrayList<String> doInBackground(String... params) {

            return getUrlFromHtml(params[0]);
        }

        @Override
        protected void onPreExecute() {

            // The dialog uses the fragment's activity, so the task expects the fragment to still
            // be attached when it starts.
            progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
            String loadingPlsWaitLabel = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
            // Falls back to the packaged loading string when no localized loading message has been
            // loaded.
            if (loadingPlsWaitLabel == null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_loading));
            } else {
                progressDialog.setMessage(loadingPlsWaitLabel);
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the fetch runs and must
            // wait for onPostExecute.
            progressDialog.setCancelable(false);

            // Showing a dialog on a finishing activity fails to attach a window, so the spinner is
            // skipped then.
            if(!getActivity().isFinishing() && progressDialog!=null) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            try {
                // Dismissed only while the activity is alive, for the same window reason that
                // applies when showing it.
                if (progressDialog != null && !getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }

                // An empty list (failed fetch, or no absolute topic links) opens nothing and shows
                // no message.
                if (result != null && result.size() > 0) {
                    Gson gson=new Gson();
                    Intent indexIntent=new Intent((AppCompatActivity)getActivity(),KCIndexWebViewActivity.class);

                    // Reads selectedRecord at completion time, so the request reflects the row
                    // stored when this runs.
                    indexIntent.putExtra("search_request", gson.toJson(getSearchRequestForKnowledgeObj(selectedRecord)));
                    indexIntent.putExtra("title", getLocalizationString());
                    // The full URL list goes through the static field. The intent carries only the
                    // first URL, including its _ref_ suffix.
                    LIST_OF_URLS = gson.toJson(result);
                    indexIntent.putExtra("inner_url",result.get(0));
                    // document was written on the background thread. AsyncTask runs onPostExecute
                    // after doInBackground, so the edits made there are visible here.
                    if(document!=null){
                        DOCUMENT = document.toString();
                    }
                    // Started from the fragment, so the fragment must still be attached here; the
                    // surrounding catch only prints a failure.
                    startActivity(indexIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the AsyncTask background thread, so it may block on the network. It fetches the page
     * with the app cookie, then edits the parsed document in place: it retitles the page,
     * repoints one stylesheet and renumbers the topic links. Any exception stops processing and
     * returns whatever URLs were already collected. An IOException on fetch therefore yields an
     * empty list, and no screen is opened.
     */
    private ArrayList<String> getUrlFromHtml(String val){

        ArrayList<String> urlList = new ArrayList<>();

        try {
            // Sends the app cookie as a raw Cookie header. Jsoup's get() performs the GET request
            // and parses the response into a Document in one call.
            document = Jsoup.connect(val).header("Cookie", CommonUtilities.getInstance().getAppCookie((AppCompatActivity) getActivity())).get();

            if (document != null) {

                // Only the first h1 with class titlebar is retitled, and only if its first child
                // node is text.
                Elements elementsTitle = document.select("h1.titlebar");

                if (elementsTitle != null && elementsTitle.size() > 0) {
                    Element title = elementsTitle.get(0);

                    if (title != null && title.childNodes() != null && title.childNodes().size() > 0) {
                        // If the first child is an element rather than text, this cast throws. The
                        // general catch then ends processing, and because links are collected
                        // later the returned list is empty.
                        TextNode titleTextNode = (TextNode) title.childNodes().get(0);
                        if (titleTextNode != null) {
                            // Title is built from the tapped record. Example: seriesName X100 and
                            // publicationID P42 give "X100 - P42"; publicationID ALL (any case)
                            // gives "X100"; a null seriesName with P42 gives " - P42"; no record
                            // gives an empty title.
                            String titleText = "";
                            if (selectedRecord != null) {
                                if(selectedRecord.getSeriesName()!=null){
                                    titleText= selectedRecord.getSeriesName();
                                }
                                if(selectedRecord.getPublicationID()!=null){
                                    if(selectedRecord.getPublicationID().equalsIgnoreCase("ALL")){
                                        titleText=titleText+"";
                                    }else {
                                        titleText=titleText+" - "+selectedRecord.getPublicationID();
                                    }
                                }
                            }
                            titleTextNode.text(titleText);
                        }
                    }
                }

                // Only link elements inside head are considered, so a stylesheet link placed in
                // body keeps its relative href.
                Elements headElements =  document.select("head");
                Elements linksElements = null;

                if(headElements!=null) {
                    linksElements = headElements.select("link");
                }
                // Point the first relative stylesheet link at its absolute location
                if(linksElements!=null) {
                     for (Element link : linksElements) {
                         // The href must equal the named file exactly, ignoring case. A path
                         // prefix or query string prevents the match.
                         if(link.attr("href")!=null && link.attr("href").equalsIgnoreCase("AGCOTopic.v3.css")){
                             link.attr("href","https://cdn.example/styles/AGCOTopic.v3.css");
                             break;
                         }
                    }
                }



                // Only anchors with an href inside li.topicref elements become topic URLs. Links
                // elsewhere in the page are left as they were.
                Elements  elementsbody = document.select("li.topicref");
                Elements  elementsA=new Elements();
                if(elementsbody!=null){
                    elementsA=elementsbody.select("a[href]");
                }
                if (elementsA != null && elementsA.size() > 0) {
                    for (int i = 0; i < elementsA.size(); i++) {
                        // Keeps only absolute links; the prefix check accepts both http and https.
                        // Relative links are skipped but still take up an index.
                        if (elementsA.get(i).attr("href").startsWith("http")) {
                            System.out.println("html urls--------------- "+elementsA.get(i).attr("href"));
                            urlList.add(elementsA.get(i).attr("href")+"_ref_"+i);
                            String navigationId=elementsA.get(i).attr("href")+"_ref_"+i;
                            // The link's href is rewritten to the same suffixed string that goes
                            // into the list, so each link in the page matches its list entry.
                            elementsA.get(i).attr("href", navigationId);
                            // Replaces any existing inline style on the link with one that only
                            // removes the underline.
                            elementsA.get(i).attr("style", "text-decoration:none");
                            // The element id is the same index as the href suffix.
                            elementsA.get(i).attr("id", String.valueOf(i));
                        }
                    }
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return urlList;
    }


    /**
     * Returns the display title for the current item source. The five known sources map
     * case-insensitively to a localized label resolved from a label key and a default text. Any
     * other source returns its raw item-source string, and a null source returns null.
     */
    private String getLocalizationString() {
        String localiseString = null;

        if (KnowledgeCenterSpecs.getInstance().getItemSrc() != null) {
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                localiseString = LocalizationHelper.getInstance().getLocaleString(getString(R.string.KC_Label_Fault_Codes), getString(R.string.fault_codes));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                localiseString = LocalizationHelper.getInstance().getLocaleString(getString(R.string.KC_Label_Operator_Manuals), getString(R.string.operator_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                localiseString = LocalizationHelper.getInstance().getLocaleString(getString(R.string.KC_Label_serviceBulletin), getString(R.string.service_bulletins));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                localiseString = LocalizationHelper.getInstance().getLocaleString(getString(R.string.KC_Label_Workshop_Manuals), getString(R.string.workshop_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                localiseString = LocalizationHelper.getInstance().getLocaleString(getString(R.string.KC_Label_Assembly_Instructions), getString(R.string.assembly_instructions));
            } else {
                localiseString = KnowledgeCenterSpecs.getInstance().getItemSrc();
            }
        }

        return localiseString;
    }


    /**
     * Map-keyed builder for the search request passed to the web view. Attributes are added in a
     * fixed order: an unnamed CONTAINS with empty value, subcategoryNames EQ the series code,
     * documentTypes EQ the source's code, then publicationIds EQ the publication when present. Any
     * exception returns null instead of a partial request.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(Map<String, String> seriesList) {

        SearchRequest searchReq= null;
        try {
            searchReq = new SearchRequest();

               List<SearchRequestAttribute> searchRequest=new ArrayList<>();

                SearchRequestAttribute searchFilterAttributeText=new SearchRequestAttribute();
                searchFilterAttributeText.setCondition("CONTAINS");
                searchFilterAttributeText.setValue("");
                searchRequest.add(searchFilterAttributeText);

                SearchRequestAttribute searchRequestAttribute=new SearchRequestAttribute();
                searchRequestAttribute.setCondition("EQ");
                // When the series code is missing the attribute is still added, just with no value
                // set.
                if(seriesList!=null && seriesList.get("seriesCode")!=null){
                    searchRequestAttribute.setValue(seriesList.get("seriesCode"));
                }
                searchRequestAttribute.setName("subcategoryNames");
                searchRequestAttribute.setType("STRING");
                searchRequest.add(searchRequestAttribute);

                SearchRequestAttribute searchDocTypeAttribute=new SearchRequestAttribute();
                searchDocTypeAttribute.setCondition("EQ");
                // A null item source throws here, and the catch returns null. An unknown source
                // leaves the documentTypes value and the entity name unset.
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
                    searchDocTypeAttribute.setValue("FT");
                    searchReq.setEntityName("KnowledgeFT");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    searchDocTypeAttribute.setValue("OM");
                    searchReq.setEntityName("KnowledgeOM");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
                    searchDocTypeAttribute.setValue("SB");
                    searchReq.setEntityName("KnowledgeSB");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    searchDocTypeAttribute.setValue("WSM");
                    searchReq.setEntityName("KnowledgeWSM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
                    searchDocTypeAttribute.setValue("AI");
                    searchReq.setEntityName("KnowledgeAI");
                }
                searchDocTypeAttribute.setName("documentTypes");
                searchDocTypeAttribute.setType("STRING");
                searchRequest.add(searchDocTypeAttribute);


                // Example: source SB_OPERATORMANUALS, series S1, publication P1 gives entity
                // KnowledgeOM and attributes [CONTAINS "", subcategoryNames EQ S1, documentTypes
                // EQ OM, publicationIds EQ P1].
                if(seriesList!=null && seriesList.get("publicationID")!=null){
                    SearchRequestAttribute publicationAttribute=new SearchRequestAttribute();
                    publicationAttribute.setName("publicationIds");
                    publicationAttribute.setType("STRING");
                    publicationAttribute.setCondition("EQ");
                    publicationAttribute.setValue(seriesList.get("publicationID"));
                    searchRequest.add(publicationAttribute);
                }

                //Set Facets here
                List<String> facets=new ArrayList<>();
                // The four facet names are fixed and do not depend on the item source or the
                // record.
                facets.add("brandNames");
                facets.add("categoryNames");
                facets.add("subcategoryNames");
                facets.add("models");
                searchReq.setFacets(facets);


            //Set Filters here
            List<Filters> filters = new ArrayList<>();
            // Each filter is added only when its code is present, so the list holds zero to three
            // entries in the order brand, category, series.
            if(seriesList!=null){
                    if(seriesList.get("brandCode")!=null){
                        filters.add(new Filters("FILTERBRAND", seriesList.get("brandCode")));
                    }
                    if(seriesList.get("machineTypeCode")!=null){
                        filters.add(new Filters("FILTERCATEGORY",seriesList.get("machineTypeCode")));
                    }
                    if(seriesList.get("seriesCode")!=null){
                        filters.add(new Filters("FILTERSERIES",seriesList.get("seriesCode")));
                    }
            }
            searchReq.setFilters(filters);

            searchReq.setAttributes(searchRequest);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return searchReq;
    }


    /**
     * DashboardRecord version of the builder above, called from onPostExecute. It has the same
     * attribute order, facets, filters and null-on-exception result, with values read through
     * getters.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(DashboardRecord seriesList) {

        SearchRequest searchReq= null;
        try {
            searchReq = new SearchRequest();

               List<SearchRequestAttribute> searchRequest=new ArrayList<>();

                SearchRequestAttribute searchFilterAttributeText=new SearchRequestAttribute();
                searchFilterAttributeText.setCondition("CONTAINS");
                searchFilterAttributeText.setValue("");
                searchRequest.add(searchFilterAttributeText);

                SearchRequestAttribute searchRequestAttribute=new SearchRequestAttribute();
                searchRequestAttribute.setCondition("EQ");
                if(seriesList!=null && seriesList.getSeriesCode()!=null){
                    searchRequestAttribute.setValue(seriesList.getSeriesCode());
                }
                searchRequestAttribute.setName("subcategoryNames");
                searchRequestAttribute.setType("STRING");
                searchRequest.add(searchRequestAttribute);

                SearchRequestAttribute searchDocTypeAttribute=new SearchRequestAttribute();
                searchDocTypeAttribute.setCondition("EQ");
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
                    searchDocTypeAttribute.setValue("FT");
                    searchReq.setEntityName("KnowledgeFT");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    searchDocTypeAttribute.setValue("OM");
                    searchReq.setEntityName("KnowledgeOM");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
                    searchDocTypeAttribute.setValue("SB");
                    searchReq.setEntityName("KnowledgeSB");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    searchDocTypeAttribute.setValue("WSM");
                    searchReq.setEntityName("KnowledgeWSM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
                    searchDocTypeAttribute.setValue("AI");
                    searchReq.setEntityName("KnowledgeAI");
                }
                searchDocTypeAttribute.setName("documentTypes");
                searchDocTypeAttribute.setType("STRING");
                searchRequest.add(searchDocTypeAttribute);


                if(seriesList!=null && seriesList.getPublicationID()!=null){
                    SearchRequestAttribute publicationAttribute=new SearchRequestAttribute();
                    publicationAttribute.setName("publicationIds");
                    publicationAttribute.setType("STRING");
                    publicationAttribute.setCondition("EQ");
                    publicationAttribute.setValue(seriesList.getPublicationID());
                    searchRequest.add(publicationAttribute);
                }

                //Set Facets here
                List<String> facets=new ArrayList<>();
                facets.add("brandNames");
                facets.add("categoryNames");
                facets.add("subcategoryNames");
                facets.add("models");
                searchReq.setFacets(facets);


            //Set Filters here
            List<Filters> filters = new ArrayList<>();
            if(seriesList!=null){
                    if(seriesList.getBrandCode()!=null){
                        filters.add(new Filters("FILTERBRAND", seriesList.getBrandCode()));
                    }
                    if(seriesList.getMachineTypeCode()!=null){
                        filters.add(new Filters("FILTERCATEGORY",seriesList.getMachineTypeCode()));
                    }
                    if(seriesList.getSeriesCode()!=null){
                        filters.add(new Filters("FILTERSERIES",seriesList.getSeriesCode()));
                    }
            }
            searchReq.setFilters(filters);

            searchReq.setAttributes(searchRequest);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return searchReq;
    }


    /**
     * Map-keyed version of the global search path. It builds the same request as the builders
     * above and then starts the global search results screen with that request serialized as JSON.
     * Any exception is printed and no screen opens.
     */
    private void getKnowledgeObjInfo(Map<String, String> seriesList) {

        try {
            SearchRequest searchReq = new SearchRequest();

               List<SearchRequestAttribute> searchRequest=new ArrayList<>();

                SearchRequestAttribute searchFilterAttributeText=new SearchRequestAttribute();
                searchFilterAttributeText.setCondition("CONTAINS");
                searchFilterAttributeText.setValue("");
                searchRequest.add(searchFilterAttributeText);

                SearchRequestAttribute searchRequestAttribute=new SearchRequestAttribute();
                searchRequestAttribute.setCondition("EQ");
                if(seriesList!=null && seriesList.get("seriesCode")!=null){
                    searchRequestAttribute.setValue(seriesList.get("seriesCode"));
                }
                searchRequestAttribute.setName("subcategoryNames");
                searchRequestAttribute.setType("STRING");
                searchRequest.add(searchRequestAttribute);

                SearchRequestAttribute searchDocTypeAttribute=new SearchRequestAttribute();
                searchDocTypeAttribute.setCondition("EQ");
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
                    searchDocTypeAttribute.setValue("FT");
                    searchReq.setEntityName("KnowledgeFT");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    searchDocTypeAttribute.setValue("OM");
                    searchReq.setEntityName("KnowledgeOM");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
                    searchDocTypeAttribute.setValue("SB");
                    searchReq.setEntityName("KnowledgeSB");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    searchDocTypeAttribute.setValue("WSM");
                    searchReq.setEntityName("KnowledgeWSM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
                    searchDocTypeAttribute.setValue("AI");
                    searchReq.setEntityName("KnowledgeAI");
                }
                searchDocTypeAttribute.setName("documentTypes");
                searchDocTypeAttribute.setType("STRING");
                searchRequest.add(searchDocTypeAttribute);


                if(seriesList!=null && seriesList.get("publicationID")!=null){
                    SearchRequestAttribute publicationAttribute=new SearchRequestAttribute();
                    publicationAttribute.setName("publicationIds");
                    publicationAttribute.setType("STRING");
                    publicationAttribute.setCondition("EQ");
                    publicationAttribute.setValue(seriesList.get("publicationID"));
                    searchRequest.add(publicationAttribute);
                }

                //Set Facets here
                List<String> facets=new ArrayList<>();
                facets.add("brandNames");
                facets.add("categoryNames");
                facets.add("subcategoryNames");
                facets.add("models");
                searchReq.setFacets(facets);


            //Set Filters here
            List<Filters> filters = new ArrayList<>();
            if(seriesList!=null){
                    if(seriesList.get("brandCode")!=null){
                        filters.add(new Filters("FILTERBRAND", seriesList.get("brandCode")));
                    }
                    if(seriesList.get("machineTypeCode")!=null){
                        filters.add(new Filters("FILTERCATEGORY",seriesList.get("machineTypeCode")));
                    }
                    if(seriesList.get("seriesCode")!=null){
                        filters.add(new Filters("FILTERSERIES",seriesList.get("seriesCode")));
                    }
            }
            searchReq.setFilters(filters);

            searchReq.setAttributes(searchRequest);


                // Started from the activity held by KnowledgeCenterSpecs, not through the
                // fragment, so it does not depend on the fragment still being attached.
                Intent search_results = new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), GlobalSearchResultDisplayActivity.class);
                Bundle bundle = new Bundle();
                // IS_IT_FROM_WORK_ITEMS is false here but true in performQuickSearch. This path
                // sends a full search_request where that one sends only search_text.
                bundle.putString("type_of_search", "global_search");
                bundle.putBoolean("IS_QUICK_SEARCH", true);
                bundle.putString("search_request", new Gson().toJson(searchReq));
                bundle.putBoolean("IS_IT_FROM_WORK_ITEMS", false);
                search_results.putExtras(bundle);
                KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(search_results);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The overload the click handler calls for non-manual sources. It builds and launches exactly
     * as the Map version does, reading values through DashboardRecord getters.
     */
    private void getKnowledgeObjInfo(DashboardRecord seriesList) {

        try {
            SearchRequest searchReq = new SearchRequest();

               List<SearchRequestAttribute> searchRequest=new ArrayList<>();

                SearchRequestAttribute searchFilterAttributeText=new SearchRequestAttribute();
                searchFilterAttributeText.setCondition("CONTAINS");
                searchFilterAttributeText.setValue("");
                searchRequest.add(searchFilterAttributeText);

                SearchRequestAttribute searchRequestAttribute=new SearchRequestAttribute();
                searchRequestAttribute.setCondition("EQ");
                if(seriesList!=null && seriesList.getSeriesCode()!=null){
                    searchRequestAttribute.setValue(seriesList.getSeriesCode());
                }
                searchRequestAttribute.setName("subcategoryNames");
                searchRequestAttribute.setType("STRING");
                searchRequest.add(searchRequestAttribute);

                SearchRequestAttribute searchDocTypeAttribute=new SearchRequestAttribute();
                searchDocTypeAttribute.setCondition("EQ");
                if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
                    searchDocTypeAttribute.setValue("FT");
                    searchReq.setEntityName("KnowledgeFT");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    searchDocTypeAttribute.setValue("OM");
                    searchReq.setEntityName("KnowledgeOM");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
                    searchDocTypeAttribute.setValue("SB");
                    searchReq.setEntityName("KnowledgeSB");
                }
                else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    searchDocTypeAttribute.setValue("WSM");
                    searchReq.setEntityName("KnowledgeWSM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
                    searchDocTypeAttribute.setValue("AI");
                    searchReq.setEntityName("KnowledgeAI");
                }
                searchDocTypeAttribute.setName("documentTypes");
                searchDocTypeAttribute.setType("STRING");
                searchRequest.add(searchDocTypeAttribute);


                if(seriesList!=null && seriesList.getPublicationID()!=null){
                    SearchRequestAttribute publicationAttribute=new SearchRequestAttribute();
                    publicationAttribute.setName("publicationIds");
                    publicationAttribute.setType("STRING");
                    publicationAttribute.setCondition("EQ");
                    publicationAttribute.setValue(seriesList.getPublicationID());
                    searchRequest.add(publicationAttribute);
                }

                //Set Facets here
                List<String> facets=new ArrayList<>();
                facets.add("brandNames");
                facets.add("categoryNames");
                facets.add("subcategoryNames");
                facets.add("models");
                searchReq.setFacets(facets);


            //Set Filters here
            List<Filters> filters = new ArrayList<>();
            if(seriesList!=null){
                    if(seriesList.getBrandCode()!=null){
                        filters.add(new Filters("FILTERBRAND", seriesList.getBrandCode()));
                    }
                    if(seriesList.getMachineTypeCode()!=null){
                        filters.add(new Filters("FILTERCATEGORY",seriesList.getMachineTypeCode()));
                    }
                    if(seriesList.getSeriesCode()!=null){
                        filters.add(new Filters("FILTERSERIES",seriesList.getSeriesCode()));
                    }
            }
            searchReq.setFilters(filters);

            searchReq.setAttributes(searchRequest);


                Intent search_results = new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), GlobalSearchResultDisplayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type_of_search", "global_search");
                bundle.putBoolean("IS_QUICK_SEARCH", true);
                bundle.putString("search_request", new Gson().toJson(searchReq));
                bundle.putBoolean("IS_IT_FROM_WORK_ITEMS", false);
                search_results.putExtras(bundle);
                KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(search_results);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set on each valid row tap and read later by the download task, so it holds the most recent
     * tap whenever the task reads it.
     */
    DashboardRecord selectedRecord;

    /**
     * Loads the summary list for the current item source, filtered by the given series text. It
     * hides the keyboard, builds the request args and runs the list task on the shared thread
     * pool. The listener replaces the list on success and reports failures.
     */
    private void getSummeryList(String seriesName){
        try {
            AsyncTaskListener listener=new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {


                    // Success means the meta status equals SUCCESS, ignoring case. A null result
                    // or null meta goes to the failure handler, which then shows nothing.
                    if(result!=null && result.getMeta()!=null && result.getMeta().getStatus()!=null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){

                        Gson gson=new Gson();

                        if(result.getItems() != null) {
                            // Items are serialized to JSON and read back with a typed TypeToken to
                            // turn the generic payload into DashboardRecord objects. Gson builds
                            // an ArrayList for a List type, which fits the field.
                            String resultJson = gson.toJson(result.getItems());

                            gson=new Gson();

                            dashBoardList = gson.fromJson(resultJson, new TypeToken<List<DashboardRecord>>(){}.getType());

                            // A successful response with null items keeps the previous list and
                            // adapter on screen.
                            if(dashBoardList!=null) {
                                setAdapterToSummeryList(dashBoardList);
                            }

                        }
                    }else{
                        handleFailureData(result != null ? result.getMeta() : null);
                    }

                }

                @Override
                public void OnTaskInProgress(int progress) {

                }
            };

            InputMethodManager imm = (InputMethodManager) KnowledgeCenterSpecs.getInstance().getActivityInstance().getSystemService(KnowledgeCenterSpecs.getInstance().activityInstance.INPUT_METHOD_SERVICE);
            // Hides the keyboard before every load, including the first one, which runs before the
            // field has focus.
            imm.hideSoftInputFromWindow(kc_search_edit_txt.getWindowToken(), 0);

            Bundle args = new Bundle();

            // The item source is compared case-insensitively. An unknown source sends no type key,
            // only series_text.
            if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
                args.putString("type","FT");
            }
            else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                args.putString("type","OM");
            }
            else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
                args.putString("type","SB");
            }
            else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                args.putString("type","WSM");
            }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
                args.putString("type","AI");
            }

            args.putString("series_text",seriesName);

            // The task uses the activity from KnowledgeCenterSpecs, not getActivity(), so the
            // request does not depend on the fragment being attached.
            KCGetSummeryListAsyncTaskPost kcAppAsyncTask=new KCGetSummeryListAsyncTaskPost(KnowledgeCenterSpecs.getInstance().activityInstance, args, listener);
            kcAppAsyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Turns records into maps under the keys the Map overloads read (brandCode, seriesCode,
     * machineTypeCode, publicationID), plus display names. count is stored as text, so 3 becomes
     * "3". A null or empty input gives an empty list.
     */
    private List<Map<String, String>> getHashMapList(ArrayList<DashboardRecord> alTemp){
        List<Map<String, String>> listObj = new ArrayList<>();
        if(alTemp!=null && alTemp.size()>0){
            for(DashboardRecord totObj: alTemp){
                Map<String, String> map1 = new HashMap<>();
                map1.put("brandName", totObj.getBrandName());
                map1.put("brandCode", totObj.getBrandCode());
                map1.put("machineType", totObj.getMachineType());
                map1.put("machineTypeCode", totObj.getMachineTypeCode());
                map1.put("seriesName", totObj.getSeriesName());
                map1.put("seriesCode", totObj.getSeriesCode());
                map1.put("publicationID", totObj.getPublicationID());
                map1.put("count", String.valueOf(totObj.getCount()));
                listObj.add(map1);
            }
        }
        return listObj;
    }



    /**
     * Joins every app message's short description, each followed by a newline, into one info
     * dialog with an OK button. Example: messages A and B give "A\nB\n". A null meta or no
     * messages shows nothing.
     */
    public void handleFailureData(ResponseMeta responseMeta){
        try{

            if(responseMeta!=null && responseMeta.getAppMessages()!=null && responseMeta.getAppMessages().size()>0){
                String msgStr="";
                // Calls getAppMessages() on every pass, so the list it returns is read again each
                // time.
                for(int i=0;i<responseMeta.getAppMessages().size();i++){
                    msgStr=msgStr+responseMeta.getAppMessages().get(i).getShortDesc()+"\n";
                }
                // The dialog uses the activity from KnowledgeCenterSpecs, so it can show even if
                // this fragment is no longer attached.
                CommonUtilities.getInstance().showDialog(KnowledgeCenterSpecs.getInstance().activityInstance,null,KnowledgeCenterSpecs.getInstance().activityInstance.getString(R.string.info), msgStr,
                        KnowledgeCenterSpecs.getInstance().activityInstance.getString(R.string.KC_LABEL_OK));
            }

        }catch (JsonSyntaxException jsonSyntaxException){
            jsonSyntaxException.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the statics here keeps the last rewritten page and its URL list from outliving
        // this fragment.
        DOCUMENT=null;
        LIST_OF_URLS=null;
    }

    /**
     * A new adapter is built on every successful load, so the rows always match the list just
     * stored in dashBoardList.
     */
    private void setAdapterToSummeryList(List<DashboardRecord> dashboardRecordList){
        KCSummeryListAdapter dashBoardListAdapter=new KCSummeryListAdapter(KnowledgeCenterSpecs.getInstance().getActivityInstance(),dashboardRecordList);
        summeryListView.setAdapter(dashBoardListAdapter);
    }
    /**
     * Opens global search results for a free-text keyword. A null keyword does nothing, while an
     * empty string still opens the screen. It sends search_text rather than a built
     * search_request, and marks the search as coming from work items.
     */
    public void performQuickSearch(String keyword){
        qvKeyWord=keyword;
        if(qvKeyWord!=null){
            CommonUtilities.getInstance().hideSoftKeyboard(KnowledgeCenterSpecs.getInstance().getActivityInstance());
            Intent search_results = new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), GlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_of_search", "global_search");
            bundle.putBoolean("IS_QUICK_SEARCH", true);
            bundle.putString("search_text", qvKeyWord);
            bundle.putBoolean("IS_IT_FROM_WORK_ITEMS", true);
            search_results.putExtras(bundle);
            KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(search_results);
        }
    }
}
