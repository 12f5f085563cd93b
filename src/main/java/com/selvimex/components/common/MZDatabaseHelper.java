/*
 * Extends the inbox database helper with a search history table. That table is created on each
 * writable open rather than in onCreate or onUpgrade, so an existing database file gains it
 * without a version change. Keywords are matched exactly, and favourite is stored as an integer
 * flag.
 */
package com.selvimex.components.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvimex.common.MZInboxDatabaseHelper;

/**
 * The inbox/search database (mz_inbox_database.db) of the components: the saved search result
 * attributes and facets per entity name, as MZInboxDatabaseHelper keeps them, and the global
 * search keyword history (table searchhistory: _id, keyword, favourite 0/1).
 */
public class MZDatabaseHelper extends MZInboxDatabaseHelper {

    /**
     * IF NOT EXISTS lets this statement run on every open without failing once the table exists.
     */
    static final String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, favourite INTEGER DEFAULT 0)";

    public MZDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // execSQL would fail on a database opened read-only, so creation waits for a writable
        // open.
        if (!db.isReadOnly()) {
            db.execSQL(CREATE_HISTORY);
        }
    }

    /**
     * Every stored keyword, favourites first, then alphabetically (columns _id, keyword, favourite).
     */
    public Cursor getEntireHistory() {
        // Favourites (1) sort before non-favourites (0); within each group keywords sort
        // alphabetically, ignoring case. The caller owns the returned cursor and must close it.
        return getReadableDatabase().query("searchhistory", new String[]{"_id", "keyword", "favourite"}, null, null, null, null,
                "favourite DESC, keyword COLLATE NOCASE ASC");
    }

    public void deleteEntireHistory() {
        // Removes every row; because of AUTOINCREMENT, new rows still get ids above the largest
        // one used before.
        getWritableDatabase().delete("searchhistory", null, null);
    }

    /**
     * True when at least one row has exactly this keyword; the comparison is case-sensitive.
     */
    public boolean isExist(String keyword) {
        Cursor cursor = getReadableDatabase().query("searchhistory", new String[]{"_id"}, "keyword = ?", new String[]{keyword}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            // The cursor is closed in finally, so it is released even when the read throws.
            cursor.close();
        }
    }

    public int isFavourite(String keyword) {
        Cursor cursor = getReadableDatabase().query("searchhistory", new String[]{"favourite"}, "keyword = ?", new String[]{keyword}, null, null, null);
        try {
            // Returns 0 when the keyword is absent; with duplicate rows, the first row returned
            // decides.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void saveKeyWord(String keyword, int favourite) {
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("favourite", favourite);
        // Inserts without checking: the keyword column is not unique, so saving the same keyword
        // twice stores two rows unless the caller checks isExist first.
        getWritableDatabase().insert("searchhistory", null, values);
    }

    public void setFavourite(String keyword, int favourite) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite);
        // Changes every row with this exact keyword; an absent keyword changes nothing and adds no
        // row.
        getWritableDatabase().update("searchhistory", values, "keyword = ?", new String[]{keyword});
    }
}
