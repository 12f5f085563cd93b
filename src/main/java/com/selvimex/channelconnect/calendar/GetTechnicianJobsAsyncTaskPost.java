/*
 * Posts a prepared JSON search body to the generic search endpoint on a background thread and
 * turns the reply into a MizeResponse for the listener given to AsyncTaskManager. The request text
 * is kept from construction until doInBackground runs. Any failure in the call or in parsing is
 * logged and yields null.
 */
package com.selvimex.channelconnect.calendar;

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
 * Fetches the technician's jobs: posts the search request (asset tech_dashboard_request.json) to
 * /generic/searchResults; the listener gets the answer, whose items are the jobs' rows.
 */
public class GetTechnicianJobsAsyncTaskPost extends AsyncTaskManager {

    private static final String URL = "/generic/searchResults";
    private String requestPost;

    public GetTechnicianJobsAsyncTaskPost(AppCompatActivity activity, String requestPost, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener, true);
        this.requestPost = requestPost;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // The body is encoded as UTF-8 so that non-ASCII characters in the request keep their
            // meaning, and the two middle parameters are passed as null.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(URL, "POST", null, null,
                    new StringEntity(requestPost, "UTF-8"));
            // covertJsonToDomain parses the raw reply data, and an exception thrown here lands in
            // the same catch as a network failure.
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
        // This is reached only after an exception, so a failed request produces null instead of a
        // response.
        return null;
    }
}
