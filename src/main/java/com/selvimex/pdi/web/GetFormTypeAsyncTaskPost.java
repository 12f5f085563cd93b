/*
 * Fetches a form type for a string parameter on a background thread and keeps the whole response
 * as JSON in the public mReturnString. onPreExecute shows a localized loading dialog only when a
 * context was given. doInBackground calls the manager's getFormType and serializes the response
 * only when its meta status is "SUCCESS". onPostExecute(String) dismisses the dialog. The result
 * passed to onPostExecute is always null, so callers read mReturnString rather than the task
 * result.
 */
package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pdi.R;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;

public class GetFormTypeAsyncTaskPost extends AsyncTask<Void, Void, String> implements PdiConstants{

    private String mParam;
    private String loggerTag = this.getClass().getName();
    public ProgressDialog progress;
    private Context sListener;
    public String mReturnString;
    private Gson gson = new Gson();
    private MizeResponse<?> mizeDomain;


    public GetFormTypeAsyncTaskPost(Context mContext, String pm) {

        sListener = mContext;
        mParam = pm;
    }

    /**
     * Always returns null, because doGetFormType never returns anything else.
     */
    protected String doInBackground(Void... unused) {
        return doGetFormType();
    }

    /**
     * AsyncTask.execute calls the varargs overload, not this one. Called directly, this overload
     * runs the same fetch on the caller's thread.
     */
    protected Void doInBackground() {
        doGetFormType();
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Resetting to null lets onPostExecute(String) skip dismissal when no context was
        // supplied.
        progress = null;
        if (sListener != null) {
            progress = ProgressDialog.show(sListener, null, null, true, false);
            progress.setContentView(R.layout.progress);
            TextView txtLoadingText = (TextView) progress.findViewById(R.id.txtLoading);
        // When the localized lookup returns null, the TextView keeps whatever text the progress
        // layout gave it.
        if(LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Label_LoadingPlsWait))!=null){
            txtLoadingText.setText(LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Label_LoadingPlsWait)));
        }
            progress.show();
        }
    }

    /**
     * Not an AsyncTask override; onPostExecute(String) calls it only after checking that progress
     * is non-null. An IllegalArgumentException from dismiss is swallowed.
     */
    public void onPostExecute() {
        Log.d(loggerTag, "onPostExecute method");
        try {
            progress.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progress != null) {
            onPostExecute();
        }
    }

    /**
     * On a status other than "SUCCESS" or on an exception, mReturnString keeps its previous value,
     * which is null for a fresh task.
     */
    private String doGetFormType() {
        try {
            Log.d(loggerTag, "doGetFormType method");
            MZPDIManager pmanager = PdiFactory.getMZPDIManager();
            this.mizeDomain = pmanager.getFormType(mParam);
            if (checkForSuccess()) {
                if (mizeDomain != null) {
                    mReturnString = gson.toJson(mizeDomain);

                } else {
                    Log.i(loggerTag, "doGetFormType():: value is null");
                }

            }
        } catch (Exception e) {
            Log.e(loggerTag, String.valueOf(e.getMessage()), e);
        }
        return null;
    }

    /**
     * Returns true only when the status equals "SUCCESS" exactly, case included. A null domain,
     * meta or status throws inside the try and yields false.
     */
    public boolean checkForSuccess() {
        try {
            String status = "SUCCESS";
            if (this.mizeDomain.getMeta().getStatus().equals(status)) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

            String excepMsg = e.getMessage();
        }
        return false;

    }

}
