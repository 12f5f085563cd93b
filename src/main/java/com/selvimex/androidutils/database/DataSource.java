/*
 * Stores localized labels, messages and catalogs in SQLite tables keyed by the tenant, language
 * and country read from the USER_PREF preferences, plus one JSON string of locales per user. Each
 * setter deletes the rows of the current locale and inserts the new set, and each getter reads
 * back the rows of that same locale, so a later preference change hides earlier rows without
 * removing them. Every public method is synchronized on the instance and gets the handle through
 * getDatabase, which opens it again after close, so callers need not call open first.
 */
package com.selvimex.androidutils.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.localization.ApplicationLabelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Localized labels, messages and catalogs of the user's tenant and locale (USER_PREF TENANT_ID,
 * LANG_CODE, COUNTRY_CODE), and each user's locales, in the users.db tables of SQLiteHelper.
 * The cache service's threads share one instance and close it after their writes: each call runs
 * alone, so none closes the database while another uses it, and a closed one is opened again.
 */
public class DataSource {

    /**
     * Handle from the helper: null until the first open, and still set but closed after close,
     * which is why isOpen checks both.
     */
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;

    public DataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    /**
     * Also called from getDatabase inside other synchronized methods; the lock is reentrant, so
     * this nested call does not block.
     */
    public synchronized void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database but keeps the field; the next call through getDatabase finds it
     * closed and opens it again.
     */
    public synchronized void close() {
        dbHelper.close();
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Not synchronized itself because every caller is a synchronized method, which already holds
     * the lock across the check and the open.
     */
    private SQLiteDatabase getDatabase() {
        if (!isOpen()) {
            open();
        }
        return database;
    }

    /** Tenant, language and country the rows are kept under. */
    private String[] getUserLocale(Context context) {
        // Order is tenant, language, country, matching the three placeholders of localeWhere and
        // the columns written by localeValues; a missing preference reads as an empty string.
        SharedPreferences sp = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
        return new String[]{sp.getString("TENANT_ID", ""), sp.getString("LANG_CODE", ""), sp.getString("COUNTRY_CODE", "")};
    }

    /**
     * The three placeholders are bound in order by the array from getUserLocale; getCatalogs
     * appends a fourth condition and argument after them.
     */
    private String localeWhere() {
        return SQLiteHelper.COLUMN_TENANT_ID + " = ? AND " + SQLiteHelper.COLUMN_LANGUAGE_CODE + " = ? AND "
                + SQLiteHelper.COLUMN_COUNTRY_CODE + " = ?";
    }

    private ContentValues localeValues(String[] locale) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_TENANT_ID, locale[0]);
        values.put(SQLiteHelper.COLUMN_LANGUAGE_CODE, locale[1]);
        values.put(SQLiteHelper.COLUMN_COUNTRY_CODE, locale[2]);
        // Each row is stamped when its values are built, in epoch milliseconds stored as text, so
        // rows of one batch can differ by a few milliseconds.
        values.put(SQLiteHelper.COLUMN_LAST_ACCESSED_TIME, String.valueOf(System.currentTimeMillis()));
        return values;
    }

    /**
     * Used for codes and names so a missing value is stored as an empty string instead of NULL;
     * descriptions and message texts are not passed through it.
     */
    private String nonNull(String value) {
        return value != null ? value : "";
    }

    /** Replaces the labels of the user's locale. */
    public synchronized void setLocaleLabels(String labelType, ApplicationLabelEntity[] labels, Context context) {
        String[] locale = getUserLocale(context);
        SQLiteDatabase db = getDatabase();
        // Deleting the locale's rows first leaves the table holding exactly the given labels for
        // this locale; rows of other tenants or locales stay, and an empty array leaves this
        // locale with no labels.
        db.delete(SQLiteHelper.TABLE_LOCALE_LABELS, localeWhere(), locale);
        for (ApplicationLabelEntity label : labels) {
            ContentValues values = localeValues(locale);
            values.put(SQLiteHelper.COLUMN_LABEL_CODE, nonNull(label.getCode()));
            values.put(SQLiteHelper.COLUMN_LABEL_VALUE, nonNull(label.getName()));
            values.put(SQLiteHelper.COLUMN_DESCRIPTION, label.getDescription());
            db.insert(SQLiteHelper.TABLE_LOCALE_LABELS, null, values);
        }
    }

    public synchronized List<ApplicationLabelEntity> getLocaleLabels(Context context) {
        List<ApplicationLabelEntity> labels = new ArrayList<>();
        Cursor cursor = getDatabase().query(SQLiteHelper.TABLE_LOCALE_LABELS,
                new String[]{SQLiteHelper.COLUMN_LABEL_CODE, SQLiteHelper.COLUMN_LABEL_VALUE, SQLiteHelper.COLUMN_DESCRIPTION},
                localeWhere(), getUserLocale(context), null, null, null);
        while (cursor.moveToNext()) {
            ApplicationLabelEntity label = new ApplicationLabelEntity();
            // Column indices follow the projection order: code, value, description.
            label.setCode(cursor.getString(0));
            label.setName(cursor.getString(1));
            label.setDescription(cursor.getString(2));
            labels.add(label);
        }
        cursor.close();
        return labels;
    }

    /** Replaces the messages of the user's locale. */
    public synchronized void setLocaleMsgs(String labelType, AppMessageEntity[] messages, Context context) {
        String[] locale = getUserLocale(context);
        SQLiteDatabase db = getDatabase();
        // Same delete-then-insert as for labels; the message text is stored as given, possibly
        // NULL.
        db.delete(SQLiteHelper.TABLE_LOCALE_MESSAGES, localeWhere(), locale);
        for (AppMessageEntity message : messages) {
            ContentValues values = localeValues(locale);
            values.put(SQLiteHelper.COLUMN_LABEL_CODE, nonNull(message.getCode()));
            values.put(SQLiteHelper.COLUMN_LABEL_VALUE, message.getShortDesc());
            db.insert(SQLiteHelper.TABLE_LOCALE_MESSAGES, null, values);
        }
    }

    public synchronized List<AppMessageEntity> getLocaleMgs(Context context) {
        List<AppMessageEntity> messages = new ArrayList<>();
        Cursor cursor = getDatabase().query(SQLiteHelper.TABLE_LOCALE_MESSAGES,
                new String[]{SQLiteHelper.COLUMN_LABEL_CODE, SQLiteHelper.COLUMN_LABEL_VALUE},
                localeWhere(), getUserLocale(context), null, null, null);
        while (cursor.moveToNext()) {
            AppMessageEntity message = new AppMessageEntity();
            message.setCode(cursor.getString(0));
            message.setShortDesc(cursor.getString(1));
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /** Replaces the catalogs of the user's locale; catalogs without entries are not kept. */
    public synchronized void setLocaleCatalogs(CatalogItem[] catalogItems, Context context) {
        String[] locale = getUserLocale(context);
        SQLiteDatabase db = getDatabase();
        db.delete(SQLiteHelper.TABLE_CATALOG_REFRESH, localeWhere(), locale);
        for (CatalogItem item : catalogItems) {
            // A catalog with a null or empty entry list is skipped, so it is absent from later
            // reads rather than returned empty.
            if (item.getCatalogEntryCaches() == null || item.getCatalogEntryCaches().isEmpty()) {
                continue;
            }
            ContentValues values = localeValues(locale);
            values.put(SQLiteHelper.COLUMN_CATALOG_ID, nonNull(item.getCatalogId()));
            values.put(SQLiteHelper.COLUMN_CATALOG_NAME, nonNull(item.getCatalogName()));
            values.put(SQLiteHelper.COLUMN_DEFAULT_ITEM_CODE, nonNull(item.getDefaultItemCode()));
            values.put(SQLiteHelper.COLUMN_DEFAULT_ITEM_NAME, nonNull(item.getDefaultItemName()));
            // The whole entry list goes into one text column as a JSON array; queryCatalogs parses
            // it back with a matching TypeToken.
            values.put(SQLiteHelper.COLUMN_CATALOG_ENTRY_CACHES, new Gson().toJson(item.getCatalogEntryCaches()));
            db.insert(SQLiteHelper.TABLE_CATALOG_REFRESH, null, values);
        }
    }

    public synchronized List<CatalogItem> getLocaleCatalogs(Context context) {
        return queryCatalogs(localeWhere(), getUserLocale(context));
    }

    public synchronized List<CatalogItem> getCatalogs(Context context, String catalogName) {
        String[] locale = getUserLocale(context);
        // String.valueOf turns a null name into the text "null", which then matches only a catalog
        // stored under that name.
        return queryCatalogs(localeWhere() + " AND " + SQLiteHelper.COLUMN_CATALOG_NAME + " = ?",
                new String[]{locale[0], locale[1], locale[2], String.valueOf(catalogName)});
    }

    private List<CatalogItem> queryCatalogs(String where, String[] args) {
        List<CatalogItem> catalogItems = new ArrayList<>();
        Cursor cursor = getDatabase().query(SQLiteHelper.TABLE_CATALOG_REFRESH,
                new String[]{SQLiteHelper.COLUMN_CATALOG_ID, SQLiteHelper.COLUMN_CATALOG_NAME,
                        SQLiteHelper.COLUMN_DEFAULT_ITEM_CODE, SQLiteHelper.COLUMN_DEFAULT_ITEM_NAME,
                        SQLiteHelper.COLUMN_CATALOG_ENTRY_CACHES, SQLiteHelper.COLUMN_LANGUAGE_CODE,
                        SQLiteHelper.COLUMN_COUNTRY_CODE},
                where, args, null, null, null);
        while (cursor.moveToNext()) {
            CatalogItem item = new CatalogItem();
            item.setCatalogId(cursor.getString(0));
            item.setCatalogName(cursor.getString(1));
            item.setDefaultItemCode(cursor.getString(2));
            item.setDefaultItemName(cursor.getString(3));
            // The TypeToken keeps the element type, so Gson builds CatalogEntryCaches objects
            // rather than generic maps.
            List<CatalogEntryCaches> entries = new Gson().fromJson(cursor.getString(4),
                    new TypeToken<List<CatalogEntryCaches>>() {
                    }.getType());
            item.setCatalogEntryCaches(entries);
            // Language and country come from the row, so each item carries the locale it was
            // stored under; the tenant is not copied onto the item.
            item.setLanguageCode(cursor.getString(5));
            item.setCountryCode(cursor.getString(6));
            catalogItems.add(item);
        }
        cursor.close();
        return catalogItems;
    }

    /** Keeps the locales (JSON) the user may choose from. */
    public synchronized void setUserLocales(String userId, String localesJson) {
        ContentValues values = new ContentValues();
        // String.valueOf turns a null id into the text "null", here and in getUserLocales alike,
        // so the two still match each other.
        values.put(SQLiteHelper.COLUMN_USER_ID, String.valueOf(userId));
        values.put(SQLiteHelper.COLUMN_LOCALE, localesJson);
        // replace is SQLite's INSERT OR REPLACE: a row that conflicts on a unique constraint of
        // the table is removed before the insert.
        getDatabase().replace(SQLiteHelper.TABLE_USER_LOCALES, null, values);
    }

    public synchronized String getUserLocales(String userId) {
        String locales = null;
        Cursor cursor = getDatabase().query(SQLiteHelper.TABLE_USER_LOCALES, new String[]{SQLiteHelper.COLUMN_LOCALE},
                SQLiteHelper.COLUMN_USER_ID + " = ?", new String[]{String.valueOf(userId)}, null, null, null);
        // Only the first matching row is read; null is returned when the user has none.
        if (cursor.moveToFirst()) {
            locales = cursor.getString(0);
        }
        cursor.close();
        return locales;
    }

    /** Empties the labels, messages and catalogs (at logout). */
    public synchronized void clearTables() {
        SQLiteDatabase db = getDatabase();
        // Rows of every tenant and locale are removed, while the users' locales table is kept.
        db.delete(SQLiteHelper.TABLE_LOCALE_LABELS, null, null);
        db.delete(SQLiteHelper.TABLE_LOCALE_MESSAGES, null, null);
        db.delete(SQLiteHelper.TABLE_CATALOG_REFRESH, null, null);
    }
}
