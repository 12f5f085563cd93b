// Stand-in for Couchbase Lite 1.x com.couchbase.lite.QueryRow: one emitted row of a view.
package com.couchbase.lite;

public class QueryRow {

    private final Document document;

    QueryRow(Document document, Object key, Object value) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
