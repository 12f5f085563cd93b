package com.selvimex.common;

import java.util.List;

/**
 * One smart block of sb_overview.json: its source (e.g. SB_SERVICE), name, title (locale code with default text) and the sub-blocks its overview lists.
 */
public class SbItem {
    private String sbSrc;
    private String sbName;
    private String localeCode;
    private String defaultString;
    private List<SubSmartblox> subSmartblox;

    public String getSbSrc() {
        return sbSrc;
    }

    public void setSbSrc(String sbSrc) {
        this.sbSrc = sbSrc;
    }

    public String getSbName() {
        return sbName;
    }

    public void setSbName(String sbName) {
        this.sbName = sbName;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getDefaultString() {
        return defaultString;
    }

    public void setDefaultString(String defaultString) {
        this.defaultString = defaultString;
    }

    public List<SubSmartblox> getSubSmartblox() {
        return subSmartblox;
    }

    public void setSubSmartblox(List<SubSmartblox> subSmartblox) {
        this.subSmartblox = subSmartblox;
    }
}
