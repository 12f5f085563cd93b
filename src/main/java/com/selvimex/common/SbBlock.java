package com.selvimex.common;

/**
 * A smart block or sub-block of sb_overview.json: its source (e.g. SB_SERVICE), name and title.
 */
public class SbBlock extends SbLabel {
    private String sbSrc;
    private String sbName;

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
}
