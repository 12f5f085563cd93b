package com.selvimex.components.common;

import android.content.Context;

/**
 * A second handle on a components database file (MZSearchKeyWordsFragment reads the keyword
 * history of mz_inbox_database.db through it with its own queries); same tables as MZDatabaseHelper.
 */
public class MZSQLiteHelper extends MZDatabaseHelper {

    public MZSQLiteHelper(Context context, String databaseName) {
        super(context, databaseName);
    }
}
