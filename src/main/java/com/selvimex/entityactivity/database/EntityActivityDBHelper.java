package com.selvimex.entityactivity.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads the timeline rows kept in entityactivity.db.
 */
public class EntityActivityDBHelper {

    private final EntityActivitySQLHelper sqlHelper;

    public EntityActivityDBHelper(Context context) {
        sqlHelper = new EntityActivitySQLHelper(context);
    }

    /** All kept rows, in the order they were stored. */
    public Cursor getEntityActivityResultListCursor() {
        return sqlHelper.getReadableDatabase().query(EntityActivitySQLHelper.TABLE_RESULTS, null, null, null, null, null, "_id");
    }
}
