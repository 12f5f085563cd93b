package com.selvimex.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the SQLite data sources: open() sets the database the queries use.
 */
public abstract class MizeDataSource {

    protected SQLiteDatabase database;

    public abstract void open();

    public boolean dbIsOpen() {
        return database != null && database.isOpen();
    }
}
