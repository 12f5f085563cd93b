package com.selvimex.entityxref;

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
 * Posts a cross-reference request (bundle "entityXRef", an EntityXRef JSON) to the bundle's
 * "service_url" (/entityXRef/retrievexref); the answer's items[0] is the cross reference with its
 * resultList filled.
 */
public class EntityXrefAsyncTaskManager extends AsyncTaskManager {

    public EntityXrefAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        super(activity, args, listener);
    }

    public EntityXrefAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener listener, boolean hideProgress) {
        super(activity, args, listener, hideProgress);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("service_url"), "POST", null, null,
                    new StringEntity(bundle.getString("entityXRef"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            Log.e("EntityXref", "" + e.getMessage());
        }
        return null;
    }
}
