package com.selvimex.locator.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the dealer locator screens.
 */
public class LocatorSpecs extends ModuleSpecs {

    private static LocatorSpecs instance = new LocatorSpecs();

    private LocatorSpecs() {
    }

    public static LocatorSpecs getInstance() {
        return instance;
    }

    // The dealer locator is not in this tree yet: the module opens it here.
    public void initLocatorSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
    }
}
