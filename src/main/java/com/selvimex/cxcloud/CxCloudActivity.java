/*
 * An activity for the CX cloud app variant that changes the shared channel-connect activity's
 * theming, back navigation, fragment choice and update check. A static reference is stored before
 * parent setup and handed out by getInstance. The action bar is styled from the branding object or
 * a built-in default, then styled again from a config JSON cached in shared preferences, which
 * takes precedence. Back presses close open drawers first, then are routed by which tagged
 * fragment is visible. The update check queries Elasticsearch, compares the result with the
 * installed version and may show a dialog whose update button logs out before opening a store
 * page; the isUpdateSelected flag links that logout to the next home or login fragment request.
 */
package com.selvimex.cxcloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.genericform.VOCMainActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.channelconnect.fragment.CustomHomeFragment;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.cxcloud.fragment.CXCloudLoginFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.domain.cxcloudconfig.FeatureAdded;
import com.selvimex.domain.cxcloudconfig.Hits;
import com.selvimex.domain.cxcloudconfig.UpdateAppDetails;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.iot.R;
import com.selvimex.logouttask.LogoutTaskListener;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.registration.common.RegistrationSpecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited fields such as ll_dots, ll_indicator, branding, txtActionBarTitleView,
 * isCustomHome, isUpdateSelected and isFrmQV, which it reads or sets but does not declare.
 */
public class CxCloudActivity extends ChannelConnectActivity {

    public boolean isDemoOrgSelected = false;

    /**
     * Assigned at the start of onCreate and kept for the life of the process, so a later instance
     * replaces an earlier one.
     */
    private static CxCloudActivity activityinstance;


    @Override
    public void enablePageViewer() {
        // Hides the dot strip and then also hides the pager indicator through setPagerHome.
        ll_dots.setVisibility(View.GONE);
        setPagerHome(false);
    }

    @Override
    public void setPagerHome(boolean isnewLayout) {
        // The parameter is ignored: every call clears isCustomHome, so onBackPressed takes the
        // HomeFragment branch until something sets the flag again.
        isCustomHome = false;
        ll_indicator.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that code reached during the parent's setup that calls
        // getInstance gets this activity rather than a newly constructed object.
        activityinstance = CxCloudActivity.this;
        super.onCreate(savedInstanceState);
        // Cleared only after the parent's setup has run, so code that reads it from then on sees
        // false.
        showRightDrawer = false;
    }

    /**
     * Returns the activity stored by onCreate; if none has been stored, it constructs a plain
     * object with new and stores that instead.
     */
    public static CxCloudActivity getInstance(){

        if (activityinstance == null){
            activityinstance = new CxCloudActivity();
        }
        return activityinstance;
    }




    @Override
    protected void onResume() {

        super.onResume();

        // Checked on every resume, so portrait is applied again each time the activity comes back;
        // without the feature the orientation is left as it was.
        if (AccessControlManager.getInstance().isFeatureIncluded(RegistrationSpecs.getInstance().getActivityInstance(),
                "FEATURE_FORCE_ENABLE_PORTRAIT")) {

            CxCloudActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        }
    }

    @Override
    public void setAppTheme() {
        // Kept in the inherited field so setTitle can later read the title colour from it.
        branding = getMZBranding();

        if (branding != null) {
            try {
                // The theme is applied before any action bar styling in this branch.
                setTheme(R.style.BaseActionBarTheme);
                /**
                 *To check whether registration is Single Question or multi question
                 */
                MainActivity.getMainActivityInstance().isSingleQuestion = branding
                        .getIsSingleQuestion();
                VOCMainActivity.getMainActivityInstance().isSingleQuestion = branding
                        .getIsSingleQuestion();

                // A colour string Color.parseColor cannot read raises IllegalArgumentException and
                // a null one fails with NullPointerException; both go to the catch below, leaving
                // the theme set but the bar unstyled.
                int actionBarColor = Color.parseColor(branding.getNavBarColor());
                // Only validates the font colour; an invalid value ends in the catch below.
                Color.parseColor(branding.getFontColor());

                ColorDrawable d = new ColorDrawable(actionBarColor);
                // Only touches the action bar when the activity has one.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(d);
                    getSupportActionBar()
                            .setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.blue_actionbar_tab_indicator_cx));
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // The failure is logged and setup goes on to the cached-config step below.
                Log.e("" + CxCloudActivity.class, "no valid colors " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // With no branding, a fixed theme, dark background drawable and tab indicator from
            // resources are used.
            setTheme(com.selvimex.service.R.style.BlueActionBarTheme);
            int statusActionBarColor = getResources().getColor(R.color.status_bar_color);
            int actionBarFontColor = getResources().getColor(R.color.CC_Text_Heading_Color);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_blue_cx));

