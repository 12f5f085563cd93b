/*
 * Holds the settings of one lookup search tab as a plain bean with no logic of its own. Each field
 * is written by its setter and read by its getter, and nothing is checked or derived. Strings stay
 * null and flags stay false until a caller sets them, so readers must handle unset values.
 */
package com.selvimex.androidutils.lookupsearch;

import com.selvimex.common.LookupDefn;
import com.selvimex.domain.SearchRequest;

/**
 * One tab of a lookup search screen: its title, the lookup definition and search request it
 * runs, the columns it shows (jsonName: display keys as JSON), the offline database and page size,
 * and how the tab behaves (search box hidden, help text, multi-select).
 */
public class LookupTabItem {
    /**
     * Title of the tab as given by the caller; no check for null or empty text is made here.
     */
    private String tabName;
    private LookupDefn curLookupDefn;
    private SearchRequest searchRequest;
    private String jsonName;
    private String dbName;
    /**
     * The page size is kept as text and is not parsed or range-checked here, so any value,
     * including null or non-numeric text, is accepted.
     */
    private String pageSize;
    private String sbName;
    private String sbIconStr;
    /**
     * Free-form text flag; this class gives it no meaning and holds it as set.
     */
    private String typeOfSearchFlag;
    /**
     * Defaults to false, so the search box shows unless a caller sets this.
     */
    private boolean hideSearch;
    private boolean showHelpText;
    private boolean isMultiSelectedLookup;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public LookupDefn getCurLookupDefn() {
        return curLookupDefn;
    }

    public void setCurLookupDefn(LookupDefn curLookupDefn) {
        this.curLookupDefn = curLookupDefn;
    }

    public SearchRequest getSearchRequest() {
        return searchRequest;
    }

    public void setSearchRequest(SearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getSbName() {
        return sbName;
    }

    public void setSbName(String sbName) {
        this.sbName = sbName;
    }

    public String getSbIconStr() {
        return sbIconStr;
    }

    public void setSbIconStr(String sbIconStr) {
        this.sbIconStr = sbIconStr;
    }

    public String getTypeOfSearchFlag() {
        return typeOfSearchFlag;
    }

    public void setTypeOfSearchFlag(String typeOfSearchFlag) {
        this.typeOfSearchFlag = typeOfSearchFlag;
    }

    public boolean isHideSearch() {
        return hideSearch;
    }

    public void setHideSearch(boolean hideSearch) {
        this.hideSearch = hideSearch;
    }

    public boolean isShowHelpText() {
        return showHelpText;
    }

    public void setShowHelpText(boolean showHelpText) {
        this.showHelpText = showHelpText;
    }

    /**
     * Unlike the other two flags, this getter uses a get prefix rather than is, so callers must
     * use this exact name.
     */
    public boolean getIsMultiSelectedLookup() {
        return isMultiSelectedLookup;
    }

    public void setIsMultiSelectedLookup(boolean isMultiSelectedLookup) {
        this.isMultiSelectedLookup = isMultiSelectedLookup;
    }
}
