// Stand-in for Couchbase Lite 1.x com.couchbase.lite.CouchbaseLiteException: a failed store or
// replication step.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    public CouchbaseLiteException(String message) {
        super(message);
    }
}
