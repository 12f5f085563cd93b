package com.selvimex.pdi.web;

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
 * Creates a service order from an inspection form: posts the bundle's "INSPECTION_FORM_OBJ" (the
 * form JSON, Base64 encoded) to /inspectionForm/createServiceOrder, or to the bundle's
 * "SERVICE_URL" (e.g. /inspectionForm/createClaim for a claim). The answer names the new record.
 */
public class CreateSOFromInspectionAsyncTaskPost extends AsyncTaskManager {

    public CreateSOFromInspectionAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = bundle.getString("SERVICE_URL", "/inspectionForm/createServiceOrder");
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(bundle.getString("INSPECTION_FORM_OBJ"), "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
