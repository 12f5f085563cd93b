/*
 * Fetches index HTML from the knowledge service on a background thread and passes it to a
 * listener. onPreExecute shows a spinner dialog on the UI thread. doInBackground builds a query
 * URL from the "base.url" property and the optional filters in the bundle, sends it with the app
 * cookie, and reads the body only on HTTP 200. onPostExecute dismisses the dialog and hands the
 * text to KCHtmlListener.onTaskCompleted. Any failure or non-200 reply delivers an empty string
 * instead of the body.
 */
package com.selvimex.knowledgecenter.asynctaskpost;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.util.Log;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.knowledgecenter.R;
import com.selvimex.knowledgecenter.common.KCHtmlListener;
import com.selvimex.servicemanager.ServiceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * The String result is the raw response body; every request parameter comes from the constructor's
 * bundle, not from the execute arguments.
 */
public class KCGetIndexFileAsyncTaskPost extends AsyncTask<String, Void, String>{

    /**
     * Appended to "base.url"; a "?" and the query string follow.
     */
    public final String serviceUrl = "/knowledge/indexURL";
    KCHtmlListener       listener;
    ProgressDialog       progressDialog;
    AppCompatActivity    mContext;
    /**
     * Read keys are brandCode, subcategoryNames, publicationID, documentTypes and languageCode;
     * each is optional and is added only when present.
     */
    Bundle               bundle;

    public KCGetIndexFileAsyncTaskPost(AppCompatActivity mContext, KCHtmlListener listener, Bundle bundle){
        this.mContext = mContext;
        this.listener = listener;
        this.bundle = bundle;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog exists before the request starts.
     */
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        String locaText = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        // With no localized loading text yet, the app's own msg_loading resource is shown.
        if (locaText == null) {
            progressDialog.setMessage(mContext.getResources().getString(R.string.msg_loading));
        }
        else{
            progressDialog.setMessage(locaText);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss the spinner while the request is still
        // running.
        progressDialog.setCancelable(false);
        // Showing a dialog for a finishing activity would fail to attach a window, so it is
        // skipped then.
        if (!mContext.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection connection = null;
        // Stays empty on a non-200 reply or any exception, so the listener gets "" and never null.
        String htmlContentStr = "";
        try {

            Properties props = new Properties();
            props = ServiceManager.getInstance().getServiceProperties(ServiceManager.getInstance().loadPropertiesFile(mContext, "baseurl"));

            // Example: with base.url B, brandCode AB and languageCode en, the result is
            // B/knowledge/indexURL?brandCodes="AB"&languageCodes="en", and escaping later turns
            // the quotes into %22.
            String url = props.getProperty("base.url") + serviceUrl + "?";
            if (bundle.get("brandCode") != null) {
                url = url + "brandCodes=" + "\"" + bundle.get("brandCode") + "\"";
            }
            if (bundle.get("subcategoryNames") != null){
                url =  url + "&subcategoryCodes=" + "\"" + bundle.get("subcategoryNames")+ "\"";
            }
            if (bundle.get("publicationID") != null){
                url =  url + "&publicationIds=" + "\""+ bundle.get("publicationID") + "\"";
            }
            if (bundle.get("documentTypes") != null){
                url =  url + "&documentTypes=" + "\""+ bundle.get("documentTypes") + "\"";
            }
            if (bundle.get("languageCode") != null){
                url =  url + "&languageCodes=" + "\""+ bundle.get("languageCode") + "\"";
            }
            // Spaces and the filters' double quotes are escaped, so "Model X" becomes
            // %22Model%20X%22. Other characters go into the URL unchanged.
            url = url.replaceAll(" ","%20");
            url = url.replace("\"", "%22");
            URL myURL = new URL(url);
            connection = (HttpURLConnection) myURL.openConnection();
            // The app cookie carries the session to the server.
            connection.setRequestProperty("Cookie", CommonUtilities.getInstance().getAppCookie(mContext));
            connection.setRequestProperty("Content-Type","application/json");
            connection.setRequestProperty("requestType", "GET");

            // getResponseCode sends the request; only 200 leads to reading the body.
            int responsecode = connection.getResponseCode();
            if (responsecode == HttpURLConnection.HTTP_OK) {
                htmlContentStr = readStream(connection.getInputStream());
                Log.v("html_response", htmlContentStr);

            }
        } catch (Exception e) {
            // Every exception is only logged, and the empty default is returned.
            e.printStackTrace();
        }

        return htmlContentStr;
    }

    @Override
    protected void onPostExecute(String feed) {
        // The dialog is dismissed only while the activity is alive, matching the check in
        // onPreExecute.
        if (progressDialog != null) {
            if (!mContext.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        // Called on every completion, including failures, so the listener must handle an empty
        // string.
        listener.onTaskCompleted(feed);
        super.onPostExecute(feed);
    }

    /**
     * Joins lines without separators, so the body's line breaks are dropped; an IOException
     * mid-read returns the text read so far.
     */
    private String readStream(InputStream is) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read = br.readLine();

            while(read != null) {
                sb.append(read);
                read = br.readLine();

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the connection's input stream.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

}
