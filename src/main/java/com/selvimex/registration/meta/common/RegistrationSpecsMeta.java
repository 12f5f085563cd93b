package com.selvimex.registration.meta.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.registration.common.RegistrationSpecs;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.common.ModuleSpecs;
import com.selvimex.registration.fragment.RegistrationWorkQueueFragment;

/**
 * Singleton holding the activity, container and drawer of the meta-driven product registration
 * screens.
 */
public class RegistrationSpecsMeta extends ModuleSpecs {

    private static RegistrationSpecsMeta instance = new RegistrationSpecsMeta();

    public static String SB_NAME = "SB_REGISTRATION";

    private RegistrationSpecsMeta() {
    }

    public static RegistrationSpecsMeta getInstance() {
        return instance;
    }

    public void initRegistrationSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        // the registration screen's copy relaunches through RegistrationSpecs' activity
        RegistrationSpecs.getInstance().activityInstance = activityInstance;
        openInbox(activityInstance, container_ID);
    }

    // Opens the registration inbox in the container; it reads its card format from the inbox
    // definition of SB_REGISTRATION (stored by the meta download, else fetched from the URL) and
    // lists the ProductRegistration records.
    public static void openInbox(AppCompatActivity activityInstance, int container_ID) {
        Bundle args = new Bundle();
        args.putString("sb_name", "SB_REGISTRATION");
        args.putString("entityName", "ProductRegistration");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, "ProductRegistration"));
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                new RegistrationWorkQueueFragment(), args);
    }
}
