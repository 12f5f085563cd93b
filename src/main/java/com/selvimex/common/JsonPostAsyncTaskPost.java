package com.selvimex.common;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

/**
 * Base of the tasks that POST one JSON body: body() to url(). By default the body is the JSON
 * given to the constructor or the bundle's bodyKey, and the url the bundle's urlKey or defaultUrl.
 * Returns the parsed response, or null (logged) when anything fails.
 */
public abstract class JsonPostAsyncTaskPost extends AsyncTaskManager {

    private String json;
    private String urlKey;
    private String defaultUrl;
    private String bodyKey;

    public JsonPostAsyncTaskPost(AppCompatActivity activity, String json, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.json = json;
    }

    public JsonPostAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean hideProgress,
                                 String urlKey, String defaultUrl, String bodyKey) {
        super(activity, args, asyncTaskListener, hideProgress);
        this.urlKey = urlKey;
        this.defaultUrl = defaultUrl;
        this.bodyKey = bodyKey;
    }

    protected String url() throws Exception {
        return bundle.getString(urlKey, defaultUrl);
    }

    protected String body() {
        return bodyKey != null ? bundle.getString(bodyKey) : json;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url(), "POST", null, null,
                    new StringEntity(body(), "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
