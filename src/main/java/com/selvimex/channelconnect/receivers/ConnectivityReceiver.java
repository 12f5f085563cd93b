/*
 * Reacts to connectivity-change broadcasts by syncing offline work once each time the device comes
 * back online. The static firstConnect flag is shared by every receiver instance: an offline
 * broadcast sets it, and the first online broadcast after that clears it. That online broadcast
 * starts syncing for a logged-in user, handling each offline source only when its offline mode is
 * enabled in Couchbase. Inspection and form syncing first write the shared
 * InspectionSpecs.selectedSrc and then start the network detector.
 */
package com.selvimex.channelconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.MyApplication;
import com.selvimex.common.NetworkDetector;
import com.selvimex.common.SyncHelper;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.OfflineRecordsSyncHelper;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static so it persists across receiver instances created for separate broadcasts; it starts
     * true so the first online event after launch syncs.
     */
    private static boolean firstConnect = true;
    /**
     * Set on each broadcast, because isOfflineEnabled reads the context from this field rather
     * than a parameter.
     */
    private Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (ConnectionManager.getInstance().isInternetAvailable( context)) {
                System.out.println("Connectivity reciever sync started");
                System.out.println("Connectivity reciever is online");

                // For example, the sequence offline, online, online syncs once: the second online
                // event finds the flag already cleared.
                if(firstConnect) {
                    startSyncingAllSBOfflineDocs(context);
                    firstConnect = false;
                }

            } else {
                System.out.println("Connectivity reciever is offline");
                firstConnect = true;
            }
        }

    }


    private void startSyncingAllSBOfflineDocs(Context mContext) {

        // Nothing is synced unless a user is logged in; firstConnect is still cleared by the
        // caller.
        if(CommonUtilities.getInstance().isLogeedin(mContext)) {

            OfflineRecordsSyncHelper obj = new OfflineRecordsSyncHelper();
            // Each source is checked separately; the support and service-order sources use
            // different helper methods on the same sync object.
            if (isOfflineEnabled("SB_SUPPORT"))
                obj.startSyncingSupportOfflineDocs(mContext, "SB_SUPPORT");
            if (isOfflineEnabled("SB_PARTS_SUPPORT"))
                obj.startSyncingSupportOfflineDocs(mContext, "SB_PARTS_SUPPORT");
            if (isOfflineEnabled("SB_SERVICE_ORDER"))
                obj.startSyncingSOOfflineDocs(mContext, "SB_SERVICE_ORDER");
            if (isOfflineEnabled("SB_SERVICE_QUOTE"))
                obj.startSyncingSOOfflineDocs(mContext, "SB_SERVICE_QUOTE");
            if (isOfflineEnabled("SB_WARRANTY"))
                obj.startSyncingWarrantyOfflineDocs(mContext, "SB_WARRANTY");

            // Queued inspection uploads and downloads run before the inspection syncing started
            // further down.
            if (isOfflineEnabled("SB_INSPECTION")) {
                startDownloadingRequiredData(mContext, "SB_INSPECTION"); // Downloading inspection data offline
            }

            // Forms are synced only if the shared selected source is already SB_FORMS. Inspection
            // syncing runs after this and sets the source to SB_INSPECTION, so that value remains
            // when both run.
            if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS") && isOfflineEnabled("SB_FORMS")) {
                startSyncingPDIDocs(mContext);
            }

            if (isOfflineEnabled("SB_INSPECTION")) {
                startSyncingInspectionDocs(mContext);
                System.out.println("lee..1 calling offline pdi docs... for synccc");
            }

        }

    }


    /**
     * Reads the per-source offline setting from Couchbase using the context stored by onReceive.
     */
    private boolean isOfflineEnabled(String key){
        return CouchbaseHandler.getInstance().isOfflineEnableForSB(mContext, key);
    }

    /**
     * To start sycing offline inspection documents when internet is back online
     */

    private void startSyncingInspectionDocs(Context context){

        // selectedSrc is shared singleton state; it is set before syncing starts and keeps this
        // value afterward.
        InspectionSpecs.getInstance().selectedSrc= "SB_INSPECTION";
        initPDISyncing(context);
    }

    /**
     * To start sycing offline PDI documents when internet is back online
     */
    private void startSyncingPDIDocs(Context context)
    {
        InspectionSpecs.getInstance().selectedSrc= "SB_FORMS";
        initPDISyncing(context);
    }

    private void initPDISyncing(Context context){
        NetworkDetector.isFirstTimeAppLaunch = false;

        // When MainActivity has no instance, the ChannelConnectActivity instance is handed to the
        // object that getMainActivityInstance returns.
        if(MainActivity.getInstance()==null)
        {
            MainActivity.getMainActivityInstance().setActivity(ChannelConnectActivity.getInstance());
        }
        MyApplication.activityResumed();

        // The sync receiver is registered before the network detector's broadcast receiver is
        // started.
        SyncHelper.registerSyncBR();
        NetworkDetector.startBroadcastReceiver(context);
    }

    /**
     * Runs only when the direct offline save feature is included. For each stored document of the
     * source whose downloadDetails is true, it parses entityData as an array of InspectionForm and
     * entityMeta as a Meta. It then uploads the forms and downloads data for them.
     */
    public void startDownloadingRequiredData(Context context, String src){

        if(AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "FEATURE_DIRECT_OFFLINE_SAVE")){
            List<Document> docs = CouchbaseHandler.getInstance().getSBDocuments(src);
            if(docs != null && !docs.isEmpty()){
                for (Document doc : docs) {
                    if(doc != null){
                        Object obj = doc.getProperty("downloadDetails");
                        // The property is cast to Boolean; documents where it is missing or false
                        // are skipped.
                        if(obj != null && (Boolean) obj){
                            String data = (String) doc.getProperty("entityData");
                            String meta = (String) doc.getProperty("entityMeta");
                            InspectionForm[] dataSenarios = new Gson().fromJson(data, InspectionForm[].class);
                            Meta metaobj = new Gson().fromJson(meta, Meta.class);
                            // Upload comes before download for each document's forms.
                            SyncHelper.uploadForm(dataSenarios);
                            SyncHelper.downloadData(dataSenarios, metaobj);

                        }
                    }
                }
            }
        }

    }

}
