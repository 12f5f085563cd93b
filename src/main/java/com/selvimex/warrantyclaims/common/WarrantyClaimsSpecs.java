package com.selvimex.warrantyclaims.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

/**
 * Singleton holding the activity, container and drawer of the warranty claim screens. initSpecs
 * opens the claims overview with FEATURE_OVERVIEW, else the claims inbox; initNewSpecs opens the inbox.
 */
public class WarrantyClaimsSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.warrantyclaims.fragment.WarrantyClaimsInboxFragment";

    private static WarrantyClaimsSpecs instance = new WarrantyClaimsSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "SB_WARRANTY";

    // The claim screen definition and branding, as stored by the meta download of SB_NAME.
    public MZMetaSummary warrantySummaryMetaObj;
    public ComponentStyle compStyle;

    private WarrantyClaimsSpecs() {
    }

    public static WarrantyClaimsSpecs getInstance() {
        return instance;
    }

    public void initSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        if (AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_smartBlox_src", SB_NAME);
            NavigationHandler.getInstance().navigateToFragment(container_ID, activityInstance.getSupportFragmentManager(),
                    activityInstance.getSupportFragmentManager().beginTransaction(), activityInstance.getSupportFragmentManager().getFragmentFactory()
                            .instantiate(activityInstance.getClassLoader(), "com.selvimex.warrantyclaims.fragment.WarrantyOverviewFragment"), bundle);
        } else {
            openFirstScreen(null);
        }
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        setSpecs(activityInstance, container_ID, null, null);
        openFirstScreen(data);
    }

    // Keeps the screen's activity, container and drawer, and leaves the shared action bar in
    // standard mode.
    private void setSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        this.container_ID = container_ID;
        this.mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        if (mDrawerLayout != null)
            this.mDrawerLayout = mDrawerLayout;
        if (mLeftDrawerList != null)
            this.mLeftDrawerList = mLeftDrawerList;
        ActionBar actionBar = activityInstance.getSupportActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    // Opens the warranty claims inbox in the container; the screen reads its options from the bundle,
    // and its card format from the inbox definition of SB_NAME (sb_name + URL).
    private void openFirstScreen(Bundle data) {
        if (data == null)
            data = new Bundle();
        data.putString("sb_name", SB_NAME);
        data.putString("entityName", "Claim");
        data.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        loadStoredMeta(activityInstance);
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), data != null ? data : new Bundle());
    }


    // True when the stored <storage name of SB_NAME>_<storageModule> (META_JSON, COMP_STYLE ...) is
    // not empty; the definition and branding are then kept here too.
    public boolean checkForCachedData(String storageModule) {
        if (activityInstance == null)
            return false;
        String value = new OfflineDataHelper().getEntityFromDB(activityInstance, Utils.getInstance().getMetaStorageName(activityInstance, SB_NAME) + "_" + storageModule);
        if (value == null || value.isEmpty())
            return false;
        loadStoredMeta(activityInstance);
        return true;
    }

    private boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_COMP_STYLE");
        if (meta != null && !meta.isEmpty())
            warrantySummaryMetaObj = new Gson().fromJson(meta, MZMetaSummary.class);
        if (style != null && !style.isEmpty())
            compStyle = new Gson().fromJson(style, ComponentStyle.class);
        return meta != null && !meta.isEmpty();
    }

    // Downloads the definition, inbox format and branding of claims (three answers), then tells
    // the listener whether the definition is now stored.
    public void downloadMetaData(final AppCompatActivity activity, Bundle args, final DownloadListener listener) {
        listener.onDownloadStarted();
        CacheHandler.getInstance().downloadCompleteClaimMeta(activity, false, new ResultReceiver(new Handler()) {
            int answers = 0;

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers++;
                listener.onDownloadProgress(answers * 100 / 3);
                if (answers == 3)
                    listener.onDownloadCompleted(loadStoredMeta(activity), null);
            }
        });
    }

    public AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public AppCompatActivity getMainActivityInstance() {
        return mainActivityInstance;
    }

    public int getContainerID() {
        return container_ID;
    }

    public int getContainer_ID() {
        return container_ID;
    }

    public int getMainContainer_ID() {
        return mainContainer_ID;
    }
}
