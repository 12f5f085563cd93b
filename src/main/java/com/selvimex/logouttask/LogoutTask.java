/*
 * Sends the logout request off the main thread and reports the result back on it. onDoSignout
 * starts an AsyncTask on the shared pool. Its background step posts an empty JSON object to
 * /logout through ServiceManager and parses the body. onPostExecute then hands that result to the
 * listener given to the constructor.
 */
package com.selvimex.logouttask;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

/**
 * Signs the user out on the server (POST /logout) and hands the answer to the listener.
 */
public class LogoutTask {

    private LogoutTaskListener listener;

    public LogoutTask(LogoutTaskListener listener) {
        this.listener = listener;
    }

    public void onDoSignout(AppCompatActivity activity, Bundle params) {
        new AsyncTask<Void, Void, MizeResponse>() {
            @Override
            protected MizeResponse doInBackground(Void... voids) {
                try {
                    MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/logout", "POST", null, null,
                            new StringEntity("{}", "UTF-8"));
                    return new JSONParser<>().covertJsonToDomain(response.getData());
                } catch (Exception e) {
                    // Any exception, including a NullPointerException from a null response, yields
                    // null. The empty-string prefix keeps a null message loggable as "null".
                    Log.e("LogoutTask", "" + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MizeResponse response) {
                if (listener != null) {
                    listener.onDoLogoutService(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
