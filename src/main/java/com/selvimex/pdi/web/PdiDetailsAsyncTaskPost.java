/*
 * Runs the retrieve request off the UI thread while a progress dialog shows, if a context was
 * given. The answer is parsed once into mizeDomain, which decides success and therefore what
 * mReturnString keeps. That parse must happen before checkForSuccess can report true.
 */
package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdi.R;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one inspection form with GET /inspectionForm/retrieve?id=. On success mReturnString holds
 * the whole answer ({"meta":..,"items":[form]}), otherwise the answer's meta. Callers override
 * onPostExecute; the plain task tells the sync ("sync_type") through the broadcast
 * com.selvimex.pdi.get_sync_pdi_details_return_intent.
 */
public class PdiDetailsAsyncTaskPost extends AsyncTask<Void, Void, String> implements PdiConstants {

    /**
     * Context for both the progress dialog and the broadcast; when it is null, neither happens.
     */
    protected Context sListener;
    protected String mId;
    protected String mType;
    public ProgressDialog progress;
    public String mReturnString;
    private MizeResponse<?> mizeDomain;

    public PdiDetailsAsyncTaskPost(Context context, String id, String type) {
        sListener = context;
        mId = id;
        mType = type;
    }

    @Override
    protected void onPreExecute() {
        if (sListener != null) {
            // The dialog is indeterminate and not cancelable, and its content is swapped for the
            // app's progress layout.
            progress = ProgressDialog.show(sListener, null, null, true, false);
            progress.setContentView(R.layout.progress);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", mId);
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/inspectionForm/retrieve", "GET", params, null);
            if (response != null && response.getData() != null) {
                mizeDomain = new JSONParser<Object>().covertJsonToDomain(response.getData());
                // mizeDomain is assigned before checkForSuccess runs, because the check reads it.
                // A non-success answer keeps only its meta as JSON, or null when parsing gave no
                // domain.
                mReturnString = checkForSuccess() ? response.getData()
                        : (mizeDomain != null ? new Gson().toJson(mizeDomain.getMeta()) : null);
            }
        } catch (Exception e) {
            // Network and parse errors are only logged. The assignment above never completes, so
            // the task returns null.
            Log.e("PdiDetailsAsyncTaskPost", "" + e.getMessage());
        }
        return mReturnString;
    }

    /** True only for the status "SUCCESS". */
    public boolean checkForSuccess() {
        // Returns false until doInBackground has parsed an answer, and also when the meta or its
        // status is missing.
        return mizeDomain != null && mizeDomain.getMeta() != null && "SUCCESS".equals(mizeDomain.getMeta().getStatus());
    }

    @Override
    protected void onPostExecute(String result) {
        if (progress != null && progress.isShowing())
            progress.dismiss();
        if ("sync_type".equals(mType) && sListener != null) {
            Intent intent = new Intent("com.selvimex.pdi.get_sync_pdi_details_return_intent");
            // The flag is recomputed from the parsed answer. A failed request therefore sends
            // false, together with the meta JSON or null as the object.
            intent.putExtra("com.selvimex.pdi.get_sync_pdi_details_success_value", checkForSuccess());
            intent.putExtra("com.selvimex.pdi.get_sync_pdi_details_return_object", mReturnString);
            sListener.sendBroadcast(intent);
        }
    }
}
