/*
 * Holds the details of one downloaded document, all fixed at construction and read only through
 * getters, with no setters. Besides storing the arguments, the constructor stamps the current time
 * in milliseconds. timeStamp therefore tells when this object was built, not when the file was
 * downloaded or saved.
 */
package com.selvimex.androidutils.offline;

/**
 * A knowledge-centre document kept for offline reading (stored by OfflineDataHelper under
 * "Knowledge_offline" as a one-element JSON list): what it is, where it comes from and the local
 * file it was downloaded to.
 */
public class KCOfflineDataModel {

    private String type;
    private String idKey;
    private String title;
    private String source;
    private String accessURL;
    private String contentType;
    private String content;
    /**
     * The array is stored and returned as the same reference, so changes a caller makes to it show
     * up in this model.
     */
    private String[] brandName;
    private String brand_strings;
    private String product_strings;
    private String master_Id;
    private String loginId;
    private String offlineJsonFile;
    /**
     * Path of the local copy as passed in; the model does not check that the file exists.
     */
    private String offlineFileUrl;
    private long timeStamp;
    /**
     * Passed in by the caller and not checked against offlineFileUrl, so the flag and the path can
     * disagree.
     */
    private boolean downloadStatus;

    public KCOfflineDataModel(String type, String idKey, String title, String source, String accessURL, String contentType,
                              String content, String[] brandName, String brand_strings, String product_strings, String master_Id,
                              String loginId, String offlineJsonFile, String offlineFileUrl, boolean downloadStatus) {
        this.type = type;
        this.idKey = idKey;
        this.title = title;
        this.source = source;
        this.accessURL = accessURL;
        this.contentType = contentType;
        this.content = content;
        this.brandName = brandName;
        this.brand_strings = brand_strings;
        this.product_strings = product_strings;
        this.master_Id = master_Id;
        this.loginId = loginId;
        this.offlineJsonFile = offlineJsonFile;
        this.offlineFileUrl = offlineFileUrl;
        this.downloadStatus = downloadStatus;
        // Taken at construction, so two models built one second apart differ by about 1000.
        this.timeStamp = System.currentTimeMillis();
    }

    public String getType() {
        return type;
    }

    public String getIdKey() {
        return idKey;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAccessURL() {
        return accessURL;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public String[] getBrandName() {
        return brandName;
    }

    public String getBrand_strings() {
        return brand_strings;
    }

    public String getProduct_strings() {
        return product_strings;
    }

    public String getMaster_Id() {
        return master_Id;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getOfflineFileUrl() {
        return offlineFileUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isDownloadStatus() {
        return downloadStatus;
    }
}
