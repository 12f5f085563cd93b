package com.selvimex.partsorder.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import android.content.Context;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.Properties;

/**
 * Singleton holding the activity, container and drawer of the parts order screens; each init
 * opens the parts order get-started screen (with FEATURE_OVERVIEW, unless coming from the cart)
 * or the parts order inbox in the container (with the cart options the caller passes).
 */
public class PartsOrderSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.partsorder.fragments.PartsOrderInboxFragment";

    private static PartsOrderSpecs instance = new PartsOrderSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "PURCHASE_ORDER";
    // With FEATURE_OVERVIEW the module opens on its get-started screen.
    private static final String OVERVIEW_SCREEN = "com.selvimex.parts.PartsOrderOverViewFragment";

    // The parts order screen definition and branding, as stored by the meta download of SB_NAME.
    public MZMetaSummary purchaseOrderSummaryMetaObj;
    public ComponentStyle compStyle;

    private PartsOrderSpecs() {
    }

    public static PartsOrderSpecs getInstance() {
        return instance;
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initPartsOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        loadStoredMeta(activityInstance);
        if (AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")
                && (data == null || !data.getBoolean("FROM_CART"))) {
            Bundle args = new Bundle();
            args.putString("sb_name", SB_NAME);
            args.putString("entityName", "PurchaseOrderWQ");
            openScreen(OVERVIEW_SCREEN, args);
        } else {
            openFirstScreen(data);
        }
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

    // Opens the parts order inbox in the container; the screen reads its options from the bundle.
    // Its card format comes from the inbox definition of SB_NAME (sb_name + URL), its records from
    // the entity entityName.
    private void openFirstScreen(Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        if (args.getString("entityName") == null)
            args.putString("entityName", "PurchaseOrderWQ");
        openScreen(FIRST_SCREEN, args);
    }

    private void openScreen(String fragmentClass, Bundle args) {
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), fragmentClass), args);
    }


    // Keeps the stored definition and branding of SB_NAME here, when the meta download stored them.
    private void loadStoredMeta(Context context) {
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, SB_NAME) + "_COMP_STYLE");
        if (meta != null && !meta.isEmpty())
            purchaseOrderSummaryMetaObj = new Gson().fromJson(meta, MZMetaSummary.class);
        if (style != null && !style.isEmpty())
            compStyle = new Gson().fromJson(style, ComponentStyle.class);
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
