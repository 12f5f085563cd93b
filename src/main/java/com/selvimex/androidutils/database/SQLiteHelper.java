/*
 * Defines the local SQLite database "users.db" at version 16. Its table and column names are
 * public constants for other code to use, and each table's CREATE statement is built from them.
 * SQLiteOpenHelper calls onCreate once, when the database file is new, and that call builds six
 * tables whose columns are all text. onUpgrade drops and rebuilds every table, losing stored rows,
 * only when moving from version 15 to this version.
 */
package com.selvimex.androidutils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Label rows are identified by tenant, language code, country code and label code together,
     * but no key or uniqueness is declared.
     */
    public static final String TABLE_LOCALE_LABELS = "localizationlabels";
    public static final String COLUMN_TENANT_ID = "tenant_id";
    public static final String COLUMN_LANGUAGE_CODE = "language_code";
    public static final String COLUMN_COUNTRY_CODE = "country_code";
    public static final String COLUMN_LABEL_CODE = "label_code";
    public static final String COLUMN_LABEL_VALUE = "label_value";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_LAST_ACCESSED_TIME = "last_accessed_time";

    public static final String TABLE_LOCALE_MESSAGES = "localizationmessages";

    // for new user locale
    public static final String TABLE_USER_LOCALES = "user_locales";
    /**
     * Stores a locale string for each user id. user_id is the primary key, so each user has one
     * row.
     */
    public static final String COLUMN_LOCALE = "locale";
    public static final String COLUMN_USER_ID = "user_id";


    public static final String COLUMN_CATALOG = "catalog";
    /**
     * Holds the same "catalog_id" string as CATALOG_ID below. The refresh table uses this constant
     * and the catalogs table uses the other.
     */
    public static final String COLUMN_CATALOG_ID = "catalog_id";
    public static final String TABLE_CATALOGS = "catalogs";


    public static final String COLUMN_DEFAULT_ITEM_CODE = "defaultItemCode";
    public static final String COLUMN_DEFAULT_ITEM_NAME = "defaultItemName";
    public static final String COLUMN_CATALOG_ENTRY_CACHES = "catalog_entry_caches";
    public static final String COLUMN_CATALOG_NAME = "catalog_name";


    // OLD USER

    public static final String TABLE_USER = "user";
    public static final String COLUMN_USER = "user";


    private static final String DATABASE_NAME = "users.db";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs. onUpgrade
     * rebuilds tables only when the old version is 15 and the new one equals this constant.
     */
    private static final int DATABASE_VERSION = 16;

    public static final String TABLE_CATALOG_REFRESH = "refreshcatalogs";

    /**
     * These default codes are not referenced anywhere in this class.
     */
    public static final String DEFAULT_LANGUAGE_CODE = "eng";
    public static final String DEFAULT_COUNTRY_CODE = "USA";
    public static final String CATALOG_ID = "catalog_id";

    public static final String DATABASE_CREATE_LOCALE_LABELS = "create table "
            + TABLE_LOCALE_LABELS + "(" + COLUMN_TENANT_ID
            + " text not null, " + COLUMN_LANGUAGE_CODE
            + " text not null, " + COLUMN_COUNTRY_CODE
            + " text not null, " + COLUMN_LABEL_VALUE
            + " text not null, " + COLUMN_LAST_ACCESSED_TIME
            + " text not null, " + COLUMN_LABEL_CODE
            + " text not null, " + COLUMN_DESCRIPTION
            + " text);";

    /**
     * Same columns as the labels table minus description, except that label_value may be null
     * here.
     */
    public static final String DATABASE_CREATE_LOCALE_MESSAGES = "create table "
            + TABLE_LOCALE_MESSAGES + "(" + COLUMN_TENANT_ID
            + " text not null, " + COLUMN_LANGUAGE_CODE
            + " text not null, " + COLUMN_COUNTRY_CODE
            + " text not null, " + COLUMN_LABEL_VALUE
            + " text, " + COLUMN_LAST_ACCESSED_TIME
            + " text not null, " + COLUMN_LABEL_CODE
            + " text not null);";

    /**
     * Holds one row per catalog_id, the primary key, with the catalog data stored as text.
     */
    private static final String DATABASE_CREATE_CATALOG = "create table "
            + TABLE_CATALOGS + "(" + COLUMN_CATALOG
            + " text not null, " + CATALOG_ID
            + " text not null primary key);";


    /**
     * Every column is required. The catalog's entry caches are stored as a single text value next
     * to the catalog's default item code and name.
     */
    public static final String DATABASE_CREATE_CATALOG_LABELS = "create table "
            + TABLE_CATALOG_REFRESH + "(" + COLUMN_TENANT_ID
            + " text not null, " + COLUMN_LANGUAGE_CODE
            + " text not null, " + COLUMN_COUNTRY_CODE
            + " text not null, " + COLUMN_CATALOG_ID
            + " text not null, " + COLUMN_CATALOG_NAME
            + " text not null, " + COLUMN_DEFAULT_ITEM_CODE
            + " text not null, " + COLUMN_DEFAULT_ITEM_NAME
            + " text not null, " + COLUMN_CATALOG_ENTRY_CACHES
            + " text not null, " + COLUMN_LAST_ACCESSED_TIME
            + " text not null);";

    /**
     * For old user
     */
    private static final String DATABASE_CREATE_USER = "create table "
            + TABLE_USER + "("
            + COLUMN_USER + " text not null);";


    /**
     * For new user Locale
     */
    private static final String DATABASE_CREATE_LOCALE = "create table "
            + TABLE_USER_LOCALES + "(" + COLUMN_LOCALE
            + " text not null, " + COLUMN_USER_ID
            + " text not null primary key);";


    /**
     * Passing a null cursor factory uses the default cursor. The file is opened or created only
     * when the database is first requested.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No table refers to another, so the order of these statements does not matter.
        database.execSQL(DATABASE_CREATE_CATALOG);

        database.execSQL(DATABASE_CREATE_LOCALE_LABELS);

        database.execSQL(DATABASE_CREATE_LOCALE_MESSAGES);

        database.execSQL(DATABASE_CREATE_CATALOG_LABELS);

        database.execSQL(DATABASE_CREATE_LOCALE);

        database.execSQL(DATABASE_CREATE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // This warning is logged on every upgrade call, before the check below decides whether any
        // tables are actually dropped.
        Log.w(SQLiteHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        // Tables are only rebuilt for the upgrade from version 15 to 16
        if ((newVersion > oldVersion) && (newVersion == DATABASE_VERSION) && (oldVersion == 15)) {
            // Example: an upgrade from 15 to 16 drops all six tables and recreates them empty. An
            // upgrade from 14 to 16 leaves them as they were. IF EXISTS lets the drop succeed even
            // when a table is missing.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALE_LABELS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALE_MESSAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG_REFRESH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOGS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOCALES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
            onCreate(db);
        }
    }
}