            getSupportActionBar()
                    .setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.blue_actionbar_tab_indicator_cx));
        }

        // Runs after either branch, so colours from the cached config JSON override both the
        // branding and the default styling.
        String cxcloudConfigjson =  CxCloudActivity.getInstance().getSharedPreferences(
                "CX_CLOUD_USER_PREF", MODE_PRIVATE).getString("CX_CLOUD_CONFIG_JSON",
                null);
        if(cxcloudConfigjson!=null){
            // The theme is applied through CXBranding before the colours from the same JSON are
            // set on the action bar.
            CXBranding.getInstance().setAppTheme(this, R.style.BaseActionBarTheme);
            setActionBarBGandTitleColor(cxcloudConfigjson);
        }
    }

    /**
     * Parses the JSON into hits and reads only the first hit's _source. An empty or missing nav
     * bar colour leaves the background unchanged. Any exception, such as malformed JSON or an
     * unreadable colour, is caught and printed, and every step after the failing one is skipped;
     * for example, a bad nav bar colour also stops the title colour from being set.
     */
    private void setActionBarBGandTitleColor(String cxcloudConfigjson){

        if(cxcloudConfigjson!=null) {
            try {
                ArrayList<Hits> hitsObjList = CommonUtilities.getInstance().getHitsObj(cxcloudConfigjson);
                if(hitsObjList!=null && hitsObjList.size()>0) {
                    Hits hitsObj = hitsObjList.get(0);
                    if (hitsObj != null) {
                        if (hitsObj.get_source() != null) {

                            // _source is serialised back to JSON and parsed again so that whatever
                            // object Gson produced for it becomes a typed CXCloudConfigSource.
                            CXCloudConfigSource sourceObj = new Gson().fromJson(new Gson().toJson(hitsObj.get_source()), CXCloudConfigSource.class);
                            if (sourceObj != null) {
                                if (sourceObj.getBranding() != null) {
                                    if (sourceObj.getBranding().getNavBarColor() != null && !sourceObj.getBranding().getNavBarColor().isEmpty()) {

                                        int actionBarColor = Color.parseColor(sourceObj.getBranding().getNavBarColor());
                                        ColorDrawable d = new ColorDrawable(actionBarColor);
                                        if (getSupportActionBar() != null) {
                                            getSupportActionBar().setBackgroundDrawable(d);
                                            // Tab colours are set again after the background
                                            // changes, passing null for both colour arguments.
                                            CXBranding.getInstance().setTabColors(CxCloudActivity.this, getSupportActionBar(), null, null);
                                        }
                                    }
                                    // The title colour is only set when a nav title with a text
                                    // colour exists and the title view has been created.
                                    if (sourceObj.getBranding().getNavTitle() != null && sourceObj.getBranding().getNavTitle().getTextColor() != null) {
                                        if (txtActionBarTitleView != null) {
                                            txtActionBarTitleView.setTextColor(Color.parseColor(sourceObj.getBranding().getNavTitle().getTextColor()));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is ignored completely: no text, colour or menu change happens.
        if (title != null) {
            String cxcloudConfigjson =  ChannelConnectActivity.getInstance().getSharedPreferences(
                    "CX_CLOUD_USER_PREF", MODE_PRIVATE).getString("CX_CLOUD_CONFIG_JSON",
                    null);
            // The cached config takes precedence; branding's title colour is used only when no
            // config JSON is stored.
            if(cxcloudConfigjson!=null){
                setActionBarBGandTitleColor(cxcloudConfigjson);
            }else {
                if (branding != null) {
                    if (branding.getNavBarTitleColor() != null && !branding.getNavBarTitleColor().equals("")) {
                        txtActionBarTitleView.setTextColor(Color.parseColor(branding.getNavBarTitleColor()));
                    }
                }
            }
             txtActionBarTitleView.setText(title);

            // Rebuilds the options menu so it matches the screen whose title was just set.
            invalidateOptionsMenu();

        }
    }
    @Override
    public void onBackPressed() {

        // If the Left or Right Navigation are open then close them on back pressed.
        if ((NavigationMenuHelper.getInstance().leftNavView != null && NavigationMenuHelper
                .getInstance().mDrawerLayout.isDrawerVisible(NavigationMenuHelper.getInstance().leftNavView))
                || (RightNavigationMenuHelper.getInstance().mRightDrawerLayout != null && RightNavigationMenuHelper
                .getInstance().mRightDrawerLayout
                .isDrawerVisible(RightNavigationMenuHelper.getInstance().rightNavView))) {
            // Both drawer layouts are closed even when only one is open.
            NavigationMenuHelper.getInstance().mDrawerLayout.closeDrawers();
            if (RightNavigationMenuHelper.getInstance().mRightDrawerLayout != null) {
                RightNavigationMenuHelper.getInstance().mRightDrawerLayout.closeDrawers();
            }
        } else {
            NavigationHandler navHandler = NavigationHandler.getInstance();
            // Root-level screens (organisation, home, custom home and both login screens) either
            // return to home or close the activity, rather than popping the back stack.
            if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.cxcloud.fragment.OrganizationFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.cxcloud.fragment.OrganizationFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HomeFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HomeFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomHomeFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomHomeFragment").isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.LoginFragment") != null
                            && (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.LoginFragment")).isVisible()) ||
                    (getSupportFragmentManager().findFragmentByTag("com.selvimex.cxcloud.fragment.CXCloudLoginFragment")!= null
                            && (getSupportFragmentManager().findFragmentByTag("com.selvimex.cxcloud.fragment.CXCloudLoginFragment")).isVisible())) {

                // When the login-button flag is set and the cached config allows features without
                // login, back from these screens returns to home instead of closing the app.
                if( isTrimbleLoginbtnPressed && CXBranding.getInstance().getCxCloudConfigSource()!=null
                        && CXBranding.getInstance().getCxCloudConfigSource().isHasWithOutLoginFeatures()){
                    Fragment fragmentToLaunch = null;
                    // Reuses the live home fragment singleton when there is one; otherwise
                    // getHomeFragment builds one, which also clears the tabs and, if
                    // isUpdateSelected is set, returns the login fragment instead.
                    if(isCustomHome){

                        if(CustomHomeFragment.getInstance()!=null){
                            fragmentToLaunch = CustomHomeFragment.getInstance();
                        }else{
                            fragmentToLaunch =  ChannelConnectActivity.getInstance().getHomeFragment();
                        }
                    }else{
                        if(HomeFragment.getInstance()!=null){
                            fragmentToLaunch = HomeFragment.getInstance();
                        }else{
                            fragmentToLaunch =  ChannelConnectActivity.getInstance().getHomeFragment();
                        }
                    }
                    ChannelConnectActivity.getInstance().moveToFragment(fragmentToLaunch);
                    // Pending fragment transactions are run right away so the home screen is shown
                    // before the flag is cleared.
                    navHandler.commitAndExecutePendingTrans(getSupportFragmentManager(), getSupportFragmentManager()
                            .beginTransaction());
                    // Reset so that the next back press on a root screen closes the activity.
                    isTrimbleLoginbtnPressed = false;
                }else{
                    // Without the login-button flag or the without-login features, back on a root
                    // screen leaves the activity.
                    finish();
                }

            } else if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.ProfileListFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.ProfileListFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HelpOptionsFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.HelpOptionsFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.QuickViewFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.QuickViewFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomQuickViewFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.CustomQuickViewFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment").isVisible())
                    || (getSupportFragmentManager().findFragmentByTag("com.selvimex.service.servicequote.ServiceQuoteInboxFragment") != null
                    && getSupportFragmentManager().findFragmentByTag("com.selvimex.service.servicequote.ServiceQuoteInboxFragment").isVisible()
            )) {
                // Top-level feature screens always go straight to home, whatever is on the back
                // stack.
                checkHomeFragmentInstance(navHandler);
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    Log.e("CCA", "count is > 0");
                    // Module home screens still jump to home even when back-stack entries exist,
                    // so back does not walk through their inner screens.
                    if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.channelconnect.fragment.SBDownloadsFragment").isVisible())
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.knowledgecenter.fragment.KnowledgeCenterHomeFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.knowledgecenter.fragment.KnowledgeCenterHomeFragment").isVisible())
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.schematics.fragments.SchematicsGetStartedFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.schematics.fragments.SchematicsGetStartedFragment").isVisible())
                            || ((getSupportFragmentManager().findFragmentByTag("com.selvimex.iot.fragment.SNM940ActivationFragment_1")
                            != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.iot.fragment.SNM940ActivationFragment_1")
                            .isVisible()))
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.registration.fragment.RegistrationWorkQueueFragment") !=
                            null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.registration.fragment.RegistrationWorkQueueFragment")
                            .isVisible())
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.partscatalog.fragments.PartsCatalogHomeFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.partscatalog.fragments.PartsCatalogHomeFragment")
                            .isVisible())
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderInboxFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderInboxFragment")
                            .isVisible())
                            || (getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderDashboardFragment") != null
                            && getSupportFragmentManager().findFragmentByTag("com.selvimex.partsorder.fragments.PartsOrderDashboardFragment").isVisible
                            ())) {
                        checkHomeFragmentInstance(navHandler);
                    } else {
                        // Any other screen with back-stack entries gets the parent's default back
                        // handling.
                        super.onBackPressed();
                    }
                } else {
                    Log.e("CCA", "count is 0 " + isFrmQV);
                    // With an empty back stack, the isFrmQV flag chooses between returning to
                    // quick view and returning to home.
                    if (isFrmQV) {
                        checkQuickViewFragmentInstance(navHandler);
                    } else {
                        checkHomeFragmentInstance(navHandler);
                    }
                }
            }
        }
    }

    @Override
    public Fragment getOrganizationFragment() {
        // Remove the action bar tabs.
        getSupportActionBar().removeAllTabs();
        // Tabs are removed and standard navigation mode is set before the new CXCloudLoginFragment
        // is returned, so the login screen shows no tabs.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        return new CXCloudLoginFragment();
    }

    @Override
    public Fragment getHomeFragment() {
        // Remove the action bar tabs.
        getSupportActionBar().removeAllTabs();
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        Fragment fragment = null;
        // isUpdateSelected is a one-shot flag set by the update and re-login dialogs: the first
        // home request after it returns the login fragment and clears it.
        if (isUpdateSelected) {
            fragment = getOrganizationFragment();
            isUpdateSelected = false;
        } else {
            // Since && binds tighter than ||, the result is CustomHomeFragment when a logged-in
            // non-technician has FEATURE_CC_BASE, or whenever FEATURE_CC_UPGRADED is present. For
            // example, a technician with only FEATURE_CC_UPGRADED gets CustomHomeFragment, while a
            // logged-out user with only FEATURE_CC_BASE gets HomeFragment.
            fragment = !isTechnicianLoggedIn()
                    && CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())
                    && AccessControlManager.getInstance().isFeatureIncluded(getInstance(),
                    "FEATURE_CC_BASE") || AccessControlManager.getInstance().isFeatureIncluded(getInstance(),
                    "FEATURE_CC_UPGRADED") ? new CustomHomeFragment() : new HomeFragment();
        }

        return fragment;
    }

    @Override
    public Fragment getLoginFragment() {
        Fragment fragment = null;
        // Both branches return a CXCloudLoginFragment; the update branch also clears tabs, sets
        // standard navigation and consumes isUpdateSelected.
        if (isUpdateSelected) {
            fragment = getOrganizationFragment();
            isUpdateSelected = false;
        } else {
            fragment = new CXCloudLoginFragment();
        }

        return fragment;
    }

    /**
     * Download the Updated App Details from Elasticsearch.
     */
    @Override
    public void getUpdatedAppDetails() {

        // Any failure while reading properties or starting the request is caught and printed, and
        // then no update check takes place.
        try {
            // Only the completion callback acts; the start and progress callbacks do nothing.
            ElasticRespListener elListener = new ElasticRespListener() {

                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int progressCode) {

                }

                @Override
                public void OnTaskCompleted(String response) {
                    // A null response ends the check without showing anything.
                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // The response must contain hits.hits; a missing key throws
                            // JSONException, which is caught below, and only the first hit's
                            // _source is mapped to UpdateAppDetails.
                            JSONObject hits = jsonObj.getJSONObject("hits");
                            JSONArray hitsArray = hits.getJSONArray("hits");
                            if (hitsArray != null && hitsArray.length() > 0) {
                                JSONObject hitsObj = hitsArray.getJSONObject(0);
                                JSONObject jsonObj_data = hitsObj.getJSONObject("_source");
                                Gson gson = new Gson();
                                UpdateAppDetails appDetails = gson.fromJson(jsonObj_data.toString(),
                                        UpdateAppDetails.class);
                                if (appDetails != null) {
                                    // Below the minimum supported version the mandatory dialog is
                                    // shown; a supported version with a newer release gets the
                                    // optional dialog; a supported, current version gets nothing.
                                    if (isAppSupportMinVersion(appDetails)) {
                                        if (isUpdateAvailable(appDetails)) {
                                            showUpdateAppDialog(appDetails, false);
                                        }
                                    } else {
                                        showUpdateAppDialog(appDetails, true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };

            Properties versionProp = CommonUtilities.getInstance().getServiceProperties(
                    ChannelConnectActivity.getInstance(), "appversion.properties");
            String envName = CommonUtilities.getInstance().getPropertyValueFromProperties(
                    CxCloudActivity.this, "organization_settings.properties",
                    "ENV_NAME");

            Map<String, String> headers = new HashMap<>();

            // The app code and environment name are sent as request headers; a missing property
            // key gives a null header value, which HashMap stores as given.
            headers.put("appCode", versionProp.getProperty("APP_CODE"));

            headers.put("instance", envName);

            Properties elasticprop = CommonUtilities.getInstance().getServiceProperties(
                    ChannelConnectActivity.getInstance(),
                    "elasticsearch_details.properties");

            String elasticURL = getFullURL();
            if (elasticURL != null) {
                // The credentials are read from the Elasticsearch properties file and passed
                // straight to the search handler.
                String elasticUserName = elasticprop.getProperty("ELASTIC_API_USERNAME");
                String elasticPwd = elasticprop.getProperty("ELASTIC_API_PASSWORD");

                int savedAppVersionCode = CommonUtilities.getInstance().getAppVersionCode
                        (CxCloudActivity.this);
                // A saved version code of 0 means none has been stored yet: the first run only
                // saves the current code and skips the query, so checks start from the next call.
                if (savedAppVersionCode == 0) {
                    CommonUtilities.getInstance().saveAppVersionCode(CxCloudActivity.this);
                } else {
                    // The request URL comes from a second getFullURL call, not from the elasticURL
                    // value checked above.
                    ElasticSearchHandler.getInstance().getData(ChannelConnectActivity.getInstance(),
                            getFullURL(), "search", false, -1, elasticUserName,
                            elasticPwd, headers, elListener);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a dialog with a single Logout button that cannot be dismissed by back or by tapping
     * outside.
     */
    public void showUpdateReLoginDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(com.selvimex.bluestar.R.string.update_re_login_msg);
        builder.setCancelable(false);

        builder.setPositiveButton("Logout",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before logging out so the next home or login fragment
                        // request returns the login fragment.
                        isUpdateSelected = true;
                        NavigationMenuHelper.getInstance().doLogOut();
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();

    }


    @Override
    public void showUpdateAppDialog(final UpdateAppDetails updateAppDetails, boolean
            isMandatory) {
        // The dialog is built on MainActivity's instance as its context, not on this activity, and
        // starts non-cancelable.
        final Dialog dialog = new Dialog(MainActivity.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(com.selvimex.bluestar.R.layout.update_app_layout);
        Button remindLaterButton = (Button) dialog.findViewById(com.selvimex
                .bluestar.R.id.btnRemindLater);
        Button updateNowButton = (Button) dialog.findViewById(com.selvimex
                .bluestar.R.id.btnUpdateNow);
        Button btnexit = (Button) dialog.findViewById(com.selvimex.bluestar.R.id.btnexit);
        TextView versionNoVal = (TextView) dialog.findViewById(com.selvimex
                .bluestar.R.id.txtVersionNoVal);
        TextView featuresAddedTxt = (TextView) dialog.findViewById(com.selvimex
                .bluestar.R.id.txtFeaturesAdded);
        TextView titleNameText = (TextView) dialog.findViewById(com.selvimex
                .bluestar.R.id.txtTitleName);
        TextView newFeaturesTitle = (TextView) dialog.findViewById(com.selvimex
                .bluestar.R.id.txtNewFeatureTitle);
        TextView mandatoryHint = (TextView) dialog.findViewById(com.selvimex
                .bluestar.R.id.txtMandatoryHint);

        ImageView appIcon = (ImageView) dialog.findViewById(com.selvimex
                .bluestar.R.id.app_icon);
        // Hidden here and also in the mandatory branch; nothing below makes it visible, so the
        // dialog shows no remind-later option.
        remindLaterButton.setVisibility(View.GONE);

        if (updateAppDetails != null) {
            try {
                versionNoVal.setText(updateAppDetails.getVersionName());
                // Each label uses the localised server text, with a string resource as the
                // default.
                String title = LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getTitle(), getResources().getString(com.selvimex.bluestar.R.string.NEW_UPDATE_AVAIL));
                titleNameText.setText(title);
                String remindButtonString = LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getRemindMeButton(), getResources().getString(com
                        .selvimex.bluestar.R.string.REMIND_LATER));
                remindLaterButton.setText(remindButtonString);
                String updateNowButtonString = LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getUpdateNowButton(), getResources().getString(com
                        .selvimex.bluestar.R.string.UPDATE_NOW));
                updateNowButton.setText(updateNowButtonString);
                String newFeaturesString = LocalizationHelper.getInstance().getLocaleString(updateAppDetails.getDescName(), getResources().getString(com
                        .selvimex.bluestar.R.string.WHATS_NEW));
                newFeaturesTitle.setText(newFeaturesString);

                // A null feature list throws and is caught below; labels set before that point
                // stay, and the button listeners are still attached because they are set outside
                // the try.
                int featuresSize = updateAppDetails.getNewFeatures().size();
                StringBuilder newFeatures = new StringBuilder();
                for (int k = 0; k < featuresSize; k++) {
                    if (updateAppDetails.getNewFeatures().get(k).getFeature() != null) {
                        // Builds one ". feature" line per non-null entry; for example, features A,
                        // null, B give ". A\n. B\n".
                        newFeatures.append(". " + updateAppDetails.getNewFeatures().get(k).getFeature() + "\n");
                    }
                }
                featuresAddedTxt.setText(newFeatures.toString());

                // Shows the installed app's own launcher icon in the dialog.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                        0);
                Drawable img = packageInfo.applicationInfo.loadIcon(getPackageManager());
                appIcon.setImageDrawable(img);

                // The mandatory form shows the hint and the exit button, and keeps the dialog
                // non-cancelable so the user must update or leave.
                if (isMandatory) {
                    dialog.setCancelable(false);
                    if (updateAppDetails.getMinSupportedVersion() != null) {
                        String mandatory_hint = LocalizationHelper.getInstance().
                                getLocaleString(updateAppDetails.getMinSupportedVersion().getMandatoryHint(),
                                        getResources().getString(com.selvimex.bluestar.R.string.MANDATORY_HINT));
                        mandatoryHint.setText(mandatory_hint);
                    }
                    mandatoryHint.setVisibility(View.VISIBLE);
                    remindLaterButton.setVisibility(View.GONE);
                    btnexit.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        btnexit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exit finishes whichever activity getInstance returns.
                getInstance().finish();
            }
        });

        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before logout so the login fragment is shown afterwards, and the
                // dialog is closed before the logout starts.
                isUpdateSelected = true;
                dialog.dismiss();
                // The store page opens from the logout callback, so it waits until logout has
                // finished; the response itself is not inspected.
                NavigationMenuHelper.getInstance().doLogOut(new LogoutTaskListener() {
                    @Override
                    public void onDoLogoutService(MizeResponse response) {
                        if (updateAppDetails.isStoreBuild()) {
                            String appPackageName = getPackageName();
                            try {
                                // A store build opens a fixed store listing; if no app can handle
                                // that intent, a listing built from this app's package name is
                                // tried, and any other failure is printed.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.fieldservice")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                                        ".google.com/store/apps/details?id=" + appPackageName)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A non-store build opens the store URL given in the update
                                // details.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateAppDetails.getStoreUrl())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        // A transparent window background lets only the layout's own drawn content show around its
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }


}
