// Part of the Couchbase Lite 1.x stand-in: gives replicator.Replication the storage calls of
// this package (not a class of the real library).
package com.couchbase.lite;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ReplicationSupport {

    public static Map<String, Object> stored(Document document) {
        return document.readStored();
    }

    public static void store(Document document, String json) throws CouchbaseLiteException {
        document.storeJson(json);
    }

    public static JSONObject toJson(Map<String, Object> map) {
        return Document.toJson(map);
    }

    public static Map<String, Object> storeBlob(Database database, String name, String contentType, byte[] content) throws IOException {
        return database.storeBlob(contentType, content);
    }

    public static File blob(Database database, String digest) {
        return database.blobFile(digest);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return Database.readBytes(in);
    }

    public static void write(File file, String text) throws IOException {
        Database.writeBytes(file, text.getBytes("UTF-8"));
    }
}
