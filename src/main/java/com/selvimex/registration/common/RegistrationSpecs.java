package com.selvimex.registration.common;

import com.selvimex.registration.meta.common.RegistrationSpecsMeta;

import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity, container and drawer of the product registration screens.
 */
public class RegistrationSpecs extends ModuleSpecs {

    private static RegistrationSpecs instance = new RegistrationSpecs();

    private RegistrationSpecs() {
    }

    public static RegistrationSpecs getInstance() {
        return instance;
    }

    // Opens the registration inbox in the container (see RegistrationSpecsMeta.openInbox).
    public void initRegistrationSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        RegistrationSpecsMeta.openInbox(activityInstance, container_ID);
    }
}
