/*
 * Fetches a server response for an entity, then downloads, saves and opens the file it names. The
 * caller's Bundle supplies serviceUrl, entityId, entityType and an optional templateType.
 * onPreExecute checks connectivity and shows a spinner, doInBackground issues a GET and parses the
 * JSON into a MizeResponse, and onPostExecute either reports the server messages in a dialog or
 * starts the nested DownloadAttachment task with the first item's generatedPdfName and pdfName.
 * That second task fills mMapImages on its worker thread through downloadAttachment, then calls
 * saveAttachments on the UI thread, so the map is the state the two stages share.
 */
package com.selvimex.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.attachments.ViewProjector;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class downloads the attachments, saves to device, opens it
 *
 */
public class PdfDownloadAsyncTask extends AsyncTask<Void, Integer, MizeResponse> {
    /**
     * Activity used for dialogs, the connectivity service, and saving and opening files; its
     * finishing and destroyed flags decide whether dialogs are shown or dismissed.
     */
    AppCompatActivity context;
    private ProgressDialog progressDialog;
    /**
     * Defaults to false; when true, onPreExecute shows no spinner and onPostExecute does not try
     * to close one.
     */
    boolean hideProgress;
    private BitmapManager bitmapManager;
    /**
     * Maps file name to downloaded bytes. downloadAttachment writes it on a worker thread and
     * saveAttachments reads it on the UI thread, and it is replaced by an empty map each time
     * DownloadAttachment starts.
     */
    public Map<String, byte[]> mMapImages;
    Bundle bundle;

    public PdfDownloadAsyncTask(AppCompatActivity context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        mMapImages = new HashMap<String, byte[]>();
        bitmapManager = new BitmapManager(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isInternetConnectionAvailable()) {
            if (!hideProgress && !context.isFinishing()) {
                showProgressDialog(context);
            }
        } else {
            // Cancelling before execution makes AsyncTask call onCancelled instead of
            // onPostExecute, so the dialog below is the only feedback.
            cancel(true);
            CommonUtilities.getInstance().showDialog(context, null, LocalizationCommonMessages.getInstance()
                            .getLocalised_info_text(),
                    LocalizationCommonMessages.getInstance()
                            .getLocalised_plzcheck_inet_con(),
                    LocalizationCommonMessages.getInstance().getLocalised_ok());
        }
    }


