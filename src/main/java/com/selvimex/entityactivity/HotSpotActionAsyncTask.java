package com.selvimex.entityactivity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Tags or shares an activity: posts the bundle's "postString" (the activity with its new
 * hotspots, access details and notification) to its "service_url" (activity_action_tag or
 * activity_action_share).
 */
public class HotSpotActionAsyncTask extends AsyncTaskManager {

    public HotSpotActionAsyncTask(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener) {
        super(activity, bundle, listener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("service_url"), "POST", null,
                    bundle.getString("postString"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("HotSpotActionAsyncTask", "" + e.getMessage());
        }
        return null;
    }
}
