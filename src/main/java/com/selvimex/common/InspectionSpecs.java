package com.selvimex.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Singleton holding the activity, container and drawer of the inspection / PDI form screens and
 * the tile that opened them (selectedSrc: SB_FORMS or SB_INSPECTION); init opens the inspection
 * work queue in the container.
 */
public class InspectionSpecs {

    // The work queue is made by name, so that the home screen does not need the inspection
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.pdi.fragment.WorkQueueFragmentMeta";

    private static InspectionSpecs instance = new InspectionSpecs();

    public static AppCompatActivity activityInstance = null;
    public int container_ID = 0;
    public int subContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;
    public String selectedSrc = "SB_INSPECTION";

    private InspectionSpecs() {
    }

    public static InspectionSpecs getInstance() {
        return instance;
    }

    // parentFragment: the fragment that opens the work queue inside itself; null from home.
    public void initInspectionSpecs(Fragment parentFragment, AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout,
                                    ExpandableListView mLeftDrawerList, Bundle data, String selectedSrc) {
        InspectionSpecs.activityInstance = activityInstance;
        this.container_ID = container_ID;
        this.subContainer_ID = container_ID;
        if (mDrawerLayout != null)
            this.mDrawerLayout = mDrawerLayout;
        if (mLeftDrawerList != null)
            this.mLeftDrawerList = mLeftDrawerList;
        this.selectedSrc = selectedSrc;
        ActionBar actionBar = activityInstance.getSupportActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), data != null ? data : new Bundle());
    }

    public static AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public int getContainer_ID() {
        return container_ID;
    }

    // The container the work queue puts its own screens in.
    public void setSubContainer_ID(AppCompatActivity activityInstance, int subContainer_ID) {
        InspectionSpecs.activityInstance = activityInstance;
        this.subContainer_ID = subContainer_ID;
    }
}
