/*
 * Fetches a document for an entity in the background and hands the parsed result to a download
 * listener. Before the request starts, the task checks for a connected network and either shows a
 * blocking spinner or cancels itself with a localized toast. The background step builds query
 * parameters from the bundle, sends a GET through the service manager and parses the reply into a
 * MizeResponse, giving null on any failure. On completion the spinner is closed first, and then
 * the listener receives the response, null included.
 */
package com.selvimex.service.serviceorder.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.service.R;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

public class PdfDownloadAsyncTaskPost extends AsyncTask<Void, Integer, MizeResponse> {

    private ProgressDialog progressDialog;
    AppCompatActivity context;
    Bundle bundle;
    PdfDownloadAsyncTaskListener soDownloadAsyncTaskListener;
    /**
     * When true, this task neither shows nor closes the spinner; the constructor does not set it,
     * so it stays false unless assigned from outside.
     */
    boolean hideProgress;

    public PdfDownloadAsyncTaskPost(AppCompatActivity context, Bundle bundle, PdfDownloadAsyncTaskListener pdfDownloadAsyncTaskListener) {
        this.context = context;
        this.bundle = bundle;
        this.soDownloadAsyncTaskListener = pdfDownloadAsyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (isInternetConnectionAvailable()) {
            if (!hideProgress && !context.isFinishing()) {
                showProgressDialog(context);
            }

        } else {
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so the
            // listener is never told about an offline attempt.
            this.cancel(true);
            Toast.makeText(context.getApplicationContext(), LocalizationCommonMessages.getInstance().getLocalised_plzcheck_inet_con(), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInternetConnectionAvailable() {
        boolean internetAvailable = false;
        // Any single network reported as CONNECTED counts as available; a missing service or a
        // null array leaves the result false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        internetAvailable = true;
                        break;
                    }
                }
            }
        }

        return internetAvailable;
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        String entityId = bundle.getString("entityId");
        String Url = bundle.getString("serviceUrl");
        String entityType = bundle.getString("entityType");
        String templateType = bundle.getString("templateType");

        MizeResponse response = null;
        Map<String,String> searchParams = new HashMap<String, String>();
        // Without a serviceUrl no request is made, and the listener later receives null.
        if (Url != null) {
            try {
                searchParams.put("entityId",entityId);
                searchParams.put("entityType",entityType);
                // entityId and entityType are always sent, even when null, but templateType only
                // when non-empty: entityId "42", entityType "SO" and templateType "" give
                // {entityId=42, entityType=SO}.
                if(templateType!=null && !templateType.isEmpty()) {
                    searchParams.put("templateType", templateType);
                }
                MZNetworkResponse mzNetworkResponse= ServiceManager.getInstance().getNetworkResponse(Url, "GET", searchParams, null);
                JSONParser<MizeResponse> parser = new JSONParser<MizeResponse>();
                response = parser.covertJsonToDomain(mzNetworkResponse.getData());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(MizeResponse response) {
        super.onPostExecute(response);
        if (!hideProgress) {
            closeProgressDialog();
        }

        // The listener runs on the UI thread and receives null whenever the fetch failed.
        soDownloadAsyncTaskListener.onDownloadCompleted(response);
    }

    private void showProgressDialog(AppCompatActivity context) {
        progressDialog = new ProgressDialog(context);

        String msgTxt = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        // Only a null localized text falls back to the bundled msg_loading string.
        if (msgTxt == null) {
            progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
        } else {
            progressDialog.setMessage(msgTxt);
        }

        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (!context.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            // Dismissal is skipped when the dialog is already hidden or the activity has been
            // destroyed.
            if (progressDialog.isShowing() && !context.isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }
}
