/*
 * Immutable copy of one recents row as OfflineDataHelper.getRecentsForSBFromContext reads it. The
 * constructor takes every column once and only getters follow, so an updated record needs a new
 * object.
 */
package com.selvimex.offlinedataapi;

/**
 * One recent record of a smart-blox: its id, what was done with it, and its JSON as shown.
 */
public class OfflineDataModel {

    private String entityId;
    private String sbName;
    private String actionCode;
    private String selItemJSON;
    private String createdDate;
    private String updatedDate;

    /**
     * Values are stored as passed, nulls included. All six parameters are Strings, so swapped
     * arguments still compile.
     */
    public OfflineDataModel(String entityId, String sbName, String actionCode, String selItemJSON, String createdDate, String updatedDate) {
        this.entityId = entityId;
        this.sbName = sbName;
        this.actionCode = actionCode;
        this.selItemJSON = selItemJSON;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getSbName() {
        return sbName;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getSelItemJSON() {
        return selItemJSON;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
