/*
 * Fills local caches (date formats, user locales, app properties, labels or messages, catalogs and
 * screen metadata), choosing the kind from the extras of each start. onStartCommand counts the
 * request and hands a job to one static single-thread executor, so jobs run in arrival order off
 * the main thread. Each job reopens the shared localization DataSource, stores the caller's
 * ResultReceiver and request name in fields, sends a status update, then runs the matching
 * download method, which replies through sendResult or sendMetaResult with the waiting and total
 * counts. Metadata requests first try entries saved through OfflineDataHelper; otherwise they read
 * a bundled asset chosen by URL fragment, section name and the user's role group, and split it
 * into per-part cache entries. The cache check and the cached reply share the inboxMeta,
 * metaSummeryObj and compStyle fields, so isCacheAvailable must run before sendMetaFromCache.
 */
package com.selvimex.cache;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.common.ArrayAdapterFactory;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.localization.ApplicationLabelEntity;
import com.selvimex.domain.localization.LocaleLabel;
import com.selvimex.domain.user.DateFormat;
import com.selvimex.dywidgets.MetaCatalogDataSource;
import com.selvimex.localizationapi.MZLocalizationManager;
import com.selvimex.localizationapi.MZLocalizationManagerImpl;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.servicemanager.ServiceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work is queued on the static worker rather than done in onStartCommand, which Android calls on
 * the main thread. Replies reach callers only through the ResultReceiver each start supplies,
 * because onBind returns null.
 */
public class CacheDownloadIntentService extends Service {

    /**
     * Requests started but not yet answered with a final result. It is raised in onStartCommand on
     * the calling thread and lowered by decrementWaitingCount on the worker, both under this
     * object's lock. The send methods read it without taking the lock.
     */
    private int waitingQueueCount= 0;

    /**
     * Every start this instance has received. The class only ever increments it, so together with
     * waitingQueueCount it gives progress: a total of 4 with 1 waiting means three requests have
     * been answered.
     */
    private int totalQueueCount= 0;

    /**
     * Receiver for the job now running. Each job that has extras replaces it, so its replies go to
     * its own caller. A job without extras keeps the receiver left by the previous job.
     */
    ResultReceiver intentServiceListener = null;

    /**
     * Because the executor is static, every instance of the service shares one thread and one
     * queue, and a recreated service still lines up behind jobs that an earlier instance
     * submitted.
     */
    private static final java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Only showInStatusBar uses these two fields, and it reassigns both on every call, so no state
     * carries over between notifications.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Gates the notification update in sendResult, sendMetaResult and sendUpdate; it defaults to
     * false.
     */
    private boolean showInStatusBar = false;

