package com.selvimex.knowledgecenter.asynctaskpost;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.parser.JSONParser;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Posts a knowledge search request (bundle "postString", a SearchRequest JSON, e.g. entityName
 * KnowledgeLanguage with the languageCodes facet) to /generic/searchResults; the listener gets
 * the records found.
 */
public class KCSearchAsyncTaskPost extends AsyncTaskManager {

    public KCSearchAsyncTaskPost(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener) {
        super(activity, bundle, listener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/generic/searchResults", "POST", null,
                    bundle.getString("postString"));
            return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            Log.e("KCSearch", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
