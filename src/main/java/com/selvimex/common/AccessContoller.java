/*
 * Decides whether a labelled screen or feature may be shown by combining login state from
 * CommonUtilities with feature flags and access checks from AccessControlManager. checkACL first
 * tests a few exceptions that apply before login. It then computes a default answer from the
 * label's own feature flag and access right, and lets a chain of label-specific rules override
 * that default. Labels are matched case-insensitively and upper-cased before they are used as
 * feature IDs. The class has no instance state, only a lazily created shared instance.
 */
package com.selvimex.common;

import android.content.Context;

import com.selvimex.CommonUtilities;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class AccessContoller {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AccessContoller accessContoller = null;

    public static AccessContoller getInstance() {
        if (accessContoller == null) {
            accessContoller = new AccessContoller();
        }
        return accessContoller;
    }

    public boolean checkACL(Context context, String labelName) {
        boolean isLoggedIn = CommonUtilities.getInstance().isLogeedin(context);
        // Before login only three labels can pass here, and only when the pre-login feature flag
        // is on; any other label, or a disabled flag, falls through to the general checks below.
        if (!isLoggedIn) {
            if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")) {
                if (labelName.equalsIgnoreCase("sb_locator")) {
                    return true;
                } else if (labelName.equalsIgnoreCase("sb_knowledge_center")) {
                    return true;
                } else if (labelName.equalsIgnoreCase("sb_products")) {
                    return true;
                }
            }

        }

        // Logged-in shortcut for SB_KNOWLEDGE_CENTER when this flag is on, granting access without
        // consulting CheckSBAccess.
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_SHOW_KC")
                && labelName.equalsIgnoreCase("SB_KNOWLEDGE_CENTER")
                && CommonUtilities.getInstance().isLogeedin(context)) {
            return true;
        }

        // Default answer when no rule below matches: the label itself must be an included feature
        // and must pass the access check, e.g. "sb_locator" is looked up as SB_LOCATOR in both. It
        // is computed before the overrides, so these calls run for every label.
        boolean isAccessAllowed = (AccessControlManager.getInstance().isFeatureIncluded(context, labelName.toUpperCase()) &&
                CheckSBAccess(context, labelName.toUpperCase()));

        // Group labels pass when the user is logged in and any one member feature passes both
        // checks, e.g. SB_SERVICE passes if either SB_SERVICE_ORDER or SB_SERVICE_QUOTE does. If
        // no member passes, the chain continues and the label's own default may still allow it.
        if (isLoggedIn && labelName.equalsIgnoreCase("SB_SUPPORT_MAIN")
                && (AccessControlManager.getInstance().isFeatureIncluded(context, "SB_SUPPORT") &&
                CheckSBAccess(context, "SB_SUPPORT") || AccessControlManager.getInstance().isFeatureIncluded(context,
                "SB_PARTS_SUPPORT") && CheckSBAccess(context, "SB_PARTS_SUPPORT"))) {
            return true;

        } else if (isLoggedIn && labelName.equalsIgnoreCase("SB_PLAN")
                && (AccessControlManager.getInstance().isFeatureIncluded(context, "SB_SERVICE_PLAN") &&
                CheckSBAccess(context, "SB_SERVICE_PLAN"))) {
            return true;

        } else if (isLoggedIn && labelName.equalsIgnoreCase("SB_SERVICE")
                && ((AccessControlManager.getInstance().isFeatureIncluded(context, "SB_SERVICE_ORDER") &&
                CheckSBAccess(context, "SB_SERVICE_ORDER")) || (AccessControlManager.getInstance().isFeatureIncluded(context,
                "SB_SERVICE_QUOTE") && CheckSBAccess(context, "SB_SERVICE_QUOTE")))) {
            return true;
        } else if (isLoggedIn && labelName.equalsIgnoreCase("SB_INSPECTION_MAIN")
                && ((AccessControlManager.getInstance().isFeatureIncluded(context, "SB_INSPECTION") &&
                CheckSBAccess(context, "SB_INSPECTION")) || (AccessControlManager.getInstance().isFeatureIncluded(context,
                "SB_FORMS") && CheckSBAccess(context, "SB_FORMS")))) {
            return true;
        } else if (labelName.equalsIgnoreCase("calendar") && (CommonUtilities.getInstance().getGroupName(context).equalsIgnoreCase("technician")
                && (!AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_KCMA_CLIENT")
                && !AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT"))) && CommonUtilities.getInstance().isLogeedin(context)) {
            // Calendar is granted only to logged-in users whose group name equals technician,
            // ignoring case, and only when neither client feature flag is set.
            return true;
        } else if (labelName.equalsIgnoreCase("location_tracking") &&
                CommonUtilities.getInstance().isLogeedin(context) && AccessControlManager.getInstance().isFeatureIncluded(context,
                "FEATURE_LOCATION_TRACKING")) {
            return true;
        } else if (labelName.equalsIgnoreCase("sb_live_support") &&
                CommonUtilities.getInstance().isLogeedin(context) && AccessControlManager.getInstance().isFeatureIncluded(context,
                "FEATURE_LIVE_SUPPORT")) {
            return true;
        } else if (labelName.equalsIgnoreCase("sb_attachments_comments") && CommonUtilities.getInstance().isLogeedin(context)) {
            return !(AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_KCMA_CLIENT"));
        } else if (labelName.equalsIgnoreCase("sb_product_information") && CommonUtilities.getInstance().isLogeedin(context)
                && AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_KCMA_CLIENT")) {
            // sb_product_information and sb_customer360 are forced off for logged-in users with
            // FEATURE_KCMA_CLIENT; without that flag they fall through to the default.
            return false;
        } else if (labelName.equalsIgnoreCase("sb_customer360") && CommonUtilities.getInstance().isLogeedin(context)
                && AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_KCMA_CLIENT")) {
            return false;
        }
        return isAccessAllowed;
    }

    /**
     * Passes null for the two extra arguments and upper-cases the ID, so callers may use either
     * case.
     */
    private boolean CheckSBAccess(Context context, final String featureID) {
        return AccessControlManager.getInstance().isAccessAllowed(context, featureID.toUpperCase(), null, null);
    }
}
