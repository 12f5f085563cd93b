/*
 * Runs as the background body of an AsyncTaskManager task. The caller puts a JSON query string in
 * the bundle under ENTITY_RELATION_STRING, and the task posts it unchanged to a fixed path, then
 * converts the reply into a MizeResponse.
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
 * Fetches the entities related to a source entity: POSTs the bundle's "ENTITY_RELATION_STRING"
 * (sourceEntityId, sourceEntityType) to /entityRelation/retrieve; returns the parsed response or null.
 */
public class RetrieveEntityRelationsAsyncTaskPost extends AsyncTaskManager {

    public RetrieveEntityRelationsAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // The body is the bundle string encoded as UTF-8, so whatever JSON the caller built is
            // sent as it stands; the two null arguments go to ServiceManager as they are.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse("/entityRelation/retrieve", "POST", null, null,
                    new StringEntity(bundle.getString("ENTITY_RELATION_STRING"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // Any exception, from building the body to parsing the reply, is only logged; the
            // empty-string prefix turns a null message into the text null.
            Log.e("RetrieveEntityRelationsAsyncTaskPost", "" + e.getMessage());
        }
        return null;
    }
}