    /**
     * Copied into every bundle as REQUEST_NAME so the caller can match replies to requests. If a
     * start carries no REQUEST_NAME, the name from the previous job stays here.
     */
    private String requestName;
    /**
     * These three fields are filled as side effects of checkForCachedData (by its INBOX_JSON,
     * COMP_STYLE and META_JSON checks) and read by sendMetaFromCache. Every case of
     * isCacheAvailable checks all three parts, so whenever it returns true the fields hold the
     * current section's entries.
     */
    public String inboxMeta;
    public String compStyle;
    /**
     * Holds only the cached META_JSON sub-object as text. downloadAndSaveMeta declares a local
     * JSONObject with the same name, so a fresh parse does not change this field.
     */
    public String metaSummeryObj;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. They must start the service with an Intent
        // that carries a ResultReceiver under intent_service_listener.
        return null;
    }

    /**
     * Synchronized on the service instance, the same lock onStartCommand takes when it raises the
     * counts. A decrement on the worker and an increment on the main thread therefore cannot lose
     * an update.
     */
    private synchronized void decrementWaitingCount() {
        waitingQueueCount--;
    }

    /**
     * Every start counts as one queued request, and waitingQueueCount drops by one when its
     * (last) result is sent. So "waitingIntentCount" in each bundle is what is still outstanding
     * out of "totalCount".
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Counting happens on the calling thread before the job is queued, so a job's status
        // update already includes every start received so far. Example: if three starts arrive
        // before the worker picks up the first job, that job's update reports waitingIntentCount 3
        // and totalCount 3.
        synchronized (this) {
            waitingQueueCount++;
            totalQueueCount++;
        }

        // The starts run one after another on the service's worker, so each request has
        // requestName, intentServiceListener and the meta fields to itself.
        Runnable r = new Runnable() {
            // Runs on the worker thread. An exception thrown here outside the download methods'
            // own handlers lands in the catch at the end, which reports a null result.
            public void run() {
                // The shared DataSource is opened at the start of each job, because the download
                // paths close it after use; each job reopens it.
                if (LocalizationHelper.getInstance().datasource == null) {
                    // Built once with the application context, which lives longer than this
                    // service instance, and then opened.
                    LocalizationHelper.getInstance().datasource = new DataSource(getApplicationContext());
                    LocalizationHelper.getInstance().datasource.open();
                } else if (!LocalizationHelper.getInstance().datasource.isOpen()) {
                    LocalizationHelper.getInstance().datasource.open();
                }
                // A null intent and an intent without extras both leave extras null and take the
                // else branch further down.
                Bundle extras = null;
                if(intent != null && intent.getExtras() != null) {
                    extras = intent.getExtras();
                }
                try {
                    if (extras != null) {
                        // REQUEST_NAME is optional. When it is absent or null, this job's bundles
                        // echo the name left by the previous job.
                        if (extras.containsKey("REQUEST_NAME") && extras.getString("REQUEST_NAME") != null) {
                            requestName = extras.getString("REQUEST_NAME", "");
                        }
                        // The listener is replaced on every start, and the update and results of
                        // this request go to it.
                        intentServiceListener = extras.getParcelable("intent_service_listener");

                        //send update
                        sendUpdate(intentServiceListener, requestName);

                        // DOWNLOAD_TYPE_NAME picks the work. Each case ends in a download method
                        // that sends its own reply, so nothing more is sent after the switch.
                        String download_type = extras.getString("DOWNLOAD_TYPE_NAME");
                        if (download_type != null) {
                            switch (download_type) {
                                case "KEY_DATE_FORMAT":
                                    downloadAndSaveDataFormat();
                                    break;
                                case "KEY_LOCALE":
                                    // The user id can come with the request; otherwise it is read
                                    // from the current session. If getUserSessionInfo returns
                                    // null, the getId call throws and the catch below sends a null
                                    // result.
                                    String usId = extras.getString("KEY_USER_ID", null);
                                    if (usId == null)
                                        usId = CommonUtilities.getInstance().getUserSessionInfo(CacheDownloadIntentService.this).getId();
                                    downloadAndSaveLocale(usId);
                                    break;
                                case "KEY_APP_PROPERTIES":
                                    downloadAndSaveAppProperties();
                                    break;
                                case "KEY_LABELS_OR_MESSAGES":
                                    String labelType = extras.getString("KEY_LABEL_TYPE");
                                    String labelsOrMsgsPostString = extras.getString("postString");
                                    // Both the label type and the post body are required.
                                    // downloadAndSaveLabels then matches the type against labels
                                    // or messages.
                                    if (labelType != null && labelsOrMsgsPostString != null) {
                                        downloadAndSaveLabels(labelType, labelsOrMsgsPostString);
                                    }
                                    break;
                                case "KEY_CATALOGS":
                                    String catalogArrayPostString = extras.getString("postString");
                                    if (catalogArrayPostString != null) {
                                        // The post string is a JSON body mapped onto
                                        // CatalogNamesArray. Malformed JSON throws from Gson into
                                        // the catch below, and an empty string parses to null,
                                        // which skips both catalog downloads.
                                        Gson gson = new Gson();
                                        CatalogNamesArray catalogs = gson.fromJson(catalogArrayPostString, CatalogNamesArray.class);
                                        if (catalogs != null) {
                                            // Each of these two calls sends its own result to the
                                            // listener; only the second takes the start off the count.
                                            downloadAndSaveCatalogs(catalogs);
                                            downloadAndSaveMetaCatalogs();
                                        }
                                    }
                                    break;
                                case "KEY_META":
                                    // downloadSBMeta reads the URL, section name and force flag
                                    // from the same extras.
                                    downloadSBMeta(extras);
                                    break;
                            }
                        }
                    } else {
                        // With no extras, the receiver left by the previous job, if there is one,
                        // gets a null result, so a start without extras still lowers the waiting
                        // count.
                        if (intentServiceListener != null) {
                            decrementWaitingCount();
                            sendResult(intentServiceListener, null);
                        }
                    }
                } catch (Exception ex) {
                    // Covers failures while reading extras or choosing the work, such as a Gson
                    // parse error on the catalog names. The download methods catch their own
                    // errors.
                    ex.printStackTrace();
                    if (intentServiceListener != null) {
                        decrementWaitingCount();
                        sendResult(intentServiceListener, null);
                    }
                }
            }
        };

        // The job is queued behind any earlier job, and onStartCommand returns at once.
        worker.execute(r);

        // START_STICKY asks Android to recreate the service after it has been killed. The system
        // may then call onStartCommand with a null intent, which the job treats as a request
        // without extras.
        return START_STICKY;
    }


    /**
     * Chooses between a fresh parse and the cache. When online, FORCE_DOWNLOAD or an incomplete
     * cache leads to downloadAndSaveMeta; otherwise the cached copy is sent. When offline, the
     * cached copy is sent, or a null meta result if there is none. The fresh path reads bundled
     * assets through getLocalMeta, not the network; connectivity only decides which branch runs.
     */
    private void downloadSBMeta(Bundle extras){
        if(extras != null){
            try {
                String serviceURL = null;
                String sbName = null;
                boolean isForceDownload = false;

                // The URL and sb_name are both needed. If either is missing, the caller gets a
                // null meta result with IS_COMPLETE_META false.
                if(extras.containsKey("URL") && extras.getString("URL") != null){
                    serviceURL = extras.getString("URL");
                }
                if(extras.containsKey("sb_name") && extras.getString("sb_name") != null){
                    sbName = extras.getString("sb_name");
                }
                // The flag is copied only when it is true, so a missing key and an explicit false
                // both leave isForceDownload false.
                if(extras.containsKey("FORCE_DOWNLOAD") && extras.getBoolean("FORCE_DOWNLOAD")){
                    isForceDownload = extras.getBoolean("FORCE_DOWNLOAD");
                }
                if(serviceURL != null && sbName != null){
                    if(ConnectionManager.getInstance().isInternetAvailable(CacheDownloadIntentService.this)) {
                        if (isForceDownload) {
                            downloadAndSaveMeta(serviceURL, sbName);
                        } else {
                            // isCacheAvailable must run before sendMetaFromCache, because it is
                            // what loads the cached text into inboxMeta, metaSummeryObj and
                            // compStyle.
                            if (isCacheAvailable(serviceURL, sbName)) {
                                sendMetaFromCache(serviceURL);
                            } else {
                                downloadAndSaveMeta(serviceURL, sbName);
                            }
                        }
                    }else{
                        if (isCacheAvailable(serviceURL, sbName)) {
                            sendMetaFromCache(serviceURL);
                        }else{
                            if (intentServiceListener != null) {
                                decrementWaitingCount();
                                sendMetaResult(intentServiceListener, null, false , null);
                            }
                        }
                    }
                }else{
                    if (intentServiceListener != null) {
                        decrementWaitingCount();
                        sendMetaResult(intentServiceListener, null, false , null);
                    }
                }
            } catch (Exception ex) {
                // Failures here reply through sendResult, so the bundle carries REQUEST_NAME and
                // the counts but no IS_COMPLETE_META or META_TYPE.
                ex.printStackTrace();
                if (intentServiceListener != null) {
                    decrementWaitingCount();
                    sendResult(intentServiceListener, null);
                }
            }
        }
    }

    /**
     * Picks the cached field to send from the URL path and labels it with META_TYPE so the caller
     * knows which part arrived: meta-json for the metadata form, cardDisplayFormat for the inbox
     * and icons for branding. IS_COMPLETE_META is false on every reply from this method.
     */
    private void sendMetaFromCache(String serviceUrl){
        if(serviceUrl.contains("meta-form-metadata/metadata")) {
            if (intentServiceListener != null) {
                decrementWaitingCount();
                // The metadata reply carries only the stored meta-json sub-object, while a fresh
                // parse in downloadAndSaveMeta sends the whole document.
                sendMetaResult(intentServiceListener, metaSummeryObj , false , "meta-json");
            }
        }else if(serviceUrl.contains("meta-form-inbox/inbox")){
            if (intentServiceListener != null) {
                decrementWaitingCount();
                sendMetaResult(intentServiceListener, inboxMeta , false , "cardDisplayFormat");
            }
        }else if(serviceUrl.contains("meta-form-meta-branding/meta-branding")){
            if (intentServiceListener != null) {
                decrementWaitingCount();
                sendMetaResult(intentServiceListener, compStyle , false , "icons");
            }
        }
    }


    /**
     * Accepts two response shapes: a search result, where hits.hits[0]._source is the document, or
     * a bare object with _source. Example:
     * {"hits":{"total":2,"hits":[{"_source":{"meta-json":{}}}]}} uses the first hit's _source,
     * stores its parts and replies with that whole object and IS_COMPLETE_META true. A hits.total
     * of 0, a missing total (read as -1), or neither key leads to a null reply.
     */
    private void downloadAndSaveMeta(String serviceURL ,String sbName){
        try {
            // getLocalMeta returns an empty string when no asset matches the URL, section and
            // role, and that takes the else branch below.
            String json = getLocalMeta(serviceURL, sbName);
            // This local shadows the field of the same name, so the metaSummeryObj field is not
            // changed anywhere in this method.
            JSONObject metaSummeryObj = null;
            if(json != null && !json.isEmpty()){
                Log.v("From JSON-SERVER", json);
                JSONObject responseMetaObj = new JSONObject(json);
                if(responseMetaObj.has("hits")){
                    JSONObject hitsJson = responseMetaObj.getJSONObject("hits");
                    // optInt falls back to -1 when total is absent or not numeric, so such a
                    // response is treated as having no hits.
                    if(hitsJson.optInt("total", -1) > 0){
                        JSONArray hits = hitsJson.getJSONArray("hits");
                        // Only the first hit is used. Its parts are saved before the reply is
                        // sent, so a caller told IS_COMPLETE_META true finds them in the cache.
                        JSONObject source = hits.getJSONObject(0).getJSONObject("_source");

                        //Meta MetaSummary Save Logic
                        saveMeta(source.toString(), source , sbName, serviceURL);
                        metaSummeryObj = source;
                    }
                }else if(responseMetaObj.has("_source") && !responseMetaObj.has("hits")){
                    // In a bare document the _source object is stored and sent unchanged.
                    metaSummeryObj = responseMetaObj.getJSONObject("_source");

                    //Meta MetaSummary Save Logic
                    saveMeta(metaSummeryObj.toString(), metaSummeryObj, sbName , serviceURL);
                }
                // This branch is also reached when hits.total is 0 or missing, since
                // metaSummeryObj was never assigned.
                if(metaSummeryObj == null){
                    if (intentServiceListener != null) {
                        decrementWaitingCount();
                        sendMetaResult(intentServiceListener, null, false , null);
                    }
                }
                else if (intentServiceListener != null) {
                    decrementWaitingCount();
                    sendMetaResult(intentServiceListener, metaSummeryObj.toString(), true , null);
                }
            }else{
                if (intentServiceListener != null) {
                    decrementWaitingCount();
                    sendMetaResult(intentServiceListener, null, false , null);
                }
            }
        } catch (Exception ex) {
            // This catch also receives the RuntimeException that saveMeta wraps around a failed
            // part.
            ex.printStackTrace();
            if (intentServiceListener != null) {
                decrementWaitingCount();
                sendResult(intentServiceListener, null);
            }
        }
    }

    /**
     * Splits the document into entries keyed by the section's storage name from Utils plus a
     * suffix, and writes an entry only for each key that is present. Example: a document holding
     * meta-json and lookup-defn writes name_META_JSON and name_LOOKUP_DEFN, each holding that
     * sub-object as text. The inbox and branding entries hold the whole document. responseJson is
     * only tested for null; the stored text comes from metaSummeryObj.
     */
    private void saveMeta(String responseJson, JSONObject metaSummeryObj, String sbName , String serviceUrl) {
        if(responseJson != null){
            try {
                JSONObject jsonObject = metaSummeryObj;
                if (jsonObject.has("cardDisplayFormat")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_INBOX_JSON", jsonObject.toString());
                }
                if(jsonObject.has("meta-json")){
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    // getJSONObject throws when the key holds anything other than an object, and
                    // that stops the save at this step.
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_META_JSON", jsonObject.getJSONObject("meta-json").toString());
                }
                if(jsonObject.has("catalog-defn")){
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_CATALOG_DEFN", jsonObject.getJSONObject("catalog-defn").toString());
                }
                if (jsonObject.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_LOOKUP_DEFN", jsonObject.getJSONObject("lookup-defn").toString());

                }
                if(jsonObject.has("multilookup-defn")){
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_MULTI_LOOKUP_DEFN", jsonObject.getJSONObject("multilookup-defn").toString());
                }
                if(jsonObject.has("genericSearch-defn")){
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_GEN_SEARCH_DEFN", jsonObject.getJSONObject("genericSearch-defn").toString());
                }
                // Branding is recognised by the URL rather than by a key. Its document is stored
                // twice: under _COMP_STYLE, the entry isCacheAvailable checks, and under
                // _BRANDING_JSON.
                if(serviceUrl.contains("meta-form-meta-branding/meta-branding")){
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_COMP_STYLE", jsonObject.toString());

                    offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB(getApplicationContext(), Utils.getInstance().getMetaStorageName(getApplicationContext(), sbName) + "_BRANDING_JSON", jsonObject.toString());
                }

            } catch (Exception ex) {
                // A failure part-way leaves the entries already written in place; the caller
                // reports a null result.
                throw new RuntimeException(ex);
            }
        }
    }


    /**
     * Returns bundled asset text chosen in three independent steps: metadata URLs by section name
     * and role group, inbox URLs by a section number, and branding URLs by one fixed file. A URL
     * matching several fragments keeps the text from the last matching step. Combinations not
     * listed return the empty string. Example: SB_WARRANTY with a metadata URL loads
     * warranty_meta.json for every role, while SB_REGISTRATION for the role group customer loads
     * nothing.
     */
    private String getLocalMeta(String serviceURL, String sbName){
        String json = "";
        // The role group is worked out for every URL, including inbox and branding URLs that
        // ignore it. It reads session and role data through CommonUtilities.
        String userServiceRole = getGroupName(CacheDownloadIntentService.this,sbName);
        if(serviceURL.contains("meta-form-metadata")){
            // Role names are compared ignoring case. A switch on a null sbName would throw, but
            // downloadSBMeta only gets this far after checking that sb_name is present.
            switch (sbName) {
                case "SB_REGISTRATION":
                    if (userServiceRole.equalsIgnoreCase("technician")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_technician.json");
                    } else if (userServiceRole.equalsIgnoreCase("dealer")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_dealer.json");
                    } else if (userServiceRole.equalsIgnoreCase("company")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_company.json");
                    } else if (userServiceRole.equalsIgnoreCase("SDE")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_sde.json");
                    }
                    else if(userServiceRole.equalsIgnoreCase("RM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_rm.json");
                    }
                    else if(userServiceRole.equalsIgnoreCase("AM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_meta_am.json");
                    }
                    break;
                case "SB_INSPECTION":
                case "INSPECTION_META":
                    if (userServiceRole.equalsIgnoreCase("technician")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"inspection_meta_technician.json");
                    } else if (userServiceRole.equalsIgnoreCase("dealer")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"inspection_meta_dealer.json");
                    } else if (userServiceRole.equalsIgnoreCase("company") || userServiceRole.equalsIgnoreCase("RM") || userServiceRole.equalsIgnoreCase("AM")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"inspection_meta_admin.json");
                    } else if (userServiceRole.equalsIgnoreCase("SDE")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"inspection_meta_sde.json");
                    }
                    break;
                case "PURCHASE_ORDER":
                    if(userServiceRole.equalsIgnoreCase("AM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"purchaseorder_meta_am.json");
                    } else if(userServiceRole.equalsIgnoreCase("dealer") || userServiceRole.equalsIgnoreCase("technician")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"purchaseorder_meta_dealer.json");
                    } else if(userServiceRole.equalsIgnoreCase("company") || userServiceRole.equalsIgnoreCase("SDE")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"purchaseorder_meta_company.json");
                    } else if (userServiceRole.equalsIgnoreCase("RM") ){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"purchaseorder_meta_rm.json");
                    }
                    break;
                case "SERVICE_ORDER":
                    if (userServiceRole.equalsIgnoreCase("technician")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_technician_meta.json");
                    } else if(userServiceRole.equalsIgnoreCase("dealer")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_dealer_meta.json");
                    } else if(userServiceRole.equalsIgnoreCase("company")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_admin_meta.json");
                    } else if (userServiceRole.equalsIgnoreCase("SDE")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_sde_meta.json");
                    }else if (userServiceRole.equalsIgnoreCase("RM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_rm_meta.json");
                    }else if (userServiceRole.equalsIgnoreCase("AM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_am_meta.json");
                    }
                    break;
                case "SB_WARRANTY":
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"warranty_meta.json");
                    break;
                case "SB_RETURNS":
                    if(userServiceRole.equalsIgnoreCase("AM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"orderreturn_meta_am.json");
                    } else if(userServiceRole.equalsIgnoreCase("dealer") || userServiceRole.equalsIgnoreCase("technician")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"orderreturn_meta_dealer.json");
                    } else if(userServiceRole.equalsIgnoreCase("company") || userServiceRole.equalsIgnoreCase("SDE")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"orderreturn_meta_company.json");
                    } else if (userServiceRole.equalsIgnoreCase("RM")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"orderreturn_meta_rm.json");
                    }
                    break;
                case "SERVICE_PLAN":
                    if(userServiceRole.equalsIgnoreCase("dealer") || userServiceRole.equalsIgnoreCase("technician")){
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"serviceplan_meta_dealer.json");
                    } else if(userServiceRole.equalsIgnoreCase("company") || userServiceRole.equalsIgnoreCase("SDE") || userServiceRole.equalsIgnoreCase("AM") || userServiceRole.equalsIgnoreCase("RM")) {
                        json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"serviceplan_meta_company.json");
                    }
                    break;
            }
        }
        if (serviceURL.contains("meta-form-inbox")) {
            // -1 marks a name with no inbox asset: it matches no case in the second switch, so the
            // empty string is returned. SB_INSPECTION and INSPECTION_META get different numbers
            // but load the same file.
            int sbId = -1;
            switch (sbName) {
                case "SB_REGISTRATION":
                    sbId = 3;
                    break;
                case "SB_INSPECTION":
                    sbId = 1;
                    break;
                case "INSPECTION_META":
                    sbId = 2;
                    break;
                case "SERVICE_ORDER":
                    sbId = 0;
                    break;
                case "SB_RETURNS":
                    sbId = 5;
                    break;
                case "PURCHASE_ORDER":
                    sbId = 4;
                    break;
                case "SERVICE_PLAN":
                    sbId = 6;
                    break;
                case "Bulk CheckList":
                    sbId = 7;
                    break;
                case "PMSTickets":
                    sbId = 8;
                    break;
                case "SB_WARRANTY":
                    sbId = 9;
                    break;
            }
            switch (sbId) {
                case 0:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"so_inbox_meta.json");
                    break;
                case 1:
                case 2:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"inspection_inbox_meta.json");
                    break;
                case 3:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"reg_inbox_meta.json");
                    break;
                case 4:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"purchaseorder_inbox_meta.json");
                    break;
                case 5:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"orderreturn_inbox_meta.json");
                    break;
                case 6:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"serviceplan_inbox_meta.json");
                    break;
                case 7:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"bulkchecklist_inbox_meta.json");
                    break;
                case 8:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"pmstickets_inbox_meta.json");
                    break;
                case 9:
                    json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"warranty_inbox_meta.json");
                    break;
            }
        }
        // Branding uses one asset for every section and role.
        if(serviceURL.contains("meta-form-meta-branding")){
            json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this,"meta_branding.json");
        }
        return json;
    }

    /**
     * A section counts as cached only when every part it needs has a non-empty entry, and the
     * parts needed differ by section. SERVICE_ORDER and SB_WARRANTY also need GEN_SEARCH_DEFN,
     * while SB_RETURNS, PURCHASE_ORDER, SB_REGISTRATION and SB_INSPECTION need neither the
     * multi-lookup nor the generic search part. Names not listed, such as INSPECTION_META, always
     * count as not cached. The && chain stops at the first missing part, so the later checks and
     * their field updates are skipped.
     */
    public boolean isCacheAvailable(String url , String sbName){
        boolean isCacheAvailable = false;
        switch (sbName){
            case "SERVICE_ORDER" :
            case "SB_WARRANTY" :
                if(checkForCachedData("INBOX_JSON" , sbName)
                        && checkForCachedData("META_JSON" , sbName)
                        && checkForCachedData("LOOKUP_DEFN" , sbName)
                        && checkForCachedData("MULTI_LOOKUP_DEFN" , sbName)
                        && checkForCachedData("GEN_SEARCH_DEFN" , sbName)
                        && checkForCachedData("CATALOG_DEFN" , sbName)
                        && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
            case "SB_SUPPORT":
            case "SB_PARTS_SUPPORT":
                if(checkForCachedData("INBOX_JSON" , sbName)
                            && checkForCachedData("META_JSON" , sbName)
                            && checkForCachedData("LOOKUP_DEFN" , sbName)
                            && checkForCachedData("MULTI_LOOKUP_DEFN" , sbName)
                            && checkForCachedData("CATALOG_DEFN" , sbName)
                            && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
            case "SB_RETURNS" :
            case "PURCHASE_ORDER":
                if(checkForCachedData("INBOX_JSON" , sbName)
                        && checkForCachedData("META_JSON" , sbName)
                        && checkForCachedData("LOOKUP_DEFN" , sbName)
                        && checkForCachedData("CATALOG_DEFN" , sbName)
                        && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
            case "SERVICE_PLAN" :
            case "SERVICE_QUOTE":
                if(checkForCachedData("INBOX_JSON" , sbName)
                        && checkForCachedData("META_JSON" , sbName)
                        && checkForCachedData("LOOKUP_DEFN" , sbName)
                        && checkForCachedData("MULTI_LOOKUP_DEFN" , sbName)
                        && checkForCachedData("CATALOG_DEFN" , sbName)
                        && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
            case "SB_REGISTRATION" :
                if(checkForCachedData("INBOX_JSON" , sbName)
                        && checkForCachedData("META_JSON" , sbName)
                        && checkForCachedData("LOOKUP_DEFN" , sbName)
                        && checkForCachedData("CATALOG_DEFN" , sbName)
                        && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
            case "SB_INSPECTION" :
                if(checkForCachedData("INBOX_JSON" , sbName)
                        && checkForCachedData("META_JSON" , sbName)
                        && checkForCachedData("LOOKUP_DEFN" , sbName)
                        && checkForCachedData("CATALOG_DEFN" , sbName)
                        && checkForCachedData("COMP_STYLE" , sbName)){
                    isCacheAvailable = true;
                }
                break;
        }
        return isCacheAvailable;
    }

    /**
     * Looks up storage name plus "_" plus module through OfflineDataHelper and reports whether the
     * entry holds non-empty text. Three modules also keep the text for sendMetaFromCache:
     * INBOX_JSON in inboxMeta, META_JSON in metaSummeryObj and COMP_STYLE in compStyle. An unknown
     * module name returns false.
     */
    public boolean checkForCachedData(String storageModule , String sbName){
        switch (storageModule){
            case "INBOX_JSON":
                // These locals are declared in the first case and reused by the later ones, which
                // Java allows because the whole switch body is one scope. Every case assigns them
                // before using them.
                OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                String fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_INBOX_JSON");
                if(fromDB != null && fromDB.length() > 0){
                    inboxMeta = fromDB;
                    return true;
                }
                break;
            case "CATALOG_DEFN":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_CATALOG_DEFN");
                if(fromDB != null && fromDB.length() > 0){
                    return true;
                }
                break;
            case "LOOKUP_DEFN":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_LOOKUP_DEFN");
                if(fromDB != null && fromDB.length() > 0){
                    return true;
                }
                break;
            case "META_JSON":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_META_JSON");
                if(fromDB != null && fromDB.length() > 0){
                    metaSummeryObj = fromDB;
                    return true;
                }
                break;
            case "MULTI_LOOKUP_DEFN":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_MULTI_LOOKUP_DEFN");
                if(fromDB != null && fromDB.length() > 0){
                    return true;
                }
                break;
            case "GEN_SEARCH_DEFN":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_GEN_SEARCH_DEFN");
                if(fromDB != null && fromDB.length() > 0){
                    return true;
                }
                break;
            case "COMP_STYLE":
                offlineDataHelper = new OfflineDataHelper();
                fromDB = offlineDataHelper.getEntityFromDB(CacheDownloadIntentService.this, Utils.getInstance().getMetaStorageName(CacheDownloadIntentService.this, sbName) + "_COMP_STYLE");
                if(fromDB != null && fromDB.length() > 0){
                    compStyle = fromDB;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Joins the lines without separators, so line breaks are dropped. An IOException part-way
     * through returns what was read up to that point. The finally block closes the reader, and
     * with it the wrapped stream.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Fetches the named catalogs, stores them in the localization DataSource and refreshes
     * LocalizationHelper's in-memory catalogs. A result is sent whether or not the fetch worked;
     * it is null if the fetch threw. The request stays waiting: the meta catalogs' result that
     * follows takes it off the count.
     */
    private void downloadAndSaveCatalogs(CatalogNamesArray catalogs){
        MizeResponse<CatalogItem> localeCatalogues = null;
        try {
            MZLocalizationManager mzLocalization = MZLocalizationManagerImpl.getMZLocalizationManager();
            // Network or parse errors from getCatalogs land in the catch. localeCatalogues then
            // stays null, and the caller gets a null result.
            localeCatalogues = mzLocalization.getCatalogs(catalogs);

            Gson gson = new Gson();
            if (localeCatalogues != null) {
                if(localeCatalogues.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                    // The generic response items are turned into JSON and back to get a typed
                    // CatalogItem array.
                    String catalogsJson = gson.toJson(localeCatalogues.getItems());
                    CatalogItem[] items = new Gson().fromJson(catalogsJson, CatalogItem[].class);
                    if(items != null){
                        // saveLocaleCatalogsToDB writes the items, reads every stored catalog back
                        // and hands that list to LocalizationHelper, so the in-memory set is
                        // whatever the table holds after the write.
                        saveLocaleCatalogsToDB(this,items);
                    }
                    // Closes the shared DataSource; the next job opens it again when it
                    // starts.
                    LocalizationHelper.getInstance().datasource.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        if (intentServiceListener != null) {
            sendResult(intentServiceListener, localeCatalogues);
        }
    }

    /**
     * Catalog names come from the bundled metacatalogs.json, not from the request.
     * LocalizationHelper turns that list into a CatalogNamesArray for the same getCatalogs call.
     * The results go to MetaCatalogDataSource, a separate store from the localization DataSource.
     * This call lowers the waiting count for a KEY_CATALOGS request, even when the fetch or the
     * parse failed.
     */
    private void downloadAndSaveMetaCatalogs(){

        MizeResponse<CatalogItem> localeCatalogues = null;
        try {
            List<String> catalogNamesList = new ArrayList<>();
            Gson gson = new Gson();
            String metaCatalogsJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(CacheDownloadIntentService.this, "metacatalogs.json");
            // Parsed as a raw List, so each element has whatever type Gson picks for its JSON,
            // such as a map, string or double.
            List catalogs = gson.fromJson(metaCatalogsJson, List.class);

            CatalogNamesArray catalogNamesArray = LocalizationHelper.getInstance().constructCatalogs(CacheDownloadIntentService.this, catalogs);
            MZLocalizationManager mzLocalization = MZLocalizationManagerImpl.getMZLocalizationManager();
            localeCatalogues =  mzLocalization.getCatalogs(catalogNamesArray);
            // Fresh Gson instance with the array adapter factory registered
            gson = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
            if (localeCatalogues != null) {
                if(localeCatalogues.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                    String catalogsJson = gson.toJson(localeCatalogues.getItems());
                    CatalogItem[] items = gson.fromJson(catalogsJson, CatalogItem[].class);
                    // Empty arrays are skipped, so an empty successful reply leaves the stored
                    // meta catalogs as they were.
                    if(items != null && items != null && items.length > 0){
                        MetaCatalogDataSource metaCatalogDataSource = MetaCatalogDataSource.getInstance(CacheDownloadIntentService.this);
                        metaCatalogDataSource.setLocaleCatalogs(items, CacheDownloadIntentService.this);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (intentServiceListener != null) {
            decrementWaitingCount();
            sendResult(intentServiceListener, localeCatalogues);
        }
    }


    /**
     * Expects the shared DataSource to be open; retrieveCatalogsFromDB closes it after reading.
     * Null or empty input does nothing and leaves both the table and LocalizationHelper's list
     * unchanged.
     */
    public void saveLocaleCatalogsToDB(Context con, CatalogItem[] entitys) {
        if (entitys != null) {
            if(entitys != null && entitys.length > 0){
                LocalizationHelper.getInstance().datasource.setLocaleCatalogs(entitys, con);
                List<CatalogItem> items = retrieveCatalogsFromDB(con);
                LocalizationHelper.getInstance().setCatalogsData(items);
            }
        }
    }

    /**
     * Returns every catalog the DataSource gives back, not only those just written. It closes the
     * shared DataSource, so callers must reopen it before using it again.
     */
    public List<CatalogItem> retrieveCatalogsFromDB(Context context){
        List<CatalogItem> localeCatalogs = LocalizationHelper.getInstance().datasource.getLocaleCatalogs(context);
        LocalizationHelper.getInstance().datasource.close();
        return localeCatalogs;
    }

    /**
     * Fetches /app/properties with a GET and no body, converts the reply with JSONParser and
     * applies and stores it only when the status is SUCCESS. The converted response goes back to
     * the caller in every case, and it is null if the call or the conversion failed.
     */
    private void downloadAndSaveAppProperties(){
        MZNetworkResponse networkResponse = null; MizeResponse mizeResponse = null;
        try {
            networkResponse = ServiceManager.getInstance().getNetworkResponse("/app/properties", "GET", null, null);

            if (networkResponse != null) {
                mizeResponse = new JSONParser().covertJsonToDomain(networkResponse.getData());
            }

            if (mizeResponse != null) {
                // A null meta or status is tested here, so such a reply is skipped instead of
                // throwing.
                if (mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null){
                    if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        saveAppProperties(mizeResponse);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (intentServiceListener != null) {
            decrementWaitingCount();
            sendResult(intentServiceListener, mizeResponse);
        }
    }

    /**
     * labelType, trimmed and compared ignoring case, selects labels or messages. Example: "
     * Messages " becomes messages and fetches messages. Any other value makes no call and replies
     * with a null result. The reply holds the response of the chosen kind, which is null if its
     * call threw.
     */
    private void downloadAndSaveLabels(String labelType, String postString){
        MizeResponse<ApplicationLabelEntity> applicationLabelEntityMizeResponse = null;
        MizeResponse<AppMessageEntity> appMessageEntityMizeResponse = null;
        try {
            MZLocalizationManager mzLocalization = MZLocalizationManagerImpl.getMZLocalizationManager();
            if (labelType.trim().equalsIgnoreCase("labels")) {
                applicationLabelEntityMizeResponse = mzLocalization.getLocalizationLabels(postString);

                Gson gson = new Gson();
                // Only a SUCCESS status stores anything. handleRetrieveAllLabelsSuccess turns the
                // items, passed as JSON, into typed entities.
                if(applicationLabelEntityMizeResponse != null && applicationLabelEntityMizeResponse.getMeta() != null){
                    if(applicationLabelEntityMizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        String localeLabelsJson = gson.toJson(applicationLabelEntityMizeResponse.getItems());
                        handleRetrieveAllLabelsSuccess(localeLabelsJson, labelType);
                    }
                }
            } else if (labelType.trim().equalsIgnoreCase("messages")) {
                appMessageEntityMizeResponse = mzLocalization.getLocalizationMessages(postString);
                Gson gson = new Gson();
                // A reply without meta throws here and lands in the catch, and the response object
                // is still sent to the caller.
                if(appMessageEntityMizeResponse != null && labelType.toLowerCase().contains("message")){
                    if(appMessageEntityMizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                        String localeMgsJson = gson.toJson(appMessageEntityMizeResponse.getItems());
                        handleRetrieveAllMsgSuccess(localeMgsJson, labelType);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        if (intentServiceListener != null) {
            decrementWaitingCount();
            // The same test picks which response to return. For a type that is neither labels nor
            // messages, this yields the messages response, which stays null.
            sendResult(intentServiceListener, labelType.trim().equalsIgnoreCase("labels") ? applicationLabelEntityMizeResponse : appMessageEntityMizeResponse);
        }
    }

    /**
     * Turns the JSON items into typed messages, saves them and closes the shared DataSource. The
     * JSON literal null parses to a null array, which saveMessagesToDB skips.
     */
    private void handleRetrieveAllMsgSuccess(String json, String type) {
        AppMessageEntity[] entitys = new Gson().fromJson(json, AppMessageEntity[].class);
        saveMessagesToDB(this, entitys, type);
        LocalizationHelper.getInstance().datasource.close();
    }

    /**
     * Follows the same steps as the message path, but for label entities.
     */
    private void handleRetrieveAllLabelsSuccess(String json, String type) {
        ApplicationLabelEntity[] entitys = new Gson().fromJson(json, ApplicationLabelEntity[].class);
        saveLabelsToDB(this, entitys, type);
        LocalizationHelper.getInstance().datasource.close();
    }

    /**
     * Writes the labels under labelType, reads the stored labels back and rebuilds
     * LocalizationHelper's label map from them. The DataSource is closed at the end even when
     * nothing was written.
     */
    public void saveLabelsToDB(Context con, ApplicationLabelEntity[] entitys, String labelType) {
        if (entitys != null) {
            if(entitys != null && entitys.length > 0){
                LocalizationHelper.getInstance().datasource.setLocaleLabels(labelType, entitys, con);
                List<ApplicationLabelEntity> items = retrieveLabelsFromDB(con, labelType);
                setApplicationLabels(con, items);
            }
        }
        LocalizationHelper.getInstance().datasource.close();
    }

    /**
     * labelType is not passed to the query, because getLocaleLabels takes only the context. The
     * list returned does not depend on the type just saved.
     */
    public List<ApplicationLabelEntity> retrieveLabelsFromDB(Context context, String labelType){
        List<ApplicationLabelEntity> localeLabels = LocalizationHelper.getInstance().datasource.getLocaleLabels(context);
        LocalizationHelper.getInstance().datasource.close();
        return localeLabels;
    }


    /**
     * Replaces LocalizationHelper's labelsMap with a new map keyed by label code. Each entry holds
     * the name and the description, with a null description stored as an empty string. When two
     * labels share a code, the later one in the list wins.
     */
    public void setApplicationLabels(Context context, List<ApplicationLabelEntity> labelsVL){
        LocalizationHelper.getInstance().labelsMap = new HashMap<>();
        LocaleLabel labelValue = new LocaleLabel();

        for(int i = 0; i < labelsVL.size(); i++)
        {
            LocaleLabel label = new LocaleLabel();
            label.setName(labelsVL.get(i).getName());
            label.setDescription(labelsVL.get(i).getDescription() != null ? labelsVL.get(i).getDescription() : "");
            LocalizationHelper.getInstance().labelsMap.put(labelsVL.get(i).getCode(), label);
        }
    }

    /**
     * Writes the messages under labelType, reads the stored messages back, rebuilds the message
     * map and closes the DataSource, even when the input was empty.
     */
    public void saveMessagesToDB(Context con, AppMessageEntity[] entitys, String labelType) {
        if (entitys != null) {
            if(entitys != null && entitys.length > 0){
                LocalizationHelper.getInstance().datasource.setLocaleMsgs(labelType, entitys, con);
                List<AppMessageEntity> items = retrieveMsgsFromDB(con, labelType);
                setApplicationMessages(items);
            }
        }
        LocalizationHelper.getInstance().datasource.close();
    }

    /**
     * As with labels, labelType does not reach the query.
     */
    public List<AppMessageEntity> retrieveMsgsFromDB(Context context, String labelType){
        List<AppMessageEntity> localeMgs = LocalizationHelper.getInstance().datasource.getLocaleMgs(context);
        LocalizationHelper.getInstance().datasource.close();
        return localeMgs;
    }

    /**
     * Rebuilds the message map from code to short description; when codes repeat, the last entry
     * is kept.
     */
    public void setApplicationMessages(List<AppMessageEntity> msgsVL){
        LocalizationHelper.getInstance().localeMessagesMap = new HashMap<>();
        for(int i = 0; i < msgsVL.size(); i++)
        {
            LocalizationHelper.getInstance().localeMessagesMap.put(msgsVL.get(i).getCode(), msgsVL.get(i).getShortDesc());
        }
    }




    /**
     * Uses only the first element of the items. Example: items
     * [{"clientProperties":{"enableAlerts":"true"}}] set alertsEnabled to "true", are mapped to
     * the AppProperties held by AppPropertiesHolder, and are saved as JSON text under the
     * app_properties preference. An empty items list changes nothing. A parse failure is printed
     * and skips the steps that follow it.
     */
    private void saveAppProperties(MizeResponse response){
        JSONObject appPropertiesObj;
        AppProperties appProperties;
        if (response != null) {
            if(response.getItems() != null){
                // The items are serialised back to JSON so that org.json can walk them as a
                // JSONArray.
                String itemsData = new Gson().toJson(response.getItems());
                if(itemsData != null){
                    try {
                        JSONArray jsonArray = new JSONArray(itemsData);
                        if(jsonArray.length() > 0){
                            appPropertiesObj = jsonArray.getJSONObject(0);
                            if (appPropertiesObj != null && getEnableAlerts(appPropertiesObj) != null) {
                                CommonUtilities.getInstance().alertsEnabled = getEnableAlerts(appPropertiesObj);
                            }
                            if(appPropertiesObj != null){
                                appProperties = new Gson().fromJson(appPropertiesObj.toString(), AppProperties.class);
                                AppPropertiesHolder.getInstance().setAppProperties(appProperties);
                                if(appPropertiesObj != null){
                                    CommonUtilities.getInstance().savePreference(CacheDownloadIntentService.this, "app_properties" , appPropertiesObj.toString());
                                }
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns clientProperties.enableAlerts as text, or null when either key is missing.
     * org.json's getJSONObject and getString throw JSONException for a missing key, and that
     * exception is caught here.
     */
    private String getEnableAlerts(JSONObject jsonObject) {
        try {
            if (jsonObject.getJSONObject("clientProperties") != null) {
                if (jsonObject.getJSONObject("clientProperties").getString("enableAlerts") != null)
                    return jsonObject.getJSONObject("clientProperties").getString("enableAlerts");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GETs /locale/retrieve and, on SUCCESS with items, stores the items as JSON text against the
     * given user id in the shared DataSource. The DataSource must be open, which the job ensured
     * at its start. Unlike the label and catalog paths, this method leaves the DataSource open.
     */
    private void downloadAndSaveLocale(String usId){
        MZNetworkResponse networkResponse = null; MizeResponse mizeResponse = null;
        try {
            networkResponse = ServiceManager.getInstance().getNetworkResponse("/locale/retrieve", "GET", null, null);

            if(networkResponse != null){
                mizeResponse = new JSONParser().covertJsonToDomain(networkResponse.getData());
            }

            if(mizeResponse != null){
                Gson gson = new Gson();
                if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && mizeResponse.getItems() != null){
                    String json = gson.toJson(mizeResponse.getItems());
                    LocalizationHelper.getInstance().datasource.setUserLocales(usId, json);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (intentServiceListener != null) {
            decrementWaitingCount();
            sendResult(intentServiceListener, mizeResponse);
        }
    }

    /**
     * Posts the app's language and country preferences as
     * {"locale":{"languageCode":...,"countryCode":...}} to the date-format service and stores the
     * formats on SUCCESS. If a preference comes back null, org.json's put leaves that key out of
     * the body.
     */
    private void downloadAndSaveDataFormat(){

        MizeResponse serverResponse = null;
        try {
            Gson gson = new Gson();
            MZPDIManager mzpdiManager = PdiFactory.getMZPDIManager();

            HashMap<String, String> params = new HashMap<String, String>();

            JSONObject postObj = new JSONObject();
            JSONObject localeObj = new JSONObject();
            localeObj.put("languageCode", (CommonUtilities.getInstance().getPreference(CacheDownloadIntentService.this, "LANG_CODE")));
            localeObj.put("countryCode", CommonUtilities.getInstance().getPreference(CacheDownloadIntentService.this, "COUNTRY_CODE"));
            postObj.put("locale", localeObj);

            serverResponse = mzpdiManager.getUpdatedDateFormat(postObj.toString());

            if(serverResponse != null){
                // getItems is serialised before the status test, so the same text feeds both the
                // printed line and handleDateFormatSuccess.
                String datesFormatJson = gson.toJson(serverResponse.getItems());
                System.out.println("#devuser updated dateformats response:"+ datesFormatJson);
                if(serverResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                    handleDateFormatSuccess(datesFormatJson);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (intentServiceListener != null) {
            decrementWaitingCount();
            sendResult(intentServiceListener, serverResponse);
        }
    }

    /**
     * Null items serialise to the text null, which Gson parses back to a null array, so nothing is
     * saved. Otherwise the formats are copied into an ArrayList in server order and saved under
     * DATE_FORMATS.
     */
    private void handleDateFormatSuccess(String responseString) {
        DateFormat[] dateFormats = null;

        if(responseString != null){
            dateFormats = new Gson().fromJson(responseString, DateFormat[].class);
        }
        if(dateFormats != null) {
            ArrayList<DateFormat> dateFormatsList = new ArrayList<>();
            for (int i = 0; i < dateFormats.length; i++) {
                dateFormatsList.add(dateFormats[i]);
            }
            CommonUtilities.getInstance().saveDatePreference(CacheDownloadIntentService.this, "DATE_FORMATS", dateFormatsList);
        }
    }

    /**
     * Serialises the whole response with Gson, meta included, under intent_service_result. A null
     * response sends a bundle without that key. The counts are added in finally, so they go out
     * even after a failure, and they reflect any decrement the caller has just made.
     */
    private void sendResult(ResultReceiver receiver, MizeResponse response){
        Bundle bundle = new Bundle();
        try {
            bundle.putString("REQUEST_NAME", requestName);
            if(response != null){
                String json = new Gson().toJson(response);
                bundle.putString("intent_service_result", json);
            }
        } catch (Exception e) {
            // If Gson cannot serialise the response, toString still puts some text in the reply.
            if(response != null){
                String json = response.toString();
                bundle.putString("intent_service_result", json);
            }
        } finally {
            // The caller decrements before calling this method, so for the last outstanding
            // request waitingIntentCount is 0 and the notification reads Downloading completed.
            if(showInStatusBar){
                showInStatusBar(requestName,waitingQueueCount);
            }
            bundle.putInt("waitingIntentCount",waitingQueueCount);
            bundle.putInt("totalCount",totalQueueCount);
            if(null != receiver){
                receiver.send(Constants.INTENT_SERVICE_RESULT_RESULT_CODE, bundle);
            }

        }
    }

    /**
     * Sends metadata as raw JSON text rather than a serialised response. IS_COMPLETE_META is set
     * on every normal path, and META_TYPE only when one is given. It uses the same result code and
     * count keys as sendResult, so a caller tells the two apart by these keys.
     */
    private void sendMetaResult(ResultReceiver receiver, String json, boolean isFromServer , String metaType){
        Bundle bundle = new Bundle();
        try {
            bundle.putString("REQUEST_NAME", requestName);
            if(json != null){
                bundle.putString("intent_service_result", json);
            }
            bundle.putBoolean("IS_COMPLETE_META" , isFromServer);
            if(metaType != null){
                bundle.putString("META_TYPE" , metaType);
            }
        } catch (Exception e) {
            if(json != null){
                bundle.putString("intent_service_result", json);
            }
        } finally {
            if(showInStatusBar){
                showInStatusBar(requestName,waitingQueueCount);
            }
            bundle.putInt("waitingIntentCount",waitingQueueCount);
            bundle.putInt("totalCount",totalQueueCount);
            if(null != receiver){
                receiver.send(Constants.INTENT_SERVICE_RESULT_RESULT_CODE, bundle);
            }
        }
    }

    /**
     * Sent before the work starts, with its own result code and intent_service_status_update set
     * to true, so a caller can tell progress updates from results. The waiting count still
     * includes the request that is starting.
     */
    private void sendUpdate(ResultReceiver receiver, String requestName){
        if(showInStatusBar){
            showInStatusBar(requestName,waitingQueueCount);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_service_status_update", true);
        bundle.putString("REQUEST_NAME", requestName);
        bundle.putInt( "waitingIntentCount",waitingQueueCount);
        bundle.putInt( "totalCount",totalQueueCount);
        if(null != receiver){
            receiver.send(Constants.INTENT_SERVICE_STATUS_UPDATE_RESULT_CODE, bundle);
        }
    }

    /**
     * Posts notification id 0 each time, so each call replaces the previous notification. Example:
     * remainingCount 3 shows Remaining tasks: 2, and remainingCount 0 shows Downloading completed.
     */
    private void showInStatusBar(String requestName, int remainingCount){
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        if(remainingCount == 0){
            mBuilder.setContentTitle("Application Cache")
                    .setContentText("Downloading completed")
                    .setSmallIcon(R.drawable.push_small_icon);
        }
        else{
            mBuilder.setContentTitle("Application Cache")
                    .setContentText("Downloading " + requestName + "...\n" + "Remaining tasks: " + ((remainingCount -1)))
                    .setSmallIcon(R.drawable.push_small_icon);
        }
        mNotifyManager.notify(0, mBuilder.build());
    }

    /**
     * Maps the user's roles for a section to the group name that getLocalMeta uses to choose an
     * asset. For sections not listed, every role name stays empty.
     */
    private String getGroupName(Context context, String sbName){
        String createRole = "";
        String groupName = "";
        String defaultRole = "";
        String modifyRole = "";
        String viewRole = "";
        switch (sbName) {
            case "SERVICE_ORDER":
                defaultRole = "ServiceOrder_User_Save";
                createRole = "ServiceOrder_Save";
                modifyRole = "ServiceOrder_Customer_Save";
                viewRole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "PURCHASE_ORDER":
                defaultRole = "PurchaseOrder_User_Save";
                createRole = "PurchaseOrder_Save";
                modifyRole = "PurchaseOrder_Customer_Save";
                viewRole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_RETURNS":
                defaultRole = "PartsReturn_User_Save";
                createRole = "PartsReturn_Save";
                modifyRole = "PartsReturn_User_Save";
                viewRole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
            case "SB_REGISTRATION":
                defaultRole = "ProductRegistration_User_Save";
                createRole = "ProductRegistration_Save";
                modifyRole = "ProductRegistration_Customer_Save";
                groupName = "customer";
                break;
            case "SERVICE_PLAN":
                defaultRole = "ServicePlan_User_Save";
                createRole = "ServicePlan_Save";
                modifyRole = "ServicePlan_Customer_Save";
                groupName = "customer";
                break;
            case "SB_INSPECTION":
                defaultRole = "InspectionForm_User_Save";
                createRole = "InspectionForm_Save";
                modifyRole = "InspectionForm_Customer_Save";
                viewRole = "ServiceCalendarUser_Retrieve";
                groupName = "customer";
                break;
        }

        // Listed sections start as customer, so a user with none of the roles still gets customer.
        // The checks run in a fixed order and each match overwrites the previous one: modify gives
        // customer, default dealer, view technician, create company. Example: a user holding both
        // PurchaseOrder_User_Save and PurchaseOrder_Save on PURCHASE_ORDER ends as company.
        if (CommonUtilities.getInstance().isRoleAvailable(modifyRole, context))
            groupName = "customer";

        if (CommonUtilities.getInstance().isRoleAvailable(defaultRole, context))
            groupName = "dealer";

        if (CommonUtilities.getInstance().isRoleAvailable(viewRole, context))
            groupName = "technician";

        if (CommonUtilities.getInstance().isRoleAvailable(createRole, context))
            groupName = "company";

        // For this client, the group is further split into AM, RM and SDE by the user's type code
        if (Utils.getInstance().isAClient("Bluestar")) {
            // Type code AM wins over RM, and RM (from the type code or the
            // ManufacturingUser_FGR_Save role) wins over SDE. SDH is grouped with SDE. Any other
            // type code keeps the group found from the roles. getUserSessionInfo is called for
            // each test, and if it returns null the call throws.
            if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                    && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("AM")) {
                groupName = "AM";
            } else if ((CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                    && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("RM")) || CommonUtilities.getInstance().isRoleAvailable("ManufacturingUser_FGR_Save", context)) {
                groupName = "RM";
            } else if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                    && (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDE")
                    || CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDH"))) {
                groupName = "SDE";
            }
        }
        return groupName;
    }
}
