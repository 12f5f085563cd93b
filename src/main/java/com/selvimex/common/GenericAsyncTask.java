/*
 * Runs one HTTP call on a background thread, described by the Bundle's URL, REQUEST_TYPE and, for
 * POST, postString. POST sends postString as a UTF-8 body; GET sends query parameters, either the
 * map given to the third constructor or one built from the bundle. The JSON reply is parsed into a
 * MizeResponse and returned; any exception, including one from an absent REQUEST_TYPE, is printed
 * and yields null.
 */
package com.selvimex.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GenericAsyncTask extends AsyncTaskManager {

    private Context context;
    Bundle bundle = null;
    private Map<String, String> mQueryParameters;

    public GenericAsyncTask(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        context = activity;
        bundle = args;
    }

    public GenericAsyncTask(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean showProgress) {
        super(activity, args, asyncTaskListener, showProgress);
        context = activity;
        bundle = args;
    }

    public GenericAsyncTask(AppCompatActivity activity, Bundle args, Map<String, String> queryParameters, AsyncTaskListener asyncTaskListener, boolean showProgress) {
        super(activity, args, asyncTaskListener, showProgress);
        context = activity;
        bundle = args;
        // When set, this map replaces the parameters doInBackground would build for a GET request.
        mQueryParameters = queryParameters;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {

        String url = bundle.getString("URL");
        String postString = bundle.getString("postString");
        String reqType = bundle.getString("REQUEST_TYPE");
        MizeResponse response = null;
        try {
            // REQUEST_TYPE is compared ignoring case; a missing value throws here and ends in the
            // catch, returning null.
            if (reqType.equalsIgnoreCase("POST")) {
                MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null, new
                        StringEntity(postString, "UTF-8"));
                response = new JSONParser<>().covertJsonToDomain(networkResponse.getData());
            } else if (reqType.equalsIgnoreCase("GET")) {

                Map<String, String> post_parameters = new HashMap<>();

                if (bundle != null && bundle.containsKey("VIDEO_STREAM_NAME")) {
                    post_parameters.put("streamName", bundle.getString("VIDEO_STREAM_NAME"));
                }
                // For a URL containing recordstream the stream name is also sent as saveAs with
                // append N; VIDEO_STREAM_NAME "cam1" gives streamName=cam1, saveAs=cam1, append=N.
                if (url != null && url.contains("recordstream")) {
                    post_parameters.put("saveAs", bundle.getString("VIDEO_STREAM_NAME"));
                    post_parameters.put("append", "N");
                }
                // Constructor-supplied parameters win outright; the stream parameters built above
                // are then dropped, not merged.
                Map<String, String> postParams = mQueryParameters != null ? mQueryParameters : post_parameters;
                MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "GET", postParams, "");
                response = new JSONParser<>().covertJsonToDomain(networkResponse.getData());
            }
            else if (reqType.equalsIgnoreCase("DELETE")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }
}