    private boolean isInternetConnectionAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            NetworkInfo[] connections = connManager.getAllNetworkInfo();
            if (connections != null) {
                // Returns true as soon as any network reports CONNECTED; a null service, a null
                // list or no connected network gives false.
                for (int i = 0; i < connections.length; i++) {
                    if (connections[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected MizeResponse doInBackground(Void... params) {
        String entityId = bundle.getString("entityId");
        String serviceUrl = bundle.getString("serviceUrl");
        String entityType = bundle.getString("entityType");
        String templateType = bundle.getString("templateType");

        Map<String, String> queryParams = new HashMap<String, String>();
        // Without serviceUrl no request is made and null is returned, which onPostExecute treats
        // as nothing to do.
        if (serviceUrl != null) {
            try {
                queryParams.put("entityId", entityId);
                queryParams.put("entityType", entityType);
                // templateType is sent only when non-empty, while entityId and entityType are
                // always put, even when the bundle lacks them.
                if (templateType != null && !templateType.isEmpty()) {
                    queryParams.put("templateType", templateType);
                }
                MZNetworkResponse response = null;
                MizeResponse mizeResponse = null;
                response = ServiceManager.getInstance().getNetworkResponse(serviceUrl,
                        "GET", queryParams, null);
                mizeResponse = new JSONParser<>().covertJsonToDomain(response.getData());
                return mizeResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(MizeResponse mizeResponse) {
        super.onPostExecute(mizeResponse);
        // Closes the spinner before branching, so it goes away whatever the outcome, including a
        // null result.
        if (!hideProgress) {
            closeProgressDialog();
        }

        try {
            if (mizeResponse != null && mizeResponse.getMeta() != null) {
                Gson gson = new Gson();
                // Status is compared ignoring case, so "success" also counts; any other value goes
                // to the message branch.
                if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (mizeResponse.getItems() != null) {
                        // Only the first item is used; Gson turns it back into JSON text so its
                        // fields can be read by key. An empty list throws here and the catch below
                        // swallows it, so no download starts.
                        JSONObject generatedPdfNames = new JSONObject(gson.toJson(mizeResponse.getItems().get(0)));
                        // getString throws when a key is missing, so both names must be present
                        // for the download to begin; otherwise the catch ends the flow with no
                        // message.
                        if (generatedPdfNames.getString("generatedPdfName") != null && generatedPdfNames.getString("pdfName") != null) {
                            new DownloadAttachment(generatedPdfNames.getString("generatedPdfName"), generatedPdfNames.getString("pdfName")).execute();
                        }
                    }
                } else {
                    String msg = "";
                    // Joins every message's short description, each followed by a newline: two
                    // messages "A" and "B" give "A\nB\n".
                    for (int j = 0; j < mizeResponse.getMeta().getAppMessages().size(); j++) {
                        msg += mizeResponse.getMeta().getAppMessages().get(j).getShortDesc() + "\n";
                    }
                    CommonUtilities.getInstance().showDialog(context, "", "Failed to Save", msg, "OK");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable spinner whose text is the localised loading message, falling back to
     * the R.string.msg_loading resource when that message is null.
     */
    private void showProgressDialog(AppCompatActivity myContext) {
        progressDialog = new ProgressDialog(myContext);
        String msg = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        if (msg == null) {
            progressDialog.setMessage(myContext.getResources().getString(R.string.msg_loading));
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // No dialog is shown on a finishing activity, but the dialog object still exists, so
        // closeProgressDialog can check it.
        if (!myContext.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    public void closeProgressDialog() {
        // Null when showProgressDialog never ran, for example because hideProgress was set or the
        // activity was finishing.
        if (progressDialog != null) {
            // Dismissing is skipped once the activity is destroyed.
            if (progressDialog.isShowing() && !context.isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * This method is used to download the attachment
     *
     * @param generatedFileName
     * @param pdfName
     */
    public void downloadAttachment(String generatedFileName, String pdfName) {
        try {
            // Runs on DownloadAttachment's worker thread. A null result leaves the map unchanged,
            // and saveAttachments then has nothing to save or open.
            FileAttachment fileAttachment = bitmapManager.downloadBitmap(generatedFileName, pdfName);
            if (fileAttachment != null) {
                // The key becomes the saved file name, with each "%20" turned into a space:
                // "My%20Report.pdf" is stored as "My Report.pdf". A second file with the same name
                // replaces the first entry.
                mMapImages.put(fileAttachment.getFileName().replaceAll("%20", " "), fileAttachment.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This method is used to save each downloaded attachment and calls ViewProjector to open it
     */
    public void saveAttachments() {
        try {
            Iterator it = mMapImages.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entries = (Map.Entry) it.next();
                // Each entry is written to a file named by its key and opened right away. An
                // exception on one entry ends the loop, so later entries are neither saved nor
                // opened.
                bitmapManager.copyInputStreamToFile(context, (byte[]) entries.getValue(), (String) entries.getKey());
                System.out.println("##entryValue:" + entries.getValue() + "," + entries.getKey());
                ViewProjector.getInstance().openFile((String) entries.getKey(), context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This class is a async task class and will be used to download attachments
     *
     */
    private class DownloadAttachment extends AsyncTask<Void, Void, Void> {
        String generatedFileName;
        String fileName;
        ProgressDialog progress;

        public DownloadAttachment(String generatedFileName, String fileName) {
            this.generatedFileName = generatedFileName;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            // Starting with an empty map keeps files from an earlier run out of saveAttachments.
            mMapImages = new HashMap<String, byte[]>();
            progress = new ProgressDialog(context);
            // Uses the resource string directly, not the localised message that showProgressDialog
            // prefers.
            progress.setMessage(context.getResources().getString(R.string.msg_loading));
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed first; saveAttachments then writes and opens the files on the UI thread,
            // after doInBackground has filled mMapImages.
            progress.dismiss();
            saveAttachments();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                downloadAttachment(generatedFileName, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
