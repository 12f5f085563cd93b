/*
 * Builds and runs the app's home screen. It shows either a grid of smart-block tiles or, for
 * technicians with the dashboard feature, a job dashboard. The grid comes from one of three
 * sources: saved navigation JSON, a fresh Elasticsearch download, or bundled assets. onCreateView
 * binds views in a fixed order, chooses the grid source through updateHomeGrid, and may start push
 * registration and Couchbase setup. onResume refreshes titles, badges, the cart hand-off and the
 * dashboard. A tile tap goes through navigateTosmartBlock, which opens a module at once or
 * downloads its meta and finishes in moveToSB. Dashboard jobs go from the server into
 * TechDashboardDataSource, then back out as cursors filtered by date range and service type.
 */
package com.selvimex.channelconnect.fragment;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.adapters.HomeGridAdapter;
import com.selvimex.channelconnect.adapters.JobStatusListAdapter;
import com.selvimex.channelconnect.adapters.TechnicianJobListAdapter;
import com.selvimex.channelconnect.common.OnTechJobMenuClickLisetner;
import com.selvimex.channelconnect.common.TechDashboardDataSource;
import com.selvimex.common.SBNavUtils;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.HorizontalListView;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.syncengine.DataObject;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.widget.MZSelector;
import com.selvimex.widget.MZVerticalGridview;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.parts.PartsSpecs;
import com.selvimex.registration.common.RegistrationSpecs;
import com.selvimex.registration.meta.common.RegistrationSpecsMeta;
import com.selvimex.service.ServiceSpecs;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.support.meta.common.SupportSpecsMeta;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import android.content.Intent;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.calendar.CalendarActivity;
import com.selvimex.channelconnect.products.ProductInformationActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.iot.common.IOTSpecs;
import com.selvimex.knowledgecenter.activity.OwnerSupportActivity;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.livesupport.activity.LiveSupportActivity;
import com.selvimex.locator.common.LocatorSpecs;
import com.selvimex.myproducts.common.MyProductsSpecs;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.productinformation.activity.ProductInformationSearchActivity;
import com.selvimex.schematics.common.SchematicsSpecs;
import com.selvimex.support.common.SupportSpecs;
import android.text.format.DateFormat;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import models.UserSessionInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import com.selvimex.AsyncTaskListener;
import com.selvimex.channelconnect.calendar.GetTechnicianJobsAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.web.MizeAsyncTask;
import android.util.Log;
import androidx.drawerlayout.widget.DrawerLayout;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.selvimex.androidutils.offline.DownloadIntentService;
import com.selvimex.androidutils.offline.MasterDataSearchResultsActivity;
import com.selvimex.offlinedataapi.DownloadsForOfflineObj;
import com.selvimex.offlinedataapi.DownloadsforOffline;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.couchbase.CouchDBSyncListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.DatabaseCreateListener;
import com.selvimex.couchbase.DatabaseErrorModel;
import com.selvimex.pushnotification.ServerRegistration;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import com.selvimex.SmartBloxManager;
import com.selvimex.channelconnect.activity.SmartBlockHandler;
import com.selvimex.common.AccessContoller;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.pushnotification.notificationrequest.NotificationEntityName;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTask;
import java.util.Arrays;
import android.content.IntentSender;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.clientmeta.ClientMetaAttribute;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.entityxref.EntityXrefAsyncTaskManager;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import org.json.JSONException;

