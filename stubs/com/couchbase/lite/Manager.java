// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Manager: opens the named local databases,
// each kept as a folder of JSON files under the app's files dir.
package com.couchbase.lite;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Manager {

    // One open Database per folder, so every caller sees the same documents and views.
    private static final Map<String, Database> openDatabases = new HashMap<>();

    private final File directory;

    public Manager(Context context) {
        this.directory = new File(context.getFilesDir(), "couchbase");
    }

    public Database getDatabase(String name) {
        File dir = new File(directory, name);
        synchronized (openDatabases) {
            Database database = openDatabases.get(dir.getAbsolutePath());
            if (database == null) {
                dir.mkdirs();
                database = new Database(name, dir);
                openDatabases.put(dir.getAbsolutePath(), database);
            }
            return database;
        }
    }

    /** Forgets an open database, so the next getDatabase reads it from its files again. */
    static void forget(Database database) {
        synchronized (openDatabases) {
            openDatabases.remove(database.getDirectory().getAbsolutePath());
        }
    }
}
