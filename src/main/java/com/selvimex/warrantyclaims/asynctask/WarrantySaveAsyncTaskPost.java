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

import org.apache.http.entity.StringEntity;

/**
 * Saves a warranty claim: posts its JSON to /claim/save (the bundle's "URL" overrides it). The
 * claim's status in the JSON says whether it is a save, a submit or a delete.
 */
public class WarrantySaveAsyncTaskPost extends AsyncTaskManager {

    private String claimJson;

    public WarrantySaveAsyncTaskPost(AppCompatActivity activity, String claimJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.claimJson = claimJson;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = "/claim/save";
            if (bundle != null && bundle.getString("URL") != null)
                url = bundle.getString("URL");
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(claimJson, "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
