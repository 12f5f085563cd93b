// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Document: one JSON document with its current
// revision ("_id", "_rev", "_attachments", user properties), kept in the database folder.
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Document {

    private final Database database;
    private final String documentId;
    private String json;                 // current revision as stored, null when never saved

    Document(Database database, String documentId, String json) {
        this.database = database;
        this.documentId = documentId;
        this.json = json;
    }

    public Database getDatabase() {
        return database;
    }

    public String getId() {
        return documentId;
    }

    boolean exists() {
        Map<String, Object> stored = readStored();
        return stored != null && !Boolean.TRUE.equals(stored.get("_deleted"));
    }

    /** A fresh copy of the current properties (callers may change it), or null if none. */
    public Map<String, Object> getProperties() {
        return exists() ? readStored() : null;
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    public String getCurrentRevisionId() {
        Map<String, Object> stored = readStored();
        return stored == null ? null : (String) stored.get("_rev");
    }

    public SavedRevision getCurrentRevision() {
        return exists() ? new SavedRevision(this, readStored()) : null;
    }

    /** Saves the given properties as the next revision; attachments of the current one stay. */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        // Every key of the given map that starts with "_" is dropped in saveRevision, so a "_rev"
        // in it is never compared with the current revision. Couchbase Lite refuses such a put
        // with a conflict error when "_rev" is not the current one.
        Map<String, Object> current = readStored();
        Object attachments = current == null ? null : current.get("_attachments");
        return saveRevision(properties, attachments, false);
    }

    public boolean delete() throws CouchbaseLiteException {
        if (!exists()) {
            return false;
        }
        saveRevision(new LinkedHashMap<String, Object>(), null, true);
        return true;
    }

    synchronized SavedRevision saveRevision(Map<String, Object> properties, Object attachments, boolean deleted) throws CouchbaseLiteException {
        Map<String, Object> next = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                next.put(entry.getKey(), entry.getValue());
            }
        }
        if (attachments instanceof Map && !((Map) attachments).isEmpty()) {
            next.put("_attachments", attachments);
        }
        if (deleted) {
            next.put("_deleted", true);
        }
        String body = toJson(next).toString();
        String previous = getCurrentRevisionId();
        int generation = previous == null ? 1 : Integer.parseInt(previous.substring(0, previous.indexOf('-'))) + 1;
        next.put("_id", documentId);
        next.put("_rev", generation + "-" + md5Hex(previous + body));
        storeJson(toJson(next).toString());
        return deleted ? null : new SavedRevision(this, readStored());
    }

    /** Replaces the current revision with one taken from the server, as it came. */
    synchronized void storeJson(String text) throws CouchbaseLiteException {
        try {
            database.writeDocument(documentId, text);
            json = text;
        } catch (IOException e) {
            throw new CouchbaseLiteException(e.toString());
        }
    }

    synchronized Map<String, Object> readStored() {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static JSONObject toJson(Map<?, ?> map) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Iterable || (value != null && value.getClass().isArray() && !(value instanceof byte[]))) {
            JSONArray array = new JSONArray();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    array.put(toJsonValue(item));
                }
            } else {
                for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                    array.put(toJsonValue(java.lang.reflect.Array.get(value, i)));
                }
            }
            return array;
        }
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        return String.valueOf(value);
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    List<Attachment> attachments(Map<String, Object> revision) {
        List<Attachment> list = new ArrayList<>();
        Object meta = revision.get("_attachments");
        if (meta instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) meta).entrySet()) {
                list.add(new Attachment(database, String.valueOf(entry.getKey()), (Map<String, Object>) entry.getValue()));
            }
        }
        return list;
    }
}
