package com.selvimex.couchbase;

import com.couchbase.lite.replicator.Replication;

/**
 * Screen-level listener for pull replication events, held by CouchbaseHandler.
 */
public interface CDBPullListener {

    void onPull(Replication.ChangeEvent event);
}
