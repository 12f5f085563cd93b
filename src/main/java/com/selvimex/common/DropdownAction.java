/*
 * Plain data holder for what a dropdown runs on selection; it has no logic, so the code that runs
 * the action reads these fields and decides how to use them. The lists are stored and returned
 * exactly as given, with no copying and no null replacement. A list that was never set reads as
 * null, and changes made through a returned list reach this object.
 */
package com.selvimex.common;

import com.selvimex.uimodel.MZMetaAttrs;
import java.util.ArrayList;

/**
 * The action a dropdown or lookup runs on selection: a service call (serviceURL, serviceParams) whose response is mapped into the model (mapModelKeys), and model keys to reset.
 */
public class DropdownAction {
    /**
     * The kind of action as a free string; nothing here checks or limits its value.
     */
    private String actionType;
    private String serviceURL;
    private ArrayList<ServiceParams> serviceParams;
    private ArrayList<MapModelKeyObj> mapModelKeys;
    private ArrayList<ResetMapModalObj> resetModalKeys;
    private ArrayList<MZMetaAttrs> attrs;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public ArrayList<ServiceParams> getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(ArrayList<ServiceParams> serviceParams) {
        this.serviceParams = serviceParams;
    }

    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }

    public void setMapModelKeys(ArrayList<MapModelKeyObj> mapModelKeys) {
        this.mapModelKeys = mapModelKeys;
    }

    public ArrayList<ResetMapModalObj> getResetModalKeys() {
        return resetModalKeys;
    }

    public void setResetModalKeys(ArrayList<ResetMapModalObj> resetModalKeys) {
        this.resetModalKeys = resetModalKeys;
    }

    public ArrayList<MZMetaAttrs> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<MZMetaAttrs> attrs) {
        this.attrs = attrs;
    }
}
