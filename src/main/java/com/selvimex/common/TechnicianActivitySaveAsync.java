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
 * Posts a technician's resource activity (work status, clock in/out, reported time) as JSON to the
 * bundle's "service_url" (e.g. /resourceActivity) and returns the parsed response.
 */
public class TechnicianActivitySaveAsync extends AsyncTaskManager {

    private String reqJson;

    public TechnicianActivitySaveAsync(AppCompatActivity activity, String reqJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.reqJson = reqJson;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = bundle.getString("service_url", "/resourceActivity");
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(reqJson, "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
