/*
 * Loads one service order by id in the background and reports the outcome to whichever of two
 * listener types the caller supplied. The pre-execute step checks connectivity, may show a
 * blocking spinner and signals that the task has started; when offline it cancels and shows a
 * toast instead. The background step sends a GET with the id and parses the reply into a
 * MizeResponse, or gives null on failure. On the UI thread the result is routed by its meta
 * status: success and most failures reach the listeners, a blocked device shows an alert instead,
 * and a reply with no status but with messages shows the first message. The spinner belongs to
 * this task unless a progress listener was given, in which case that listener receives it.
 */
package com.selvimex.service.serviceorder.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.service.R;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ServiceOrderDetailsAsyncPost extends AsyncTask<Void, Integer, MizeResponse> {
    /**
     * When true, this task neither shows nor closes the spinner; only the second constructor sets
     * it.
     */
    public boolean hideProgress;
    private ProgressDialog progressDialog;
    protected AppCompatActivity context;
    protected Bundle bundle;
    /**
     * Each constructor sets exactly one of listener and pListener and sets the other to null.
     */
    public AsyncTaskListener listener;
    public ProgressAsyncTaskListener pListener;
    private String entityId;
    /**
     * Created once when the class loads and shared by every instance, with at most five threads.
     */
    public static final Executor THREAD_POOL = Executors.newFixedThreadPool(5);

    /**
     * With a progress listener, hideProgress stays false, so the spinner is shown and then passed
     * to that listener to close.
     */
    public ServiceOrderDetailsAsyncPost(AppCompatActivity context, String entityId, Bundle bundle, ProgressAsyncTaskListener pListener) {
        this.bundle = bundle;
        listener = null;
        this.pListener = pListener;
        this.context = context;
        this.entityId = entityId;
    }

    public ServiceOrderDetailsAsyncPost(AppCompatActivity context, String entityId, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
        this.bundle = bundle;
        this.listener = listener;
        this.pListener = null;
        this.context = context;
        this.hideProgress = hideProgress;
        this.entityId = entityId;
    }

    @Override
    protected void onPreExecute() {

        if (isInternetConnectionAvailable()) {
            if (!hideProgress && !context.isFinishing()) {
                showProgressDialog(context);
            }
            if (listener != null) {
                listener.OnTaskStarted();

            }
            if (pListener != null) {
                pListener.OnTaskStarted();
            }
        } else {
            // A task cancelled before it starts skips doInBackground and onPostExecute, so no
            // listener hears of it at all.
            this.cancel(true);
            Toast.makeText(context.getApplicationContext(), LocalizationCommonMessages.getInstance().getLocalised_plzcheck_inet_con(), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInternetConnectionAvailable() {
        boolean internetAvailable = false;
        // Any network in the CONNECTED state counts as available; no manager or no network info
        // means offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        internetAvailable = true;
                        break;
                    }
                }
            }
        }

        return internetAvailable;
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        return getEntityDetails();
    }

    private MizeResponse getEntityDetails() {

        try {
            Map<String,String> searchParams = new HashMap<String, String>();
            // The id is the only query parameter and is sent as given, null included.
            searchParams.put("id",entityId);

            MZNetworkResponse mzNetworkResponse= ServiceManager.getInstance().getNetworkResponse("/serviceorder/retrieve", "GET", searchParams, "");
            JSONParser<MizeResponse> parser = new JSONParser<MizeResponse>();
            return parser.covertJsonToDomain(mzNetworkResponse.getData());
        }catch (Exception ex){
            // Network and parse failures are logged and become a null result, which onPostExecute
            // passes to the listeners.
            Log.e("Exception",ex.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(MizeResponse response) {
        try {

            // Listeners are notified when a status is present, and of a null response (a failed
            // request) with null.
            if(response == null) {
                if(listener != null) {
                    listener.OnTaskCompleted(null);
                }
                if(pListener != null) {
                    pListener.OnTaskCompleted(null, progressDialog);
                }
            } else if(response.getMeta() != null && response.getMeta().getStatus() != null) {
                if(response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if(listener != null) {
                        listener.OnTaskCompleted(response);
                    }
                    if(pListener != null) {
                        pListener.OnTaskCompleted(response, progressDialog);
                    }
                } else {
                    // a blocked device is reported through the app messages of a non-success response
                    if(response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0){
                        // Example: status FAILURE with messages [code OTHER, code device_blocked
                        // with a short description] matches the second entry, because codes are
                        // compared ignoring case.
                        for(int i = 0; i<response.getMeta().getAppMessages().size(); i++){
                            // The first DEVICE_BLOCKED message with a short description shows the
                            // block alert and returns early. The listeners are skipped and the
                            // dialog is closed here.
                            if(response.getMeta().getAppMessages().get(i).getCode() != null
                                    && response.getMeta().getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")){
                                // A DEVICE_BLOCKED entry without a short description is passed
                                // over, and the scan continues.
                                if(response.getMeta().getAppMessages().get(i).getShortDesc() != null) {
                                    String strMsg = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator.\n" +
                                            response.getMeta().getAppMessages().get(i).getShortDesc();
                                    CommonUtilities.getInstance().showDeviceBlockAlert(context,
                                            strMsg, "Device Deactivated!", strMsg, "OK");
                                    closeProgressDialog();
                                    return ;
                                }
                            }
                        }
                        // A non-success reply with no qualifying block message still reaches the
                        // listeners unchanged.
                        if(listener != null) {
                            listener.OnTaskCompleted(response);
                        }
                        if(pListener != null) {
                            pListener.OnTaskCompleted(response, progressDialog);
                        }
                    }else{
                        if(listener != null) {
                            listener.OnTaskCompleted(response);
                        }
                        if(pListener != null) {
                            pListener.OnTaskCompleted(response, progressDialog);
                        }
                    }
                }

            } else if(response != null && response.getMeta() != null
                    && response.getMeta().getAppMessages() != null){
                // An empty message list shows no dialog; otherwise only the first message's short
                // description is shown.
                if(response.getMeta().getStatus() == null
                        && response.getMeta().getAppMessages().size() > 0) {
                    CommonUtilities.getInstance().showDialog(context, null, "App Message",
                            response.getMeta().getAppMessages().get(0).getShortDesc(), "OK");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // A failure inside a listener or dialog call is printed rather than rethrown, and the
            // spinner is still closed.
            if (!hideProgress && pListener == null) {
                closeProgressDialog();
            }
        }


        // When pListener is set it was handed the dialog, so closing it is left to that listener.
        if (!hideProgress && pListener == null) {
            closeProgressDialog();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(listener != null) {
            // Only the first progress value is forwarded, to whichever listeners are set.
            listener.OnTaskInProgress(values[0]);
        }
        if(pListener != null) {
            pListener.OnTaskInProgress(values[0]);
        }
    }


    public void showProgressDialog(AppCompatActivity context) {
        progressDialog = new ProgressDialog(context);
        String msgTxt = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        // Blank localized text such as "  " also falls back to msg_loading, not just null.
        if (msgTxt != null && msgTxt.trim().length() > 0) {
            progressDialog.setMessage(msgTxt);
        } else {
            progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);


        if (!context.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            // Dismissal is skipped while the activity is finishing; whether the dialog is showing
            // is not checked.
            if (!context.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }
}
