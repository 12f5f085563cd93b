package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;

import org.json.JSONObject;

/**
 * Saves a service entity: posts its JSON to /serviceorder/save, or to /servicequote/save when the
 * entity is a ServiceQuote (the order screen also edits quotes); the bundle's "URL" overrides both.
 */
public class ServiceOrderSaveAsyncTaskPost extends JsonPostAsyncTaskPost {

    public ServiceOrderSaveAsyncTaskPost(AppCompatActivity activity, String serviceEntityJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, serviceEntityJson, args, asyncTaskListener);
    }

    @Override
    protected String url() throws Exception {
        String url = "/serviceorder/save";
        if ("ServiceQuote".equalsIgnoreCase(new JSONObject(body()).optString("entityType")))
            url = "/servicequote/save";
        return bundle != null && bundle.getString("URL") != null ? bundle.getString("URL") : url;
    }
}
