package com.selvimex.entityactivity.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.SBNavUtils;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.AccessDetails;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.ShareDetails;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.notification.Notification;
import com.selvimex.domain.notification.NotificationDefinition;
import com.selvimex.domain.search.SearchTemplate;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.HotSpotActionAsyncTask;
import com.selvimex.entityactivity.activity.EntityActivityTypeFilter;
import com.selvimex.entityactivity.adapter.EntityActivityBaseAdapter;
import com.selvimex.entityactivity.adapter.EntityActivityCursorAdapter;
import com.selvimex.entityactivity.common.EntityActivitySearchFields;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.entityactivity.database.EntityActivityDBHelper;
import com.selvimex.entityactivity.database.EntityActivitySQLHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.syncengine.SyncHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and dialog here is built from getActivity() cast to AppCompatActivity, so the host
 * must be one, and most request paths read getArguments() without a null check, so the fragment
 * expects an arguments bundle with "entityId" or "entityCode".
 */
public class EASearchResultFragment extends Fragment {
    /**
     * Icon font loaded from the assets in onCreateView; icon TextViews get it so their text
     * renders as glyphs, and it must be loaded before initializeViews and the sheet initializers,
     * which apply it.
     */
    public Typeface typeface_images;
    public ListView list_ea_result;
    public EntityActivityBaseAdapter entityActivityBaseAdapter;
    /**
     * Recreated on each reloading onResume; the list click handler reads activity rows from its
     * result cursor rather than from the adapter's list.
     */
    public EntityActivityDBHelper entityActivityDBHelper;
    public EntityActivitySQLHelper entityActivitySQLHelper;
    public EntityActivityCursorAdapter adapter;
    /**
     * Readable handle opened in onResume and closed there before a new one is opened;
     * getSearchList queries it, so that method only works after a reloading resume.
     */
    public SQLiteDatabase database;
    public Cursor cursor;
    /**
     * Raw items of the last successful response; set to an empty list whenever a fetch starts.
     */
    public List entityActivityItemsList;
    /**
     * Subset of the last response kept by getResultHomeList, holding only records whose type this
     * screen can open.
     */
    public ArrayList<HomeList> resultsList;
    /**
     * The same object as getArguments(), not a copy; the new-activity handlers and
     * launchSelectedTypeFragment write keys such as activityTypeId into it, so values persist
     * between launches unless overwritten.
     */
    public Bundle bundle;

    public EditText edt_search_field;
    public TextView txt_field_search_icon;
    public TextView txt_field_filter_icon;

    public LinearLayout ll_notify;
    public LinearLayout ll_notify_desc;
    private CheckBox chk_email;
    private CheckBox chk_alert;
    private CheckBox chk_push;
    public TextView tv_notify_heading;
    private Button btn_action;

    public LinearLayout ll_action_items;

    /**
     * Set true after a filter result is applied in onActivityResult and cleared in onPause; while
     * it is true onResume skips its reload, so the filtered list just requested is not replaced by
     * an unfiltered one.
     */
    public boolean isFilterSelected = false;
    /**
     * Read by the text watcher: a search sets it true so that clearing the field afterwards
     * reloads the unfiltered list, and programmatic clears set it false.
     */
    public boolean isForceFullEdit = true;

    public TextView txt_bottom_sheet_email,
            txt_bottom_sheet_attachments,
            txt_bottom_sheet_comments,
            txt_bottom_sheet_call,
            txt_bottom_sheet_onvideo;
    public LinearLayout ll_bottom_sheet_email,
            ll_bottom_sheet_attachments,
            ll_bottom_sheet_comments,
            ll_bottom_sheet_Assign,
            ll_bottom_sheet_call,
            ll_bottom_sheet_onvideo,
            ll_bottom_sheet_sms;

    public FloatingActionButton fab_add_button;
    public Dialog bottomSheetNew;
    public TextView fab_add_icon_plus;
    public TextView txt_filter_icon, ea_leftArrowIcon, ea_rightArrowIcon, ea_activity_section_name,
            ea_activity_section_number;
    public LinearLayout include_section_info;
    public LinearLayout ea_section_header;
    public View ea_section_header_shadow;
    /**
     * From the "failure_alert" argument, true when absent; when false, failed list fetches reset
     * the adapter silently instead of showing a dialog.
     */
    public boolean isFilureAlertReqrd = true;
    public TextView txt_attachment_icon, txt_bottom_sheet_attachments_icon, txt_bottom_sheet_comments_icon,
            txt_bottom_sheet_email_icon, txt_bottom_sheet_call_icon, txt_bottom_sheet_onvideo_icon,
            txt_bottom_sheet_assign_icon;
    public EditText et_description;
    public TextView tv_header_name;
    public TextView tv_header_dropdown;
    public TextView tv_options_header_dropdown;
    public LinearLayout ll_ea_option_tag;
    public LinearLayout ll_ea_option_history;
    public LinearLayout ll_ea_option_share;
    public LinearLayout ll_ea_option_delete;
    public TextView txt_option_tag;
    public TextView txt_option_share;
    public TextView txt_option_history;
    public TextView txt_option_tag_icon;
    public TextView txt_option_share_icon;
    public TextView txt_option_history_icon;
    public Dialog bottomSheetHotSpotOptions;
    public Dialog bottomSheetHotSpotOptionsmenu;
    public LinearLayout ll_history_items;
    public TextView tv_header_history_dropdown;
    public TextView txt_bottom_sheet_sms_icon;
    public Dialog bottomSheetWithActivityHistory;
    /**
     * Client flags from Utils.isAClient; either one hides the on-video row in onCreateView.
     */
    public boolean isCSMDClient;
    public boolean isBlueStarClient;
    /**
     * From "DISABLE_NEW_EMAIL_OPTION"; disableBottomSheetOptionsBasedOnFeaturesAndConditions reads
     * it to hide the new-email row each time the add sheet opens.
     */
    public boolean isNewEmailOptionDisabled = false;
    /**
     * Hotspot names checked in the options sheet; displayHotspotOptionsMenuInBottomSheet replaces
     * it with an empty set, and prepareEntityActivityForRespectedAction turns it into recipients.
     */
    private HashSet<String> selectedParticipants;
    /**
     * Share history of the activity last fetched for the history sheet; cleared when each response
     * arrives.
     */
    private List<ShareDetails> resShareDetails = null;
    InputMethodManager imm;
    /**
     * Written here only by the search icon, set true for an explicit search; other code reads it
     * through the public getter.
     */
    private boolean isNewListOfResults = false;
    /**
     * Taken from the arguments; entityType comes from "searchEntityType" and is sent with every
     * list, option and stream request.
     */
    String entityCode, entityType, entityStatus;
    /**
     * Total record count from the last successful response meta; the scroll listener stops asking
     * for pages once the loaded rows reach it.
     */
    long totalResultCount = 0;
    /**
     * One-based page index; reset to 1 by search, resume and filter results and incremented only
     * by the scroll listener.
     */
    int pageNumber = 1;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Works as an in-flight guard: set true when a next page is requested and cleared only by a
     * successful response, so one scroll burst requests a single page, and a failed page stops
     * further paging until a later success.
     */
    boolean isNextPageAvaialble = false;
    /**
     * From "IS_VIEW_MODE"; hides the add button and is passed on to every launched activity
     * screen.
     */
    boolean isViewModeOnly = false;

    /**
     * Requests the next page when the last loaded row becomes visible and fewer rows are loaded
     * than the server reports. Example: totalResultCount 45, 20 rows loaded, first visible 14,
     * visible count 6: 14 + 6 equals 20 and 20 is below 45, so pageNumber goes from 1 to 2 and
     * page 2 is fetched, merged into the list, and the list is scrolled to position 18.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            final int currentFirstVisibleItem = firstVisibleItem;
            final int currentVisibleItemCount = visibleItemCount;
            if ((currentFirstVisibleItem + currentVisibleItemCount == totalItemCount)
                    && (currentFirstVisibleItem + currentVisibleItemCount) < totalResultCount
                    && totalItemCount < totalResultCount) {

                // onScroll fires many times while the bottom stays visible; this flag keeps those
                // calls from requesting the same page again before the response arrives.
                if (!isNextPageAvaialble) {
                    isNextPageAvaialble = true;
                    pageNumber++;
                    // The next page repeats the current query, so it uses the field's text and the
                    // stored filters rather than defaults.
                    String searchCriteria = "";
                    if (edt_search_field.getText() != null) {
                        searchCriteria = edt_search_field.getText().toString().trim();
                    }
                    String enabledFilters = "";
                    if (EntityActivityUtils.getInstance().getSelctedFilters() != null) {
                        enabledFilters = EntityActivityUtils.getInstance().getSelctedFilters();
                    }
                    // Passing last visible index minus two makes the rebuilt adapter open near
                    // where the user was instead of jumping back to the top.
                    doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilters, searchCriteria, pageNumber, currentFirstVisibleItem + currentVisibleItemCount - 2);
                }
            }
        }
    };
    /**
     * Whether the on-video option is offered; set per client in onCreateView and recomputed from
     * the "HIDE_ACTVT_ON_VIDEO" feature by checkVideoStreams and the sheet-opening check.
     */
    public boolean isVideoStreamEnabled = false;

