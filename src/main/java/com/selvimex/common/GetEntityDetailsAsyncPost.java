/*
 * Loads one entity's details on a background thread, showing its own non-cancelable progress
 * dialog. onPreExecute checks connectivity and either shows the dialog and notifies the listener
 * or cancels the task. doInBackground sends the GET. onPostExecute passes the result and the
 * still-open dialog to the listener, or closes the dialog itself when there is no listener.
 */
package com.selvimex.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieves one entity by GET from the bundle's "ENTITY_URL" with "id" = "ENTITY_ID". The progress
 * dialog stays open and is handed to the listener, which closes it.
 */
public class GetEntityDetailsAsyncPost extends AsyncTask<Void, Integer, MizeResponse> {

    private AppCompatActivity context;
    private Bundle bundle;
    private ProgressAsyncTaskListener pListener;
    private ProgressDialog progressDialog;

    public GetEntityDetailsAsyncPost(AppCompatActivity context, Bundle bundle, ProgressAsyncTaskListener pListener) {
        this.context = context;
        this.bundle = bundle;
        this.pListener = pListener;
    }

    @Override
    protected void onPreExecute() {
        if (ConnectionManager.getInstance().isInternetAvailable(context)) {
            // No dialog is shown for a finishing activity, so progressDialog can stay null and the
            // listener may receive null as its dialog.
            if (!context.isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            if (pListener != null)
                pListener.OnTaskStarted();
        } else {
            // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, and
            // this class does not override it, so the listener gets no completion call when
            // offline.
            cancel(true);
        }
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // A missing "ENTITY_ID" key puts a null value into the parameters.
            params.put("id", bundle.getString("ENTITY_ID"));
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("ENTITY_URL"), "GET", params, "");
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(MizeResponse mizeResponse) {
        if (pListener != null)
            pListener.OnTaskCompleted(mizeResponse, progressDialog);
        else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
