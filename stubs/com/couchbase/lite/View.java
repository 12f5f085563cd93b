// Stand-in for Couchbase Lite 1.x com.couchbase.lite.View: a named map function over the
// documents of a database, run when queried.
package com.couchbase.lite;

public class View {

    private final Database database;
    private final String name;
    private Mapper mapper;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public boolean setMap(Mapper mapper, String version) {
        this.mapper = mapper;
        return true;
    }

    public Mapper getMap() {
        return mapper;
    }

    public Query createQuery() {
        return new Query(database, this);
    }
}
