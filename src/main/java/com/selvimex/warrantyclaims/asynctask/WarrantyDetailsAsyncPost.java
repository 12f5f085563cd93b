/*
 * Fetches one warranty claim on a background thread. doInBackground sends a GET to /claim/retrieve
 * with the stored claim id as the id parameter, then parses the reply data into a MizeResponse.
 * The activity, bundle and listener are passed to AsyncTaskManager.
 */
package com.selvimex.warrantyclaims.asynctask;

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
 * Retrieves one warranty claim by its id or number (GET /claim/retrieve?id=).
 */
public class WarrantyDetailsAsyncPost extends AsyncTaskManager {

    private String claimId;

    public WarrantyDetailsAsyncPost(AppCompatActivity activity, String claimId, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.claimId = claimId;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> searchParams = new HashMap<String, String>();
            searchParams.put("id", claimId);
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse("/claim/retrieve", "GET", searchParams, "");
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // Any failure in the request or the parsing is logged, with String.valueOf turning a
            // null message into "null". The task then returns null, so callers must treat null as
            // a failed lookup.
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
