/*
 * Holds shared state for the service module as a singleton: the host activity, fragment container
 * id, drawer list and module name. It also starts the service-order or service-quote module. Each
 * init method stores the activity and container in both the current and the main fields, then
 * dispatches by module name. The first overload also resets the action bar and may open an
 * overview fragment instead. The getters return whatever the latest init stored, so they give null
 * and 0 before any init.
 */
package com.selvimex.service;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.service.servicequote.common.ServiceQuoteSpecs;

public class ServiceSpecs {

	/**
	 * Every init method sets the current and main references to the same activity.
	 */
	public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public ExpandableListView mLeftDrawerList;

    private static ServiceSpecs instance = new ServiceSpecs();
	
	public int container_ID = 0;
	public int  mainContainer_ID = 0;
	
	public String moduleName = null;

    ActionBar actionBar = null;


	private ServiceSpecs(){
	}

	public static ServiceSpecs getInstance(){
	    return instance;
    }


    // initializes service module specs
	public void initServiceSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, String moduleName) {

	    // basic service module specs
        this.container_ID = container_ID;
	    // The container id is stored twice as well, keeping current and main equal after every
	    // init.
	    this.mainContainer_ID = container_ID;
	    this.activityInstance = activityInstance;
	    this.mainActivityInstance = activityInstance;
	    this.moduleName = moduleName;
        this.mLeftDrawerList = mLeftDrawerList;

        // action bar
        actionBar = activityInstance.getSupportActionBar();
        // The tab reset is skipped when the activity has no support action bar.
        if(actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        //To Navigate to Service Overview Fragment
        if(AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")) {
            // With FEATURE_OVERVIEW, the overview fragment opens in the container with
            // "sb_service" as its source, and neither sub-module is started here.
            Bundle bundle = new Bundle();
            bundle.putString("selected_smartBlox_src", "sb_service");
            NavigationHandler.getInstance().navigateToFragment(container_ID, activityInstance.getSupportFragmentManager(),
                    activityInstance.getSupportFragmentManager().beginTransaction(), new ServiceOverviewFragment(), bundle);
        } else {
            // Names are compared case-insensitively to either a display name or a block key; for
            // example, "service order" and "SB_SERVICE_ORDER" both start the order module. A name
            // matching neither starts nothing, and a null moduleName throws NullPointerException.
            if(moduleName.equalsIgnoreCase("Service Order") || moduleName.equalsIgnoreCase("SB_SERVICE_ORDER"))
                ServiceOrderSpecs.getInstance().initServiceOrderSpecs(this.activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);

            if(moduleName.equalsIgnoreCase("Service Quote") || moduleName.equalsIgnoreCase("SB_SERVICE_QUOTE"))
                ServiceQuoteSpecs.getInstance().initServiceQuoteSpecs(this.activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        }
	}

    // initializes service module specs
    public void initServiceSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, String moduleName, Bundle data) {

        // basic service module specs
        this.container_ID = container_ID;
        this.mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        this.moduleName = moduleName;
        this.mLeftDrawerList = mLeftDrawerList;

        // action bar
        actionBar = activityInstance.getSupportActionBar();
        if(actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Unlike the first overload, only display names match here, so "SB_SERVICE_QUOTE" starts
        // nothing. There is no overview check, and data is passed to the sub-module.
        if(moduleName.equalsIgnoreCase("Service Quote"))
            ServiceQuoteSpecs.getInstance().initServiceQuoteSpecs(this.activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data);

        if(moduleName.equalsIgnoreCase("Service Order"))
            ServiceOrderSpecs.getInstance().initServiceOrderSpecs(this.activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data);
    }

    // initializes service module specs
    public void initNewServiceSpecs(AppCompatActivity activityInstance, int container_ID, String moduleName, Bundle data){

        // basic service module specs
        this.container_ID = container_ID;
        // This variant neither touches the action bar nor sets mLeftDrawerList, so the drawer list
        // from an earlier init is kept.
        this.mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        this.moduleName = moduleName;

        // Only block keys match here, and the else-if starts at most one sub-module.
        if(this.moduleName.equalsIgnoreCase("SB_SERVICE_QUOTE"))
            ServiceQuoteSpecs.getInstance().initNewServiceQuoteSpecs(this.activityInstance, container_ID, data);
        else if(this.moduleName.equalsIgnoreCase("SB_SERVICE_ORDER"))
            ServiceOrderSpecs.getInstance().initNewServiceOrderSpecs(this.activityInstance, container_ID, data);
    }
	
	/**
	 * Returns the activity from the most recent init, or null before any.
	 */
	public AppCompatActivity getActivityInstance(){
		
		return activityInstance;
	}
	
	/**
	 * Returns the container from the most recent init, or 0 before any.
	 */
	public int getContainerID(){
		
		return container_ID;
	}
}
