package com.selvimex.schematics.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the schematics screens; init opens the
 * schematics get-started (keyword search) screen.
 */
public class SchematicsSpecs extends ModuleSpecs {

    private static SchematicsSpecs instance = new SchematicsSpecs();

    private SchematicsSpecs() {
    }

    public static SchematicsSpecs getInstance() {
        return instance;
    }

    public void initSchematicsSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openScreen(activityInstance, "com.selvimex.schematics.fragments.SchematicsGetStartedFragment", null);
    }
}
