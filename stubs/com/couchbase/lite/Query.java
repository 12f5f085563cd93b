// Stand-in for Couchbase Lite 1.x com.couchbase.lite.Query: runs a view's map function over every
// stored, not deleted document and returns the emitted rows sorted by document id.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    private final Database database;
    private final View view;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public List<QueryRow> run() throws CouchbaseLiteException {
        final List<QueryRow> rows = new ArrayList<>();
        if (view.getMap() == null) {
            return rows;
        }
        List<String> ids = database.getAllDocIds();
        Collections.sort(ids);
        for (String id : ids) {
            final Document document = database.getDocument(id);
            Map<String, Object> properties = document.getProperties();
            if (properties != null) {
                view.getMap().map(properties, new Emitter() {
                    @Override
                    public void emit(Object key, Object value) {
                        rows.add(new QueryRow(document, key, value));
                    }
                });
            }
        }
        return rows;
    }
}
