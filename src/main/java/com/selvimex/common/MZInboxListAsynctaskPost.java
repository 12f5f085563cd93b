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
 * Loads one page of an inbox: POSTs the bundle's "LIST_REQ_JSON" (a search request) to its
 * "SERVICE_URL" without a progress dialog, and returns the parsed response or null.
 */
public class MZInboxListAsynctaskPost extends AsyncTaskManager {

    public MZInboxListAsynctaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener, true);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("SERVICE_URL"), "POST", null, null,
                    new StringEntity(bundle.getString("LIST_REQ_JSON"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("MZInboxListAsynctaskPost", "" + e.getMessage());
        }
        return null;
    }
}
