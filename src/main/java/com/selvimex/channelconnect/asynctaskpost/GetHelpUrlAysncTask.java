package com.selvimex.channelconnect.asynctaskpost;

import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.servicemanager.ServiceManager;

/**
 * Asks the server for the URL of the help document (GET /help/url); the answer, a JSON string
 * such as "\"http://host/help/guide.pdf\"", is left in mReturnString for onPostExecute.
 */
public class GetHelpUrlAysncTask extends AsyncTask<Void, Void, String> {

    private static final String URL = "/help/url";
    protected AppCompatActivity activity;
    public String mReturnString;

    public GetHelpUrlAysncTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(URL, "GET", null, null);
            mReturnString = networkResponse.getData();
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }
        return mReturnString;
    }
}
