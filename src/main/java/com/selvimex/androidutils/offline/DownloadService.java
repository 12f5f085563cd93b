/*
 * Runs offline page downloads in the background, one AsyncTask per start request, and reports
 * through notifications and the listener held by DownloadHtmlManager. onStartCommand copies the
 * request extras into service fields, and each new task copies those fields in its own
 * initializers, so a later request cannot change a task already created. Under the service lock
 * each task takes a notification ID from 1 to 50 not held by another running task. It then
 * downloads through DownloadHTMLHelper and rewrites the matching stored offline records with the
 * saved file path. onPostExecute takes the result on the main thread, updates the notification,
 * tells the listener and decides whether to stop the service.
 */
package com.selvimex.androidutils.offline;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.offlinedataapi.OfflineDataModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Started service: each start request runs one DownloadHTMLAndGetLnksTask, and the service stops
 * itself from the onPostExecute of the last task still running.
 */
public class DownloadService extends Service {
    /**
     * Values from the latest start; a start with no extras keeps them, so its task downloads the
     * previous url again.
     */
    private String url;
    private String doctitle;
    private String brand;
    private String summaryText;
    private String resultDetailsText;
    private String id;
    private String selectedtype;
    String selectedItemContentType;
    private Object object;
    Map<Object, Boolean> lstObject,lstObject_result;
    Type typeOfObjectsList;
    List<OfflineDataModel> offlineDataModelList;
    List<KCOfflineDataModel> newrecord;
    List<Object> holder = new ArrayList<Object>();
    DownloadListener downloadlistener;
    DownloadHTMLAndGetLnksTask aTask;
    List<Object> notificationObjectHolder = new ArrayList<Object>();
    private int downloadscount = 0;
    /**
     * Next notification ID: after each draw it holds the assigned ID plus one, and it is only
     * changed inside the service lock.
     */
    int notifi_ID=0;
    /**
     * IDs of tasks that have drawn one and not yet ended; filled in doInBackground and emptied in
     * taskEnded, both under the service lock.
     */
    Set<Integer> activeNotifiIds = new HashSet<>();
    /**
     * Started tasks not yet ended: raised in onStartCommand before each execute and lowered in
     * taskEnded, and the service stops when it reaches 0.
     */
    private int runningTasks = 0;
    public DownloadService() {
        super();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent,   int flags, int startId) {
        // A null intent or one without extras still starts a task, using the field values left by
        // the previous request.
        if(intent != null) {
            if (intent.getExtras() != null) {

                // Either cancel flag ends the call here, so no task is started and runningTasks is
                // not raised.
                if(intent.getBooleanExtra("USER_CANCELLED",false) || intent.getBooleanExtra("USER_CANCELLED_ALL",false)) {

                    boolean cancel_all = intent.getBooleanExtra("USER_CANCELLED_ALL",false);
                    Log.w("DOWNLOADSERVICE", "Cancelled");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    thread.start();
                    return  START_NOT_STICKY;
                }
                Bundle b = intent.getExtras();
                url = b.getString("URL");
                doctitle = b.getString("TITLE");
                brand = b.getString("BRAND");
                summaryText = b.getString("SELECTEDRESULTSUMMARY");
                resultDetailsText = b.getString("SELECTEDRESULTDETAILS");
                id = b.getString("SELECTEDID");
                selectedItemContentType = b.getString("SELECTEDCONTENTTYPE");
                selectedtype = b.getString("SELECTEDTYPE");
            }
        }
        // Read on every start into a field that all tasks share, so every running task uses the
        // listener from the latest DownloadHtmlManager.download call.
        downloadlistener = DownloadHtmlManager.getInstance().getDownloadListener();

        // The task's field initializers copy the request values now, before another start can
        // overwrite the service fields.
        aTask = new DownloadHTMLAndGetLnksTask();
        // Counted before the task starts, so an earlier task ending on the main thread cannot
        // bring the count to 0 while this one is pending.
        runningTasks++;
        // THREAD_POOL_EXECUTOR lets downloads run in parallel; below API 11 plain execute is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            aTask.execute(url);
        }

