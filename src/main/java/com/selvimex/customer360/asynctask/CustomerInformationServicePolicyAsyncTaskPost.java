/*
 * Runs in the background through the AsyncTaskManager base. doInBackground sends a GET with a
 * single "id" parameter, taken from the bundle the base class holds, then parses the response data
 * into a MizeResponse. Any exception, whether from the network call or from parsing, is logged and
 * turns into a null result. Callers therefore cannot tell a failed call from an unparseable
 * answer.
 */
package com.selvimex.customer360.asynctask;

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
 * Fetches the customer (business entity) whose id is the bundle's "id" from
 * GET /businessentity/retrieve.
 */
public class CustomerInformationServicePolicyAsyncTaskPost extends AsyncTaskManager {

    public CustomerInformationServicePolicyAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // A missing "id" entry puts a null value into the parameter map.
            params.put("id", bundle.getString("id"));
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/businessentity/retrieve", "GET", params, null);
            return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into the text "null", so Log.e
            // always gets a non-null string.
            Log.e("CustomerInformation", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
