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

/**
 * Home screen fragment. It hosts the home grid, the technician job dashboard and push
 * registration. onCreateView stores each new instance in the static homeFragment field.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener,
        ServerRegistrationListener, PushNotificationConstants, Constants, Access_Control_Key_Constants,
        NotificationsCountTaskListener, AdapterView.OnItemClickListener {
    public TextView home_fragment_header;
    public static HomeFragment homeFragment;
    public HomeGridAdapter gridAdapter;
    public LinearLayout ll_main;
    public TextView circle_Indicator1, circle_Indicator2, circle_Indicator3, leftArrow, rightArrow;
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
    private String tenantId;
    private Bundle bundle;
    public MZVerticalGridview homegridview;
    private boolean bluestar;
    private TechnicianJobListAdapter jobListAdapter;
    private HorizontalListView techJobStatusList;
    private Spinner spinnerServiceType;
    private ServiceEntity serviceEntity;
    private ArrayList<HomeList> techJobsList;
    private List<EntityXRefResult> serviceTypeXrefList;
    private ArrayAdapter serviceTypeAdapter;
    private Dialog cardActionDialog;
    private JSONArray actionsArray;
    private TechDashboardDataSource dashboardDataSource;
    private ProgressBar statusListProgress;
    private SimpleDateFormat dateFormat;
    private TextView icon_dropdown;
    private SwipeRefreshLayout refresh_home_grid;
    private String startTime;
    private String endTime;
    JobStatusListAdapter statusListAdapter;
    List<SearchRequestAttribute> techJobCriteriaAttr;
    ResultAttribute[] techJobResultAttr;
    public final NavigationHandler navigationHandler = NavigationHandler.getInstance();
    public final int SMART_BLOCK_ITEM_SRC = 0;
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
    public boolean IS_FROM_PUSH_NOTIFICATION = false;
    /**
     * The service type filter starts at "All".
     */
    private String selectedType = "All";
    boolean isLoggedIn = false;

    // Opens the selected technician job as a service order
    OnTechJobMenuClickLisetner onMenuClickLisetner = new OnTechJobMenuClickLisetner() {
        @Override
        public void onMenuClick(String itemId, String action, String status) {
            // The job's itemId is opened as a SERVICE_ORDER. The action and status arguments are
            // not used here.
            new SBNavUtils().openItemFromSB((AppCompatActivity) getActivity(), "SERVICE_ORDER", itemId, 3, "");
        }
    };

    private boolean isShowingAllJobs = false;
    private boolean isShowingWeekJobs = false;
    private final String BS_TECH_ACTION_ALLOCATED = "Allocated";
    private final String BS_TECH_ACTION_WRK_STRTD = "Work Started";
    private final String BS_TECH_ACTION_MTR_PNDG = "Material Pending";
    /**
     * Starts at 0, the first entry of the status list.
     */
    int selectedStatusPosition = 0;
    long currentTimeStamp = 0;
    /**
     * Returns the instance stored by the latest onCreateView, or null if no view has been created
     * yet.
     */
    public static HomeFragment getInstance() {
        return homeFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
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
        bundle = getArguments();
        homeFragment = HomeFragment.this;
        // homegridview stays null while loadEntityLockSB runs. It is assigned from the layout only
        // afterwards.
        homegridview = null;
        loadEntityLockSB();
        homegridview = (MZVerticalGridview) rootView.findViewById(R.id.homegridview);

        bluestar = Utils.getInstance().isAClient("bluestar");

        refresh_home_grid = (SwipeRefreshLayout) rootView.findViewById(R.id.ll_refreshHomegrid);

        typeFace = Typeface.createFromAsset(
                ((AppCompatActivity) getActivity()).getAssets(),
                "fonts/ccmize.ttf");

        techFragment = (View) rootView.findViewById(R.id.techFragmet);

        // Prefixes the tenant id with "tenantId", e.g. tenant 42 gives "tenantId42".
        tenantId = "tenantId"
                + CommonUtilities.getInstance().getTenantId(
                ChannelConnectActivity.getInstance());

        // Mode 0 is Context.MODE_PRIVATE. An absent LOGGEDIN key counts as logged out.
        SharedPreferences pref = getActivity().getSharedPreferences("USER_PREF", 0);
        isLoggedIn = pref.getBoolean("LOGGEDIN", false);

        dateFormat = DateFormatManager.getDateFormatForLocale(((AppCompatActivity)getActivity()));

        checkUpgradedFlag(rootView);

        updateHomeGrid();

        CommonUtilities.getInstance().saveLaunchDate(((AppCompatActivity)getActivity()));

        // Set before loadTechnicianDashboard so that call starts with the all-jobs flag on.
        isShowingAllJobs = true;
        loadTechnicianDashboard();

        initSwipeToRefresh();

        // Stored app properties are parsed only when the holder is still empty. If the stored JSON
        // is null or malformed, the holder stays null.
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
        // Either the activity shows the client image, or the branding icon is loaded at 120x120
        // with a placeholder. The icon is loaded only when both the branding object and its icon
        // are present.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CLIENT_IMG_ACTIONBAR")) {
            ChannelConnectActivity.getInstance().setClientImageOnactionBar();
        } else {
            if (CXBranding.getInstance().getBrandingObj() != null && CXBranding.getInstance().getBrandingObj().getNavAndroidIcon() != null) {
                Glide.with(((AppCompatActivity) getActivity()))
                        .load(CXBranding.getInstance().getBrandingObj().getNavAndroidIcon()).override(120,
                        120).placeholder(R.drawable.progressbar_drawable_small).into(ChannelConnectActivity.getInstance().txtActionBar_appicon);
            }
        }

        initializeViews(rootView);

        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "USE_COUCHDB")) {
            setupCouchDB(true);
        }

        ll_main = (LinearLayout) rootView.findViewById(R.id.ll_main);
        // The main layout gets a plain white background when the background-image feature is off,
        // or when the second feature key in this condition is on.
        if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_BACKGROUND_IMAGE") || AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT"))
            ll_main.setBackgroundColor(ChannelConnectActivity.getInstance()
                    .getResources().getColor(R.color.white));


        /* Send the push registration to the server after login */

        if (AccessControlManager.getInstance().isFeatureIncluded(
                ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION")) {

            // Push registration happens only when the push feature is included,
            // NOTIFICATIONS_RETRIEVE is allowed and the user is logged in.
            if (AccessControlManager.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)) {

                // get the gcm reg ID
                PushNotificationHandler.getInstance().GCMRegisteredID = PushNotificationHandler
                        .getInstance().getGCMRegisteredID(ChannelConnectActivity.getInstance());

                System.out.println("#Alex isLogeedin:"+isLoggedIn);

                // The channel id can be null until UAirship has taken off. A stored
                // IS_CHANNEL_ID_REGISTERED of true skips registration entirely.
                String ccUserChannelId = UAirship.shared().getPushManager().getChannelId();
                boolean isAlreadyRegistered = pref.getBoolean("IS_CHANNEL_ID_REGISTERED", false);

                if (isLoggedIn) {

                    if (ccUserChannelId != null) {
                        if (!isAlreadyRegistered)
                        doServerRegistration(ccUserChannelId);

                    } else {
                        // With no channel id, takeoff is started and registration is retried once
                        // after 4000 ms. The retry reads the channel id again at that moment and
                        // does not check IS_CHANNEL_ID_REGISTERED.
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
        CXBranding.getInstance().setButtonColor(ChannelConnectActivity.getInstance(), ChannelConnectActivity.button_login);

        ChannelConnectActivity.button_login
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag is set before the login fragment is shown, so the activity can
                        // tell this login came from this button.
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
                // Only a logged-in user with a connection waits for client meta inbox data before
                // navigating. If the user is offline or logged out, navigation happens at once
                // with whatever is stored locally.
                if (isLoggedIn == true) {
                    if (ConnectionManager.getInstance().isInternetAvailable(((AppCompatActivity)getActivity()) )) {
                        ArrayList<DataObject> clientMetaDataResult=null;
                        // The tenant id is passed as its decimal string, so tenant 42 becomes
                        // "42".
                        clientMetaDataResult = (ArrayList) SyncHandler.getInstance().getClientMetaInboxData(getActivity(), Long.toString(CommonUtilities.getInstance().getTenantId((AppCompatActivity)getActivity()).longValue()));
                        if(clientMetaDataResult !=null && clientMetaDataResult.size()>0) {
                            navigateTosmartBlock(view, position, id);
                        } else {
                            // The dialog is made non-cancelable so the user cannot leave it while
                            // syncClientMeta runs. It is closed only by the result callback.
                            final ProgressDialog progressDialog = new ProgressDialog((AppCompatActivity)getActivity());
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setMessage(ChannelConnectActivity.getInstance().getResources()
                                    .getString(R.string.COMMON_TXT_LOADING_PLS_WAIT));
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            // The Handler is created on the UI thread during the click, so
                            // onReceiveResult also runs on that thread. This lets it dismiss the
                            // dialog and navigate.
                            SyncHandler.getInstance().syncClientMeta(((AppCompatActivity) getActivity()), 2, "Web", new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    // This runs for every resultCode, so navigation still proceeds
                                    // when the sync reports a failure.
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

        // Without login, the locator screen shows the login button and hides the first two
        // indicators and both arrows. The third indicator keeps its visibility.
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

        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);

        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_ORGANIZATION_SCREEN"))
            ChannelConnectActivity.getInstance().setAppTheme();

        //Code added to modify the title of the Home and the selected Item in Drawer on the homeFragment
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null && CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle() != null) {
            ChannelConnectActivity.getInstance().setTitle(CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle());
            NavigationMenuHelper.getInstance();
            NavigationMenuHelper.mSelectedItemName = CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle();
        }

        applyBranding();



        /**
         * Apply the branded background to the logout button and update
         * the login and Logout state changes
         */

        if (NavigationMenuHelper.getInstance().Logout != null){
            // The default logout selector uses the logout color and orange. A branded button color
            // replaces both states. Color.parseColor throws IllegalArgumentException for strings
            // it cannot parse; "#1A2B3C" is accepted.
            StateListDrawable logoutSelector = MZSelector.getInstance().getBackgroundSelector(ChannelConnectActivity.getInstance().getResources().getColor(R.color.left_menu_btn_logout_Color), ChannelConnectActivity.getInstance().getResources().getColor(R.color.orange));
            if (CXBranding.getInstance().getBrandingObj() != null && CXBranding.getInstance().getBrandingObj().getButtonBranding() != null && CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor() != null) {
                StateListDrawable normalAndPressedStates = MZSelector.getInstance().getBackgroundSelector(Color.parseColor(CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor()), Color.parseColor(CXBranding.getInstance().getBrandingObj().getButtonBranding().getButtonBgColor()));
                logoutSelector = normalAndPressedStates;
            }
            NavigationMenuHelper.getInstance().Logout.setBackground(logoutSelector);
            // Runs only when the drawer's Logout view exists.
            NavigationMenuHelper.getInstance().handleLogoutBehaviour();
        }
        // Client meta is fetched only when the banner feature is on and none is cached yet.
        if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CLIENT_META_FOR_BANNER") && CommonUtilities.getInstance().getClientMeta() == null) {
            getClientMetaForNewTag();
        }
        return rootView;
    }

    /**
     * initialize the swipe to refresh
     */
    private void initSwipeToRefresh() {
        // Non-technicians always get swipe-to-refresh on the home grid. When the client flag read
        // in onCreateView is set, it is enabled for technicians too. A non-technician with that
        // flag reaches swipeToRefreshHomeGrid twice.
        if (!isTechnician()) {
            swipeToRefreshHomeGrid();
        }
        if(bluestar){
            swipeToRefreshHomeGrid();
        }
    }


}