        return  START_NOT_STICKY;
    }

    /**
     * Synchronized on the service, the same lock doInBackground takes. Passing through a HashSet
     * drops an entry that is already present, but the order after the reverse follows the set's
     * iteration order, not the order of adding.
     */
    private synchronized void addNotificationObj(NotificationHelper notificationhelper) {
        if(notificationhelper != null) {
            notificationObjectHolder.add(notificationhelper);

            Set<Object> unique = new HashSet<>();
            unique.addAll(notificationObjectHolder);
            notificationObjectHolder.clear();
            notificationObjectHolder.addAll(unique);
            Collections.reverse(notificationObjectHolder);
        }
    }


    /**
     * Same dedup as addNotificationObj.
     */
    private synchronized void addHolderData() {
        // Takes whatever object the most recent DownloadHtmlManager.download call stored, not
        // necessarily the one from this task's request.
        object = DownloadHtmlManager.getInstance().getViewHolderObject();
        if(object != null) {
            holder.add(object);
            Set<Object> unique = new HashSet<>();
            unique.addAll(holder);
            holder.clear();
            holder.addAll(unique);
            Collections.reverse(holder);
        }
    }

    /**
     * Downloads the page at params[0]. doInBackground returns a Map from the object to the success
     * flag when an object was set, otherwise the Boolean flag, and onPostExecute reads the result
     * back in the same two shapes.
     */
    public class DownloadHTMLAndGetLnksTask extends AsyncTask<String, Integer, Object> {
        private NotificationHelper notificationhelper;
        int maxProgress = 0;
        /**
         * Copies taken when the task is built in onStartCommand; they shadow the service fields of
         * the same names.
         */
        private final String doctitle = DownloadService.this.doctitle;
        private final String brand = DownloadService.this.brand;
        private final String summaryText = DownloadService.this.summaryText;
        private final String resultDetailsText = DownloadService.this.resultDetailsText;
        private final String id = DownloadService.this.id;
        private final String selectedItemContentType = DownloadService.this.selectedItemContentType;
        private final String selectedtype = DownloadService.this.selectedtype;
        /**
         * The object taken in doInBackground; null sends both doInBackground and onPostExecute
         * down the Boolean branch.
         */
        private Object object;
        Map<Object, Boolean> lstObject;
        /**
         * This task's notification ID, kept so that taskEnded can remove it from activeNotifiIds.
         */
        private int notifiId;
        @Override
        protected Object doInBackground(String... params) {

            // Called on the background thread, not the main thread.
            downloadlistener.onDownloadStarted();
            synchronized (DownloadService.this) {
                addHolderData();
                object = DownloadService.this.object;

                // A draw equal to notifi_ID is replaced by one more draw, which can still come out
                // equal. Example: with notifi_ID at 8 and a draw of 8, a second draw is taken.
                int unique_random = getRandomUniqueNumber();
                if(notifi_ID == unique_random)
                    notifi_ID = getRandomUniqueNumber();
                else
                    notifi_ID = unique_random;
                // Draws again while the ID is held by another running download.
                while (activeNotifiIds.contains(notifi_ID) && activeNotifiIds.size() < 50)
                    notifi_ID = getRandomUniqueNumber();
                // Removed again in taskEnded; with 50 IDs active the loop above stops, and the ID
                // drawn may already be in use.
                activeNotifiIds.add(notifi_ID);
                notifiId = notifi_ID;

                // The helper gets notifi_ID before the increment; notifiId keeps that same ID and is
                // passed below. Example: a draw of 7 gives the helper 7, notifi_ID becomes 8, and 7 is passed on.
                notificationhelper = new NotificationHelper(DownloadService.this, params[0], notifi_ID);
                notifi_ID++;
            }
            // Outside the block, but addNotificationObj takes the same lock itself.
            addNotificationObj(notificationhelper);
            notificationhelper.notifySaveStarted();
            DownloadHTMLHelper downloadhtml = new DownloadHTMLHelper();
            // The returned map has Boolean keys, so it holds at most two entries; status ends as
            // the key of the last entry iterated.
            HashMap<Boolean, String> keyValue=downloadhtml.initDownloadAndSaveData(DownloadService.this,doctitle, params[0], brand,
                    downloadlistener, selectedItemContentType, summaryText, resultDetailsText, id, this,notifiId,selectedtype);
            Boolean status=false;
            for (Map.Entry<Boolean, String> entry: keyValue.entrySet()) {
                status=entry.getKey();
                String filenamewithpath=entry.getValue();
                // Only a saved file path leads to the record update; a null path leaves status as
                // the only result.
                if(filenamewithpath != null) {
                    OfflineDataHelper ofdata = new OfflineDataHelper();
                    // The stored list is reloaded for each entry, so matching works on the records
                    // as they are stored now.
                    offlineDataModelList = ofdata.getRecentsForSBFromContext(DownloadService.this, "Knowledge_offline");
                    newrecord = new ArrayList<KCOfflineDataModel>();
                    typeOfObjectsList = new TypeToken<ArrayList<KCOfflineDataModel>>() {
                    }.getType();
                    if (offlineDataModelList != null) {
                        for (OfflineDataModel offdatamodel : offlineDataModelList) {
                            String itemJson = offdatamodel.getSelItemJSON();
                            List<KCOfflineDataModel> kcsearchModelSet = new Gson()
                                    .fromJson(itemJson,
                                            typeOfObjectsList);
                            // Only the first model of each stored JSON list is read.
                            String offline_type=kcsearchModelSet.get(0).getType();
                            String[] offline_brand_srctype=kcsearchModelSet.get(0).getBrandName();
                            String offline_title=kcsearchModelSet.get(0).getTitle();
                            String offline_idkey=kcsearchModelSet.get(0).getIdKey();
                            String offline_prevjsonfile=kcsearchModelSet.get(0).getOfflineFileUrl();
                            String offline_accessURL=kcsearchModelSet.get(0).getAccessURL();
                            long offline_timestamp=kcsearchModelSet.get(0).getTimeStamp();
                            boolean offline_downloadstatus=kcsearchModelSet.get(0).isDownloadStatus();
                            String offline_source=kcsearchModelSet.get(0).getSource();
                            String offline_content=kcsearchModelSet.get(0).getContent();
                            String offline_contenttype=kcsearchModelSet.get(0).getContentType();
                            String offline_strings=kcsearchModelSet.get(0).getBrand_strings();
                            String offline_productnames=kcsearchModelSet.get(0).getProduct_strings();
                            String offline_master_id=kcsearchModelSet.get(0).getMaster_Id();
                            String offline_loginid=kcsearchModelSet.get(0).getLoginId();

                            // An ID matches in one of three ways. If the stored key has _$_, its
                            // part before _$_ or the whole key must equal id. Otherwise, if id has
                            // _$_, the stored key must equal id's part before _$_. Otherwise the
                            // two must be equal. Example: stored A12_$_x matches id A12, and
                            // stored A12 matches id A12_$_x.
                            if(offline_idkey.contains("_$_")) {
                                int idkey=offline_idkey.indexOf("_$_");
                                String id_key_splits=offline_idkey.substring(0,idkey);

                                if(id_key_splits.equals(id) || offline_idkey.equals(id)) {
                                    // The copy keeps the stored fields and adds filenamewithpath
                                    // as the newly saved file, next to the previous offline file
                                    // URL.
                                    KCOfflineDataModel r = new KCOfflineDataModel(offline_type, offline_idkey, offline_title, offline_source, offline_accessURL,
                                            offline_contenttype, offline_content, offline_brand_srctype, offline_strings, offline_productnames,
                                            offline_master_id, offline_loginid, offline_prevjsonfile, filenamewithpath, offline_downloadstatus);

                                    newrecord.add(r);
                                }
                            } else if(id.contains("_$_")) {
                                int idkey=id.indexOf("_$_");
                                String id_key_splits=id.substring(0,idkey);
                                if(offline_idkey.equals(id_key_splits)) {
                                    KCOfflineDataModel r = new KCOfflineDataModel(offline_type, offline_idkey, offline_title, offline_source, offline_accessURL,
                                            offline_contenttype, offline_content, offline_brand_srctype, offline_strings, offline_productnames,
                                            offline_master_id, offline_loginid, offline_prevjsonfile, filenamewithpath, offline_downloadstatus);

                                    newrecord.add(r);
                                }
                            } else {
                                if(offline_idkey.equals(id)) {
                                    KCOfflineDataModel r = new KCOfflineDataModel(offline_type, offline_idkey, offline_title, offline_source, offline_accessURL,
                                            offline_contenttype, offline_content, offline_brand_srctype, offline_strings, offline_productnames,
                                            offline_master_id, offline_loginid, offline_prevjsonfile, filenamewithpath, offline_downloadstatus);

                                    newrecord.add(r);
                                }
                            }
                        }
                    }
                    // Each match is saved on its own, keyed by its own idKey, and wrapped in a
                    // one-item list so the stored JSON keeps the list shape that the parsing above
                    // expects.
                    if(newrecord.size() > 0) {

                        for (int i=0; i<newrecord.size();i++) {
                            List<KCOfflineDataModel> nrecord = new ArrayList<KCOfflineDataModel>();
                            nrecord.add(newrecord.get(i));
                            OfflineDataHelper ofHelper = new OfflineDataHelper();
                            ofHelper.saveOrUpdateToOffline(DownloadService.this, newrecord.get(i).getIdKey(), "Knowledge_offline",
                                    OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(nrecord),
                                    "", "");
                        }
                    }
                }
            }

            // The return shape must match the cast in onPostExecute, which branches on the same
            // object field.
            if (object != null) {
                try {
                    // lstObject belongs to this task and is replaced before the put.
                    lstObject = new HashMap<>();
                    lstObject.put(object, status);
                    // Advances by one per finished task.
                    downloadscount = downloadscount + 1;
                    return lstObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the block above throws; it returns whatever lstObject holds at
                // that point.
                return lstObject;
            } else {
                return status;
            }
        }

        /**
         * Builds the numbers 1 to 50, shuffles them and takes the first, so each value has the
         * same chance; it never returns 0 or anything above 50.
         */
        private int getRandomUniqueNumber() {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 1; i <= 50; i++) {
                list.add(i);
            }
            Collections.shuffle(list);
            return list.get(0);
        }

        /**
         * maxProgress is set before publishProgress so that onProgressUpdate, which runs later on
         * the main thread, reads this call's max.
         */
        public void doProgress(int progress, int max) {
            maxProgress = max;
            publishProgress(progress);
        }

        public void doProgressTextUpdate(String text) {
            // Runs on the caller's thread, unlike progress updates, which reach the main thread
            // through publishProgress.
            notificationhelper.updateText(null, text, 0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notificationhelper.updateProgress(values[0], maxProgress, false);

            if(downloadlistener != null) {
                downloadlistener.onDownloadProgress(values[0]);
            }
        }
        @Override
        protected void onPostExecute(final Object result) {
            boolean bResult = false;
            // Branches on the task's own object, matching the shape doInBackground returned.
            if (object != null) {
                lstObject_result = (Map<Object, Boolean>) result;
                if (lstObject_result != null) {

                    for (Map.Entry<Object, Boolean> entry : lstObject_result.entrySet()) {

                        Object obj = entry.getKey();
                        bResult = entry.getValue();
                        // With no listener, this branch leaves the notification without a finished
                        // or failed state.
                        if (downloadlistener != null) {
                            downloadlistener.onDownloadCompleted(bResult, obj);
                            if (bResult)
                                notificationhelper.notifyFinished("Offline Page");
                            else
                                notificationhelper.notifyFailure("Download Failed");
                        }
                    }
                }
            } else {
                // Unboxes the Boolean status that doInBackground returned.
                bResult = (boolean) result;
                if (bResult) {
                    notificationhelper.notifyFinished("Offline Page");
                } else {
                    notificationhelper.notifyFailure("Download Failed");
                }
                downloadlistener.onDownloadCompleted(bResult, null);
            }
            // stopSelf() runs once no other download task is still running.
            if (taskEnded() == 0)
                stopSelf();
        }

        @Override
        protected void onCancelled(Object result) {
            // Frees this task's ID and count; stopSelf is called only from onPostExecute.
            taskEnded();
        }

        /** Frees this task's notification id; the number of download tasks still running. */
        private int taskEnded() {
            synchronized (DownloadService.this) {
                activeNotifiIds.remove(notifiId);
            }
            // Decremented on the main thread, where onPostExecute, onCancelled and the increment
            // in onStartCommand all run.
            return --runningTasks;
        }
    }
}
