/*
 * Background task that fetches one user's details. doInBackground reads userId from the params
 * bundle, sends a GET to the service path stored under the user.cached property, and parses the
 * JSON into a MizeResponse that the superclass's onPostExecute receives. The hideProgress flag
 * picks the path. When it is set, onPreExecute checks connectivity itself and either tells the
 * listener the task started or cancels with a toast, and the network call passes an extra true
 * argument. Otherwise the superclass's onPreExecute runs.
 */
package com.selvimex.channelconnect.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * GetUserDetailsAsyncTaskPost class
 * This class extends from AsyncTaskManager
 * and contains doInBackground() and onPostExecute() as core methods
 * doInBackground() gets user details based on user id
 */
public class GetUserDetailsAsyncTaskPost extends AsyncTaskManager {
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it false.
     */
    boolean hideProgress;

    public GetUserDetailsAsyncTaskPost(AppCompatActivity context,
                                   Bundle params, AsyncTaskListener listener) {
        super(context, params, listener);
    }

    public GetUserDetailsAsyncTaskPost(AppCompatActivity context,
                                       Bundle params, AsyncTaskListener listener, boolean hideProgress) {
        super(context, params, listener, hideProgress);
        this.hideProgress = hideProgress;
    }

    @Override
    protected void onPreExecute() {
        if (hideProgress) {

            if(isInternetConnectionAvailable()){
                listener.OnTaskStarted();
            }else {
                // Cancelling in onPreExecute means AsyncTask calls onCancelled instead of
                // onPostExecute for this run.
                cancel(true);
                // Uses the application context for the toast.
                Toast.makeText(context.getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onPreExecute();
        }
    }


    @Override
    public void onPostExecute(MizeResponse mizeResponse) {

        super.onPostExecute(mizeResponse);
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        MizeResponse mizeResponse;
        try {
            Map<String,String> reqParams = new HashMap<>();
            // A missing userId puts a null value under "id".
            reqParams.put("id",bundle.getString("userId"));
            Properties serviceProps = CommonUtilities.getInstance().getServiceProperties(context, "channelconnect_services.properties");
            // When hideProgress is set, the same GET is made through the overload with a trailing
            // true argument.
            MZNetworkResponse networkResponse = hideProgress ? ServiceManager.getInstance().getNetworkResponse(serviceProps.getProperty("user.cached"), "GET", reqParams, null, true) : ServiceManager.getInstance().getNetworkResponse(serviceProps.getProperty("user.cached"), "GET",reqParams,null);
            JSONParser<MizeResponse> jsonParser = new JSONParser<>();
            // Any exception, such as a missing property or a null network response, is logged
            // below, and the task returns null.
            mizeResponse= jsonParser.covertJsonToDomain(networkResponse.getData());
            return mizeResponse;
        } catch (Exception e) {
            Log.e(String.valueOf(GetUserDetailsAsyncTaskPost.class),"Exception:"+e.toString());
            e.printStackTrace();
        }
        // A null result still reaches onPostExecute, which passes it on to the superclass.
        return null;
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a null
     * manager or a null list gives false.
     */
    private boolean isInternetConnectionAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
