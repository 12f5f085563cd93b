package com.selvimex.partinformation.common;

/**
 * One row of the part's related items: its name, its key (PRTRLTDKIT, PRTRLTDSERIAL,
 * PRTRLTDSUBST, PRTRLTDCMPNT, PRTRLTDWHRUSE) and whether the row shows the number of items.
 */
public class PartInfoDomain {
    private String name;
    private String key;
    private boolean visibleCount;

    public PartInfoDomain(String name, String key, boolean visibleCount) {
        this.name = name;
        this.key = key;
        this.visibleCount = visibleCount;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public boolean isVisibleCount() {
        return visibleCount;
    }
}
