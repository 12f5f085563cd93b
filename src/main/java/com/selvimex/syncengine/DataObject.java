package com.selvimex.syncengine;

/**
 * One record of the sync store: a key (what was fetched, e.g. the client meta of a tenant), the
 * response text kept for it, and when it was kept.
 */
public class DataObject {

    private String key;
    private String data;
    private long updatedTime;

    public DataObject(String key, String data, long updatedTime) {
        this.key = key;
        this.data = data;
        this.updatedTime = updatedTime;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
