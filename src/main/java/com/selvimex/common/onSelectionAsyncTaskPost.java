/*
 * Background body of an AsyncTaskManager task. It posts a record to a URL that the caller chooses
 * and returns the parsed reply, and it passes a hideProgress flag through to the base class.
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
 * Runs a field's on-selection service: POSTs the bundle's "POST_DATA" (the record) to its
 * "SERVICE_URL" and returns the parsed response, or null when the call fails.
 */
public class onSelectionAsyncTaskPost extends AsyncTaskManager {

    public onSelectionAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean hideProgress) {
        super(activity, args, asyncTaskListener, hideProgress);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // A missing POST_DATA is sent as the empty JSON object {}, so the service still gets a
            // well-formed body.
            String postData = bundle.getString("POST_DATA");
            // SERVICE_URL is not checked here; a null URL or a failed call ends in the catch
            // below.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("SERVICE_URL"), "POST", null, null,
                    new StringEntity(postData == null ? "{}" : postData, "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // The failure is only logged, under a tag shorter than the class name, and the method
            // falls through to return null.
            Log.e("onSelectionAsyncTask", "" + e.getMessage());
        }
        return null;
    }
}
