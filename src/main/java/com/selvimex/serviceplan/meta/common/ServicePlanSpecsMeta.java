package com.selvimex.serviceplan.meta.common;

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
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.cache.CacheHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the service plan screens; each init
 * opens the service plan inbox in the container.
 */
public class ServicePlanSpecsMeta {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.serviceplan.meta.fragment.ServicePlanInboxFragment";

    private static ServicePlanSpecsMeta instance = new ServicePlanSpecsMeta();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "SERVICE_PLAN";

    // The plan screen definition and branding, as stored by the meta download of SB_NAME.
    public MZMetaSummary servicePlanMetaSummeryObj;
    public ComponentStyle compStyle;

    private ServicePlanSpecsMeta() {
    }

    public static ServicePlanSpecsMeta getServicePlanSpecsInstance() {
        return instance;
    }

    public void initServicePlanSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initServicePlanSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initServicePlanSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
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

    // Opens the service plan inbox in the container; the screen reads its options from the bundle,
    // and its card format from the inbox definition of SB_NAME (sb_name + URL). The plan screens
    // need the definition and branding: they are downloaded when not stored yet.
    private void openFirstScreen(Bundle data) {
        final Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", Constants.SB_SERVICE_PLAN_WQ_ENTITY_NAME);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        if (!loadStoredMeta(activityInstance)) {
            final AppCompatActivity activity = activityInstance;
            CacheHandler.getInstance().downloadCompleteSRVCPLN_Meta(activity, false, new ResultReceiver(new Handler()) {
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


    // True when the plan definition is stored; it and the branding are then kept here.
    public boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_COMP_STYLE");
        if (style != null && !style.isEmpty())
            compStyle = new Gson().fromJson(style, ComponentStyle.class);
        if (meta == null || meta.isEmpty())
            return false;
        servicePlanMetaSummeryObj = new Gson().fromJson(meta, MZMetaSummary.class);
        return true;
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
