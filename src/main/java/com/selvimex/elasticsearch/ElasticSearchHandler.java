package com.selvimex.elasticsearch;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.GetElasticRespAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Entry point for reads from the Elasticsearch index (navigation menu, app-update record,
 * customer grid): runs the request in the background and hands the answer to the listener.
 */
public class ElasticSearchHandler {

    private static ElasticSearchHandler ourInstance = new ElasticSearchHandler();

    public static ElasticSearchHandler getInstance() {
        return ourInstance;
    }

    private ElasticSearchHandler() {
    }

    /**
     * GETs url ("search") as the given user (Basic authentication). The parameters select the
     * record: they go along as request headers and, for a search, as the terms of its q query
     * ("k:v AND k:v"). timeoutMillis -1 keeps the default timeout.
     */
    public void getData(AppCompatActivity context, String url, String requestType, boolean showProgress, int timeoutMillis,
                        String userName, String password, Map<String, String> headers, ElasticRespListener listener) {
        if ("search".equalsIgnoreCase(requestType) && url != null && headers != null && !headers.isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> param : headers.entrySet()) {
                if (param.getValue() != null) {
                    query.append(query.length() > 0 ? " AND " : "").append(param.getKey()).append(':').append(param.getValue());
                }
            }
            if (query.length() > 0) {
                try {
                    url = url + (url.contains("?") ? "&" : "?") + "q=" + URLEncoder.encode(query.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        GetElasticRespAsyncTask task = new GetElasticRespAsyncTask(context, showProgress, listener, userName, password, headers, timeoutMillis);
        task.executeOnExecutor(GetElasticRespAsyncTask.THREAD_POOL_EXECUTOR, url, "search".equalsIgnoreCase(requestType) ? "" : requestType);
    }
}
