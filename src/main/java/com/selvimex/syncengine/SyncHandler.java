package com.selvimex.syncengine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.clientmeta.ClientMeta;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends requests through OfflineSyncIntentService and keeps what must outlive them: the sync
 * store (answers kept by key, e.g. the tenant's client meta, in the SQLite database
 * "sync_store.db") and files saved in the app's files folder.
 */
public class SyncHandler {

    private static final String TAG = "SyncHandler";
    private static final String CLIENT_META_KEY = "CLIENT_META_";
    /** Service paths of the client meta (inboxes, banners) a tenant's users see. */
    private static final String CLIENT_META_URL = "/clientMeta/retrieve";

    private static SyncHandler ourInstance = new SyncHandler();
    private StoreHelper storeHelper;

    public static SyncHandler getInstance() {
        return ourInstance;
    }

    private SyncHandler() {
    }

    /** Opens (creating when needed) the sync store. */
    public void initRealm(Context context) {
        store(context).getWritableDatabase();
    }

    private synchronized StoreHelper store(Context context) {
        if (storeHelper == null) {
            storeHelper = new StoreHelper(context.getApplicationContext());
        }
        return storeHelper;
    }

    // ---------------------------------------------------------------- requests

    public void processGetRequest(Context context, String url, String requestType, Bundle params, ResultReceiver receiver) {
        processGetRequest(context, url, requestType, params, receiver, false);
    }

    /** GETs url with params; the answer goes to receiver under "intent_service_result". */
    public void processGetRequest(Context context, String url, String requestType, Bundle params, ResultReceiver receiver, boolean saveToStore) {
        Bundle extras = new Bundle();
        extras.putBundle("query_params", params);
        start(context, url, requestType == null ? "GET" : requestType, extras, saveToStore, url, receiver);
    }

    public void processPostRequest(Context context, String url, String requestType, String body, ResultReceiver receiver) {
        processPostRequest(context, url, requestType, body, receiver, false);
    }

    /** POSTs body to url; the answer goes to receiver under "intent_service_result". */
    public void processPostRequest(Context context, String url, String requestType, String body, ResultReceiver receiver, boolean saveToStore) {
        Bundle extras = new Bundle();
        extras.putString("postString", body);
        start(context, url, requestType == null ? "POST" : requestType, extras, saveToStore, url, receiver);
    }

    /**
     * Sends an offline record (recordId of smart-blox sbName) to url. The receiver first gets a
     * status update, then the answer.
     */
    public void syncOfflineSBRecords(Context context, String url, String sbName, String recordId, String recordJson, ResultReceiver receiver) {
        Bundle extras = new Bundle();
        extras.putString("postString", recordJson);
        extras.putString("smartblox_name", sbName);
        extras.putString("RECORD_ID", recordId);
        start(context, url, "POST", extras, false, null, receiver);
    }

    public void syncClientMeta(Context context, int metaType, String channel, ResultReceiver receiver) {
        syncClientMeta(context, metaType, channel, true, receiver);
    }

    /**
     * Fetches the client meta of the given type and channel (GET /clientMeta/retrieve
     * ?type&channel); when store is set the answer is kept as the tenant's client meta.
     */
    public void syncClientMeta(Context context, int metaType, String channel, boolean store, ResultReceiver receiver) {
        Bundle params = new Bundle();
        params.putString("type", String.valueOf(metaType));
        params.putString("channel", channel);
        Bundle extras = new Bundle();
        extras.putBundle("query_params", params);
        start(context, CLIENT_META_URL, "GET", extras, store, CLIENT_META_KEY + CommonUtilities.getInstance().getTenantId(context), receiver);
    }

    /** Starts OfflineSyncIntentService on url; with saveToStore the answer is kept under realmKey. */
    private void start(Context context, String url, String requestType, Bundle extras, boolean saveToStore, String realmKey, ResultReceiver receiver) {
        extras.putString("URL", url);
        extras.putString("ServiceRequestType", requestType);
        extras.putBoolean("save_to_realm", saveToStore);
        extras.putString("realm_key", realmKey);
        extras.putParcelable("intent_service_listener", receiver);
        Intent intent = new Intent(context, OfflineSyncIntentService.class);
        intent.putExtras(extras);
        context.startService(intent);
    }

    // ---------------------------------------------------------------- client meta

    /** The kept client meta answer of the tenant (one DataObject), or an empty list. */
    public List<DataObject> getClientMetaInboxData(Context context, String tenantId) {
        List<DataObject> list = new ArrayList<DataObject>();
        DataObject dataObject = getDataObject(context, CLIENT_META_KEY + tenantId);
        if (dataObject != null) {
            list.add(dataObject);
        }
        return list;
    }

    /** The client meta entry with the given code (e.g. "INBOX-SO") of the kept meta, or null. */
    public ClientMeta getSBClientMetaData(Context context, String code) {
        List<DataObject> data = getClientMetaInboxData(context, String.valueOf(CommonUtilities.getInstance().getTenantId(context)));
        if (data.isEmpty() || code == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            MizeResponse response = gson.fromJson(data.get(0).getData(), MizeResponse.class);
            if (response == null || response.getItems() == null) {
                return null;
            }
            ClientMeta[] metas = gson.fromJson(gson.toJson(response.getItems()), ClientMeta[].class);
            return findMeta(metas == null ? null : java.util.Arrays.asList(metas), code);
        } catch (Exception e) {
            Log.e(TAG, "client meta: " + e.getMessage());
            return null;
        }
    }

    private ClientMeta findMeta(List<ClientMeta> metas, String code) {
        if (metas == null) {
            return null;
        }
        for (ClientMeta meta : metas) {
            if (meta == null) {
                continue;
            }
            if (code.equalsIgnoreCase(meta.getCode())) {
                return meta;
            }
            ClientMeta child = findMeta(meta.getChildrens(), code);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- store

    public void saveDataObject(Context context, String key, String data) {
        ContentValues values = new ContentValues();
        values.put("data_key", key);
        values.put("data", data);
        values.put("updated_time", System.currentTimeMillis());
        store(context).getWritableDatabase().insertWithOnConflict("data_objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DataObject getDataObject(Context context, String key) {
        Cursor cursor = store(context).getReadableDatabase().query("data_objects", new String[]{"data", "updated_time"},
                "data_key = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new DataObject(key, cursor.getString(0), cursor.getLong(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- files

    public boolean isFileExists(Context context, String fileName) {
        return fileName != null && new File(context.getFilesDir(), fileName).exists();
    }

    /** The bytes of a file kept in the files folder, or null when it can't be read. */
    public byte[] getFile(Context context, String fileName) {
        try {
            return FileUtils.readFileToByteArray(new File(context.getFilesDir(), fileName));
        } catch (Exception e) {
            Log.e(TAG, "file " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    private static class StoreHelper extends SQLiteOpenHelper {

        StoreHelper(Context context) {
            super(context, "sync_store.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE data_objects (data_key TEXT PRIMARY KEY, data TEXT, updated_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
