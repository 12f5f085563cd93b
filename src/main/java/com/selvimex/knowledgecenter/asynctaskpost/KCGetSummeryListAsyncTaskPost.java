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

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the knowledge-centre summary (GET /knowledge/summary?type=&seriesName=): one DashboardRecord
 * per series (brand, machine type, publication id, document count) of the documents of the
 * bundle's "type" (FT, OM, SB, WSM, AI; none for all), filtered by "series_text" when not empty.
 */
public class KCGetSummeryListAsyncTaskPost extends AsyncTaskManager {

    public KCGetSummeryListAsyncTaskPost(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener) {
        super(activity, bundle, listener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            Map<String, String> query = new HashMap<String, String>();
            if (bundle.getString("type") != null)
                query.put("type", bundle.getString("type"));
            if (bundle.getString("series_text") != null && !bundle.getString("series_text").isEmpty())
                query.put("seriesName", bundle.getString("series_text"));
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/knowledge/summary", "GET", query, null);
            return new JSONParser<MizeResponse>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            Log.e("KCSummeryList", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
