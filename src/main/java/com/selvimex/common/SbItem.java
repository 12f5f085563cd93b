package com.selvimex.common;

import java.util.List;

/**
 * One smart block of sb_overview.json: its source (e.g. SB_SERVICE), name, title (locale code with default text) and the sub-blocks its overview lists.
 */
public class SbItem extends SbBlock {
    private List<SubSmartblox> subSmartblox;

    public List<SubSmartblox> getSubSmartblox() {
        return subSmartblox;
    }

    public void setSubSmartblox(List<SubSmartblox> subSmartblox) {
        this.subSmartblox = subSmartblox;
    }
}
