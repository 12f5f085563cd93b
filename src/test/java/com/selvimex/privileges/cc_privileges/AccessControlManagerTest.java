/*
 * Seeds the preferences with a logged-in technician session holding a single role, then checks
 * AccessControlManager's feature flags and action checks against that session. Each test starts
 * from cleared user data and the same session.
 */
package com.selvimex.privileges.cc_privileges;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.selvimex.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Features and access rights from access_control.json against the logged-in user's roles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessControlManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing first keeps a session or role left by another test from changing the outcome.
        CommonUtilities.getInstance().clearUserData(context);
        CommonUtilities.getInstance().savePreference(context, "USER_SESSION_INFO",
                "{\"loginId\":\"tech1\",\"typeCode\":\"technician\",\"roles\":[\"ServiceCalendarUser_Retrieve\"]}");
        // The logged-in flag is saved beside the session JSON, whose roles list is the user's role
        // set for the action checks.
        CommonUtilities.getInstance().savePreference(context, "LOGGEDIN", true);
    }

    @Test
    public void featuresComeFromTheTenantsList() {
        // One feature code is in the tenant's list and the other is not, so the pair shows both a
        // true and a false answer.
        assertTrue(AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_BLUESTAR_CLIENT"));
        assertFalse(AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT"));
    }

    @Test
    public void actionNeedsTheRoleAndAnAllowedStatus() {
        AccessControlManager acl = AccessControlManager.getInstance();
        // The same action code and status rule give true for status "Accepted" and false for
        // "Open", so here the status value alone decides.
        assertTrue(acl.isAccessAllowed(context, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BLSTR", "Accepted"));
        assertFalse(acl.isAccessAllowed(context, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BLSTR", "Open"));
        assertFalse(acl.isAccessAllowed(context, "SO_ASSIGN_BLSTR", "SO_ASSIGN_STATUS_BLSTR", "Open"));
        // Passing null for the status code and status still yields true for a known code, while a
        // code that is not listed yields false.
        assertTrue(acl.isAccessAllowed(context, "SB_SERVICE_ORDER", null, null));
        assertFalse(acl.isAccessAllowed(context, "UNKNOWN_CODE", null, null));
    }
}
