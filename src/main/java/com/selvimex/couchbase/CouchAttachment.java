/*
 * Carries an attachment's file name, MIME type and content stream between callers. Nothing here
 * reads or closes the stream, so closing it stays with the code that supplied it. Each field is
 * null until set.
 */
package com.selvimex.couchbase;

import java.io.InputStream;

/**
 * An attachment to store in or read from a Couchbase document.
 */
public class CouchAttachment {

    private String fileName;
    private String mimeType;
    private InputStream inputStream;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
