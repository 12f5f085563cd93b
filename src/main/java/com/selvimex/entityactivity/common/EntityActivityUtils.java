package com.selvimex.entityactivity.common;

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
}
