/*
 * Posts a form-sync request through the PDI manager on a background thread and turns the reply
 * into a JSON string and a completion intent. The constructor stores the context and request and
 * clears mResponse. onPreExecute shows a "Syncing..." dialog. doInBackground calls the manager
 * and, when checkForSuccess passes, serializes the response items into mReturnString.
 * onPostExecute dismisses the dialog, marks a FAILURE status as unsuccessful, stores an intent
 * carrying mSuccess and copies mReturnString into mResponse.
 */
package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.selvimex.domain.form.FormEntityRequest;
import com.selvimex.pdi.R;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.web.MizeAsyncTask;

public class FormSyncAsyncTaskPost extends MizeAsyncTask implements PdiConstants  {

    private String loggerTag = this.getClass().getName();

    /**
     * Static, so one value is shared by every instance, and each new task resets it to null in its
     * constructor.
     */
    public static String mResponse;

    public FormSyncAsyncTaskPost(Context mContext, FormEntityRequest formEntityRequest) {

        sListener = mContext;
        entities = formEntityRequest;
        mResponse = null;
    }

    @Override
    protected Void doInBackground() {
        doGetFormSyncValues();
        return null;
    }

    @Override
    protected void onPreExecute() {

        progress = ProgressDialog.show(sListener, null, null, true, false);
        progress.setContentView(R.layout.progress);
        TextView txtLoadingText = (TextView) progress.findViewById(R.id.txtLoading);
        txtLoadingText.setText("Syncing...");

        progress.show();
    }

    @Override
    public void onPostExecute() {
        Log.d(loggerTag, "onPostExecute method");
        try {
            // If dismiss throws IllegalArgumentException, checkForFailure is skipped, but the
            // intent and mResponse below are still set.
            progress.dismiss();
            checkForFailure();

        } catch (IllegalArgumentException e) {
        }
        // The intent is only stored in sCompletedIntent here; nothing in this method sends it.
        sCompletedIntent = new Intent("com.selvimex.pdi.form_sync_return_intent");
        sCompletedIntent.putExtra("com.selvimex.pdi.form_sync_success_value", mSuccess);
        mResponse = mReturnString;
    }

    /**
     * Changes state only when the meta status equals "FAILURE" exactly: mSuccess becomes false and
     * mReturnString becomes the JSON of the failure items. Any other status leaves both fields
     * alone, and a null domain or meta throws inside the try and is ignored.
     */
    private void checkForFailure() {

        try {
            String status = "FAILURE";
            if (this.mizeDomain.getMeta().getStatus().equals(status)) {

                mSuccess = false;
                mReturnString = gson.toJson(mizeDomain.getItems());
            }
        } catch (Exception e) {

            String excepMsg = e.getMessage();
        }

    }

    /**
     * mReturnString is set only when checkForSuccess passes and the items are non-null. Any
     * exception, including one from the manager call, is logged, and mizeDomain keeps whatever it
     * held before.
     */
    private void doGetFormSyncValues() {
        try {
            Log.d(loggerTag, "doGetModel method");
            MZPDIManager pmanager = PdiFactory.getMZPDIManager();
            mizeDomain = pmanager.doGetFormSyncValues(entities);
            if (checkForSuccess()) {
                if (mizeDomain != null && mizeDomain.getItems() != null) {
                    mReturnString = gson.toJson(mizeDomain.getItems());
                }
                Log.i(loggerTag, "doGetFormSyncValues()::the mizeDomain or items ");
            }
        } catch (Exception e) {
            Log.e(loggerTag, String.valueOf(e.getMessage()), e);
        }
    }
}
