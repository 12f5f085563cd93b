/*
 * Plain holder for the settings of one catalog-backed dropdown. They cover where its data comes
 * from (service URL, parameters, POST body, catalog and xref types), which keys to filter,
 * include, exclude or append, how dropdown keys map, and what runs on selection. It has no logic
 * of its own: every accessor reads or writes a single field. The getters return the stored arrays,
 * list and JSON object themselves rather than copies, so changes made through them alter this
 * definition.
 */
package com.selvimex.common;

import java.util.ArrayList;

import org.json.JSONObject;

public class CatalogDefn {
    /**
     * Filter, include and exclude settings are kept as single strings exactly as set; this class
     * neither splits nor checks them.
     */
    private String filterModelKey;
    private String filterModelObject;
    private String excludeKeys;
    private String includeKeys;
    private String filterKey;
    private String appendAt;
    private String appendMapModelObject;
    private String appendMapModelKey;
    private String serviceURL;
    private String catalogType;
    private String xrefType;
    /**
     * Held by reference, so a body filled in through one getPostBody call is the same object every
     * later call returns.
     */
    private JSONObject postBody;
    /**
     * Object-valued settings are stored as given with no defaults, so each stays null until its
     * setter is called.
     */
    private DropdownAction action;
    private String overRiddenCatalogName;

    /**
     * uiAction and onSelection are package-private, so classes in com.selvimex.common can read and
     * write them without the accessors.
     */
    ArrayList<UIActionItem> uiAction;
    /**
     * Both arrays may be null if never set, so callers must check before iterating.
     */
    private ServiceParams serviceParams[];
    private MapDropDownKey mapDropDownKeys[];
    SelctionDefn onSelection;

    public String getOverRiddenCatalogName() {
        return overRiddenCatalogName;
    }

    public void setOverRiddenCatalogName(String overRiddenCatalogName) {
        this.overRiddenCatalogName = overRiddenCatalogName;
    }

    /**
     * The accessors spell the name Uiaction while the field is uiAction; lookups by name must use
     * the matching spelling.
     */
    public ArrayList<UIActionItem> getUiaction() {
        return uiAction;
    }

    public void setUiaction(ArrayList<UIActionItem> uiAction) {
        this.uiAction = uiAction;
    }


    public String getExcludeKeys() {
        return excludeKeys;
    }

    public void setExcludeKeys(String excludeKeys) {
        this.excludeKeys = excludeKeys;
    }

    public String getFilterModelKey() {
        return filterModelKey;
    }

    public void setFilterModelKey(String filterModelKey) {
        this.filterModelKey = filterModelKey;
    }

    public String getFilterModelObject() {
        return filterModelObject;
    }

    public void setFilterModelObject(String filterModelObject) {
        this.filterModelObject = filterModelObject;
    }

    public SelctionDefn getOnSelection() {
        return onSelection;
    }

    public void setOnSelection(SelctionDefn onSelection) {
        this.onSelection = onSelection;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getAppendAt() {
        return appendAt;
    }

    public void setAppendAt(String appendAt) {
        this.appendAt = appendAt;
    }


    public ServiceParams[] getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(ServiceParams[] serviceParams) {
        this.serviceParams = serviceParams;
    }


    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }


    public String getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    public String getXrefType() {
        return xrefType;
    }

    public void setXrefType(String xrefType) {
        this.xrefType = xrefType;
    }

    public JSONObject getPostBody() {
        return postBody;
    }

    public void setPostBody(JSONObject postBody) {
        this.postBody = postBody;
    }

    public DropdownAction getAction() {
        return action;
    }

    public void setAction(DropdownAction action) {
        this.action = action;
    }

    public String getAppendMapModelKey() {
        return appendMapModelKey;
    }

    public void setAppendMapModelKey(String appendMapModelKey) {
        this.appendMapModelKey = appendMapModelKey;
    }

    public String getAppendMapModelObject() {
        return appendMapModelObject;
    }

    public void setAppendMapModelObject(String appendMapModelObject) {
        this.appendMapModelObject = appendMapModelObject;
    }

    public MapDropDownKey[] getMapDropDownKeys() {
        return mapDropDownKeys;
    }

    public void setMapDropDownKeys(MapDropDownKey[] mapDropDownKeys) {
        this.mapDropDownKeys = mapDropDownKeys;
    }

    public String getIncludeKeys() {
        return includeKeys;
    }

    public void setIncludeKeys(String includeKeys) {
        this.includeKeys = includeKeys;
    }


}
