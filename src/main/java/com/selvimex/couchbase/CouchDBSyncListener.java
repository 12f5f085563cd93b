package com.selvimex.couchbase;

import com.couchbase.lite.replicator.Replication;

/**
 * Reports the push and pull replication events of a sync started by CouchbaseHandler.startCouchDBSync.
 */
public interface CouchDBSyncListener {

    void onPush(Replication.ChangeEvent event);

    void onPull(Replication.ChangeEvent event);
}
