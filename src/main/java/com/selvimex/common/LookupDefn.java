package com.selvimex.common;

import java.util.ArrayList;

/**
 * A lookup definition of the meta: which entity is searched with which parameters, which keys are shown and where the selected record's values go (mapModelKeys; BEMapModalKeys for a business-entity field), and the parameters of the link that opens the picked record (linkResolver).
 */
public class LookupDefn {
    private String entityName;
    private String lookUpTitle;
    private ArrayList<LookupParam> lookUpParams;
    private ArrayList<String> displayKeys;
    private ArrayList<MapModelKeyObj> mapModelKeys;
    private ArrayList<MapModelKeyObj> BEMapModalKeys;
    private DropdownAction action;
    private SelctionDefn onSelection;
    private String linkResolverType;
    private String linkResolverData;
    private ArrayList<LookupParam> linkResolver;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getLookUpTitle() {
        return lookUpTitle;
    }

    public void setLookUpTitle(String lookUpTitle) {
        this.lookUpTitle = lookUpTitle;
    }

    public ArrayList<LookupParam> getLookUpParams() {
        return lookUpParams;
    }

    public void setLookUpParams(ArrayList<LookupParam> lookUpParams) {
        this.lookUpParams = lookUpParams;
    }

    public ArrayList<String> getDisplayKeys() {
        return displayKeys;
    }

    public void setDisplayKeys(ArrayList<String> displayKeys) {
        this.displayKeys = displayKeys;
    }

    public ArrayList<MapModelKeyObj> getMapModelKeys() {
        return mapModelKeys;
    }

    public void setMapModelKeys(ArrayList<MapModelKeyObj> mapModelKeys) {
        this.mapModelKeys = mapModelKeys;
    }

    public ArrayList<MapModelKeyObj> getBEMapModalKeys() {
        return BEMapModalKeys;
    }

    public void setBEMapModalKeys(ArrayList<MapModelKeyObj> BEMapModalKeys) {
        this.BEMapModalKeys = BEMapModalKeys;
    }

    public DropdownAction getAction() {
        return action;
    }

    public void setAction(DropdownAction action) {
        this.action = action;
    }

    public SelctionDefn getOnSelection() {
        return onSelection;
    }

    public void setOnSelection(SelctionDefn onSelection) {
        this.onSelection = onSelection;
    }

    public String getLinkResolverType() {
        return linkResolverType;
    }

    public void setLinkResolverType(String linkResolverType) {
        this.linkResolverType = linkResolverType;
    }

    public String getLinkResolverData() {
        return linkResolverData;
    }

    public void setLinkResolverData(String linkResolverData) {
        this.linkResolverData = linkResolverData;
    }

    public ArrayList<LookupParam> getLinkResolver() {
        return linkResolver;
    }

    public void setLinkResolver(ArrayList<LookupParam> linkResolver) {
        this.linkResolver = linkResolver;
    }
}
