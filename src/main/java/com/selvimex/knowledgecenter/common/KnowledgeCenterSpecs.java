package com.selvimex.knowledgecenter.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Singleton holding the activity, container and drawer of the knowledge center screens and the
 * tile that opened them ("item_src", "item_name"); init opens the document list of that tile.
 */
public class KnowledgeCenterSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.knowledgecenter.fragment.KCSummeryListFragment";

    private static KnowledgeCenterSpecs instance = new KnowledgeCenterSpecs();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    private String itemSrc;
    private String smartBlockName;
    private String smartBlockLocaleCode;

    private KnowledgeCenterSpecs() {
    }

    public static KnowledgeCenterSpecs getInstance() {
        return instance;
    }

    public void initKnowledgeCenterSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        if (data != null) {
            itemSrc = data.getString("item_src");
            smartBlockName = data.getString("item_name");
            smartBlockLocaleCode = data.getString("item_locale_code");
        }
        openFirstScreen(data);
    }

    public String getItemSrc() {
        return itemSrc;
    }

    public String getSmartBlockName() {
        return smartBlockName;
    }

    // The label code of the tile's name; null when the tile gave none.
    public String getSmartBlockLocaleCode() {
        return smartBlockLocaleCode;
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

    // Opens the knowledge document list in the container; the screen reads its options from the bundle.
    private void openFirstScreen(Bundle data) {
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), data != null ? data : new Bundle());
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
