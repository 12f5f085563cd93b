package com.selvimex.common;

import java.util.ArrayList;

/**
 * Form code, name and versions for a dropdown entry. versionNumbers stays null until set, and the
 * setter keeps the list reference it is given.
 */
public class FormNameDropDownModel {

    private String formCode;
    private String formName;
    private ArrayList<Integer> versionNumbers=null;

    /**
     * @return The form code
     */
    public String getCode() {
        return formCode;
    }

    /**
     * @param catalogId The form code
     */
    public void setCode(String catalogId) {
        this.formCode = catalogId;
    }

    /**
     * @return The form name
     */
    public String getName() {
        return formName;
    }

    /**
     * @param name The form name
     */
    public void setName(String name) {
        this.formName = name;
    }

    public ArrayList<Integer> getVersionNumbers() {
        return versionNumbers;
    }

    public void setVersionNumbers(ArrayList<Integer> versionNumbers) {
        this.versionNumbers = versionNumbers;
    }

}
