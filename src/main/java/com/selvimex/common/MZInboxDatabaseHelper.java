/*
 * Keeps two JSON texts per entity in one SQLite table, with one row per entity_name: the result
 * attributes as a JSON array and the facet names as a JSON list of strings. Each is/get/save trio
 * works on a single column through read and write, so saving one column leaves the other column of
 * that row unchanged. Gson converts the values to and from text. A get for an entity with nothing
 * saved hands a null string to Gson.fromJson, which returns null.
 */
package com.selvimex.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.savedsearchdetail.ResultAttribute;

import java.util.List;

/**
 * Keeps an inbox's column definitions (result attributes) and facet names per entity, so the
 * inbox can be listed without fetching its definition again.
 */
public class MZInboxDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "inbox_definitions";

    public MZInboxDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // entity_name is the primary key, so an entity has at most one row; either JSON column can
        // stay NULL while the other holds data.
        db.execSQL("CREATE TABLE " + TABLE + " (entity_name TEXT PRIMARY KEY, result_attrs TEXT, facet_attrs TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the column's value from the entity's row, or null both when there is no row and when
     * the row exists but that column was never written.
     */
    private String read(String entityName, String column) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "entity_name = ?", new String[]{entityName}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Tries an update first; when no row matched (update returned 0), the key is added and a new
     * row is inserted, leaving the other column NULL. Example: saveFacetAttrs("order", ["status"])
     * on an empty table updates 0 rows, then inserts ("order", NULL, "[\"status\"]").
     */
    private void write(String entityName, String column, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        if (db.update(TABLE, values, "entity_name = ?", new String[]{entityName}) == 0) {
            values.put("entity_name", entityName);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Only a stored result-attributes value counts; a row created by saveFacetAttrs alone still
     * answers false here.
     */
    public boolean isEntityDefAttributesSaved(String entityName) {
        return read(entityName, "result_attrs") != null;
    }

    public ResultAttribute[] getResultDefAttributes(String entityName) {
        return new Gson().fromJson(read(entityName, "result_attrs"), ResultAttribute[].class);
    }

    public void saveEntityDefAttributes(String entityName, ResultAttribute[] attributes) {
        write(entityName, "result_attrs", new Gson().toJson(attributes));
    }

    public boolean isFacetAttrSaved(String entityName) {
        return read(entityName, "facet_attrs") != null;
    }

    public List<String> getFacetAttributes(String entityName) {
        return new Gson().fromJson(read(entityName, "facet_attrs"), new TypeToken<List<String>>() {
        }.getType());
    }

    public void saveFacetAttrs(String entityName, List<String> facetAttrs) {
        write(entityName, "facet_attrs", new Gson().toJson(facetAttrs));
    }
}
