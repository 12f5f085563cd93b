package com.selvimex.androidutils.offline;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.couchbase.lite.Document;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the content of a synced offline record (extra URL, relative to BASE_URL unless it is
 * absolute) with the session COOKIE into the record's DIRECTORY, under the URL's file name; a
 * non-empty directory marks the record's content as downloaded. The record's document (its "id"
 * RECORD_ID, in the offline modules' views) keeps the directory as its offlineFileUrl, where the
 * Downloads row opens the page.
 */
public class DownloadIntentService extends IntentService {

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra("URL") == null || intent.getStringExtra("DIRECTORY") == null) {
            return;
        }
        String address = intent.getStringExtra("URL");
        if (!address.startsWith("http") && intent.getStringExtra("BASE_URL") != null) {
            address = intent.getStringExtra("BASE_URL") + address;
        }
        String fileName = Uri.parse(address).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = intent.getStringExtra("RECORD_ID");
        }
        try {
            File directory = new File(intent.getStringExtra("DIRECTORY"));
            directory.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            if (intent.getStringExtra("COOKIE") != null) {
                connection.setRequestProperty("Cookie", intent.getStringExtra("COOKIE"));
            }
            File target = new File(directory, fileName);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                target.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
            for (String sbName : CDBOfflineDataHolder.getInstance().getSbNames()) {
                Document document = CouchbaseHandler.getInstance().getDocumentIfExist(intent.getStringExtra("RECORD_ID"), sbName);
                if (document != null) {
                    CouchbaseHandler.getInstance().getCouchDBManager().updateRecord(document, "offlineFileUrl", intent.getStringExtra("DIRECTORY"));
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("DownloadIntentService", "" + e.getMessage());
        }
    }
}
