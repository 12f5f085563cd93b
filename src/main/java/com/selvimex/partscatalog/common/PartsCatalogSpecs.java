package com.selvimex.partscatalog.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the parts catalog screens.
 */
public class PartsCatalogSpecs extends ModuleSpecs {

    private static PartsCatalogSpecs instance = new PartsCatalogSpecs();

    private PartsCatalogSpecs() {
    }

    public static PartsCatalogSpecs getInstance() {
        return instance;
    }

    // Opens the parts catalog's get-started screen (keyword search, recent parts of SB_PARTS_CATALOG) in the container.
    public void initPartsCatalogSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", "SB_PARTS_CATALOG");
        openScreen(activityInstance, "com.selvimex.parts.PartsCatalogOverViewFragment", args);
    }

    // Used by screens of other blocks (part information) that show catalog pages in their own
    // container.
    public void initPartsCatalogSpecsFromOtherSB(AppCompatActivity activityInstance, int container_ID) {
        this.activityInstance = activityInstance;
        this.container_ID = container_ID;
    }
}
