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
 * Saves an inspection form: posts the bundle's "INSPECTION_FORM_OBJ" (the form JSON, Base64
 * encoded) to /inspectionForm/save, or to the bundle's "URL" when given. The summary screens
 * (isMeta) show their own progress, so the task shows none for them.
 */
public class InspectionFormSaveAsyncTaskPost extends AsyncTaskManager {

    public InspectionFormSaveAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    public InspectionFormSaveAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean isMeta) {
        super(activity, args, asyncTaskListener, isMeta);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = bundle.getString("URL", "/inspectionForm/save");
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(bundle.getString("INSPECTION_FORM_OBJ"), "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
