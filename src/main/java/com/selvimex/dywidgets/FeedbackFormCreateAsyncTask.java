package com.selvimex.dywidgets;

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
 * Asks the server for a feedback form (Pre-Audit, Attendance Report...) of a service order: posts
 * the request built from feedback_form_request.json to /feedbackForm/create (or the bundle's
 * "URL"); items[0] holds entityId and formInstance.formDefinition.
 */
public class FeedbackFormCreateAsyncTask extends AsyncTaskManager {

    private String requestJson;

    public FeedbackFormCreateAsyncTask(AppCompatActivity activity, String requestJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.requestJson = requestJson;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            String url = bundle != null ? bundle.getString("URL", "/feedbackForm/create") : "/feedbackForm/create";
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(requestJson, "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
