/*
 * Plain mutable holder of five String properties with getters and setters. It has no constructor
 * logic, defaults or validation, so each field is null until its setter runs.
 */
package com.selvimex.common;

public class OfflineSB {
    private String entityAttachmentType;

    private String downloadUrl;

    private String sbSrcName;

    private String sbName;

    /**
     * Stored as a String rather than a boolean, so callers decide what text counts as enabled;
     * nothing here checks the value.
     */
    private String offlineEnabled;




    public String getEntityAttachmentType() {
        return entityAttachmentType;
    }

    public void setEntityAttachmentType(String entityAttachmentType) {
        this.entityAttachmentType = entityAttachmentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSbSrcName() {
        return sbSrcName;
    }

    public void setSbSrcName(String sbSrcName) {
        this.sbSrcName = sbSrcName;
    }

    public String getSbName() {
        return sbName;
    }

    public void setSbName(String sbName) {
        this.sbName = sbName;
    }

    public String getOfflineEnabled() {
        return offlineEnabled;
    }

    public void setOfflineEnabled(String offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }
}