    public EASearchResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_easearch_result, container, false
        );
        resShareDetails = null;
        // Must run before initializeViews and initializeBottomSheetViews, which apply this
        // typeface to icon views.
        typeface_images = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        list_ea_result = (ListView) rootView.findViewById(R.id.list_ea_result);
        // Defaults to true both when there are no arguments and when the key is absent.
        isFilureAlertReqrd = getArguments() != null ? getArguments().getBoolean("failure_alert", true) : true;
        isBlueStarClient = Utils.getInstance().isAClient("bluestar");
        isCSMDClient = Utils.getInstance().isAClient("csmd");
        // view initializers
        initializeViews(rootView);
        initializeRequiredValuesForSectionHeaderInSmartBlockLevel();
        setUpActionBarForSmartBlockLevel();
        setUpSectionHeader();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created here so onParticipantSelection can add to it even before the options menu
        // replaces it.
        selectedParticipants = new HashSet<String>();
        edt_search_field = (EditText) rootView.findViewById(R.id.edt_search_field);
        fab_add_button = (FloatingActionButton) rootView.findViewById(R.id.fab_add_button);
        txt_field_search_icon = (TextView) rootView.findViewById(R.id.txt_field_search_icon);
        fab_add_icon_plus = (TextView) rootView.findViewById(R.id.fab_add_icon_plus);
        fab_add_icon_plus.setTypeface(typeface_images);
        txt_field_search_icon.setTypeface(typeface_images);
        setHasOptionsMenu(true);
        // set now action items in a bottom sheet
        bottomSheetNew = new BottomSheetDialog((AppCompatActivity) getActivity());
        bottomSheetNew.setContentView(R.layout.eactivity_types_bottom_sheet_layout);
        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        // Has to precede the client check below, which hides the on-video row found here.
        initializeBottomSheetViews(bottomSheetNew);
        // Either named client hides video and turns the flag off; other clients start enabled,
        // though checkVideoStreams later recomputes the flag from the feature set.
        if (isBlueStarClient) {
            ll_bottom_sheet_onvideo.setVisibility(View.GONE);
            isVideoStreamEnabled = false;
        } else if (isCSMDClient) {
            ll_bottom_sheet_onvideo.setVisibility(View.GONE);
            isVideoStreamEnabled = false;
        } else {
            isVideoStreamEnabled = true;
        }

        bundle = getArguments();
        if (bundle != null) {
            // Read from getArguments() rather than the local bundle; both are the same object
            // here.
            isNewEmailOptionDisabled = getArguments().getBoolean("DISABLE_NEW_EMAIL_OPTION", false);
            if (bundle.containsKey("entityCode") && bundle.getString("entityCode") != null) {
                entityCode = bundle.getString("entityCode");
            }
            if (bundle.containsKey("searchEntityType") && bundle.getString("searchEntityType") != null) {
                entityType = bundle.getString("searchEntityType");
            }
            if (bundle.containsKey("entityStatus") && bundle.getString("entityStatus") != null) {
                entityStatus = bundle.getString("entityStatus");
            }
            // Missing key reads as false, so the add button stays visible unless view mode is
            // requested.
            isViewModeOnly = getArguments().getBoolean("IS_VIEW_MODE");
            if (isViewModeOnly) {
                fab_add_button.setVisibility(View.GONE);
            }
        }
        // Called before the text watcher is attached, so this clear cannot trigger a fetch.
        if (EntityActivityUtils.getInstance().getSearchCriteria() == null) {
            edt_search_field.setText("");
            isForceFullEdit = false;
        }
        // Opening the add sheet first closes any hotspot sheet, reapplies the feature-based
        // hiding, then binds each row to launch its activity type in "new" mode with the shared
        // arguments bundle.
        fab_add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetHotSpotOptions != null) {
                    bottomSheetHotSpotOptions.dismiss();
                }
                if (bottomSheetHotSpotOptionsmenu != null) {
                    bottomSheetHotSpotOptionsmenu.dismiss();
                }
                disableBottomSheetOptionsBasedOnFeaturesAndConditions();
                ll_bottom_sheet_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // IS_EMAIL_REPLY false starts a fresh email; clearing activityTypeId
                        // removes any id left in the shared bundle by an earlier row click, so the
                        // new screen does not open an existing activity.
                        bundle.putBoolean("IS_EMAIL_REPLY", false);
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "email", "new");
                        bottomSheetNew.dismiss();
                    }
                });
                ll_bottom_sheet_onvideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true makes checkVideoStreams navigate to the live-support screen once
                        // the stream list arrives, either joining an existing stream or starting a
                        // new one.
                        checkVideoStreams(true);
                        bottomSheetNew.dismiss();
                    }
                });
                ll_bottom_sheet_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the id a previously viewed activity left in the shared bundle, as
                        // every new-type row does.
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "text", "new");
                        bottomSheetNew.dismiss();
                    }
                });
                ll_bottom_sheet_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "call", "new");
                        bottomSheetNew.dismiss();
                    }
                });

                ll_bottom_sheet_attachments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "attachment", "new");
                        bottomSheetNew.dismiss();
                    }
                });
                ll_bottom_sheet_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "comment", "new");
                        bottomSheetNew.dismiss();
                    }
                });

                ll_bottom_sheet_Assign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bundle.putString("activityTypeId", null);
                        launchEntityActivity(bundle, "assign", "new");
                        bottomSheetNew.dismiss();
                    }
                });

                bottomSheetNew.setCancelable(true);
                bottomSheetNew.show();
            }
        });
        // filter
        txt_field_filter_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen types come back through onActivityResult under
                // ACTIVITY_REQ_CODE_ACTIVITY_TYPES.
                Intent intent = new Intent((AppCompatActivity) getActivity(), EntityActivityTypeFilter.class);
                startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_ACTIVITY_TYPES);

                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.utils_slide_in_left);
            }

        });

        // search
        txt_field_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search starts over: page 1, a new empty row list so old rows are not merged
                // in, and the trimmed text stored in the singleton so paging and later resumes
                // reuse it.
                if (edt_search_field.getText() != null) {
                    pageNumber = 1;
                    EntityActivityUtils.getInstance().setSearchCriteria(edt_search_field.getText().toString().trim());
                    entityActivitySearchFieldsList = new LinkedList<>();
                    isForceFullEdit = true;
                    setNewListOfResults(true);
                    imm.hideSoftInputFromWindow(txt_field_search_icon.getWindowToken(), 0);
                    String enabledFilter = "";
                    // Blank or whitespace-only stored filters are sent as an empty string.
                    if (EntityActivityUtils.getInstance().getSelctedFilters() != null && !EntityActivityUtils.getInstance().getSelctedFilters().trim().isEmpty()) {
                        enabledFilter = EntityActivityUtils.getInstance().getSelctedFilters();
                    }
                    // The request gets the field text as typed, while the singleton holds the
                    // trimmed form.
                    doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilter, edt_search_field.getText().toString(), pageNumber, 0);
                }

            }
        });

        edt_search_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same path as tapping the search icon;
                // returning false lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(edt_search_field.getWindowToken(), 0);
                    txt_field_search_icon.performClick();
                }
                return false;
            }
        });

        edt_search_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field after a search reloads the list without search text; it needs
                // isForceFullEdit and an "entityId" argument, and the stored criteria are set to
                // null first so resume and paging agree.
                if (isForceFullEdit && s.toString().isEmpty() && getArguments() != null && getArguments().containsKey("entityId")) {
                    EntityActivityUtils.getInstance().setSearchCriteria(null);
                    imm.hideSoftInputFromWindow(edt_search_field.getWindowToken(), 0);
                    String enabledFilter = "";
                    if (EntityActivityUtils.getInstance().getSelctedFilters() != null) {
                        enabledFilter = EntityActivityUtils.getInstance().getSelctedFilters();
                    }
                    doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilter, s.toString(), pageNumber, 0);
                }
                // Only filters the cursor adapter when one is set; the rows built by doServiceCall
                // are held by entityActivityBaseAdapter instead.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // list items click events
        list_ea_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the cursor from the database helper, not the
                // adapter's list; an out-of-range position or a null helper before the first
                // resume makes a read throw, which the catch absorbs, and finally always closes
                // the cursor.
                Cursor resultCursor = null;
                try {
                    resultCursor = entityActivityDBHelper.getEntityActivityResultListCursor();
                    if (resultCursor != null) {
                        resultCursor.moveToPosition(position);
                        String activityTypeId = resultCursor.getString(resultCursor.getColumnIndex("entity_activity_type_id"));
                        String activityTypeName = resultCursor.getString(resultCursor.getColumnIndex("entity_activity_type"));
                        String activityTypeDesc = resultCursor.getString(resultCursor.getColumnIndex("entity_activity_type_description"));

                        launchSelectedTypeFragment(activityTypeId, activityTypeName, activityTypeDesc);
                    }

                } catch (Exception e) {
                    System.out.println("alex Exception: " + e);
                } finally {
                    if (resultCursor != null) {
                        resultCursor.close();
                    }
                }
            }
        });

        // Lets the root view turn the hardware back key into the activity's back action.
        addBackKeyListener(rootView);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the resume reload, which only runs while the fragment is marked visible;
                // the spinner is stopped at once rather than when the data arrives.
                onResume();
                pullToRefresh.setRefreshing(false);
            }
        });
        // The assign row depends on the group of the currently selected smart block: it shows for
        // group "company", or for the "bluestar" client with group "dealer" and entity type
        // "ProductRegistration"; with no group the layout's own visibility stands.
        String groupName = null;
        if (CDBOfflineDataHolder.getInstance() != null && CDBOfflineDataHolder.getInstance().getSelectedSBObj() != null && CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemSrc() != null) {
            groupName = CommonUtilities.getInstance().getGroupName((AppCompatActivity) getActivity(), CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemSrc().toUpperCase());
        }
        if (groupName != null) {
            if (groupName.equalsIgnoreCase("company") || (isBlueStarClient && groupName.equalsIgnoreCase("dealer") && entityType.equals("ProductRegistration"))) {
                ll_bottom_sheet_Assign.setVisibility(View.VISIBLE);
            } else {
                ll_bottom_sheet_Assign.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Queries the service for live video streams and sets up the on-video row from the result,
     * opening the stream screen only when moveToStream is true. A stream already named for this
     * entity is joined in "subscribe" mode with its sub-streams and the label "Join Video";
     * otherwise a new stream name is made for "broadcast" mode with the label "Start Video". List
     * loads call it with false so the label stays current.
     */
    protected void checkVideoStreams(final boolean moveToStream) {
        // Recomputed on every call, so this feature check overrides the client-based value set in
        // onCreateView.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "HIDE_ACTVT_ON_VIDEO")) {
            isVideoStreamEnabled = false;
        } else {
            isVideoStreamEnabled = true;
        }
        if (isVideoStreamEnabled) {
            EntityActivityHandler.getInstance().retrieveOnVideoStreamsList((AppCompatActivity) getActivity(), null, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    // Only a SUCCESS meta is handled; any other response leaves the row and label
                    // as they were.
                    if (response != null && response.getMeta() != null
                            && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        try {
                            // The first item carries its payload as a JSON string under
                            // "response", so it is serialized and parsed twice before "data" can
                            // be read; a missing "data" key does nothing.
                            JSONObject obj = new JSONObject(new Gson().toJson(response.getItems().get(0)));
                            obj = new JSONObject(obj.getString("response"));
                            if (obj.has("data")) {
                                JSONArray array = obj.getJSONArray("data");
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("IS_FROM_ACTIVITY", true);
                                bundle.putString("entityCode", entityCode);
                                bundle.putString("entityStatus", entityStatus);
                                bundle.putString("entityType", entityType);
                                bundle.putString("title", entityCode);
                                SBNavUtils sbNavUtils = new SBNavUtils();
                                if (array != null && array.length() > 0) {
                                    // An empty name means no stream for this entity is running,
                                    // which falls through to starting a broadcast.
                                    String streamName = getStreamName(array);
                                    if (!streamName.isEmpty()) {
                                        bundle.putString("VIDEO_STREAM_NAME", streamName);
                                        bundle.putString("VIDEO_STREAM_TYPE", "subscribe");
                                        System.out.println("alex_video substream list :" + new Gson().toJson(getSubStreamList(array)));
                                        bundle.putString("SUB_STREAM_LIST", new Gson().toJson(getSubStreamList(array)));
                                        txt_bottom_sheet_onvideo.setText("Join Video");
                                        if (moveToStream) {
                                            sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_LIVE_SUPPORT", entityCode, 4, entityStatus, bundle);
                                        }
                                    } else {
                                        // The new stream is named type, code and current
                                        // milliseconds joined by underscores, e.g. entityType
                                        // "Order" and code "A1" give "Order_A1_" followed by the
                                        // clock value, which getStreamName will later match.
                                        String streams = entityType + "_" + entityCode + "_" + System.currentTimeMillis();
                                        bundle.putString("VIDEO_STREAM_TYPE", "broadcast");
                                        bundle.putString("VIDEO_STREAM_NAME", streams);
                                        txt_bottom_sheet_onvideo.setText("Start Video");
                                        if (moveToStream) {
                                            sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_LIVE_SUPPORT", entityCode, 4, entityStatus, bundle);
                                        }
                                    }
                                } else {
                                    // An empty "data" array is handled like an array without a
                                    // matching stream.
                                    String streams = entityType + "_" + entityCode + "_" + System.currentTimeMillis();
                                    bundle.putString("VIDEO_STREAM_TYPE", "broadcast");
                                    bundle.putString("VIDEO_STREAM_NAME", streams);
                                    txt_bottom_sheet_onvideo.setText("Start Video");
                                    if (moveToStream) {
                                        sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_LIVE_SUPPORT", entityCode, 4, entityStatus, bundle);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {

                }
            }, false);
        }
    }

    /**
     * Returns the first entry whose text, cut at its last underscore, equals
     * "entityType_entityCode" ignoring case, or "" if none does. Example with type "Order" and
     * code "A1": "Order_A1_1700" cuts to "Order_A1" and is returned, while "Order_A1_sub_2" cuts
     * to "Order_A1_sub" and is skipped, so sub-streams never count as the main stream. An entry
     * without an underscore makes substring throw an index exception that is not a JSONException,
     * so it reaches the catch in checkVideoStreams.
     */
    private String getStreamName(JSONArray array) {
        String streams = entityType + "_" + entityCode;
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) != null) {
                    int pos = array.get(i).toString().indexOf('_');
                    int lastPos = array.get(i).toString().lastIndexOf('_');
                    String s1 = array.get(i).toString().substring(0, lastPos);
                    if (s1.equalsIgnoreCase(streams)) {
                        return array.get(i).toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same cut at the last underscore but matches "entityType_entityCode_sub" and
     * collects every match, e.g. "Order_A1_sub_2" and "Order_A1_sub_7" for type "Order" and code
     * "A1"; the list is empty when none match.
     */
    private List<String> getSubStreamList(JSONArray array) {
        List<String> list = new ArrayList<>();
        String streams = entityType + "_" + entityCode + "_sub";
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.get(i) != null) {
                    int pos = array.get(i).toString().indexOf('_');
                    int lastPos = array.get(i).toString().lastIndexOf('_');
                    String s1 = array.get(i).toString().substring(0, lastPos);
                    if (s1.equalsIgnoreCase(streams)) {
                        list.add(array.get(i).toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only hides rows and never shows them again, so a row hidden once stays hidden for the life
     * of the add sheet.
     */
    public void disableBottomSheetOptionsBasedOnFeaturesAndConditions() {
        if (isNewEmailOptionDisabled) {
            ll_bottom_sheet_email.setVisibility(View.GONE);
        }
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "HIDE_ACTVT_ON_VIDEO")) {
            ll_bottom_sheet_onvideo.setVisibility(View.GONE);
            isVideoStreamEnabled = false;
        }
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "DISABLE_CALL_IN_ACTIVITY")) {
            ll_bottom_sheet_call.setVisibility(View.GONE);
        }
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "DISABLE_SMS_IN_ACTIVITY")) {
            ll_bottom_sheet_sms.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the fields to the views of the sheet just built from hotspot_options; they are
     * overwritten for each new sheet, so the checkboxes and description read later by
     * prepareEntityActivityForRespectedAction belong to the latest sheet. The title is used for
     * both header and action button.
     */
    public void initializeBottomSheetOptions(Dialog dialog, String actionTitle) {
        ll_action_items = (LinearLayout) dialog.findViewById(R.id.ll_action_items);
        tv_header_name = (TextView) dialog.findViewById(R.id.tv_header_name);
        tv_header_dropdown = (TextView) dialog.findViewById(R.id.tv_header_dropdown);
        tv_header_dropdown.setTypeface(typeface_images);
        tv_header_dropdown.bringToFront();
        ll_notify = (LinearLayout) dialog.findViewById(R.id.ll_notify);
        tv_notify_heading = (TextView) dialog.findViewById(R.id.tv_notify_heading);
        chk_email = (CheckBox) dialog.findViewById(R.id.chk_email);
        chk_alert = (CheckBox) dialog.findViewById(R.id.chk_alert);
        chk_push = (CheckBox) dialog.findViewById(R.id.chk_push);
        ll_notify_desc = (LinearLayout) dialog.findViewById(R.id.ll_notify_desc);
        et_description = (EditText) dialog.findViewById(R.id.et_description);
        btn_action = (Button) dialog.findViewById(R.id.btn_action);
        tv_header_name.setText(actionTitle);
        btn_action.setText(actionTitle);
    }

    public void initializeBottomSheetOptionsMenuViews(Dialog dialog) {
        ll_ea_option_tag = (LinearLayout) dialog.findViewById(R.id.ll_ea_option_tag);
        ll_ea_option_share = (LinearLayout) dialog.findViewById(R.id.ll_ea_option_share);
        ll_ea_option_delete = (LinearLayout) dialog.findViewById(R.id.ll_ea_option_delete);
        // The delete row is hidden every time the menu is built; its listener only closes the
        // sheet.
        ll_ea_option_delete.setVisibility(View.GONE);
        ll_ea_option_history = (LinearLayout) dialog.findViewById(R.id.ll_ea_option_history);
        txt_option_tag = (TextView) dialog.findViewById(R.id.txt_option_tag);
        txt_option_share = (TextView) dialog.findViewById(R.id.txt_option_share);
        txt_option_history = (TextView) dialog.findViewById(R.id.txt_option_history);
        txt_option_tag_icon = (TextView) dialog.findViewById(R.id.txt_option_tag_icon);
        txt_option_share_icon = (TextView) dialog.findViewById(R.id.txt_option_share_icon);
        txt_option_history_icon = (TextView) dialog.findViewById(R.id.txt_option_history_icon);
        tv_options_header_dropdown = (TextView) dialog.findViewById(R.id.tv_options_header_dropdown);

        txt_option_tag_icon.setTypeface(typeface_images);
        txt_option_share_icon.setTypeface(typeface_images);
        txt_option_history_icon.setTypeface(typeface_images);
        tv_options_header_dropdown.setTypeface(typeface_images);
        tv_options_header_dropdown.bringToFront();
    }

    /**
     * Must run after the add sheet's content view is set; the click listeners and visibility rules
     * for these rows are applied by onCreateView and the add-button handler.
     */
    public void initializeBottomSheetViews(Dialog bottomSheetNew) {
        txt_bottom_sheet_email_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_email_icon);
        txt_bottom_sheet_email = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_email);
        txt_bottom_sheet_call = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_call);
        txt_bottom_sheet_attachments_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_attachments_icon);
        txt_bottom_sheet_call_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_call_icon);
        txt_bottom_sheet_onvideo_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_onvideo_icon);

        txt_bottom_sheet_attachments = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_attachments);
        txt_bottom_sheet_comments_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_comments_icon);
        txt_bottom_sheet_sms_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_sms_icon);
        txt_bottom_sheet_assign_icon = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_assign_icon);

        txt_bottom_sheet_comments = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_comments);
        txt_bottom_sheet_onvideo = (TextView) bottomSheetNew.findViewById(R.id.txt_bottom_sheet_onvideo);
        ll_bottom_sheet_email = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_email);
        ll_bottom_sheet_Assign = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_Assign);
        ll_bottom_sheet_sms = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_sms);
        ll_bottom_sheet_onvideo = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_onvideo);

        ll_bottom_sheet_call = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_call);
        ll_bottom_sheet_attachments = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_attachments);
        ll_bottom_sheet_comments = (LinearLayout) bottomSheetNew.findViewById(R.id.ll_bottom_sheet_comments);
        txt_bottom_sheet_email_icon.setTypeface(typeface_images);
        txt_bottom_sheet_sms_icon.setTypeface(typeface_images);
        txt_bottom_sheet_attachments_icon.setTypeface(typeface_images);
        txt_bottom_sheet_comments_icon.setTypeface(typeface_images);
        txt_bottom_sheet_call_icon.setTypeface(typeface_images);
        txt_bottom_sheet_onvideo_icon.setTypeface(typeface_images);
        txt_bottom_sheet_assign_icon.setTypeface(typeface_images);
    }

    /**
     * Binds the container that displayRespectedHistoryInBottomSheet fills with one row per history
     * entry.
     */
    private void initializeBottomSheetHistory(Dialog dialog) {
        ll_history_items = (LinearLayout) dialog.findViewById(R.id.ll_history_items);
        tv_header_history_dropdown = (TextView) dialog.findViewById(R.id.tv_header_history_dropdown);
        tv_header_history_dropdown.setTypeface(typeface_images);
        tv_header_history_dropdown.bringToFront();
    }

    /**
     * Binds the section header and the filter icon from the root view; typeface_images must
     * already be loaded.
     */
    public void initializeViews(View view) {
        ea_leftArrowIcon = (TextView) view.findViewById(R.id.ea_leftArrowIcon);
        ea_leftArrowIcon.setTypeface(typeface_images);
        ea_rightArrowIcon = (TextView) view.findViewById(R.id.ea_rightArrowIcon);
        txt_field_filter_icon = (TextView) view.findViewById(R.id.txt_field_filter_icon);
        ea_rightArrowIcon.setTypeface(typeface_images);
        txt_field_filter_icon.setTypeface(typeface_images);
        ea_activity_section_name = (TextView) view.findViewById(R.id.ea_activity_section_name);
        ea_activity_section_number = (TextView) view.findViewById(R.id.ea_activity_section_number);
        include_section_info = (LinearLayout) view.findViewById(R.id.include_section_info);
        ea_section_header = (LinearLayout) view.findViewById(R.id.ea_section_header);
        ea_section_header_shadow = view.findViewById(R.id.ea_section_header_shadow);
    }

    /**
     * Reloads page 1 only while the fragment is marked visible, resetting the row list each time.
     * When no filter result is pending and an "entityCode" argument is present, it re-reads the
     * arguments, reopens the local database and, if sharing is enabled and no hotspot options are
     * cached for the entity type, fetches the search template first, caches its attributes and
     * then loads the list; otherwise it loads the list with the stored filters and search text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            entityActivitySearchFieldsList = new LinkedList<>();
            pageNumber = 1;
            if (!isFilterSelected && (getArguments() != null && getArguments().getString("entityCode") != null && !getArguments().getString("entityCode").isEmpty())) {
                entityCode = getArguments().getString("entityCode");
                if (getArguments().containsKey("searchEntityType") && getArguments().getString("searchEntityType") != null) {
                    entityType = getArguments().getString("searchEntityType");
                }
                isNewEmailOptionDisabled = getArguments().getBoolean("DISABLE_NEW_EMAIL_OPTION", false);
                // initialize db helper
                if (database != null && database.isOpen()) {
                    database.close();
                }
                entityActivityDBHelper = new EntityActivityDBHelper((AppCompatActivity) getActivity());
                entityActivitySQLHelper = new EntityActivitySQLHelper((AppCompatActivity) getActivity());
                database = entityActivitySQLHelper.getReadableDatabase();
                // Requests are keyed by "entityId"; when it is missing or empty the entity code is
                // written into the arguments and used in its place.
                if (getArguments().getString("entityId") == null || (getArguments().getString("entityId") != null && getArguments().getString("entityId").isEmpty())) {
                    getArguments().putString("entityId", entityCode);
                }
                if (EntityActivityUtils.getInstance().getSearchCriteria() == null) {
                    edt_search_field.setText("");
                    isForceFullEdit = false;
                }

                // Hotspot options are fetched only when sharing is enabled; otherwise the list
                // loads at once with the stored criteria.
                if (CommonUtilities.getInstance().isEnableShareInActivity((AppCompatActivity) getActivity())) {
                    try {
                        String jsonOptionsString = EntityActivityUtils.getInstance().getActivityOptionsFromLocalDB((AppCompatActivity) getActivity(), entityType);
                        if (jsonOptionsString == null || (jsonOptionsString != null && jsonOptionsString.trim().isEmpty())) {
                            // The spinner cannot be cancelled by the user; every result branch
                            // below dismisses it.
                            final ProgressDialog pd = new ProgressDialog((AppCompatActivity) getActivity());
                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pd.setIndeterminate(false);
                            pd.setMessage(getActivity().getResources().getString(R.string.msg_loading));
                            pd.setCancelable(false);
                            pd.show();
                            Bundle bundle = new Bundle();
                            bundle.putString("searchEntity.entityType", entityType);
                            // The URL comes from the "searchEntityType" key of the properties file
                            // and stays empty when the key or file is missing.
                            Properties property = CommonUtilities.getInstance().getServiceProperties((AppCompatActivity) getActivity(), "channelconnect_services.properties");
                            String serviceUrl = "";
                            if (property != null && property.containsKey("searchEntityType")) {
                                serviceUrl = property.getProperty("searchEntityType");
                            }
                            SyncHandler.getInstance().processGetRequest((AppCompatActivity) getActivity(), serviceUrl, "GET", bundle, new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    // A page drawn again or closed before the answer came has no
                                    // activity left: only its progress dialog is closed.
                                    if (getActivity() == null) {
                                        pd.dismiss();
                                        return;
                                    }
                                    // Refreshes the on-video label without navigating.
                                    checkVideoStreams(false);
                                    if (resultData != null && resultData.containsKey("intent_service_result")) {
                                        String postStringData = resultData.getString("intent_service_result");
                                        if (postStringData != null) {
                                            MizeResponse response = new Gson().fromJson(postStringData, MizeResponse.class);
                                            // On success the template's search attributes are
                                            // cached for the entity type and the list is loaded
                                            // with no filter or search text; when the template or
                                            // its search entity is null the spinner closes but no
                                            // list request is made.
                                            if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                                                try {
                                                    String objStr = new Gson().toJson(response.getItems().get(0));
                                                    if (objStr != null) {
                                                        SearchTemplate template = new Gson().fromJson(objStr, SearchTemplate.class);
                                                        if (template != null && template.getSearchEntity() != null) {
                                                            EntityActivityUtils.getInstance().saveActivityHotSpotOptions((AppCompatActivity) getActivity(), entityType, template.getSearchEntity().getSearchEntityAttributes());
                                                            if (pd != null && pd.isShowing()) {
                                                                pd.dismiss();
                                                            }
                                                            doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);
                                                        } else {
                                                            if (pd != null && pd.isShowing()) {
                                                                pd.dismiss();
                                                            }
                                                        }
                                                    } else {
                                                        if (pd != null && pd.isShowing()) {
                                                            pd.dismiss();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (pd != null && pd.isShowing()) {
                                                        pd.dismiss();
                                                    }
                                                    // A parse failure still loads the list, just without
                                                    // cached options.
                                                    doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);
                                                }
                                            } else {
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                                // A non-success or empty response also falls back to
                                                // loading the list without options.
                                                doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);
                                            }
                                        } else {
                                            if (pd != null && pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);
                                        }
                                    } else {
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);
                                    }
                                }
                            }, false);
                        } else {
                            // Options are already cached, so the list loads straight away with the
                            // stored filters and search text, each sent as "" when blank.
                            String enabledFilter = "";
                            if (EntityActivityUtils.getInstance().getSelctedFilters() != null
                                    && !EntityActivityUtils.getInstance().getSelctedFilters().trim().isEmpty()) {
                                enabledFilter = EntityActivityUtils.getInstance().getSelctedFilters();
                            }
                            String searchKeyWords = "";
                            if (EntityActivityUtils.getInstance().getSearchCriteria() != null
                                    && !EntityActivityUtils.getInstance().getSearchCriteria().trim().isEmpty()) {
                                searchKeyWords = EntityActivityUtils.getInstance().getSearchCriteria();
                            }
                            entityActivitySearchFieldsList = new LinkedList<>();
                            doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilter, searchKeyWords, pageNumber, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String enabledFilter = "";
                        if (EntityActivityUtils.getInstance().getSelctedFilters() != null
                                && !EntityActivityUtils.getInstance().getSelctedFilters().trim().isEmpty()) {
                            enabledFilter = EntityActivityUtils.getInstance().getSelctedFilters();
                        }
                        String searchKeyWords = "";
                        if (EntityActivityUtils.getInstance().getSearchCriteria() != null
                                && !EntityActivityUtils.getInstance().getSearchCriteria().trim().isEmpty()) {
                            searchKeyWords = EntityActivityUtils.getInstance().getSearchCriteria();
                        }
                        entityActivitySearchFieldsList = new LinkedList<>();
                        doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilter, searchKeyWords, pageNumber, 0);
                    }
                }
                else {
                    String enabledFilter = "";
                    if (EntityActivityUtils.getInstance().getSelctedFilters() != null
                            && !EntityActivityUtils.getInstance().getSelctedFilters().trim().isEmpty()) {
                        enabledFilter = EntityActivityUtils.getInstance().getSelctedFilters();
                    }
                    String searchKeyWords = "";
                    if (EntityActivityUtils.getInstance().getSearchCriteria() != null
                            && !EntityActivityUtils.getInstance().getSearchCriteria().trim().isEmpty()) {
                        searchKeyWords = EntityActivityUtils.getInstance().getSearchCriteria();
                    }
                    entityActivitySearchFieldsList = new LinkedList<>();
                    doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, enabledFilter, searchKeyWords, pageNumber, 0);
                }
            }
        }
    }

    /**
     * In a pager, becoming visible while already resumed triggers the reload that onResume skipped
     * when the page was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Maps the clicked row's type name, ignoring case and accepting plural forms, to an activity
     * screen in "view" mode, e.g. "Comments" becomes "comments" and opens "comment"; unknown names
     * do nothing. The id and description go into the arguments bundle, so they stay there for
     * later launches.
     */
    public void launchSelectedTypeFragment(String activityTypeId, String activityTypeName, String activityTypeDesc) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            bundle.putString("activityTypeId", activityTypeId);
            bundle.putString("activityTypeDesc", activityTypeDesc);
            switch (activityTypeName.toLowerCase()) {
                case "email":
                case "emails":
                    launchEntityActivity(bundle, "email", "view");
                    break;
                case "assign":
                    launchEntityActivity(bundle, "assign", "view");
                    break;
                case "attachment":
                case "attachments":
                    launchEntityActivity(bundle, "attachment", "view");
                    break;
                case "comment":
                case "comments":
                    launchEntityActivity(bundle, "comment", "view");
                    break;
                case "print":
                    launchEntityActivity(bundle, "print", "view");
                    break;
                case "call":
                case "calls":
                    launchEntityActivity(bundle, "call", "view");
                    break;
                case "text":
                    launchEntityActivity(bundle, "text", "view");
                    break;
                case "video":
                    launchEntityActivity(bundle, "video", "view");
                    break;
                default:
                    break;
            }
        }
    }

    public HashSet<String> getSelectedParticipants() {
        return selectedParticipants;
    }

    public void setSelectedParticipants(HashSet<String> selectedParticipants) {
        this.selectedParticipants = selectedParticipants;
    }

    /**
     * Keeps selectedParticipants in step with a tapped checkbox, found through the clicked view's
     * parent row. Checking "External" makes it the only choice: with {A, B} selected it becomes
     * {External} and every other box is unchecked and disabled; unchecking "External" re-enables
     * the others without re-checking them. The set ignores a name added twice.
     */
    public void onParticipantSelection(View view) {
        View linLayout = ((View) view.getParent());
        CheckBox checkBox = (CheckBox) linLayout.findViewById(R.id.chk_box_participant);


        if (checkBox.isChecked()) {
            // add participant
            selectedParticipants.add(checkBox.getText().toString());
            setSelectedParticipants(selectedParticipants);
            // disable other options in entity activity list
            if (checkBox.getText().toString().equalsIgnoreCase("External")) {
                getSelectedParticipants().clear();
                selectedParticipants.add(checkBox.getText().toString());
                setSelectedParticipants(selectedParticipants);
                // Each child of ll_action_items is a hotspot_option_item row, so every child has a
                // participant checkbox.
                if (ll_action_items.getChildCount() > 0) {
                    for (int i = 0; i < ll_action_items.getChildCount(); i++) {
                        View view1 = ll_action_items.getChildAt(i);
                        CheckBox chk1 = (CheckBox) view1.findViewById(R.id.chk_box_participant);
                        if (!chk1.getText().toString().equalsIgnoreCase("External")) {
                            chk1.setChecked(false);
                            chk1.setEnabled(false);
                            chk1.setFocusable(false);
                        }
                    }
                }
            }
        } else {
            // remove participant
            if (getSelectedParticipants() != null && getSelectedParticipants().size() > 0) {
                if (getSelectedParticipants().contains(checkBox.getText().toString())) {
                    getSelectedParticipants().remove(checkBox.getText().toString());
                    // enabling all options in entity activity list
                    if (checkBox.getText().toString().equalsIgnoreCase("External")) {
                        if (ll_action_items.getChildCount() > 0) {
                            for (int i = 0; i < ll_action_items.getChildCount(); i++) {
                                View view1 = ll_action_items.getChildAt(i);
                                CheckBox chk1 = (CheckBox) view1.findViewById(R.id.chk_box_participant);
                                chk1.setEnabled(true);
                                chk1.setFocusable(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new options sheet offering the entity type's hotspot options minus those already in
     * participantHotSpots, one checkbox row each, then ticks the defaults. selectedParticipants is
     * not cleared here; displayHotspotOptionsMenuInBottomSheet replaces it before its tag and
     * share rows can call this method. Submitting sends the chosen participants with the title as
     * the action.
     */
    public void displayHotspotOptionsInBottomSheet(final String activityId, String participantHotSpots, String title) {
        // hiding hotspots menu
        if (null != bottomSheetHotSpotOptionsmenu) {
            bottomSheetHotSpotOptionsmenu.dismiss();
        }
        // hiding actionbar option
        if (bottomSheetNew != null) {
            bottomSheetNew.dismiss();
        }
        bottomSheetHotSpotOptions = new BottomSheetDialog((AppCompatActivity) getActivity());
        bottomSheetHotSpotOptions.setContentView(R.layout.hotspot_options);
        initializeBottomSheetOptions(bottomSheetHotSpotOptions, title);
        // Without an entity type no options are loaded and the sheet opens with no rows.
        if (entityType != null && !entityType.trim().isEmpty()) {
            LinkedList<String> listOfHotspotOptions = EntityActivityUtils.getInstance().excludeListOfExistingHotspotOptions((AppCompatActivity) getActivity(), entityType, participantHotSpots);
            if (listOfHotspotOptions != null && listOfHotspotOptions.size() > 0) {
                for (int i = 0; i < listOfHotspotOptions.size(); i++) {
                    if (listOfHotspotOptions.get(i) != null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView = inflater.inflate(R.layout.hotspot_option_item, null);
                        CheckBox chk_box_participant = (CheckBox) rowView.findViewById(R.id.chk_box_participant);
                        chk_box_participant.setText(listOfHotspotOptions.get(i));
                        chk_box_participant.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onParticipantSelection(v);
                            }
                        });
                        ll_action_items.addView(rowView, ll_action_items.getChildCount());
                    }
                }
                // check if default options exist
                for (int i = 0; i < listOfHotspotOptions.size(); i++) {
                    if (listOfHotspotOptions.get(i) != null && ll_action_items.getChildCount() > 0 && ll_action_items.getChildAt(i) != null) {
                        CheckBox chk = (CheckBox) ll_action_items.getChildAt(i).findViewById(R.id.chk_box_participant);
                        if (EntityActivityUtils.getInstance().isActivityDefault((AppCompatActivity) getActivity(), listOfHotspotOptions.get(i), entityType)) {
                            // performClick both toggles the checkbox and runs its listener, so
                            // default options enter selectedParticipants exactly as a tap would.
                            chk.performClick();
                        }
                    }
                }
            }
        }
        tv_header_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetHotSpotOptions.dismiss();
            }
        });
        // The title doubles as the action name: processRespectedAction takes the tag path only
        // when it equals "Tag" ignoring case, and any other title takes the share path.
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processRespectedAction(activityId, title);
                bottomSheetHotSpotOptions.dismiss();
            }
        });

        bottomSheetHotSpotOptions.setCancelable(true);
        // Opened expanded so a long option list is fully shown; design_bottom_sheet is the
        // Material bottom-sheet container.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheetHotSpotOptions.findViewById(R.id.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetHotSpotOptions.show();
    }

    /**
     * Sends the selected participants as an EntityActivity action and reloads the list on success.
     * Nothing is sent when no participant is selected, since the builder then returns null. A
     * "Tag" action posts to the "activity_action_tag" URL; any other action first clears the
     * stored filters, search text and field, then posts to "activity_action_share".
     */
    private void processRespectedAction(String actvty_id, String actionName) {
        EntityActivity entityActivity = prepareEntityActivityForRespectedAction(actvty_id, actionName);
        if (entityActivity != null && entityActivity.getAction() != null) {
            try {
                String _action = entityActivity.getAction();
                String postString = new Gson().toJson(entityActivity);
                if (postString != null && !postString.trim().isEmpty()) {
                    // callback to update the list
                    AsyncTaskListener listener = new AsyncTaskListener() {
                        @Override
                        public void OnTaskStarted() {

                        }

                        @Override
                        public void OnTaskCompleted(MizeResponse response) {
                            // A successful action restarts the row list and reloads with no filter
                            // or search text; the pageNumber passed is whatever it currently
                            // holds.
                            if (response != null && response.getMeta() != null
                                    && response.getMeta() != null && response.getMeta().getStatus() != null
                                    && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                entityActivitySearchFieldsList = new LinkedList<>();
                                // Refreshes the current adapter before the list is rebuilt by the
                                // reload below.
                                entityActivityBaseAdapter.notifyDataSetChanged();
                                doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), entityType, "", "", pageNumber, 0);

                            }

                        }

                        @Override
                        public void OnTaskInProgress(int progress) {

                        }
                    };
                    Bundle hotSpotActionAsyncTaskBundle = new Bundle();
                    hotSpotActionAsyncTaskBundle.putString("postString", postString);
                    if (!_action.isEmpty()) {
                        String serviceUrl = null;
                        Properties property = CommonUtilities.getInstance().getServiceProperties(getActivity(), "entityActivity_services.properties");
                        if (_action.equalsIgnoreCase("Tag")) {
                            if (property.getProperty("activity_action_tag") != null) {
                                serviceUrl = property.getProperty("activity_action_tag");
                            }
                        } else {
                            // Clearing filters and search here keeps the field and singleton in
                            // step with the unfiltered reload that follows a successful share.
                            EntityActivityUtils.getInstance().setSelctedFilters(null);
                            EntityActivityUtils.getInstance().setSearchCriteria(null);
                            if (edt_search_field.getText() != null) {
                                edt_search_field.setText("");
                                isForceFullEdit = false;
                            }
                            if (property.getProperty("activity_action_share") != null) {
                                serviceUrl = property.getProperty("activity_action_share");
                            }
                        }
                        hotSpotActionAsyncTaskBundle.putString("service_url", serviceUrl);
                    }
                    // Runs the post with the JSON body and URL; the listener above handles the
                    // reply.
                    HotSpotActionAsyncTask hotSpotActionAsyncTask = new HotSpotActionAsyncTask((AppCompatActivity) getActivity(), hotSpotActionAsyncTaskBundle, listener);
                    hotSpotActionAsyncTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns selectedParticipants into an EntityActivity carrying recipients, notification channels
     * and the note; returns null when nothing is selected or any step throws. Example: selected
     * Dealer and Internal give notificationTo "{Dealer},{Internal}", in the set's iteration order,
     * and two AccessDetails with hotspots "{Dealer}" and "{Internal}". Each checked box among
     * email, push and alert adds one definition copying notificationTo, and notify is "Y" only
     * when at least one definition exists.
     */
    private EntityActivity prepareEntityActivityForRespectedAction(String id, String _action) {
        EntityActivity entityActivity = null;
        try {
            if (getSelectedParticipants() != null && getSelectedParticipants().size() > 0) {
                Iterator<String> iterator = getSelectedParticipants().iterator();
                if (iterator != null) {
                    Notification notification = new Notification();
                    List<AccessDetails> accessDetailsList = new LinkedList<>();
                    String notificationTo = null;
                    while (iterator.hasNext()) {
                        AccessDetails accessDetails = null;
                        accessDetails = new AccessDetails();
                        String hotSpot = iterator.next();
                        if (hotSpot != null && !hotSpot.toString().trim().isEmpty()) {
                            if (notificationTo != null) {
                                notificationTo += ",{" + hotSpot.toString().trim() + "}";
                            } else {
                                notificationTo = "{" + hotSpot.toString().trim() + "}";
                            }
                            accessDetails.setHotSpot("{" + hotSpot.toString().trim() + "}");
                        }
                        // An AccessDetails entry is added even for a blank name, just without a
                        // hotspot.
                        accessDetailsList.add(accessDetails);
                        if (notificationTo != null) {
                            if (notificationTo.trim().endsWith(",")) {
                                notificationTo = notificationTo.substring(0, notificationTo.lastIndexOf(","));
                            }
                            notification.setNotificationTo(notificationTo);
                        }
                        notification.setIsActive("Y");
                        notification.setEntityAsAttachment("N");
                        notification.setIsDefault("N");
                    }
                    List<NotificationDefinition> notificationDefinitionList = new LinkedList<>();
                    NotificationDefinition emailNotificationDefn = null;
                    if (chk_email.isChecked()) {
                        emailNotificationDefn = new NotificationDefinition();
                        emailNotificationDefn.setNotificationType("E-mail");
                        if (notification.getNotificationTo() != null && !notification.getNotificationTo().trim().isEmpty()) {
                            emailNotificationDefn.setNotificationTo(notification.getNotificationTo());
                        }
                        emailNotificationDefn.setIsActive("Y");
                        emailNotificationDefn.setGroupEntities("N");
                    }
                    NotificationDefinition pushNotificationDefn = null;
                    if (chk_push.isChecked()) {
                        pushNotificationDefn = new NotificationDefinition();
                        pushNotificationDefn.setNotificationType("Push");
                        if (notification.getNotificationTo() != null && !notification.getNotificationTo().trim().isEmpty()) {
                            pushNotificationDefn.setNotificationTo(notification.getNotificationTo());
                        }
                        pushNotificationDefn.setIsActive("Y");
                        pushNotificationDefn.setGroupEntities("N");
                    }
                    NotificationDefinition notifyNotificationDefn = null;
                    if (chk_alert.isChecked()) {
                        notifyNotificationDefn = new NotificationDefinition();
                        notifyNotificationDefn.setNotificationType("Notify");
                        if (notification.getNotificationTo() != null && !notification.getNotificationTo().trim().isEmpty()) {
                            notifyNotificationDefn.setNotificationTo(notification.getNotificationTo());
                        }
                        notifyNotificationDefn.setIsActive("Y");
                        notifyNotificationDefn.setGroupEntities("N");
                    }
                    if (emailNotificationDefn != null) {
                        notificationDefinitionList.add(emailNotificationDefn);
                    }
                    if (pushNotificationDefn != null) {
                        notificationDefinitionList.add(pushNotificationDefn);
                    }
                    if (notifyNotificationDefn != null) {
                        notificationDefinitionList.add(notifyNotificationDefn);
                    }
                    notification.setDefns(notificationDefinitionList);
                    entityActivity = new EntityActivity();
                    entityActivity.setEntityType(entityType);
                    entityActivity.setEntityCode(entityCode);
                    // Stores into the field; an entityId or activity id that is not a number only
                    // leaves that id unset.
                    entityId = getArguments() != null ? getArguments().getString("entityId") : null;
                    if (entityId != null) {
                        try {
                            entityActivity.setEntityId(Long.parseLong(entityId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    entityActivity.setNote((et_description.getText() != null ? et_description.getText().toString().trim() : ""));
                    entityActivity.setNotify("N");
                    if (notification.getDefns() != null && notification.getDefns().size() > 0) {
                        entityActivity.setNotify("Y");
                    }
                    entityActivity.setIsQueueAssign("Y");
                    entityActivity.setIsQueueDelete("N");
                    // The date uses the configured "DateTime" format, or the default format when
                    // none is configured.
                    SimpleDateFormat sdf = CommonUtilities.getInstance().getDateFormat(getActivity(), "DateTime");
                    if (sdf == null) {
                        sdf = CommonUtilities.getInstance().getDefaultDateFormat();
                    }
                    entityActivity.setDate(sdf.format(new Date()));
                    if (id != null) {
                        try {
                            entityActivity.setId(Long.parseLong(id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    entityActivity.setAction(_action);
                    entityActivity.setNotification(notification);
                    entityActivity.setAccessDetails(accessDetailsList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityActivity;
    }

    /**
     * Opens the per-activity menu of tag, share and history after closing the other sheets. The
     * tag row is hidden when the activity's hotspots include "Private", and the participant set is
     * replaced here so each tag or share starts with no selection.
     */
    public void displayHotspotOptionsMenuInBottomSheet(final String hotSpot, final String activityId) {
        // hiding hotspots menu
        if (null != bottomSheetHotSpotOptions) {
            bottomSheetHotSpotOptions.dismiss();
        }
        if (null != bottomSheetWithActivityHistory) {
            bottomSheetWithActivityHistory.dismiss();
        }
        // hiding actionbar option
        if (bottomSheetNew != null) {
            bottomSheetNew.dismiss();
        }
        bottomSheetHotSpotOptionsmenu = new BottomSheetDialog((AppCompatActivity) getActivity());
        bottomSheetHotSpotOptionsmenu.setContentView(R.layout.hotspot_options_menu);
        initializeBottomSheetOptionsMenuViews(bottomSheetHotSpotOptionsmenu);
        // The check is made against the hotspots the activity already has, passed in by the
        // caller.
        if (EntityActivityUtils.getInstance().isHotSpotExist(hotSpot, "Private")) {
            ll_ea_option_tag.setVisibility(View.GONE);
        }
        setSelectedParticipants(new HashSet<String>());
        ll_ea_option_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show tagging options menu
                String tag = getActivity().getResources().getString(R.string.label_option_tag);
                // Titles come from the string resources, and the title then serves as the action
                // name in processRespectedAction.
                displayHotspotOptionsInBottomSheet(activityId, hotSpot, tag);
            }
        });
        ll_ea_option_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show sharing options menu
                String tag = getActivity().getResources().getString(R.string.label_option_share);
                displayHotspotOptionsInBottomSheet(activityId, hotSpot, tag);
            }
        });
        ll_ea_option_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAndDisplayRespectedHistoryInBottomSheet(activityId);
                bottomSheetHotSpotOptionsmenu.dismiss();
            }
        });
        ll_ea_option_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetHotSpotOptionsmenu.dismiss();
            }
        });

        tv_options_header_dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetHotSpotOptionsmenu.dismiss();
            }
        });
        bottomSheetHotSpotOptionsmenu.setCancelable(true);
        bottomSheetHotSpotOptionsmenu.show();
    }

    /**
     * Fetches the activity's share details and always opens the history sheet from the finally
     * block. resShareDetails is cleared when each response arrives, so a failed fetch shows the
     * no-history row. A null id opens nothing.
     */
    private void processAndDisplayRespectedHistoryInBottomSheet(String actvty_id) {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                resShareDetails = null;
                try {
                    if (response != null && response.getMeta() != null
                            && response.getMeta().getStatus() != null
                            && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                            EntityActivity entityActivity = new Gson().fromJson(new Gson().toJson(response.getItems().get(0)), EntityActivity.class);
                            if (entityActivity != null) {
                                resShareDetails = entityActivity.getShareDetails();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    displayRespectedHistoryInBottomSheet(resShareDetails);
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };
        if (actvty_id != null) {
            EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity) getActivity(), actvty_id, listener, true);
        }

    }

    /**
     * Builds a new history sheet with one row per non-null share entry, or a single no-history row
     * when the list is null or empty. A share row reads creator, a new line, "Shared To" with its
     * hotspots joined by commas, the date and then " : comment" when a comment exists; other
     * actions show a tag line. Any exception while building stops before the sheet is shown.
     */
    private void displayRespectedHistoryInBottomSheet(List<ShareDetails> shareDetailsList) {
        // hiding hotspots menu
        if (null != bottomSheetHotSpotOptions) {
            bottomSheetHotSpotOptions.dismiss();
        }
        if (null != bottomSheetHotSpotOptionsmenu) {
            bottomSheetHotSpotOptionsmenu.dismiss();
        }
        // hiding actionbar option
        if (bottomSheetNew != null) {
            bottomSheetNew.dismiss();
        }
        bottomSheetWithActivityHistory = new BottomSheetDialog((AppCompatActivity) getActivity());
        bottomSheetWithActivityHistory.setContentView(R.layout.hotspot_history);
        initializeBottomSheetHistory(bottomSheetWithActivityHistory);
        TextView tv_history_item;
        try {
            if (shareDetailsList != null && shareDetailsList.size() > 0) {
                for (ShareDetails shareDetails : shareDetailsList) {
                    if (shareDetails != null) {
                        ll_history_items.setVisibility(View.VISIBLE);

                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView = inflater.inflate(R.layout.hotspot_history_item, null);
                        tv_history_item = (TextView) rowView.findViewById(R.id.tv_history_item);
                        String share_comments = null;
                        if (shareDetails.getComments() != null && !shareDetails.getComments().trim().isEmpty()) {
                            share_comments = " : " + shareDetails.getComments();
                        }
                        String sharedTo = "";
                        // An entry with a null action throws here, and the outer catch then leaves
                        // the sheet unshown.
                        if (shareDetails.getAction().equalsIgnoreCase("Share")) {
                            // A share entry without access details still adds its row, but with no
                            // text set.
                            if (shareDetails.getAccessDetails() != null && shareDetails.getAccessDetails().size() > 0) {
                                for (AccessDetails accessDetails : shareDetails.getAccessDetails()) {
                                    if (accessDetails != null && accessDetails.getHotSpot() != null) {
                                        if (sharedTo != null && !sharedTo.trim().isEmpty()) {
                                            sharedTo += "," + accessDetails.getHotSpot();
                                        } else {
                                            sharedTo = accessDetails.getHotSpot();
                                        }
                                    }
                                }
                                if (sharedTo != null && !sharedTo.trim().isEmpty()) {
                                    if (sharedTo.contains(",")) {
                                        if (sharedTo.endsWith(",")) {
                                            sharedTo = sharedTo.substring(0, sharedTo.lastIndexOf(","));
                                        }
                                    }
                                }
                                StringBuffer buffer = new StringBuffer();
                                if (shareDetails.getCreatedByUser() != null && !shareDetails.getCreatedByUser().trim().isEmpty()) {
                                    buffer.append(shareDetails.getCreatedByUser());
                                }
                                buffer.append("\nShared To " + sharedTo);
                                buffer.append(" on " + shareDetails.getCreatedDate());
                                if (share_comments != null) {
                                    buffer.append(share_comments);
                                }
                                tv_history_item.setText(buffer.toString());
                            }
                        } else {
                            StringBuffer buffer = new StringBuffer();
                            if (shareDetails.getCreatedByUser() != null && !shareDetails.getCreatedByUser().trim().isEmpty()) {
                                buffer.append(shareDetails.getCreatedByUser());
                            }
                            buffer.append("Tagged on " + shareDetails.getCreatedDate());
                            if (share_comments != null) {
                                buffer.append(share_comments);
                            }
                            tv_history_item.setText(buffer.toString());
                        }
                        ll_history_items.addView(rowView);
                    }
                }

            } else {
                // Shown for both a failed fetch and a successful one without share details, since
                // the caller passes null in either case.
                ll_history_items.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.hotspot_history_item, null);
                tv_history_item = (TextView) rowView.findViewById(R.id.tv_history_item);
                tv_history_item.setText(((AppCompatActivity) getActivity()).getResources().getString(R.string.msg_no_history_found));
                ll_history_items.addView(rowView);
            }
            tv_header_history_dropdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetWithActivityHistory.dismiss();
                }
            });
            bottomSheetWithActivityHistory.setCancelable(true);
            // Opened expanded so the whole history is visible without dragging.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) bottomSheetWithActivityHistory.findViewById(R.id.design_bottom_sheet));
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetWithActivityHistory.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Rows shown by the list, accumulated across pages with no repeated ids; callers assign a new
     * empty list to start fresh, and the adapter is built over this list.
     */
    LinkedList<EntityActivitySearchFields> entityActivitySearchFieldsList;
    /**
     * Written by prepareEntityActivityForRespectedAction; doServiceCall's parameter of the same
     * name hides it there.
     */
    String entityId;

    /**
     * Requests one page of activities and, on success, merges them into
     * entityActivitySearchFieldsList and rebuilds the adapter, scrolling to toMovePosition. Each
     * completion also refreshes the on-video label. On failure the adapter is reset, and when
     * isFilureAlertReqrd is set a dialog shows either the server's app messages or a
     * cannot-connect message.
     */
    public void doServiceCall(AppCompatActivity context, String entityId, String entityType, String selectedFilters, String searchCriterria, long pageNo, int toMovePosition) {
        String filters = selectedFilters != null ? selectedFilters : "";
        EntityActivityHandler.getInstance().retrieveEntityActivityList(context, entityId, entityType, filters, searchCriterria, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                // The raw list is emptied as soon as a request starts, before any result arrives.
                entityActivityItemsList = new ArrayList<>();
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                try {
                    checkVideoStreams(false);
                    if (response != null && response.getItems() != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        // && binds tighter than ||, so page 1 restarts the row list when either
                        // filters or search text are non-blank; an unfiltered page 1 relies on the
                        // caller having reset the list.
                        if (selectedFilters != null && !selectedFilters.trim().isEmpty() || searchCriterria != null && !searchCriterria.trim().isEmpty()) {
                            if (pageNo == 1) {
                                entityActivitySearchFieldsList = new LinkedList<>();
                            }
                        }
                        // Clearing the guard here lets the scroll listener request the following
                        // page.
                        isNextPageAvaialble = false;
                        totalResultCount = response.getMeta().getTotalRecords();
                        entityActivityItemsList = response.getItems();
                        resultsList = new ArrayList<>();
                        resultsList = getResultHomeList(entityActivityItemsList);
                        // Declared outside the record loop, so a record whose date has no time
                        // part takes the time of the record before it.
                        String time = null;
                        for (int i = 0; i < resultsList.size(); i++) {
                            EntityActivitySearchFields entityActivitySearchFields = new EntityActivitySearchFields();
                            HomeList activityTypeList = resultsList.get(i);
                            Attributes[] attributes = activityTypeList.getAttributes();
                            /*values from the each and every record*/
                            for (int j = 0; j < attributes.length; j++) {
                                switch (attributes[j].getName()) {
                                    case "master_Id":
                                        entityActivitySearchFields.setEntityTypeId(attributes[j].getValue());
                                        break;
                                    case "master_TypeName":
                                        entityActivitySearchFields.setActivityType(attributes[j].getValue());
                                        break;
                                    case "master_CreatedByName":
                                        entityActivitySearchFields.setCreatedBy(attributes[j].getValue());
                                        break;
                                    case "master_UpdatedDate":
                                        // The value is split at spaces: the first part is parsed
                                        // with the first part of the display format and shown as
                                        // "dd MMM yy", e.g. display format "MM/dd/yyyy HH:mm"
                                        // parses the date with "MM/dd/yyyy"; the second part is
                                        // kept raw as the time, and the full value as the
                                        // date-time.
                                        String date = attributes[j].getValue();
                                        if (date != null) {
                                            String[] str = date.split(" ");
                                            if (str != null && str.length > 0) {
                                                if (str[0] != null) {
                                                    date = str[0];
                                                    if (attributes[j].getDisplayFormat() != null) {
                                                        String[] dateStr = attributes[j].getDisplayFormat().split(" ");
                                                        if (dateStr[0] != null) {
                                                            entityActivitySearchFields.setCreatedDate(getDateFormat(date, dateStr[0]));
                                                        }
                                                    }
                                                }
                                                if (str.length > 1) {
                                                    if (str[1] != null) {
                                                        time = str[1];
                                                    }
                                                }
                                                entityActivitySearchFields.setCreatedTime(time);
                                            }
                                            entityActivitySearchFields.setCreatedDateTime(attributes[j].getValue());
                                        }
                                        break;
                                    case "master_Description":
                                        entityActivitySearchFields.setActivityTypeDesc(attributes[j].getValue());
                                        break;
                                    case "master_SubTypeName":
                                        entityActivitySearchFields.setSubTypeName(attributes[j].getValue());
                                        break;
                                    case "master_LatestComments":
                                        entityActivitySearchFields.setLatestComments(attributes[j].getValue());
                                        break;
                                    case "master_LatestAttachmentName":
                                        entityActivitySearchFields.setMaster_LatestAttachmentName(attributes[j].getValue());
                                        break;
                                    case "master_Notification_NotificationFrom":
                                        entityActivitySearchFields.setMaster_Notification_NotificationFrom(attributes[j].getValue());
                                        break;
                                    case "master_Extn01DateTime":
                                        entityActivitySearchFields.setMaster_Extn01DateTime(attributes[j].getValue());
                                        break;
                                    case "master_Extn01Code":
                                        entityActivitySearchFields.setMaster_Extn01Code(attributes[j].getValue());
                                        break;
                                    case "master_Extn03Value":
                                        entityActivitySearchFields.setMaster_Extn03Value(attributes[j].getValue());
                                        break;
                                    case "master_ParticipantHotSpots":
                                        // Participants and their hotspots are kept only when
                                        // sharing is enabled; an absent value becomes "".
                                        if (CommonUtilities.getInstance().isEnableShareInActivity((AppCompatActivity) getActivity())) {
                                            entityActivitySearchFields.setMaster_ParticipantHotSpots(attributes[j].getValue() != null ? attributes[j].getValue() : "");
                                        }
                                        break;
                                    case "master_Participants":
                                        if (CommonUtilities.getInstance().isEnableShareInActivity((AppCompatActivity) getActivity())) {
                                            entityActivitySearchFields.setMaster_Participants(attributes[j].getValue() != null ? attributes[j].getValue() : "");
                                        }
                                        break;
                                    // set master sub type
                                    case "master_SubType":
                                        entityActivitySearchFields.setMaster_SubType(attributes[j].getValue() != null ? attributes[j].getValue() : "");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // A row is skipped when an existing row has the same id ignoring case,
                            // so overlapping pages do not repeat entries; rows without an id are
                            // always appended, and nothing is appended while the list is null.
                            if (entityActivitySearchFieldsList != null && entityActivitySearchFieldsList.size() > 0
                                    && entityActivitySearchFields.getEntityTypeId() != null) {
                                boolean recordFound = false;
                                for (EntityActivitySearchFields item : entityActivitySearchFieldsList) {
                                    if (item != null && item.getEntityTypeId() != null && item.getEntityTypeId().equalsIgnoreCase(entityActivitySearchFields.getEntityTypeId())) {
                                        recordFound = true;
                                        break;
                                    }
                                }
                                if (!recordFound) {
                                    entityActivitySearchFieldsList.add(entityActivitySearchFields);
                                }
                            } else if (entityActivitySearchFieldsList != null) {
                                entityActivitySearchFieldsList.add(entityActivitySearchFields);
                            }
                        }
                        // A new adapter is built for every response over the accumulated list, and
                        // the scroll listener is attached again with it.
                        entityActivityBaseAdapter = new EntityActivityBaseAdapter((AppCompatActivity) getActivity(), entityActivitySearchFieldsList, EASearchResultFragment.this);
                        entityActivityBaseAdapter.notifyDataSetChanged();
                        list_ea_result.setAdapter(entityActivityBaseAdapter);
                        list_ea_result.setOnScrollListener(onScrollListener);
                        // 0 for fresh loads; for later pages the scroll listener passes a position
                        // near the old bottom.
                        list_ea_result.setSelection(toMovePosition);
                    } else {
                        // On failure the adapter is created if needed and reset;
                        // isNextPageAvaialble is left as it was.
                        if (entityActivityBaseAdapter == null) {
                            entityActivityBaseAdapter = new EntityActivityBaseAdapter((AppCompatActivity) getActivity(), entityActivitySearchFieldsList, EASearchResultFragment.this);
                        }
                        entityActivityBaseAdapter.resetAdapter();
                        if (isFilureAlertReqrd) {
                            if (response != null) {
                                ResponseMeta meta = response.getMeta();
                                if (meta != null) {
                                    try {
                                        // Messages are joined with a newline after each short
                                        // description.
                                        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                                            String message = "";
                                            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                                                message = message + meta.getAppMessages().get(i).getShortDesc() + "\n";
                                            }
                                            CommonUtilities.getInstance().showDialog(context, null, LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCALE_LABEL_INFO), context.getString(R.string.MSG_INFO)), message, LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCALE_LABEL_OK), context.getString(R.string.MSG_OK)));
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Once meta exists, only server messages, or none, are shown;
                                    // the cannot-connect dialog is reserved for a missing response
                                    // or meta.
                                    return;
                                }
                            }
                            CommonUtilities.getInstance().showDialog(context, null, LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCALE_LABEL_INFO), context.getString(R.string.MSG_INFO)), LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.cannot_connect_server), context.getString(R.string.cannot_connect_server)), LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCALE_LABEL_OK), context.getString(R.string.MSG_OK)));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        }, false, pageNo);

    }

    /**
     * Parses dateStr with the given pattern and reformats it as day, short month name and
     * two-digit year in the default locale; returns null when parsing fails.
     */
    public String getDateFormat(String dateStr, String format) {
        String formatedDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date date = formatter.parse(dateStr);
            formatter = new SimpleDateFormat("dd MMM yy");
            formatedDate = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * Reads activity rows from the local table. A non-empty text returns distinct rows whose type
     * or latest comment contains it, matched with LIKE, so % or _ typed in it act as wildcards;
     * empty or null text returns every row. The projection is one string of comma-separated
     * columns, which SQLite receives as the select list.
     */
    public Cursor getSearchList(CharSequence s) {
        SQLiteQueryBuilder queryBuilder;
        queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("entityactivitylist");
        String[] projectionIn =
                {"entityactivitylist.entity_activity_type,"
                        + "entityactivitylist._id,"
                        + "entityactivitylist.entity_activity_created_by,"
                        + "entityactivitylist.entity_activity_created_date,"
                        + "entityactivitylist.entity_activity_created_time,"
                        + "entityactivitylist.entity_activity_type_id,"
                        + "entityactivitylist.entity_activity_type_description,"
                        + "entityactivitylist.entity_activity_created_date_time,"
                        + "entityactivitylist.entity_activity_latest_comments,"
                        + "entityactivitylist.entity_activity_sub_type"
                };
        if (s != null && s.length() != 0) {
            String pattern = "%" + s.toString() + "%";
            return database.query(true, "entityactivitylist", projectionIn, "entity_activity_type LIKE ? OR entity_activity_latest_comments LIKE ?", new String[]{pattern, pattern}, null, null, null, null);
        }
        return queryBuilder.query(database, projectionIn, null, null, null, null, null);
    }

    /*
   * convert the json entity activity items to HomeList entries, keeping only the supported activity types
   * */
    public ArrayList<HomeList> getResultHomeList(List entityActivityItemsList) {
        if (entityActivityItemsList != null) {
            ArrayList<HomeList> homeLists = new ArrayList<>();
            // Items arrive as untyped maps, so they are serialized back to JSON and read again as
            // HomeList records.
            String jsonStr = new Gson().toJson(entityActivityItemsList);
            HomeList[] activityTypeArray = new Gson().fromJson(jsonStr, HomeList[].class);
            for (int i = 0; i < activityTypeArray.length; i++) {
                Attributes[] listAttributes = activityTypeArray[i].getAttributes();
                for (int j = 0; j < listAttributes.length; j++) {
                    switch (listAttributes[j].getName()) {
                        case "master_TypeName":
                            if (listAttributes[j].getValue().equalsIgnoreCase("comment") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("comments") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("attachment") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("attachments") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("email") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("emails") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("call") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("calls") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("text") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("assign") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("video") ||
                                    listAttributes[j].getValue().equalsIgnoreCase("print")) {
                                homeLists.add(activityTypeArray[i]);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return homeLists;
        }
        return null;
    }

    public void addBackKeyListener(View mRoot) {
        // The root view has to be focusable and hold focus to receive key events at all.
        mRoot.setFocusableInTouchMode(true);
        mRoot.requestFocus();
        mRoot.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press triggers a single back action;
                // other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // handle back button's click listener
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the filter flag so the next resume reloads normally, and deletes the local
     * "entityactivity.db" database file, whose rows a reloading resume writes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFilterSelected = false;
        getActivity().deleteDatabase("entityactivity.db");
    }

    /**
     * Applies the filter screen's chosen types: they are stored only when non-empty, the list
     * restarts at page 1 with the field's current text, and isFilterSelected is set after the
     * request so the onResume that follows does not reload over it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_REQ_CODE_ACTIVITY_TYPES) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ACTIVITY_TYPE")) {
                String selectedFilters = "";
                if (data.getStringExtra("ACTIVITY_TYPE") != null) {
                    selectedFilters = data.getStringExtra("ACTIVITY_TYPE").toString();
                    if (selectedFilters != null && !selectedFilters.toString().isEmpty()) {
                        EntityActivityUtils.getInstance().setSelctedFilters(selectedFilters);
                    }
                }
                pageNumber = 1;
                entityActivitySearchFieldsList = new LinkedList<>();
                String searchCriteria = "";
                if (edt_search_field.getText() != null) {
                    searchCriteria = edt_search_field.getText().toString().trim();
                }
                // The entity type is read again from the "searchEntityType" argument rather than
                // the field.
                doServiceCall((AppCompatActivity) getActivity(), getArguments().getString("entityId"), getArguments().getString("searchEntityType"), selectedFilters, searchCriteria, pageNumber, 0);
                isFilterSelected = true;
            }
        }
    }

    /**
     * Writes the type, mode and view-mode flag into the given bundle, which for the shown callers
     * is the fragment's arguments, and starts the activity screen with it.
     */
    public void launchEntityActivity(Bundle bundle, String activityTypeName, String activityTypeMode) {

        bundle.putString("ACTIVITY_TYPE_NAME", activityTypeName);
        bundle.putString("ACTIVITY_TYPE_MODE", activityTypeMode);
        bundle.putBoolean("IS_VIEW_MODE", isViewModeOnly);
        Intent i = new Intent((AppCompatActivity) getActivity(), com.selvimex.entityactivity.activity.EntityActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    public void setUpSectionHeader() {
    }

    public void setUpActionBarForSmartBlockLevel() {
    }

    public void initializeRequiredValuesForSectionHeaderInSmartBlockLevel() {
    }

    public boolean isNewListOfResults() {
        return isNewListOfResults;
    }

    public void setNewListOfResults(boolean newListOfResults) {
        isNewListOfResults = newListOfResults;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only Delete runs the deletion, and
     * Cancel just closes it.
     */
    public void showDeleteDialog(final EntityActivitySearchFields entityActivitySearchFields) {
        AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
        builder.setMessage("Do you want to delete ?")
                .setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteActivity(entityActivitySearchFields);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Info");
        alert.show();
    }

    /**
     * Posts a delete for the row's activity and reloads on success by calling onResume; otherwise
     * a toast is shown. The id must be numeric, since Long.valueOf throws for other text, and only
     * the type "comments" adds ACTIVITY_TYPE "COMMENT" to the request.
     */
    public void deleteActivity(final EntityActivitySearchFields entityActivitySearchFields) {
        Bundle bundle = new Bundle();
        EntityActivity entityActivity = new EntityActivity();
        entityActivity.setId(Long.valueOf(entityActivitySearchFields.getEntityTypeId()));
        entityActivity.setEntityCode(entityCode);
        entityActivity.setEntityType(entityType);
        entityActivity.setEntityStatus(entityStatus);
        entityActivity.setType(entityActivitySearchFields.getActivityType());
        if (entityActivitySearchFields.getActivityType().equalsIgnoreCase("comments"))
            bundle.putString("ACTIVITY_TYPE", "COMMENT");
        bundle.putString("postString", new Gson().toJson(entityActivity, EntityActivity.class));
        EntityActivityHandler.getInstance().deleteEntityActivity((AppCompatActivity) getActivity(), bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // A success response re-runs the resume reload, which again depends on the
                // fragment being marked visible.
                if (response != null && response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    onResume();
                } else {
                    Toast.makeText((AppCompatActivity) getActivity(), "Something went wrong please try again..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        }, false);

    }
}
