package com.selvimex.couchbase;

/**
 * Constants shared by the Couchbase classes; CouchbaseHandler implements it.
 */
public interface CouchbaseConstants {
}
