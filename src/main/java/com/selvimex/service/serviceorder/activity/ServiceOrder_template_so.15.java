package com.selvimex.service.serviceorder.activity;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.uimodel.MZMetaSummary;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service-order screen handles the results of the screens it launches. Each request code
 * updates the entity held as JSON in domObjJSonString, and the parent class then receives the same
 * result.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    private List<String> removeKeys;
    /**
     * This is the schedule behind the Clock In activity. When it is still null on a 24489 result,
     * updateRespSch() is called before it is read.
     */
    EntitySchedule respSchedule = null;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {

        // Any open progress dialog is closed first, whatever the request code or result.
        if (intentProgress != null && intentProgress.isShowing()) {
            intentProgress.dismiss();
        }
        switch (requestCode) {

            // Reload the entity and its UI state from the shared data controller
            case 225:
                try {
                    // A controller mode of -1 leaves the current MODE in place.
                    if (MZDataController.getInstance().getMode() != -1) {
                        MODE = MZDataController.getInstance().getMode();
                    }
                    domObjJSonString = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();
                    // The controller's JSON replaces the local string, and domUtils and
                    // serviceOrder below are rebuilt from it.
                    domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
                    errorMsgMap = MZDataController.getInstance().getErrorMsgMap();
                    domUtils = MZDomainUtils.getInstance(domObjJSonString);
                    serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                    invalidateOptionsMenu();
                    updateTitle();
                    // The controller's JSON and error map are cleared only after both were copied
                    // into this screen's fields.
                    MZDataController.getInstance().setDomObjJSonString(null);
                    MZDataController.getInstance().setErrorMsgMap(null);
                    udateUIForStaus();
                    loadSummaryCards();
                    updateErrorCount(getErrorMsgMap());
                    // Related details are fetched only for an entity that has an id.
                    if (serviceOrder != null && serviceOrder.getId() != null) {
                        retrieveRelatedEntityDetails("" + serviceOrder.getId(), serviceOrder.getEntityType());
                    }
                    // The meta UI reload runs on the shared thread pool, so it is not queued
                    // behind other AsyncTasks on the serial default executor.
                    new MZActivity_template_SO.updateAndLoadMetaUI(left_nav_prog_bar)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    assignEntityLockValues();
                    // Lock ownership follows the token in the reloaded entity. A non-blank token
                    // sets isSelfAcquiredEntityLock and keeps the token, and a null or blank one
                    // clears both.
                    if (serviceOrder != null && serviceOrder.getEntityLockInfo() != null
                            && serviceOrder.getEntityLockInfo().getLockToken() != null
                            && !serviceOrder.getEntityLockInfo().getLockToken().trim().isEmpty()) {
                        isSelfAcquiredEntityLock = true;
                        entityLockedToken = serviceOrder.getEntityLockInfo().getLockToken();
                    } else {
                        isSelfAcquiredEntityLock = false;
                        entityLockedToken = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Clock in after the task update
            case 24489:
                    // Clock In is sent only on RESULT_OK; any other result does nothing here.
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            domObjJSonString = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The entity is parsed from the JSON after the removeKeys entries were
                        // stripped. If stripping throws, the unstripped JSON is used.
                        ServiceEntity srvceEntUpdateStatus = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                        if(respSchedule == null){
                            updateRespSch();
                        }
                        ResourceActivity resourceActivity = new ResourceActivity();
                        CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getUserProfile().getUser();
                        ResourceDefinition resourceDefinition = new ResourceDefinition();
                        // respSchedule supplies the resource, schedule code, user and email fields
                        // of the activity.
                        resourceDefinition.setCode(respSchedule.getResourceCode());
                        resourceDefinition.setId(respSchedule.getResourceId());
                        resourceActivity.setResourceDefinition(resourceDefinition);
                        resourceActivity.setScheduleCode(respSchedule.getCode());
                        resourceActivity.setUserId(respSchedule.getUserId() + "");
                        resourceActivity.setUserName(respSchedule.getResourceDisplayName());
                        resourceActivity.setEmail(respSchedule.getEmail());
                        resourceActivity.setType("Clock In");
                        resourceActivity.setEntityId(srvceEntUpdateStatus.getId());
                        resourceActivity.setEntityCode(srvceEntUpdateStatus.getEntityCode());
                        resourceActivity.setEntityType(srvceEntUpdateStatus.getEntityType());
                        resourceActivity.setEntityStatus(srvceEntUpdateStatus.getEntityStatus());
                        // The entity's lock is attached with its hold flag set to "Y". With no
                        // lock info, the activity is sent without one.
                        if (srvceEntUpdateStatus.getEntityLockInfo() != null) {
                            EntityLock entityLock = srvceEntUpdateStatus.getEntityLockInfo();
                            entityLock.setHoldLock("Y");
                            resourceActivity.setEntityLockInfo(entityLock);
                        }
                        if (srvceEntUpdateStatus.getEntityLockInfo() != null) {
                            EntityLock entityLock = srvceEntUpdateStatus.getEntityLockInfo();
                            entityLock.setHoldLock("Y");
                            resourceActivity.setEntityLockInfo(entityLock);
                        }
                        // The activity is sent only when its JSON is non-empty, with "Clock In" as
                        // the action label.
                        String jsonString = getGson().toJson(resourceActivity);
                        if (jsonString != null && jsonString.length() > 0) {
                            sendTechActivityAndUpdateUI(jsonString, "Clock In");
                        }
                    }
                break;
            // Store the requester's mobile number and show the feedback screen
            case 24449:
                // Both RESULT_OK and checkBlueStar() are needed; otherwise the result is ignored
                // and no feedback screen is shown.
                if (resultCode == Activity.RESULT_OK&&checkBlueStar()) {
                    try {
                        ServiceEntity privateNotesServiceEntity=getGson().fromJson(domObjJSonString, ServiceEntity.class);
                        if(privateNotesServiceEntity!=null){
                            if(privateNotesServiceEntity.getRequester()!=null&&privateNotesServiceEntity.getRequester().getExtension()!=null){
                                // The mobile number is stored only when both the requester and its
                                // extension exist. The source is set to "mobile" either way.
                                privateNotesServiceEntity.getRequester().getExtension().setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                            }
                            privateNotesServiceEntity.setSource("mobile");
                        }
                        domObjJSonString=getGson().toJson(privateNotesServiceEntity);
                        showUserFeedbackScreen();
                    } catch (UIException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Replace or add the returned schedule and reload the UI
            case 11133:
                // The data, its extras, "schedules" and "entityStatus" must all be present and
                // non-null. If any is missing, the result is dropped with no change.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        if (data.getExtras() != null) {
                            if (data.getExtras().containsKey("schedules")) {
                                if (data.getExtras().getString("schedules") != null) {
                                    if (data.getExtras().containsKey("entityStatus")) {
                                        if (data.getExtras().getString("entityStatus") != null) {
                                            String schedule = data.getExtras().getString("schedules");
                                            String status = data.getExtras().getString("entityStatus");
                                            EntitySchedule entitySchedule = getGson().fromJson(schedule, EntitySchedule.class);
                                            ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                                            serviceEntity.setEntityStatus(status);
                                            List<EntitySchedule> schedules = serviceEntity.getSchedules();
                                            if (schedules == null) {
                                                // An entity without a schedule list gets a new one,
                                                // so the returned schedule can still be added.
                                                schedules = new ArrayList<>();
                                            }
                                            // A schedule already in the list, as found by
                                            // getPosIfScheduleExits, is removed and the returned
                                            // one appended, so it moves to the end. For example,
                                            // [A, B, C] with an updated B becomes [A, C, B'].
                                            int exisSch = getPosIfScheduleExits(entitySchedule, schedules);
                                            if (exisSch != -1) {
                                                schedules.remove(exisSch);
                                            }
                                            schedules.add(entitySchedule);
                                            serviceEntity.setSchedules(schedules);
                                            domObjJSonString = getGson().toJson(serviceEntity);
                                            // domUtils is rebuilt from the new JSON so that it
                                            // matches serviceOrder.
                                            domUtils = MZDomainUtils.getInstance(domObjJSonString);
                                            this.serviceOrder = serviceEntity;
                                            serviceOrder.getEntityStatus();
                                            // The meta summary is read from the offline store
                                            // under the storage name plus "_META_JSON_UPDATED". It
                                            // is then passed with the updated JSON to rebuild the
                                            // screen.
                                            String metaJSONFromDB=new OfflineDataHelper().getEntityFromDB(this,Utils.getInstance().getMetaStorageName(this,SB_NAME)+ "_META_JSON_UPDATED");
                                            MZMetaSummary metaSummaryObj = getGson().fromJson(metaJSONFromDB, MZMetaSummary.class);
                                            updateAndReloadUI(domObjJSonString,metaSummaryObj,0);
                                            invalidateOptionsMenu();
                                            this.serviceOrder = serviceEntity;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Reasons returned for a technician reject or stop work
            case 21888:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("reasons")) {
                            if (data.getStringExtra("reasons") != null) {
                                ArrayList<Reason> reasonsList = getGson().fromJson(data.getStringExtra("reasons"),
                                        new TypeToken<ArrayList<Reason>>() {
                                        }.getType());
                                try {
                                    domObjJSonString = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ServiceEntity srvceEnt = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                                boolean isAllocated = false;
                                // The status comparison ignores case, and a null status counts as
                                // not allocated.
                                if (srvceEnt.getEntityStatus() != null && srvceEnt.getEntityStatus().equalsIgnoreCase("Allocated")) {
                                    isAllocated = true;
                                }
                                // Every reason is stamped with the status the entity moves to.
                                // With checkBlueStar(), an allocated order gives DispatchAccepted
                                // and any other gives DispatchRejected. Without it, every reason
                                // gets Stop Work, and the type is always ServiceOrder.
                                for (Reason reason : reasonsList) {
                                    if (checkBlueStar()) {
                                        if (isAllocated) {
                                            reason.setEntityStatus("DispatchAccepted");
                                        } else {
                                            reason.setEntityStatus("DispatchRejected");
                                        }
                                    } else {
                                        reason.setEntityStatus("Stop Work");
                                    }
                                    reason.setEntityType("ServiceOrder");
                                }
                                // An allocated order under checkBlueStar() goes through
                                // soTechRejectWithReasons. The other two paths set the entity
                                // status themselves and send the whole entity with actionName
                                // "reject".
                                if (checkBlueStar()) {
                                    if (isAllocated) {
                                        soTechRejectWithReasons(reasonsList);
                                    } else {
                                        srvceEnt.setEntityStatus("DispatchRejected");
                                        srvceEnt.setReasons(reasonsList);
                                        // actionName is set before the send, so it is in place
                                        // when sendAndSaveInfo runs.
                                        actionName = "reject";
                                        sendAndSaveInfo(getGson().toJson(srvceEnt));
                                    }
                                } else {
                                    srvceEnt.setEntityStatus("Stop Work");
                                    srvceEnt.setReasons(reasonsList);
                                    actionName = "reject";
                                    sendAndSaveInfo(getGson().toJson(srvceEnt));
                                }
                            }
                        }
                    }
                }
                break;
            // Reasons returned for cancelling the service order
            case 22188:
                if (resultCode == Activity.RESULT_OK) {
                    // The group name for SERVICE_ORDER chooses between CancelRequest and
                    // Cancelled; a null name counts as neither SDH nor SDE.
                    String reqRole=Utils.getInstance().getGroupName(this,"SERVICE_ORDER");
                    if (data.getExtras() != null) {
                        if (data.getExtras().containsKey("reasons")) {
                            if (data.getStringExtra("reasons") != null) {
                                ArrayList<Reason> reasonsList = getGson().fromJson(data.getStringExtra("reasons"),
                                        new TypeToken<ArrayList<Reason>>() {
                                        }.getType());
                                ServiceEntity srvceEntCancelAction = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                                // Under checkBlueStar(), the groups SDH or SDE, in any case, give
                                // CancelRequest and every other group gives Cancelled. Without it,
                                // each reason keeps its status and only the type is set.
                                for (Reason reason : reasonsList) {
                                    if (checkBlueStar()) {
                                        if(reqRole!=null&&(reqRole.equalsIgnoreCase("SDH")||reqRole.equalsIgnoreCase("SDE"))){
                                            reason.setEntityStatus("CancelRequest");
                                        }else {
                                            reason.setEntityStatus("Cancelled");
                                        }
                                    }
                                    reason.setEntityType("ServiceOrder");
                                }
                                // Without checkBlueStar(), the entity status is left as it was,
                                // but the reasons and the "Cancelled" action name are still sent.
                                if (checkBlueStar()) {
                                    if(reqRole!=null&&(reqRole.equalsIgnoreCase("SDH")||reqRole.equalsIgnoreCase("SDE"))){
                                        srvceEntCancelAction.setEntityStatus("CancelRequest");
                                    }else {
                                        srvceEntCancelAction.setEntityStatus("Cancelled");
                                    }

                                }
                                srvceEntCancelAction.setReasons(reasonsList);
                                actionName = "Cancelled";
                                sendAndSaveInfo(getGson().toJson(srvceEntCancelAction));
                            }
                        }
                    }
                }
                break;
            // Picked or captured attachments
            case 45254:
                if (resultCode == Activity.RESULT_OK) {
                    // Results come either as a ClipData of one or more picks or as a single data
                    // Uri. With neither, the photo file prepared by AttachmentManager is used
                    // instead.
                    if (data != null && data.getData() != null || (data != null && data.getClipData() != null)) {
                            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                                for (int i = 0; i < data.getClipData().getItemCount(); i++) {

                                    String fType = FileUtils.getFileExtension(ServiceOrder_template_so.this, data.getClipData().getItemAt(0).getUri());
                                    // A single pick that is a png, jpg, jpeg, gif or bmp, in any
                                    // case, goes to the image editor when
                                    // FEATURE_SHOW_DATE_TIME_ON_IMAGE is included. Every other
                                    // pick, and every item of a multi-item ClipData, is fetched
                                    // and uploaded directly.
                                    if (data.getClipData().getItemCount() == 1 && fType != null && (fType.equalsIgnoreCase("png") || fType.equalsIgnoreCase("jpg") || fType.equalsIgnoreCase("jpeg") || fType.equalsIgnoreCase("gif") || fType.equalsIgnoreCase("bmp"))) {
                                        File f = FileUtils.getFile(ServiceOrder_template_so.this, data.getClipData().getItemAt(0).getUri());
                                        String filePath = "";
                                        // When no File can be resolved, the Uri's own string is
                                        // handed to the editor; otherwise a file Uri is built from
                                        // the File.
                                        if (f == null) {
                                            FileUtils.getFile(ServiceOrder_template_so.this, data.getClipData().getItemAt(0).getUri());
                                            filePath = data.getData().toString();
                                        } else {
                                            filePath = Uri.fromFile(f).toString();
                                        }
                                        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_SHOW_DATE_TIME_ON_IMAGE")) {
                                            // The editor writes to a newly created image file and
                                            // is started with request code 1009. The date-time
                                            // pattern of the current locale is passed along.
                                            EditImageActivity.start(ServiceOrder_template_so.this, filePath,
                                                    Uri.fromFile(FileUtils.createImageFile(ServiceOrder_template_so.this)).toString(), true, DateFormatManager.getDateTimeFormatForLocale(this).toPattern(), 1009);
                                        }
                                    } else {
                                        AttachmentManager.getInstance().fetchAttachment(ServiceOrder_template_so.this, data.getClipData().getItemAt(i).getUri(),
                                                new AttachmentListener() {
                                                    @Override
                                                    public void onAttachmentFetchingStarted() {

                                                    }

                                                    @Override
                                                    public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                                                        // Only files whose getFileSize() is under 50 are
                                                        // uploaded; larger ones only show the size warning
                                                        // with that size.
                                                        if (details.getFileSize() < 50) {
                                                            uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                                                        } else {
                                                            Utils.getInstance().showAttachmentSizeWarning(ServiceOrder_template_so.this, details.getFileSize());
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } else {
                                if (data.getData() != null) {
                                    try {
                                        String fType = FileUtils.getFileExtension(ServiceOrder_template_so.this, data.getData());
                                        // This is the same extension check as for ClipData. Images
                                        // always open the editor, and the locale date-time pattern
                                        // is passed only when FEATURE_SHOW_DATE_TIME_ON_IMAGE is
                                        // included.
                                        if (fType != null && (fType.equalsIgnoreCase("png") || fType.equalsIgnoreCase("jpg") || fType.equalsIgnoreCase("jpeg") || fType.equalsIgnoreCase("gif") || fType.equalsIgnoreCase("bmp"))) {
                                            FileUtils.getPath(ServiceOrder_template_so.this, data.getData());
                                            File f = FileUtils.getFile(ServiceOrder_template_so.this, data.getData());
                                            String filePath = "";
                                            if (f == null) {
                                                FileUtils.getFile(ServiceOrder_template_so.this, Uri.parse(data.getData().getPath()));
                                                filePath = data.getData().toString();
                                            } else {
                                                filePath = Uri.fromFile(f).toString();
                                            }
                                            if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_SHOW_DATE_TIME_ON_IMAGE")) {
                                                EditImageActivity.start(ServiceOrder_template_so.this, filePath,
                                                        Uri.fromFile(FileUtils.createImageFile(ServiceOrder_template_so.this)).toString(),true, DateFormatManager.getDateTimeFormatForLocale(this).toPattern(), 1009);
                                            } else {
                                                EditImageActivity.start(ServiceOrder_template_so.this, filePath,
                                                        Uri.fromFile(FileUtils.createImageFile(ServiceOrder_template_so.this)).toString(), 1009);
                                            }
                                        } else {
                                            // Non-image files are fetched from the whole result
                                            // Intent rather than from its Uri alone.
                                            AttachmentManager.getInstance().fetchAttachment(ServiceOrder_template_so.this, data,
                                                    new AttachmentListener() {
                                                        @Override
                                                        public void onAttachmentFetchingStarted() {

                                                        }

                                                        @Override
                                                        public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                                                            if (details.getFileSize() < 50) {
                                                                uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                                                            } else {
                                                                Utils.getInstance().showAttachmentSizeWarning(ServiceOrder_template_so.this, details.getFileSize());
                                                            }
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                    } else {
                        // The photo is fetched from AttachmentManager's prepared file only when
                        // that file exists.
                        if (AttachmentManager.getInstance().getImageFile() != null && AttachmentManager.getInstance().getImageFile().exists()) {
                            try {
                                fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                            } catch (Exception e) {
                                fetchAttachment(AttachmentManager.getInstance().getMakePhotoUri());
                            }
                        }
                    }
                }
                break;
            // Edited image returned from the image editor
            case 1099:
                // The edited image comes back as a Uri string under "extra_output"; without it
                // nothing is uploaded.
                if (data != null && data.getStringExtra("extra_output") != null) {
                    AttachmentManager.getInstance().fetchAttachment(ServiceOrder_template_so.this, Uri.parse(data.getStringExtra("extra_output")),
                            new AttachmentListener() {
                                @Override
                                public void onAttachmentFetchingStarted() {

                                }

                                @Override
                                public void onAttachmentFetchingCompleted(AttachmentDetails details) {
                                    if (details.getFileSize() < 50) {
                                        uploadAttachment(details.getFile_path(), details.getBytes(), details.getFileName(), details.getFileExtension());
                                    } else {
                                        Utils.getInstance().showAttachmentSizeWarning(ServiceOrder_template_so.this, details.getFileSize());
                                    }
                                }
                            });
                }
                break;
            // Customer signature image
            case 2018:
                if(data!=null){
                        byte[] byteArray = data.getByteArrayExtra("imageBytes");
                        // The upload name is the text before the first dot,
                        // "CustomerSignatureImage", and "jpg" is passed separately as the
                        // extension.
                        bitmapManager.uploadBitmap(ServiceOrder_template_so.this,byteArray, "CustomerSignatureImage.jpg".substring(0,"CustomerSignatureImage.jpg".indexOf(".")),"jpg" , new BitmapUploadListener() {
                            @Override
                            public void onBitmapUploadTaskStarted() {
                            }
                            @Override
                            public void OnBitmapUploadTaskCompleted(MizeResponse response) {
                                if(response!=null){
                                    // Only a meta status of SUCCESS, in any case, updates the
                                    // entity. Otherwise any app messages are joined one per line
                                    // into an Info dialog.
                                    if(response.getMeta() !=null && response.getMeta().getStatus() !=null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
                                        Gson gson = getGson();
                                        String custimage = gson.toJson(response.getItems().get(0));
                                        try{
                                            JSONObject jsonObject = new JSONObject(custimage);
                                            // The entity and domUtils are rebuilt from the current
                                            // JSON before the signature is applied to it.
                                            serviceOrder = gson.fromJson(domObjJSonString,ServiceEntity.class);
                                            domUtils = MZDomainUtils.getInstance(domObjJSonString);
                                            // The signature always sits at index 0: an existing
                                            // first attachment is overwritten with the new name,
                                            // URL and type, otherwise a new attachment is inserted
                                            // at the front.
                                            if(serviceOrder.getAttachments().size() > 0){
                                                serviceOrder.getAttachments().get(0).setName(jsonObject.getString("fileName"));
                                                serviceOrder.getAttachments().get(0).setUrl(jsonObject.getString("generatedFileName"));
                                                serviceOrder.getAttachments().get(0).setType("CustomerSignature");
                                            }
                                            else {
                                                EntityAttachment attchment = new EntityAttachment();
                                                attchment.setName(jsonObject.getString("fileName"));
                                                attchment.setUrl(jsonObject.getString("generatedFileName"));
                                                attchment.setType("CustomerSignature");
                                                serviceOrder.getAttachments().add(0,attchment);
                                            }
                                            domObjJSonString = gson.toJson(serviceOrder);
                                            sendAndSaveInfo(domObjJSonString);
                                        }
                                        catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(response.getMeta()!=null&&response.getMeta().getAppMessages()!=null&&response.getMeta().getAppMessages().size()>0){
                                        String msg = "";
                                        for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                            msg += response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                        }
                                        CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "Info", msg, "Ok");
                                    }
                                }
                                }
                        });
                }
                break;
        }
        // The parent class receives every result after the cases above, including request codes
        // not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
