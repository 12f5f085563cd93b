package com.selvimex.service.serviceorder.common;

import java.util.List;

/**
 * The asset socardoptions.json: the options offered on a technician's service order card.
 */
public class SOCardOptionDomain {
    private List<SOCardItem> soCardOptionItems;

    public List<SOCardItem> getSoCardOptionItems() {
        return soCardOptionItems;
    }

    public void setSoCardOptionItems(List<SOCardItem> soCardOptionItems) {
        this.soCardOptionItems = soCardOptionItems;
    }
}
