package com.selvimex.entityactivity.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.domain.SearchRequestAttribute;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * State of the activity timeline shared by its screens: the activity-type filters chosen and the
 * search text typed. A record screen clears both when it opens its Activity tab.
 */
public class EntityActivityUtils {
    private static EntityActivityUtils instance;
    private String selctedFilters;
    private String searchCriteria;

    public static EntityActivityUtils getInstance() {
        if (instance == null) {
            instance = new EntityActivityUtils();
        }
        return instance;
    }

    public String getSelctedFilters() {
        return selctedFilters;
    }

    public void setSelctedFilters(String selctedFilters) {
        this.selctedFilters = selctedFilters;
    }

    public String getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * The hotspot options (tag/share targets) kept for the entity type: the JSON list of the
     * search template's attributes, or null when none were kept.
     */
    public String getActivityOptionsFromLocalDB(AppCompatActivity activity, String entityType) {
        return activity.getSharedPreferences("ACTIVITY_HOTSPOT_OPTIONS", Context.MODE_PRIVATE).getString(String.valueOf(entityType), null);
    }

    public void saveActivityHotSpotOptions(AppCompatActivity activity, String entityType, List<SearchRequestAttribute> options) {
        activity.getSharedPreferences("ACTIVITY_HOTSPOT_OPTIONS", Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(entityType), new Gson().toJson(options)).apply();
    }

    private List<SearchRequestAttribute> getOptions(AppCompatActivity activity, String entityType) {
        String json = getActivityOptionsFromLocalDB(activity, entityType);
        if (json == null || json.trim().isEmpty())
            return new LinkedList<>();
        return Arrays.asList(new Gson().fromJson(json, SearchRequestAttribute[].class));
    }

    /** The kept option names the activity does not have yet ("{A},{B}" lists its hotspots). */
    public LinkedList<String> excludeListOfExistingHotspotOptions(AppCompatActivity activity, String entityType, String participantHotSpots) {
        LinkedList<String> result = new LinkedList<>();
        for (SearchRequestAttribute option : getOptions(activity, entityType)) {
            if (option != null && option.getName() != null && !isHotSpotExist(participantHotSpots, option.getName()))
                result.add(option.getName());
        }
        return result;
    }

    /** True when the kept option of that name is required, so it is selected at first. */
    public boolean isActivityDefault(AppCompatActivity activity, String optionName, String entityType) {
        for (SearchRequestAttribute option : getOptions(activity, entityType)) {
            if (option != null && optionName != null && optionName.equalsIgnoreCase(option.getName()))
                return "Y".equalsIgnoreCase(option.getIsRequired());
        }
        return false;
    }

    /** True when the hotspot list ("{A},{B}" or "A,B") holds the name. */
    public boolean isHotSpotExist(String hotSpots, String name) {
        if (hotSpots == null || name == null)
            return false;
        for (String hotSpot : hotSpots.split(",")) {
            if (hotSpot.replace("{", "").replace("}", "").trim().equalsIgnoreCase(name.trim()))
                return true;
        }
        return false;
    }
}
