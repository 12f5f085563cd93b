/*
 * Shows one configurable inbox list inside a host AppCompatActivity. The card metadata JSON comes
 * from the offline store, a download or a fragment argument. It is parsed into an InboxCardObject,
 * which sets the header, the refine icon and the New button, and then an MZInboxListView is built
 * and added to the page. Row clicks, long presses, the New button and the search menu call
 * abstract hooks that subclasses fill in. The refine screen's result replaces the list rows, and
 * the isInboxLoaded flag stops the next onResume from reloading over them. Card footer actions
 * either open EntityActivity or request a PDF, which DownloadAttachment then downloads, saves and
 * opens through the shared mMapImages map.
 */
package com.selvimex.components.inbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.attachments.ViewProjector;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.service.serviceorder.asynctask.PdfDownloadAsyncTaskPost;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.cache.CacheHandler;
import com.selvimex.common.MZInboxListCountlistener;
import com.selvimex.components.R;
import com.selvimex.components.common.MZDatabaseHelper;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.dywidgets.MZInboxListView;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.productfilter.activity.FilterResultsActivity;
import com.selvimex.productfilter.activity.GlobalFilterActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import models.InboxCardObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MZInboxFragment extends Fragment implements  AbsListView.OnScrollListener{
    /**
     * Request code for FilterResultsActivity; onActivityResult handles a result only when this
     * code comes back.
     */
    private static final int REQ_FILTER = 2448 ;
    public BitmapManager bitmapManager;
    public InboxCardObject inboxCardObject;
    /**
     * Set to true at the end of onCreateOptionsMenu, after the menu icons have been bound.
     */
    public boolean oncretealreadyCalled = false;
    protected TextView textView_smartBloxIcon, textView_inboxTitle, textView_numRecords, textView_refineSearchIcon;
    public TextView textView_new;
    public LinearLayout linearLayout_heading;
    /**
     * Maps a file name, with "%20" turned into spaces, to downloaded bytes. downloadAttachment
     * fills it on a background thread and saveAttachments reads it afterwards on the UI thread.
     * DownloadAttachment.onPreExecute replaces it, so each download starts with an empty map.
     */
    public Map<String, byte[]> mMapImages;
    /**
     * Raw inbox metadata JSON, taken from the offline store, from the download callback or from
     * the LOCAL_JSON argument.
     */
    public String strMetaFromDb = null;
    /**
     * True right after the list has been loaded, in onCreateView or from a filter result. onResume
     * skips its refresh while this is true and then clears it, so later resumes do refresh.
     */
    public boolean isInboxLoaded = false;
    private LinearLayout layoutlist;
    View view;
    public FrameLayout newFabFrameLayout = null;
    private TextView squareText, fab_icon_plus,textViewNoOfRecords;
    private FloatingActionButton fab;
    List<String> facetAttrs;
    ResultAttribute[] resultAttr;
    HomeList[] searchList;
    public Typeface typeFace;
    private String sortingParameter = "";
    private String sortingOder = "";
    public final String NAME = "name", TYPE = "type", LABEL = "label", HIDDEN = "hidden", ALIGNMENT = "alignment", LABELCODE = "labelCode", DOMAINPATH = "domainPath", DISPLAYTYPE = "displayType", TYPE_STRING = "String";
    /**
     * Page counter, reset to 1 when the view is created and after a filter result, and moved
     * forward by onScroll.
     */
    protected int mPdiPageIndex = 1;
    protected int mFocusedIndex = 0;
    public ProgressDialog prDialog;
    protected String mSearckKey = "";
    /**
     * Facet and query selections are sent to the refine screen as JSON and replaced by the ones it
     * returns. If any of them is non-empty, the refine icon is tinted as active.
     */
    HashMap<String, String> selFacetMap = new HashMap<String, String>();
    HashMap<String, String> selQueryMap = new HashMap<String, String>();
    ArrayList<String> selQueryAttrList = new ArrayList<String>();
    public TextView globalSearchIcon, globalFilterIcon;
    /**
     * Total taken from the refine screen's RESULT_COUNT and passed back to it as TOTAL_COUNT.
     */
    Long totalNumRecors = 0L;
    /**
     * Both entity names start from the "entityName" argument. entityNameFromMeta may then be
     * replaced by the metadata or by the technician rule in initializeUI.
     */
    public String entityNameFromMeta = "";
    public String entityNameFromBundle = "";
    boolean isFrmFacetSearch = false;
    private String inboxJsonStr = null;
    /**
     * Rows returned by the refine screen. Its first element supplies the facets for the next
     * refine request, and it stays empty until the first filter result arrives.
     */
    private ArrayList<HomeList> inboxList;
    private MZDatabaseHelper dbHelper;
    public MZInboxListView mzInboxListView;
    /**
     * Page size sent to the refine screen and used by onScroll to count full pages.
     */
    private int pageSize = 10;
    private int prevVisibleItem;
    String strSBName = null;
    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    public static boolean isLongPress = false;
    public boolean isInboxUpdateRequired = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view always restarts paging and the refresh flag.
        mPdiPageIndex = 1;
        mFocusedIndex = 0;
        view = inflater.inflate(R.layout.mzinbox_layout, container, false);
        isInboxUpdateRequired = false;
        // Icon glyphs in this fragment are drawn with this asset font. The cast requires the host
        // activity to be an AppCompatActivity.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        textView_smartBloxIcon = (TextView) view.findViewById(R.id.textView_smartBloxIcon);
        textView_inboxTitle = (TextView) view.findViewById(R.id.textView_inboxTitle);
        textView_numRecords = (TextView) view.findViewById(R.id.textView_numRecords);
        textView_refineSearchIcon = (TextView) view.findViewById(R.id.textView_refineSearchIcon);
        linearLayout_heading = (LinearLayout) view.findViewById(R.id.linearLayout_heading);
        layoutlist = (LinearLayout) view.findViewById(R.id.layoutlist);
        layoutlist.setBackgroundColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.inbox_new_bg_color));
        newFabFrameLayout = view.findViewById(R.id.newFabFrameLayout);
        fab = view.findViewById(R.id.fab);
        fab_icon_plus = view.findViewById(R.id.fab_icon_plus);
        fab_icon_plus.setTypeface(typeFace);

        inboxList = new ArrayList<>();
        textView_smartBloxIcon.setTypeface(typeFace);
        textView_refineSearchIcon.setTypeface(typeFace);
        // Hidden until initializeUI decides from the metadata whether to show it.
        textView_refineSearchIcon.setVisibility(View.GONE);
        prDialog = new ProgressDialog((AppCompatActivity) getActivity());
        setHasOptionsMenu(true);
        // Must run before loadInboxMeta, which branches on entityNameFromBundle. It reads
        // getArguments() without a null check, so the fragment must be created with arguments.
        setEntityNames();
        bitmapManager = new BitmapManager((AppCompatActivity) getActivity());
        mMapImages = new HashMap<>();
        // The offline lookup key is the storage name for the sb_name argument with "_INBOX_JSON"
        // appended.
        if (getArguments() != null && getArguments().getString("sb_name") != null) {
            strSBName = getArguments().getString("sb_name");
            OfflineDataHelper offlineDataHelper = new OfflineDataHelper();

            strMetaFromDb = offlineDataHelper.getEntityFromDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), strSBName) + "_INBOX_JSON");
        }
        // Metadata sources are tried in this order: offline store, then download when a URL
        // argument exists, then the LOCAL_JSON argument. If none applies, an error is logged.
        if (strMetaFromDb != null && strMetaFromDb.length() > 0) {
            try {
                // Set before loading, so the first onResume does not reload a list that was just
                // built.
                isInboxLoaded = true;
                loadInboxMeta(strMetaFromDb);

            } catch (Exception e) {
                // A parse or build failure puts the no-results layout in the list area, with its
                // message replaced by "Failed to load !".
                LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.inbox_no_results_layout, null, false);

                TextView textView_numberText = (TextView) customView.findViewById(R.id.error_msg_txt);
                TextView error_msg_icon = (TextView) customView.findViewById(R.id.error_msg_icon);
                error_msg_icon.setTypeface(typeFace);
                textView_numberText.setText("Failed to load !");

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                layoutlist.addView(customView, layoutParams);
            }
        } else {
            // The dialog is shown only while the activity is not finishing. Each branch below
            // dismisses it: the download branch in its callback, the others straight away.
            if (prDialog != null && !((AppCompatActivity) getActivity()).isFinishing()) {
                prDialog.show();
            }

            if (strSBName != null && getArguments().getString("URL") != null) {
                // The ResultReceiver wraps a Handler created here on the main thread, so
                // onReceiveResult runs on the UI thread and may change views.
                CacheHandler.getInstance().downloadSBMeta((AppCompatActivity) getActivity(), getArguments().getString("URL"), strSBName, false, new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        if (prDialog != null && prDialog.isShowing()) {
                            prDialog.dismiss();
                        }
                        try {
                            // The metadata arrives under "intent_service_result". Parsing it with
                            // JSONObject means text that is not JSON throws and ends up in the
                            // catch below.
                            if (resultData != null && resultData.containsKey("intent_service_result") && resultData.getString("intent_service_result") != null) {
                                String jsonData = resultData.getString("intent_service_result");
                                JSONObject json = new JSONObject(jsonData);
                                isInboxLoaded = true;
                                strMetaFromDb = json.toString();
                                loadInboxMeta(json.toString());
                            } else {
                                // When no result string is present, the no-results layout is shown
                                // with its default message.
                                LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.inbox_no_results_layout, null, false);
                                TextView error_msg_icon = (TextView) customView.findViewById(R.id.error_msg_icon);
                                error_msg_icon.setTypeface(typeFace);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                layoutlist.addView(customView, layoutParams);
                            }

                        } catch (Exception e) {
                            LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.inbox_no_results_layout, null, false);

                            TextView textView_numberText = (TextView) customView.findViewById(R.id.error_msg_txt);
                            TextView error_msg_icon = (TextView) customView.findViewById(R.id.error_msg_icon);
                            error_msg_icon.setTypeface(typeFace);
                            textView_numberText.setText("Failed to load !");

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                            layoutlist.addView(customView, layoutParams);
                        }


                    }
                });
            }  else if (strSBName != null && getArguments().getString("LOCAL_JSON") != null) {
                strMetaFromDb = getArguments().getString("LOCAL_JSON");
                loadInboxMeta(getArguments().getString("LOCAL_JSON"));
                prDialog.dismiss();
            } else {
                Log.e("MZInboxFragment", "SB name / Url is null");
                prDialog.dismiss();
            }

        }
        // The New button defers to the subclass. initializeUI decides whether its frame is
        // visible.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNew();
            }
        });

        // Hook that is empty here; subclasses can attach back handling to the inflated view.
        addBackClickListener(view);
        return view;
    }

    /**
     * Null or empty JSON does nothing. Otherwise the metadata is parsed, the header is configured,
     * a list view is built and its swipe-refresh container is added to layoutlist, and then the
     * click, count and refine listeners are wired to it.
     */
    public void loadInboxMeta(String inboxJson) {
        if (inboxJson != null && !inboxJson.isEmpty()) {
            // Parsed here and again in initializeUI; both results are assigned to inboxCardObject.
            inboxCardObject = new Gson().fromJson(inboxJson, InboxCardObject.class);
            initializeUI(view, inboxJson);
            // Download icon clicks from list cards go to onDownloadClicked, which does nothing
            // unless a subclass overrides it.
            DownloadIconClickListener downloadIconClickListener = new DownloadIconClickListener() {
                @Override
                public void onDownloadIconClicked(ProgressBar loadingProgressBar, TextView download_icon, String imageCode) {
                    onDownloadClicked(imageCode, loadingProgressBar, download_icon);
                }
            };
            // Both footer listeners pass the view's primary tag as the action type, the tag under
            // new_card_footer_action1 as the entity code or server id, and the tag under
            // new_card_footer_action2 as the status. Views without a primary tag are ignored, and
            // the casts require String tags.
            View.OnClickListener actionButtonClickListener1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null && v.getTag() != null) {
                        onInboxCardActionButtonClicked((String) v.getTag(), (String) v.getTag(R.id.new_card_footer_action1), (String) v.getTag(R.id.new_card_footer_action2));
                    }
                }
            };
            View.OnClickListener actionButtonClickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null && v.getTag() != null) {
                        onInboxCardActionButtonClicked((String) v.getTag(), (String) v.getTag(R.id.new_card_footer_action1), (String) v.getTag(R.id.new_card_footer_action2));
                    }
                }
            };

            // If the bundle gives an entity name, the overridable factory builds the list.
            // Otherwise it is built here with the name resolved from the metadata. Both paths pass
            // the getAttributes() JSON text and the same database name.
            if (!entityNameFromBundle.isEmpty()) {

                mzInboxListView = getMzInboxListView(inboxJson, downloadIconClickListener, actionButtonClickListener1, actionButtonClickListener2);
            } else {
                mzInboxListView = new MZInboxListView((AppCompatActivity) getActivity(), inboxJson, entityNameFromMeta, getAttributes().toString(), "mz_inbox_database.db", false, downloadIconClickListener, actionButtonClickListener1, actionButtonClickListener2);

            }

            layoutlist.addView(mzInboxListView.getSwiperefresh());
            // Each count the list reports replaces the header text, for example "Records - 25".
            mzInboxListView.mzInboxListCountlistener = new MZInboxListCountlistener() {
                @Override
                public void updateCount(String mCount) {
                    textView_numRecords.setText("Records - " + mCount);
                }
            };


            mzInboxListView.getInboxListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The click position indexes getHomeList() directly, so it relies on adapter
                    // positions matching list positions.
                    getDetails(mzInboxListView.getHomeList().get(position));
                }
            });

            mzInboxListView.getInboxListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so a normal item click does not
                    // follow it.
                    showEntityOptions(mzInboxListView.getHomeList().get(position), position);

                    return true;
                }
            });

            textView_refineSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current search state to the refine screen. Facets and the first
                    // row are added only when inboxList has rows; otherwise FACET_RES_JSON is an
                    // empty string. The result comes back to onActivityResult with REQ_FILTER.
                    Intent intentFacets = new Intent((AppCompatActivity) getActivity(), FilterResultsActivity.class);
                    String resultStr = "";
                    if (inboxList != null && inboxList.size() > 0) {
                        resultStr = new Gson().toJson(inboxList.get(0).getFacets()).toString();
                        intentFacets.putExtra("ZEROTH_HOME_LIST", new Gson().toJson(inboxList.get(0)));
                    }
                    intentFacets.putExtra("FACET_RES_JSON", resultStr);
                    // The search key is sent under both SEARCH_KEY and KEY_WORD.
                    intentFacets.putExtra("SEARCH_KEY", mSearckKey);
                    intentFacets.putExtra("PAGE_SIZE", pageSize);
                    intentFacets.putExtra("RESULT_ATTR_ARRAY", new Gson().toJson(resultAttr));
                    intentFacets.putExtra("FACET_ATTR_ARRAY", new Gson().toJson(facetAttrs));
                    intentFacets.putExtra("KEY_WORD", mSearckKey);
                    intentFacets.putExtra("SEL_FACET_MAP", new Gson().toJson(selFacetMap));
                    intentFacets.putExtra("SEL_QUERY_MAP", new Gson().toJson(selQueryMap));
                    intentFacets.putExtra("SEL_QUERY_ATTR_LIST", new Gson().toJson(selQueryAttrList));
                    intentFacets.putExtra("TOTAL_COUNT", totalNumRecors + "");

                    // The bundle entity name wins over the one resolved from the metadata,
                    // matching the choice made when the list was built.
                    if (!entityNameFromBundle.isEmpty()) {
                        intentFacets.putExtra("ENTITY_NAME", entityNameFromBundle);
                    } else {
                        intentFacets.putExtra("ENTITY_NAME", entityNameFromMeta);
                    }


                    startActivityForResult(intentFacets, REQ_FILTER);
                }
            });

        }
    }

    /**
     * Overridable factory used when the bundle gives an entity name; by default it builds the list
     * with that name.
     */
    @NonNull
    public MZInboxListView getMzInboxListView(String inboxJson, DownloadIconClickListener downloadIconClickListener, View.OnClickListener actionButtonClickListener1, View.OnClickListener actionButtonClickListener2) {
        return new MZInboxListView((AppCompatActivity) getActivity(), inboxJson, entityNameFromBundle, getAttributes().toString(), "mz_inbox_database.db", false, downloadIconClickListener, actionButtonClickListener1, actionButtonClickListener2);
    }

    /**
     * Acts only when a selected navigation item with a name exists. The entity name comes from the
     * first card display format. "Activity" opens EntityActivity and "print pdf" starts PDF
     * generation, both matched ignoring case; any other action type is ignored.
     */
    public void onInboxCardActionButtonClicked(String actiontype, String status, String entityId) {
        NavMenu navMenu = CDBOfflineDataHolder.getInstance().getSelectedSBObj();
        if (navMenu != null && navMenu.getItemName() != null) {
            String entityName = inboxCardObject.getCardDisplayFormat()[0].getSearchEntityName();
            if (actiontype.equalsIgnoreCase("Activity")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_INBOX", true);
                // The second tag becomes entityCode and the third becomes entityStatus, following
                // the order used by the footer listeners.
                bundle.putString("entityCode", status);
                bundle.putString("searchEntityType", entityName);
                bundle.putString("entityType", entityName);
                bundle.putString("entityStatus", entityId);
                Intent intent = new Intent((AppCompatActivity) getActivity(), EntityActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (actiontype.equalsIgnoreCase("print pdf")) {
                printPdf(status, entityName);
            }
        }
    }

    /**
     * Both fields read the same argument. loadInboxMeta calls isEmpty on entityNameFromBundle, so
     * the "entityName" argument must be present.
     */
    public void setEntityNames() {
        entityNameFromMeta = getArguments().getString("entityName");
        entityNameFromBundle = getArguments().getString("entityName");

    }

    /**
     * Builds the attribute list the list view receives as JSON text. It starts with four string
     * attributes: number, entity code, product model and product serial. A criteria object follows
     * only for the two listed installation codes; the selected installation code is checked if
     * set, otherwise the base instance. The two requester attributes go last. A JSONException is
     * printed and whatever was built so far is returned.
     */
    public JSONArray getAttributes() {
        JSONArray pdiJsonAttributesArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("name", "master_Number");

            jsonObject.put("type", "STRING");

            jsonObject.put("displayType", "STRING");

            pdiJsonAttributesArray.put(jsonObject);

            JSONObject jsonObject1 = new JSONObject();

            jsonObject1.put("name", "master_EntityCode");

            jsonObject1.put("type", "STRING");

            jsonObject1.put("displayType", "STRING");

            jsonObject1.put("isRequired", "N");

            jsonObject1.put("isRequiredForUpdate", "N");

            pdiJsonAttributesArray.put(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();

            jsonObject2.put("name", "service_Product_Model");

            jsonObject2.put("type", "STRING");

            jsonObject2.put("displayType", "LOOKUP");

            jsonObject2.put("isRequired", "N");

            jsonObject2.put("isRequiredForUpdate", "N");

            pdiJsonAttributesArray.put(jsonObject2);



            JSONObject jsonObject7 = new JSONObject();

            jsonObject7.put("name", "service_Product_Serial");

            jsonObject7.put("type", "STRING");

            jsonObject7.put("displayType", "LOOKUP");

            jsonObject7.put("isRequired", "N");

            jsonObject7.put("isRequiredForUpdate", "N");

            pdiJsonAttributesArray.put(jsonObject7);

            String baseInstance = CommonUtilities.getInstance().getBaseInstance((AppCompatActivity) getActivity());
            // The base instance is used only when no installation is selected, not as a second
            // check.
            if (CXCloudSelectedInstance.getInstance().getSelectedInstallationCode() != null) {
                if (CXCloudSelectedInstance.getInstance().getSelectedInstallationCode().equalsIgnoreCase("ccdev") || CXCloudSelectedInstance.getInstance().getSelectedInstallationCode().equalsIgnoreCase("dev")) {
                    JSONObject criteriaObj = new JSONObject();
                    criteriaObj.put("criteriaCondition", "and");
                    criteriaObj.put("filterCatalog", "");
                    criteriaObj.put("resultCatalog", "");
                    criteriaObj.put("isRequired", "N");
                    criteriaObj.put("isRequiredForUpdate", "N");
                    pdiJsonAttributesArray.put(criteriaObj);
                }
            } else {
                if (baseInstance != null && (baseInstance.equalsIgnoreCase("ccdev") || baseInstance.equalsIgnoreCase("dev"))) {
                    JSONObject criteriaObj = new JSONObject();
                    criteriaObj.put("criteriaCondition", "and");
                    criteriaObj.put("filterCatalog", "");
                    criteriaObj.put("resultCatalog", "");
                    criteriaObj.put("isRequired", "N");
                    criteriaObj.put("isRequiredForUpdate", "N");
                    pdiJsonAttributesArray.put(criteriaObj);
                }
            }
            // These two are built first and appended after the optional criteria object, so they
            // always sit at the end of the array.
            JSONObject jsonObject3 = new JSONObject();

            jsonObject3.put("name", "master_Requester_Be_TypeCode");

            jsonObject3.put("type", "STRING");

            jsonObject3.put("displayType", "CATALOG");

            jsonObject3.put("displayReference", "PurchaseOrderLocationType");

            JSONObject jsonObject4 = new JSONObject();

            jsonObject4.put("name", "master_Requester_Be_Code");

            jsonObject4.put("type", "STRING");

            jsonObject4.put("displayType", "LOOKUP");

            jsonObject4.put("displayReference", "BusinessEntity");


            pdiJsonAttributesArray.put(jsonObject3);
            pdiJsonAttributesArray.put(jsonObject4);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return pdiJsonAttributesArray;
    }

    /**
     * Subclass hook for the search icon in the action bar.
     */
    protected abstract void launchGlobalSearch();

    /**
     * Subclass hook for the New button.
     */
    protected abstract void launchNew();

    private void showNoInternetConnectionDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getActivity().getString(R.string.REGISTRATION_INFO), getActivity().getString(R.string.Label_netWorkMsg), getActivity().getString(R.string.REGISTRATION_OK));
    }

    /**
     * Relies on typeFace, which onCreateView sets before the menu is created. The search icon
     * calls launchGlobalSearch. The filter icon opens GlobalFilterActivity with no result
     * expected, unlike the refine icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mzinbox_menu, menu);
        LinearLayout layout = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
        LinearLayout layoutFilter = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
        globalSearchIcon = (TextView) layout.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);
        globalSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGlobalSearch();
            }
        });
        globalFilterIcon = (TextView) layoutFilter.findViewById(R.id.button_filter);
        globalFilterIcon.setTypeface(typeFace);
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFacets = new Intent((AppCompatActivity) getActivity(), GlobalFilterActivity.class);
                startActivity(intentFacets);

            }
        });

        oncretealreadyCalled = true;
        // Both menu icons get the same branding color as the action bar back arrow.
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
    }

    /**
     * Parses the metadata again, resolves entityNameFromMeta and sets the refine icon and New
     * button visibility. The technician rule runs last. Any exception, such as an empty card
     * format array, is printed and skips the rest of these steps.
     */
    private void initializeUI(View view, String json) {
        try {

            inboxCardObject = new Gson().fromJson(json, InboxCardObject.class);
            if (!entityNameFromBundle.isEmpty()) {
                entityNameFromMeta = entityNameFromBundle;
            } else {
                // With no bundle name, the first format's inbox entity name is used after
                // trimming. If that name is null, the previous value is kept.
                entityNameFromMeta = inboxCardObject.getCardDisplayFormat()[0].getInboxEntityName() != null ? inboxCardObject.getCardDisplayFormat()[0].getInboxEntityName().trim() : entityNameFromMeta;
            }
            // The refine icon is shown only when filtering is enabled and the action bar has no
            // tabs.
            if (inboxCardObject.getCardDisplayFormat()[0].getFilterEnable()) {
                if (((AppCompatActivity) getActivity()) != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null && (((AppCompatActivity) getActivity()).getSupportActionBar().getTabCount() > 0)) {
                    textView_refineSearchIcon.setVisibility(View.GONE);
                } else {
                    textView_refineSearchIcon.setVisibility(View.VISIBLE);
                }
            } else {
                textView_refineSearchIcon.setVisibility(View.GONE);
            }

            // The New button is hidden when the metadata hides it or when the user holds a
            // view-only role.
            if (inboxCardObject.getCardDisplayFormat()[0].ishideNew()) {
                newFabFrameLayout.setVisibility(View.GONE);
            } else {
                if (AccessControlManager.getInstance().isUserRoleExist(getActivity(), Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))) {
                    newFabFrameLayout.setVisibility(View.GONE);
                } else {
                    newFabFrameLayout.setVisibility(View.VISIBLE);
                }
            }
            // Users who are not technicians see "ServiceOrderWQ" instead. Their type code comes
            // from the session, or from the business entity when the session has none; if both are
            // null, the name stays unchanged.
            if (entityNameFromMeta.equalsIgnoreCase("TechServiceOrderWQ")) {
                if (CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTypeCode() != null) {
                    if (!CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTypeCode().equalsIgnoreCase("Technician")) {
                        entityNameFromMeta = "ServiceOrderWQ";
                    }
                } else {
                    if (CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity() != null && CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode() != null && !CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode().equalsIgnoreCase("Technician")) {
                        entityNameFromMeta = "ServiceOrderWQ";
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("kim initializeUI: " + e);
        }

    }

    /**
     * Subclass hook for a tapped row.
     */
    public abstract void getDetails(HomeList item);

    /**
     * Empty by default; subclasses handle card download icons here.
     */
    public void onDownloadClicked(String fileName, ProgressBar mProgressbar, TextView download_icon) {

    }

    /**
     * Rebuilds the menu, clears the redirect flag and registers this fragment as current. Unless
     * the list was just loaded, the list view is reset to page 1 and reloaded. The flag is then
     * cleared, so the next resume always reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
        CommonUtilities.getInstance().isRedirectedFromSB = false;
        NavigationHandler.getInstance().setCurrentFragment(this);
        if (!isInboxLoaded && mzInboxListView!=null) {
            mzInboxListView.mPdiPageIndex=1;

            mzInboxListView.updateInboxList();
        }
        isInboxLoaded = false;
    }

    /**
     * Subclass hook for a long-pressed row and its position.
     */
    protected abstract void showEntityOptions(HomeList item, int post);

    public void addBackClickListener(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {


    }

    /**
     * Pages are counted only while scrolling forward at the end of the list. Example: 20 items
     * with a page size of 10 give totalCount 2. With first 15 and visible 5, 15 + 5 >= 20, so
     * loadMore is true, and since the previous first was 10 and the page index was 1, it moves to
     * 2. The index can reach totalCount + 1.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        int totalCount = totalItemCount / pageSize;
        if (loadMore && totalItemCount > 0 && prevVisibleItem != firstVisibleItem) {
            if (prevVisibleItem < firstVisibleItem && mPdiPageIndex <= totalCount) {
                mPdiPageIndex++;

            }
            // Updated on every end-of-list change, including backward moves, so the next
            // comparison is against the latest position.
            prevVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // Filter results need SEARCH_RES_JSON, RESULT_COUNT, SEL_FACET_MAP and SEL_QUERY_MAP.
        // SEL_QUERY_ATTR_LIST is not checked; when it is absent, Gson returns null for the null
        // string and the null checks below handle that.
        if (requestcode == REQ_FILTER && resultcode == Activity.RESULT_OK && data != null) {
            isFrmFacetSearch = true;
            if (data.hasExtra("SEARCH_RES_JSON") && data.hasExtra("RESULT_COUNT") && data.hasExtra("SEL_FACET_MAP") && data.hasExtra("SEL_QUERY_MAP")) {
                inboxList = new Gson().fromJson(data.getExtras().getString("SEARCH_RES_JSON"), new TypeToken<List<HomeList>>() {
                }.getType());
                // Keeps an array copy of the same results.
                searchList = new HomeList[inboxList.size()];
                searchList = inboxList.toArray(searchList);
                textView_numRecords.setText("Records " + data.getExtras().getString("RESULT_COUNT"));
                try {
                    // A count that does not parse leaves the previous total in place.
                    totalNumRecors = Long.parseLong(data.getExtras().getString("RESULT_COUNT").trim());
                } catch (Exception e) {
                }

                // getClass() passes a raw HashMap or ArrayList type, so the values are whatever
                // Gson produces for each JSON value.
                selFacetMap = new Gson().fromJson(data.getExtras().getString("SEL_FACET_MAP"), selFacetMap.getClass());
                selQueryMap = new Gson().fromJson(data.getExtras().getString("SEL_QUERY_MAP"), selQueryMap.getClass());
                selQueryAttrList = new Gson().fromJson(data.getExtras().getString("SEL_QUERY_ATTR_LIST"), selQueryAttrList.getClass());
                // Shows the filtered rows and restarts paging. isInboxLoaded is set so the next
                // onResume does not reload the full list over the filtered one.
                mzInboxListView.getMZlistAdaper().updateResults(inboxList);
                mPdiPageIndex = 1;
                isInboxLoaded = true;

                if ((selFacetMap != null && selFacetMap.size() > 0) || (selQueryMap != null && selQueryMap.size() > 0) || (selQueryAttrList != null && selQueryAttrList.size() > 0)) {
                    textView_refineSearchIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.CC_selected_tab_Color));
                } else {
                    textView_refineSearchIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.gray));
                }

            }
        }
    }

    /**
     * Joins the lines without their line breaks. An IOException is printed and the text read so
     * far is returned. The reader is closed in either case.
     */
    private String readStream(InputStream inputStream) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }


    /**
     * Asks the "/generate/pdf" service to build a PDF for this entity. On SUCCESS, the first item
     * is turned into JSON to read generatedPdfName and pdfName, and DownloadAttachment fetches
     * that file. Any other status shows each message's short description on its own line in a
     * dialog.
     */
    private void printPdf(String serverId, String entityCodeValue) {
        Bundle b = new Bundle();
        b.putString("entityId", serverId);
        b.putString("entityType", entityCodeValue);
        b.putString("serviceUrl", "/generate/pdf");

        PdfDownloadAsyncTaskPost pdi = new PdfDownloadAsyncTaskPost((AppCompatActivity) getActivity(),b, new PdfDownloadAsyncTaskListener() {
            @Override
            public void onDownloadCompleted(MizeResponse mizeResponse) {
                Gson gson = new Gson();
                try {
                    if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (mizeResponse.getItems() != null) {
                                String convertString = gson.toJson(mizeResponse.getItems().get(0));
                                JSONObject jsonObject = new JSONObject(convertString);
                                // JSONObject.getString throws when a key is missing rather than
                                // returning null, so a missing name reaches the catch and no
                                // download starts.
                                if (jsonObject.getString("generatedPdfName") != null && jsonObject.getString("pdfName") != null) {
                                    new DownloadAttachment(jsonObject.getString("generatedPdfName"), jsonObject.getString("pdfName")).execute();
                                }
                            }
                        } else {
                            String msg = "";
                            for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                msg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                            }
                            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), "", "Failed to Save", msg, "OK");
                        }
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                }
            }
        }
        );
        pdi.execute();
    }

    /**
     * onPreExecute clears mMapImages and shows a non-cancelable spinner on the UI thread.
     * doInBackground downloads into the map, and onPostExecute closes the spinner, then saves and
     * opens the file. Saving depends on the map being filled first.
     */
    public class DownloadAttachment extends AsyncTask<Void, Void, Void> {
        String fileName, generatedFileName;
        ProgressDialog progress;

        public DownloadAttachment(String _generatedFileName, String _fileName) {
            this.generatedFileName = _generatedFileName;
            this.fileName = _fileName;
        }

        @Override
        protected void onPreExecute() {

            mMapImages = new HashMap<String, byte[]>();

            progress = new ProgressDialog((AppCompatActivity) getActivity());
            progress.setMessage(getResources().getString(R.string.msg_loading));
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void b) {
            super.onPostExecute(b);
            progress.dismiss();
            saveAttachments();
        }

        @Override
        protected Void doInBackground(Void... qr) {
            try {

                downloadAttachment(generatedFileName, fileName);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Runs on the background thread. The map key is the returned file name with "%20" turned into
     * spaces. A null attachment or any exception leaves the map unchanged.
     */
    public void downloadAttachment(String generatedFileName, String fileName) {
        try {
            FileAttachment fileAttachment = bitmapManager.downloadBitmap(generatedFileName, fileName);
            if (fileAttachment != null) {
                mMapImages.put(fileAttachment.getFileName().replaceAll("%20", " "), fileAttachment.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each downloaded entry to a file named by its key and then opens that file. An
     * exception stops the rest of the entries.
     */
    public void saveAttachments() {
        try {
            Iterator itAtachSavePDF = mMapImages.entrySet().iterator();
            while (itAtachSavePDF.hasNext()) {
                Map.Entry entryMain = (Map.Entry) itAtachSavePDF.next();
                bitmapManager.copyInputStreamToFile((AppCompatActivity) getActivity(), (byte[]) entryMain.getValue(), (String) entryMain.getKey());
                System.out.println("##entryValue:" + entryMain.getValue() + "," + (String) entryMain.getKey());
                ViewProjector.getInstance().openFile((String) entryMain.getKey(), (AppCompatActivity) getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOfflineMetaNotAvailableDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), getString(R.string.msg_no_offline_meta), getString(R.string.MSG_OK));
    }

    public void showNoInternetDialog() {
        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), getString(R.string.Msg_NoInternetConn), getString(R.string.MSG_OK));
    }

    /**
     * Redraws the current rows only if the list view and its adapter exist.
     */
    public void updateAdapter() {
        if (mzInboxListView != null && mzInboxListView.getMZlistAdaper() != null) {
            mzInboxListView.getMZlistAdaper().notifyDataSetChanged();
        }
    }

    /**
     * Indexes messages by their trimmed field key and skips messages without one. If two share a
     * key, the later one wins. A null list returns null, and an empty list returns an empty map.
     */
    public Map<String, AppMessage> createErrorMsgMap(List<AppMessage> errorList) {
        if (errorList != null) {
            Map<String, AppMessage> map = new HashMap<String, AppMessage>();
            for (AppMessage appMessage : errorList) {
                // create a Map by this key/value pair so you can access them easily
                if (appMessage.getFieldKey() != null && !appMessage.getFieldKey().isEmpty()) {
                    map.put(appMessage.getFieldKey().trim(), appMessage);
                }
            }
            return map;
        }
        return null;

    }

    /**
     * Returns the value of the first attribute whose name matches, ignoring case. Returns null
     * when there is no match or when the row or name is missing.
     */
    public String getValueFromList(HomeList homeList, String attributeName) {
        if (homeList != null && attributeName != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
            for (Attributes attributes : homeList.getAttributes()) {
                if (attributes != null && attributes.getName().equalsIgnoreCase(attributeName)) {
                    return attributes.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Wraps Utils.isAClient with a fixed client identifier.
     */
    public boolean isBlueStarClient() {
        if (Utils.getInstance().isAClient("bluestar")) {
            return true;
        }
        return false;
    }

    /**
     * Shows a spinner, then loads JSON in the background. It reads the bundled "inboxdisplay.json"
     * asset when the FEATURE_KCMA_CLIENT feature is included, and otherwise makes a GET request to
     * the first argument. The text is stored in server_response, while doInBackground returns
     * null, so onPostExecute only closes the spinner.
     */
    class GetJSonAsyncTask extends AsyncTask<String, Void, String> {

        String server_response;
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading pleasewait...");
            progressDialog.setCancelable(false);
            if (!getActivity().isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_KCMA_CLIENT")) {
                server_response = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "inboxdisplay.json");
            } else {
                URL url = null;
                try {
                    url = new URL(strings[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    // Only an HTTP 200 response is read; any other code leaves server_response as
                    // it was.
                    int responseCode = urlConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        server_response = readStream(urlConnection.getInputStream());
                        Log.v("CatalogClient", server_response);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }


}
