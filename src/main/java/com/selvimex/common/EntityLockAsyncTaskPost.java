/*
 * Sends a lock acquire or release request off the main thread. The caller supplies the request
 * JSON, and the bundle's "URL" picks the endpoint. doInBackground posts the JSON through
 * ServiceManager and returns the parsed MizeResponse as the task's result.
 */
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
 * POSTs a lock request (JSON) to the bundle's "URL" (/entitylock/acquire or /entitylock/release)
 * without a progress dialog, and returns the parsed response or null.
 */
public class EntityLockAsyncTaskPost extends AsyncTaskManager {

    private String requestJson;

    public EntityLockAsyncTaskPost(AppCompatActivity activity, String requestJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener, true);
        this.requestJson = requestJson;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // Any exception thrown while sending or parsing is caught below and only logged, so
            // the task's result is null rather than an error.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("URL"), "POST", null, null,
                    new StringEntity(requestJson, "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("EntityLockAsyncTask", "" + e.getMessage());
        }
        return null;
    }
}
