package com.selvimex.couchbase;

import android.content.Context;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.Base64;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the Couchbase Lite work for CouchbaseHandler: opens the database, builds the views,
 * creates/updates/deletes documents and starts the replication with the server.
 */
public class CouchDBManager {

    private Manager manager;

    //Creates the database on the server (HTTP PUT) and opens it locally; the result goes to the listener
    public void createNewDatabase(Context context, String url, String dbName, String userName, String password, DatabaseCreateListener databaseCreateListener, boolean isDeviceCreated) {
        // A database already created on this device is opened without the loading dialog.
        new DatabaseCreateTask(context, url, dbName, userName, password, databaseCreateListener, isDeviceCreated).execute();
    }

    //Opens (creating when needed) the local database of that name
    public Database getDatabase(Context context, String dbName) {
        if (manager == null) {
            manager = new Manager(context);
        }
        return manager.getDatabase(dbName);
    }

    //The view emits every document whose docTypeKey property equals docTypeValue
    public void createCouchDBView(Database database, String viewName, final String docTypeKey, final String docTypeValue) {
        database.getView(viewName).setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                if (docTypeValue != null && docTypeValue.equals(document.get(docTypeKey))) {
                    emitter.emit(document.get("_id"), null);
                }
            }
        }, "1");
    }

    //Returns the documents of the view; an empty list when the view was never built
    public List<Document> getDocuments(Database database, String viewName) {
        List<Document> documents = new ArrayList<>();
        try {
            for (QueryRow row : database.getView(viewName).createQuery().run()) {
                documents.add(row.getDocument());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return documents;
    }

    //Creates (or replaces) the document with that id
    public Document createDocument(Context context, Database database, String docId, Map<String, Object> properties) {
        Document document = database.getDocument(docId);
        Map<String, Object> stored = new HashMap<>(properties);
        if (document.getCurrentRevisionId() != null) {
            stored.put("_rev", document.getCurrentRevisionId());
        }
        try {
            document.putProperties(stored);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return document;
    }

    //Stores the given properties over the current ones; the others (such as the type) stay
    public void updateDocument(Document document, Map<String, Object> properties) {
        Map<String, Object> updated = new HashMap<>(document.getProperties());
        updated.putAll(properties);
        try {
            document.putProperties(updated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDocument(Document document) {
        try {
            document.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getRecord(Document document, String key) {
        return document.getProperty(key);
    }

    public void updateRecord(Document document, String key, Object value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(key, value);
        updateDocument(document, properties);
    }

    //Pushes the local changes to the server database and pulls its changes, each reported to the listener
    public void startSync(Context context, Database database, URL syncUrl, String userName, String password, final CouchDBSyncListener couchDBSyncListener) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + Base64.encodeBytes((userName + ":" + password).getBytes()));

        Replication push = database.createPushReplication(syncUrl);
        push.setHeaders(headers);
        push.addChangeListener(new Replication.ChangeListener() {
            @Override
            public void changed(Replication.ChangeEvent event) {
                couchDBSyncListener.onPush(event);
            }
        });

        Replication pull = database.createPullReplication(syncUrl);
        pull.setHeaders(headers);
        pull.addChangeListener(new Replication.ChangeListener() {
            @Override
            public void changed(Replication.ChangeEvent event) {
                couchDBSyncListener.onPull(event);
            }
        });

        push.start();
        pull.start();
    }
}
