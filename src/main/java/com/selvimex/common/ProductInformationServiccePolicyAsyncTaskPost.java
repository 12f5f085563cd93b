/*
 * An AsyncTaskManager whose background step sends one POST and parses the reply into a
 * MizeResponse. It calls the three-argument superclass constructor. Any exception, whether from
 * building the body, the request or the parsing, is logged and the step then returns null.
 */
package com.selvimex.common;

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
 * Asks for the service policies (warranty coverage) of a product serial: POSTs the bundle's
 * "registrationObj" to /product/registration/policy/retrieve; returns the parsed response or null.
 */
public class ProductInformationServiccePolicyAsyncTaskPost extends AsyncTaskManager {

    public ProductInformationServiccePolicyAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // The bundle's registrationObj string is sent unchanged as a UTF-8 text body to a
            // fixed path.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse("/product/registration/policy/retrieve", "POST", null, null,
                    new StringEntity(bundle.getString("registrationObj"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // Prefixing with an empty string turns a null exception message into the text "null"
            // in the log line.
            Log.e("ProductInformationServiccePolicyAsyncTaskPost", "" + e.getMessage());
        }
        return null;
    }
}
