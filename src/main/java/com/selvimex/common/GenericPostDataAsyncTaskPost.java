/*
 * Posts the bundle's postString as a UTF-8 body to the bundle's URL on a background thread and
 * returns the reply parsed into a MizeResponse. A null bundle, or any failure in the call or
 * parsing, yields null, with the exception logged under the tag Exception.
 */
package com.selvimex.common;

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

public class GenericPostDataAsyncTaskPost extends AsyncTaskManager {

    private Context context;
    Bundle bundle = null;

    public GenericPostDataAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        context = activity;
        bundle = args;
    }

    public GenericPostDataAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener,boolean showProgress) {
        super(activity, args, asyncTaskListener,showProgress);
        context = activity;
        bundle = args;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {


        // All work goes to getProductDetails, which sends the POST the bundle describes.
        return getProductDetails();
    }

    private MizeResponse getProductDetails() {
        MizeResponse response = null;
        try {
            if (bundle != null) {
                String url = bundle.getString("URL");
                String postString = bundle.getString("postString");
                MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null, new
                        StringEntity(postString, "UTF-8"));
                return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call working when the exception has no message, and the
            // throwable is passed for its stack trace.
            Log.e("Exception", String.valueOf(e.getMessage()), e);
        }
        return response;
    }

}
