/*
 * Fetches one entity's details by GET, sending its id as the only query parameter, and returns the
 * parsed MizeResponse, or null after logging any failure. The first constructor takes the id
 * directly and takes the URL from the inbox card JSON in the bundle, falling back to SERVICE_URL
 * or /serviceorder/retrieve. The second constructor reads both id and URL from the bundle.
 */
package com.selvimex.common;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import models.InboxCardObject;

public class GetDetailsAsyncPost extends AsyncTaskManager {
    private String entityId;
    private InboxCardObject inBoxCard;
    private String serviceUrl;

    public GetDetailsAsyncPost(AppCompatActivity activity,String entityId, Bundle args,AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.entityId = entityId;
        // Default used when the bundle has no inbox card or the card lists no display format.
        serviceUrl = args.getString("SERVICE_URL","/serviceorder/retrieve");
        Gson gson = new Gson();
        String json = args.getString("INBOX_JSON");
        // Gson returns null for a null string, so an absent INBOX_JSON leaves inBoxCard null and
        // skips the override below.
        inBoxCard = gson.fromJson(json, InboxCardObject.class);
        if (inBoxCard!=null && inBoxCard.getCardDisplayFormat()!=null && inBoxCard.getCardDisplayFormat().length > 0 ) {
        serviceUrl = updateServiceUrl(inBoxCard.getCardDisplayFormat()[0].getFormDetailsURL());
        }
    }
    public GetDetailsAsyncPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        entityId = args.getString("id");
        serviceUrl = args.getString("URL");
    }

    private String updateServiceUrl(String formDetailsURL) {
        // Makes the URL root-relative: "form/details " becomes "/form/details", while
        // "/form/details" is only trimmed.
        if(formDetailsURL.startsWith("/")){
            return formDetailsURL.trim();
        }else{
            return "/"+formDetailsURL.trim();
        }
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        return getEntityDetails();
    }

    private MizeResponse getEntityDetails() {
        MizeResponse response = null;
        try {
                Map<String, String> post_parameters = new HashMap<String, String>();
                post_parameters.put("id", entityId);
                MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(serviceUrl, "GET", post_parameters, "");
                return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception",String.valueOf(e.getMessage()));
        }
        return response;
    }
}
