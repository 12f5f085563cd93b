package com.selvimex.support.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.support.meta.common.SupportSpecsMeta;
import android.graphics.Typeface;

import com.selvimex.CommonUtilities;

import java.util.Properties;

/**
 * Singleton holding the activity, container, drawer and support type of the support request
 * screens; init opens the support inbox for that type (through SupportSpecsMeta).
 */
public class SupportSpecs {

    private static SupportSpecs instance = new SupportSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    // 0 = product support (SB_SUPPORT), 1 = parts support (SB_PARTS_SUPPORT).
    public int supportType = 0;
    public String supportTypeSrc = "SB_SUPPORT";
    public Properties support_entities_properties;
    public Properties support_service_properties;
    public Typeface typeFace;

    private SupportSpecs() {
    }

    public static SupportSpecs getInstance() {
        return instance;
    }

    public void initSupportSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, int supportType) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        this.supportType = supportType;
        this.supportTypeSrc = supportType == 1 ? "SB_PARTS_SUPPORT" : "SB_SUPPORT";
        this.typeFace = Typeface.createFromAsset(activityInstance.getAssets(), "fonts/ccmize.ttf");
        this.support_entities_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "entity_names.properties");
        this.support_service_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "support_services.properties");
        // The inbox is the one of the meta-driven screens: that holder gets the same values,
        // fetches the support definitions and opens it.
        SupportSpecsMeta.getInstance().initSupportSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, supportType);
    }

    public int getSupportType() {
        return supportType;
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
