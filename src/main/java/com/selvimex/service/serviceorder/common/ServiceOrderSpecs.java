package com.selvimex.service.serviceorder.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import android.content.Context;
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

import java.util.Properties;

/**
 * Singleton holding the activity, container and drawer of the service order screens; each init
 * opens the service order inbox in the container.
 */
public class ServiceOrderSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.service.serviceorder.ServiceOrderInboxFragment";

    private static ServiceOrderSpecs instance = new ServiceOrderSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "SERVICE_ORDER";

    // The service order screen definition and branding, once downloaded (downloadRequiredMetaData)
    // or found stored (isCacheAvailable).
    public MZMetaSummary serviceOrderMetaSummeryObj;
    public ComponentStyle compStyle;

    private ServiceOrderSpecs() {
    }

    public static ServiceOrderSpecs getInstance() {
        return instance;
    }

    public void initServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initServiceOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openFirstScreen(data);
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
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

    // Opens the service order inbox in the container; the screen reads its options from the bundle,
    // and its card format from the inbox definition of SB_NAME (sb_name + URL).
    private void openFirstScreen(Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", "ServiceOrder");
        args.putString("URL", getInboxURL(activityInstance, SB_NAME));
        // The order screens opened from the inbox need the definition and branding too.
        if (!isCacheAvailable()) {
            final AppCompatActivity activity = activityInstance;
            CacheHandler.getInstance().downloadCompleteSOMeta(activity, false, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    loadStoredMeta(activity);
                }
            });
        }
        openScreen(activityInstance, FIRST_SCREEN, args);
    }

    private void openScreen(AppCompatActivity activity, String fragmentClass, Bundle args) {
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(),
                activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activity.getClassLoader(), fragmentClass), args);
    }

    // The inbox definition's URL of a module (elastic_meta_urls.properties, %IC%/%TID%/%SBN% filled).
    public static String getInboxURL(Context context, String sbName) {
        Properties urls = CommonUtilities.getInstance().getServiceProperties(context, "elastic_meta_urls.properties");
        String base = urls != null ? urls.getProperty("ELASTIC_BASE_URL", "") : "";
        String path = urls != null ? urls.getProperty("ELASTIC_INBOX_SERVICE_URL", "meta-form-inbox/inbox/_search") : "meta-form-inbox/inbox/_search";
        return (base + path).replace("%IC%", String.valueOf(Utils.geteInstallationCode(context)))
                .replace("%TID%", String.valueOf(CommonUtilities.getInstance().getTenantId(context)))
                .replace("%SBN%", sbName);
    }

    // Sets only the activity and container, for screens opened from the service overview.
    public void initCommonSOSpecs(AppCompatActivity activityInstance, int container_ID) {
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        this.container_ID = container_ID;
        this.mainContainer_ID = container_ID;
    }

    // True when the service order definition and branding are stored; they are then kept here too.
    public boolean isCacheAvailable() {
        return loadStoredMeta(activityInstance);
    }

    private boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_COMP_STYLE");
        if (meta == null || meta.isEmpty() || style == null || style.isEmpty())
            return false;
        serviceOrderMetaSummeryObj = new Gson().fromJson(meta, MZMetaSummary.class);
        compStyle = new Gson().fromJson(style, ComponentStyle.class);
        return true;
    }

    // Downloads the definition, inbox format and branding of service orders (three answers), then
    // tells the listener whether the definition is now stored.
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

    // The customers with PMS tickets (overview "PMSTickets").
    public void loadPMSTicketsCustomers(AppCompatActivity activity) {
        Bundle args = new Bundle();
        args.putString("sb_name", "Bulk CheckList");
        args.putString("entityName", "BulkInspectionForm");
        args.putString("URL", getInboxURL(activity, "Bulk CheckList"));
        openScreen(activity, "com.selvimex.service.serviceorder.PMSTicketsCustomerFragment", args);
    }

    // The PMS tickets of one branch (a tapped customer), listed with their inbox format.
    public void downloadPMSTicketsInboxJson(AppCompatActivity activity, String branchCode) {
        Bundle args = new Bundle();
        args.putString("sb_name", "PMSTickets");
        args.putString("entityName", "PMSTickets");
        args.putString("URL", getInboxURL(activity, "PMSTickets"));
        args.putString("id", branchCode);
        openScreen(activity, "com.selvimex.service.serviceorder.PMSTicketsInboxFragment", args);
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
