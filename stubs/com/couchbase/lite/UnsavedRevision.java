// Stand-in for Couchbase Lite 1.x com.couchbase.lite.UnsavedRevision: a new revision built from
// the current one; attachments are added or removed, then save() stores it.
package com.couchbase.lite;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnsavedRevision {

    private final Document document;
    private final Map<String, Object> properties;
    private final Map<String, Object> attachments = new LinkedHashMap<>();

    UnsavedRevision(Document document, Map<String, Object> parent) {
        this.document = document;
        this.properties = new LinkedHashMap<>(parent);
        Object meta = parent.get("_attachments");
        if (meta instanceof Map) {
            attachments.putAll((Map<String, Object>) meta);
        }
    }

    /** Reads the stream at once into the database's blob store. */
    public void setAttachment(String name, String contentType, InputStream contentStream) {
        try {
            attachments.put(name, document.getDatabase().storeBlob(contentType, Database.readBytes(contentStream)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeAttachment(String name) {
        attachments.remove(name);
    }

    public SavedRevision save() throws CouchbaseLiteException {
        return document.saveRevision(properties, new LinkedHashMap<>(attachments), false);
    }
}
