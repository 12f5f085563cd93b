package com.selvimex.domain.form;

/**
 * A file attached to a form field: its name and the uploaded file's url.
 */
public class Attachments {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
