package com.selvimex.components.otp;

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
 * Asks the server to send a verification code: posts the bundle's "search_request" (mobileNumber,
 * functionCode, entityId, entityName) to its "serviceUrl" (/otp/generate).
 */
public class RequestOTPAsync extends AsyncTaskManager {

    public RequestOTPAsync(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        super(activity, args, listener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("serviceUrl"), "POST", null, null,
                    new StringEntity(bundle.getString("search_request"), "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("RequestOTPAsync", "" + e.getMessage());
        }
        return null;
    }
}
