package com.selvimex.partinformation.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells which sections of the part information a part (its JSON, the "partObj" extra) has, so that
 * the section arrows skip the empty ones.
 */
public class CheckNavigation {

    /** True when the part is a kit with kit items. */
    public boolean checkForPartKitItems(String partJson) {
        return hasItems(partJson, "kitItems");
    }

    /** True when the part has attributes. */
    public boolean checkForPartAttribute(String partJson) {
        return hasItems(partJson, "attributes");
    }

    private boolean hasItems(String partJson, String key) {
        try {
            JSONArray items = partJson != null ? new JSONObject(partJson).optJSONArray(key) : null;
            return items != null && items.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }
}
