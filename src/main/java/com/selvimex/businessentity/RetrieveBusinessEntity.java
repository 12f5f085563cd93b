/*
 * Looks up one business entity through ServiceManager on AsyncTask's thread pool and reports back
 * on the main thread. The listener first hears that the call started, then always gets the raw
 * MizeResponse (null if the call or the parsing threw), and gets the typed entity only when that
 * response is successful and not empty.
 */
package com.selvimex.businessentity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a business entity by code and type code (bundle "code", "typeCode") with GET
 * /businessentity/retrieve and hands the response, then its first entity, to the listener.
 */
public class RetrieveBusinessEntity {
    private final BusinessEntityListener listener;

    public RetrieveBusinessEntity(BusinessEntityListener listener) {
        this.listener = listener;
    }

    public void getBusinessEntity(Context context, final Bundle bundle) {
        new AsyncTask<Void, Void, MizeResponse>() {
            @Override
            protected void onPreExecute() {
                // The listener is called without a null check, so it must not be null.
                listener.onBusinessEntityTaskStarted();
            }

            @Override
            protected MizeResponse doInBackground(Void... voids) {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // A key missing from the bundle puts a null value into the request parameters.
                    params.put("code", bundle.getString("code"));
                    params.put("typeCode", bundle.getString("typeCode"));
                    MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/businessentity/retrieve", "GET", params, null);
                    return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
                } catch (Exception e) {
                    Log.e("RetrieveBusinessEntity", String.valueOf(e.getMessage()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(MizeResponse response) {
                listener.onBusinessEntityTaskCompleted(response);
                // SUCCESS is matched without regard to case; an empty item list or any other
                // status gives no entity callback.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && response.getItems().size() > 0) {
                    Gson gson = new Gson();
                    // Item 0 is written back to JSON and read as BusinessEntity, which turns
                    // whatever form the parser left it in into the typed class; further items are
                    // ignored.
                    listener.onBusinessEntityTaskCompleted(gson.fromJson(gson.toJson(response.getItems().get(0)), BusinessEntity.class));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
