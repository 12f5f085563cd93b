package com.selvimex.locator.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Singleton holding the activity, container and drawer of the dealer locator screens.
 */
public class LocatorSpecs {

    private static LocatorSpecs instance = new LocatorSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    private LocatorSpecs() {
    }

    public static LocatorSpecs getInstance() {
        return instance;
    }

    public void initLocatorSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initLocatorSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initLocatorSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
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

    // The dealer locator is not in this tree yet: the module opens it here.
    private void openFirstScreen(Bundle data) {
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
