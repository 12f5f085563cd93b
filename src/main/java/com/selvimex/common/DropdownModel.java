package com.selvimex.common;

/**
 * One entry of a dropdown: the code stored in the record, the name shown, and isDefault (Y marks the entry picked when the record holds no value).
 */
public class DropdownModel {
    private String code;
    private String name;
    private String isDefault;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
