package com.selvimex.domain.businessentity;

/**
 * Further attributes of a business entity: its region and web address.
 */
public class BusinessEntityAttribute {
    private String region;
    private String url;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
