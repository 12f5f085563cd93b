/*
 * Posts an inspection-form JSON string to the server in the background. It records whether the
 * reply status was "SUCCESS" and keeps the reply JSON in public fields. onPreExecute shows a
 * saving or submitting dialog chosen by mParamInt and tells an optional offline listener that the
 * record with offlineID is in progress. doInBackground re-decodes and cleans the string, then
 * posts it through the PDI manager. onPostExecute(String) hands the reply to the offline listener
 * and dismisses the dialog. Callers read mSuccess and mReturnString, because the task result is
 * always null.
 */
package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.OfflineRecordSaveListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pdi.R;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;

import java.io.UnsupportedEncodingException;

public class NewSaveFormDefinitionAsyncTaskPost extends AsyncTask<Void, Void, String> implements PdiConstants{

    private String mParam;
    private int mParamInt;
    private String offlineID;
    private String loggerTag = this.getClass().getName();
    public ProgressDialog progress;
    private AppCompatActivity sListener;
    public String mReturnString;
    private Gson gson = new Gson();
    private MizeResponse<?> mizeDomain;
    public boolean mSuccess = false;
    private OfflineRecordSaveListener offlineListner;

    public NewSaveFormDefinitionAsyncTaskPost(AppCompatActivity mContext, String pm, int intPm, String offlineID, OfflineRecordSaveListener offlineListner) {

        sListener = mContext;
        mParam = pm;
        mParamInt = intPm;
        this.offlineID = offlineID;
        this.offlineListner = offlineListner;
    }

    /**
     * Leaves mParam null and mParamInt 0. With a null mParam, the save step throws inside its try,
     * so nothing is posted and mSuccess stays false.
     */
    public NewSaveFormDefinitionAsyncTaskPost(AppCompatActivity mContext) {

        sListener = mContext;
    }

    /**
     * Without an offline listener, the saveInProgress and saveCompleted callbacks are skipped.
     */
    public NewSaveFormDefinitionAsyncTaskPost(AppCompatActivity mContext, String pm, int intPm) {

        sListener = mContext;
        mParam = pm;
        mParamInt = intPm;
    }

    protected String doInBackground(Void... unused) {
        return doSaveFormDefinition();
    }

    protected Void doInBackground() {
        doSaveFormDefinition();
        return null;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown only for a live activity. Any exception while building it is
        // printed, and the task still runs.
        if (sListener != null && !sListener.isFinishing()) {
            try {
                progress = ProgressDialog.show(sListener, null, null, true, false);
                progress.setContentView(R.layout.progress);
                TextView txtLoadingText = (TextView) progress.findViewById(R.id.txtLoading);
                // A value of 0 picks Msg_Saving and 1 picks Msg_Submitting, each only when its
                // localized text is non-null. Any other value, or missing localized text, falls
                // back to R.string.saving.
                if (mParamInt == 0 && LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Msg_Saving)) != null) {
                    txtLoadingText.setText(LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Msg_Saving)));
                } else if (mParamInt == 1 && LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Msg_Submitting)) != null) {
                    txtLoadingText.setText(LocalizationHelper.getMessageDisplayValue(sListener.getResources().getString(R.string.Msg_Submitting)));
                } else {
                    txtLoadingText.setText(sListener.getResources().getString(R.string.saving));

                }
                progress.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener is told the save has started even when no dialog could be shown.
        if (offlineListner != null) {
            offlineListner.saveInProgress(offlineID);
        }


    }

    /**
     * Not an AsyncTask override; the framework calls only onPostExecute(String), so this runs only
     * when a caller invokes it directly.
     */
    public void onPostExecute() {
        Log.d(loggerTag, "onPostExecute method");
        try {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

        } catch (IllegalArgumentException e) {
        }
    }

    private String doSaveFormDefinition() {
        try {

            MZPDIManager pmanager = PdiFactory.getMZPDIManager();
            try {
                // Re-encodes the characters as ISO-8859-1 bytes and decodes those bytes as UTF-8.
                // For example, the two characters U+00C3 U+00A9 give bytes C3 A9, which decode to
                // "é". Characters outside Latin-1 become '?' when encoded.
                mParam = new String(mParam.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The manager receives the text after getSupportedJson has blanked out the characters
            // it filters.
            this.mizeDomain = pmanager.postInspectionForm(getSupportedJson(mParam));
            if (checkForSuccess()) {
                mSuccess = true;
                if (mizeDomain != null) {
                    mReturnString = gson.toJson(mizeDomain);
                } else {
                    Log.i(loggerTag, "doSaveFormDefinition()::the mizeDomain is null");
                }
            } else {
                // The reply is serialized even on failure. A null reply serializes as the text
                // "null".
                mSuccess = false;
                mReturnString = gson.toJson(mizeDomain);
            }

        } catch (Exception e) {
            Log.e(loggerTag, String.valueOf(e.getMessage()), e);
        }
        return null;
    }

    /**
     * Replaces every character with a code from 161 to 254 by a space, so "é" (233) becomes " ",
     * while 160 and 255 are kept. replace changes all occurrences at once without changing the
     * length, so the loop index stays valid. Because this runs after the UTF-8 re-decode, accented
     * letters produced there are blanked too.
     */
    public String getSupportedJson(String mParam) {
        for (int i = 0; i < mParam.length(); i++) {
            char codeChar = mParam.charAt(i);
            if (codeChar > 160 && codeChar < 255) {
                mParam = mParam.replace(codeChar, ' ');
            }
        }
        return mParam;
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

    @Override
    protected void onPostExecute(String s) {
        // The listener receives the reply whatever its status. The reply is null if the post threw
        // before assigning it, and the listener is called before the dialog is dismissed.
        if (offlineListner != null) {
            offlineListner.saveCompleted(mizeDomain, offlineID);
        }
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }
}
