package com.selvimex.partscatalog.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Singleton holding the activity, container and drawer of the parts catalog screens.
 */
public class PartsCatalogSpecs {

    private static PartsCatalogSpecs instance = new PartsCatalogSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    private PartsCatalogSpecs() {
    }

    public static PartsCatalogSpecs getInstance() {
        return instance;
    }

    public void initPartsCatalogSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initPartsCatalogSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initPartsCatalogSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openFirstScreen(data);
    }

    // Used by screens of other blocks (part information) that show catalog pages in their own
    // container.
    public void initPartsCatalogSpecsFromOtherSB(AppCompatActivity activityInstance, int container_ID) {
        this.activityInstance = activityInstance;
        this.container_ID = container_ID;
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

    // Opens the parts catalog's get-started screen (keyword search, recent parts) in the container.
    private void openFirstScreen(Bundle data) {
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), "com.selvimex.parts.PartsCatalogOverViewFragment"), data != null ? data : new Bundle());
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
