/*
 * Writes an HTTP response body to a file on a background thread and reports the outcome on the
 * main thread. execute() must be given the output folder as its first argument, and the file is
 * named after the title passed to the constructor. doInBackground returns the file path, or null
 * on any failure, and onPostExecute turns that into the listener's success flag.
 */
package com.selvimex.androidutils.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document (downloadurl, sent with the session cookie) into the output folder given to
 * execute(), under its title, and tells the listener the file.
 */
public class DownloadAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    private String downloadUrl;
    private String id;
    private String title;
    private Download_Listener listener;

    public DownloadAsyncTask(Context context, String downloadUrl, String rawFolderDir, String outputFolderDir, String mimeType,
                             String type, String id, String title, Download_Listener listener) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.id = id;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... folders) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // folders[0] must be present; with no argument the index throws, the catch below takes
            // it, and the download reports failure.
            File folder = new File(folders[0]);
            folder.mkdirs();
            // An existing file with this title in the folder is overwritten once the response is
            // accepted.
            File file = new File(folder, title);
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // The session cookie comes from the USER_PREF preferences; an empty string is sent
            // when none is saved.
            connection.setRequestProperty("Cookie", context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("app_cookie", ""));
            // Any status other than 200 counts as failure and no file is created; the finally
            // block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            // These closes finish writing before the path is returned, while the closeQuietly
            // calls below cover the error paths.
            out.close();
            in.close();
            return file.getPath();
        } catch (Exception e) {
            Log.e("DownloadAsyncTask", "" + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Success is taken only from whether a path came back.
        if (listener != null)
            listener.onDownloadCompleted(filePath != null, id, filePath);
    }
}
