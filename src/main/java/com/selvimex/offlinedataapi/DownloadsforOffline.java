package com.selvimex.offlinedataapi;

import java.util.ArrayList;

import models.CardItem;

/**
 * One entry of offline_downloads_list.json: an entity whose records can be kept offline, the
 * local source (Couchbase view) and table holding them, and the keys its cards show.
 */
public class DownloadsforOffline {

    private String itemName;
    private String itemSrc;
    private String entityType;
    private String tableName;
    private String isEnabled;
    private ArrayList<CardItem> displayKeysList;

    public String getItemName() {
        return itemName;
    }

    public String getItemSrc() {
        return itemSrc;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public ArrayList<CardItem> getDisplayKeysList() {
        return displayKeysList;
    }
}
