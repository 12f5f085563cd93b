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
import org.json.JSONObject;

/**
 * Saves a service entity: posts its JSON to /serviceorder/save, or to /servicequote/save when the
 * entity is a ServiceQuote (the order screen also edits quotes); the bundle's "URL" overrides both.
 */
public class ServiceOrderSaveAsyncTaskPost extends AsyncTaskManager {

    private String serviceEntityJson;

    public ServiceOrderSaveAsyncTaskPost(AppCompatActivity activity, String serviceEntityJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.serviceEntityJson = serviceEntityJson;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = "/serviceorder/save";
            if ("ServiceQuote".equalsIgnoreCase(new JSONObject(serviceEntityJson).optString("entityType")))
                url = "/servicequote/save";
            if (bundle != null && bundle.getString("URL") != null)
                url = bundle.getString("URL");
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(serviceEntityJson, "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
