package com.selvimex.offlinedataapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps data on the device in the SQLite database "offline_data.db": entities (meta definitions,
 * branding, inbox formats, lookups ...) as JSON text by name, and the recent records of each
 * smart-blox.
 */
public class OfflineDataHelper {

    private static OfflineDbHelper dbHelper;

    private static synchronized SQLiteDatabase db(Context context) {
        if (dbHelper == null) {
            dbHelper = new OfflineDbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /** Stores json under name, replacing what was there. */
    public void saveOrUpdateEntityToDB(Context context, String name, String json) {
        if (name == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("json", json);
        db(context).insertWithOnConflict("entities", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The JSON stored under name, or null. */
    public String getEntityFromDB(Context context, String name) {
        if (name == null) {
            return null;
        }
        Cursor cursor = db(context).query("entities", new String[]{"json"}, "name = ?", new String[]{name}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Records that entityId of sbName was used (actionCode), with its JSON, as most recent. */
    public void saveOrUpdateToRecents(Context context, String entityId, String sbName, String actionCode, String json,
                                      String createdDate, String updatedDate) {
        ContentValues values = new ContentValues();
        values.put("entity_id", entityId);
        values.put("sb_name", sbName);
        values.put("action_code", actionCode);
        values.put("json", json);
        values.put("created_date", createdDate);
        values.put("updated_date", updatedDate);
        values.put("used_time", System.currentTimeMillis());
        db(context).insertWithOnConflict("recents", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Keeps entityId's record of sbName for offline use (e.g. "Knowledge_offline"): stored like a
     * recent record under that sbName, read back with getRecentsForSBFromContext.
     */
    public void saveOrUpdateToOffline(Context context, String entityId, String sbName, String actionCode, String json,
                                      String createdDate, String updatedDate) {
        saveOrUpdateToRecents(context, entityId, sbName, actionCode, json, createdDate, updatedDate);
    }

    /** The recent records of sbName, latest first. */
    public List<OfflineDataModel> getRecentsForSBFromContext(Context context, String sbName) {
        List<OfflineDataModel> list = new ArrayList<OfflineDataModel>();
        Cursor cursor = db(context).query("recents", new String[]{"entity_id", "action_code", "json", "created_date", "updated_date"},
                "sb_name = ?", new String[]{sbName}, null, null, "used_time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new OfflineDataModel(cursor.getString(0), sbName, cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class OfflineDbHelper extends SQLiteOpenHelper {

        OfflineDbHelper(Context context) {
            super(context, "offline_data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE entities (name TEXT PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE recents (entity_id TEXT, sb_name TEXT, action_code TEXT, json TEXT, created_date TEXT,"
                    + " updated_date TEXT, used_time INTEGER, PRIMARY KEY (entity_id, sb_name))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
