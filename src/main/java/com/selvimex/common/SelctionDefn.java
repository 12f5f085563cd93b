/*
 * Holds one selection definition as plain data: lists of LookupParam and MapModelKeyObj entries,
 * an array of ServiceParams, and the service type, URL, post body, xref type and update flag as
 * strings. There is no logic or validation. Setters store the given list or array itself, not a
 * copy, so later changes by the caller show through.
 */
package com.selvimex.common;

import java.util.ArrayList;

public class SelctionDefn {
    /**
     * The three list fields are package-private, so classes in com.selvimex.common can read or
     * replace them without the accessors.
     */
    ArrayList<LookupParam> replaceKeys;
    ArrayList<MapModelKeyObj> mapModelKeys;
    /**
     * Null until set, so callers that loop over it must check for null first.
     */
    private ServiceParams[] serviceParams;
    private String updateUI;
    private String xrefType;
    private String serviceType;
    private String serviceURL;
    private String postBody;
    ArrayList<MapModelKeyObj> preUpdateModelKeys;

    public ArrayList<LookupParam> getReplaceKeys() {
        return replaceKeys;
    }
    /**
     * Stores the passed list as replaceKeys; the getter returns that same reference.
     */
    public void setReplaceKeys(ArrayList<LookupParam> lookupParams) {
        this.replaceKeys = lookupParams;
    }
    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }

    public void setMapModelKeys(ArrayList<MapModelKeyObj> mapModelKeyObjs) {
        this.mapModelKeys = mapModelKeyObjs;
    }

    public ServiceParams[] getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(ServiceParams[] serviceParams) {
        this.serviceParams = serviceParams;
    }

    public String getUpdateUI() {
        return updateUI;
    }

    public void setUpdateUI(String updateUI) {
        this.updateUI = updateUI;
    }

    public String getXrefType() {
        return xrefType;
    }

    public void setXrefType(String xrefType) {
        this.xrefType = xrefType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getPostBody() {
        return postBody;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public ArrayList<MapModelKeyObj> getPreUpdateModelKeys() {
        return preUpdateModelKeys;
    }

    public void setPreUpdateModelKeys(ArrayList<MapModelKeyObj> preUpdateModelKeys) {
        this.preUpdateModelKeys = preUpdateModelKeys;
    }

}
