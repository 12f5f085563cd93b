package com.selvimex.knowledgecenter.common;

/**
 * One owner-support document of a ProductSupport: its name and where it is read (a PDF URL).
 */
public class Document {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
