/*
 * Declares the SQLite schema for the technician dashboard and lets SQLiteOpenHelper create it the
 * first time the database is opened. Both tables are created in the same onCreate pass, and
 * nothing in this schema links them.
 */
package com.selvimex.channelconnect.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The technician dashboard's database: tech_dashboard holds one row per assigned job (dates as
 * epoch milliseconds), techentitydefattributes the job search's column and criteria definitions.
 */
public class TechnicianDashboardDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "techready.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file, and
     * onCreate runs only when the file is new.
     */
    private static final int DATABASE_VERSION = 1;

    public TechnicianDashboardDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs once per database file, so columns added here reach only fresh installs or
        // cleared app data. AUTOINCREMENT keeps _id values from being reused after rows are
        // deleted.
        db.execSQL("CREATE TABLE tech_dashboard (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_order_id TEXT, master_id TEXT, "
                + "service_start_date INTEGER, service_end_date INTEGER, service_entity_ref TEXT, service_prd_qty TEXT, "
                + "service_status TEXT, service_request_type TEXT, customer_name TEXT, customer_address1 TEXT, "
                + "customer_address3 TEXT, customer_city TEXT, customer_state TEXT, customer_phone1 TEXT, customer_zip TEXT, "
                + "locked_by TEXT, provider_contactphone TEXT, provider_contactphone_ext TEXT, master_inspectionId TEXT, "
                + "product_inspectionId TEXT)");
        // The two BLOB columns hold raw bytes, and their encoding is decided by whichever code
        // writes them.
        db.execSQL("CREATE TABLE techentitydefattributes (_id INTEGER PRIMARY KEY AUTOINCREMENT, tech_entity_name TEXT, "
                + "tech_attributes BLOB, tech_criteriaAttributes BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
