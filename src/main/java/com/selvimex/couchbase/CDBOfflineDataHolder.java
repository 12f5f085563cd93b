/*
 * Keeps one process-wide instance, created eagerly when the class loads, through which callers
 * share the offline smart block lists and the smart block currently picked on screen. Every field
 * starts null and changes only through its setter. Getters hand back the stored reference itself,
 * so a caller that edits a returned map or list changes what every other caller sees. Nothing here
 * synchronises access.
 */
package com.selvimex.couchbase;

import com.selvimex.domain.common.NavMenu;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Singleton holding the offline SB lists built by CouchDBUpdate and the SB picked on screen.
 */
public class CDBOfflineDataHolder {

    /**
     * Eager initialisation means getInstance never returns null and needs no lazy check.
     */
    private static CDBOfflineDataHolder ourInstance = new CDBOfflineDataHolder();

    private LinkedHashMap<Integer, List> aclList;          // [itemSrc, itemName, isOffline] by position
    private LinkedHashMap<String, String> offlinSBList;    // SB source -> SB name
    private List<String> sbNames;
    private String selectedSBName;
    private NavMenu selectedSBObj;

    public static CDBOfflineDataHolder getInstance() {
        return ourInstance;
    }

    public LinkedHashMap<Integer, List> getAclList() {
        return aclList;
    }

    public void setAclList(LinkedHashMap<Integer, List> aclList) {
        this.aclList = aclList;
    }

    public LinkedHashMap<String, String> getOfflinSBList() {
        return offlinSBList;
    }

    public void setOfflinSBList(LinkedHashMap<String, String> offlinSBList) {
        this.offlinSBList = offlinSBList;
    }

    public List<String> getSbNames() {
        return sbNames;
    }

    public void setSbNames(List<String> sbNames) {
        this.sbNames = sbNames;
    }

    public String getSelectedSBName() {
        return selectedSBName;
    }

    public void setSelectedSBName(String selectedSBName) {
        this.selectedSBName = selectedSBName;
    }

    public NavMenu getSelectedSBObj() {
        return selectedSBObj;
    }

    public void setSelectedSBObj(NavMenu selectedSBObj) {
        this.selectedSBObj = selectedSBObj;
    }
}
