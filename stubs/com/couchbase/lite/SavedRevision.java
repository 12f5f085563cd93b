// Stand-in for Couchbase Lite 1.x com.couchbase.lite.SavedRevision: the current stored revision
// of a document, with its attachments.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

public class SavedRevision {

    private final Document document;
    private final Map<String, Object> properties;

    SavedRevision(Document document, Map<String, Object> properties) {
        this.document = document;
        this.properties = properties;
    }

    public List<Attachment> getAttachments() {
        return document.attachments(properties);
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, properties);
    }
}
