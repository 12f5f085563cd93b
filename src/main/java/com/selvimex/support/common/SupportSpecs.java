package com.selvimex.support.common;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.support.meta.common.SupportSpecsMeta;

/**
 * Singleton holding the activity, container, drawer and support type of the support request
 * screens; init opens the support inbox for that type (through SupportSpecsMeta).
 */
public class SupportSpecs extends SupportTypeSpecs {

    private static SupportSpecs instance = new SupportSpecs();

    private SupportSpecs() {
    }

    public static SupportSpecs getInstance() {
        return instance;
    }

    public void initSupportSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, int supportType) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        setSupportType(activityInstance, supportType);
        // The inbox is the one of the meta-driven screens: that holder gets the same values,
        // fetches the support definitions and opens it.
        SupportSpecsMeta.getInstance().initSupportSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, supportType);
    }

    public int getSupportType() {
        return supportType;
    }
}
