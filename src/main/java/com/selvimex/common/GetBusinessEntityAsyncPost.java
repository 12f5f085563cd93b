/*
 * Looks up one business entity in the background. The caller's bundle supplies the code and type
 * code, doInBackground turns them into query parameters for ServiceManager, and the parsed
 * MizeResponse is the task's result.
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
 * Fetches the business entity given by the bundle's "CODE" and "TYPE_CODE" with a GET of its
 * "URL" (default /businessentity/retrieve); returns the parsed response or null.
 */
public class GetBusinessEntityAsyncPost extends AsyncTaskManager {

    public GetBusinessEntityAsyncPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Both keys are copied as found, so a missing key goes in as a null value; what that
            // sends depends on ServiceManager.
            params.put("code", bundle.getString("CODE"));
            params.put("typeCode", bundle.getString("TYPE_CODE"));
            // The "URL" entry lets a caller point at another retrieve endpoint; without it the
            // default path is used.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("URL", "/businessentity/retrieve"), "GET", params, "");
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("GetBusinessEntityAsyncPost", "" + e.getMessage());
        }
        return null;
    }
}
