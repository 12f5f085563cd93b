package com.selvimex.domain.part;

import java.util.List;

/**
 * A part of the parts information catalog.
 */
public class Part {
    private String code;
    private String type;
    private String uom;
    private String isActive;
    private String isKit;
    private List<PartIntl> partIntl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsKit() {
        return isKit;
    }

    public void setIsKit(String isKit) {
        this.isKit = isKit;
    }

    public List<PartIntl> getPartIntl() {
        return partIntl;
    }

    public void setPartIntl(List<PartIntl> partIntl) {
        this.partIntl = partIntl;
    }
}
