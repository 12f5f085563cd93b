// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Attachment: a named, typed blob of a
// revision, read back from the database's blob store.
package com.couchbase.lite;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class Attachment {

    private final Database database;
    private final String name;
    private final Map<String, Object> meta;

    Attachment(Database database, String name, Map<String, Object> meta) {
        this.database = database;
        this.name = name;
        this.meta = meta;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return (String) meta.get("content_type");
    }

    public InputStream getContent() throws CouchbaseLiteException {
        try {
            return new FileInputStream(database.blobFile((String) meta.get("digest")));
        } catch (IOException e) {
            throw new CouchbaseLiteException(e.toString());
        }
    }
}
