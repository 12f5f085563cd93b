/*
 * Sends the user JSON from the bundle on a background thread to one of two endpoints, chosen by
 * the save type. It returns the parsed reply, or null on failure.
 */
package com.selvimex.channelconnect.asynctaskpost;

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
 * Saves the user's profile: "PERMANANT" posts the whole user (USER_OBJ) to /user/save;
 * "TEMP" posts the transient locale / brand (USER_OBJ) to /user/transient, which holds for the
 * session only.
 */
public class SaveUserProfileAsyncTaskPost extends AsyncTaskManager {

    private final String saveType;

    public SaveUserProfileAsyncTaskPost(AppCompatActivity activity, String saveType, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
        this.saveType = saveType;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // Only a type equal to TEMP, in any case, picks the transient endpoint. Anything else
            // goes to /user/save, including null or a misspelled value. For example, "temp" posts
            // to /user/transient and "PERM" posts to /user/save.
            String url = "TEMP".equalsIgnoreCase(saveType) ? "/user/transient" : "/user/save";
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(bundle.getString("USER_OBJ"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // Errors from building the body, the request or the parsing end here, and the null
            // returned below is the caller's only sign of failure.
            Log.e("Exception", "" + e.getMessage());
        }
        return null;
    }
}
