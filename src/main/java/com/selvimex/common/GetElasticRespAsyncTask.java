/*
 * Fetches raw JSON text from an Elasticsearch endpoint over HttpURLConnection. The short
 * constructor relies on the stored credentials file. The long one sets an explicit user, extra
 * headers and a timeout, which the background method applies before connecting. doInBackground
 * returns the body on HTTP 200 and null on any other status or exception, and its finally block
 * disconnects any connection it opened.
 */
package com.selvimex.common;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.Utils;
import com.selvimex.elasticsearch.ElasticRespListener;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Reads an Elasticsearch URL: execute(url, body) GETs url when body is empty, else POSTs the body.
 * Authenticates with the given user, or with USERNAME/PASSWORD of json_user_auth.properties.
 * The answer's text (null on failure) goes to onPostExecute and the listener.
 */
public class GetElasticRespAsyncTask extends ListenerAsyncTask<String, String> {

    private String userName;
    private String password;
    private Map<String, String> headers;
    /**
     * -1 means unset; only a positive value is applied, so otherwise the connection keeps
     * HttpURLConnection's default timeouts.
     */
    private int timeoutMillis = -1;

    public GetElasticRespAsyncTask(AppCompatActivity context, boolean showProgress, ElasticRespListener listener) {
        super(context, showProgress, listener);
    }

    public GetElasticRespAsyncTask(AppCompatActivity context, boolean showProgress, ElasticRespListener listener,
                                   String userName, String password, Map<String, String> headers, int timeoutMillis) {
        this(context, showProgress, listener);
        this.userName = userName;
        this.password = password;
        this.headers = headers;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (timeoutMillis > 0) {
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
            }
            String auth;
            // An explicit user takes precedence over the properties file, and a null password
            // becomes empty, so user "a" with no password encodes "a:".
            if (userName != null) {
                auth = new String(Base64.encodeBase64((userName + ":" + (password == null ? "" : password)).getBytes("UTF-8")));
            } else {
                auth = Utils.getBasicAuthenticationEncoding(context, "json_user_auth.properties", "USERNAME", "PASSWORD");
            }
            connection.setRequestProperty("Authorization", "Basic " + auth);
            connection.setRequestProperty("Accept", "application/json");
            // Extra headers are applied after Authorization and Accept, so a caller's entry with
            // the same name replaces them; entries with null values are skipped.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // The body is optional: an absent, null or empty second argument leaves the request as
            // the default GET.
            String body = params.length > 1 ? params[1] : null;
            if (body != null && !body.isEmpty()) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the response code sends the request; any status other than 200, even another
            // 2xx code, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("GetElasticRespAsyncTask", params[0] + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // The inner finally closes the stream, so it is released even if reading fails.
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("GetElasticRespAsyncTask", "" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
