/*
 * Stores catalog items in a local SQLite table and reads them back, keyed by the tenant, language
 * and country in the "USER_PREF" shared preferences plus a catalog name. A lazily created shared
 * instance owns one MetaCatalogSQLHelper and one database handle. setLocaleCatalogs drops and
 * recreates the table, then writes one row per item, with the item's entry caches stored as Gson
 * JSON. getCatalogs queries by the four keys and rebuilds an item from each row. Both methods open
 * the database themselves and close it before returning, so callers need not call open first.
 */
package com.selvimex.dywidgets;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetaCatalogDataSource {

	/**
	 * Set by the first getInstance call and returned by every later one; clearTables reaches the
	 * database through this instance rather than through this.
	 */
	static MetaCatalogDataSource dataSource;
		/**
		 * Null until open runs; close leaves the reference in place but closed, which is why
		 * callers test isOpen as well as null.
		 */
		SQLiteDatabase database;

		MetaCatalogSQLHelper metaCatalogSQLHelper;

		/**
		 * Projection for getCatalogs; cursorToCatalogObject looks each column up by name, so the
		 * order here does not matter but every name it reads must be listed.
		 */
		private String[] locale_catalog_columns = { MetaCatalogSQLHelper.COLUMN_TENANT_ID,
				MetaCatalogSQLHelper.COLUMN_LANGUAGE_CODE,MetaCatalogSQLHelper.COLUMN_COUNTRY_CODE,
				MetaCatalogSQLHelper.COLUMN_CATALOG_ID,MetaCatalogSQLHelper.COLUMN_CATALOG_NAME,MetaCatalogSQLHelper.COLUMN_CATALOG_ENTRY_CACHES,
				MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_CODE,MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_NAME,MetaCatalogSQLHelper.COLUMN_LAST_ACCESSED_TIME};

		private MetaCatalogDataSource() {

		}

		/**
		 * The helper is built once, from the context given to the first getInstance call.
		 */
		private MetaCatalogDataSource(Context context) {
			metaCatalogSQLHelper = new MetaCatalogSQLHelper(context);

		}

		/**
		 * Once an instance exists, the context argument is ignored.
		 */
		public static MetaCatalogDataSource getInstance(Context context) {
			if (dataSource == null) {
				dataSource = new MetaCatalogDataSource(context);
			}
			return dataSource;
		}

		/**
		 * getWritableDatabase creates the database file and runs the helper's onCreate on first
		 * use.
		 */
		public void open() {
			database = metaCatalogSQLHelper.getWritableDatabase();
		}

		public void close() {
			if(database!=null)
				database.close();

		}

		/**
		 * Replaces the stored catalogs for every tenant and locale with the given items, tagged
		 * with the stored locale or the first item's locale. When no language or country is
		 * stored, catalogItems[0] is read, so the array must then be non-empty.
		 */
		public void setLocaleCatalogs(CatalogItem[] catalogItems, Context context) {
			SharedPreferences sp = context.getSharedPreferences("USER_PREF",
					Context.MODE_PRIVATE);
			String lang_code = sp.getString("LANG_CODE", "");
			String country_code = sp.getString("COUNTRY_CODE", "");
			String tenant_id = sp.getString("TENANT_ID", "");

			// Fall back to the first item's locale when none is stored
			if(!((lang_code!=null && !lang_code.isEmpty()) || catalogItems[0].getLanguageCode() == null))  lang_code = catalogItems[0].getLanguageCode();
			// Same fallback for the country: stored "" with a first item of "USA" gives "USA";
			// stored "" with a null item country leaves "".
			if(!((country_code!=null && !country_code.isEmpty()) || catalogItems[0].getCountryCode() == null))  country_code = catalogItems[0].getCountryCode();
			// The tenant has no fallback from the items; an absent tenant stays the empty string.
			if(!(tenant_id!=null && !tenant_id.isEmpty()))  tenant_id = "";

			// One ContentValues is reused for every row; each inserted row puts all nine columns,
			// so no value carries over from the previous row.
			final ContentValues values = new ContentValues();
			// Covers both a handle that was never opened and one closed by an earlier call.
			if (database == null || (database != null  && !database.isOpen())) {
				open();
			}
			// Dropping and recreating the table, rather than deleting rows, discards every stored
			// catalog and rebuilds the table from the helper's current create statement.
			database.execSQL("DROP TABLE IF EXISTS "
							+ MetaCatalogSQLHelper.TABLE_CATALOG_REFRESH);
			database.execSQL(MetaCatalogSQLHelper.DATABASE_CREATE_CATALOG_LABELS);

			insertCatalogRecord(catalogItems, values,lang_code,country_code,tenant_id);
			// Closing the helper closes its open database; the next call reopens it through
			// open().
			if (metaCatalogSQLHelper != null) {
				metaCatalogSQLHelper.close();
			}
			close();
		}

	/**
	 * Items are written in array order; skipped items produce no row.
	 */
	private void insertCatalogRecord(CatalogItem[] catalogItems, ContentValues values, String lang_code,String country_code,String tenant_id) {
			for (int i = 0; i < catalogItems.length; i++) {
				insertCatalogRow(catalogItems,values,lang_code,country_code,tenant_id, i);
			}
		}


		/**
		 * Items whose entry caches are null or empty are skipped. Because every column is declared
		 * not null, the optional fields below are written as "" when missing.
		 */
		private void insertCatalogRow(CatalogItem[] catalogItems, ContentValues values, String lang_code,String country_code,String tenant_id, int i) {
			if (catalogItems[i].getCatalogEntryCaches() == null || catalogItems[i].getCatalogEntryCaches() == null || catalogItems[i].getCatalogEntryCaches().size() == 0) {
				return;

			}

			// Stored as a JSON list; cursorToCatalogObject reads it back as an array.
			values.put(MetaCatalogSQLHelper.COLUMN_CATALOG_ENTRY_CACHES, (new Gson()).toJson(catalogItems[i].getCatalogEntryCaches()));

			values.put(MetaCatalogSQLHelper.COLUMN_CATALOG_ID, catalogItems[i].getCatalogId());
			values.put(MetaCatalogSQLHelper.COLUMN_CATALOG_NAME, catalogItems[i].getCatalogName());

			if (catalogItems[i].getDefaultItemCode() != null) {
				values.put(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_CODE, catalogItems[i].getDefaultItemCode());
			} else {
				values.put(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_CODE, "");
			}
			if (catalogItems[i].getDefaultItemName() != null) {
				values.put(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_NAME, catalogItems[i].getDefaultItemName());
			} else {
				values.put(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_NAME, "");
			}
			if (catalogItems[i].getLastAccessedTime() != null) {
				values.put(MetaCatalogSQLHelper.COLUMN_LAST_ACCESSED_TIME, catalogItems[i].getLastAccessedTime());
			}else {
				values.put(MetaCatalogSQLHelper.COLUMN_LAST_ACCESSED_TIME,"");
			}

			if (tenant_id != null) {
				values.put(MetaCatalogSQLHelper.COLUMN_TENANT_ID, tenant_id);
			} else {
			values.put(MetaCatalogSQLHelper.COLUMN_TENANT_ID,"");
			}
				if (lang_code != null) {
					values.put(MetaCatalogSQLHelper.COLUMN_LANGUAGE_CODE, lang_code);
				} else {
					values.put(MetaCatalogSQLHelper.COLUMN_LANGUAGE_CODE,"");
				}
				if (country_code != null) {
					values.put(MetaCatalogSQLHelper.COLUMN_COUNTRY_CODE, country_code);
				} else {
					values.put(MetaCatalogSQLHelper.COLUMN_COUNTRY_CODE,"");
				}

			// The row id returned by insert is not checked.
			database.insert(MetaCatalogSQLHelper.TABLE_CATALOG_REFRESH, null, values);

		}
		/**
		 * Returns every stored item matching the stored tenant, language and country and the given
		 * name, or an empty list when none match.
		 */
		public List<CatalogItem> getCatalogs(AppCompatActivity activity, String catalog_name) {
			open();

			SharedPreferences sp = activity.getSharedPreferences("USER_PREF",
					Context.MODE_PRIVATE);

			String tenant_id = sp.getString("TENANT_ID", "");
			String lang_code = sp.getString("LANG_CODE", "");
			String country_code = sp.getString("COUNTRY_CODE", "");
			List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();

			String query = MetaCatalogSQLHelper.COLUMN_LANGUAGE_CODE+" = ? AND "+MetaCatalogSQLHelper.COLUMN_COUNTRY_CODE+" = ? AND "+MetaCatalogSQLHelper.COLUMN_TENANT_ID+" = ? AND "+MetaCatalogSQLHelper.COLUMN_CATALOG_NAME+" = ?";
			// String.valueOf turns a null catalog_name into the text "null", which matches only a
			// row whose name is literally "null".
			String[] queryArgs = { String.valueOf(lang_code), String.valueOf(country_code), String.valueOf(tenant_id), String.valueOf(catalog_name) };


			Cursor cursor = database.query(MetaCatalogSQLHelper.TABLE_CATALOG_REFRESH,
					locale_catalog_columns, query, queryArgs ,null, null, null);
			if (cursor!=null && !cursor.isClosed()) {
				// On an empty result, moveToFirst leaves isAfterLast true, so the loop does not
				// run and the list stays empty.
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					CatalogItem mizeCatalogItem = cursorToCatalogObject(cursor);
					catalogItems.add(mizeCatalogItem);
					cursor.moveToNext();
				}

				cursor.close();

			}
			// The database is closed before returning, so the returned items do not depend on the
			// cursor or the connection.
			this.close();
			return catalogItems;
		}

	private CatalogItem cursorToCatalogObject(Cursor cursor) {
		String tenantId = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_TENANT_ID));
		String languageCode = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_LANGUAGE_CODE));
		String countryCode = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_COUNTRY_CODE));
		String cat_id = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_CATALOG_ID));
		String cat_name = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_CATALOG_NAME));
		String lastaccessedtime = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_LAST_ACCESSED_TIME));
		String ceJson = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_CATALOG_ENTRY_CACHES));
		String dItemCode = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_CODE));
		String dItemName = cursor.getString(cursor.getColumnIndex(MetaCatalogSQLHelper.COLUMN_DEFAULT_ITEM_NAME));

		CatalogItem catalogItem = new CatalogItem();

		catalogItem.setLanguageCode(languageCode);
		catalogItem.setCountryCode(countryCode);
		List<CatalogEntryCaches> catalogEntryCachesList = new ArrayList<>();
		// Gson returns null for null JSON, which leaves the empty list; Arrays.asList gives a
		// fixed-size list, so callers cannot add to or remove from it.
		CatalogEntryCaches[] catalogEntryCaches = (new Gson()).fromJson(ceJson, CatalogEntryCaches[].class);
		if (catalogEntryCaches!=null) {
			catalogEntryCachesList = Arrays.asList(catalogEntryCaches);
		}
		catalogItem.setCatalogEntryCaches(catalogEntryCachesList);
		catalogItem.setDefaultItemCode(dItemCode);
		catalogItem.setDefaultItemName(dItemName);
		catalogItem.setLastAccessedTime(lastaccessedtime);
		catalogItem.setCatalogId(cat_id);
		catalogItem.setCatalogName(cat_name);
		return catalogItem;
	}

	/**
	 * Deletes all rows through the shared instance's database, reopening it if an earlier write or
	 * read closed it. Errors are printed and swallowed.
	 */
	public void clearTables() {
		try {
			// Does nothing when getInstance was never called or the shared instance was never
			// opened.
			if (dataSource != null && dataSource.database != null) {
				if (!dataSource.database.isOpen()) {
					dataSource.open();
				}
				// Removes the rows but keeps the table and its schema.
				dataSource.database.execSQL("delete from " + MetaCatalogSQLHelper.TABLE_CATALOG_REFRESH);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
