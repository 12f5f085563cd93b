/*
 * Coordinates two-way sync of inspection forms with the server, keeping its progress in static
 * fields shared between asynchronous steps. processFormSync reads sync-ready records from the
 * local Couchbase store, posts records created offline one at a time, and sends the other records'
 * ids and update dates as one sync-check request. The reply reaches syncreceiver, is parsed into
 * entityResponse, and is walked one entity per step by processForm. Local forms the server marks
 * as in sync are uploaded, pending attachment files first and then the form definition once every
 * file is counted; out-of-sync ones are fetched and stored. Save and attachment-download
 * broadcasts advance mFormIndex and resume the walk, so registerSyncBR must have run and mActivity
 * and mSyncPageType must be set before a sync starts.
 */
package com.selvimex.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.Entities;
import com.selvimex.domain.form.EntityResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormEntity;
import com.selvimex.domain.form.FormEntityRequest;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.util.Formatter;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.fragment.PdiListFragment;
import com.selvimex.pdi.web.DownloadImageAsyncTaskPost;
import com.selvimex.pdi.web.FormSyncAsyncTaskPost;
import com.selvimex.pdi.web.NewSaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.PdiDetailsAsyncTaskPost;
import com.selvimex.pdi.web.SaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.UploadAttachmentAsyncTaskPost;
import com.selvimex.pdimanager.MZPDIManager;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncHelper {

    protected static Logger logger = LoggerFactory.getLogger(SyncHelper.class);
    /**
     * Position in entityResponse[0].getEntities() of the entity being processed. processForm
     * advances it past skipped entities, and syncreceiver advances it after each save or
     * attachment-download broadcast.
     */
    private static int mFormIndex;
    public static List<Field> _fieldData;
    /**
     * Form tree of the form being uploaded, taken by setFormData. handleUploadAttachmentOffline
     * rewrites it as each uploaded file's generated name arrives and copies it back into
     * minspectionForm1.
     */
    private static Form mForm;
    /**
     * Attachments of the current upload already accounted for. syncreceiver increments it on every
     * upload reply, success or not, and processImageAndUpload increments it for files it could not
     * read. The form is saved when this equals totalAtttachmentsCount.
     */
    private static int attchmentCount;
    /**
     * Activity used for dialogs, toasts, broadcasts and new async tasks. getPDIForms, syncAll,
     * uploadForm and the public downloadForm each reassign it, so it holds whichever entry point
     * ran last.
     */
    protected static AppCompatActivity mActivity;
    /**
     * Screen tag given to syncAll. notifySyncCompletion broadcasts only for the tags it lists and
     * throws NullPointerException while this is still null.
     */
    public static String mSyncPageType;
    /**
     * Number of pending file names found for the current form, set by setFormData before any
     * upload starts.
     */
    private static int totalAtttachmentsCount;
    protected static AlertDialog device_block_alertDialog;

    /**
     * Forms passed to the most recent syncAll call.
     */
    public static InspectionForm[] formForBlock;
    /**
     * First form of the array being uploaded. It is serialized for the final save, so it carries
     * the URLs filled in by upload replies.
     */
    private static InspectionForm minspectionForm1 = null;
    /**
     * Parsed reply to the sync-check request. Only its first element's entity array is walked, and
     * each entity's out-of-sync flag picks upload or download.
     */
    private static EntityResponse[] entityResponse = null;
    /**
     * Raised by downloadDataForOffline each time a downloaded form is prepared for offline use.
     */
    public static boolean IS_FORMDOWNLOAD = true;
    /**
     * Dialog type tags for showCellularNetworkDialog, compared case-insensitively.
     */
    private static String UPLOAD = "upload";
    private static String DOWNLOAD = "download";
    /**
     * Set by registerSyncBR; unregisterSyncBR only calls unregisterReceiver while it is true.
     */
    public static boolean isSyncReceiverRegistered = false;

    /**
     * One flag shared by every offline-record save. A listener sets it when saveInProgress reports
     * its own couch id and clears it in saveCompleted, and while it is set processFormSync starts
     * no further offline save.
     */
    private static boolean isDuplicate = false;

    /**
     * Sends the same sync-complete broadcast through mActivity when mSyncPageType is one of the
     * inbox, search, download, sync-all, auto-sync or login-sync tags, compared
     * case-insensitively. Any other tag sends nothing.
     */
    public static void notifySyncCompletion()
        {
            if (mSyncPageType.equalsIgnoreCase("inbox_screen"))
             {
                Intent inboxSyncIntent = new Intent("com.selvimex.pdi.sync_complete_intent");
                mActivity.sendBroadcast(inboxSyncIntent);
            }
            else if (mSyncPageType.equalsIgnoreCase("search_screen")) {
                Intent searchSyncIntent = new Intent("com.selvimex.pdi.sync_complete_intent");
                mActivity.sendBroadcast(searchSyncIntent);
            }
            else if (mSyncPageType.equalsIgnoreCase("download_screen") || mSyncPageType.equalsIgnoreCase("sync_all")|| mSyncPageType.equalsIgnoreCase("auto_sync") || mSyncPageType.equalsIgnoreCase("login_sync")) {
                Intent downloadSyncIntent = new Intent("com.selvimex.pdi.sync_complete_intent");
                mActivity.sendBroadcast(downloadSyncIntent);
            }
        }


    /**
     * Searches every group, section and field, plus one level of nested fieldList entries, for
     * fields with the given id. It returns the attachment list of the last match whose list is
     * non-null. It returns null when there is no match, when every match has a null list, or when
     * the form is null or has no section groups.
     */
    public static List<Attachments> getAttachmentsForFieldId(int _fieldID, Form form) {
        List<Attachments> _listAttachments = null;
        if (form != null && !Formatter.isEmpty(form.getSectionGroups())) {
            for (SectionGroup _group : form.getSectionGroups()) {
                if (_group != null && !Formatter.isEmpty(_group.getSections())) {
                    for (Section _section : _group.getSections()) {
                        if (_section != null && !Formatter.isEmpty(_section.getFields())) {
                            for (Field _field : _section.getFields()) {
                                // A match does not end the search, so a nested field with the same
                                // id found later replaces an earlier result.
                                if (_field.getId() == _fieldID) {
                                    if (_field.getAttachments() != null) {
                                        _listAttachments = _field.getAttachments();
                                    }
                                }
                                if (_field.getFieldList() != null) {
                                    for (Field _fieldList : _field.getFieldList()) {
                                        if (_fieldList.getId() == _fieldID) {
                                            if (_fieldList.getAttachments() != null) {
                                                _listAttachments = _fieldList.getAttachments();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return _listAttachments;
    }

    /**
     * Walks the form like getAttachmentsForFieldId. For each field with the given id that has
     * attachments, it keeps only the entries that have a URL, changing the form in place and
     * returning the same object. For example, a field 7 holding [a.jpg without URL, b.jpg with
     * URL] ends with [b.jpg].
     */
    public static Form getUpdatedAttachmentsForm(Form form, int _fieldID, List<Attachments> data) {
        List<Attachments> _listAttachments = null;
        if (form != null && !Formatter.isEmpty(form.getSectionGroups())) {
            for (SectionGroup _group : form.getSectionGroups()) {
                if (_group != null && !Formatter.isEmpty(_group.getSections())) {
                    for (Section _section : _group.getSections()) {
                        if (_section != null && !Formatter.isEmpty(_section.getFields())) {
                            for (Field _field : _section.getFields()) {
                                if (_field.getId() == _fieldID) {
                                    if (_field.getAttachments() != null) {
                                        _listAttachments = _field.getAttachments();
                                        // When none of the entries has a URL the filtered result
                                        // is null, so the field's attachments become null rather
                                        // than empty.
                                        _listAttachments = retreiveImageAttachments(_listAttachments);
                                        _field.setAttachments(_listAttachments);
                                    }
                                }
                                if (_field.getFieldList() != null) {
                                    for (Field _fieldList : _field.getFieldList()) {
                                        if (_fieldList.getId() == _fieldID) {
                                            if (_fieldList.getAttachments() != null) {
                                                _listAttachments = _fieldList.getAttachments();
                                                _listAttachments = retreiveImageAttachments(_listAttachments);
                                                _fieldList.setAttachments(_listAttachments);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return form;
    }




    /**
     * Builds a new list of the entries whose URL is non-null, in their original order, and returns
     * null instead of an empty list when there are none. Both callers check the input list for
     * null before calling.
     */
    private static List<Attachments> retreiveImageAttachments(List<Attachments> data) {
        List<Attachments> _listAttachments = null;
        for (Attachments _attachments : data) {
            if (_attachments.getUrl() == null) {
                continue;
            }
            if (_listAttachments == null) {
                _listAttachments = new ArrayList<>();
                _listAttachments.add(0, _attachments);
            } else {
                _listAttachments.add(_attachments);
            }
        }
        return _listAttachments;
    }




    /**
     * Records the activity for later dialogs and broadcasts, then loads every stored form. Any
     * exception, SQLite errors included, is printed and gives null, the same result as a missing
     * datasource.
     */
    public static ArrayList<InspectionForm[]> getPDIForms(AppCompatActivity activity) {
        mActivity = activity;
        try {
            return getForms(activity);
        } catch (SQLiteException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the main activity has no datasource yet, instead of throwing.
     */
    public static ArrayList<InspectionForm[]> getForms(AppCompatActivity activity) {
        if (MainActivity.getMainActivityInstance().fields.datasource == null) {
            return null;
        }
        return MainActivity.getMainActivityInstance().fields.datasource.getForms(activity);
    }


    /**
     * Starts the upload of one form. It keeps the form and its tree in minspectionForm1 and mForm,
     * and when online it collects the field ids and names of attachments without a URL. With none,
     * the form definition is saved at once. Otherwise the counters are reset and every file is
     * uploaded, after a cellular prompt when one is required, and the save waits until the counted
     * attachments reach the total. Offline, nothing happens. item must hold at least one element.
     */
    public static void setFormData(InspectionForm[] item, AppCompatActivity activity) throws FileNotFoundException {
        String inspectionForm = null;
        minspectionForm1 = item[0];
        if (minspectionForm1 != null) {
            mForm = item[0].getFormInstance().getFormDefinition().getForm();
            Gson gson1 = new Gson();
            // This snapshot is only sent on the no-attachment path. With attachments, the save
            // re-serializes minspectionForm1 after upload replies have filled in URLs.
            inspectionForm = gson1.toJson(item[0]);
        }
        if (MainActivity.getMainActivityInstance().connectedToInternet() || NetworkDetector.isOnline) {
            try {
                Map<String, List<String>> attachmentMap = getAllAttachmentsForUpload(item[0]);
                // Both counters are cleared before any upload starts, because upload replies and
                // unreadable files increment attchmentCount. A count left over from the previous
                // form would otherwise trigger an early save.
                totalAtttachmentsCount = 0;
                attchmentCount = 0;

                if (attachmentMap.size() > 0) {
                    totalAtttachmentsCount = getAttachmentCount(attachmentMap);
                    if (totalAtttachmentsCount > 0) {
                        // On a cellular link that needs confirmation, the uploads wait for the
                        // user's Yes in showCellularNetworkDialog; No leaves this form unsent for
                        // now.
                        if (NetworkDetector.isCellularNetworkNotificationRequired()) {
                            showCellularNetworkDialog(UPLOAD, attachmentMap, null, item);
                        } else {
                            uploadFormImages(attachmentMap);
                        }
                    } else {
                        uploadFormImages(attachmentMap);
                    }
                } else {
                        logger.info("Inside setFormData ELSE Calling SaveFormDefinition ...........");
                    // The reply returns as the save-form-definition broadcast, which syncreceiver
                    // handles before moving the walk to the next entity.
                    SaveFormDefinitionAsyncTaskPost mSaveFormDefinitionAsyncTaskPost = new SaveFormDefinitionAsyncTaskPost(mActivity, inspectionForm, "sync_type");
                    //executing the async task on multiple threads
                    mSaveFormDefinitionAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

                }
            } catch (Exception e) {
                Log.v("The exception in SyncHelper:setFormData()", e.getStackTrace().toString());
            }
        }
    }


    /**
     * Starts one upload task per file name and passes the field id key along, so each reply can be
     * applied to its field.
     */
    private static void uploadFormImages(Map<String, List<String>> attachmentMap) throws FileNotFoundException {
        for (Map.Entry<String, List<String>> entry : attachmentMap.entrySet()) {
            String key = entry.getKey();
            List<String> list = entry.getValue();

            for (int j = 0; j < list.size(); j++) {
                processImageAndUpload(key, list.get(j), mActivity);
            }
        }
    }

    /**
     * Totals the file names across all fields; for example, field 12 with [a, b] and field 15 with
     * [c] gives 3.
     */
    private static int getAttachmentCount(Map<String, List<String>> attachmentMap) {
        int imageCount = 0;
        Iterator it = attachmentMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            List<String> _list = (List<String>) pair.getValue();
            for (int j = 0; j < _list.size(); j++) {
                imageCount++;
               }
        }
        return imageCount;
    }


    /**
     * Reads the local copy of one attachment, whose path BitmapManager resolves from the file
     * name, fully into memory. It then starts an upload of those bytes with the field key and the
     * file extension. A file that is missing or cannot be read is not uploaded; it is counted as
     * done at once and, when it is the last one, triggers the form save itself.
     */
    private static void processImageAndUpload(String key, String filename, AppCompatActivity activity) throws FileNotFoundException {
        logger.info("Inside processImageAndUpload ....");
        byte[] image_bytesArray = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 4;
        String destFile = new BitmapManager(MainActivity.getInstance()).getAttachmentPath(MainActivity.getInstance(), filename);
        File imgFile = new File(destFile);

        // A missing file leaves image_bytesArray null, and a read error does the same after the
        // stack trace is printed.
        if (imgFile.exists()) {
            try {
                image_bytesArray = FileUtils.getBytesFromInputStream(new FileInputStream(imgFile));
            } catch (Exception e4) {
                e4.printStackTrace();
            }

        }
        // On a successful upload, the listener parses the server's file records and stores the
        // uploaded bytes locally under the first record's generated file name. Parse or write
        // errors are printed and otherwise ignored.
        AttachmentUploadListener attachmentUploadListener = new AttachmentUploadListener() {
            @Override
            public void onUploadCompleted(byte[] input, String response, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson _meMgr = gsonBuilder.create();
                        MZUploadFile[] uploadFile = _meMgr.fromJson(response, MZUploadFile[].class);
                        if (uploadFile != null && uploadFile.length != 0 && input != null
                                && isInFilesDir(new File(MainActivity.getInstance().getFilesDir().getPath() + "/" + uploadFile[0].getGeneratedFileName()))) {
                            BitmapManager bitmapManager = new BitmapManager(MainActivity.getInstance());
                            bitmapManager.copyInputStreamToFile(MainActivity.getInstance(), input, uploadFile[0].getGeneratedFileName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        if (image_bytesArray != null) {
            String ext = FileUtils.getFileExtension(MainActivity.getInstance(), filename);
            UploadAttachmentAsyncTaskPost mUploadAttachmentAsyncTaskPost = new UploadAttachmentAsyncTaskPost(activity, null, filename, key, image_bytesArray, ext, attachmentUploadListener);
            //executing the async task on multiple threads
            mUploadAttachmentAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        } else if (++attchmentCount == totalAtttachmentsCount) {
            // no file to upload: counted as done, and the form is saved once all are
            SaveFormDefinitionAsyncTaskPost mSaveFormDefinitionAsyncTaskPost = new SaveFormDefinitionAsyncTaskPost(mActivity, new Gson().toJson(minspectionForm1), "sync_type");
            mSaveFormDefinitionAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }

    }


    /**
     * Entry point for a full sync. When cellular use needs confirmation and has not been accepted,
     * a dialog asks first: Yes records acceptance and runs the sync, and No only records refusal.
     * Otherwise the sync runs at once. Both paths store the activity, page tag and forms in static
     * fields before processFormSync, because later asynchronous callbacks read them from there.
     */
    public static void syncAll(final AppCompatActivity activity, InspectionForm[] form, String syncPageType) {
        if (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.is3GAlreadyAccepted) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            LocalizationHelper lh = new LocalizationHelper();
            // Each text is looked up through LocalizationHelper, with the bundled resource string
            // as its fallback.
            String title = lh.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR1), activity.getResources().getString(R.string.MESG_CELLULAR1));
            alertDialog.setTitle(title);
            String msg1 = lh.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR2), activity.getResources().getString(R.string.MESG_CELLULAR2));
            alertDialog.setMessage(msg1);
            String yes = lh.getLocaleString(activity.getResources().getString(R.string.Label_YES), activity.getResources().getString(R.string.yes));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.isDownloadOKWithCellular = true;
                    mActivity = activity;

                    mSyncPageType = syncPageType;
                    formForBlock = form;
                    processFormSync(mActivity, form);

                }
            });
            String no = lh.getLocaleString(activity.getResources().getString(R.string.Label_NO), activity.getResources().getString(R.string.no));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.isDownloadOKWithCellular = false;
                    alertDialog.dismiss();
                }
            });

            // Showing can throw; the error is only logged and no sync starts.
            try{
                alertDialog.show();
            }catch (Exception ex){
                Log.d("alert", "Error showing cellular alert");
            }
        } else {
            // An earlier cellular acceptance is used once: clearing it here makes the next syncAll
            // on a cellular link that needs confirmation ask again.
            MainActivity.is3GAlreadyAccepted = false;
            mActivity = activity;
            mSyncPageType = syncPageType;
            formForBlock = form;
            processFormSync(mActivity, form);
        }


    }


    /**
     * Does nothing offline. Online, it reads the documents of the selected source from the
     * Couchbase store and keeps the sync-ready ones. Records the server already knows become
     * entities of one sync-check request; these have an id and, when Couchbase use is enabled, an
     * inspection code. The others are posted one by one as new records, and their documents are
     * deleted after a successful save.
     */
    public static void processFormSync(final Context activity, InspectionForm[]  forms) {
        List<Entities> entities = new ArrayList<Entities>();
        FormEntityRequest mFormEntityRequest = null;


        if (MainActivity.getMainActivityInstance().connectedToInternet() || NetworkDetector.isOnline) {


            mFormEntityRequest = new FormEntityRequest();

            entities.clear();



            ArrayList<InspectionForm[]> items = null;

            if (null != forms) {
                items = new ArrayList<InspectionForm[]>();
                items.add(0, forms);

            }

            final CouchbaseHandler objCBHandler = CouchbaseHandler.getInstance();
            // The source name is lowercased to select the documents. getSyncReadyRecordsList
            // prunes this list in place, so position i still refers to the document of
            // listOfflineTrackers.get(i).
            ArrayList<Document> listCBDocuments = (ArrayList<Document>)objCBHandler.getSBDocuments((InspectionSpecs.getInstance().selectedSrc).toLowerCase());
            ArrayList<InspectionForm[]> listOfflineTrackers = getSyncReadyRecordsList(listCBDocuments);


            Entities[] entityarray = null;
            // A null list means the store returned no documents for this source, and then no
            // request at all is sent.
            if(listOfflineTrackers!=null) {
                entityarray = new Entities[listOfflineTrackers.size()];
            }

            if(listOfflineTrackers!=null) {
                for (int i = 0; i < listOfflineTrackers.size(); i++) {

                    InspectionForm[] form = listOfflineTrackers.get(i);
                    boolean offlineNewRecord = false;

                    // With Couchbase use enabled, a record without an inspection code counts as
                    // created offline even if it has an id, and goes through the new-record save
                    // below.
                    if (isCouchEnabled()
                            && (form[0].getInspectionCode() == null || form[0].getInspectionCode().isEmpty())) {
                        offlineNewRecord = true;
                    }

                    // Only records that have an id and were not created offline are checked
                    // against the server; their id and update date go into the request.
                    if (form[0] != null && form[0].getId() != null && offlineNewRecord == false) {


                        Entities mEntities = new Entities();
                        try {
                            String lastUpdatedDate = "1/1/1990";

                            if (form[0].getUpdatedDate() != null) {
                                lastUpdatedDate = form[0].getUpdatedDate();
                            }

                            mEntities.setId(form[0].getId().toString());
                            // Every entity carries the name configured under the search_entity
                            // property.
                            mEntities.setEntityName(InspectionSpecs.getInstance().entityProperties.getProperty("search_entity"));
                            mEntities.setUpdatedDate(form[0].getUpdatedDate());


                            // entityarray is sized for all records, so the slots of
                            // offline-created records stay null; only the entities list is sent.
                            entityarray[i] = mEntities;

                            entities.add(entityarray[i]);

                        } catch (Exception e) {
                            logger.error("the EntityFormSync Service Failed" + e.getMessage());
                            e.printStackTrace();
                            System.out.println("pat..5.2 exception before calling sync...");
                        }

                    }else
                     {
                                System.out.println("pat..4.2 came to ne save calls...");



                        // The id is cleared on this in-memory form before serializing, so the
                        // posted JSON carries none, including for records that reached this branch
                        // only because they lack an inspection code.
                        form[0].setId(null);
                        String couchId;
                        // The couch id comes from the document at the same index. This holds only
                        // because getSyncReadyRecordsList removed the non-ready documents from
                        // listCBDocuments.
                        couchId = listCBDocuments.get(i).getProperty("id").toString();
                        String formatedJson;

                        Gson gson = new Gson();
                        String saveJson = gson.toJson(form[0]);
                        formatedJson = MainActivity.getMainActivityInstance().getSupportedJson(saveJson);
                        // Each listener only touches isDuplicate when the reported id equals its
                        // own record's couch id.
                        final OfflineRecordSaveListener offlineSaveListener = new OfflineRecordSaveListener() {
                            @Override
                            public void saveInProgress(String id) {


                                if(couchId.equals(id)){

                                    isDuplicate = true;
                                    System.out.println("nova offline id is duplicate: " + id);
                                }


                            }

                            @Override
                            public void saveCompleted(MizeResponse mizeResponse, String id) {
                                try {
                                    Gson _meMgr = new Gson();

                                    if (couchId.equals(id)) {
                                        isDuplicate = false;
                                        System.out.println("nova offline id is duplicate: " + id);
                                    }


                                    String syncStatus = mizeResponse.getMeta().getStatus();

                                    // Success needs both a SUCCESS status and returned items. The
                                    // returned form and meta are then stored, the offline document
                                    // is removed from the store, and a toast is shown.
                                    if (syncStatus.equals("SUCCESS") && mizeResponse.getItems() != null) {
                                        saveDataToDB(mizeResponse);

                                        Document docToBeDeleted = MainActivity.getMainActivityInstance().getDocument(couchId);
                                        objCBHandler.deleteDocument(docToBeDeleted);
                                        Toast.makeText(activity, "save success ", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Meta mMeta = null;
                                        // The response is round-tripped through Gson and JSON to
                                        // read its meta as a typed Meta. That meta is stored
                                        // against the couch id and its messages are shown.
                                        JSONObject _object = new JSONObject(_meMgr.toJson(mizeResponse));
                                        Object _innerObject = _object.get("meta");
                                        mMeta = _meMgr.fromJson(_innerObject.toString(), Meta.class);
                                        MainActivity.getMainActivityInstance().saveMetaToDB(mMeta, id);
                                        ShowDialog(mMeta);
                                    }

                                    // Runs after success and failure alike, so the screen
                                    // refreshes either way; an exception earlier in the block
                                    // skips it.
                                    notifySyncCompletion();
                                }catch (Exception ex){

                                    ex.printStackTrace();
                                }

                            }
                        };
                        // While a save flagged by isDuplicate is still running, this record is not
                        // posted in this pass; its document stays in the store for a later sync.
                        if(!isDuplicate) {
                            NewSaveFormDefinitionAsyncTaskPost mNewSaveFormDefinitionAsyncTaskPost = new NewSaveFormDefinitionAsyncTaskPost(MainActivity.getInstance(), formatedJson, 0, couchId, offlineSaveListener);
                            System.out.println("pat..7 offline records  saving start...");
                            mNewSaveFormDefinitionAsyncTaskPost.execute();
                        }

                    }

                }

                // The sync check is sent only when at least one known record was found. Its reply
                // comes back as the form-sync broadcast, which syncreceiver parses into
                // entityResponse before starting processForm. The task is created with mActivity,
                // so that field must already be set.
                if (!entities.isEmpty()) {

                    mFormEntityRequest.setEntities(entities);
                    System.out.println("pat..5 records sync check call start..");
                    //Call the FormEntityAsync Task here.
                    FormSyncAsyncTaskPost mFormSyncAsyncTaskPost = new FormSyncAsyncTaskPost(mActivity, mFormEntityRequest);
                    //executing the async task on multiple threads
                    mFormSyncAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                } else {
                    System.out.println("pat..5.1 no entity list ..");
                }

            }

        }
        else{

            System.out.println("pat..4.1 no internet");

        }
    }

    /**
     * Joins the short description of every app message, each followed by a comma (messages A and B
     * give A,B,). It shows the text both as a toast and in an info dialog, and does nothing for a
     * null meta or one without messages.
     */
    private static void ShowDialog(Meta mMeta) {
        if (mMeta != null && mMeta.getAppMessages() != null && mMeta.getAppMessages().size() > 0) {

            StringBuffer appMessage = new StringBuffer();
            for(int i = 0 ; i < mMeta.getAppMessages().size(); i++){
                appMessage.append(mMeta.getAppMessages().get(i).getShortDesc().toString()+",");
            }

            Toast.makeText(mActivity, appMessage.toString(), Toast.LENGTH_SHORT).show();
            showDialog(appMessage.toString());
        }
    }

    /**
     * Keeps the documents whose SyncReady or downloadDetails property is true, parsing each one's
     * entityData JSON into a form array. Every other document, null ones included, is removed from
     * the list passed in, so the two lists line up by index. Documents [A ready, B not, C ready]
     * leave [A, C] and return [forms of A, forms of C]. Returns null for a null or empty input,
     * and an empty list when nothing qualifies.
     */
    private static ArrayList<InspectionForm[]> getSyncReadyRecordsList(ArrayList<Document> listCBDocuments ) {
        if(listCBDocuments!=null&&listCBDocuments.size()>0)
        {

            ArrayList<InspectionForm[]> tempList = new ArrayList<>();
            for (int i = 0; i < listCBDocuments.size(); i++) {
                final Document document = listCBDocuments.get(i);
                // The properties are cast to Boolean, so a stored value of another type throws
                // ClassCastException.
                if(document!=null && ((document.getProperty("SyncReady") != null && (Boolean) document.getProperty("SyncReady"))
                        || (document.getProperty("downloadDetails") != null && (Boolean) document.getProperty("downloadDetails")))) {

                    final String jsonData = (String) document.getProperty("entityData");
                    // entityData stores the whole form array as one JSON string.
                    final InspectionForm[] item = new Gson().fromJson(jsonData, InspectionForm[].class);
                    tempList.add(item);
                } else {
                    // the caller reads each form's document at the form's index
                    listCBDocuments.remove(i--);
                }

              }

            return tempList;
        }
        return null;
    }


    /**
     * Shows an info dialog with an OK button on the activity held by InspectionSpecs, not on
     * mActivity.
     */
    private static void showDialog(String errorMsg) {

        CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(),
                null,
                InspectionSpecs.getActivityInstance().getString(R.string.MSG_INFO),

                errorMsg,
                InspectionSpecs.getActivityInstance().getString(R.string.MSG_OK));

    }


    /**
     * Round-trips the save response through Gson and JSON to read meta and items as typed objects,
     * stores the forms, then stores the meta against the first form's id. A response without a
     * meta or items key throws JSONException from get; it is printed and nothing is saved.
     */
    private static void saveDataToDB(MizeResponse response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String mizeFormRespStr = gson.toJson(response); // response from SB

        try {
            JSONObject jsonMetaObject = new JSONObject(mizeFormRespStr);
            Object metaObj = jsonMetaObject.get("meta");
            Meta meta = null;
            meta = gson.fromJson(metaObj.toString(), Meta.class);
            Object itemObj = jsonMetaObject.get("items");
            InspectionForm[] item = null;
            item = gson.fromJson(itemObj.toString(), InspectionForm[].class);
            MainActivity.getMainActivityInstance().saveFormToDB(item, true);
            if (null != meta) {
                MainActivity.getMainActivityInstance().saveMetaToDB(meta, item[0].getId().toString());
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Restarts the walk over the static entityResponse at index 0, which the caller must have
     * assigned first. Returns true when the first step ran without throwing; later steps continue
     * asynchronously from the broadcasts.
     */
    public static boolean processEntityResponse(EntityResponse[] mEntityResponse) {
        boolean success = false;
        try {
            mFormIndex = 0;
            processForm(mFormIndex);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("processEntityResponse failed" + e.getMessage());
        }
        return success;
    }

    /**
     * Handles the entity at index: it looks up the local form with the same id and clears its sync
     * status. For an entity the server marks as in sync, it uploads the local form unless the form
     * is missing or getSyncedForm reports it as synced; then the walk moves straight on, notifying
     * completion after the last entity. Out-of-sync entities are downloaded whether or not a local
     * copy exists. For [e0 in sync without a local copy, e1 out of sync], e0 is skipped and e1
     * downloaded.
     */
    private static void processForm(int index) {
        ArrayList<InspectionForm[]> items = MainActivity.getMainActivityInstance().getForms();

        InspectionForm[] item = getInspectionForm(entityResponse[0].getEntities()[index], items);

        if(item!=null) {
            // downloadData sets the status true again once a downloaded form is stored.
            item[0].setSyncStatus(false);
        }

        if (!entityResponse[0].getEntities()[index].isOutOfSync()) {
            if (item != null && !PdiListFragment.getSyncedForm(item[0].getId().toString(), MainActivity.getInstance())) {
                uploadForm(item);
            } else {
                //Change the Index Count Here
                mFormIndex++;
                // Skipped entities are handled by recursion, so a long run of them nests one call
                // per entity.
                if (mFormIndex < entityResponse[0].getEntities().length) {
                    processForm(mFormIndex);
                }else{
                    //Send the Notify Call to Home Screen
                    notifySyncCompletion();
                }
            }
        } else {
            // mFormIndex is not advanced here; syncreceiver advances it when the
            // attachment-download broadcast arrives.
            downloadForm(entityResponse, item, index);
        }
    }

    /**
     * Fetches the server copy of the entity at index, using its id up to the first dot (1234.0
     * becomes 1234). On success the details are stored through handleSyncPDIDetails and completion
     * is broadcast. On failure, or if that handling throws, the progress dialog is dismissed and
     * the local form, if any, is marked unsynced. Without an internet connection no request
     * starts.
     */
    private static void downloadForm(EntityResponse[] entityResponse, final InspectionForm[] item, int index) {
        String id = entityResponse[0].getEntities()[index].getId();
        if (id.contains(".")) {
            id = id.substring(0, id.indexOf("."));
        }
        try {
            if (ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance())) {
                PdiDetailsAsyncTaskPost mPdiDetailsAsyncTaskPost = new PdiDetailsAsyncTaskPost(mActivity, id, "sync_type") {
                    public void onPostExecute(String result) {
                        if (checkForSuccess()) {
                            Log.e("onPostExecute", "onPostExecute method");
                            try {
                                progress.dismiss();
                                handleSyncPDIDetails(true, mReturnString);
                                notifySyncCompletion();
                            } catch (Exception e) {
                                progress.dismiss();
                                if (item != null) item[0].setSyncStatus(false);
                                Log.e("onPostExecute", e.getMessage());
                            }
                        } else {
                            progress.dismiss();
                            if (item != null) item[0].setSyncStatus(false);
                        }
                    }
                };
                //executing the async task on multiple threads
                mPdiDetailsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
            }
        } catch (Exception e) {
            logger.error("PdiDetails Failed" + e.getMessage());
            if (item != null) item[0].setSyncStatus(false);
        }
    }

    /**
     * Same download flow for one form picked by the caller, keyed by the form's own id and run
     * against the main activity. The main activity also becomes mActivity, so later dialogs use
     * it. item[0] must be non-null, as it is used without a check.
     */
    public static void downloadForm(final InspectionForm[] item) {
        String id = String.valueOf(item[0].getId());
        try {
            mActivity = MainActivity.getInstance();
            if (ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance())) {
                PdiDetailsAsyncTaskPost mPdiDetailsAsyncTaskPost = new PdiDetailsAsyncTaskPost(MainActivity.getInstance(), id, "sync_type") {
                    public void onPostExecute(String result) {
                        if (checkForSuccess()) {
                            Log.e("onPostExecute", "onPostExecute method");
                            try {
                                progress.dismiss();
                                handleSyncPDIDetails(true, mReturnString);
                                notifySyncCompletion();
                            } catch (Exception e) {
                                progress.dismiss();
                                item[0].setSyncStatus(false);
                                Log.e("onPostExecute", e.getMessage());
                            }
                        } else {
                            progress.dismiss();
                            item[0].setSyncStatus(false);
                        }
                    }
                };
                //executing the async task on multiple threads
                mPdiDetailsAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
            }
        } catch (Exception e) {
            logger.error("PdiDetails Failed" + e.getMessage());
            item[0].setSyncStatus(false);
        }
    }


    /**
     * Uploads one form through setFormData against the main activity. A null item is ignored, and
     * any exception marks the form unsynced.
     */
    public static void uploadForm(InspectionForm[]  item) {
        if (item != null) {
            try {
                mActivity = MainActivity.getInstance();
                setFormData(item, mActivity);
            } catch (Exception e) {
                logger.error("SaveForm  Failed" + e.getMessage());
                item[0].setSyncStatus(false);
            }
        }
    }



    /**
     * Linear search returning the first form array whose first form's id, as a string, equals the
     * entity id. item is reset after each miss, so no match or a null list yields null.
     */
    private static InspectionForm[] getInspectionForm(FormEntity entity, ArrayList<InspectionForm[]> forms) {

        InspectionForm[] item = null;
        for (int i = 0; forms != null && i < forms.size(); ++i) {
            item = forms.get(i);
            // Forms without an id never match.
            if (item[0].getId() != null && entity.getId().equals(item[0].getId().toString())) {
                break;
            }
            item = null;
        }
        return item;
    }


    /**
     * Parses the details reply into meta and forms and stores them through downloadData. When the
     * form has attachments with a URL, it first asks on a cellular link that needs confirmation.
     * If parsing fails, item stays null and the attachment check throws; the callers' handlers
     * catch that as a failure. A false success does nothing.
     */
    private static void handleSyncPDIDetails(boolean success, String returnString) {
        InspectionForm[] item = null;
        Meta meta = null;
        if (success) {

            try {
                meta = new Gson().fromJson(new JSONObject(returnString).get("meta").toString(), Meta.class);
                item = new Gson().fromJson(new JSONObject(returnString).get("items").toString(), InspectionForm[].class);
            } catch (JsonSyntaxException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                Toast.makeText(mActivity, "HandlePDIDetailsResult catch", Toast.LENGTH_SHORT).show();
                e3.printStackTrace();
            }


            if (hasAttachmentsForDownload(item[0])) {
                if (NetworkDetector.isCellularNetworkNotificationRequired()) {
                    showCellularNetworkDialog(DOWNLOAD, null, meta, item);
                } else {
                    downloadData(item, meta);
                }
            } else {
                downloadData(item, meta);
            }


        }
    }

    /**
     * Prepares the form for offline use, records meta on the main activity, and marks the form
     * synced before saving form and meta, so the stored copy carries the synced flag.
     */
    public static void downloadData(InspectionForm[] item, Meta meta) {
        downloadDataForOffline(item, "sync_type");
        MainActivity.getMainActivityInstance().setMetaData(meta);
        item[0].setSyncStatus(true);

        MainActivity.getMainActivityInstance().saveFormToDB(item, true);
        System.out.println("saveFormToDB --> downloadData in sync helper");


        MainActivity.getMainActivityInstance().saveMetaToDB(meta, item[0].getId().toString());
    }


    /**
     * After a successful form save, parses the returned forms and finds every stored form array
     * with the same first id. For each one, it copies attachment names and URLs from the stored
     * copy into the returned form by position, saves it, and stores the reply's meta. A failed
     * save does nothing here.
     */
    public static void handleSaveFormDefinition(boolean success, String returnString) {


        if (success) {
            InspectionForm[] item = null;
            try {
                MainActivity.isTryAgainPressed = false;
                item = new Gson().fromJson(new JSONObject(returnString).get("items").toString(), InspectionForm[].class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

            ArrayList<InspectionForm[]> items = MainActivity.getMainActivityInstance().getForms();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (item[0].getId().equals(items.get(i)[0].getId())) {
                        logger.info("The inspectionForm from Save Form" + items.get(i)[0].getId() + "syncStatus" + items.get(i)[0].isSyncStatus());

                        try {
                            InspectionForm[] formsItem = new InspectionForm[1];
                            formsItem[0] = item[0];
                            // Attachment names and URLs come from the stored local copy,
                            // items.get(i)[0], and replace those in the server's form at the same
                            // positions.
                            formsItem[0] = mergeFormAttachments(item[0], items.get(i)[0]);

                            MainActivity.getMainActivityInstance().saveFormToDB(formsItem, true);
                            System.out.println("saveFormToDB --> handleSaveFormDefinition in sync helper");


                            // The meta is stored against the form id and also set as the main
                            // activity's current meta.
                            Meta meta = new Gson().fromJson(new JSONObject(returnString).get("meta").toString(), Meta.class);
                            MainActivity.getMainActivityInstance().saveMetaToDB(meta, item[0].getId().toString());
                            MainActivity.getMainActivityInstance().setMetaData(meta);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one successful upload reply. It builds an attachment with the original file name and
     * the server's generated name as URL, and appends it to the list getAttachmentsForFieldId
     * finds for the field, or to a fresh list when it finds none. The field is then filtered so
     * only entries with URLs remain, which drops entries still waiting for one. The updated tree
     * is written back into minspectionForm1, and the form is saved once every counted attachment
     * is done.
     */
    public static void handleUploadAttachmentOffline(int _fieldID, boolean success, String response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson _meMgr = gsonBuilder.create();
        MZUploadFile[] uploadFile = _meMgr.fromJson(response, MZUploadFile[].class);

        Attachments attachments = new Attachments();
        attachments.setName(uploadFile[0].getFileName());
        attachments.setUrl(uploadFile[0].getGeneratedFileName());
        List<Attachments> data = getAttachmentsForFieldId(_fieldID, mForm);

        if (data == null) {
            data = new ArrayList<>();
            data.add(0, attachments);
        } else {
            data.add(attachments);
        }

        mForm = getUpdatedAttachmentsForm(mForm, _fieldID, data);


        FormInstance formInstance = minspectionForm1.getFormInstance();
        FormDefinition formDefinition = formInstance.getFormDefinition();
        formDefinition.setForm(mForm);
        formInstance.setFormDefinition(formDefinition);
        minspectionForm1.setFormInstance(formInstance);

        String inspectionForm = null;
        Gson gson = new Gson();
        inspectionForm = gson.toJson(minspectionForm1);
        // syncreceiver increments attchmentCount before calling here. With two files, the first
        // reply makes it 1 and only updates the form; the second makes it 2 and starts the save.
        if (attchmentCount == totalAtttachmentsCount) {
            SaveFormDefinitionAsyncTaskPost mSaveFormDefinitionAsyncTaskPost = new SaveFormDefinitionAsyncTaskPost(mActivity, inspectionForm, "sync_type");
            //executing the async task on multiple threads
            mSaveFormDefinitionAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }
    }

    /**
     * Maps each field id, as a string, to the names of its attachments that have no URL yet,
     * meaning files still to upload; it covers top-level fields and one nested level. Field 12
     * with [a.jpg without URL, b.jpg with URL] gives 12 mapped to [a.jpg]. Fields that yield no
     * names are left out, so every list in the map is non-empty. An exception inside a section is
     * logged and the rest of that section is skipped.
     */
    public static Map<String, List<String>> getAllAttachmentsForUpload(InspectionForm inspectionForm2) {
        Map map = new HashMap();
        for (int index = 0; index < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); ++index) {
            for (int index_1 = 0; index_1 < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().size(); ++index_1) {
                List<Field> fields = inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).getFields();
                try {

                    for (Field field1 : fields) {
                        if (field1.getAttachments() != null) {
                            List<Attachments> list = field1.getAttachments();
                            if (list.size() > 0) {
                                List<String> mList = new ArrayList<String>();

                                for (Attachments attachments : list) {
                                    // Top-level entries also need a non-null name; nested entries
                                    // below are taken on a null URL alone.
                                    if (attachments.getName() != null && attachments.getUrl() == null) {
                                        mList.add(attachments.getName());
                                    }
                                }
                                if (mList.size() > 0) map.put("" + field1.getId(), mList);
                            }
                        }
                        if (field1.getFieldList() != null) {
                            for (Field field : field1.getFieldList()) {
                                List<String> mList = new ArrayList<String>();
                                List<Attachments> list = field.getAttachments();
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    if (list.get(i).getUrl() == null) {
                                        mList.add(list.get(i).getName());
                                    }
                                }
                                // put replaces any earlier list stored under the same id string.
                                if (mList.size() > 0) map.put("" + field.getId(), mList);
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("Problem in getting attachments", "Problem in getting attachments");
                }
            }
        }

        return map;
    }

    /**
     * Registers the one receiver for the form-sync, save, offline upload and attachment-download
     * return actions; every call registers it again.
     */
    public static void registerSyncBR()
    {

        MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.form_sync_return_intent"));
        MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.save_sync_form_definition_return_intent"));
        MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.upload_attachment_return_intent_offline"));
        MainActivity.getInstance().registerReceiver(syncreceiver, new IntentFilter("com.selvimex.pdi.download_attachment_return_intent"));

        isSyncReceiverRegistered = true;

    }

    /**
     * One unregisterReceiver call removes the receiver from all its filters. An exception, such as
     * for a receiver that is not registered, is printed and ignored.
     */
    public static void unregisterSyncBR()
    {
        try {
            if(syncreceiver!= null && isSyncReceiverRegistered) {
                MainActivity.getInstance().unregisterReceiver(syncreceiver);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Starts the image download for the form only on Wi-Fi or on a cellular link the user
     * accepted. It then runs every section through setFields, so each section's fields are
     * initialised and their catalogs requested. On a cellular link that needs confirmation but was
     * refused, after the last group it opens the details of the item selected in the list, if any.
     */
    public static void downloadDataForOffline(InspectionForm[] item, String syncPageType) {
        IS_FORMDOWNLOAD = true;
        if ((NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular) || ConnectionManager.getInstance().isWifiEnabled(MainActivity.getInstance())) {
            new DownloadImageAsyncTaskPost(MainActivity.getInstance(), item).execute((Void[]) null);
        }


        // A null form skips the section walk, even though the image download above may already
        // have started.
        if (item[0].getFormInstance().getFormDefinition().getForm() != null) {
            List<SectionGroup> groups = item[0].getFormInstance().getFormDefinition().getForm().getSectionGroups();

            for (int i = 0; i < groups.size(); i++) {
                List<Section> sections = groups.get(i).getSections();

                for (int j = 0; j < sections.size(); ++j) {
                    if (groups == null) {
                        Toast.makeText(mActivity, "Form elements not integrated", Toast.LENGTH_LONG).show();
                        return;
                    }
                    setFields(i, j, groups, item);
                }
                if (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular) {
                    if (i == groups.size() - 1) {
                        if (PdiListFragment.getSelectedItem() != null) {
                            PdiListFragment.getInstance().gotoDetails(PdiListFragment.getSelectedItem(), "");
                        }
                    }
                }
            }
        }

    }


    /**
     * Initialises a throwaway FormFragment for one section, with a zero-size layout that is
     * attached nowhere as its renderer, then asks it for catalogs. A non-cancelable progress
     * dialog with the app's progress layout is shown and handed to the fragment; it is not
     * dismissed here. Nothing is initialised when the form chain is incomplete.
     */
    private static void setFields(int groupIndex, int sectionIndex, List<SectionGroup> groups, InspectionForm[] item) {

        List<Field> tempFields = groups.get(groupIndex).getSections().get(sectionIndex).getFields();
        FormFragment mFormFragment = new FormFragment() {
        };
        final LinearLayout ll_renderer = new LinearLayout(MainActivity.getInstance());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        ll_renderer.setLayoutParams(layoutParams);
        ll_renderer.removeAllViews();
        String mInspectionStatus = null;
        if (item[0] != null) {
            mInspectionStatus = item[0].getInspectionStatus();
        }
        // Arguments are no title, no message, indeterminate and not cancelable.
        final ProgressDialog progressBar = ProgressDialog.show(MainActivity.getInstance(), null, null, true, false);
        progressBar.setContentView(R.layout.progress);
        Handler h = new Handler();
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        h.post(new Runnable() {

            public void run() {
                progressBar.show();
            }
        });



        if (item[0] != null && item[0].getFormInstance() != null
                && item[0].getFormInstance().getFormDefinition() != null
                && item[0].getFormInstance().getFormDefinition().getForm() != null) {

            mFormFragment.init(MainActivity.getInstance(), tempFields, item[0].getFormInstance().getFormDefinition().getForm(),
                    ll_renderer, ll_renderer,
                    mInspectionStatus, progressBar,
                    groupIndex, sectionIndex, 0);
            mFormFragment.getCatalogs();
        }


    }



    /**
     * Downloads the files of the first form's attachments directly on the calling thread; a null
     * first form is skipped.
     */
    public static void getFormAttachments(InspectionForm[] item) {
        if (item[0] != null) {
            getAllAttachmentsForDownload(item[0]);
        }
    }

    /**
     * Downloads one attachment into the app's files directory under its generated name, but only
     * if no file of that name exists there and the path stays inside that directory. The request
     * sends both names, and the first returned item's stream is copied to the file. Any error is
     * logged and the file is left absent.
     */
    private static void dowloadImage(Bundle mBundle) {
        try {
            String mDestFile = MainActivity.getInstance().getFilesDir().getPath().toString() + "/" + mBundle.getString("generatedFileName");
            File imgFile = new File(mDestFile);
            if (!imgFile.exists() && isInFilesDir(imgFile)) {
                MZPDIManager mzpdiManager = PdiFactory.getMZPDIManager();
                Map<String, String> params = new HashMap<String, String>();
                params.put("generatedFileName", mBundle.getString("generatedFileName"));
                params.put("fileName", mBundle.getString("fileName"));
                //Download the Image here
                MizeResponse<FileAttachment> response = mzpdiManager.downloadAttachment(params);
                if (response.getItems() != null) {
                    FileAttachment mFileAttachment = response.getItems().get(0);
                    BitmapManager bitmapManager = new BitmapManager(MainActivity.getInstance());
                    bitmapManager.copyInputStreamToFile(MainActivity.getInstance(), mFileAttachment.getInputStream(), mBundle.getString("generatedFileName"));

                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires the separator
     * after the base. The directory itself and a sibling such as files2 therefore do not count as
     * inside. With base /data/app/files, /data/app/files/../x.jpg becomes /data/app/x.jpg and
     * fails.
     */
    private static boolean isInFilesDir(File file) throws IOException {
        String base = MainActivity.getInstance().getFilesDir().getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * Downloads attachment files for a form laid out in one of two ways. A form whose section
     * group list is present but empty is scanned through its flat field list by
     * getAttachmentFieldsList. Otherwise each group and section is walked, covering top-level
     * fields and one nested level, and every attachment with both a name and a URL is fetched. A
     * null form does nothing; an exception within a section is logged and ends that section.
     */
    private static void getAllAttachmentsForDownload(InspectionForm item) {
        if (item.getFormInstance().getFormDefinition().getForm() != null) {
            if (item.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null && item.getFormInstance().getFormDefinition().getForm().getSectionGroups().isEmpty()) {
                List<Field> fields = item.getFormInstance().getFormDefinition().getForm().getFields();
                if (fields != null && !fields.isEmpty()) {
                    try {
                        getAttachmentFieldsList(fields, false);
                    } catch (Exception e) {
                        logger.error("Problem in getting attachments", "Problem in getting attachments");
                    }
                }
            } else {
                for (int index = 0; index < item.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); ++index) {
                    for (int index_1 = 0; index_1 < item.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().size(); ++index_1) {
                        List<Field> fields = item.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).getFields();
                        try {
                            Iterator iterator = fields.iterator();
                            while (iterator.hasNext()) {
                                Field field = (Field) iterator.next();
                                if (field.getAttachments() != null) {
                                    List<Attachments> list = field.getAttachments();

                                    if (list.size() > 0) {
                                        for (Attachments attachments : list) {
                                            if (attachments.getName() != null && attachments.getUrl() != null) {
                                                getImage(attachments);
                                            }
                                        }
                                    }
                                }
                                if (field.getFieldList() != null) {
                                    for (Field _fieldList : field.getFieldList()) {
                                        List<Attachments> _listAttachments = _fieldList.getAttachments();
                                        for (int i = 0; _listAttachments != null && i < _listAttachments.size(); i++) {
                                            if (_listAttachments.get(i).getName() != null && _listAttachments.get(i).getUrl() != null) {
                                                getImage(_listAttachments, i);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.error("Problem in getting attachments", "Problem in getting attachments");
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the indexed attachment's name and URL to dowloadImage under the keys it reads.
     */
    private static void getImage(List<Attachments> _listAttachments, int index) {
        Bundle mBundle = new Bundle();
        mBundle.putString("fileName", _listAttachments.get(index).getName());
        mBundle.putString("generatedFileName", _listAttachments.get(index).getUrl());
        dowloadImage(mBundle);
    }

    /**
     * Reuses one bundle, overwriting both keys before each download; dowloadImage reads them at
     * once, so each download sees its own attachment's values.
     */
    private static void getImage(List<Attachments> list) {
        Bundle mBundle = new Bundle();
        for (Attachments _attachments : list) {
            mBundle.putString("fileName", _attachments.getName());
            mBundle.putString("generatedFileName", _attachments.getUrl());
            dowloadImage(mBundle);
        }
    }

    private static void getImage(Attachments _attachments) {
        Bundle mBundle = new Bundle();
        mBundle.putString("fileName", _attachments.getName());
        mBundle.putString("generatedFileName", _attachments.getUrl());
        dowloadImage(mBundle);
    }

    /**
     * Asks whether to use the cellular link. Yes records acceptance and then either uploads the
     * given files or stores the downloaded form, depending on type. No records refusal and closes
     * the dialog, leaving the work undone. The dialog is built on mActivity, which must be set,
     * and only the arguments its type uses are read.
     */
    public static void showCellularNetworkDialog(String type, final Map<String, List<String>> attachmentMap, final Meta meta, final InspectionForm[] item) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        LocalizationHelper lh = new LocalizationHelper();
        String title = lh.getLocaleString(mActivity.getResources().getString(R.string.LOCALE_MESG_CELLULAR1), mActivity.getResources().getString(R.string.MESG_CELLULAR1));
        alertDialog.setTitle(title);
        String msg1 = lh.getLocaleString(mActivity.getResources().getString(R.string.LOCALE_MESG_CELLULAR2), mActivity.getResources().getString(R.string.MESG_CELLULAR2));
        alertDialog.setMessage(msg1);
        String yes = lh.getLocaleString(mActivity.getResources().getString(R.string.Label_YES), mActivity.getResources().getString(R.string.yes));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.isDownloadOKWithCellular = true;
                if (type.equalsIgnoreCase(UPLOAD)) {
                    try {
                        uploadFormImages(attachmentMap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (type.equalsIgnoreCase(DOWNLOAD)) {
                    downloadData(item, meta);
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.isDownloadOKWithCellular = false;
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }



    /**
     * Returns true at the first attachment, top-level or one nested level, that has both a name
     * and a URL, and false when none exists. An exception within a section is logged, and the
     * search goes on with the next section.
     */
    public static boolean hasAttachmentsForDownload(InspectionForm inspectionForm2) {

        for (int index = 0; index < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); ++index) {
            for (int index_1 = 0; index_1 < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().size(); ++index_1) {
                List<Field> fields = inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).getFields();

                try {
                    Iterator iterator = fields.iterator();
                    while (iterator.hasNext()) {
                        Field field1 = (Field) iterator.next();
                        if (field1.getAttachments() != null) {
                            List<Attachments> list = field1.getAttachments();
                            if (list.size() > 0) {
                                for (Attachments attachments : list)
                                    if (attachments.getName() != null && attachments.getUrl() != null) {
                                        return true;
                                    }
                            }
                        }
                        if (field1.getFieldList() != null) {
                            for (Field field : field1.getFieldList()) {
                                List<Attachments> _listAttachments = field.getAttachments();
                                for (int i = 0; _listAttachments != null && i < _listAttachments.size(); i++) {
                                    if (_listAttachments.get(i).getName() != null && _listAttachments.get(i).getUrl() != null) {

                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("Problem in getting attachments", "Problem in getting attachments");

                }

            }
        }
        return false;
    }

    /**
     * Copies attachment names and URLs from inspectionForm3 into inspectionForm2 position by
     * position (group, section, field, nested field, attachment) and returns inspectionForm2. For
     * example, the first attachment of nested field 2 of field 0 takes its values from the same
     * path in inspectionForm3. A missing list or index inside a section throws and ends that
     * section's merge, keeping the copies already made. Fewer groups or sections in
     * inspectionForm3 throw out of the method.
     */
    private static InspectionForm mergeFormAttachments(InspectionForm inspectionForm2, InspectionForm inspectionForm3) {


        for (int index = 0; index < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); ++index) {
            for (int index_1 = 0; index_1 < inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().size(); ++index_1) {

                List<Field> fields1 = inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).getFields();
                List<Field> fields2 = inspectionForm3.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).getFields();

                try {
                    for(int index_2= 0; index_2  <fields1.size(); index_2++) {
                        for(int index_3= 0; index_3  <fields1.get(index_2).getFieldList().size(); index_3++) {
                            for(int index_4= 0; index_4  < fields1.get(index_2).getFieldList().get(index_3).getAttachments().size(); index_4++) {
                            fields1.get(index_2).getFieldList().get(index_3).getAttachments().get(index_4).setName(
                                    fields2.get(index_2).getFieldList().get(index_3).getAttachments().get(index_4).getName());
                                fields1.get(index_2).getFieldList().get(index_3).getAttachments().get(index_4).setUrl(
                                        fields2.get(index_2).getFieldList().get(index_3).getAttachments().get(index_4).getUrl());

                                inspectionForm2.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(index).getSections().get(index_1).setFields(fields1);

                            }

                            }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }}

return inspectionForm2;

        }


    /**
     * Parses a meta JSON string and acts when its first message has a short description. For the
     * DEVICE_BLOCKED code it shows the device-blocked alert; otherwise it shows that description
     * in a plain dialog and clears isTryAgainPressed. Unparseable input is printed and ignored.
     * The texts come from mActivity's resources, so it must be set.
     */
    public  void handleDeviceBlock(String userResponse) {
        Meta mMeta = null;
        try {
            mMeta = new Gson().fromJson(userResponse, Meta.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (mMeta != null && mMeta.getAppMessages().size() > 0 && mMeta.getAppMessages().get(0).getShortDesc() != null) {
            if (mMeta.getAppMessages().get(0).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
                if (mMeta != null && mMeta.getAppMessages() != null && mMeta.getAppMessages().size() > 0 && mMeta.getAppMessages().get(0).getShortDesc() != null) {
                    String defaultTitle = mActivity.getResources().getString(R.string.deactivation_title);
                    // Each label prefers the localized display value and falls back to the bundled
                    // resource string when that is null.
                    String dialog_title = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Title)) != null ?
                            LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Title)) :
                            defaultTitle;

                    String defaultMsg = mActivity.getResources().getString(R.string.deactivation_msg);
                    String dialog_msg = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Msg)) != null ?
                            LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_Device_Blocked_Msg)) :
                            defaultMsg;

                    String defaultOk = mActivity.getResources().getString(R.string.Label_OK);
                    String message_Ok = LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_OK)) != null ?
                            LocalizationHelper.getLabelDisplayValue(mActivity.getResources().getString(R.string.Label_OK)) :
                            defaultOk;

                    // The alert text is the localized message, a line break, then the server's
                    // description; it is passed as both message arguments.
                    final String msg = dialog_msg + "\n" + mMeta.getAppMessages().get(0).getShortDesc();

                    CommonUtilities.getInstance().showDeviceBlockAlert(MainActivity.getInstance(), msg, dialog_title, msg, message_Ok);
                }
            } else {
                MizeUtil.showDialog(mActivity, mMeta.getAppMessages().get(0).getShortDesc());
                MainActivity.isTryAgainPressed = false;
            }
        }
    }





    /**
     * Couchbase handling applies only when the USE_COUCHDB feature is included and offline use is
     * enabled for the selected source.
     */
    private static boolean isCouchEnabled() {
        return AccessControlManager.getInstance().isFeatureIncluded(mActivity, "USE_COUCHDB")
                && CouchbaseHandler.getInstance().isOfflineEnableForSB(MainActivity.getInstance(), InspectionSpecs.getInstance().selectedSrc);
    }



    /**
     * Walks a flat field list recursively and downloads the files of every attachment-type field.
     * A non-table field marked dynamic is expanded through its instance fields with makeIsdyn set,
     * so dynamic fields inside them are not expanded again and descend into their fieldList
     * instead. All other fields descend into their fieldList. Null and empty lists end the
     * recursion.
     */
    private static void getAttachmentFieldsList(List<Field> fields, boolean makeIsdyn) {
        if (fields != null && fields.size() > 0) {
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i) != null) {
                    if (fields.get(i).getType() != null && fields.get(i).getType().equalsIgnoreCase("attachment")) {
                        if (fields.get(i).getAttachments() != null && !fields.get(i).getAttachments().isEmpty()) {
                            getImage(fields.get(i).getAttachments());
                        }
                    } else if (!makeIsdyn && (fields.get(i).getType() != null) && (!fields.get(i).getType().equalsIgnoreCase("table"))
                            && (fields.get(i).getAttrs() != null) && (isDynamicEnabled(fields.get(i).getAttrs()))) {
                        getAttachmentFieldsList(fields.get(i).getInstance(), true);
                    } else {
                        getAttachmentFieldsList(fields.get(i).getFieldList(), makeIsdyn);
                    }
                }
            }
        }
    }

    /**
     * Returns the value of the first attribute of field i named exactly groupname. It returns an
     * empty string when that value is null, and null when there is no such attribute.
     */
    public String getGroupName(List<Field> fields, int i) {
        String _value = null;
        for (int j = 0; j < fields.get(i).getAttrs().size(); j++) {
            if (fields.get(i).getAttrs().get(j).getName().equals("groupname")) {
                _value = fields.get(i).getAttrs().get(j).getValue();
                if (_value == null) {
                    _value = "";
                }
                break;
            }
        }
        return _value;
    }

    /**
     * True when any attribute named isdynamic, in any case, has the value Y or y; false for an
     * empty list.
     */
    private static boolean isDynamicEnabled(List<FieldProperties> _fieldAttrList) {
        boolean _isDynamic = false;
        for (int i = 0; i < _fieldAttrList.size(); i++) {
            if (_fieldAttrList.get(i).getName().equalsIgnoreCase("isdynamic")) {
                if (_fieldAttrList.get(i).getValue().equalsIgnoreCase("Y")) {
                    _isDynamic = true;
                    break;
                }
            }
        }
        return _isDynamic;
    }

    /**
     * Single receiver for the sync return broadcasts, dispatched on the action. A save return
     * updates the stored form or shows the server messages, broadcasts completion and moves the
     * walk on. The form-sync return parses entityResponse and starts the walk, and a PDI-details
     * return stores the fetched form. An offline upload return counts the attachment and applies
     * its URL, and an attachment-download return moves the walk on. Any exception is logged with
     * the intent and stops that broadcast's handling.
     */
    private static BroadcastReceiver syncreceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                logger.debug("Inside syncreceiver in SyncHelper" + intent.toString());
                String _response = null;
                boolean success = false;
                if (intent.getAction().equals("com.selvimex.pdi.save_sync_form_definition_return_intent")) {
                    success = intent.getBooleanExtra("com.selvimex.pdi.save_sync_form_definition_success_value", false);
                    // The reply is read from a static field on the task class and cleared at once,
                    // so a later broadcast cannot pick up the same reply.
                    _response = SaveFormDefinitionAsyncTaskPost.mResponse;
                    SaveFormDefinitionAsyncTaskPost.mResponse = null;
                    logger.debug("SAVE_SYNC_FORM_DEFINITION_RETURN_INTENT : " + success);
                    System.out.println("pat..8 offline records  sync final save...");
                    if (success) {
                        MainActivity.isTryAgainPressed = false;
                        SyncHelper.handleSaveFormDefinition(success, _response);
                        System.out.println("pat..9 offline records  sync finally saved...");
                        SyncHelper.notifySyncCompletion();
                        Toast.makeText(context, "Offline Records Syced Successfully", Toast.LENGTH_SHORT).show();

                    } else {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson _meMgr = gsonBuilder.create();
                        MizeResponse mizeResponse = _meMgr.fromJson(_response, MizeResponse.class);
                        JSONObject _object = new JSONObject(_meMgr.toJson(mizeResponse));
                        Object _innerObject = _object.get("meta");
                        Meta mizeMeta = _meMgr.fromJson(_innerObject.toString(), Meta.class);
                        ShowDialog(mizeMeta);
                        SyncHelper.notifySyncCompletion();
                    }

                    // The walk advances after failed saves too, so one rejected form does not stop
                    // the others; after the last entity no further step runs here.
                    mFormIndex++;
                    if (SyncHelper.mFormIndex < entityResponse[0].getEntities().length) {
                        processForm(mFormIndex);
                    }

                } else if (intent.getAction().equals("com.selvimex.pdi.form_sync_return_intent")) {
                    success = true;
                    _response = FormSyncAsyncTaskPost.mResponse;
                    // processForm reads only the first element of this array.
                    entityResponse = new Gson().fromJson(_response, EntityResponse[].class);
                    boolean result = processEntityResponse(entityResponse);
                    if (result) {
                        logger.info("SyncAll Call is done ....");
                        System.out.println("pat..6 offline records  sync check response...");

                    }

                } else if (intent.getAction().equals("com.selvimex.pdi.get_sync_pdi_details_return_intent")) {
                    success = intent.getBooleanExtra("com.selvimex.pdi.get_sync_pdi_details_success_value", false);
                    if (success) {
                        _response = intent.getStringExtra("com.selvimex.pdi.get_sync_pdi_details_return_object");
                        SyncHelper.handleSyncPDIDetails(true, _response);
                        SyncHelper.notifySyncCompletion();
                    } else {
                        logger.info("Failure in getting sync PDI Details");
                    }

                } else if (intent.getAction().equals("com.selvimex.pdi.upload_attachment_return_intent_offline")) {
                    success = intent.getBooleanExtra("com.selvimex.pdi.upload_attachment_success_value_offline", false);
                    int _fieldID = intent.getIntExtra("com.selvimex.pdi.upload.attachment.return_int", 0);
                    // Counted before success is checked, so failed uploads also count towards the
                    // total; the save check itself runs inside handleUploadAttachmentOffline.
                    attchmentCount++;
                    _response = intent.getStringExtra("com.selvimex.pdi.upload_attachment_return_object_offline");
                    if (success) {
                        SyncHelper.handleUploadAttachmentOffline(_fieldID, success, _response);
                    } else {
                        // A failed upload only triggers the connectivity check, and the field
                        // keeps its pending entry without a URL.
                        MizeUtil.connectionAvailable(mActivity);
                    }

                }
                else if (intent.getAction().equals("com.selvimex.pdi.download_attachment_return_intent")) {


                    // The null checks cover broadcasts that arrive when no walk is running;
                    // otherwise the next entity is processed.
                    mFormIndex++;
                    if (entityResponse!=null && entityResponse[0]!=null && entityResponse[0].getEntities() != null&& mFormIndex < entityResponse[0].getEntities().length){
                        processForm(mFormIndex);
                    }

                }
            } catch (Exception e) {
                logger.debug("Failure of DonwloadFragment BroadcastReceiver" + intent.toString());
                e.printStackTrace();
            }
        }
    };

}
