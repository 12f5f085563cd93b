/*
 * Opens the catalog database file at version 1 and creates its single table, whose every column is
 * text not null. The table and column names are shared as constants with MetaCatalogDataSource,
 * which also reruns the create statement after dropping the table. onUpgrade rebuilds the table
 * only for a step from version 15 to 16; any other version change keeps the existing table and
 * rows.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MetaCatalogSQLHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "meatCatalog.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade when the version stored in the file is lower than this
	 * value.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CATALOG_REFRESH = "metacatalogs";
	
	// Catalog Labels
	public static final String COLUMN_TENANT_ID = "meta_tenant_id";
	public static final String COLUMN_LANGUAGE_CODE = "meta_language_code";
	public static final String COLUMN_COUNTRY_CODE = "meta_country_code";
	public static final String COLUMN_CATALOG_ID = "meta_catalog_id";
	public static final String COLUMN_CATALOG_NAME = "meta_catalog_name";
	public static final String COLUMN_DEFAULT_ITEM_CODE = "meta_defaultItemCode";
	public static final String COLUMN_DEFAULT_ITEM_NAME = "meta_defaultItemName";
	public static final String COLUMN_LAST_ACCESSED_TIME = "meta_last_accessed_time";
	public static final String COLUMN_CATALOG_ENTRY_CACHES = "meta_catalog_entry_caches";
	public static final String DEFAULT_LANGUAGE_CODE = "eng";
	public static final String DEFAULT_COUNTRY_CODE = "USA";

	
	
	/**
	 * Because every column is not null, an insert must supply every column.
	 */
	public static final String DATABASE_CREATE_CATALOG_LABELS = "create table "+
				TABLE_CATALOG_REFRESH + "(" +
				COLUMN_TENANT_ID + " text not null, "+
				COLUMN_LANGUAGE_CODE + " text not null, "+
				COLUMN_COUNTRY_CODE + " text not null, "+
				COLUMN_CATALOG_ID + " text not null, "+
				COLUMN_CATALOG_NAME + " text not null, "+
				COLUMN_DEFAULT_ITEM_CODE + " text not null, "+
				COLUMN_DEFAULT_ITEM_NAME + " text not null, "+
				COLUMN_CATALOG_ENTRY_CACHES + " text not null, "+
				COLUMN_LAST_ACCESSED_TIME + " text not null);";

	public MetaCatalogSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_CATALOG_LABELS);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if(newVersion>oldVersion) {
			// This step drops the table, losing all stored catalogs, and recreates it empty.
			if (newVersion == 16 && oldVersion == 15) {

				database.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_CATALOG_REFRESH);
				onCreate(database);
			}

		}
	}
}