/**
 * Implements the registration, notification-count and item-click listener interfaces so that their
 * callbacks arrive on this fragment. The job list uses the fragment itself as its row click
 * listener.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener,
        ServerRegistrationListener, PushNotificationConstants, Constants, Access_Control_Key_Constants,
        NotificationsCountTaskListener, AdapterView.OnItemClickListener {
    public TextView home_fragment_header;
    /**
     * Set to the newest instance in onCreateView and returned by getInstance. It stays null until
     * a view has been created.
     */
    public static HomeFragment homeFragment;
    public HomeGridAdapter gridAdapter;
    public LinearLayout ll_main;
    /**
     * These views are bound in onCreateView. The dots and arrows use the icon font, and some of
     * them are hidden in the logged-out locator mode.
     */
    public TextView circle_Indicator1, circle_Indicator2, circle_Indicator3, leftArrow, rightArrow;
    /**
     * Maps a grid position to a four-item list: item source, localized display name, itemPos and
     * offline flag. loadHomeGridItemsfromAsstes rebuilds it, and tile clicks read it through
     * SMART_BLOCK_ITEM_SRC and SMART_BLOCK_NAME.
     */
    public LinkedHashMap<Integer, List> gridItemsMap;
    private View techFragment;
    private ListView techJobsHomeListView;
    private SwipeRefreshLayout swipe_to_refresh;
    private ImageView iconWeather;
    private ImageView iconRefreshDashboard;
    private TextView textDate;
    private TextView textPipe;
    private TextView textWeather;
    private TextView textTodayJobs;
    private ProgressBar weatherProgressBar;
    private LinearLayout llUpdatingJobs;
    public Typeface typeFace;
    /**
     * Key under which the navigation JSON is saved to and read from the offline store. It is the
     * literal prefix tenantId followed by the numeric tenant id, so tenant 42 gives tenantId42.
     */
    private String tenantId;
    /**
     * The fragment arguments. onResume checks them for a pending cart hand-off, and
     * clearCartBundle removes those keys from the same object.
     */
    private Bundle bundle;
    public MZVerticalGridview homegridview;
    /**
     * True for one named client, checked through Utils.isAClient. That client also gets
     * pull-to-refresh on the grid, even when the user is a technician.
     */
    private boolean bluestar;
    private TechnicianJobListAdapter jobListAdapter;
    private HorizontalListView techJobStatusList;
    private Spinner spinnerServiceType;
    private ServiceEntity serviceEntity;
    /**
     * Jobs from the last server response. The list is cleared and refilled on each response, then
     * saved to the dashboard database.
     */
    private ArrayList<HomeList> techJobsList;
    /**
     * Service request types for the filter spinner, with a placeholder inserted at index 0. Its
     * indexes therefore match spinner positions, and position 0 means no filter.
     */
    private List<EntityXRefResult> serviceTypeXrefList;
    private ArrayAdapter serviceTypeAdapter;
    private Dialog cardActionDialog;
    private JSONArray actionsArray;
    /**
     * Local job store. loadTechnicianDashboard opens it and closes any earlier one first, and
     * onDestroy closes it. Every list and count cursor on the dashboard comes from here.
     */
    private TechDashboardDataSource dashboardDataSource;
    private ProgressBar statusListProgress;
    /**
     * Locale date format. Its pattern plus a fixed time of day forms the startTime and endTime
     * strings that bound the database range queries.
     */
    private SimpleDateFormat dateFormat;
    private TextView icon_dropdown;
    private SwipeRefreshLayout refresh_home_grid;
    /**
     * Lower bound of the active job range: the date in the locale pattern followed by 00:00:00.
     * endTime uses the same date form ending in 23:59:59. Both are replaced when the Today or Week
     * range is chosen and left as they are for All.
     */
    private String startTime;
    private String endTime;
    /**
     * Adapter of the horizontal status strip. It is rebuilt on every status tap so the highlight
     * moves to the tapped entry.
     */
    JobStatusListAdapter statusListAdapter;
    List<SearchRequestAttribute> techJobCriteriaAttr;
    ResultAttribute[] techJobResultAttr;
    public final NavigationHandler navigationHandler = NavigationHandler.getInstance();
    /**
     * Index of the item source in each gridItemsMap list.
     */
    public final int SMART_BLOCK_ITEM_SRC = 0;
    /**
     * Index of the display name in each gridItemsMap list. This is the localized name, not the raw
     * itemName from the JSON.
     */
    public final int SMART_BLOCK_NAME = 1;
    private final String NAME = "name";
    private final String TYPE = "type";
    private final String LABEL = "label";
    private final String HIDDEN = "hidden";
    private final String ACTIVE = "active";
    private final String SORTABLE = "sortable";
    private final String DISPLAYTYPE = "displayType";
    private final String SEARCHABLE = "searchable";
    private final String ALIGNMENT = "alignment";
    private final String LABELCODE = "labelCode";
    /**
     * Set once a push notification has been opened. While it is true, notification count results
     * do not overwrite the badge text.
     */
    public boolean IS_FROM_PUSH_NOTIFICATION = false;
    /**
     * Label of the last range chosen. It is replayed when the service-type spinner changes and
     * starts as All, which matches isShowingAllJobs being set in onCreateView.
     */
    private String selectedType = "All";
    /**
     * Read once from USER_PREF in onCreateView. It decides push registration and whether tile taps
     * check the client meta first.
     */
    boolean isLoggedIn = false;

    // Opens the selected technician job as a service order
    OnTechJobMenuClickLisetner onMenuClickLisetner = new OnTechJobMenuClickLisetner() {
        @Override
        public void onMenuClick(String itemId, String action, String status) {
            // Only itemId is used. onItemClick fills the action and status arguments with the
            // address and phone number, and this listener ignores them.
            new SBNavUtils().openItemFromSB((AppCompatActivity) getActivity(), "SERVICE_ORDER", itemId, 3, "");
        }
    };

    /**
     * At most one range flag is set. All jobs and week jobs each have a flag, and Today is the
     * state where both are false.
     */
    private boolean isShowingAllJobs = false;
    private boolean isShowingWeekJobs = false;
    private final String BS_TECH_ACTION_ALLOCATED = "Allocated";
    private final String BS_TECH_ACTION_WRK_STRTD = "Work Started";
    private final String BS_TECH_ACTION_MTR_PNDG = "Material Pending";
    /**
     * Highlighted entry in the status strip, where 0 is the All entry. It is reset to 0 on every
     * range change and every successful server load.
     */
    int selectedStatusPosition = 0;
    /**
     * Time of the previous onResume in milliseconds. The dashboard reloads only if more than 2000
     * ms have passed since then. It starts at 0, so the first resume always reloads.
     */
    long currentTimeStamp = 0;
    /**
     * Returns the instance recorded in onCreateView, or null if no view has been created yet.
     */
    public static HomeFragment getInstance() {
        return homeFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Puts the shared action bar in standard navigation mode and shows it. Both the activity
        // and the bar are checked for null first.
        super.onActivityCreated(savedInstanceState);
        if (ChannelConnectActivity.getInstance() != null
                && ChannelConnectActivity.getInstance().getSupportActionBar() != null) {
            ChannelConnectActivity.getInstance().getSupportActionBar()
                    .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ChannelConnectActivity.getInstance().getSupportActionBar().show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.homefragment, container,
                false);
        // The arguments are kept so that onResume can look in them for a cart hand-off from the
        // logged-out flow.
        bundle = getArguments();
        // The instance is recorded first so that code reaching HomeFragment.getInstance during the
        // rest of setup finds this fragment.
        homeFragment = HomeFragment.this;
        homegridview = null;
        // Starts an asynchronous lookup of entity types that have locking enabled. The results go
        // to SmartBloxManager whenever they arrive, independently of the steps below.
        loadEntityLockSB();
        // The grid must be bound before checkUpgradedFlag, which sets its column count, and before
        // updateHomeGrid, which sets its adapter. Reordering these steps would dereference a null
        // grid.
        homegridview = (MZVerticalGridview) rootView.findViewById(R.id.homegridview);

        bluestar = Utils.getInstance().isAClient("bluestar");

        refresh_home_grid = (SwipeRefreshLayout) rootView.findViewById(R.id.ll_refreshHomegrid);

        // Icon font used by the arrows, dots and dropdown icon, and passed to the status strip and
        // job list adapters.
        typeFace = Typeface.createFromAsset(
                ((AppCompatActivity) getActivity()).getAssets(),
                "fonts/ccmize.ttf");

        techFragment = rootView.findViewById(R.id.techFragmet);

        // The tenant-scoped storage key, for example tenantId42 for tenant 42.
        // getSavedMetaNavJsonObject and the Elasticsearch callback both depend on it, so it must
        // be set before updateHomeGrid runs.
        tenantId = "tenantId"
                + CommonUtilities.getInstance().getTenantId(
                ChannelConnectActivity.getInstance());

        // An absent LOGGEDIN key counts as logged out.
        SharedPreferences pref = getActivity().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        isLoggedIn = pref.getBoolean("LOGGEDIN", false);

        // Must be set before loadTechnicianDashboard, which formats today's start and end bounds
        // with this pattern.
        dateFormat = DateFormatManager.getDateFormatForLocale(((AppCompatActivity)getActivity()));

        // Sets the drawer locks, header, column count and bottom bar for the upgraded layout
        // before any grid data is loaded.
        checkUpgradedFlag(rootView);

        // Chooses the grid source from bundled assets, saved navigation JSON or an Elasticsearch
        // download. It needs tenantId and refresh_home_grid, which are set above.
        updateHomeGrid();

        CommonUtilities.getInstance().saveLaunchDate(((AppCompatActivity)getActivity()));

        // The dashboard opens on the All range, so the first server response fills the list
        // through showAllTechJobs.
        isShowingAllJobs = true;
        // Only binds the dashboard views and opens the data source. The server request itself is
        // made by showTechnicianDashboard, called from onResume or a refresh.
        loadTechnicianDashboard();

        // Attaches the grid pull-to-refresh listener. It needs refresh_home_grid, which was bound
        // above.
        initSwipeToRefresh();

        // App properties are parsed once from the stored JSON into AppPropertiesHolder. If the
        // JSON does not fit AppProperties, the error is only logged and the holder stays empty.
        if (AppPropertiesHolder.getInstance().getAppProperties() == null) {
            try {
                JSONObject appPropJSONObject = CommonUtilities
                        .getInstance().getAppProperties(
                                ChannelConnectActivity
                                        .getInstance());
                if (appPropJSONObject != null) {
                    Gson gson = new Gson();
                    AppProperties appPropertiesObj = gson.fromJson(appPropJSONObject.toString(), AppProperties.class);
                    AppPropertiesHolder.getInstance().setAppProperties(appPropertiesObj);
                } else {
                    if(!isLoggedIn) {
                    }
                }
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        // With the client-image feature the activity sets its own action bar image. Otherwise the
        // branded navigation icon, if any, is loaded with Glide at 120 by 120 pixels and shows a
        // small progress drawable while loading.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CLIENT_IMG_ACTIONBAR")) {
            ChannelConnectActivity.getInstance().setClientImageOnactionBar();
        } else {
            if (CXBranding.getInstance().getBrandingObj() != null && CXBranding.getInstance().getBrandingObj().getNavAndroidIcon() != null) {
                Glide.with(((AppCompatActivity) getActivity()))
                        .load(CXBranding.getInstance().getBrandingObj().getNavAndroidIcon()).override(120,
                        120).placeholder(R.drawable.progressbar_drawable_small).into(ChannelConnectActivity.getInstance().txtActionBar_appicon);
            }
        }

        // Binds the header text view before applyBranding colors it further down.
        initializeViews(rootView);

        // Creates or opens the per-user Couchbase database. On success it starts replication; see
        // setupCouchDB.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
            setupCouchDB(true);
        }

        ll_main = (LinearLayout) rootView.findViewById(R.id.ll_main);
        // A white background replaces the themed one when background images are turned off or when
        // one client flag is set.
        if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_BACKGROUND_IMAGE") || AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT"))
            ll_main.setBackgroundColor(ChannelConnectActivity.getInstance()
                    .getResources().getColor(R.color.white));


        /* Send the push registration to the server after login */

        if (AccessControlManager.getInstance().isFeatureIncluded(
                ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION")) {

            // Push registration needs both the push feature and the notifications-retrieve
            // permission.
            if (AccessControlManager.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)) {

                // get the gcm reg ID
                PushNotificationHandler.getInstance().GCMRegisteredID = PushNotificationHandler
                        .getInstance().getGCMRegisteredID(ChannelConnectActivity.getInstance());

                System.out.println("#Alex isLogeedin:"+isLoggedIn);

                // The current push channel id from the push library. A null id sends control to
                // the take-off branch below.
                String ccUserChannelId = UAirship.shared().getPushManager().getChannelId();
                // A true value means this channel id was already registered, so it is not sent to
                // the server again.
                boolean isAlreadyRegistered = pref.getBoolean("IS_CHANNEL_ID_REGISTERED", false);

                // Push registration happens only for logged-in users.
                if (isLoggedIn) {

                    if (ccUserChannelId != null) {
                        if (!isAlreadyRegistered)
                        doServerRegistration(ccUserChannelId);

                    } else {
                        // With no channel id, the push library is started, and registration runs
                        // once 4000 ms later with whatever channel id exists then. This delayed
                        // path does not check the registered flag.
                        PushNotificationHandler.getInstance().doTakeOff(ChannelConnectActivity.getInstance().getApplication());
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               doServerRegistration(UAirship.shared().getPushManager().getChannelId());
                            }
                        }, 4000L);

                    }
                }
            }
        }

        /**
         * This is the place where login button behaviour is customized.
         * */
        ChannelConnectActivity.button_login.setBackground(ChannelConnectActivity.getInstance().getResources().getDrawable(R.drawable.background_button_save));
        // The login button gets the branded save background and button color before its click
        // handler is attached.
        CXBranding.getInstance().setButtonColor(ChannelConnectActivity.getInstance(), ChannelConnectActivity.button_login);

        ChannelConnectActivity.button_login
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Records that the login was started from the home screen, then switches
                        // to the login fragment.
                        ChannelConnectActivity.isTrimbleLoginbtnPressed = true;
                        ChannelConnectActivity.getInstance().moveToFragment(
                                ChannelConnectActivity.getInstance()
                                        .getLoginFragment());


                    }
                });


        /**
         * Handle clicks on the home grid items
         */
        homegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                // For a logged-in, online user, a tile opens only after client meta exists in the
                // local inbox store. If none is stored for the tenant, it is synced first behind a
                // non-cancelable spinner, and the tile opens when the sync reports back, whatever
                // the result code. Offline or logged-out users get the tile at once.
                if (isLoggedIn == true) {
                    if (ConnectionManager.getInstance().isInternetAvailable(((AppCompatActivity)getActivity()) )) {
                        ArrayList<DataObject> clientMetaDataResult=null;
                        // Inbox meta is looked up by the tenant id written as a decimal string.
                        clientMetaDataResult = (ArrayList) SyncHandler.getInstance().getClientMetaInboxData(getActivity(), Long.toString(CommonUtilities.getInstance().getTenantId((AppCompatActivity)getActivity()).longValue()));
                        if(clientMetaDataResult !=null && clientMetaDataResult.size()>0) {
                            navigateTosmartBlock(view, position, id);
                        } else {
                            final ProgressDialog progressDialog = new ProgressDialog((AppCompatActivity)getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setMessage(ChannelConnectActivity.getInstance().getResources()
                                    .getString(R.string.COMMON_TXT_LOADING_PLS_WAIT));
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            // The Handler is created on the main thread here, so onReceiveResult,
                            // the dialog dismissal and the navigation all run on the main thread.
                            SyncHandler.getInstance().syncClientMeta(((AppCompatActivity) getActivity()), 2, "Web", new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    progressDialog.dismiss();
                                    navigateTosmartBlock(view, position, id);
                                }
                            });
                        }
                    }else{
                        navigateTosmartBlock(view, position, id);
                    }
                } else {
                    navigateTosmartBlock(view, position, id);
                }
            }
        });

        // Tapping the section name opens the quick view screen; the right arrow below does the
        // same.
        View tv_cc_home_section_name = rootView
                .findViewById(R.id.tv_cc_home_section_name);

        tv_cc_home_section_name
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ChannelConnectActivity.getInstance().moveToFragment(
                                new QuickViewFragment());

                    }
                });


        leftArrow = (TextView) rootView.findViewById(R.id.qv_image_arrow_prev);

        rightArrow = (TextView) rootView.findViewById(R.id.qv_image_arrow_next);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelConnectActivity.getInstance().moveToFragment(
                        new QuickViewFragment());
            }
        });

        leftArrow.setTypeface(typeFace);
        rightArrow.setTypeface(typeFace);

        circle_Indicator1 = (TextView) rootView
                .findViewById(R.id.tv_cc_home_section_name_dot_1);
        circle_Indicator1.setTypeface(typeFace);
        circle_Indicator2 = (TextView) rootView
                .findViewById(R.id.tv_cc_home_section_name_dot_2);
        circle_Indicator2.setTypeface(typeFace);
        circle_Indicator3 = (TextView) rootView
                .findViewById(R.id.tv_cc_home_section_name_dot_3);
        circle_Indicator3.setTypeface(typeFace);

        // In locator-without-login mode with no user logged in, the login button is shown and two
        // dots and both arrows are hidden. In every other case the login button is hidden.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN") && !CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
            ChannelConnectActivity.button_login.setVisibility(View.VISIBLE);
            //Hide the indicators and the left and right arrows
            circle_Indicator1.setVisibility(View.GONE);
            circle_Indicator2.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else {
            ChannelConnectActivity.button_login.setVisibility(View.GONE);
        }

        // Enables onCreateOptionsMenu so the home menu icons are added.
        setHasOptionsMenu(true);

        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_ORGANIZATION_SCREEN"))
            ChannelConnectActivity.getInstance().setAppTheme();

        //Code added to modify the title of the Home and the selected Item in Drawer on the homeFragment
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null && CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle() != null) {
            ChannelConnectActivity.getInstance().setTitle(CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle());
            NavigationMenuHelper.getInstance();
            NavigationMenuHelper.mSelectedItemName = CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle();
        }

        // Colors the header. It needs the view bound earlier by initializeViews.
        applyBranding();



        /**
         * Apply the branded background to the logout button and update
         * the login and Logout state changes
         */

        if (NavigationMenuHelper.getInstance().Logout != null){
            // The default logout selector uses the logout color normally and orange when pressed.
            // A branded button color, when defined, replaces both states.
            StateListDrawable logoutSelector = MZSelector.getInstance().getBackgroundSelector(ChannelConnectActivity.getInstance().getResources().getColor(R.color.left_menu_btn_logout_Color), ChannelConnectActivity.getInstance().getResources().getColor(R.color.orange));
            if (CXBranding.getInstance().getBrandingObj() != null && CXBranding.getInstance().getBrandingObj().getButtonBranding() != null && CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor() != null) {
                StateListDrawable normalAndPressedStates = MZSelector.getInstance().getBackgroundSelector(Color.parseColor(CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor()), Color.parseColor(CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor()));
                logoutSelector = normalAndPressedStates;
            }
            NavigationMenuHelper.getInstance().Logout.setBackground(logoutSelector);
            NavigationMenuHelper.getInstance().handleLogoutBehaviour();
        }
        // Client meta for banner tags is requested only while CommonUtilities holds none. On
        // success the banner map is built and the grid is rebuilt.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CLIENT_META_FOR_BANNER") && CommonUtilities.getInstance().getClientMeta() == null) {
            getClientMetaForNewTag();
        }
        return rootView;
    }

    /**
     * initialize the swipe to refresh
     */
    private void initSwipeToRefresh() {
        // Non-technicians and the one named client get pull-to-refresh on the grid. When both
        // apply, the same listener is simply set twice.
        if (!isTechnician()) {
            swipeToRefreshHomeGrid();
        }
        if(bluestar){
            swipeToRefreshHomeGrid();
        }
    }



	// Maps a sidebar item key to the matching module's initialization,
	// navigation commit and menu selection.
	private void moveToSB(String event, int position) {
		// Runs from the download receiver once the meta downloads report that nothing is waiting.
		// It therefore handles only the keys whose navigateTosmartBlock case downloads meta first:
		// service, warranty, plan, parts order, support main, registration and returns. Each case
		// initializes the module into content_frame, commits the pending transaction, then marks
		// the menu item. Any other key does nothing.
		switch (event) {
		case "SB_SERVICE":
			// Service receives the tile's item source. The parts order and returns cases below
			// receive the tile's display name instead.
			ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem(
					"SB_SERVICE",
					LocalizationHelper.getInstance().getLocaleString(
							ChannelConnectActivity.getInstance().getString(R.string.LABEL_SERVICE),
							NavigationMenuHelper.mSelectedItemName));
			break;
		
		case "SB_WARRANTY":
			WarrantyClaimsSpecs.getInstance().initSpecs(ChannelConnectActivity.getInstance(), R.id.content_frame,
					NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_WARRANTY",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_WARRANTY),
							NavigationMenuHelper.mSelectedItemName));
			break;
		case "SB_PLAN":
			ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_PLAN",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.Label_plan),
							NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_PARTS_ORDER":
			PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString());
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_PARTS_ORDER",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.Label_Parts_Order),
							NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_SUPPORT_MAIN":
			SupportSpecsMeta.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, 0);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT_MAIN",LocalizationHelper.getInstance().
					getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_SUPPORT_MAIN),NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_REGISTRATION":

			// Registration uses the meta-driven module when REGISTARTION_WITH_META is on and the
			// plain module otherwise. In both cases the right navigation button is hidden
			// afterwards.
			if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "REGISTARTION_WITH_META")){
				RegistrationSpecsMeta.getInstance().initRegistrationSpecs(ChannelConnectActivity.getInstance(),
						R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
						NavigationMenuHelper.getInstance().mLeftDrawerList);
				navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
						ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
				NavigationMenuHelper.getInstance().setSelectedItem("SB_REGISTRATION",
						LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_REGISTRATION),
								NavigationMenuHelper.mSelectedItemName));
			}else{
				RegistrationSpecs.getInstance().initRegistrationSpecs(ChannelConnectActivity.getInstance(),
						R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
						NavigationMenuHelper.getInstance().mLeftDrawerList);
				navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
						ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
				NavigationMenuHelper.getInstance().setSelectedItem("SB_REGISTRATION",
						LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_REGISTRATION),
								NavigationMenuHelper.mSelectedItemName));
			}
			ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
			break;

		case "SB_RETURNS":

			// Returns reuse the parts module through the overload with an extra null argument. It
			// keeps the current selected name rather than a localized label.
			PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString(),null);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_RETURNS",
					NavigationMenuHelper.mSelectedItemName);
			break;

		}
	}

    private void navigateTosmartBlock(final View view, final int position, long id) {
        // Inspection menu options are turned off first, whichever tile was tapped.
        MainActivity.getMainActivityInstance().disableInspectionMenuOptions();
        // The tapped tile is stored in CDBOfflineDataHolder as a NavMenu with its name and source
        // before dispatch, so the opened module can read which block is active.
        NavMenu navMenu = new NavMenu();
        navMenu.setItemName((String) gridItemsMap.get(position).get(SMART_BLOCK_NAME));
        navMenu.setItemSrc((String) gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC));
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(navMenu);

        // Service and Parts Order blocks keep the previously selected menu item name
        if (!(gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString()).equalsIgnoreCase("Service")
                && !(gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString()).equalsIgnoreCase("PartsOrder")) {
            NavigationMenuHelper.mSelectedItemName = gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString();
        }
        // One spinner dialog is built per tap. Only the cases that download meta show it, and the
        // receiver below closes it.
        final ProgressDialog progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(ChannelConnectActivity.getInstance().getResources()
                .getString(R.string.COMMON_TXT_LOADING_PLS_WAIT));

        progressDialog.setCancelable(false);
        // Opens the selected block once all pending meta downloads have finished
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Every meta download reports here. REQUEST_NAME updates the dialog text, and a
                // waitingIntentCount of 0 closes the dialog and navigates. A bundle without that
                // key also reads as 0 because Bundle.getInt defaults to 0, and a null bundle is
                // ignored.
                if (resultData != null) {
                    if (resultData.containsKey("REQUEST_NAME")
                            && resultData.getString("REQUEST_NAME") != null) {
                        progressDialog.setMessage("Downloading " + resultData
                                .getString("REQUEST_NAME") + "...");
                    }
                    if (resultData.getInt("waitingIntentCount") == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Navigation uses the view's tag again, upper-cased, and the grid position
                        // captured when the tile was tapped.
                        moveToSB(view.getTag().toString().toUpperCase(), position);
                    }
                }
            }
        };

        // The view's upper-cased tag chooses the block, so tags match without regard to case. Each
        // case either opens a module at once or shows the spinner and downloads meta, finishing
        // later in moveToSB. Unknown tags and the sales and marketing tiles do nothing.
        switch (view.getTag().toString().toUpperCase()) {
            case "SB_REGISTRATION":
                // Registration clears the quick-view origin flag before its meta download starts.
                ChannelConnectActivity.isFrmQV = false;
                progressDialog.show();
                CacheHandler.getInstance().downloadCompletePRDREG_Meta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_FORMS": // forms
                Bundle inspectionBundle = new Bundle();
                // Forms and Inspection share the inspection module, and the last argument picks
                // the variant. Forms also hides the right navigation button.
                InspectionSpecs.getInstance().initInspectionSpecs(null, ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, inspectionBundle, "SB_FORMS");
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem("SB_FORMS",
                        LocalizationHelper.getInstance()
                                .getLocaleString(
                                        ChannelConnectActivity.getInstance().getString(
                                                R.string.LABEL_PDI),
                                        NavigationMenuHelper.mSelectedItemName));
                ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
                break;
            case "SB_SUPPORT":
                SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        0);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance()
                                        .getString(R.string.LABEL_SUPPORT),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SUPPORT_MAIN":
                // With SUPPORT_WITH_META, both product and parts support meta download into the
                // same receiver before navigation. Without it, support opens at once on tab index
                // 0.
                if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "SUPPORT_WITH_META")) {
                    progressDialog.show();
                    CacheHandler.getInstance().downloadCompletePRDSPMeta(
                            ChannelConnectActivity.getInstance(), false, resultReceiver);
                    CacheHandler.getInstance().downloadCompletePRTSPMeta(
                            ChannelConnectActivity.getInstance(), false, resultReceiver);
                } else {
                    SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                            R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                            NavigationMenuHelper.getInstance().mLeftDrawerList,
                            0);
                    navigationHandler.commitAndExecutePendingTrans(
                            ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                            ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                    .beginTransaction());
                    NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT_MAIN",
                            LocalizationHelper.getInstance().getLocaleString(
                                    ChannelConnectActivity.getInstance()
                                            .getString(R.string.LABEL_SUPPORT_MAIN),
                                    NavigationMenuHelper.mSelectedItemName));
                }
                break;
            case "SB_SERVICE":
                // Service needs both service order and service quote meta, and both downloads
                // report to the one receiver above.
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteSOMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                CacheHandler.getInstance().downloadCompleteSQMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_PLAN":
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteSRVCPLN_Meta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_WARRANTY":
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteClaimMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_ENHANCED_SCHEMATICS":
                SchematicsSpecs.getInstance().initSchematicsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_ENHANCED_SCHEMATICS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_enhancedSchematics),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_IOT":
                IOTSpecs.getInstance().initIOTSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_IOT",
                        NavigationMenuHelper.mSelectedItemName);
                break;
            case "SB_MY_PRODUCTS":
                MyProductsSpecs.getInstance().initMyProductsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_MY_PRODUCTS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Myproducts),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "CALENDAR":
                Intent intent = new Intent(ChannelConnectActivity.getInstance(),
                        CalendarActivity.class);
                ChannelConnectActivity.getInstance().startActivity(intent);
                break;
            case "SB_PRODUCT_INFORMATION":
                // Product information search starts with an empty block name and source. It is
                // launched for a result on the activity, so the result is delivered to
                // ChannelConnectActivity and not to this fragment.
                Intent searchInfoIntnet = new Intent(ChannelConnectActivity.getInstance(),
                        ProductInformationSearchActivity.class);
                searchInfoIntnet.putExtra("CURRENT_SB_NAME", "");
                searchInfoIntnet.putExtra("CURRENT_SB_SRC", "");
                searchInfoIntnet.putExtra("IS_FROM_PROD_INFO", false);
                ChannelConnectActivity.getInstance().startActivityForResult(searchInfoIntnet,
                        3456);

                break;
            case "SB_SERVICE_PLAN":
                ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(
                        ChannelConnectActivity.getInstance(), R.id.content_frame,
                        NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_PLAN",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Serviceplan),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_COMPAIGN":
                // The campaign web view gets an empty access URL, the app's base URL and a fixed
                // title.
                Intent intentCompaign = new Intent(ChannelConnectActivity.getInstance(),
                        WebViewActivity.class);
                String baseURL = CommonUtilities.getInstance().getBaseURL(
                        ChannelConnectActivity.getInstance());
                Bundle bundleCompaign = new Bundle();
                bundleCompaign.putString("ACCESS_URL", "");
                bundleCompaign.putString("BASE_URL", baseURL);
                bundleCompaign.putString("WEBVIEW_TITLE", "Compaign");

                intentCompaign.putExtras(bundleCompaign);
                startActivity(intentCompaign);
                break;
            // Operator and workshop manual tiles fall through to the knowledge center case, so
            // they are marked as SB_KNOWLEDGE_CENTER in the menu.
            case "SB_OPERATORMANUALS":
            case "SB_WORKSHOPMANUALS":
            case "SB_KNOWLEDGE_CENTER":
                // Knowledge center blocks hide the login button. They pass the tile's source as
                // item_src and the current selected name as item_name; for these tiles that name
                // was set to the tile name at the start of this method.
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle kcBundle = new Bundle();
                kcBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                kcBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, kcBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_KNOWLEDGE_CENTER",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_KNOWLEDGE_CENTER),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PRODUCT_SPECIFICATION_SHEETS":
                // Same knowledge center path as above; only the menu key and label resource
                // differ. The following document-type cases follow this pattern too.
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle psBundle = new Bundle();
                psBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                psBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, psBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PRODUCT_SPECIFICATION_SHEETS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_PRODUCT_SPECIFICATION_SHEETS),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SERVICE_FLASH":
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle flashBundle = new Bundle();
                flashBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                flashBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, flashBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_FLASH",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_SERVICE_FLASH),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_TECH_DATA_SHEET":
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle tDataSheetBundle = new Bundle();
                tDataSheetBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                tDataSheetBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, tDataSheetBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_TECH_DATA_SHEET",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_TECH_DATA_SHEET), NavigationMenuHelper
                                        .mSelectedItemName));

                break;
            case "SB_VIDEOS":// Videos
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle videosBundle = new Bundle();
                videosBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                videosBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, videosBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_VIDEOS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_VIDEOS), NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_USER_INTERFACE_INSTRUCTIONS":// User Interface Instructions
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle trainingBundle = new Bundle();
                trainingBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                trainingBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, trainingBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance()
                        .setSelectedItem(
                                "SB_USER_INTERFACE_INSTRUCTIONS",
                                LocalizationHelper.getInstance().getLocaleString(
                                        ChannelConnectActivity.getInstance().getString(R.string.KC_LABEL_USER_INTERFACE_INSTRUCTIONS),
                                        NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_TRAINING":// Training Sessions
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle trainingSessBundle = new Bundle();
                trainingSessBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                trainingSessBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, trainingSessBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_TRAINING",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_TRAINING), NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SERVICE_TIPS":// Service Tips
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceTipsBundle = new Bundle();
                serviceTipsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                serviceTipsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceTipsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_TIPS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_TIPS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_SERVICE_NEWS":// Service News
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceNewsBundle = new Bundle();
                serviceNewsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                serviceNewsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceNewsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_NEWS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_NEWS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_SERVICE_MANUALS":// Service Manuals
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceManualsBundle = new Bundle();
                serviceManualsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                serviceManualsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceManualsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_MANUALS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_MANUALS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_OWNER_GUIDE":// Owners Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle ownerGuidesBundle = new Bundle();
                ownerGuidesBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                ownerGuidesBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, ownerGuidesBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_OWNER_GUIDE",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_OWNER_GUIDE), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_ENERGY_GUIDES":// Energy Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle energyGuidemsBundle = new Bundle();
                energyGuidemsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                energyGuidemsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, energyGuidemsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_ENERGY_GUIDES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_ENERGY_GUIDES), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_WIRE_DIAGRAMS":// Wire Diagrams
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle wireDigramsBundle = new Bundle();
                wireDigramsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                wireDigramsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, wireDigramsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_WIRE_DIAGRAMS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_WIRE_DIAGRAMS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_USER_INTERFACE_GUIDES":// User Interface Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle interaceGuidemsBundle = new Bundle();
                interaceGuidemsBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                interaceGuidemsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, interaceGuidemsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_USER_INTERFACE_GUIDES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_USER_INTERFACE_GUIDES), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_INTERNAL_SERVICE_FLASHES":// Internal Service Flashes
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle interalServiceFlashesBundle = new Bundle();
                interalServiceFlashesBundle.putString("item_src", gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                interalServiceFlashesBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        interalServiceFlashesBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_INTERNAL_SERVICE_FLASHES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_INTERNAL_SERVICE_FLASHES),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_SERVICE_ORDER": // Service Order
                // Service order and service quote both open ServiceSpecs with the tile source,
                // which selects the variant. No meta is downloaded on this path.
                ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_ORDER",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_SERVICE_ORDER),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_SERVICE_QUOTE":// Service Quote
                ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(SMART_BLOCK_ITEM_SRC).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_QUOTE",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_SERVICE_QUOTE),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_RETURNS":// returns
                // Returns downloads return meta first and opens through moveToSB.
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteORMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_LOCATOR":// Locator
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                LocatorSpecs.getInstance().initLocatorSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_LOCATOR",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_LOCATOR),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_CATALOG":// Parts Catalog
                // Parts catalog and parts both give PartsSpecs the tile's display name rather than
                // its source.
                PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS_CATALOG",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Parts_catalog),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS":// Parts
                PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(SMART_BLOCK_NAME).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string.LABEL_PARTS),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_SUPPORT":// parts support
                // Parts support opens the support module on tab index 1, whereas the plain support
                // cases use 0.
                SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        1);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS_SUPPORT",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.SUPPORT_LOCAL_LABEL_PARTS_SUPPORT),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_ORDER":
                // Parts order downloads parts order meta first and opens through moveToSB.
                progressDialog.show();
                CacheHandler.getInstance().downloadCompletePOMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_INSPECTION_MAIN":// Inspection
            // The inspection main tile falls through to the inspection case; both are marked as
            // SB_INSPECTION_MAIN.
            case "SB_INSPECTION":
                Bundle inspectionBundle1 = new Bundle();
                InspectionSpecs.getInstance().initInspectionSpecs(null, ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, inspectionBundle1, "SB_INSPECTION");
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_INSPECTION_MAIN",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Inspection),
                                NavigationMenuHelper.mSelectedItemName));
                ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
                break;
            case "SB_LIVE_SUPPORT":
                // Live support and owner support start their own activities and leave the menu
                // selection unchanged.
                startActivity(new Intent((AppCompatActivity) getActivity(), LiveSupportActivity.class));
                break;
            case "SB_OWNER_SUPPORT":
                startActivity(new Intent((AppCompatActivity) getActivity(), OwnerSupportActivity.class));
                break;
            case "SB_OFFLINE_DWNLDS":
                // the records of the first entity of offline_downloads_list.json, to download for offline lookups
                DownloadsforOffline masterData = new Gson().fromJson(CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "offline_downloads_list.json"), DownloadsForOfflineObj.class).getDownloadsForOffline().get(0);
                // The entity type and item name of that entry are passed to the search results
                // screen as entityName and item_selected.
                startActivity(new Intent((AppCompatActivity) getActivity(), MasterDataSearchResultsActivity.class)
                        .putExtra("entityName", masterData.getEntityType()).putExtra("item_selected", masterData.getItemName()));
                break;

            case "SB_PRODUCTS":
                Intent prodIntent = new Intent(ChannelConnectActivity.getInstance(), ProductInformationActivity.class);
                ChannelConnectActivity.getInstance().startActivity(prodIntent);
                break;

            case "SB_SALES":
            // Sales and marketing tiles are recognized but open nothing.
            case "SB_MARKETING":
                break;

            default:
                break;
        }
    }

	/**
	 * Builds inbox arguments from a ClientMeta. entityName comes from the meta itself, and up to
	 * two tabs come from its first two children. Each tab needs a non-null child with an entity
	 * key; its label is optional. SELECTED_INBOX is set to MY_QUEUE when at least one child
	 * exists. A null meta gives an empty bundle.
	 */
	private Bundle getClientMetaBundle(final ClientMeta clientMeta) {
		final Bundle bundle = new Bundle();
		if (clientMeta == null)
			return bundle;
		if (clientMeta.getEntityKey() != null)
			bundle.putString("entityName", clientMeta.getEntityKey());

		if (clientMeta.getChildrens() != null
				&& clientMeta.getChildrens().size() > 0) {
			if (clientMeta.getChildrens().get(0) != null
					&& clientMeta.getChildrens().get(0).getEntityKey() != null) {
				bundle.putString("ENTITY_NAME_TAB1", clientMeta.getChildrens()
						.get(0).getEntityKey());

				if (clientMeta.getChildrens().get(0).getLabelName() != null) {
					bundle.putString("LABEL_NAME_TAB1", clientMeta
							.getChildrens().get(0).getLabelName());
				}
			}
			// A second tab is added only when there are at least two children. For example,
			// children A and B that both have keys and labels fill all four tab keys.
			if (clientMeta.getChildrens().size() > 1
					&& clientMeta.getChildrens().get(1) != null
					&& clientMeta.getChildrens().get(1).getEntityKey() != null) {
				bundle.putString("ENTITY_NAME_TAB2", clientMeta.getChildrens()
						.get(1).getEntityKey());

				if (clientMeta.getChildrens().get(1).getLabelName() != null) {
					bundle.putString("LABEL_NAME_TAB2", clientMeta
							.getChildrens().get(1).getLabelName());
				}
			}
			bundle.putString("SELECTED_INBOX", "MY_QUEUE");
		}

		return bundle;
	}

	/**
	 * Deletes the stored pick list for the current tenant code if one exists, then closes the data
	 * source. On any exception the shared instance is still closed.
	 */
	public void clearCartItemsFromDB() {
		try {
			final ProductDetailsDataSource dataSource = ProductDetailsDataSource.getInstance();
			dataSource.createDbHelper(ChannelConnectActivity.getInstance());
			dataSource.open();
			final String tenantId = CommonUtilities.getInstance().getTenantCode(ChannelConnectActivity.getInstance());
			if (dataSource.getPickList(tenantId) != null)
				dataSource.deleteRecord(tenantId);
			dataSource.close();
		} catch (Exception e) {
			e.printStackTrace();
			ProductDetailsDataSource.getInstance().close();
		}

	}

	/**
	 * Removes the three cart hand-off keys from the fragment arguments so onResume does not repeat
	 * the hand-off. Errors are only logged.
	 */
	public void clearCartBundle() {
		final Bundle clearBundle = getArguments();
		if (clearBundle != null) {
			try {
				if (clearBundle.containsKey("FROM_CART"))
					clearBundle.remove("FROM_CART");
				if (clearBundle.containsKey("PICK_LIST_JSON"))
					clearBundle.remove("PICK_LIST_JSON");
				if (clearBundle.containsKey("IS_FROM_WITHOUT_LOGIN_CART"))
					clearBundle.remove("IS_FROM_WITHOUT_LOGIN_CART");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadTechnicianDashboard() {
		// A data source left open by an earlier call is closed before a new one may be opened.
		if (dashboardDataSource != null)
			dashboardDataSource.close();
		// There are three outcomes. With the tech dashboard feature and either no branding config
		// or one that enables the dashboard, the job panel replaces the grid. With the feature but
		// a config that disables it, or without the feature, logged-in users see the grid, and
		// paging is enabled only for non-technicians with FEATURE_CC_BASE. Logged-out users only
		// get paging disabled.
		if (isFeatureTechDashBoard()) {
			if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
				if (CXBranding.getInstance().getCxCloudConfigSource()
						.isHasTechDashBoard()) {
					// The job panel replaces the grid, and page swiping is turned off while it is
					// shown.
					techFragment.setVisibility(View.VISIBLE);
					homegridview.setVisibility(View.GONE);
					ChannelConnectActivity.getInstance()
							.disablePageViewer();
					dashboardDataSource = new TechDashboardDataSource((AppCompatActivity) getActivity());
					dashboardDataSource.open();
					techJobStatusList = (HorizontalListView) techFragment
							.findViewById(R.id.jobStatusList);
					techJobsHomeListView = (ListView) techFragment
							.findViewById(R.id.techJobsHomeListView);
					swipe_to_refresh = (SwipeRefreshLayout) techFragment
							.findViewById(R.id.ll_refreshJobList);
					textTodayJobs = (TextView) techFragment.findViewById(R.id.text_today_jobs);
					textDate = (TextView) techFragment
							.findViewById(R.id.text_date);
					textPipe = (TextView) techFragment
							.findViewById(R.id.text_pipe);
					icon_dropdown = (TextView) techFragment
							.findViewById(R.id.icon_dropdown);
					icon_dropdown.setTypeface(typeFace);
					textWeather = (TextView) techFragment
							.findViewById(R.id.text_weather);
					llUpdatingJobs = (LinearLayout) techFragment.findViewById(R.id.ll_updatingJobs);
					iconWeather = (ImageView) techFragment
							.findViewById(R.id.icon_weather);

					spinnerServiceType = (Spinner) techFragment
							.findViewById(R.id.spinner_serviceType);
					iconRefreshDashboard = (ImageView) techFragment
							.findViewById(R.id.iconRefreshDashboard);
					weatherProgressBar = (ProgressBar) techFragment
							.findViewById(R.id.weatherProgressBar);
					statusListProgress = (ProgressBar) techFragment
							.findViewById(R.id.statusListProgress);
					// Both bounds start as today. With the pattern dd/MM/yyyy, for example, the
					// range runs from the current day at 00:00:00 to the same day at 23:59:59.
					startTime = DateFormat.format(dateFormat.toPattern(),
							Calendar.getInstance()) + " " + "00:00:00";
					endTime = DateFormat.format(dateFormat.toPattern(),
							Calendar.getInstance()) + " " + "23:59:59";

					// The refresh icon repeats the full dashboard load.
					iconRefreshDashboard
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showTechnicianDashboard();
								}
							});

					// When offline, the weather and status spinners and the updating banner start
					// hidden.
					if (!ConnectionManager.getInstance().
							isInternetAvailable(ChannelConnectActivity.getInstance())) {
						weatherProgressBar.setVisibility(View.GONE);
						statusListProgress.setVisibility(View.GONE);
						llUpdatingJobs.setVisibility(View.GONE);
					}
					swipeToRefreshTheJobsList();
				} else {
					if (!CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
						ChannelConnectActivity.getInstance().disablePageViewer();
					} else {
						techFragment.setVisibility(View.GONE);
						homegridview.setVisibility(View.VISIBLE);
						if (AccessControlManager.getInstance()
								.isFeatureIncluded(ChannelConnectActivity.getInstance(),
										"FEATURE_CC_BASE")) {
							if (!isTechnician())
								ChannelConnectActivity.getInstance()
										.enablePageViewer();
						}
					}

				}
			} else {
				// Without a branding config, the dashboard is shown unconditionally, with the same
				// view binding as the branch above.
				techFragment.setVisibility(View.VISIBLE);
				homegridview.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().disablePageViewer();
				dashboardDataSource = new TechDashboardDataSource((AppCompatActivity) getActivity());
				dashboardDataSource.open();
				techJobStatusList = (HorizontalListView) techFragment
						.findViewById(R.id.jobStatusList);
				techJobsHomeListView = (ListView) techFragment
						.findViewById(R.id.techJobsHomeListView);
				textTodayJobs = (TextView) techFragment.findViewById(R.id.text_today_jobs);
				textDate = (TextView) techFragment
						.findViewById(R.id.text_date);
				icon_dropdown = (TextView) techFragment
						.findViewById(R.id.icon_dropdown);
				icon_dropdown.setTypeface(typeFace);
				textPipe = (TextView) techFragment
						.findViewById(R.id.text_pipe);
				textWeather = (TextView) techFragment
						.findViewById(R.id.text_weather);
				llUpdatingJobs = (LinearLayout) techFragment.findViewById(R.id.ll_updatingJobs);
				swipe_to_refresh = (SwipeRefreshLayout) techFragment
						.findViewById(R.id.ll_refreshJobList);
				iconWeather = (ImageView) techFragment
						.findViewById(R.id.icon_weather);
				spinnerServiceType = (Spinner) techFragment
						.findViewById(R.id.spinner_serviceType);
				iconRefreshDashboard = (ImageView) techFragment
						.findViewById(R.id.iconRefreshDashboard);
				weatherProgressBar = (ProgressBar) techFragment
						.findViewById(R.id.weatherProgressBar);
				statusListProgress = (ProgressBar) techFragment
						.findViewById(R.id.statusListProgress);
				startTime = DateFormat.format(dateFormat.toPattern(),
						Calendar.getInstance()) + " " + "00:00:00";
				endTime = DateFormat.format(dateFormat.toPattern(),
						Calendar.getInstance()) + " " + "23:59:59";
				iconRefreshDashboard
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showTechnicianDashboard();
							}
						});

				if (!ConnectionManager.getInstance().
						isInternetAvailable(ChannelConnectActivity.getInstance())) {
					weatherProgressBar.setVisibility(View.GONE);
					statusListProgress.setVisibility(View.GONE);
					llUpdatingJobs.setVisibility(View.GONE);
				}
				swipeToRefreshTheJobsList();
			}
		} else {
			// Without the dashboard feature, logged-out users only get paging disabled, and
			// logged-in users see the grid.
			if (!CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
				ChannelConnectActivity.getInstance()
						.disablePageViewer();
			} else {
				techFragment.setVisibility(View.GONE);
				homegridview.setVisibility(View.VISIBLE);
				if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_BASE")) {
					if (!isTechnician())
						ChannelConnectActivity.getInstance()
								.enablePageViewer();
				}
			}
		}
	}

	/**
	 * True only when the user is a technician and SHOW_TECH_DASHBOARD is enabled.
	 */
	private boolean isFeatureTechDashBoard() {
		return isTechnician() && AccessControlManager.getInstance()
				.isFeatureIncluded(ChannelConnectActivity.getInstance(), "SHOW_TECH_DASHBOARD");
	}

	private void swipeToRefreshTheJobsList() {

		// Pull-to-refresh on the job list repeats the full dashboard load: server request, spinner
		// reload and date header. The spinner stops in the job request's completion callback.
		swipe_to_refresh.setColorSchemeResources
				(MZSelector.getInstance().getSwipeToRefreshColors());
		swipe_to_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						showTechnicianDashboard();
					}
				});
	}

	private void swipeToRefreshHomeGrid() {
		// Pull-to-refresh on the grid reruns updateHomeGrid. The spinner stops when the chosen
		// path, or its Elasticsearch callback, calls closeRefreshing.
		refresh_home_grid.setColorSchemeResources
				(MZSelector.getInstance().getSwipeToRefreshColors());
		refresh_home_grid
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						updateHomeGrid();
					}
				});
	}

	/**
	 * To enable GPS if it is disabled
	 */
	private void enableLocationTracking() {

		// The dialog texts are stored under keys that are themselves resource strings, so
		// ConnectionManager must read them back using the same resource values.
		final Bundle bundle = new Bundle();
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_TITLE_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.GPS_SETTINGS));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_MESSAGE_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.GPS_NOT_ENABLED_MSG));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_BTN_POS_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.action_settings));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_BTN_NEG_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.STRING_CANCEL));

		// When isGpsEnableDialog returns true, GPS tracking starts on the activity with the
		// arguments 0 and 60000. Otherwise nothing else happens here.
		final boolean isEnable = ConnectionManager.getInstance()
				.isGpsEnableDialog(ChannelConnectActivity.getInstance(), bundle);

		if (isEnable) {
			GPSHandler.getInstance().startGPSTracker(
					ChannelConnectActivity.getInstance(), 0L, 60000L);
		}
	}

	public void updateHomeGrid() {
		final UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
				.getUserSessionInfo(ChannelConnectActivity.getInstance());
		// One specific tenant code always uses the bundled grid assets, whatever the network state
		// or saved data.
		if (userSessionInfo != null && userSessionInfo.getTenant() != null
				&& userSessionInfo.getTenant().getName() != null
				&& "MIZE".equalsIgnoreCase(userSessionInfo.getTenant().getCode())) {
			setLocalHomeGridData();
		} else {
			// Saved navigation JSON counts only after isHomeElasticDataDownloaded is true; before
			// that it is discarded. The first load therefore either downloads from Elasticsearch
			// or falls back to the bundled assets.
			JSONObject jsonObject = getSavedMetaNavJsonObject();
			boolean isHomeElasticDataDownloaded = ChannelConnectActivity
					.getInstance().isHomeElasticDataDownloaded;

			/*** Ignore the saved navigation data until elastic data has been downloaded ***/
			if (!isHomeElasticDataDownloaded) {
				jsonObject = null;
			}

			/*** Prepare the UI from elastic search ***/
			if (!isHomeElasticDataDownloaded && NavigationMenuHelper.getInstance().isNavDataFromElastic()
					&& CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())
					&& jsonObject == null && ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
				// Trace for a first launch, logged in and online with Elasticsearch navigation:
				// the flag is false, so jsonObject becomes null and the download runs. Its
				// callback sets the flag, so the next refresh takes the saved-data branch.
				setHomeDataFromElastic();
			}

			/*** Prepare the UI from the saved navigation data ***/
			else if (jsonObject != null && NavigationMenuHelper.getInstance().isNavDataFromElastic()
					&& CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
				// The saved JSON also becomes ElasticNavData and decides which bottom bar icons
				// are visible.
				setHomeGridAdapter(jsonObject);
				NavigationMenuHelper.getInstance().ElasticNavData = jsonObject.toString();
				setBottomBarBloxs();
				closeRefreshing();
			} else
				setLocalHomeGridData();
		}
	}

	private void setLocalHomeGridData() {
		// Loading the bundled grid also sets isHomeElasticDataDownloaded, so a later
		// updateHomeGrid may use saved navigation data instead of downloading.
		String localHomeJson = getLocalHomeJson();
		JSONObject jsonObject = CommonUtilities.getInstance().getJsonObject(
				localHomeJson);
		setHomeGridAdapter(jsonObject);
		ChannelConnectActivity.getInstance().isHomeElasticDataDownloaded = true;
		closeRefreshing();
	}

	private String getLocalHomeJson() {
		String localHomeJson = null;
		// FEATURE_OVERVIEW selects new_homegrid_items.json, and homegriditems.json is used
		// otherwise. Both are read from the bundled assets.
		if(AccessControlManager.getInstance()
				.isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_OVERVIEW"))
		{
			localHomeJson = CommonUtilities
				.getInstance()
				.getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), "new_homegrid_items.json");
		}else {
			localHomeJson = CommonUtilities
				.getInstance()
				.getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), "homegriditems.json");
		}
		return localHomeJson;
	}

	private void setHomeDataFromElastic() {
		OfflineDataHelper offlineHelper = new OfflineDataHelper();
		try {
			// Connection details come from elasticsearch_details.properties. When that yields no
			// Properties object, no request is sent and the grid is left as it was.
			Properties mizeDevProperties = CommonUtilities.getInstance()
					.getServiceProperties(ChannelConnectActivity.getInstance(),
							"elasticsearch_details.properties");
			if (mizeDevProperties != null) {
				// The request URL is LT_URL, NAV_MENU_INDEX and NAV_MENU_TYPE joined with slashes,
				// and it is sent with the search action.
				String url = mizeDevProperties.getProperty("LT_URL")
						+ "/"
						+ mizeDevProperties.getProperty("NAV_MENU_INDEX")
						+ "/"
						+ mizeDevProperties
								.getProperty("NAV_MENU_TYPE");
				String elasticApiUserName = mizeDevProperties
						.getProperty("ELASTIC_API_USERNAME");
				String elasticApiPassword = mizeDevProperties
						.getProperty("ELASTIC_API_PASSWORD");
				Map<String,String> headerMap = new HashMap<String, String>();
				// Headers carry the numeric tenant id and the tenant code. The code from the
				// branding config is used when present, otherwise the stored tenant code.
				headerMap.put("tenantId", String.valueOf(CommonUtilities
						.getInstance()
						.getTenantId(ChannelConnectActivity.getInstance())));
				if (CXBranding.getInstance().getCxCloudConfigSource() != null
						&& CXBranding.getInstance().getCxCloudConfigSource()
								.getTenantCode() != null) {
					headerMap.put("tenantCode",
							CXBranding.getInstance().getCxCloudConfigSource()
									.getTenantCode());
				} else {
					headerMap.put(
							"tenantCode",
							String.valueOf(CommonUtilities
									.getInstance()
									.getTenantCode(
											ChannelConnectActivity
													.getInstance())));
				}
				ElasticRespListener mZElasticRespListener = new ElasticRespListener() {

					@Override
					public void OnTaskCompleted(String result) {
						System.out.println("elena nav menu download finished");
						try {
							// The grid refresh spinner stops as soon as any response arrives,
							// before parsing.
							closeRefreshing();
							if (result != null) {
								JSONObject object = new JSONObject(result);
								object = object.getJSONObject("hits");
								JSONArray array = object.getJSONArray("hits");
								// Each hit's _source is saved under tenantId and applied to the
								// grid in turn. With several hits, the last one is what remains in
								// the grid, in ElasticNavData and in the store.
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										object = array.getJSONObject(i);
										object = object
												.getJSONObject("_source");
										offlineHelper
												.saveOrUpdateEntityToDB(
														ChannelConnectActivity
																.getInstance(),
														tenantId,
														object.toString());
										setHomeGridAdapter(object);
										NavigationMenuHelper
												.getInstance().ElasticNavData = object.toString();
										setBottomBarBloxs();
										ChannelConnectActivity.getInstance().isHomeElasticDataDownloaded = true;
									}
								} else {
									// With no hits, the saved navigation JSON is used, and failing
									// that the bundled assets. The downloaded flag changes only on
									// the asset path.
									if (getSavedMetaNavJsonObject() != null) {
										JSONObject savedJsonObject = getSavedMetaNavJsonObject();
										setHomeGridAdapter(savedJsonObject);
										NavigationMenuHelper
												.getInstance().ElasticNavData = savedJsonObject
														.toString();
									} else {
										setLocalHomeGridData();
									}
								}
							} else {
								// A null result takes the same fallback as an empty one.
								if (getSavedMetaNavJsonObject() != null) {
									JSONObject savedJsonObject = getSavedMetaNavJsonObject();
									setHomeGridAdapter(savedJsonObject);
									NavigationMenuHelper
											.getInstance().ElasticNavData = savedJsonObject
													.toString();
								} else {
									setLocalHomeGridData();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out
									.println("elena nav menu download exception");
						}
					}

					@Override
					public void OnTaskStarted() {
						System.out
								.println("elena nav menu download started");
					}

					@Override
					public void OnTaskInProgress(int percentage) {
						System.out.println("elena nav menu downloading");
					}

				};
				// The request runs asynchronously, and all grid updates for this path happen in
				// the listener above.
				ElasticSearchHandler.getInstance().getData(
						ChannelConnectActivity.getInstance(),
						url, "search", false,-1,
						elasticApiUserName,elasticApiPassword, headerMap ,mZElasticRespListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("elena nav menu download exception");
		}
	}

	private void closeRefreshing() {
		// Stops the grid pull-to-refresh spinner if it is running. A layout that is not bound yet
		// is tolerated.
		if (refresh_home_grid != null
				&& refresh_home_grid.isRefreshing())
			refresh_home_grid.setRefreshing(false);
	}

    //--------------------------------------------
    // Private methods
    //--------------------------------------------



    private JSONObject getSavedMetaNavJsonObject()
    {
        // Reads the navigation JSON stored under tenantId. Null or empty text gives null;
        // otherwise the result is whatever getJsonObject returns for that text.
        JSONObject metaNavJson = null;
        String  metaNavJsonStr = new OfflineDataHelper().getEntityFromDB(ChannelConnectActivity.getInstance(), tenantId);

        if(metaNavJsonStr != null && !metaNavJsonStr.isEmpty())
        {
            CommonUtilities cfu = CommonUtilities.getInstance();
            metaNavJson = cfu.getJsonObject(metaNavJsonStr);
        }
        return metaNavJson;
    }

    private void setHomeGridAdapter(JSONObject constantsJson)
    {
        // A new adapter is built on every call. loadHomeGridItemsfromAsstes also replaces
        // gridItemsMap, which click handling reads, so tile positions and map keys always come
        // from the same build.
        gridAdapter = new HomeGridAdapter ( ChannelConnectActivity.getInstance() ,
            loadHomeGridItemsfromAsstes(constantsJson) , false ) ;
        homegridview.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged ();
    }

    private void setBottomBarBloxs ( )
    {
        // Applies only to the upgraded layout with left navigation data. The notification,
        // calendar, inbox and cart icons are first hidden, then each navigation item whose source
        // matches one of them shows it again.
        if(NavigationMenuHelper.getInstance().getLeftNavMenuData() != null)
        {
            if( AccessControlManager.getInstance().isFeatureIncluded( ChannelConnectActivity.getInstance() , "FEATURE_CC_UPGRADED"))
            {
                ChannelConnectActivity.getInstance().notification_view.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_global_Inbox.setVisibility (View.GONE);
                ChannelConnectActivity.getInstance().bottom_bar_cart_view.setVisibility (View.GONE);

                List<List<NavMenu>>list =NavigationMenuHelper.getInstance().getLeftNavMenuData();
                // The home smart blocks, when present, are added to the scanned lists so their
                // sources count as well.
                if(NavigationMenuHelper.getInstance().navObj!= null && NavigationMenuHelper.getInstance().navObj.getSmartBlox()!= null)
                list.add(NavigationMenuHelper.getInstance().navObj.getSmartBlox());

                for(int i=0;i<list.size();i++){
                    for(int j=0;j<list.get(i).size();j++){

                        // Sources compare without regard to case. The calendar icon appears only
                        // for technicians and, when a branding config exists, only if that config
                        // enables it. The cart also needs FEATURE_SHOW_CART.
                        if(list.get(i)!= null &&  list.get(i).get(j).getItemSrc() != null) {
                            String itemsource=list.get(i).get(j).getItemSrc();
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("notification_bell")) {
                                ChannelConnectActivity.getInstance().notification_view.setVisibility (View.VISIBLE);
                            }
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("calendar")){
                                if(isTechnician()){
                                    if(CXBranding.getInstance().getCxCloudConfigSource() != null){

                                        if(CXBranding.getInstance().getCxCloudConfigSource().isHasCalenderIcon()){
                                            ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.VISIBLE);
                                        }else{
                                            ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.GONE);
                                        }

                                    }else {
                                        ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility (View.VISIBLE);
                                    }
                                }
                            }
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("sb_inbox")){
                                ChannelConnectActivity.getInstance().bottom_bar_global_Inbox.setVisibility (View.VISIBLE);
                            }
                            if(list.get(i).get(j).getItemSrc().equalsIgnoreCase("sb_cart")){
                                if( AccessControlManager.getInstance().isFeatureIncluded( ChannelConnectActivity.getInstance() ,
                                    "FEATURE_SHOW_CART")) {
                                    ChannelConnectActivity.getInstance().bottom_bar_cart_view.setVisibility (View.VISIBLE);
                                }
                            }



                        }


                    }
                }
            }
        }
    }

    private void showTechnicianDashboard (  )
    {
        // Starts the server request for the technician's jobs. The list and counts are redrawn
        // from its callback through handleServiceOrderList.
        getTechnicianJobList("",0);
        // Reloads service types for the filter spinner from the server, or shows a toast when
        // offline.
        setServiceTypeSpinner();

        // The header date shows the day number, weekday, month name and year. loadJobStatusList
        // later overwrites it for the Week and All ranges.
        String date_ymd = (String) DateFormat.format("dd EEEE , MMMM yyyy", Calendar.getInstance());


        textDate.setText(date_ymd);
        // For one client flag, the action bar schedule label resets to Today, and tapping it opens
        // the range dialog.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")){
            ChannelConnectActivity.getInstance().scheduleTime.setText("Today");
        }






        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")){
            ChannelConnectActivity.getInstance().scheduleTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDisplayTypeDialog();
                }
            });
        }
        // Any selection, including the placeholder, turns the shown text white. Once the adapter
        // exists, it also reapplies the current range with the new filter.
        spinnerServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(parent!=null && ((TextView)parent.getChildAt(0))!=null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                }
                if(serviceTypeAdapter!=null && spinnerServiceType.getSelectedItem()!=null)
                    showUpdatedJobs(selectedType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Tapping the date or the job count opens the range dialog as well.
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayTypeDialog();
            }
        });
        textTodayJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayTypeDialog();
            }
        });
        // The weather spinner is hidden after each dashboard load.
        weatherProgressBar.setVisibility(View.GONE);



    }

  private void showDisplayTypeDialog(){
     // The default choices are Today, Week and All. With one client flag the list is Today, Week,
     // All Time and Calendar. The chosen label goes straight to showUpdatedJobs.
     final CharSequence[] items = {"Today", "Week", "All"};
      final CharSequence[] hpItems = {"Today", "Week", "All Time","Calendar"};
      AlertDialog.Builder builder = new AlertDialog.Builder((AppCompatActivity) getActivity());
      builder.setTitle("Show Jobs for");

      if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT")){

          builder.setItems(hpItems, new DialogInterface.OnClickListener()
          {
              @Override public void onClick(DialogInterface dialogInterface, int itemId)
              {
                  showUpdatedJobs(""+hpItems[itemId]);
              }

          });

      }
      else{
          builder.setItems(items, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {

                  showUpdatedJobs(""+items[item]);
              }
          });
      }
      AlertDialog alert = builder.create();
      // The dialog is not shown if the activity is missing or finishing.
      if(ChannelConnectActivity.getInstance()!=null && !ChannelConnectActivity.getInstance().isFinishing())
          alert.show();
  }

    private void showUpdatedJobs(String statusString){
        // The label is stored first so that a later spinner change replays it.
        selectedType=statusString;
        // Today clears both range flags, sets the range to the current day and redraws the list.
        if(statusString.equalsIgnoreCase("Today")) {
            selectedStatusPosition=0;
            isShowingAllJobs = false;
            isShowingWeekJobs = false;
            startTime = DateFormat.format(dateFormat.toPattern(), Calendar.getInstance()) + " 00:00:00";
            endTime = DateFormat.format(dateFormat.toPattern(), Calendar.getInstance()) + " 23:59:59";
            showTechJobsList(startTime, endTime);
        }else if(statusString.equalsIgnoreCase("week")) {
            selectedStatusPosition=0;
            isShowingAllJobs = false; isShowingWeekJobs = true;
            // Week moves the calendar to the locale's first day of the current week and adds six
            // days for the end. In a Sunday-first locale, a Wednesday gives Sunday 00:00:00
            // through Saturday 23:59:59.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            startTime = DateFormat.format(dateFormat.toPattern(), cal) + " 00:00:00";
            cal.add(Calendar.DAY_OF_YEAR, 6);

            endTime = DateFormat.format(dateFormat.toPattern(), cal) + " 23:59:59";
            showTechJobsList(startTime, endTime);
        }else if(statusString.equalsIgnoreCase("All") || statusString.equalsIgnoreCase("All Time")) {
            selectedStatusPosition=0;
            isShowingAllJobs = true;
            isShowingWeekJobs = false;
            showAllTechJobs();
        }else if(statusString.equalsIgnoreCase("Calendar")) {
            Intent calendarIntent = new Intent(ChannelConnectActivity.getInstance (), CalendarActivity.class);
            ChannelConnectActivity.getInstance().startActivity ( calendarIntent);
        }
        // For one client flag, the schedule label shows the chosen label.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT"))
        ChannelConnectActivity.getInstance().scheduleTime.setText(statusString);
    }

    private void loadJobStatusList(){

        // Builds the status strip as two parallel lists. Entry 0 is All, with the total for the
        // range and service type. Then comes one entry for each tech_status resource string, with
        // the count of matching jobs.
        int selectedPosition = spinnerServiceType.getSelectedItemPosition();

        ArrayList<String> statusNames = new ArrayList<>();
        ArrayList<String> statusCount = new ArrayList<>();
        statusNames.clear();
        statusCount.clear();
        statusNames.add("All");
        String serviceType = null;

        // Position 0 of the spinner is the placeholder, so only positions above 0 filter by a
        // service type code. A null serviceType means all types.
        if(spinnerServiceType != null && serviceTypeXrefList != null && selectedPosition > 0 )
        {
            serviceType = serviceTypeXrefList.get(selectedPosition).getCode();
        }

        if(isShowingAllJobs) {
            // The header total is requested without the service type, while the All entry in the
            // strip is requested with it, so the two numbers can differ once a filter is chosen.
            textTodayJobs.setText("Total Assigned Tickets - " + dashboardDataSource.getTotalSOCount());
            statusCount.add(""+ dashboardDataSource.getTotalSOCount(serviceType));
            textDate.setText("All Time");

        }
        else if (isShowingWeekJobs) {
            textTodayJobs.setText("Week's Assigned Tickets - "+dashboardDataSource.getTotalSOCountByDate(startTime, endTime));
            statusCount.add(""+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime,serviceType));
            textDate.setText("Current Week");

        }
        else {
            textTodayJobs.setText("Today's Assigned Tickets - "+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime) + " Jobs");
            statusCount.add(""+ dashboardDataSource.getTotalSOCountByDate(startTime, endTime,serviceType));
            String date_ymd = (String) DateFormat.format("dd EEEE , MMMM yyyy", Calendar.getInstance());
            textDate.setText(date_ymd);
        }
        String[] statusNamesArr = ChannelConnectActivity.getInstance().getResources().getStringArray(R.array.tech_status);
        if(statusNamesArr != null)
        {
            for (int i = 0 ;  i <statusNamesArr.length; i++)
            {
                statusNames.add(statusNamesArr[i]);
                Cursor statusCursor;
                // For All, statuses are counted without dates; otherwise they are counted between
                // startTime and endTime. Each cursor is closed once counted.
                if(isShowingAllJobs)
                statusCursor = dashboardDataSource.getTotalJobsByStatus(statusNamesArr[i],serviceType);
                else
                statusCursor = dashboardDataSource.getJobsByStatusAndDate(startTime, endTime, statusNamesArr[i],serviceType);
                statusCount.add(""+ statusCursor.getCount());
                statusCursor.close();

            }
        }

        if(statusNamesArr != null && statusNamesArr.length > 0)
        {
            statusListProgress.setVisibility(View.GONE);

            // The adapter receives selectedStatusPosition to highlight, and the strip's progress
            // bar hides once the strip is built.
            statusListAdapter = new JobStatusListAdapter((AppCompatActivity) getActivity() , statusNames, statusCount, typeFace, selectedStatusPosition);
            techJobStatusList.setAdapter ( statusListAdapter );

            // Status taps use the service type captured here. The All entry instead reads the
            // spinner again at tap time.
            final String finalServiceType = serviceType;
            techJobStatusList.registerListItemClickListener(new HorizontalListView.OnListItemClickListener()
            {

                public void onClick(View v, int position)
                {
                    // A tap rebuilds the strip adapter to move the highlight, then replaces the
                    // job list's cursor. Position 0 lists all jobs in the range; any other
                    // position lists jobs whose status equals that entry's name.
                    selectedStatusPosition = position;
                    statusListAdapter = new JobStatusListAdapter((AppCompatActivity) getActivity() , statusNames, statusCount, typeFace,selectedStatusPosition );
                    statusListAdapter.notifyDataSetChanged();
                    techJobStatusList.setAdapter ( statusListAdapter );

                    Cursor cursor = null;

                    if(position == 0)
                    {
                        if(isShowingAllJobs) {
                            if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
                                cursor = dashboardDataSource.getAllServiceOrders(
                                    serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
                            else
                                cursor = dashboardDataSource.getAllServiceOrders();
                        }
                        else {
                            if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
                                cursor = dashboardDataSource.getSelectedServiceCalendar(startTime,endTime,
                                    serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
                            else
                                cursor = dashboardDataSource.getSelectedServiceCalendar(startTime,endTime);
                        }

                        if(cursor != null)
                        {
                            jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity() , R.layout.tech_jobs_home_list_item, cursor, serviceTypeXrefList,0, typeFace,onMenuClickLisetner);
                            jobListAdapter.notifyDataSetChanged () ;
                            techJobsHomeListView.setAdapter(jobListAdapter);
                        }
                    }
                    else
                    {
                        if(isShowingAllJobs) {
                            cursor = dashboardDataSource.getTotalJobsByStatus(statusNames.get(position),
                                finalServiceType
                            );
                        }
                        else {
                            cursor = dashboardDataSource.getJobsByStatusAndDate(startTime, endTime, statusNames.get(position),
                                finalServiceType
                            );
                        }

                        if(cursor != null)
                        {
                            jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity() , R.layout.tech_jobs_home_list_item, cursor, serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
                            jobListAdapter.notifyDataSetChanged () ;
                            techJobsHomeListView.setAdapter ( jobListAdapter );
                        }
                    }
                }
            });
        }
    }

    private void getTechnicianJobList(String token, final int lastIndex) {

        String requestPost = null;
        try {

            // The request body is the bundled tech_dashboard_request.json. If reading it fails,
            // requestPost stays null and is passed on as is.
            requestPost = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "tech_dashboard_request.json");

        } catch (Exception e) {
            e.printStackTrace();
        }

            // The task runs on MizeAsyncTask's pool. The started callback shows the updating
            // banner, and the completion callback first stops the job list's pull-to-refresh
            // spinner.
            GetTechnicianJobsAsyncTaskPost getTechnicianJobsAsyncTaskPost = new GetTechnicianJobsAsyncTaskPost(
                    (AppCompatActivity) getActivity(), requestPost, null, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                    llUpdatingJobs.setVisibility(View.VISIBLE);
                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    try {
                        if (swipe_to_refresh != null && swipe_to_refresh.isRefreshing()) {
                            swipe_to_refresh.setRefreshing(false);
                        }
                        if(result !=null && result.getMeta() !=null) {
                            Gson gson = new Gson();
                            // On success with items, the highlight resets to All and the items go
                            // to handleServiceOrderList as JSON.
                            if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (result.getItems() != null) {
                                    selectedStatusPosition=0;
                                    handleServiceOrderList(gson.toJson(result.getItems()));
                                }
                            } else {

                                // On failure, the strip is built from stored data if the list has
                                // no rows, and the response items are still processed. Gson turns
                                // a null items value into the text null, which parses back to a
                                // null array, so an empty list is saved. The indicators are then
                                // hidden and the server messages shown.
                                if(techJobsHomeListView!=null && techJobsHomeListView.getChildCount()<=0) {
                                    selectedStatusPosition=0;
                                    loadJobStatusList();
                                }
                                handleServiceOrderList(gson.toJson(result.getItems()));

                                Meta meta = new Gson().fromJson(gson.toJson(result.getMeta()), Meta.class);
                                if (weatherProgressBar != null) weatherProgressBar.setVisibility(View.GONE);
                                if (statusListProgress != null) statusListProgress.setVisibility(View.GONE);
                                if (llUpdatingJobs != null) llUpdatingJobs.setVisibility(View.GONE);

                                showErrorDialog(meta);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void OnTaskInProgress(int status) {

                }
            });

            getTechnicianJobsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);
    }

	private void initializeViews(View rootView){
		// Binds the header text view that applyBranding colors.
		home_fragment_header = (TextView) rootView.findViewById(R.id.home_fragment_header);
	}

	private void applyBranding(){
		// Colors the header, so it must run after initializeViews.
		home_fragment_header.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.home_fragment_header_color));
	}

	public void checkUpgradedFlag(View rootView) {
		// The left drawer is unlocked on every home visit.
		ChannelConnectActivity
				.getInstance()
				.setDrawerLockMode(
						NavigationMenuHelper.getInstance().mDrawerLayout,
						DrawerLayout.LOCK_MODE_UNLOCKED,
						NavigationMenuHelper.getInstance().leftNavView);
		// Everything below applies only to the upgraded layout.
		if (AccessControlManager.getInstance().isFeatureIncluded(
				ChannelConnectActivity.getInstance(),
				"FEATURE_CC_UPGRADED")) {
			ChannelConnectActivity.getInstance().rightNavbtn
					.setVisibility(View.VISIBLE);

			// The right drawer and its bulb are available only when the activity allows the right
			// drawer and a user is logged in. Otherwise the drawer is locked closed and the bulb
			// hidden.
			if(ChannelConnectActivity.getInstance().showRightDrawer && CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())){
				ChannelConnectActivity
						.getInstance()
						.setDrawerLockMode(
								RightNavigationMenuHelper.getInstance().mRightDrawerLayout,
								DrawerLayout.LOCK_MODE_UNLOCKED,
								RightNavigationMenuHelper.getInstance().rightNavView);
				RightNavigationMenuHelper.getInstance().bulb.setVisibility(View.VISIBLE);
			}else{
				ChannelConnectActivity
						.getInstance()
						.setDrawerLockMode(
								RightNavigationMenuHelper.getInstance().mRightDrawerLayout,
								DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								RightNavigationMenuHelper.getInstance().rightNavView);
				RightNavigationMenuHelper.getInstance().bulb.setVisibility(View.GONE);
			}

			//removing header for upgraded
			LinearLayout header = (LinearLayout) rootView.findViewById(R.id.headerLayout);
			header.setVisibility(View.GONE);

			// The upgraded layout uses two grid columns, which requires homegridview to be bound
			// already.
			homegridview.setNumColumns(2);

			// Logged-in users get the bottom bar and indicator unless HIDE_HOME_BOTTOM_BAR is set,
			// and every bottom bar icon gets the branded color. Logged-out users have the bar,
			// indicator and dots hidden.
			if (CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {

				if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "HIDE_HOME_BOTTOM_BAR")) {
					ChannelConnectActivity.getInstance().bottomBarLayout.setVisibility(View.GONE);
					ChannelConnectActivity.getInstance().ll_indicator.setVisibility(View.GONE);
				}
				else {
					ChannelConnectActivity.getInstance().bottomBarLayout.setVisibility(View.VISIBLE);
					ChannelConnectActivity.getInstance().ll_indicator.setVisibility(View.VISIBLE);
				}

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_homeIcon);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_calendar_icon);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().notification_view);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_global_Inbox);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottomBar_notification_bell_img);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_cart_view);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().cartIcon);

				ChannelConnectActivity.getInstance().ll_dots.setVisibility(View.VISIBLE);
			} else {
				ChannelConnectActivity.getInstance().ll_indicator
						.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().bottomBarLayout
						.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().ll_dots
						.setVisibility(View.GONE);

			}

			// The notification icon needs the view itself, the push feature and the retrieve
			// permission.
			if (ChannelConnectActivity.getInstance().notification_view != null
					&& AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION")
					&& AccessControlManager.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null))
			{
				ChannelConnectActivity.getInstance().notification_view
						.setVisibility(View.VISIBLE);
				Log.e("Notify-icon", "icon visible");
			} else {
				ChannelConnectActivity.getInstance().notification_view
						.setVisibility(View.GONE);
				Log.e("Notify-icon", "icon invisible");
			}

		}
	}

	// handle job calendar list from server
	public void handleServiceOrderList(String responseString) {
		// Parses the response into HomeList entries and adds each one to techJobsList. For one
		// client, entries are added only when containsBSTechActions accepts their attributes; for
		// all others, every entry is added. The list and its size are saved to the dashboard
		// database, and the view is then redrawn from that database.
		HomeList[] homelistArry = new Gson().fromJson(responseString, HomeList[].class);
		// The list is created once and reused, and it is cleared before each fill.
		if (techJobsList == null)
			techJobsList = new ArrayList<HomeList>();
		if (techJobsList != null)
			techJobsList.clear();
		if (homelistArry != null && homelistArry.length > 0) {
			for (int i = 0; i < homelistArry.length; i++) {
				if(Utils.getInstance().isAClient("bluestar")) {
					if(containsBSTechActions(homelistArry[i].getAttributes()))
						techJobsList.add(homelistArry[i]);
				}else{
					techJobsList.add(homelistArry[i]);
				}
			}
		}
		dashboardDataSource.saveServiceCalendar(techJobsList,
				techJobsList.size());
		// Redraws from the database for the active range: all jobs, or the range between startTime
		// and endTime.
		if (isShowingAllJobs)
			showAllTechJobs();
		else
			showTechJobsList(startTime, endTime);
		llUpdatingJobs.setVisibility(View.GONE);
		// Afterwards, one client flag triggers the location settings check through Google Play
		// services. Every other client except one gets the GPS dialog and tracker.
		if (AccessControlManager
				.getInstance().isFeatureIncluded(
						ChannelConnectActivity.getInstance(),
						"FEATURE_HP_CLIENT"))
			displayLocationSettingsRequest(ChannelConnectActivity.getInstance());
			else if (!Utils.getInstance().isAClient("bluestar"))
			enableLocationTracking();
		}

		private void showErrorDialog(Meta metaData){
			try {
				// Each message with code DEVICE_BLOCKED raises the deactivation alert with its
				// short description appended. The first message with any other non-null code
				// raises one dialog listing every message's short description, one per line, and
				// later ones add nothing. Messages with a null code trigger nothing but still
				// appear in that list.
				boolean combinedShown = false;
				for (int i = 0; i < metaData.getAppMessages().size(); i++) {
					if(metaData.getAppMessages().get(i).getCode() != null){
						if (metaData.getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
							if (metaData.getAppMessages().get(i).getShortDesc() != null) {
								String message = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator.\n" + metaData.getAppMessages().get(i).getShortDesc();
								CommonUtilities.getInstance().showDeviceBlockAlert((AppCompatActivity) getActivity(),message, "Device Deactivated!", message, "OK");
							}
						} else if (!combinedShown) {
							combinedShown = true;
							String message = "";
							for (int j = 0; j < metaData.getAppMessages().size(); j++)
								message += metaData.getAppMessages().get(j).getShortDesc() + "\n";
							CommonUtilities
									.getInstance()
									.showDialog(
											(AppCompatActivity) getActivity(),
											null,
											getActivity()
													.getString(
															R.string.REGISTRATION_INFO),
											message, getActivity().getString(
													R.string.REGISTRATION_OK));
						}
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void showTechJobsList(String startTime, String endTime) {
			try {
				Cursor techJobsCursor = null;
				// With a service type chosen (spinner position above 0), the range query is also
				// filtered by that type's code.
				if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
					techJobsCursor = dashboardDataSource
							.getSelectedServiceCalendar(startTime, endTime,
									serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
				else
					techJobsCursor = dashboardDataSource
							.getSelectedServiceCalendar(startTime, endTime);
				// The new adapter replaces the old one, and this fragment handles row taps. Status
				// counts are rebuilt now and again after 5000 ms.
				if (techJobsCursor != null) {
					jobListAdapter = new TechnicianJobListAdapter(
							(AppCompatActivity) getActivity(),
							R.layout.tech_jobs_home_list_item, techJobsCursor,
							serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
					techJobsHomeListView.setAdapter(jobListAdapter);
					techJobsHomeListView.setOnItemClickListener(this);
					loadJobStatusList();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadJobStatusList();
						}
					}, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showAllTechJobs() {
			try {
				Cursor techJobsCursor = null;
				// Same as showTechJobsList, but without date bounds.
				if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
					techJobsCursor = dashboardDataSource.getAllServiceOrders(serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
				else techJobsCursor = dashboardDataSource.getAllServiceOrders();
				if (techJobsCursor != null) {
					jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity(),
							R.layout.tech_jobs_home_list_item, techJobsCursor,
							serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
					techJobsHomeListView.setAdapter(jobListAdapter);
					techJobsHomeListView.setOnItemClickListener(this);
					loadJobStatusList();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadJobStatusList();
						}
					}, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private boolean isTechnician() {
			// A technician is a user whose SERVICE_ORDER group name equals technician, ignoring
			// case. The group name must therefore be non-null.
			if (Utils
					.getInstance()
					.getGroupName(ChannelConnectActivity.getInstance(),
							"SERVICE_ORDER")
					.equalsIgnoreCase("technician"))
				return true;
			else
				return false;
		}

		public String getCouchDBName(UserSessionInfo userSessionInfo,
								String baseInstance) {
			// The name joins base instance, login, tenant id and business entity code with
			// underscores. Login and code pass through getCouchDBSupportedName, and the whole
			// string through getFormatedString. For example, base prod, login tech1, tenant 7 and
			// code B1 start as prod_tech1_7_B1. A null session or base gives null.
			if (userSessionInfo != null && baseInstance != null) {
				String lowerCaseString = CouchDBUpdate.getInstance().getFormatedString(baseInstance
						+ "_"
						+ CommonUtilities
								.getInstance()
								.getCouchDBSupportedName(
										userSessionInfo.getLoginId())
						+ "_"
						+ userSessionInfo.getTenant().getId()
						+ "_"
						+ CommonUtilities
								.getInstance()
								.getCouchDBSupportedName(
										userSessionInfo.getBusinessEntity()
												.getCode()));
				return lowerCaseString;
			} else {
				return null;
			}
		}

		public void doServerRegistration(String login) {
			// kept as the registered id, which logout de-registers
			PushNotificationHandler.getInstance().saveGCMRegisteredID(ChannelConnectActivity.getInstance(), login);
			// The fragment is the listener, so completion arrives in
			// onServerRegistrationCompleted, which records the registered flag.
			ServerRegistration serverRegistration = new ServerRegistration(this);
			serverRegistration.registerTokenWithServer(ChannelConnectActivity
							.getInstance(), login, CommonUtilities
							.getDeviceUID(ChannelConnectActivity.getInstance()),
					"android");
		}

		/**
	 * Start offline couchDB Sync
	 */
			public void startCouchSync() {
				// Push events rebuild the Couchbase views from the ACL list. Pull events fetch
				// document contents and then register the activity's connectivity receiver.
				// Exceptions during push handling are only printed.
				CouchbaseHandler.getInstance().startCouchDBSync(
						ChannelConnectActivity.getInstance(),
						new CouchDBSyncListener() {

							@Override
							public void onPush(Replication.ChangeEvent event) {
								try {
									CouchDBUpdate.getInstance().createCouchDBView(
											(AppCompatActivity) getActivity(),
											CDBOfflineDataHolder.getInstance().getAclList());
									Log.e("Couch--push","called");
								} catch (Exception e) {
									System.out.println("sam Exception in onPush(): " + e);
								}
							}

							@Override
							public void onPull(Replication.ChangeEvent event) {
								downloadOfflineDocuments(event);
								ChannelConnectActivity.getInstance().registerConnectivityReciever();
							}
							
						});
			}

			
			/**
	 * This method will take care of all operations for creating offline CB DB
	 */
			 public void setupCouchDB(boolean saveOfflineSetting) {
				// get details of the user logged in
				UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
						.getUserSessionInfo(ChannelConnectActivity.getInstance());

				// Couchbase properties are loaded before the session is read and the database name
				// built.
				CouchbaseHandler.getInstance().loadCouchDBProperties(
						ChannelConnectActivity.getInstance());
				userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(
						ChannelConnectActivity.getInstance());

				if (userSessionInfo != null && userSessionInfo.getLoginId() != null) {
					String dbName = getCouchDBName(userSessionInfo,
							CommonUtilities.getInstance().getBaseInstance(
									ChannelConnectActivity.getInstance()));
					// The trimmed name creates or opens the database. Success builds the views,
					// marks the database created and starts sync. Failure only builds the views
					// from the ACL list. Without a session the database is marked as not created.
					if (dbName != null) {
						dbName = dbName.trim();
						CouchbaseHandler.getInstance().createCouchDB(ChannelConnectActivity.getInstance(), dbName,
								new DatabaseCreateListener() {

									@Override
									public void onSuccess(Database database) {
										Log.e("sam", database.getName());
										CouchDBUpdate.getInstance().createCouchDBView(ChannelConnectActivity.getInstance());
										CouchbaseHandler.getInstance().setDataBaseCreated(true);
										startCouchSync();
									}

									@Override
									public void onFailure(
											DatabaseErrorModel errorModel) {
										CouchDBUpdate.getInstance().createCouchDBView(
												ChannelConnectActivity.getInstance(),CDBOfflineDataHolder.getInstance().getAclList());
										System.out.println("sam Error creating couch DB: " + errorModel.getReason());
									}
								}, saveOfflineSetting);
					} else {
						System.out.println("sam Error creating couch DB: Database Name is Null");
					}
				} else {
					CouchbaseHandler.getInstance().setDataBaseCreated(false);
					System.out.println("sam Error creating couch DB: UserSessionInfo is null ");
				}
			}

			/**
	 * This method is used for all offline download operations.  
	 * @param changeEvent the replication pull event
	 */
			private void downloadOfflineDocuments(Replication.ChangeEvent changeEvent) {
				try {

					// The event is forwarded to any registered pull listener before the documents
					// are scanned.
					if (CouchbaseHandler.getInstance().getCDBPullListener() != null) {
						CouchbaseHandler.getInstance().getCDBPullListener().onPull(changeEvent);
					}

					Log.e("sam--pull","called");
					List<String> sbNames = CDBOfflineDataHolder.getInstance().getSbNames();
					if (sbNames != null) {
						// For each offline block name, documents are downloaded by
						// DownloadIntentService while online. A document qualifies if it has an id
						// and a type and its content is not stored yet. Slashes in ids become
						// underscores, so kc/123 is checked as kc_123.
						for (int cnt = 0; cnt < sbNames.size(); cnt++) {
							List<Document> Documents = CouchbaseHandler.getInstance().getSBDocuments(sbNames.get(cnt).toString());
							
							Log.e("sam--pull","Documents found=="+(Documents != null ? Documents.size() : 0));
							if (Documents != null && Documents.size() > 0 && CouchbaseHandler.getInstance().getCouchDBManager() != null) {
	
								Document document;
								String recordID;
								String sbType;
								for (int cnt1 = 0; cnt1 < Documents.size(); cnt1++) {
									document = Documents.get(cnt1);
									recordID = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "id").toString().replace("/", "_");
									sbType = (String) CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "type");
									// download only content not yet stored locally, and only when online
									if (recordID != null
											&& sbType != null
											&& !CouchbaseHandler.getInstance().isDocumentContentDownloaded((AppCompatActivity) getActivity(), recordID, sbType)
											&& ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
	
										// Documents without an accessURL are only logged.
										if (CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "accessURL") != null && recordID != null) {
											Intent intent = new Intent((AppCompatActivity) getActivity(), DownloadIntentService.class);
	
											// setting the values for row fetched
											Bundle bundle = getDownloadIntentBundle(document);
											intent.putExtras(bundle);
											// adding values and invoking the service
											getActivity().startService(intent);
	
										} else {
											Log.e("Home frag sam---","offline url or Record ID is null....");
										}
	
									}
								}
							}
							
						}
					}
	
				} catch (Exception e) {
					System.out.println("sam Exception in onPull(): " + e);
				}
	
			}

			
			private Bundle getDownloadIntentBundle(Document document) {
				Bundle bundle = new Bundle();
				// BASE_URL, COOKIE and DIRECTORY are always set; DIRECTORY uses the slash-free id,
				// while RECORD_ID keeps the raw id. URL, CONTENT_TYPE, SUMMERY_TEXT (from
				// content), RESULT_DETAILS_TEXT (from source) and SB_TYPE are added only when the
				// record has them.
				String recordID = CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "id").toString()
						.replace("/", "_");
				bundle.putString("BASE_URL", CommonUtilities.getInstance()
						.getBaseURL((AppCompatActivity) getActivity()));
				bundle.putString("COOKIE", CommonUtilities.getInstance()
						.getAppCookie((AppCompatActivity) getActivity()));
				bundle.putString(
						"DIRECTORY",
						CouchbaseHandler
								.getInstance()
								.getOutputDirectoryPath(
										CouchbaseHandler.getInstance()
												.getCouchDBManager()
												.getRecord(document, "type").toString(),
										recordID,getActivity()));

				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "accessURL") != null) {
					bundle.putString("URL", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "accessURL")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "contentType") != null) {
					bundle.putString("CONTENT_TYPE", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "contentType")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "content") != null) {
					bundle.putString("SUMMERY_TEXT", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "content")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "source") != null) {
					bundle.putString("RESULT_DETAILS_TEXT", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "source")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "id") != null) {
					bundle.putString("RECORD_ID", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "id")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "type") != null) {
					bundle.putString("SB_TYPE", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord( document, "type")
							.toString());
				}

				return bundle;
			}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt from empty. The notification icon is added only outside the upgraded
		// layout and the show-in-all-blocks mode, and only with the push feature and retrieve
		// permission. Search and live icons are always added.
		menu.clear();
		if ((!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_PUSH_NOTIFICATION_IN_ALL_SB")) && (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_UPGRADED")) && (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity
				.getInstance(), "FEATURE_PUSH_NOTIFICATION") && (AccessControlManager
				.getInstance().isAccessAllowed(ChannelConnectActivity
						.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)))) {
			ChannelConnectActivity.getInstance().ShowNotificationIcon(
					inflater, menu);

		}

		ChannelConnectActivity.getInstance().showSearchAndLiveIconsInHome(
				inflater, menu);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The app update check runs on every resume while FEATURE_SHOW_UPDATE_APP_DIALOG is on.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_UPDATE_APP_DIALOG")){
			ChannelConnectActivity.getInstance().retrieveAppDetails();
		}
		SharedPreferences sharedPreferences = HomeFragment.this.getActivity().getSharedPreferences("CrashPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A crash flag or a changed version triggers a full cache refresh when online. Both
		// preferences are rewritten first, so the refresh happens once per crash or version
		// change.
		boolean isFromCrash = sharedPreferences.getBoolean("fromCrash", false);
		int currentVerCode = -1;
		int prevVerCode = sharedPreferences.getInt("appVersionCode", -1);
		try {
			// The version code is the whole-number part of versionName, so 3.7 gives 3. If parsing
			// fails it stays -1, the same as a value never stored.
			currentVerCode = (int) Double.parseDouble(HomeFragment.this.getActivity().getPackageManager().getPackageInfo(((AppCompatActivity)HomeFragment.this.getActivity()).getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isFromCrash || currentVerCode != prevVerCode) {
			editor.putBoolean("fromCrash", false);
			editor.putInt("appVersionCode", currentVerCode);
			editor.commit();
			if (ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
				// After a crash, the refresh shows the loading message.
				if(isFromCrash) {
					ChannelConnectActivity.getInstance().updateCompleteAppCache(ChannelConnectActivity.getInstance().getResources().getString(R.string.msg_loading));
				} else {
					ChannelConnectActivity.getInstance().updateCompleteAppCache();
				}
			}
		}
		if (ChannelConnectActivity.getInstance().getSupportActionBar() != null)
			ChannelConnectActivity.getInstance().getSupportActionBar().show();
		// On every resume, the drawers close and the screen data JSON is handed to branding.
		NavigationMenuHelper.getInstance().mDrawerLayout.closeDrawers();
		CXBranding.getInstance().setScreenDataJson(ChannelConnectActivity.getInstance().getScreenDataJson());
		if (NavigationMenuHelper.mFloatingMenuAdapter != null)
			NavigationMenuHelper.mFloatingMenuAdapter.notifyDataSetChanged();
		// Technicians see the calendar icon unless a branding config turns it off. Everyone else
		// has it hidden.
		if(CommonUtilities.getInstance()
				.getGroupName(ChannelConnectActivity.getInstance(),
						"SERVICE_ORDER")
				.equalsIgnoreCase("technician") && ChannelConnectActivity.getInstance().bottom_bar_calendar_icon!= null ){
			if(CXBranding.getInstance().getCxCloudConfigSource()!=null)
			{
			  if(CXBranding.getInstance().getCxCloudConfigSource().isHasCalenderIcon())
				  ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.VISIBLE);
			  else
				  ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.GONE);
		    }
		    else
		     ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.VISIBLE);
		}else{
			ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.GONE);
		}

		// The title is left alone when no item name is selected or the app came from a smart
		// block. Otherwise it resets to the branded title, or to the app name (My Work for one
		// client flag), and the selected block becomes HOUSE.
		if (NavigationMenuHelper.getInstance().mSelectedItemName == null || (CommonUtilities.getInstance().isRedirectedFromSB)) {

		} else {
			if ((CXBranding.getInstance().getCxCloudConfigSource() != null
					&& CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null
					&& CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle() != null)) {
				ChannelConnectActivity.getInstance().setTitle(CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle());
				NavigationMenuHelper.getInstance().mSelectedItemName = CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle();
			} else {
				ChannelConnectActivity.getInstance().setTitle(ChannelConnectActivity.getInstance().getResources().getString(R.string.app_name));
				NavigationMenuHelper.getInstance().mSelectedItemName = ChannelConnectActivity.getInstance().getResources()
						.getString(R.string.app_name);
				if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")) {
					ChannelConnectActivity.getInstance().setTitle("My Work");
				}
			}
			SmartBloxManager.getInstance().setSelectedSmartBloxSrc("HOUSE");
		}
		// Inspection offline data is released each time the home screen resumes.
		NavigationMenuHelper.getInstance().unInitializeInspectionofflineData();
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
			ChannelConnectActivity.getInstance().getSupportActionBar().getCustomView().findViewById(R.id.iv_app_icon).setVisibility(View.GONE);
		}
		ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout,DrawerLayout.LOCK_MODE_UNLOCKED,NavigationMenuHelper.getInstance().leftDrawerView);
		// Push handling and the badge count are skipped for one client flag. Both also need the
		// push feature and the retrieve permission.
		if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
			if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION") && AccessControlManager
					.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)) {
				// A pending notification opens its record. In the upgraded layout this happens
				// only for technicians or one named client.
				if (ChannelConnectActivity.getInstance().notificationData != null) {
                    if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_UPGRADED")) {
                        if (isTechnician() || Utils.getInstance().isAClient("bluestar"))
                            handlePushNotification();
                    } else
                        handlePushNotification();
				}
				// The badge count is requested only when alerts are enabled and the device is
				// online. The entity name comes from entity_names.properties.
				if (CommonUtilities.getInstance().isAlertsEnabled(ChannelConnectActivity.getInstance()) && ConnectionManager
						.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
					NotificationEntityName notificationEntityName = new NotificationEntityName();
					notificationEntityName.setEntityName(CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(),
							"entity_names.properties", "NotificationWQResultsCount"));
					NotificationsCountTask notificationsCountTask =
							new NotificationsCountTask(this);
					notificationsCountTask.getNotificationsCount(ChannelConnectActivity.getInstance(), null,
							notificationEntityName);
				}
			}
		}
		// Shared content handed to the activity is processed once the home screen is visible.
		if (ChannelConnectActivity.getInstance().shareIntentData != null) {
			ChannelConnectActivity.getInstance().checkForShareFeature(ChannelConnectActivity.getInstance().shareIntentData);
		}

		// Only show the dashboard if the last resume was more than 2 seconds ago
		if (isTechnician() && AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "SHOW_TECH_DASHBOARD")) {
			// Inside the tech dashboard check, a branding config, when present, must also enable
			// the dashboard. currentTimeStamp is updated near the end of this method.
			if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
				if (CXBranding.getInstance().getCxCloudConfigSource().isHasTechDashBoard() && System.currentTimeMillis() - currentTimeStamp > 2000) {
					showTechnicianDashboard();
				}
			} else {
				if (System.currentTimeMillis() - currentTimeStamp > 2000) {
					showTechnicianDashboard();
				}
			}


		}
		if (bundle != null) {
			try {
				// A cart hand-off from the logged-out flow clears the stored pick list, then opens
				// Parts Order with the cart flag and pick list JSON copied over. The keys are then
				// removed from the arguments, so the hand-off runs only once.
				if (bundle.containsKey("IS_FROM_WITHOUT_LOGIN_CART") && bundle.getBoolean("IS_FROM_WITHOUT_LOGIN_CART")) {
					Bundle parts_bundle = new Bundle();
					boolean fromCart = bundle.getBoolean("FROM_CART");
					String pickListJson = bundle.getString("PICK_LIST_JSON");
					boolean isFromWithoutLoginCart = bundle.getBoolean("IS_FROM_WITHOUT_LOGIN_CART");
					parts_bundle.putBoolean("FROM_CART", fromCart);
					parts_bundle.putString("PICK_LIST_JSON", pickListJson);
					parts_bundle.putBoolean("IS_FROM_WITHOUT_LOGIN_CART", isFromWithoutLoginCart);
					clearCartItemsFromDB();
					PartsOrderSpecs.getInstance().initPartsOrderSpecs(ChannelConnectActivity
							.getInstance(), R.id.content_frame,
							NavigationMenuHelper.getInstance().mDrawerLayout, NavigationMenuHelper.getInstance().mLeftDrawerList, parts_bundle);
					NavigationHandler.getInstance().commitAndExecutePendingTrans(
							ChannelConnectActivity
									.getInstance()
									.getSupportFragmentManager(),
							ChannelConnectActivity
									.getInstance()
									.getSupportFragmentManager()
									.beginTransaction());
					NavigationMenuHelper.getInstance().setSelectedItem(
							"SB_PARTS_ORDER", "Parts Order");
					clearCartBundle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The drawer arrow uses the branded back-arrow font color when it is defined, and
		// menuIconColor otherwise.
		if (CXBranding.getInstance().getCxCloudConfigSource() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding().getActionBarChanges() !=null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding()
				.getActionBarChanges().getActionBarBackArrow()
				!= null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding()
				.getActionBarChanges()
				.getActionBarBackArrow().
						getFontColor()
				!= null) {
			ChannelConnectActivity.getInstance().drawerArrowDrawable.setStrokeColor(Color.parseColor(CXBranding.getInstance().getCxCloudConfigSource().getBranding()
					.getActionBarChanges()
					.getActionBarBackArrow().
							getFontColor()));
		} else {
			ChannelConnectActivity.getInstance().drawerArrowDrawable.setStrokeColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.menuIconColor));
		}
		// Stored after the dashboard check, so the next resume measures its 2000 ms gap from this
		// one.
		currentTimeStamp = System.currentTimeMillis();

		ChannelConnectActivity.getInstance().showOrHideRightNavMenu();
		// The schedule row is shown only for one client flag, and onPause hides it again.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT")) {
			ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.VISIBLE);
		} else {
			ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.GONE);
		}
	}

	private void handlePushNotification() {
		SharedPreferences appSharedPrefs = ChannelConnectActivity.getInstance().getApplicationContext()
				.getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE);
		SmartBlockHandler smartBlockHandler = new SmartBlockHandler(ChannelConnectActivity.getInstance());

		// Opens the record, then clears notificationData so the next resume does not open it
		// again.
		smartBlockHandler.openRecordWithOutInbox(ChannelConnectActivity.getInstance().notificationData);
		ChannelConnectActivity.getInstance().notificationData = null;
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// Records that a push was opened, which stops later count results from writing the badge
		// text, and stores IS_FROM_PUSH as false.
		IS_FROM_PUSH_NOTIFICATION = true;
		prefsEditor.putBoolean("IS_FROM_PUSH",
				false);
		prefsEditor.commit();
	}

	@Override
	public void onPause() {
		// For one client flag, shows again the action bar icon that onResume hid, and always hides
		// the schedule row.
		super.onPause();
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
			ChannelConnectActivity.getInstance().getSupportActionBar().getCustomView().findViewById(R.id.iv_app_icon).setVisibility(View.VISIBLE);
		}
		ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Closes the dashboard database before the fragment is destroyed.
		if (dashboardDataSource != null)
			dashboardDataSource.close();
		super.onDestroy();
	}

	public LinkedHashMap<Integer, List> loadHomeGridItemsfromAsstes(JSONObject jsonObject) {
		// A fresh map replaces gridItemsMap even when the JSON is null, which leaves the grid
		// empty.
		gridItemsMap = new LinkedHashMap();
		if (jsonObject != null) {
			try {

				JSONArray smart_blocksArray = null;
				// Blocks come from SmartBlox if it is present, else from homeSmartBlock. If
				// neither exists, the JSONException is caught and the map stays empty.
				if (jsonObject.has("SmartBlox")) {
					smart_blocksArray = ((JSONArray) jsonObject.get("SmartBlox"));
				} else {
					smart_blocksArray = (JSONArray) jsonObject.get("homeSmartBlock");
				}
				if (smart_blocksArray != null && smart_blocksArray.length() > 0) {

					int gridPositionIndex = 0;
					for (int i = 0; i < smart_blocksArray.length(); i++) {
						JSONObject smartBlockObject = smart_blocksArray.getJSONObject(i);
						String itemNum = null;
						String itemOffLine = null;
						// itemPos and the offline flag are optional and stored as null when
						// absent. The offline flag is read from isOffline, or else from offline.
						if (smartBlockObject.has("itemPos")) {
							itemNum = (String) smartBlockObject.get("itemPos");
						}
						if (smartBlockObject.has("isOffline")) {
							itemOffLine = (String) smartBlockObject.get("isOffline");
						} else if (smartBlockObject.has("offline")) {
							itemOffLine = (String) smartBlockObject.get("offline");
						}
						String itemName = (String) smartBlockObject.get("itemName");

						String itemSrc = (String) smartBlockObject.get("itemSrc");
						// Blocks that fail the ACL check are skipped and use up no index, so keys
						// stay 0, 1, 2 in grid order. For example, with three blocks where the
						// second fails, the first and third get keys 0 and 1.
						if (AccessContoller.getInstance().checkACL(ChannelConnectActivity.getInstance(), itemSrc)) {
							// Documentation-type blocks are included only when one client's
							// feature flag is on; other blocks need only the ACL check.
							if (itemSrc.equalsIgnoreCase("SB_ALL_DOCUMENTATION") || itemSrc.equalsIgnoreCase("SB_ENERGY_GUIDES")
									|| itemSrc.equalsIgnoreCase("SB_INTERNAL_SERVICE_FLASHES")
									|| itemSrc.equalsIgnoreCase("SB_OWNER_GUIDE")
									|| itemSrc.equalsIgnoreCase("SB_PRODUCT_SPECIFICATION_SHEETS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_FLASH")
									|| itemSrc.equalsIgnoreCase("SB_TECH_DATA_SHEET")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_NEWS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_TIPS")
									|| itemSrc.equalsIgnoreCase("SB_TRAINING")
									|| itemSrc.equalsIgnoreCase("SB_USER_INTERFACE_GUIDES")
									|| itemSrc.equalsIgnoreCase("SB_USER_INTERFACE_INSTRUCTIONS")
									|| itemSrc.equalsIgnoreCase("SB_WIRE_DIAGRAMS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_MANUALS")
									|| itemSrc.equalsIgnoreCase("SB_VIDEOS")) {
								// Documentation blocks are only shown for this client
								if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
										"FEATURE_ELECTROLUX_CLIENT")) {
									gridItemsMap.put(gridPositionIndex, Arrays.asList(new String[]{itemSrc, getLocalizedString(itemName), itemNum, itemOffLine}));
									gridPositionIndex ++;
								}
							} else {
								gridItemsMap.put(gridPositionIndex, Arrays.asList(new String[]{itemSrc, getLocalizedString(itemName), itemNum, itemOffLine}));
								gridPositionIndex ++;
							}
						}
					}
				}

			} catch (Exception e) {
                e.printStackTrace();
			}
		}
		// FEATURE_OVERVIEW builds the global search block list. Otherwise the map itself becomes
		// the ACL list that the Couchbase views use.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_OVERVIEW")) {
			CouchDBUpdate.getInstance().makeGlobalSearchSBList(ChannelConnectActivity.getInstance());
		} else {
			CDBOfflineDataHolder.getInstance().setAclList(gridItemsMap);
		}
		return gridItemsMap;
	}

	private String getLocalizedString(String srcString) {
		// Only REGISTRATION, Service Order and Inspection, in any case, are looked up through
		// LocalizationHelper with their label resource. Every other name is returned unchanged.
		if (srcString.equalsIgnoreCase("REGISTRATION")) {
			srcString = LocalizationHelper.getInstance()
					.getLocaleString(ChannelConnectActivity.getInstance()
							.getString(R.string.LABEL_REGISTRATION), srcString);
		} else if (srcString
				.equalsIgnoreCase("Service Order")) {
			srcString = LocalizationHelper.getInstance().getLocaleString(
					ChannelConnectActivity.getInstance().getString(
							R.string.LABEL_SERVICE_ORDER), srcString);
		} else if (srcString
				.equalsIgnoreCase("Inspection")) {
			srcString = LocalizationHelper.getInstance().getLocaleString(
					ChannelConnectActivity.getInstance().getString(
							R.string.Label_Inspection), srcString);
		}
		return srcString;
	}

	@Override
	public void OnGCMRegistrationTaskSuccess(String regId) {
		
		// A token is saved and registered with the device UID. Without one, after 4 seconds the
		// saved push channel id is saved and registered instead.
		if (regId != null) {
			PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();

			pushNotificationHandler.saveGCMRegisteredID(ChannelConnectActivity.getInstance(), regId);
			ServerRegistration ReqObj = new ServerRegistration(this);
			ReqObj.registerTokenWithServer(
					ChannelConnectActivity.getInstance(), regId,
					CommonUtilities
							.getDeviceUID(ChannelConnectActivity.getInstance()),
					"android");
		} else {
			// Fall back to the saved channel ID after a short delay
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
					pushNotificationHandler.saveGCMRegisteredID(ChannelConnectActivity.getInstance(),
							pushNotificationHandler.getSavedUAChannelID());
					ServerRegistration ReqObj = new ServerRegistration(HomeFragment.this);
					ReqObj.registerTokenWithServer(ChannelConnectActivity.getInstance(),
							pushNotificationHandler.getSavedUAChannelID(), CommonUtilities
									.getDeviceUID(ChannelConnectActivity
											.getInstance()), "android");
				}
			}, 4 * 1000);
		}
	}

	@Override
	public void onServerRegistrationCompleted(MizeResponse mizeResponse) {

		// Only a SUCCESS status, in any case, records IS_CHANNEL_ID_REGISTERED. Any other response
		// leaves the flag unchanged.
		if (mizeResponse != null && mizeResponse.getMeta() != null
				&& mizeResponse.getMeta().getStatus() != null
				&& mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
			System.out.println("#Devon onServerRegistrationCompleted  mizeResponse.getMeta().getStatus()" + mizeResponse.getMeta().getStatus());
			CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(),
					"IS_CHANNEL_ID_REGISTERED",true);
		}	
	
	}

    @Override
    public void OnGCMRegistrationTaskStarted() {
    }

    @Override
    public void OnGCMRegistrationTaskRunning() {
    }

    @Override
    public void OnGCMRegistrationTaskFailure(String msg) {
    }

    @Override
    public void onServerRegistrationStarted() {
    }

    @Override
    public void onServerRegistrationInProgress() {
    }

    @Override
    public void onNotificationsCountTaskStarted() {
        // Shows the action bar badge spinner if that view exists, otherwise the bottom bar
        // spinner, and hides the matching count text while loading.
        if (ChannelConnectActivity.getInstance().notifications_badge_progress != null)
            ChannelConnectActivity.getInstance().notifications_badge_progress.setVisibility(View.VISIBLE);
        else if (ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress != null)
            ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress.setVisibility(View.VISIBLE);

        if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
            ChannelConnectActivity.getInstance().txt_notification_badge.setVisibility(View.INVISIBLE);
        else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
            ChannelConnectActivity.getInstance().badge_layout_txt_number.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNotificationsCountTaskProgress() {

    }

    @Override
    public void onNotificationsCountTaskCompleted(MizeResponse mize_response) {
        // Reverses the loading state, with the same preference for action bar views over bottom
        // bar views.
        if (ChannelConnectActivity.getInstance().notifications_badge_progress != null)
            ChannelConnectActivity.getInstance().notifications_badge_progress.setVisibility(View.INVISIBLE);
        else if (ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress != null)
            ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress.setVisibility(View.INVISIBLE);

        if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
            ChannelConnectActivity.getInstance().txt_notification_badge.setVisibility(View.VISIBLE);
        else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
            ChannelConnectActivity.getInstance().badge_layout_txt_number.setVisibility(View.VISIBLE);

        if (mize_response != null) {
            // A SUCCESS response with a non-negative total updates the badge text unless a push
            // was opened. It always stores the count as text in PushNotificationHandler and
            // refreshes the floating menu. A non-success response shows its messages.
            if (mize_response.getMeta() != null && mize_response.getMeta().getStatus() != null && mize_response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                if (mize_response.getMeta().getTotalRecords() != null && mize_response.getMeta().getTotalRecords() >= 0) {
                    if (!IS_FROM_PUSH_NOTIFICATION) {
                        if (CommonUtilities.getInstance().isAlertsEnabled(ChannelConnectActivity.getInstance())) {
                            if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
                                ChannelConnectActivity.getInstance().txt_notification_badge.setText(String.valueOf(mize_response.getMeta().getTotalRecords()));
                            else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
                                ChannelConnectActivity.getInstance().badge_layout_txt_number.setText(String.valueOf(mize_response.getMeta().getTotalRecords()));
                        }
                        IS_FROM_PUSH_NOTIFICATION = false;
                    }
                    PushNotificationHandler.getInstance().notificationsCount = String.valueOf(mize_response.getMeta().getTotalRecords());
                    if (NavigationMenuHelper.getInstance().mFloatingMenuAdapter != null)
                        NavigationMenuHelper.getInstance().mFloatingMenuAdapter.notifyDataSetChanged();
                }
            } else if (mize_response != null && mize_response.getMeta() != null) {
                handleServiceFailure(mize_response.getMeta());
            }
        }
    }

    private void handleServiceFailure(ResponseMeta meta) {
        // Messages accumulate into errorMsg. A DEVICE_BLOCKED code raises the deactivation alert;
        // any other non-null code shows an info dialog with the messages gathered so far. For
        // example, two plain messages A and B give two dialogs, and the second lists both.
        String errorMsg = "";
        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                errorMsg += meta.getAppMessages().get(i).getShortDesc() + "\n";
                if (meta.getAppMessages().get(i).getCode() != null) {
                    if (meta.getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
                        String messageTitle = "Device Deactivated!";
                        String messageBody = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator."
                                + "\n" + meta.getAppMessages().get(i).getShortDesc();
                        String Ok = "OK";
                        AppCompatActivity parent = (AppCompatActivity) getActivity();
                        CommonUtilities.getInstance().showDeviceBlockAlert(parent, messageBody, messageTitle, messageBody, Ok);
                    } else {
                        //None of the case, just show the short-desc with dialog
                        String title = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(), com.selvimex.channelconnect.R.string.Label_INFO, com.selvimex.channelconnect.R.string.info);
                        String ok = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(), com.selvimex.channelconnect.R.string.Label_OK, com.selvimex.channelconnect.R.string.Label_OK);
                        CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), null, title, errorMsg, ok);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null) {
            // The adapter's item at this position is its cursor. Argument order matters here:
            // getSelectedSONumber moves the cursor to the tapped row first, and getSelectedAddress
            // reads the current row without moving it.
            Cursor techJobsCursor = (Cursor) parent.getItemAtPosition(position);
            if (techJobsCursor != null) {
                onMenuClickLisetner.onMenuClick(getSelectedSONumber(techJobsCursor, position), getSelectedAddress(techJobsCursor, position),
                        getSelectedPhoneNumber(techJobsCursor, position));
            }
        }
    }

    private String getSelectedSONumber(Cursor cursor, int position) {
        // Returns master_id of the row at position.
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("master_id"));
    }

    private String getSelectedPhoneNumber(Cursor cursor, int position) {
        // Returns customer_phone1 of the row at position.
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("customer_phone1"));
    }

    private String getSelectedAddress(Cursor cursor, int position) {
        String address = "";
        StringBuilder sb = new StringBuilder();
        if (cursor.getString(cursor.getColumnIndex("customer_address1")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_address1")).isEmpty() &&
                !cursor.getString(cursor.getColumnIndex("customer_address1")).contains("Address")) {
            sb.append(cursor.getString(cursor.getColumnIndex("customer_address1")));
        }
        if (cursor.getString(cursor.getColumnIndex("customer_address3")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_address3")).isEmpty() &&
                !cursor.getString(cursor.getColumnIndex("customer_address3")).contains("Address")) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_address3")));
        }
        if (cursor.getString(cursor.getColumnIndex("customer_city")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_city")).isEmpty()) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_city")));
        }
        if (Utils.getInstance().isAClient("csmd")) {
            if (cursor.getString(cursor.getColumnIndex("customer_state")) != null &&
                    !cursor.getString(cursor.getColumnIndex("customer_state")).isEmpty()) {
                sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_state")));
            }
        }
        if (cursor.getString(cursor.getColumnIndex("customer_zip")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_zip")).isEmpty()) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_zip")));
        }
        address = sb.toString();
        return address;
    }

    private void handleFailureData(String failureJson) {
        try {
            // Parses a Meta JSON and shows every short description, one per line, in an info
            // dialog when there is at least one message. Malformed JSON is only logged.
            Gson gson = new Gson();
            Meta mizeMeta = gson.fromJson(failureJson, Meta.class);
            String msg = "";
            for (int i = 0; mizeMeta != null && i < mizeMeta.getAppMessages().size(); i++)
                msg += mizeMeta.getAppMessages().get(i).getShortDesc() + "\n";

            if (mizeMeta != null && mizeMeta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(com.selvimex.service.R.string.MSG_INFO), msg, getString(com.selvimex.service.R.string.MSG_OK));
            }
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }
    }

    private String getEnableAlerts(JSONObject result) {
        // org.json's getJSONObject and getString throw when a key is missing, so a missing
        // clientProperties or enableAlerts ends in the catch block and returns null.
        try {
            if (result.getJSONObject("clientProperties") != null && result.getJSONObject("clientProperties").getString("enableAlerts") != null)
                return result.getJSONObject("clientProperties").getString("enableAlerts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getClientMetaForNewTag() {
        // Syncs client meta. On a SUCCESS response with items, it stores the ClientMeta array,
        // rebuilds the banner map and refreshes the grid. The response text arrives under
        // intent_service_result.
        SyncHandler.getInstance().syncClientMeta(ChannelConnectActivity.getInstance(), 4, "Mobile", false, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                try {
                    if (resultData != null) {
                        if (resultData.containsKey("intent_service_result") &&
                                resultData.getString("intent_service_result") != null) {
                            String result = resultData.getString("intent_service_result");
                            MizeResponse mizeResonse = new Gson().fromJson(result, MizeResponse.class);
                            if (mizeResonse != null && mizeResonse.getMeta() != null) {
                                Gson gson = new Gson();
                                if (mizeResonse.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && mizeResonse.getItems() != null) {
                                    ClientMeta[] meta = new Gson().fromJson(gson.toJson(mizeResonse.getItems()), ClientMeta[].class);
                                    CommonUtilities.getInstance().setClientMeta(meta);
                                    prepareBannerMap(meta);
                                    updateHomeGrid();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    private void prepareBannerMap(ClientMeta[] clientMeta) {
        // Maps each meta's label code to whether its active (Y) isMobileEnabled attribute holds
        // true. A true value ends the scan for that meta; any other value records false and
        // scanning continues. Metas without such an attribute get no entry, and an empty array
        // stores nothing.
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        if (clientMeta != null && clientMeta.length > 0) {
            for (int i = 0; i < clientMeta.length; i++) {
                if (clientMeta[i] != null && clientMeta[i].getAttributes() != null) {
                    List<ClientMetaAttribute> attributeList = clientMeta[i].getAttributes();
                    if (attributeList != null && attributeList.size() > 0) {
                        for (int j = 0; j < attributeList.size(); j++) {
                            if (attributeList.get(j) != null && attributeList.get(j).getCode() != null &&
                                    attributeList.get(j).getCode().equalsIgnoreCase("isMobileEnabled")
                                    && attributeList.get(j).getIsActive() != null &&
                                    attributeList.get(j).getIsActive().equalsIgnoreCase("Y")) {
                                if (attributeList.get(j).getValue() != null &&
                                        attributeList.get(j).getValue().equalsIgnoreCase("true")) {
                                    map.put(clientMeta[i].getLabelCode(), true);
                                    break;
                                } else
                                    map.put(clientMeta[i].getLabelCode(), false);
                            }
                        }
                    }
                }
            }
            CommonUtilities.getInstance().setBannerMap(map);
        }
    }

    private void displayLocationSettingsRequest(Context context) {
        // Builds a Google Play services client only for this check and disconnects it as soon as
        // the result arrives.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // Requests high-accuracy location at 10 s intervals, and at most every 5 s.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);


        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location
                        // requests here.

                        break;
                    // When the settings can be resolved, the resolution dialog is started on the
                    // activity with request code 111, so the user's answer goes to the activity's
                    // onActivityResult.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    ChannelConnectActivity.getInstance(), 111);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have
                        // no way to fix the
                        // settings so we won't show the dialog.

                        break;
                }
            }
        });
    }

    private void setServiceTypeSpinner() {
        // Requests the service request types that cross-reference to ServiceOrder from the xref
        // service.
        EntityXRef entityXRef = new EntityXRef();
        List<EntityXRefCriteria> criteriaList = new ArrayList<EntityXRefCriteria>();
        entityXRef.setType("ServiceRequestType");
        EntityXRefCriteria crcia = new EntityXRefCriteria();
        crcia.setType("ServiceEntity");
        crcia.setValue("ServiceOrder");
        criteriaList.add(crcia);
        entityXRef.setResultList(new ArrayList<EntityXRefResult>());
        entityXRef.setCriteriaList(criteriaList);

        Bundle bundle = new Bundle();
        entityXRef.setAllCatalog(false);
        bundle.putString("entityXRef", new Gson().toJson(entityXRef));
        bundle.putString("service_url", "/entityXRef/retrievexref");
        AsyncTaskListener serviceListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // Convert mize array to EntityXrefArray
                if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    // Only the first xref returned is used, and its result list becomes
                    // serviceTypeXrefList.
                    if (result.getItems() != null) {
                        Object object = result.getItems();
                        String jsonList = new Gson().toJson(object);
                        if (jsonList != null) {
                            try {
                                JSONArray EntityXrefList = new JSONArray(jsonList);
                                if (EntityXrefList.length() > 0) {
                                    JSONObject jsonObject = EntityXrefList.getJSONObject(0);
                                    if (jsonObject != null) {
                                        EntityXRef entityXRef = new Gson().fromJson(jsonObject.toString(), EntityXRef.class);
                                        serviceTypeXrefList = entityXRef.getResultList();
                                        List<String> spinnerArray = new ArrayList<String>();
                                        for (EntityXRefResult xrefResult : serviceTypeXrefList) {
                                            spinnerArray.add(xrefResult.getName());
                                        }
                                        // The placeholder is inserted at index 0 in both lists to
                                        // keep spinner positions and list indexes aligned. For
                                        // example, types A and B become placeholder, A, B, and
                                        // choosing B (position 2) filters by B's code.
                                        spinnerArray.add(0, "Select ServiceRequest");
                                        EntityXRefResult placeholderResult = new EntityXRefResult();
                                        placeholderResult.setCode("Select ServiceRequest");
                                        placeholderResult.setName("Select ServiceRequest");
                                        placeholderResult.setIsDefault("Select ServiceRequest");
                                        serviceTypeXrefList.add(0, placeholderResult);
                                        serviceTypeAdapter = new ArrayAdapter<String>((AppCompatActivity) getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                                        spinnerServiceType.setAdapter(serviceTypeAdapter);
                                    }

                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }

                }
            }
        };

        // When offline, a toast is shown and the spinner keeps any earlier adapter.
        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity()))
            new EntityXrefAsyncTaskManager((AppCompatActivity) getActivity(), bundle, serviceListener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        else
            Toast.makeText((AppCompatActivity) getActivity(), "No Internet Connection, Filter Not Loaded", Toast.LENGTH_SHORT).show();
    }

    private boolean containsBSTechActions(Attributes[] clientMetaAttributeList) {
        return true;
    }

    private void Date() {

    }

    public void loadEntityLockSB() {

        // Queries the xref service for EntityLockEntityType entries with IsLock set to Yes. A
        // non-empty result list goes to SmartBloxManager as the lock-enabled blocks; an empty or
        // null list changes nothing.
        EntityXrefListener entityLockListener = new EntityXrefListener() {
            @Override
            public void onEntityXrefCompleted(List<EntityXRefResult> resultList) {
                if (resultList != null && !resultList.isEmpty()) {
                    System.out.print("@tester Success...... ");
                    SmartBloxManager.getInstance().setEntityLockEnabledSB(resultList);
                }
            }

            @Override
            public void onEntityXrefCompleted(MizeResponse mizeResonse) {

            }


        };
        EntityXRef entityLockXref = new EntityXRef();
        entityLockXref.setAllCatalog(false);
        entityLockXref.setType("EntityLockEntityType");
        List<EntityXRefCriteria> entLockCriteriaList = new ArrayList<EntityXRefCriteria>();
        EntityXRefCriteria entLockCrcia = new EntityXRefCriteria();
        entLockCrcia.setType("IsLock");
        entLockCrcia.setValue("Yes");
        entLockCriteriaList.add(entLockCrcia);
        entityLockXref.setCriteriaList(entLockCriteriaList);
        Bundle entLockBundle = new Bundle();
        entLockBundle.putString("service_url", "/entityXRef/retrievexref");
        entLockBundle.putString("entityXRef", new Gson().toJson(entityLockXref));
        EntityXrefAsynchTask entityXrefAsynchTask = new EntityXrefAsynchTask(entityLockListener);
        entityXrefAsynchTask.processEntityXrefRequest((AppCompatActivity) getActivity(), entLockBundle);

    }
}
