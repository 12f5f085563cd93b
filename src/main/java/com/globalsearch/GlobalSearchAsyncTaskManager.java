package com.globalsearch;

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
 * Posts a search request (bundle "postString", a SearchRequest JSON) to /generic/searchResults
 * and returns the page of records it found.
 */
public class GlobalSearchAsyncTaskManager extends AsyncTaskManager {

    public GlobalSearchAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    public GlobalSearchAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean hideProgress) {
        super(activity, args, asyncTaskListener, hideProgress);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/generic/searchResults", "POST", null, null,
                    new StringEntity(bundle.getString("postString"), "UTF-8"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            Log.e("GlobalSearch", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
