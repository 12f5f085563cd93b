package com.selvimex.registration.meta.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.registration.common.RegistrationSpecs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.registration.fragment.RegistrationWorkQueueFragment;

/**
 * Singleton holding the activity, container and drawer of the meta-driven product registration
 * screens.
 */
public class RegistrationSpecsMeta {

    private static RegistrationSpecsMeta instance = new RegistrationSpecsMeta();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    public static String SB_NAME = "SB_REGISTRATION";

    private RegistrationSpecsMeta() {
    }

    public static RegistrationSpecsMeta getInstance() {
        return instance;
    }

    public void initRegistrationSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initRegistrationSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initRegistrationSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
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
        // the registration screen's copy relaunches through RegistrationSpecs' activity
        RegistrationSpecs.getInstance().activityInstance = activityInstance;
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

    // Opens the registration inbox in the container; it reads its card format from the inbox
    // definition of SB_REGISTRATION (stored by the meta download, else fetched from the URL) and
    // lists the ProductRegistration records.
    private void openFirstScreen(Bundle data) {
        openInbox(activityInstance, container_ID, data);
    }

    public static void openInbox(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", "SB_REGISTRATION");
        args.putString("entityName", "ProductRegistration");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, "ProductRegistration"));
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                new RegistrationWorkQueueFragment(), args);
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
