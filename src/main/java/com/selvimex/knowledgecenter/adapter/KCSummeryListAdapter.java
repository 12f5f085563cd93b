/*
 * Backs a list of dashboard summary records, one row per record showing brand, machine type,
 * series, document count and publication ID, and turns taps on a row into knowledge searches.
 * Tapping a row's language icon stores the record in selectedRecord and posts a KnowledgeLanguage
 * facet search; on success a dialog lists the language codes it returned. Picking a language
 * either opens the global search result screen with a prebuilt request, or, for operator and
 * workshop manuals, asks for an index HTML URL, downloads and rewrites that page on a background
 * thread, and hands its topic links and markup to the web view screen. selectedRecord,
 * languageCode, indexURl and document are fields shared across these asynchronous steps, so each
 * later step reads what the most recent tap and callback left in them. The document-type code sent
 * with a request is derived from the item source held by the shared KnowledgeCenterSpecs
 * singleton.
 */
package com.selvimex.knowledgecenter.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.Filters;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.assests.DashboardRecord;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.search.FacetResponse;
import com.selvimex.knowledgecenter.R;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetIndexFileAsyncTaskPost;
import com.selvimex.knowledgecenter.asynctaskpost.KCSearchAsyncTaskPost;
import com.selvimex.knowledgecenter.common.KCHtmlListener;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class KCSummeryListAdapter extends BaseAdapter {

   /**
    * Used for inflation, colors and string resources; getIndexHtmlFile casts it to
    * AppCompatActivity, so it must be one whenever manual index pages are requested, otherwise the
    * cast throws and the catch there drops the request.
    */
   Context context;
   LayoutInflater inflater;
   /**
    * Held by reference as passed in; may be null, in which case getCount reports zero rows and
    * displayInfo binds nothing.
    */
   List<DashboardRecord> dashboardRecordList;
   /**
    * Icon font loaded once in the constructor and applied to the three icon text views on each
    * bind.
    */
   Typeface typeFace;
    /**
     * Record whose language icon was tapped last; stays null until the first tap and is
     * overwritten by each later tap. The request builders, the languages dialog, the HTML title
     * rewrite and onPostExecute all read it.
     */
    DashboardRecord selectedRecord;
    /**
     * Last non-empty URL delivered by the index lookup callback; it is the address
     * DownloadImageTask fetches.
     */
    String indexURl="";
    /**
     * Language chosen on the manuals path; it starts empty and is only assigned in the languages
     * dialog click handler, then read by both getSearchRequestForKnowledgeObj overloads as the
     * languageCodes value.
     */
    String languageCode="";
    /**
     * Publication type catalog entries copied once at construction; isPublicationIdExist checks
     * codes against it and showPublicationInfoDialog takes descriptions from it.
     */
    ArrayList<CatalogEntryCaches> publicationTypeEntryCaches=new ArrayList<CatalogEntryCaches>();
    /**
     * Parsed index page kept between the background fetch in getUrlFromHtml and onPostExecute,
     * which serializes it for the web view screen; it is written off the main thread and read on
     * it.
     */
    Document document;

    public KCSummeryListAdapter(Context context,List<DashboardRecord> dashboardRecordList) {
        this.dashboardRecordList=dashboardRecordList;
        this.context=context;
        inflater = LayoutInflater.from(context);
        // The font comes from the assets of the activity held by the singleton, not from the
        // context argument, so that activity must be set before any adapter is built.
        typeFace = Typeface.createFromAsset(KnowledgeCenterSpecs.getInstance().getActivityInstance().getAssets(), "fonts/ccmize.ttf");
        // Loaded only here, so catalog changes made after construction are not seen by this
        // adapter.
        getPublicationTypeValues();

    }
    /**
     * Reads the PublicationType catalog from the local database and copies the entries of its
     * first item only. A null or empty result leaves the cache empty, so isPublicationIdExist
     * returns false for any ID and rows show the ID as plain text without the info icon.
     */
    private void getPublicationTypeValues(){
        CatalogUtils catalogUtils=new CatalogUtils();
        catalogUtils = catalogUtils.getInstance();
        List<CatalogItem> catalogItemsArrayList=catalogUtils.getCatalogsFromDB("PublicationType",KnowledgeCenterSpecs.getInstance().getActivityInstance());
        if(catalogItemsArrayList!=null) {
            if(catalogItemsArrayList.size()!=0){
                CatalogItem catalogItem = catalogItemsArrayList.get(0);
                // Appends rather than replaces; with a single call from the constructor no
                // duplicates build up.
                publicationTypeEntryCaches.addAll(catalogItem.getCatalogEntryCaches());
             }
        }
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks getView for a position.
        int returnValue=0;
        if(dashboardRecordList!=null)
            returnValue=dashboardRecordList.size();
        return returnValue;
    }

    @Override
    public Object getItem(int position) {

        // No bounds or null check; it relies on the ListView asking only for positions below
        // getCount.
        return dashboardRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are plain positions, so they are not stable when the list content shifts.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

     ViewHolder holder=null;
        // Inflated with attachToRoot false because the ListView adds the returned row itself.
        if(v==null){
             v = inflater.inflate(R.layout.kc_summery_list_row, parent,false);
             holder = new ViewHolder();
             holder.kc_brandNameValue = (TextView) v.findViewById(R.id.kc_brandNameValue);
             holder.kc_category_value = (TextView) v.findViewById(R.id.kc_category_value);
             holder.kc_series_value = (TextView) v.findViewById(R.id.kc_series_value);
             holder.kc_count_value = (TextView) v.findViewById(R.id.kc_count_value);
             holder.kc_languageIcon = (TextView) v.findViewById(R.id.kc_languageIcon);
             holder.bookIcon = (TextView) v.findViewById(R.id.bookIcon);
             holder.kc_publication_id_value = (TextView) v.findViewById(R.id.kc_publication_id_value);
             holder.kc_publication_id_info_icon = (TextView) v.findViewById(R.id.kc_publication_id_info_icon);
             holder.kc_ll_pub__id_value = (LinearLayout)v.findViewById(R.id.kc_ll_pub__id_value);
             holder.ll_summery_info = (LinearLayout)v.findViewById(R.id.ll_summery_info);
             // Storing the holder in the tag lets recycled rows skip the findViewById lookups
             // above.
             v.setTag(holder);
         }else{
             holder = (ViewHolder) v.getTag();
         }
         // Operator and workshop manual lists hide the document count and book icon. getItemSrc
         // must not return null here, since equalsIgnoreCase is called on it directly.
         if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")||KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
             holder.kc_count_value.setVisibility(View.GONE);
             holder.bookIcon.setVisibility(View.GONE);
         }
         // Record data is bound first, then the static labels; both run on new and recycled rows
         // alike.
         displayInfo(holder,position);
         displayLocaleLabels(v);
        return v;
    }

    /**
     * Caches the row's child views so binding does not search the view tree each time a row is
     * reused.
     */
    class ViewHolder {
        TextView kc_brandNameValue,kc_category_value,kc_series_value,kc_count_value,bookIcon;
        TextView kc_languageIcon,kc_publication_id_value,kc_publication_id_info_icon;
        LinearLayout kc_ll_pub__id_value,ll_summery_info;
    }

    /**
     * Binds one record into a row: icon fonts, text fields, a count-dependent background, and a
     * publication ID section whose visibility and click handlers depend on the ID. Listeners are
     * set again on each bind so a recycled row's handlers capture the current position rather than
     * the one it was first built for.
     */
    private void displayInfo(ViewHolder holder, final int position){
        holder.kc_languageIcon.setTypeface(typeFace);
        holder.bookIcon.setTypeface(typeFace);
        holder.kc_publication_id_info_icon.setTypeface(typeFace);
         holder.kc_languageIcon.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Guards against a null or empty list before reading the tapped record.
                 if(dashboardRecordList!=null && dashboardRecordList.size()>0 && dashboardRecordList.size()>=position){
                     if(dashboardRecordList.get(position)!=null){
                          // Shared state for the whole flow that follows: the request, the dialog,
                          // the page rewrite and the web view request all read this field.
                          selectedRecord=dashboardRecordList.get(position);
                         String seriesName=null;
                         String seriesCode=null;
                         seriesCode=selectedRecord.getSeriesCode();
                         seriesName =selectedRecord.getSeriesName();
                         // The series code is preferred, falling back to the series name; when
                         // both are null no request is sent and nothing visible happens.
                         if(seriesCode!=null ){
                             getKnowledgeLanguages(seriesCode);
                         }else if(seriesName!=null ){
                             getKnowledgeLanguages(seriesName);
                         }
                     }
                 }
             }
         });

        if(dashboardRecordList!=null && dashboardRecordList.size()>0){
            if(dashboardRecordList.get(position)!=null){
                // Text is cleared before it is set so a recycled row cannot keep values from
                // another record; null fields below become empty strings.
                holder.kc_brandNameValue.setText("");
                holder.kc_category_value.setText("");
                holder.kc_series_value.setText("");
                holder.kc_count_value.setText("");
                holder.kc_publication_id_value.setText("");
                if(dashboardRecordList.get(position)!=null) {

                    String brandName=(dashboardRecordList.get(position).getBrandName()!=null)?dashboardRecordList.get(position).getBrandName():"";
                    String machineType=(dashboardRecordList.get(position).getMachineType()!=null)?dashboardRecordList.get(position).getMachineType():"";
                    String seriesName=(dashboardRecordList.get(position).getSeriesName()!=null)?dashboardRecordList.get(position).getSeriesName():"";
                    holder.kc_brandNameValue.setText(brandName);
                    holder.kc_category_value.setText(machineType);
                    holder.kc_series_value.setText(seriesName);
                    holder.kc_count_value.setText(String.valueOf(dashboardRecordList.get(position).getCount()));
                    // A zero count shows a gray background and any other count white; setting both
                    // branches matters because a recycled row would otherwise keep the previous
                    // record's color.
                    if(dashboardRecordList.get(position).getCount()==0){
                        holder.ll_summery_info.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
                    }else{
                        holder.ll_summery_info.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    // A null publication ID hides the whole ID section.
                    if(dashboardRecordList.get(position).getPublicationID()!=null){
                       // Compared case-insensitively, so "ALL" or "all" both hide the section even
                       // though the text is still set below.
                       if(dashboardRecordList.get(position).getPublicationID().equalsIgnoreCase("ALL")){
                           holder.kc_ll_pub__id_value.setVisibility(View.GONE);
                       }else{
                           // A code found in the PublicationType catalog shows the info icon and
                           // makes both the icon and the value open the description dialog.
                           if(isPublicationIdExist(dashboardRecordList.get(position).getPublicationID()) ) {
                               holder.kc_ll_pub__id_value.setVisibility(View.VISIBLE);
                               holder.kc_publication_id_info_icon.setVisibility(View.VISIBLE);
                               // The ID is read from the list again at click time, so the dialog
                               // reflects the list content when tapped.
                               holder.kc_publication_id_info_icon.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       showPublicationInfoDialog(dashboardRecordList.get(position).getPublicationID());
                                   }
                               });
                               holder.kc_publication_id_value.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       showPublicationInfoDialog(dashboardRecordList.get(position).getPublicationID());
                                   }
                               });
                           }else{
                               // An unknown code is shown as plain text without the info icon.
                               holder.kc_ll_pub__id_value.setVisibility(View.VISIBLE);
                               holder.kc_publication_id_value.setVisibility(View.VISIBLE);
                               // Removing the click handler matters for recycled rows that
                               // previously showed a known code and still carry its listener.
                               holder.kc_publication_id_value.setOnClickListener(null);
                               holder.kc_publication_id_info_icon.setVisibility(View.GONE);
                           }
                       }
                        // Runs for known, unknown and "ALL" IDs alike; for "ALL" the text lands in
                        // a hidden container.
                        String publicationId=(dashboardRecordList.get(position).getPublicationID()!=null)?dashboardRecordList.get(position).getPublicationID():"";
                        holder.kc_publication_id_value.setText(publicationId);
                    }else{
                        holder.kc_ll_pub__id_value.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Linear scan of the cached catalog entries, comparing codes case-insensitively and skipping
     * entries with a null code. For example, with cached codes "A" and "B", the ID "a" returns
     * true and "C" returns false; an empty cache returns false.
     */
    private boolean isPublicationIdExist(String publicationId){
        boolean returnValue=false;
        if(publicationTypeEntryCaches!=null && publicationTypeEntryCaches.size()>0){
            for (int i=0;i<publicationTypeEntryCaches.size();i++){
                if(publicationTypeEntryCaches.get(i).getEntryCode()!=null){
                    if(publicationTypeEntryCaches.get(i).getEntryCode().equalsIgnoreCase(publicationId)){
                        returnValue=true;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }
    /**
     * Shows a title-less dialog on the singleton's activity with a localized heading and the name
     * of the first catalog entry whose code matches the ID case-insensitively. With no match the
     * description view keeps its layout text; any exception is printed and no dialog appears.
     */
    private void showPublicationInfoDialog(String publicationId){
        try{
            final Dialog  dialog= new Dialog(KnowledgeCenterSpecs.getInstance().getActivityInstance());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.kc_publication_id_info_dialog);
            TextView title_pub_id_dialor=(TextView)dialog.findViewById(R.id.title_pub_id);
            TextView pub_id_desc_value=(TextView)dialog.findViewById(R.id.pub_id_desc_value);
            // The heading is resolved by LocalizationHelper from a pair of string resources, the
            // same lookup shape used for the other labels in this class.
            title_pub_id_dialor.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.label_common_publication_ids, R.string.common_publication_ids));
            if(publicationId!=null && publicationTypeEntryCaches!=null && publicationTypeEntryCaches.size()>0){
                for (int i=0;i<publicationTypeEntryCaches.size();i++){
                    if(publicationTypeEntryCaches.get(i).getEntryCode()!=null && publicationTypeEntryCaches.get(i).getEntryCode().equalsIgnoreCase(publicationId)){
                        pub_id_desc_value.setText(publicationTypeEntryCaches.get(i).getEntryName());
                        break;
                    }
                }
            }
            dialog.show();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a KnowledgeLanguage search filtered by series, document type and, when present,
     * publication ID, asking only for the languageCodes facet. The post runs asynchronously; its
     * listener routes success to handleKnowledgeLanguageSuccess and anything else to
     * handleFailureData. The parameter receives either a series code or a series name.
     */
    private void getKnowledgeLanguages(String seriesName){
        try{
        SearchRequest  searchRequest = new SearchRequest();
        List<SearchRequestAttribute> searchRequestAttributeList = new ArrayList<SearchRequestAttribute>();
        SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
        // This leading attribute has condition CONTAINS, an empty value and no name or type; each
        // request built in this class opens with the same attribute.
        searchRequestAttribute.setCondition("CONTAINS");
        searchRequestAttribute.setValue("");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // The series value is matched against the subcategoryNames field with an exact comparison.
        searchRequestAttribute.setValue(seriesName);
        searchRequestAttribute.setName("subcategoryNames");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // Item source to document type, case-insensitive: sb_Faults to FT, SB_OPERATORMANUALS to
        // OM, sb_ServiceBulletins to SB, SB_WORKSHOPMANUALS to WSM, sb_assembly_instructions to
        // AI. Any other source leaves the value unset while the attribute is still added; a null
        // source throws, the catch prints it and no request is sent.
        if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
            searchRequestAttribute.setValue("FT");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
            searchRequestAttribute.setValue("OM");
        }else if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
            searchRequestAttribute.setValue("SB");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
            searchRequestAttribute.setValue("WSM");

        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
            searchRequestAttribute.setValue("AI");
        }

        searchRequestAttribute.setName("documentTypes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);
        // The publication ID is sent as given, including the value "ALL", which is not
        // special-cased here.
        if(selectedRecord!=null && selectedRecord.getPublicationID()!=null){
            searchRequestAttribute = new SearchRequestAttribute();
            searchRequestAttribute.setName("publicationIds");
            searchRequestAttribute.setType("STRING");
            searchRequestAttribute.setCondition("EQ");
            searchRequestAttribute.setValue(selectedRecord.getPublicationID());
            searchRequestAttributeList.add(searchRequestAttribute);
        }

        List<String> facetGroupList = new ArrayList<String>();
        // Only the languageCodes facet is requested; handleKnowledgeLanguageSuccess looks the
        // facet up by this same name.
        facetGroupList.add("languageCodes");
        searchRequest.setFacets(facetGroupList);
        searchRequest.setAttributes(searchRequestAttributeList);
        searchRequest.setEntityName("KnowledgeLanguage");
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                // Success means a status equal to SUCCESS ignoring case; a null response, null
                // meta or any other status goes to handleFailureData.
                if (mizeResponse!=null && mizeResponse.getMeta()!=null && mizeResponse.getMeta().getStatus() != null
                        && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    HomeList list[] = null;
                    String result = null;
                    Gson gson = new Gson();
                    if(mizeResponse.getItems()!=null){
                        // The generic items are serialized and parsed back as HomeList[] to get
                        // typed objects; a success with null items ends silently without a dialog.
                        result = gson.toJson(mizeResponse.getItems());
                        if (result != null) {
                            list = gson.fromJson(result, HomeList[].class);
                            handleKnowledgeLanguageSuccess(list);
                        }
                    }
                }else {
                    handleFailureData(mizeResponse != null ? mizeResponse.getMeta() : null);
                }
            }

            @Override
            public void OnTaskInProgress(int i) {

            }
        };


        Bundle bundle = new Bundle();
        // The request travels as JSON under postString, with page size and index both zero.
        bundle.putString("postString", new Gson().toJson(searchRequest));
        bundle.putInt("pageSize", 0);
        bundle.putInt("pageIndex", 0);
        KCSearchAsyncTaskPost KCSearchAsyncTaskPost = new KCSearchAsyncTaskPost(KnowledgeCenterSpecs.getInstance().activityInstance,bundle, asyncTaskListener);
        // Runs on the shared AsyncTaskManager pool rather than the default serial AsyncTask
        // executor.
        KCSearchAsyncTaskPost.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the first HomeList is examined. Each facet named languageCodes with a non-null value
     * map opens its own languages dialog, so a response carrying two such facets would show two
     * dialogs.
     */
    private void handleKnowledgeLanguageSuccess(HomeList[] list){
        try{
            if (list != null && list.length > 0) {
                FacetResponse[] facetResponse = list[0].getFacets();
                if (facetResponse != null && facetResponse.length > 0) {
                    for (int i = 0; i < facetResponse.length; i++) {
                        if (facetResponse[i] != null && facetResponse[i].getName() != null) {
                            if (facetResponse[i].getName().equalsIgnoreCase("languageCodes")) {
                                // Keys are language codes and values their counts, as passed to
                                // KCLanguageInfoAdapter.
                                Map<String, Long> fieldValueHashMap = facetResponse[i].getValues();
                                if(fieldValueHashMap!=null){
                                    showLanguagesInfo(fieldValueHashMap);
                                }
                            }
                        }
                    }

                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the language dialog: localized column headers, the selected record's series and
     * publication ID, and a list of the facet entries. The entries are copied once into
     * listOfEntry, which both the list adapter and the click handler index, so row i and the entry
     * handled for a tap on row i are the same.
     */
    private void showLanguagesInfo(Map<String,Long> map){
        try{
            Set set=map.entrySet();
            final ArrayList listOfEntry = new ArrayList(set);
            final Dialog dialog=new Dialog(KnowledgeCenterSpecs.getInstance().getActivityInstance());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.kc_language_display_layout);
            ListView listView=(ListView)dialog.findViewById(R.id.languageListView);
            TextView seriesValue=(TextView)dialog.findViewById(R.id.seriesValue);
            TextView lanCodeTxt=(TextView)dialog.findViewById(R.id.lanCodeTxt);
            final TextView topicsTxt=(TextView)dialog.findViewById(R.id.topicsTxt);
            TextView seriesTxt=(TextView)dialog.findViewById(R.id.seriesTxt);
            TextView publicationIdTxt=(TextView)dialog.findViewById(R.id.publicationIdTxt);
            TextView publicationIdValue=(TextView)dialog.findViewById(R.id.publicationIdValue);

            lanCodeTxt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.LOCALE_LANGUAGE_CODE,R.string.LANGUAGE_CODE));
            topicsTxt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.LOCALE_TOPICS, R.string.TOPICS));
            seriesTxt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.PF_LABEL_SERIES,R.string.series)+":");
            publicationIdTxt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.LOCALE_PUBLICATION_ID, R.string.PUBLICATION_ID)+":");
            // INVISIBLE rather than GONE keeps the topics header's space in the layout for manual
            // lists.
            if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")||KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){                    topicsTxt.setVisibility(View.INVISIBLE);
            }else{
                topicsTxt.setVisibility(View.VISIBLE);
            }
            if(selectedRecord!=null && selectedRecord.getSeriesName()!=null){
                seriesValue.setText(selectedRecord.getSeriesName());
            }
            if(selectedRecord!=null && selectedRecord.getPublicationID()!=null){
                // "ALL" is shown as an empty publication ID, matching how the row hides it.
                if(selectedRecord.getPublicationID().equalsIgnoreCase("ALL")){
                    publicationIdValue.setText("");
                }else{
                    publicationIdValue.setText(selectedRecord.getPublicationID());
                }
            }
            listView.setAdapter(new KCLanguageInfoAdapter(KnowledgeCenterSpecs.getInstance().getActivityInstance(),listOfEntry,selectedRecord));
            // The dialog is shown before the click listener is attached; both run on the main
            // thread, so no tap can arrive in between.
            dialog.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if(listOfEntry!=null && listOfEntry.size()>0 && listOfEntry.size()>=i){
                        if(listOfEntry.get(i)!=null){
                            // Each element is a Map.Entry whose key is the language code.
                            Map.Entry entry=(Map.Entry)listOfEntry.get(i);
                            if(entry!=null && entry.getKey()!=null){
                              // Manual sources close the dialog and fetch the index page for this
                              // language; other sources open the quick search and leave the dialog
                              // open.
                              if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")||KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                                  // Stored before the fetch starts because onPostExecute later
                                  // builds the web view's request through
                                  // getSearchRequestForKnowledgeObj, which reads this field rather
                                  // than taking the language as an argument.
                                  languageCode=(String)entry.getKey();
                                  dialog.cancel();
                                  getIndexHtmlFile(selectedRecord,(String)entry.getKey());

                              }else{
                                  performQuickSearch((String)entry.getKey());
                              }
                            }
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Title for the web view screen: the five known item sources map to localized labels built
     * from a key string and a fallback string, any other source is returned as it is, and a null
     * source yields null.
     */
    private String getLocalizationString(){
        if(KnowledgeCenterSpecs.getInstance().getItemSrc()!=null) {
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                return LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.KC_Label_Fault_Codes), context.getString(R.string.fault_codes));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                return LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.KC_Label_Operator_Manuals), context.getString(R.string.operator_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                return LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.KC_Label_serviceBulletin), context.getString(R.string.service_bulletins));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                return LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.KC_Label_Workshop_Manuals), context.getString(R.string.workshop_manuals));
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                return LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.KC_Label_Assembly_Instructions), context.getString(R.string.assembly_instructions));
            }else{
                return KnowledgeCenterSpecs.getInstance().getItemSrc();
            }
        }
        return null;
    }
    /**
     * Builds the KnowledgeAllLanguages request from a map with the keys seriesCode, publicationID,
     * brandCode and machineTypeCode instead of a record; otherwise it matches the record overload.
     * On an exception it returns the request built so far, which is never null.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(Map<String,String> fieldValueHashMap){
        SearchRequest searchRequest =new SearchRequest();
        try{
        List<SearchRequestAttribute> searchRequestAttributeList = new ArrayList<SearchRequestAttribute>();
        SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("CONTAINS");
        searchRequestAttribute.setValue("");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // Without a seriesCode entry the subcategoryNames attribute is still added, just without a
        // value.
        if(fieldValueHashMap!=null && fieldValueHashMap.get("seriesCode")!=null){
            searchRequestAttribute.setValue(fieldValueHashMap.get("seriesCode"));
        }
        searchRequestAttribute.setName("subcategoryNames");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
            searchRequestAttribute.setValue("FT");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
            searchRequestAttribute.setValue("OM");
        }else if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
            searchRequestAttribute.setValue("SB");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
            searchRequestAttribute.setValue("WSM");

        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
            searchRequestAttribute.setValue("AI");
        }

        searchRequestAttribute.setName("documentTypes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);



        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // Reads the languageCode field, so the result depends on the last language picked on the
        // manuals path and is an empty string before any pick.
        searchRequestAttribute.setValue(languageCode);
        searchRequestAttribute.setName("languageCodes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);


        if(fieldValueHashMap!=null && fieldValueHashMap.get("publicationID")!=null){
            searchRequestAttribute = new SearchRequestAttribute();
            searchRequestAttribute.setName("publicationIds");
            searchRequestAttribute.setType("STRING");
            searchRequestAttribute.setCondition("EQ");
            searchRequestAttribute.setValue(fieldValueHashMap.get("publicationID"));
            searchRequestAttributeList.add(searchRequestAttribute);
        }


        // Facets asked for on the result screen: brands, categories, subcategories and models.
        List<String> facetGroupList = new ArrayList<String>();
        facetGroupList.add("brandNames");
        facetGroupList.add("categoryNames");
        facetGroupList.add("subcategoryNames");
        facetGroupList.add("models");
        searchRequest.setFacets(facetGroupList);

        // A filter is added only for each code present; the seriesCode value feeds both the
        // subcategoryNames attribute and the FILTERSERIES filter.
        List<Filters> filters = new ArrayList<Filters>();
        if(fieldValueHashMap!=null){
            if(fieldValueHashMap.get("brandCode")!=null){
                Filters filters1 = new Filters("FILTERBRAND",fieldValueHashMap.get("brandCode"));
                filters.add(filters1);
            }
            if(fieldValueHashMap.get("machineTypeCode")!=null){
                Filters filters1 = new Filters("FILTERCATEGORY",fieldValueHashMap.get("machineTypeCode"));
                filters.add(filters1);
            }
            if(fieldValueHashMap.get("seriesCode")!=null){
                Filters filters1 = new Filters("FILTERSERIES",fieldValueHashMap.get("seriesCode"));
                filters.add(filters1);
            }
        }

        searchRequest.setFilters(filters);
        searchRequest.setAttributes(searchRequestAttributeList);
        searchRequest.setEntityName("KnowledgeAllLanguages");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return searchRequest;
    }
    /**
     * Same request built from a record; onPostExecute passes selectedRecord. Unlike
     * performQuickSearch it uses only the series code, with no fallback to the series name.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(DashboardRecord selectedRecord){
        SearchRequest  searchRequest = new SearchRequest();
        try{
        List<SearchRequestAttribute> searchRequestAttributeList = new ArrayList<SearchRequestAttribute>();
        SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("CONTAINS");
        searchRequestAttribute.setValue("");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        if(selectedRecord!=null && selectedRecord.getSeriesCode()!=null){
            searchRequestAttribute.setValue(selectedRecord.getSeriesCode());
        }
        searchRequestAttribute.setName("subcategoryNames");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
            searchRequestAttribute.setValue("FT");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
            searchRequestAttribute.setValue("OM");
        }else if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
            searchRequestAttribute.setValue("SB");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
            searchRequestAttribute.setValue("WSM");

        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
            searchRequestAttribute.setValue("AI");
        }

        searchRequestAttribute.setName("documentTypes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);



        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        searchRequestAttribute.setValue(languageCode);
        searchRequestAttribute.setName("languageCodes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);


        // As in the other builders, the publication ID, including "ALL", is added only when
        // non-null.
        if(selectedRecord!=null && selectedRecord.getPublicationID()!=null){
            searchRequestAttribute = new SearchRequestAttribute();
            searchRequestAttribute.setName("publicationIds");
            searchRequestAttribute.setType("STRING");
            searchRequestAttribute.setCondition("EQ");
            searchRequestAttribute.setValue(selectedRecord.getPublicationID());
            searchRequestAttributeList.add(searchRequestAttribute);
        }


        List<String> facetGroupList = new ArrayList<String>();
        facetGroupList.add("brandNames");
        facetGroupList.add("categoryNames");
        facetGroupList.add("subcategoryNames");
        facetGroupList.add("models");
        searchRequest.setFacets(facetGroupList);

        List<Filters> filters = new ArrayList<Filters>();
        if(selectedRecord!=null){
            if(selectedRecord.getBrandCode()!=null){
                Filters filters1 = new Filters("FILTERBRAND",selectedRecord.getBrandCode());
                filters.add(filters1);
            }
            if(selectedRecord.getMachineTypeCode()!=null){
                Filters filters1 = new Filters("FILTERCATEGORY",selectedRecord.getMachineTypeCode());
                filters.add(filters1);
            }
            if(selectedRecord.getSeriesCode()!=null){
                Filters filters1 = new Filters("FILTERSERIES",selectedRecord.getSeriesCode());
                filters.add(filters1);
            }
        }

        searchRequest.setFilters(filters);
        searchRequest.setAttributes(searchRequestAttributeList);
        searchRequest.setEntityName("KnowledgeAllLanguages");
        }catch (Exception e) {
            e.printStackTrace();
        }

        return searchRequest;
    }
    /**
     * Builds the same KnowledgeAllLanguages request as the record overload, but with the language
     * passed in and a series name fallback, then opens GlobalSearchResultDisplayActivity with it
     * serialized as JSON. Nothing here closes the languages dialog that called it.
     */
    public void performQuickSearch(String language){
        try{
        SearchRequest searchRequest =new SearchRequest();
        List<SearchRequestAttribute> searchRequestAttributeList = new ArrayList<SearchRequestAttribute>();
        SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("CONTAINS");
        searchRequestAttribute.setValue("");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // Series code first, then series name; with neither the attribute carries no value.
        if(selectedRecord!=null && selectedRecord.getSeriesCode()!=null){
            searchRequestAttribute.setValue(selectedRecord.getSeriesCode());
        }else if(selectedRecord!=null && selectedRecord.getSeriesName()!=null){
            searchRequestAttribute.setValue(selectedRecord.getSeriesName());

        }
        searchRequestAttribute.setName("subcategoryNames");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);

        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")){
            searchRequestAttribute.setValue("FT");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
            searchRequestAttribute.setValue("OM");
        }else if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")){
            searchRequestAttribute.setValue("SB");
        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
            searchRequestAttribute.setValue("WSM");

        }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")){
            searchRequestAttribute.setValue("AI");
        }

        searchRequestAttribute.setName("documentTypes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);



        searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setCondition("EQ");
        // Uses the argument, not the languageCode field, so this path does not depend on earlier
        // manual selections.
        searchRequestAttribute.setValue(language);
        searchRequestAttribute.setName("languageCodes");
        searchRequestAttribute.setType("STRING");
        searchRequestAttributeList.add(searchRequestAttribute);


        if(selectedRecord!=null && selectedRecord.getPublicationID()!=null){
            searchRequestAttribute = new SearchRequestAttribute();
            searchRequestAttribute.setName("publicationIds");
            searchRequestAttribute.setType("STRING");
            searchRequestAttribute.setCondition("EQ");
            searchRequestAttribute.setValue(selectedRecord.getPublicationID());
            searchRequestAttributeList.add(searchRequestAttribute);
        }


        List<String> facetGroupList = new ArrayList<String>();
        facetGroupList.add("brandNames");
        facetGroupList.add("categoryNames");
        facetGroupList.add("subcategoryNames");
        facetGroupList.add("models");
        searchRequest.setFacets(facetGroupList);

        List<Filters> filters = new ArrayList<Filters>();
        if(selectedRecord!=null){
            if(selectedRecord.getBrandCode()!=null){
                Filters filters1 = new Filters("FILTERBRAND",selectedRecord.getBrandCode());
                filters.add(filters1);
            }
            if(selectedRecord.getMachineTypeCode()!=null){
                Filters filters1 = new Filters("FILTERCATEGORY",selectedRecord.getMachineTypeCode());
                filters.add(filters1);
            }
            if(selectedRecord.getSeriesCode()!=null){
                Filters filters1 = new Filters("FILTERSERIES",selectedRecord.getSeriesCode());
                filters.add(filters1);
            }
        }

        searchRequest.setFilters(filters);
        searchRequest.setAttributes(searchRequestAttributeList);
        searchRequest.setEntityName("KnowledgeAllLanguages");
        // The intent is built and started from the singleton's activity, not the adapter's
        // context.
        Intent intent=new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), GlobalSearchResultDisplayActivity.class);
        Bundle bundle=new Bundle();
        // Extras mark the search as a quick global search not started from work items and carry
        // the JSON request.
        bundle.putString("type_of_search","global_search");
        bundle.putBoolean("IS_QUICK_SEARCH",true);
        bundle.putString("search_request",new Gson().toJson(searchRequest));
        bundle.putBoolean("IS_IT_FROM_WORK_ITEMS",false);
        intent.putExtras(bundle);
        KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Asks KCGetIndexFileAsyncTaskPost for an index HTML URL using filters from a map; seriesCode
     * is sent under the key subcategoryNames. The callback stores a non-empty URL in indexURl and
     * starts DownloadImageTask; a null or empty URL ends the flow silently. A null map gives an
     * empty bundle, yet the task still runs.
     */
    public void getIndexHtmlFile(Map<String,String> filterHashMap,String languageCode){
        try{
        KCHtmlListener  htmlListener = new KCHtmlListener() {
            @Override
            public void onTaskCompleted(String fileURl) {
                if(fileURl!=null && !fileURl.isEmpty()){
                    indexURl= fileURl;
                    new DownloadImageTask().execute(indexURl);
                }
            }
        };
        Bundle bundle=new Bundle();
            if(filterHashMap!=null ){
                if(filterHashMap.get(
                        "brandCode")!=null){
                    bundle.putString("brandCode",filterHashMap.get("brandCode"));
                }
                if(filterHashMap.get("seriesCode")!=null){
                    bundle.putString("subcategoryNames",filterHashMap.get("seriesCode"));
                }
                if(filterHashMap.get("publicationID")!=null){
                    bundle.putString("publicationID",filterHashMap.get("publicationID"));
                }
                if(languageCode!=null){
                    bundle.putString("languageCode",languageCode);
                }
                // Only operator and workshop manuals add documentTypes; other sources send no
                // document type to the index lookup.
                if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    bundle.putString("documentTypes","OM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    bundle.putString("documentTypes","WSM");
                }


            }
        // The context must be an AppCompatActivity; if the cast throws, the catch prints it and no
        // lookup runs.
        KCGetIndexFileAsyncTaskPost KCGetIndexFileAsyncTaskPost=new KCGetIndexFileAsyncTaskPost((AppCompatActivity)context,htmlListener,bundle);
        KCGetIndexFileAsyncTaskPost.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Record-based version of the map overload, called from the languages dialog with
     * selectedRecord; it reads the same four values through the record's getters.
     */
    public void getIndexHtmlFile(DashboardRecord filterHashMap,String languageCode){
        try{
            KCHtmlListener  htmlListener = new KCHtmlListener() {
                @Override
                public void onTaskCompleted(String fileURl) {
                    // A null or empty URL leaves indexURl unchanged and starts no download.
                    if(fileURl!=null && !fileURl.isEmpty()){
                        indexURl= fileURl;
                        new DownloadImageTask().execute(indexURl);
                    }
                }
            };
            Bundle bundle=new Bundle();
            if(filterHashMap!=null ){
                if(filterHashMap.getBrandCode()!=null){
                    bundle.putString("brandCode",filterHashMap.getBrandCode());
                }
                if(filterHashMap.getSeriesCode()!=null){
                    bundle.putString("subcategoryNames",filterHashMap.getSeriesCode());
                }
                if(filterHashMap.getPublicationID()!=null){
                    bundle.putString("publicationID",filterHashMap.getPublicationID());
                }
                if(languageCode!=null){
                    bundle.putString("languageCode",languageCode);
                }
                if( KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")){
                    bundle.putString("documentTypes","OM");
                }else if(KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")){
                    bundle.putString("documentTypes","WSM");
                }


            }
            KCGetIndexFileAsyncTaskPost KCGetIndexFileAsyncTaskPost=new KCGetIndexFileAsyncTaskPost((AppCompatActivity)context,htmlListener,bundle);
            KCGetIndexFileAsyncTaskPost.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Joins the short descriptions of all app messages, each followed by a newline, and shows them
     * in one info dialog; for example messages "X" and "Y" give "X\nY\n". A null meta, null
     * message list or empty list shows nothing.
     */
    public void handleFailureData(ResponseMeta responseMeta){
        try {
            String errorMessage = "";
            if (responseMeta != null) {
                if (responseMeta.getAppMessages() != null) {
                    if (responseMeta.getAppMessages().size() > 0) {
                        List<AppMessage> appMessages = responseMeta.getAppMessages();
                        for (int i = 0; i < appMessages.size(); i++) {
                            AppMessage appMessage = appMessages.get(i);
                            errorMessage = errorMessage + appMessage.getShortDesc() + "\n";
                        }
                        CommonUtilities.getInstance().showDialog(KnowledgeCenterSpecs.getInstance().activityInstance, null, KnowledgeCenterSpecs.getInstance().activityInstance.getString(R.string.info), errorMessage, KnowledgeCenterSpecs.getInstance().activityInstance.getString(R.string.KC_LABEL_OK));
                    }
                }
            }
        }catch(JsonSyntaxException je){
            je.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on DownloadImageTask's background thread. It fetches the page with the app cookie, sets
     * the title from the selected record, points one stylesheet link at an absolute address and
     * tags each absolute topic link. The parsed page is kept in the document field and the tagged
     * URLs returned; a failed fetch returns an empty list.
     */
    private ArrayList<String> getUrlFromHtml(String url   ){
        ArrayList<String> urlList=new ArrayList<String>();
        try {
            // Jsoup.connect(...).get() performs the HTTP GET and parses the body, with the app's
            // cookie header sent along.
            document = Jsoup.connect(url).header("Cookie", CommonUtilities.getInstance().getAppCookie(KnowledgeCenterSpecs.getInstance().getActivityInstance())).get();
            if(document!=null){
                Elements ele = document.select("h1.titlebar");
                if(ele!=null){
                    if(ele.size()>0){
                        Element e =ele.get(0);
                        if(e!=null){
                            if(e.childNodes()!=null && e.childNodes().size()>0){
                                // The heading's first child must be a text node; otherwise the
                                // cast throws, the catch below returns the list still empty, and
                                // no screen opens.
                                TextNode textNode=(TextNode)e.childNodes().get(0);
                                if(textNode!=null){
                                    // Title examples: series "X1" with ID "P2" becomes "X1 - P2";
                                    // with ID "ALL" it stays "X1"; with no selected record it
                                    // becomes empty.
                                    String seriesAndPublicationValue = "";
                                    if(selectedRecord!=null){
                                        if(selectedRecord.getSeriesName()!=null){
                                            seriesAndPublicationValue=selectedRecord.getSeriesName();
                                        }
                                        if(selectedRecord.getPublicationID()!=null){
                                            if(selectedRecord.getPublicationID().equalsIgnoreCase("ALL")){
                                                seriesAndPublicationValue=seriesAndPublicationValue+"";
                                            }
                                            else{
                                                seriesAndPublicationValue=seriesAndPublicationValue+" - "+selectedRecord.getPublicationID();
                                            }

                                        }
                                    }
                                    textNode.text(seriesAndPublicationValue);

                                }
                            }
                        }
                    }
                }

                // Only link tags inside head are scanned, and only the first whose href equals the
                // expected stylesheet name, ignoring case, is repointed.
                Elements ele1 = document.select("head");
                Elements linkElements = null;
                if(ele1!=null){
                    linkElements  = ele1.select("link");
                }
                if(linkElements!=null){
                    for(Element e:linkElements){
                        if(e.attr("href")!=null && e.attr("href").equalsIgnoreCase("AGCOTopic.v3.css")){
                            e.attr("href","https://styles-host.example/styles/topic.v3.css");
                            break;
                        }
                    }
                }
                // Anchors with an href inside li.topicref items, in document order.
                Elements links1 = document.select("li.topicref");
                Elements links=new Elements();
                if(links1!=null){
                    links=links1.select("a[href]");
                }

                // Tag each external topic link with its index
                if(links!=null && links.size()>0){
                    for(int i=0;i<links.size();i++) {
                        if(links.get(i).attr("href").startsWith("http")){
                            System.out.println("html urls--------------- "+links.get(i).attr("href"));
                            // The same marked string goes into both the returned list and the
                            // page's href, so the two carry identical values.
                            urlList.add(links.get(i).attr("href")+"_marker_"+i);
                            links.get(i).attr("href",links.get(i).attr("href")+"_marker_"+i);
                            links.get(i).attr("style","text-decoration:none");
                            links.get(i).attr("id",""+i);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        // The list follows document order; onPostExecute uses its first element as the opening
        // URL.
        return urlList;
    }
    /**
     * Shows a non-cancelable spinner, runs getUrlFromHtml on a background thread, and on a
     * non-empty result opens KCIndexWebViewActivity.
     */
    private class DownloadImageTask extends AsyncTask<String, ArrayList<String>,ArrayList<String>> {
        private ProgressDialog progressDialog;
        @Override
        protected ArrayList<String> doInBackground(String... urls) {
            // Only the first argument is used; getIndexHtmlFile passes indexURl.
            return getUrlFromHtml(urls[0]);
        }
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KnowledgeCenterSpecs.getInstance().getActivityInstance());
            // The localized loading text is preferred; when it is null the bundled resource string
            // is used.
            String loadingText = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
            if (loadingText == null) {
                progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
            } else {
                progressDialog.setMessage(loadingText);
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the page is fetched.
            progressDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing, since showing a dialog
            // on a finishing activity can fail.
            if (KnowledgeCenterSpecs.getInstance().getActivityInstance().isFinishing() == false) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }
            @Override
            protected void onPostExecute(ArrayList<String> result) {
                try{
                    // Dismissal uses the same finishing check, so a spinner on a finishing
                    // activity is left to go away with it.
                    if (progressDialog != null && KnowledgeCenterSpecs.getInstance().getActivityInstance().isFinishing() == false) {
                        progressDialog.dismiss();
                    }
                    // An empty result, from a failed fetch or a page with no absolute topic links,
                    // opens nothing and shows no message.
                    if(result!=null && result.size()>0){
                        Gson gson=new Gson();
                        Intent intent=new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), KCIndexWebViewActivity.class);
                        // Built from selectedRecord and the languageCode field set when the
                        // language was picked.
                        SearchRequest searchRequestForKnowledgeObj= getSearchRequestForKnowledgeObj(selectedRecord);
                        intent.putExtra("search_request", gson.toJson(searchRequestForKnowledgeObj));
                        // The URL list and rewritten page go through static fields on
                        // KCSummeryListFragment, while the request, first URL and title go as
                        // extras; both are written before startActivity so the new screen can read
                        // them.
                        KCSummeryListFragment.LIST_OF_URLS = gson.toJson(result);
                        intent.putExtra("inner_url",result.get(0));
                        intent.putExtra("title",getLocalizationString());
                        if(document!=null){
                            // toString serializes the rewritten DOM, including the new title,
                            // stylesheet link and tagged topic links.
                            KCSummeryListFragment.DOCUMENT=document.toString();
                        }
                        KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(intent);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }


            }

    }
    /**
     * Sets the localized brand, machine type and publication ID labels; these views are looked up
     * on each bind because the holder does not cache them.
     */
    private void displayLocaleLabels(View v){
       TextView kc_brandNameTxt=(TextView)v.findViewById(R.id.kc_brandNameTxt);
       TextView kc_category_txt=(TextView)v.findViewById(R.id.kc_category_txt);
       TextView kc_publication_id_txt=(TextView)v.findViewById(R.id.kc_publication_id_txt);
       kc_brandNameTxt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(),R.string.locale_label_brand,R.string.label_brand));
       kc_category_txt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.LOCALE_MACHINE_TYPE, R.string.MACHINE_TYPE));
       kc_publication_id_txt.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(),R.string.LOCALE_PUBLICATION_ID,R.string.PUBLICATION_ID));

    }
}
