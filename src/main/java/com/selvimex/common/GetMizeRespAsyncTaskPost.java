/*
 * Generic GET task. The caller passes the endpoint and a JSON object of query parameters in a
 * bundle. doInBackground decodes that object into a string map with Gson, sends it through
 * ServiceManager, and returns the parsed MizeResponse as the task's result.
 */
package com.selvimex.common;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * GETs the bundle's "SERVICE_URL" with the parameters of "PARAM_LIST" (a JSON map) and hands the
 * parsed response (null on failure) to the listener.
 */
public class GetMizeRespAsyncTaskPost extends ListenerAsyncTask<Void, MizeResponse> {

    private Bundle bundle;

    public GetMizeRespAsyncTaskPost(AppCompatActivity context, Bundle bundle, GetMizeRespListener listener, boolean showProgress) {
        super(context, showProgress, listener);
        this.bundle = bundle;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // PARAM_LIST is optional; without it, or when it decodes to null (for example the text
            // "null"), the request goes out with no parameters.
            String paramList = bundle.getString("PARAM_LIST");
            if (paramList != null) {
                // Text that is not a JSON object throws here, so the whole task ends with null
                // rather than a request without parameters.
                Map<String, String> given = new Gson().fromJson(paramList, new TypeToken<Map<String, String>>() {
                }.getType());
                if (given != null) {
                    params.putAll(given);
                }
            }
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("SERVICE_URL"), "GET", params, "");
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("GetMizeRespAsyncTask", "" + e.getMessage());
        }
        return null;
    }
}
