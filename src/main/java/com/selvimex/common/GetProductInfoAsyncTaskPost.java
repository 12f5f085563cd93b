/*
 * Looks up a product in the background. The caller's bundle supplies the model and tenant code,
 * doInBackground sends them as query parameters to the fixed retrieve path through ServiceManager,
 * and the parsed MizeResponse is the task's result.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the product of the bundle's "model" for its "tenantCode" (GET /product/retrieve);
 * returns the parsed response or null.
 */
public class GetProductInfoAsyncTaskPost extends AsyncTaskManager {

    public GetProductInfoAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("model", bundle.getString("model"));
            params.put("tenantCode", bundle.getString("tenantCode"));
            // Unlike GetBusinessEntityAsyncPost, the path here is fixed and cannot be overridden
            // from the bundle.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse("/product/retrieve", "GET", params, "");
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // Network and parsing errors are only logged here, so a null result is the caller's
            // only sign of failure.
            Log.e("GetProductInfoAsyncTaskPost", "" + e.getMessage());
        }
        return null;
    }
}
