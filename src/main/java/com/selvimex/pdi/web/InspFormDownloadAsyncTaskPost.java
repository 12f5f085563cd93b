/*
 * Downloads an inspection-form attachment in the background and hands it to a listener.
 * onPreExecute checks that some network is connected, then either shows a non-cancelable spinner
 * or cancels the task with a toast. doInBackground reads the form id, service URL and PDF flags
 * from the bundle, builds a header map and asks the PDI manager for the attachment, returning the
 * first item or null. onPostExecute closes the dialog and passes the result, possibly null, to the
 * listener.
 */
package com.selvimex.pdi.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.pdi.R;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;

import java.util.HashMap;
import java.util.Map;

public class InspFormDownloadAsyncTaskPost extends AsyncTask<Void, Integer, FileAttachment> {

    Bundle bundle;

    AppCompatActivity context;

    InspFormDownloadAsyncTaskListener inspFormDownloadAsyncTaskListener;

    /**
     * Package-private and false by default; when true, no dialog is shown or closed.
     */
    boolean hideProgress;

    private ProgressDialog progressDialog;

    public InspFormDownloadAsyncTaskPost(AppCompatActivity context, Bundle bundle, InspFormDownloadAsyncTaskListener inspFormDownloadAsyncTaskListener) {
        this.context = context;
        this.bundle = bundle;
        this.inspFormDownloadAsyncTaskListener = inspFormDownloadAsyncTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isInternetConnectionAvailable()) {
            if (!hideProgress) {
                if (!context.isFinishing())
                    showProgressDialog(context);
            }
        } else {
            // Cancelling here means AsyncTask runs onCancelled instead of doInBackground and
            // onPostExecute, so the listener is never called in the no-network case.
            cancel(true);
            Toast.makeText(context.getApplicationContext(),
                    LocalizationCommonMessages.getInstance().getLocalised_plzcheck_inet_con(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state. A null
     * manager or a null array counts as offline.
     */
    private boolean isInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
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

    @Override
    protected FileAttachment doInBackground(Void... voids) {


        String formId = bundle.getString("formId");
        String serviceURL = bundle.getString("serviceUrl");
        boolean blankPdf = bundle.getBoolean("printBlankPdf", false);
        boolean filterPdf = bundle.getBoolean("filterPdf", false);
        boolean fillPdf = bundle.getBoolean("fullPdf", false);

        MZPDIManager pdiManager = PdiFactory.getMZPDIManager();
        // String.valueOf on a null String picks the Object overload, so a missing "formId" becomes
        // the four-character text "null" and is sent as the id.
        String formID=String.valueOf(formId);
        MizeResponse<FileAttachment> mizeFileAttachmentMizeResponse = null;
        Map<String, String> headersMap = new HashMap<String, String>();

        // With no service URL the manager is never called, and the listener receives null.
        if (serviceURL != null) {
            try {

                // Only spaces are escaped, so "Form 12" is sent as "Form%2012"; other characters
                // pass through unchanged.
                headersMap.put("id", formID.replaceAll(" ","%20"));
                headersMap.put("blankForm",String.valueOf(blankPdf));
                if (filterPdf){
                    headersMap.put("pdfType","filterPdf");
                }
                // When both flags are true this later put overwrites the first, so pdfType ends up
                // "fillPdf". When neither is set, no pdfType header is sent.
                if (fillPdf){
                    headersMap.put("pdfType","fillPdf");
                }
                mizeFileAttachmentMizeResponse =
                        pdiManager.downloadAttachment(headersMap, null, serviceURL);

                // A null response throws NullPointerException and an empty item list throws
                // IndexOutOfBoundsException. Both are caught below, and the method returns null.
                if (mizeFileAttachmentMizeResponse.getItems() != null) {
                    return mizeFileAttachmentMizeResponse.getItems().get(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    @Override
    protected void onPostExecute(FileAttachment fileAttachment) {
        super.onPostExecute(fileAttachment);
        if (!hideProgress) {
            closeProgressDialog();
        }
        // The listener is called even when the attachment is null, so it must handle a failed
        // download.
        inspFormDownloadAsyncTaskListener.onDownloadCompleted(fileAttachment);
    }
    /**
     * Falls back to R.string.msg_loading when no localized text exists. The dialog is not
     * cancelable, so it stays up until closeProgressDialog runs.
     */
    private void showProgressDialog(AppCompatActivity context) {
        progressDialog = new ProgressDialog(context);
        String localizedValue = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        if (localizedValue == null) {
            progressDialog.setMessage(context.getResources().getString(R.string.msg_loading));
        } else {
            progressDialog.setMessage(localizedValue);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (!context.isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Close Progress Dialog
     */
    public void closeProgressDialog() {
        // Dismisses a showing dialog even while the activity is finishing, as long as its window
        // still exists.
        if (progressDialog != null && progressDialog.isShowing() && !context.isDestroyed()) {
            progressDialog.dismiss();
        }
    }
}
