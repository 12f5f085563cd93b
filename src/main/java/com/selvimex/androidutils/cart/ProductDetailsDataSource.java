/*
 * Wraps the SQLite database "productcart.db" (version 1) in a process-wide singleton. Its single
 * table holds one row per tenant code, with the pick list stored as Gson JSON. Callers must call
 * createDbHelper, then open, before any query; otherwise the helper or the database field is still
 * null. The cart count is derived by deserialising the stored list and counting its items.
 */
package com.selvimex.androidutils.cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.selvimex.domain.partscatalog.PickListTemp;

/**
 * The product cart kept on the device: one pick list per tenant code (stored as JSON), with its
 * item count.
 */
public class ProductDetailsDataSource {

    private static ProductDetailsDataSource instance = new ProductDetailsDataSource();

    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    private ProductDetailsDataSource() {
    }

    public static ProductDetailsDataSource getInstance() {
        return instance;
    }

    public void createDbHelper(Context context) {
        if (dbHelper == null) {
            // Only the first call builds the helper. Using the application context keeps the
            // singleton from holding on to an activity.
            dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "productcart.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The primary key allows one row per tenant, so a second insert for the same
                    // tenant fails instead of adding a duplicate.
                    db.execSQL("CREATE TABLE pick_list (tenant_code TEXT PRIMARY KEY, pick_list TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public void open() {
        // The first call creates the database file and runs onCreate.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public PickListTemp getPickList(String tenantCode) {
        Cursor cursor = database.rawQuery("select pick_list from pick_list where tenant_code = ?", new String[]{tenantCode});
        try {
            // With no matching row, moveToFirst is false and the method returns null. The finally
            // block closes the cursor on both paths.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), PickListTemp.class) : null;
        } finally {
            cursor.close();
        }
    }

    public long addToCartList(String tenantCode, PickListTemp pickList) {
        ContentValues values = new ContentValues();
        values.put("tenant_code", tenantCode);
        values.put("pick_list", new Gson().toJson(pickList));
        // Returns the new row id, or -1 when the insert fails, for example when the tenant already
        // has a row.
        return database.insert("pick_list", null, values);
    }

    public int updateCartList(String tenantCode, PickListTemp pickList) {
        ContentValues values = new ContentValues();
        values.put("pick_list", new Gson().toJson(pickList));
        // Returns the number of rows changed; this is 0 when the tenant has no row, in which case
        // nothing is inserted.
        return database.update("pick_list", values, "tenant_code = ?", new String[]{tenantCode});
    }

    public int getCartCount(String tenantCode) {
        PickListTemp pickList = getPickList(tenantCode);
        // Example: a stored list of three items gives 3. A missing row or a null item list gives
        // 0.
        return pickList != null && pickList.getListItems() != null ? pickList.getListItems().size() : 0;
    }

    public void deleteRecord(String tenantCode) {
        database.delete("pick_list", "tenant_code = ?", new String[]{tenantCode});
    }
}
