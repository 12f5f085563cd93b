package com.selvimex.service.servicequote.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONObject;

/**
 * Singleton holding the activity, container and drawer of the service quote screens; each init
 * opens the service quote inbox in the container.
 */
public class ServiceQuoteSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.service.servicequote.ServiceQuoteInboxFragment";

    private static ServiceQuoteSpecs instance = new ServiceQuoteSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "SERVICE_QUOTE";

    // A quote is edited on the service order screen, so it uses the service order definition and
    // branding (stored under SERVICE_ORDER).
    public MZMetaSummary serviceOrderMetaSummeryObj;
    public ComponentStyle compStyle;

    private ServiceQuoteSpecs() {
    }

    public static ServiceQuoteSpecs getInstance() {
        return instance;
    }

    public void initServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initServiceQuoteSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openFirstScreen(data);
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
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
        // the quote inbox downloads its records through the order block's activity
        com.selvimex.service.serviceorder.common.ServiceOrderSpecs.getInstance().activityInstance = activityInstance;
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

    // Opens the service quote inbox in the container with the quote card format (sq_inbox_meta.json).
    private void openFirstScreen(Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", "ServiceQuote");
        try {
            args.putString("LOCAL_JSON", new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activityInstance, "sq_inbox_meta.json"))
                    .getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The quote screens opened from the inbox need the (service order) definition and branding.
        if (!isCacheAvailable()) {
            final AppCompatActivity activity = activityInstance;
            CacheHandler.getInstance().downloadCompleteSOMeta(activity, false, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    loadStoredMeta(activity);
                }
            });
        }
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), args);
    }

    // True when the service order definition and branding are stored; they are then kept here too.
    public boolean isCacheAvailable() {
        return loadStoredMeta(activityInstance);
    }

    private boolean loadStoredMeta(AppCompatActivity context) {
        if (context == null)
            return false;
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, "SERVICE_ORDER") + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, "SERVICE_ORDER") + "_COMP_STYLE");
        if (meta == null || meta.isEmpty() || style == null || style.isEmpty())
            return false;
        serviceOrderMetaSummeryObj = new Gson().fromJson(meta, MZMetaSummary.class);
        compStyle = new Gson().fromJson(style, ComponentStyle.class);
        return true;
    }

    // Downloads the service order definition, inbox format and branding, then tells the listener
    // whether the definition is now stored.
    public void downloadRequiredMetaData(final AppCompatActivity activity, Bundle args, final DownloadListener listener) {
        listener.onDownloadStarted();
        CacheHandler.getInstance().downloadCompleteSOMeta(activity, false, new ResultReceiver(new Handler()) {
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
