package com.selvimex.privileges.cc_privileges;

import android.content.Context;

import com.selvimex.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Features of the tenant and access rights of the user, from the asset access_control.json:
 * INCLUDED_FEATURES (feature ids), ROLE_FEATURES (feature id to the roles that have it), ACCESS (access code to the roles that hold it, "Allow" for
 * everyone) and STATUS (status key to the entity statuses it allows).
 */
public class AccessControlManager {

    private static final String ACCESS_CONTROL_FILE = "access_control.json";

    private static AccessControlManager accessControlManager = new AccessControlManager();

    /** The loaded access_control.json; null until first read (and after logout). */
    public static JSONObject rolePreferences;

    public static AccessControlManager getInstance() {
        return accessControlManager;
    }

    private AccessControlManager() {
    }

    private JSONObject getAccessControl(Context context) {
        if (rolePreferences == null) {
            String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, ACCESS_CONTROL_FILE);
            rolePreferences = json != null ? CommonUtilities.getInstance().getJsonObject(json) : null;
        }
        return rolePreferences != null ? rolePreferences : new JSONObject();
    }

    private List<String> getList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    private boolean containsIgnoreCase(List<String> list, String value) {
        if (value != null) {
            for (String item : list) {
                if (value.equalsIgnoreCase(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the tenant has the feature (INCLUDED_FEATURES) or the session user holds one of
     * the roles ROLE_FEATURES gives it to (feature id to roles, as ACCESS).
     */
    public boolean isFeatureIncluded(Context context, String featureId) {
        JSONObject accessControl = getAccessControl(context);
        if (getList(accessControl.optJSONArray(Access_Control_Key_Constants.INCLUDED_FEATURES)).contains(featureId)) {
            return true;
        }
        JSONObject roleFeatures = accessControl.optJSONObject("ROLE_FEATURES");
        return roleFeatures != null && roleFeatures.has(featureId) && isUserRoleExist(context, getList(roleFeatures.optJSONArray(featureId)));
    }

    /**
     * True when the user holds one of the roles of the access code and, when a status key is
     * given, the entity status is one of the statuses listed under that key.
     */
    public boolean isAccessAllowed(Context context, String accessCode, String statusKey, String entityStatus) {
        JSONObject access = getAccessControl(context).optJSONObject("ACCESS");
        if (access == null || accessCode == null || !access.has(accessCode)) {
            return false;
        }
        List<String> roles = getList(access.optJSONArray(accessCode));
        if (!containsIgnoreCase(roles, "Allow") && !isUserRoleExist(context, roles)) {
            return false;
        }
        if (statusKey != null) {
            return containsIgnoreCase(getListOfSearchStatus(context, statusKey), entityStatus);
        }
        return true;
    }

    /** True when the session user has this role. */
    public boolean isUserRoleExist(Context context, String role) {
        return CommonUtilities.getInstance().isRoleAvailable(role, context);
    }

    public boolean isUserRoleExist(Context context, List<String> roles) {
        if (roles != null) {
            for (String role : roles) {
                if (CommonUtilities.getInstance().isRoleAvailable(role, context)) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<String> getListOfSearchStatus(Context context, String statusKey) {
        JSONObject statuses = getAccessControl(context).optJSONObject("STATUS");
        return getList(statuses != null ? statuses.optJSONArray(statusKey) : null);
    }
}
