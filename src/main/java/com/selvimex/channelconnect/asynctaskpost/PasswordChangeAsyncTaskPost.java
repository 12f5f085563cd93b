/*
 * Runs one password change off the main thread. The JSON the caller put in the task's bundle
 * becomes the request body, and the parsed reply is the task's result.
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
 * Changes the logged-in user's password: posts POST_DATA ({oldPassword, password,
 * repeatPassword}) to /user/changePassword. The answer's messages name the field they concern
 * (fieldKey).
 */
public class PasswordChangeAsyncTaskPost extends AsyncTaskManager {

    private static final String URL = "/user/changePassword";

    public PasswordChangeAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            // The body is encoded as UTF-8, so passwords with non-ASCII characters are sent
            // intact.
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(URL, "POST", null, null,
                    new StringEntity(bundle.getString("POST_DATA"), "UTF-8"));
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // A failure in building the body, sending it or parsing the reply is only logged, and
            // the task then yields null. The receiver must therefore treat null as a failed
            // change.
            Log.e("Exception", "" + e.getMessage());
        }
        return null;
    }
}
