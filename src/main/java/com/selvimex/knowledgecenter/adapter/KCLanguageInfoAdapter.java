/*
 * A list adapter that shows one row per language entry and, when a row's Open button is pressed,
 * opens a web view of that language's document index. Each row shows a label and an image fetched
 * with the stored session cookie. The row's Open button sends the selected record's codes and the
 * row's key to KCGetIndexFileAsyncTaskPost. Its listener stores the returned index URL in indexURl
 * and starts DownloadImageTask. That task fetches the index page with Jsoup, collects its absolute
 * topic links and starts KCIndexWebViewActivity. The fields languageCode and indexURl are written
 * by the click and the listener and read later when the activity's extras are built, so those
 * steps must run in that order.
 */
package com.selvimex.knowledgecenter.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.Filters;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.assests.DashboardRecord;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetIndexFileAsyncTaskPost;
import com.selvimex.knowledgecenter.common.KCHtmlListener;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.servicemanager.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KCLanguageInfoAdapter extends BaseAdapter {

    /**
     * Each entry's key is passed on as the language code and used in the image file name. The Long
     * value is shown as the row text for item sources other than operator and workshop manuals.
     */
    ArrayList<Map.Entry<String, Long>> listOfEntry;
    Context context;
    LayoutInflater inflater;
    /**
     * Stays null when the properties file cannot be loaded, and rows then show no image.
     */
    Properties baseurl_properties;
    DashboardRecord selectedRecord;
    /**
     * Set by the index listener just before DownloadImageTask starts, and sent on as the
     * "main_url" extra.
     */
    String indexURl = "";
    /**
     * Path placed between the "base.url" property and "<key>.png"; for key "en" the request is
     * base.url + this path + "en.png".
     */
    public final static String imgUrl = "/retrieve/s3/knowledge/agco/images/";
    /**
     * One field shared by all rows and holding the key of the last clicked row. A second click
     * before the first task finishes replaces the value that the first task's search request will
     * read.
     */
    String languageCode = "";

    /**
     * The base URL is loaded here so the properties already exist when getView first binds a row.
     */
    public KCLanguageInfoAdapter(Context context, ArrayList<Map.Entry<String, Long>> listOfEntry, DashboardRecord selectedRecord) {

        this.listOfEntry = listOfEntry;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.selectedRecord = selectedRecord;
        loadBaseUrl();

    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return listOfEntry != null ? listOfEntry.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listOfEntry.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused. displayInfo sets the text and the click listener again on
        // every call, so a reused row never keeps the previous entry's action.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kc_language_list_row, parent, false);
        }
        displayInfo(convertView, position);
        return convertView;
    }


    private void displayInfo(View rowView, int position) {

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.kc_ll_language);
        TextView lancode = (TextView) rowView.findViewById(R.id.lanCount);
        ImageView lancodeImg = (ImageView) rowView.findViewById(R.id.lanCodeImg);
        Button openBtn = (Button) rowView.findViewById(R.id.openBtn);

        // Asks LocalizationHelper for a localized label, with the bundled label_open resource as
        // the fallback.
        openBtn.setText(LocalizationHelper.getInstance().getLocaleString(KnowledgeCenterSpecs.getInstance().getActivityInstance(), R.string.locale_label_open, R.string.label_open));


        try {
            if (listOfEntry != null) {
                Map.Entry<String, Long> entry = listOfEntry.get(position);
                if (entry != null) {
                    // For the two manual sources the row names the language. A key such as "en-US"
                    // becomes the lookup key "en_US", and the raw key is the fallback when no
                    // localized string exists.
                    if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS") || KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                        String languageID = entry.getKey().replaceAll("-", "_");
                        lancode.setText(LocalizationHelper.getInstance().getLocaleString(languageID, entry.getKey()));
                    } else {
                        // For other sources the count is shown, and a null count shows as empty
                        // text.
                        lancode.setText(entry.getValue() != null ? entry.getValue().toString() : "");
                    }

                    if (entry.getKey() != null && baseurl_properties != null) {
                        // This local variable has the same name as the static field, so the field
                        // is reached through the class name. The URL is wrapped so Glide sends the
                        // session cookie with the image request.
                        GlideUrl imgUrl = getURLWithSessionHeader(baseurl_properties.getProperty("base.url") + KCLanguageInfoAdapter.imgUrl + entry.getKey() + ".png");
                        Glide.with(KnowledgeCenterSpecs.getInstance().getActivityInstance()).load(imgUrl).into(lancodeImg);
                    }


                    // The listener captures this row's entry, so each button opens its own
                    // language even after the row view is recycled.
                    openBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            languageCode = entry.getKey();
                            // With no selected record, record stays null and getIndexHtmlFile
                            // sends an empty parameter bundle.
                            Map<String, String> record = null;
                            if (selectedRecord != null) {
                                record = new HashMap<String, String>();
                                record.put("brandCode", selectedRecord.getBrandCode());
                                record.put("seriesCode", selectedRecord.getSeriesCode());
                                record.put("publicationID", selectedRecord.getPublicationID());
                            }
                            getIndexHtmlFile(record, languageCode);
                        }
                    });

                }
            }
        } catch (Exception e) {
            // Any failure while binding is only logged, and the row may be left partly filled.
            e.printStackTrace();
        }

    }


    /**
     * Builds the request bundle, sends it on the shared thread pool, and continues in the listener
     * when the index URL comes back.
     */
    public void getIndexHtmlFile(Map<String, String> selectedRecord, String languageCode) {

        try {
            KCHtmlListener kcHtmlListener = new KCHtmlListener() {
                @Override
                public void onTaskCompleted(String url) {
                    // A null or empty URL ends the flow silently, with no dialog and no
                    // navigation.
                    if (url != null && !url.isEmpty()) {
                        KCLanguageInfoAdapter.this.indexURl = url;
                        new DownloadImageTask().execute(url);
                    }
                }
            };
            Bundle params = new Bundle();

            if (selectedRecord != null) {

                if (selectedRecord.get("brandCode") != null) {
                    params.putString("brandCode", selectedRecord.get("brandCode"));

                }
                if (selectedRecord.get("seriesCode") != null) {
                    // The series code is sent under the key "subcategoryNames", the same name used
                    // for the series attribute in the search request.
                    params.putString("subcategoryNames", selectedRecord.get("seriesCode"));

                }
                if (selectedRecord.get("publicationID") != null) {
                    params.putString("publicationID", selectedRecord.get("publicationID"));

                }
                if (languageCode != null) {
                    params.putString("languageCode", languageCode);
                }
                // The document type is always "OM" here, whatever the item source, and it is only
                // added when a record was given.
                params.putString("documentTypes", "OM");
            }

            // The adapter's context must be an AppCompatActivity. Otherwise the cast throws and
            // the exception is caught and logged below.
            new KCGetIndexFileAsyncTaskPost((AppCompatActivity) context, kcHtmlListener, params).executeOnExecutor(AsyncTaskManager.THREAD_POOL);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the "baseurl" properties through ServiceManager. A null stream or any exception leaves
     * baseurl_properties null.
     */
    private void loadBaseUrl() {
        try {

            InputStream inputStream = ServiceManager.getInstance().loadPropertiesFile(KnowledgeCenterSpecs.getInstance().getActivityInstance(), "baseurl");

            if (inputStream != null) {
                baseurl_properties = ServiceManager.getInstance().getServiceProperties(inputStream);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "app_cookie" value from the private "USER_PREF" preferences. The result is null
     * only when the preferences object itself is null.
     */
    private String getCookie() {

        String sessionId = null;

        final String appPrefLabel = "USER_PREF";
        final String cookieLabel = "app_cookie";
        // A missing cookie yields "", so the header is sent empty rather than left out.
        SharedPreferences userDetails = KnowledgeCenterSpecs.getInstance().getActivityInstance().getSharedPreferences(appPrefLabel, Context.MODE_PRIVATE);
        if (userDetails != null) {
            sessionId = userDetails.getString(cookieLabel, "");
        }
        return sessionId;

    }

    /**
     * The cookie is read once, when the URL object is built, and sent as the Cookie header on the
     * Glide request.
     */
    private GlideUrl getURLWithSessionHeader(String url) {

        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Cookie", getCookie())
                .build());
    }

    /**
     * Runs getUrlFromHtml off the main thread behind a spinner, then starts the index web view on
     * the main thread.
     */
    public class DownloadImageTask extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {

        private ProgressDialog progressDialog;


        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            // Only the first argument is used, which is the index URL passed by the listener.
            String url = arg0[0];
            return getUrlFromHtml(url);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is tied to the activity held by KnowledgeCenterSpecs, not to the
            // adapter's own context.
            progressDialog = new ProgressDialog(KnowledgeCenterSpecs.getInstance().getActivityInstance());
            String localized_string = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
            // Without a localized loading text, the bundled msg_loading resource is shown.
            if (localized_string == null)
                progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
            else
                progressDialog.setMessage(localized_string);

            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot dismiss the dialog, so the screen stays blocked until link
            // extraction finishes.
            progressDialog.setCancelable(false);

            // The dialog is not shown while the activity is finishing, because showing it then
            // would have no valid window.
            if (!KnowledgeCenterSpecs.getInstance().getActivityInstance().isFinishing() && progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<String> listOfUrls) {

            try {
                if (progressDialog != null && !KnowledgeCenterSpecs.getInstance().getActivityInstance().isFinishing())
                    progressDialog.dismiss();
                // An empty list, from a failed fetch or a page without absolute topic links, just
                // closes the dialog and opens nothing.
                if (listOfUrls != null && listOfUrls.size() > 0) {
                    Gson gson = new Gson();
                    String searchRequestJSON;
                    Intent intent = new Intent(KnowledgeCenterSpecs.getInstance().getActivityInstance(), KCIndexWebViewActivity.class);
                    // The field's static type is DashboardRecord, so the DashboardRecord overload
                    // is chosen. It reads the languageCode field set by the click.
                    searchRequestJSON = gson.toJson(getSearchRequestForKnowledgeObj(selectedRecord));
                    intent.putExtra("search_request", searchRequestJSON);
                    // All links go as a JSON array, the first link becomes the page to open, and
                    // the index URL is passed so the viewer can return to it.
                    intent.putExtra("LIST_OF_URLS", gson.toJson(listOfUrls));
                    intent.putExtra("inner_url", listOfUrls.get(0));
                    intent.putExtra("main_url", indexURl);
                    intent.putExtra("title", getLocalizationString());
                    KnowledgeCenterSpecs.getInstance().getActivityInstance().startActivity(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Matches the item source case-insensitively to a title. One resource string is the lookup key
     * and another is the fallback text. An unknown source returns the raw source string, and a
     * null source gives a null title.
     */
    private String getLocalizationString() {

        if (KnowledgeCenterSpecs.getInstance().getItemSrc() != null) {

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
            } else {
                return KnowledgeCenterSpecs.getInstance().getItemSrc();
            }

        } else return null;


    }


    /**
     * Fetches the page with the app cookie and collects absolute links under topic list items,
     * with no duplicates and in document order. Any exception is logged and whatever was collected
     * so far is returned, possibly empty.
     */
    private ArrayList<String> getUrlFromHtml(String link) {

        ArrayList<String> listOfUrl = new ArrayList<String>();
        try {
            Document doc = Jsoup
                    .connect(link).header("Cookie", CommonUtilities.getInstance().getAppCookie(KnowledgeCenterSpecs.getInstance().getActivityInstance())).get();

            Elements ulElements = null;
            if (doc != null) {
                ulElements = doc.select("li.topicref");
            }

            Elements liClass = new Elements();

            if (ulElements != null && ulElements.size() > 0) {
                for (Element liElement : ulElements) {
                    // This exact match drops items with more than one class. For example,
                    // class="topicref active" passes the selector, but its className() is
                    // "topicref active", so it is skipped.
                    if (liElement.className().equals("topicref")) {
                        liClass.add(liElement);
                    }
                }
            }

            Elements allElements = null;

            // Links in nested topic items can be found through both the parent and the child item,
            // so the contains check below removes the repeats.
            allElements = liClass.select("a[href]");


            if (allElements != null && allElements.size() > 0) {
                for (Element entry : allElements) {

                    if (entry.attr("href").startsWith("http") && !listOfUrl.contains(entry.attr("href"))) {
                        System.out.println("html urls--------------- " + entry.attr("href"));
                        listOfUrl.add(entry.attr("href"));
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listOfUrl;


    }


    /**
     * Builds the same search request as the DashboardRecord overload below, but reads codes from
     * map keys. A null map leaves the series value unset and adds no filters.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(Map<String, String> selectedRecord) {

        SearchRequest request = new SearchRequest();
        try {

            List<SearchRequestAttribute> attributes = new ArrayList<SearchRequestAttribute>();

            // This attribute sets only a condition and an empty value, with no name or type.
            SearchRequestAttribute searchTitleAttribute = new SearchRequestAttribute();
            searchTitleAttribute.setCondition("CONTAINS");
            searchTitleAttribute.setValue("");
            attributes.add(searchTitleAttribute);

            SearchRequestAttribute seriesCodeAttribute = new SearchRequestAttribute();
            seriesCodeAttribute.setCondition("EQ");
            if (selectedRecord != null && selectedRecord.get("seriesCode") != null) {
                seriesCodeAttribute.setValue(selectedRecord.get("seriesCode"));
            }
            seriesCodeAttribute.setName("subcategoryNames");
            seriesCodeAttribute.setType("STRING");
            attributes.add(seriesCodeAttribute);

            SearchRequestAttribute docTypeAttribute = new SearchRequestAttribute();
            docTypeAttribute.setCondition("EQ");

            // A null item source throws here. The catch then returns a request without filters or
            // attributes, because those are set near the end.
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                docTypeAttribute.setValue("FT");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                docTypeAttribute.setValue("OM");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                docTypeAttribute.setValue("SB");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                docTypeAttribute.setValue("WSM");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                // An item source matching none of these leaves the document type value unset.
                docTypeAttribute.setValue("AI");
            }

            docTypeAttribute.setName("documentTypes");
            docTypeAttribute.setType("STRING");
            attributes.add(docTypeAttribute);

            SearchRequestAttribute languageCodeAttribute = new SearchRequestAttribute();
            languageCodeAttribute.setCondition("EQ");
            // Takes the shared field, so the request uses the language of the most recently
            // clicked row.
            languageCodeAttribute.setValue(languageCode);
            languageCodeAttribute.setName("languageCodes");
            languageCodeAttribute.setType("STRING");
            attributes.add(languageCodeAttribute);

            // The publication attribute is only added when an ID exists, so the list holds four or
            // five attributes.
            if (selectedRecord != null && selectedRecord.get("publicationID") != null) {
                SearchRequestAttribute publicationIdAttribute = new SearchRequestAttribute();
                publicationIdAttribute.setName("publicationIds");
                publicationIdAttribute.setType("STRING");
                publicationIdAttribute.setCondition("EQ");
                publicationIdAttribute.setValue(selectedRecord.get("publicationID"));
                attributes.add(publicationIdAttribute);
            }

            // The facet names are fixed and do not depend on the record or the source.
            List<String> facets = new ArrayList<String>();
            facets.add("brandNames");
            facets.add("categoryNames");
            facets.add("subcategoryNames");
            facets.add("models");
            request.setFacets(facets);

            List<Filters> filters = new ArrayList<Filters>();
            if (selectedRecord != null) {
                if (selectedRecord.get("brandCode") != null) {
                    filters.add(new Filters("FILTERBRAND", selectedRecord.get("brandCode")));
                }
                // "machineTypeCode" is never put into the map built by the click handler, so this
                // filter only appears for callers that supply it.
                if (selectedRecord.get("machineTypeCode") != null) {
                    filters.add(new Filters("FILTERCATEGORY", selectedRecord.get("machineTypeCode")));
                }
                if (selectedRecord.get("seriesCode") != null) {
                    filters.add(new Filters("FILTERSERIES", selectedRecord.get("seriesCode")));
                }
            }
            // Filters and attributes are attached only after every step has succeeded, so an
            // earlier exception leaves them both unset.
            request.setFilters(filters);

            request.setAttributes(attributes);
            request.setEntityName("KnowledgeAllLanguages");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }


    /**
     * Called from onPostExecute. It follows the map overload step for step but reads the
     * DashboardRecord getters, including getMachineTypeCode for the category filter.
     */
    private SearchRequest getSearchRequestForKnowledgeObj(DashboardRecord selectedRecord) {

        SearchRequest request = new SearchRequest();
        try {

            List<SearchRequestAttribute> attributes = new ArrayList<SearchRequestAttribute>();

            SearchRequestAttribute searchTitleAttribute = new SearchRequestAttribute();
            searchTitleAttribute.setCondition("CONTAINS");
            searchTitleAttribute.setValue("");
            attributes.add(searchTitleAttribute);

            SearchRequestAttribute seriesCodeAttribute = new SearchRequestAttribute();
            seriesCodeAttribute.setCondition("EQ");
            if (selectedRecord != null && null != selectedRecord.getSeriesCode()) {
                seriesCodeAttribute.setValue(selectedRecord.getSeriesCode());
            }
            seriesCodeAttribute.setName("subcategoryNames");
            seriesCodeAttribute.setType("STRING");
            attributes.add(seriesCodeAttribute);

            SearchRequestAttribute docTypeAttribute = new SearchRequestAttribute();
            docTypeAttribute.setCondition("EQ");

            // As in the map overload, a null item source throws and the request comes back without
            // attributes or filters.
            if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_Faults")) {
                docTypeAttribute.setValue("FT");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_OPERATORMANUALS")) {
                docTypeAttribute.setValue("OM");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_ServiceBulletins")) {
                docTypeAttribute.setValue("SB");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("SB_WORKSHOPMANUALS")) {
                docTypeAttribute.setValue("WSM");
            } else if (KnowledgeCenterSpecs.getInstance().getItemSrc().equalsIgnoreCase("sb_assembly_instructions")) {
                docTypeAttribute.setValue("AI");
            }

            docTypeAttribute.setName("documentTypes");
            docTypeAttribute.setType("STRING");
            attributes.add(docTypeAttribute);

            SearchRequestAttribute languageCodeAttribute = new SearchRequestAttribute();
            languageCodeAttribute.setCondition("EQ");
            // The language code comes from the field set by the last click, not from the record.
            languageCodeAttribute.setValue(languageCode);
            languageCodeAttribute.setName("languageCodes");
            languageCodeAttribute.setType("STRING");
            attributes.add(languageCodeAttribute);

            if (selectedRecord != null && null != selectedRecord.getPublicationID()) {
                SearchRequestAttribute publicationIdAttribute = new SearchRequestAttribute();
                publicationIdAttribute.setName("publicationIds");
                publicationIdAttribute.setType("STRING");
                publicationIdAttribute.setCondition("EQ");
                publicationIdAttribute.setValue(selectedRecord.getPublicationID());
                attributes.add(publicationIdAttribute);
            }

            List<String> facets = new ArrayList<String>();
            facets.add("brandNames");
            facets.add("categoryNames");
            facets.add("subcategoryNames");
            facets.add("models");
            request.setFacets(facets);

            List<Filters> filters = new ArrayList<Filters>();
            if (selectedRecord != null) {
                if (null != selectedRecord.getBrandCode()) {
                    filters.add(new Filters("FILTERBRAND", selectedRecord.getBrandCode()));
                }
                if (null != selectedRecord.getMachineTypeCode()) {
                    filters.add(new Filters("FILTERCATEGORY", selectedRecord.getMachineTypeCode()));
                }
                if (null != selectedRecord.getSeriesCode()) {
                    filters.add(new Filters("FILTERSERIES", selectedRecord.getSeriesCode()));
                }
            }
            request.setFilters(filters);

            request.setAttributes(attributes);
            // Every request from this adapter targets the "KnowledgeAllLanguages" entity.
            request.setEntityName("KnowledgeAllLanguages");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

}
