/*
 * Pairs a code with the name shown for it; both are plain strings and stay null until set.
 */
package com.selvimex.domain.form;

/**
 * One code/name entry of a result list.
 */
public class ResultList {
    private String code;
    private String name;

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
}
