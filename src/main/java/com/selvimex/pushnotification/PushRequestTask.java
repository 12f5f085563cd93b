/*
 * A subclass supplies onDone. The URL is resolved in the constructor, the POST and parsing run in
 * doInBackground, and onPostExecute passes the parsed answer, or null, to onDone on the main
 * thread.
 */
package com.selvimex.pushnotification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

/**
 * Posts a JSON body to the push service path named by a key of
 * push_notification_services.properties and hands the parsed answer to onDone.
 */
public abstract class PushRequestTask extends AsyncTask<Void, Void, MizeResponse> {

    private final String url;
    private final String body;

    public PushRequestTask(Context context, String urlKey, String body) {
        // The URL is resolved once, here. An absent key yields a null url, and the later request
        // then fails into the null result.
        this.url = CommonUtilities.getInstance().getServiceProperties(context, "push_notification_services.properties").getProperty(urlKey);
        this.body = body;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(body, "UTF-8"));
            // A null network response throws here and is caught below, so the result is null.
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("PushRequestTask", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(MizeResponse mizeResponse) {
        // onDone receives null on any failure, so implementations must handle null.
        onDone(mizeResponse);
    }

    public abstract void onDone(MizeResponse mizeResponse);
}
