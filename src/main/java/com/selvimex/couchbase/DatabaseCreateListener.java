package com.selvimex.couchbase;

import com.couchbase.lite.Database;

/**
 * Reports the outcome of creating (or opening) the Couchbase database.
 */
public interface DatabaseCreateListener {

    void onSuccess(Database database);

    void onFailure(DatabaseErrorModel errorModel);
}
