package com.selvimex.components.common;

import android.content.Context;

import com.selvimex.common.MZInboxDatabaseHelper;

/**
 * The inbox/search database (mz_inbox_database.db) of the components: the saved search result
 * attributes and facets per entity name, as MZInboxDatabaseHelper keeps them.
 */
public class MZDatabaseHelper extends MZInboxDatabaseHelper {

    public MZDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName);
    }
}
