package com.selvimex.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;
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
public class GetMizeRespAsyncTaskPost extends AsyncTask<Void, Integer, MizeResponse> {

    private AppCompatActivity context;
    private Bundle bundle;
    private GetMizeRespListener listener;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    public GetMizeRespAsyncTaskPost(AppCompatActivity context, Bundle bundle, GetMizeRespListener listener, boolean showProgress) {
        this.context = context;
        this.bundle = bundle;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && !context.isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (listener != null) {
            listener.OnTaskStarted();
        }
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String paramList = bundle.getString("PARAM_LIST");
            if (paramList != null) {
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

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.OnTaskInProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(MizeResponse mizeResponse) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.OnTaskCompleted(mizeResponse);
        }
    }
}
