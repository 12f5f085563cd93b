/*
 * Posts a JSON body to create an inspection and parses the reply into a MizeResponse, running as a
 * background task through the shared task base class. The target path defaults to a fixed endpoint
 * and can be overridden from the bundle. Any failure is logged and gives null.
 */
package com.selvimex.service.serviceorder.asynctask;

import android.content.Context;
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

public class SOCreateInspAsyncTaskPost extends AsyncTaskManager {

    Bundle bundle = null;
    private Context sListener;
    private String domainJsonStr;

    public SOCreateInspAsyncTaskPost(AppCompatActivity context, String jsonData, Bundle bundle, AsyncTaskListener listener) {
        super(context, bundle, listener);
        this.sListener = context;
        this.bundle = bundle;
        this.domainJsonStr = jsonData;
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        return createInspection();
    }

    private MizeResponse createInspection() {
        try {
            String url = "/serviceorder/createinspection";

            // The override applies only when SERVICE_URL is present and non-null, and surrounding
            // spaces are trimmed, so " /x " becomes "/x".
            if (bundle != null && bundle.containsKey("SERVICE_URL")) {
                if (bundle.getString("SERVICE_URL") != null) {
                    url = bundle.getString("SERVICE_URL").trim();
                }
            }
            // The JSON string is sent unchanged as a UTF-8 entity, with no query parameters.
            MZNetworkResponse mzNetworkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null, new StringEntity(domainJsonStr, "UTF-8"));

            JSONParser<MizeResponse> parser = new JSONParser<MizeResponse>();
            return parser.covertJsonToDomain(mzNetworkResponse.getData());
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e("Exception", String.valueOf(ex.getMessage()), ex);
        }
        return null;
    }
}
