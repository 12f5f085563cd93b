package com.selvimex.service.serviceorder.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.couchbase.lite.Document;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.contact.ContactHandler;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.service.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import models.UserSessionInfo;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import com.selvimex.common.EntityLockAsyncTaskPost;
import com.selvimex.common.RetrieveEntityRelationsAsyncTaskPost;
import com.selvimex.domain.relatedentity.EntityRelationHelper;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import com.selvimex.domain.common.EntityAddressPhone;
import com.selvimex.dywidgets.MZDyUtils;
import com.selvimex.widget.MZSelector;
import java.util.Iterator;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.bumptech.glide.Glide;
import com.selvimex.dyadapters.CardsPagerAdapter;
import java.text.ParseException;
import android.app.Activity;
import android.app.ProgressDialog;
import com.google.gson.Gson;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.GetEntityDetailsAsyncPost;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.common.TechnicianActivitySaveAsync;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.voc.VocForm;
import com.selvimex.dywidgets.FeedbackFormCreateAsyncTask;
import android.view.MenuInflater;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import android.os.ResultReceiver;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntityScheduleEvent;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.web.MizeAsyncTask;
import com.selvimex.common.ServiceOrderSaveAsyncTaskPost;
import com.selvimex.domain.serviceentity.ServiceEntityRequestLabor;
import com.selvimex.domain.serviceentity.ServiceEntityRequestOther;
import com.selvimex.service.serviceorder.asynctask.SOCreateInspAsyncTaskPost;
import com.selvimex.domain.form.CriteriaList;
import com.selvimex.domain.form.EntityXRefRequest;
import com.selvimex.domain.form.Locale;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GetProductInfoAsyncTaskPost;
import com.selvimex.common.ProductInformationServiccePolicyAsyncTaskPost;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.product.ProductSerial;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import android.location.Location;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selvimex.androidutils.gpstracker.LatLong;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.service.serviceorder.asynctask.PdfDownloadAsyncTaskPost;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.androidutils.FileManager.FileUtils;
import com.selvimex.androidutils.attachments.AttachmentDetails;
import com.selvimex.androidutils.attachments.AttachmentListener;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.common.EntityAttachment;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import java.io.File;
import android.view.KeyEvent;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.dywidgets.MZButton;
import com.selvimex.dywidgets.MZEditTextWithButton;
import com.selvimex.dywidgets.MZEditTextWithLable;
import com.selvimex.dywidgets.MZMetaSignatureView;
import com.selvimex.dywidgets.MZRatingView;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import java.util.Date;
import org.apache.commons.io.FilenameUtils;

/*
 * Service order screen: menu handling for offline use, lock acquisition,
 * completed-order figures, view-only and technician access rules, and the
 * technician activity status posted to the server.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    TextView timerText;
    public String tempOfflineNewFormID = null;

    HashMap<String, String>  techStatusMap = new HashMap<>();
    int secIndex, sgInd ;
    boolean feedBackSubmitClicked;
    private SharedPreferences user_preferences;
    private SharedPreferences.Editor editor;
    private boolean isHelathCheckEnabled;
    private List<String> removeKeys;
    EntitySchedule respSchedule = null;
    private boolean isHPClient = false;
    private Handler handler = new Handler();
    Calendar calendar = Calendar.getInstance();
    long timerPrefValue = -1;
    String timerPrefKey = "";
    private final int SELFIE_CODE = 45254;
    private Timer timer;
    private TimerTask timerTask;

    private void initializeOfflineMenu(Menu menu) {
        // Both items must be looked up before hideItemsInOffline, because checkNDisplayOptions
        // sets their visibility.
        menu_completed = menu.findItem(R.id.menu_offline_completed);
        menu_incompleted = menu.findItem(R.id.menu_offline_incomplete);
        hideItemsInOffline(menu);

    }

    private void hideItemsInOffline(Menu menu) {
        // When offline, every item except save is hidden. The completed/incomplete items are then
        // set by checkNDisplayOptions, whether the device is online or offline.
        if (!ConnectionManager.getInstance().isInternetAvailable(this)) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() != R.id.mode_save) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }

        checkNDisplayOptions(serviceOrder, "SB_SERVICE_ORDER");
    }

    public void checkNDisplayOptions(ServiceEntity serviceOrder, String entityCode) {
        // The completed/incomplete items appear only when this entity is enabled for offline use
        // and there is no connection. In every other case both are hidden.
        if(CouchbaseHandler.getInstance().isOfflineEnableForSB(this , entityCode) &&
                !ConnectionManager.getInstance().isInternetAvailable(this)) {
            if (serviceOrder != null && serviceOrder.getEntityCode() != null) {
                Document existingDoc = CouchbaseHandler.getInstance().getDocumentIfExist(serviceOrder.getEntityCode() , entityCode);
                // A stored document marked SyncReady shows the incomplete item. An unmarked or
                // missing document shows the completed item.
                if (existingDoc != null && (Boolean) existingDoc.getProperty("SyncReady")) {
                    menu_incompleted.setVisible(true);
                    menu_completed.setVisible(false);
                } else {
                    menu_incompleted.setVisible(false);
                    menu_completed.setVisible(true);
                }
            } else {
                menu_incompleted.setVisible(false);
                menu_completed.setVisible(false);
            }
        }else {
            menu_incompleted.setVisible(false);
            menu_completed.setVisible(false);
        }
    }

    MenuItem menu_completed, menu_incompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SB_NAME must be set before the group name lookup below, which uses it.
        SB_NAME = "SERVICE_ORDER";
        // These keys are consumed by checkForTechStatusActive when it cleans the domain JSON.
        removeKeys = new ArrayList<>();
        removeKeys.add("saveStatus");
        removeKeys.add("");
        removeKeys.add("0.00");

        String helathChkEnable = CommonUtilities.getInstance().getAppPropertiesValueByUsingKey(this, "helathCheckEnabled");
        String grpName = Utils.getInstance().getGroupName(this, SB_NAME);
        // Health check is on only when the property is "true" (case-insensitive, trimmed) and the
        // user's group is technician, SDE or SDH.
        if(helathChkEnable != null && helathChkEnable.trim().equalsIgnoreCase("true") && (grpName != null && (grpName.equalsIgnoreCase("technician") ||
                grpName.equalsIgnoreCase("SDE") || grpName.equalsIgnoreCase("SDH")))) {
            isHelathCheckEnabled = true;
        }

        serviceOrder = getGson().fromJson(MZDataController.getInstance().getServiceOrderDomain(), ServiceEntity.class);

        if(AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_HP_CLIENT")){
            isHPClient = true;
        }

        // For the BLUESTAR tenant, extn01Code is always "Retailer". An extension is created when
        // the order has none.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR") && serviceOrder != null){
            if(serviceOrder.getExtension() != null){
                if(serviceOrder.getExtension().getExtn01Code() == null || !serviceOrder.getExtension().getExtn01Code().equalsIgnoreCase("Retailer")){
                    serviceOrder.getExtension().setExtn01Code("Retailer");
                }
            }else{
                EntityExtension extension = new EntityExtension();
                extension.setExtn01Code("Retailer");
                serviceOrder.setExtension(extension);
            }
        }

        // Unsaved orders with no entity code get the id "New ", which has a trailing space.
        if(serviceOrder != null){
            if(serviceOrder.getEntityCode() != null)
                entityId = serviceOrder.getEntityCode();
            else
                entityId = "New ";
            entityStatus = serviceOrder.getEntityStatus();

        }

        // MODE: 5 new, 4 edit, 3 view only
        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else {
            // Completed, cancelled and pending orders open in view-only mode. Every other status
            // opens for editing.
            if (serviceOrder != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("cancelled")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))) {
                MODE = Constants.VIEW_MODE_CONSTATNT;
            } else {
                MODE = Constants.EDIT_MODE_CONSTATNT;
            }
        }

        // The organization-type xrefs are fetched only once and cached on ContactHandler when the
        // call completes.
        if(ContactHandler.getInstance().getUserOrganizationTypeXrefResultList() == null){
            EntityXrefListener entityXrefListener = new EntityXrefListener() {
                @Override
                public void onEntityXrefCompleted(MizeResponse result) {

                }

                @Override
                public void onEntityXrefCompleted(List<EntityXRefResult> xrefResults) {
                    ContactHandler.getInstance().setUserOrganizationTypeXrefValues(xrefResults);
                }
            };

            ContactHandler.getInstance().doXrefServiceforUserOrganizationTypeValues(this,entityXrefListener);
        }

        // Forces view-only mode before super.onCreate runs. The check repeats at the end of
        // onCreate.
        if (AccessControlManager.getInstance().isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))) {
            MODE = Constants.VIEW_MODE_CONSTATNT;
        }

        // MODE, SB_NAME, serviceOrder, entityId and entityStatus are all set before super.onCreate
        // runs. MODE is then worked out again below from the same rules plus the BLUESTAR ones.
        super.onCreate(savedInstanceState);

        try{

            // If the session time zone cannot be read, the calendar keeps the device default zone.
            calendar.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(this).getTimezone()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Only saved orders, which have an id, are recorded in the recents list.
        if(serviceOrder != null && serviceOrder.getId() != null) {
            OfflineDataHelper helper = new OfflineDataHelper();
            helper.saveOrUpdateToRecents(this, "" + serviceOrder.getId(), "SB_SERVICE_ORDER", OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(),
                    domObjJSonString, serviceOrder.getCreatedDate(), serviceOrder.getUpdatedDate());
        }

        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else {
            if (serviceOrder != null && serviceOrder.getEntityStatus() != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("completed") || serviceOrder.getEntityStatus().equalsIgnoreCase("cancelled")||serviceOrder != null && serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))) {
                MODE = Constants.VIEW_MODE_CONSTATNT;
            } else {
                // BLUESTAR: an SO whose dispatch was rejected by the retailer is read-only,
                // unless the user is in the company group or is an SDE
                if(checkBlueStar() && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected")
                        && !Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("company") &&
                        (CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode() == null
                                || !CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode().equalsIgnoreCase("sde"))){

                    MODE = Constants.VIEW_MODE_CONSTATNT;
                }else {
                    MODE = Constants.EDIT_MODE_CONSTATNT;
                }
            }
        }

        // On BLUESTAR, technicians cannot edit an order that is awaiting customer approval.
        if(checkBlueStar() && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("CustomerApprovalAwaited")
                && isTechnician(this)){
            MODE = Constants.VIEW_MODE_CONSTATNT;
        }

        // An entity lock is requested only in edit mode. New orders and view-only orders never
        // take a lock.
        if (MODE == Constants.EDIT_MODE_CONSTATNT) {

            assignEntityLockValues();
        }

        //Edax Branding Special Instructions
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax") &&
                MODE != Constants.NEW_MODE_CONSTATNT && serviceOrder != null && serviceOrder.getReasons() != null && serviceOrder.getReasons().size() > 0) {
            // Only the first reason is checked for the special-instructions type.
            if (serviceOrder.getReasons().get(0).getReasonType().equalsIgnoreCase("Special-Instructions")) {
                showSpecialInstructions();
            }
        }

        // ERR_MAP carries a JSON map of AppMessage by key. When it is absent or null, the current
        // errorMsgMap is kept.
        if (getIntent().getExtras().containsKey("ERR_MAP")) {

            if(getIntent().getStringExtra("ERR_MAP") != null){
                errorMsgMap = getGson().fromJson(getIntent().getStringExtra("ERR_MAP"), new TypeToken<Map<String, AppMessage>>() {
                }.getType());
            }
        }

        setErrorMsgMap(errorMsgMap);
        updateErrorCount(getErrorMsgMap());
        errorCountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getErrorMsgMap() != null && getErrorMsgMap().size() > 0) {

                    // The dialog gets a copy, so the stored error map is not the object handed to
                    // showErrorList.
                    HashMap<String, AppMessage> modifiedErrorMap = new HashMap<String, AppMessage>();
                    modifiedErrorMap.putAll(getErrorMsgMap());

                    showErrorList(ServiceOrder_template_so.this,modifiedErrorMap);
                }
            }
        });


        if(serviceOrder != null && serviceOrder.getId() != null){
            retrieveRelatedEntityDetails("" + serviceOrder.getId(), serviceOrder.getEntityType());
        }

        // Show the SO payout details if the SO is completed
        if(serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("completed")){
            ll_so_complted_views.setVisibility(View.VISIBLE);
            rsCard.setVisibility(View.VISIBLE);
            payoutCard.setVisibility(View.VISIBLE);

            // The payout shows 0 until the extension supplies a value in extn06Long.
            payoutValueText.setText(getLargeText("0"));

            if(serviceOrder.getExtension() != null){
                // Each figure is in seconds and is formatted as a time. A null value leaves that
                // field's text unchanged.
                if(serviceOrder.getExtension().getExtn03Long() != null){
                    rtValueText.setText(CommonUtilities.getInstance().getTimeFromSecs(serviceOrder.getExtension().getExtn03Long()));
                }
                if(serviceOrder.getExtension().getExtn08Long() != null){
                    rsValueText.setText(CommonUtilities.getInstance().getTimeFromSecs(serviceOrder.getExtension().getExtn08Long()));
                }
                if(serviceOrder.getExtension().getExtn04Long() != null){
                    tatCount.setText(CommonUtilities.getInstance().getTimeFromSecs(serviceOrder.getExtension().getExtn04Long()));
                }
                if(serviceOrder.getExtension().getExtn06Long() != null){
                    payoutValueText.setText(getLargeText(""+serviceOrder.getExtension().getExtn06Long()));
                }

            }

        }else{
            // Only the two cards are hidden here. ll_so_complted_views keeps its visibility from
            // the layout.
            rsCard.setVisibility(View.GONE);
            payoutCard.setVisibility(View.GONE);
        }

        // The timer preference key is "SO_" followed by the order id, for example "SO_1024".
        if(isHPClient) {
            timerPrefKey = "SO_" + serviceOrder.getId();
            checkForTechStatusActive();
        }

        UserSessionInfo username = CommonUtilities.getInstance().getUserSessionInfo(this);

        // BLUESTAR technicians get view-only mode when the order has no schedules, or when any
        // schedule belongs to a different user. User ids are compared as strings. If the session
        // id is null, only an empty schedule list forces view-only.
        if(checkBlueStar() && isTechnician(this)){

            if(serviceOrder != null && serviceOrder.getSchedules() != null && serviceOrder.getSchedules().size() > 0){
                for(EntitySchedule schedule : serviceOrder.getSchedules()){
                    if(username.getId() != null && schedule.getUserId() != null && !schedule.getUserId().toString().equals(username.getId())){
                        MODE = Constants.VIEW_MODE_CONSTATNT;
                    }
                }
            }else{
                MODE = Constants.VIEW_MODE_CONSTATNT;
            }

        }else{
            // Other users with the AM or RM type code always get view-only mode.
            if(username != null && username.getTypeCode() != null && (username.getTypeCode().equalsIgnoreCase("AM") || username.getTypeCode().equalsIgnoreCase("RM"))){
                MODE = Constants.VIEW_MODE_CONSTATNT;
            }
        }

        // The view-only roles are checked again here because the MODE assignments after
        // super.onCreate can set MODE back to 4. This last check must stay the final assignment.
        if (AccessControlManager.getInstance().isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))) {
            MODE = Constants.VIEW_MODE_CONSTATNT;
        }

    }

    private void checkForTechStatusActive() {
        try{
            // The keys in removeKeys are stripped from the JSON. The result is written back to
            // domObjJSonString, so every later parse of that string sees the stripped form. If
            // parsing fails, the string is left as it was.
            JSONObject jsonData = new JSONObject(domObjJSonString);
            jsonData = removeObjectFromJson(jsonData, removeKeys);
            domObjJSonString = jsonData.toString();
        }catch (Exception e){e.printStackTrace();}

        ServiceEntity entity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

        // The responsible schedule is loaded only once. If it is still null afterwards, the
        // activity below is posted with no fields set.
        if(respSchedule == null){
            updateRespSch();
        }

        ResourceActivity activity = new ResourceActivity();

        if(respSchedule != null && entity != null) {
            ResourceDefinition definition = new ResourceDefinition();
            definition.setCode(respSchedule.getResourceCode());
            definition.setId(respSchedule.getResourceId());
            activity.setResourceDefinition(definition);
            activity.setScheduleCode(respSchedule.getCode());
            activity.setUserId(respSchedule.getUserId() + "");
            activity.setUserName(respSchedule.getResourceDisplayName());
            activity.setEmail(respSchedule.getEmail());

            String type = "";

            // Each check maps a schedule status to an activity type. A status matching none of
            // them leaves the type as an empty string.
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-In")) {
                type = "Clock In";
            }
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-out")) {
                type = "Clock Out";
            }
            if (respSchedule.getStatus().equalsIgnoreCase("Travelling")) {
                type = "Travel";
            }

            if (respSchedule.getStatus().equalsIgnoreCase("Break")) {
                type = "Break";
            }

            activity.setType(type);
            activity.setEntityId(entity.getId());
            activity.setEntityCode(entity.getEntityCode());
            activity.setEntityType(entity.getEntityType());
            activity.setEntityStatus(entity.getEntityStatus());

            if (entity.getEntityLockInfo() != null) {
                EntityLock lock = entity.getEntityLockInfo();
                // The posted lock is marked as held ("Y"), the same as in
                // entityLockAsyncTaskListenerSE.
                lock.setHoldLock("Y");
                activity.setEntityLockInfo(lock);
            }
        }

        String postAct = getGson().toJson(activity);

        if(postAct != null && postAct.length() > 0) {
            Bundle actBundle = new Bundle();
            actBundle.putString("URL", "/resourceActivity/active");
            actBundle.putString("postString", postAct);
            new GenericPostDataAsyncTaskPost(this, actBundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    Log.e("DONE", String.valueOf(result));
                    try {
                        if (result != null) {
                            // A response without meta changes neither layout. Any status other
                            // than SUCCESS shows the start layout.
                            if (result.getMeta() != null) {
                                if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    showTechStartedLayout();
                                } else {
                                    showTechStartLayout();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {

                }
            }).execute();
        }
    }

    AsyncTaskListener entityLockAsyncTaskListenerSE = new AsyncTaskListener() {
        @Override
        public void OnTaskStarted() {
        }

        @Override
        public void OnTaskCompleted(MizeResponse result) {
            try {
                if (result != null && result.getMeta() != null) {

                    setErrorMsgMap(updateErrorMsgMap(result.getMeta().getAppMessages()));

                    if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                        JSONObject jsonObject = new JSONObject(getGson().toJson(result.getItems().get(0)));
                        isSelfAcquiredEntityLock = true;

                        entityLockedToken = jsonObject.getString("lockToken");
                        entityLockInfo = getGson().fromJson(jsonObject.getString("entityLockInfo"), EntityLock.class);
                        entityLockInfo.setHoldLock("Y");

                        // The lock info is written into domObjJSonString, and serviceOrder is then
                        // rebuilt from that string, so the two copies hold the same lock.
                        ServiceEntity modifiedSe = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                        modifiedSe.setEntityLockInfo(entityLockInfo);

                        domObjJSonString = getGson().toJson(modifiedSe);
                        serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);

                    } else {
                        setErrorMsgMap(updateErrorMsgMap(result.getMeta().getAppMessages()));
                        String statusMsg = "";
                        // The short descriptions are joined with one newline after each, for
                        // example "A\nB\n", and shown as the dialog body.
                        for (int i = 0; i < result.getMeta().getAppMessages().size(); i++) {
                            statusMsg += result.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                        }

                        // Only a failure whose message text contains "locked" switches the screen
                        // to view-only and redraws the menu and UI. Any other failure only updates
                        // the error map.
                        if (statusMsg.contains("locked")) {
                            CommonUtilities.getInstance().showDialog(entityDialogContext, "", getResources().getString(R.string.lock_failed_heading), statusMsg, "OK");
                            isOutsideEntityLock = true;
                            MODE = Constants.VIEW_MODE_CONSTATNT;
                            invalidateOptionsMenu();
                            udateUIForStaus();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnTaskInProgress(int progress) {
        }
    };

    ServiceEntity curSE = null;
    String model = null;
    private AppCompatActivity entityDialogContext;

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The flag lets only the first click through. Nothing in this class sets it back to
            // false.
            if (!feedBackSubmitClicked) {
                feedBackSubmitClicked = true;
                performButtonClick(v);
            }
        }
    };


    Dialog feedbackAlertDialog = null;
    LinearLayout feedbackContainer = null;


    // ************************ TECHNICIAN STOP TIMER ***************************

    private void stopResourceActivity() {
        try {
            // Strips the keys in removeKeys from the domain JSON before it is parsed. If this
            // fails, domObjJSonString keeps its old value and the exception is only printed. The
            // stripped string is also what gets stored on success.
            String jsonStr = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();
            domObjJSonString = jsonStr;
        } catch (Exception r) {
            r.printStackTrace();
        }

        ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

        // updateRespSch may still leave respSchedule null. In that case re is posted without
        // schedule or entity fields.
        if (respSchedule == null) {
            updateRespSch();
        }

        ResourceActivity re = new ResourceActivity();

        if (respSchedule != null && serviceEntity != null) {
            ResourceDefinition resourceDef = new ResourceDefinition();
            resourceDef.setCode(respSchedule.getResourceCode());
            resourceDef.setId(respSchedule.getResourceId());
            re.setResourceDefinition(resourceDef);
            re.setScheduleCode(respSchedule.getCode());
            re.setUserId("" + respSchedule.getUserId());
            re.setUserName(respSchedule.getResourceDisplayName());
            re.setEmail(respSchedule.getEmail());
            // End date is a two-digit month and day plus a four-digit year, taken from the device
            // clock in its default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            String currentDate = sdf.format(Calendar.getInstance().getTime());
            System.out.println("jdoe_end date: "+currentDate);

            re.setEndDate(currentDate);

            // Maps the schedule status to the activity type, ignoring case. A status matching none
            // of the four values leaves the type as an empty string.
            String statusForNimsoft = "";
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-In"))
                statusForNimsoft = "Clock In";
            if (respSchedule.getStatus().equalsIgnoreCase("Clocked-out"))
                statusForNimsoft = "Clock Out";
            if (respSchedule.getStatus().equalsIgnoreCase("Travelling"))
                statusForNimsoft = "Travel";
            if (respSchedule.getStatus().equalsIgnoreCase("Break"))
                statusForNimsoft = "Break";

            re.setType(statusForNimsoft);
            re.setEntityId(serviceEntity.getId());
            re.setEntityCode(serviceEntity.getEntityCode());
            re.setEntityType(serviceEntity.getEntityType());
            re.setEntityStatus(serviceEntity.getEntityStatus());

            // Reuses the entity's own lock info with holdLock set to "Y", the same flag sent by
            // performEntityLockOperation. This changes the lock object of the freshly parsed
            // serviceEntity in place.
            if(serviceEntity.getEntityLockInfo() != null) {
                EntityLock entityLock = serviceEntity.getEntityLockInfo();
                entityLock.setHoldLock("Y");
                re.setEntityLockInfo(entityLock);
            }
        }

        String postString = getGson().toJson(re);

        if (postString != null && postString.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/stopresourceActivity");
            bundle.putString("postString", postString);

            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    Log.e("DONE", String.valueOf(response));
                    if (response != null) {
                        try {
                            if (response.getMeta() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // Re-parses the stripped JSON and stores it in the shared
                                // controller before the dialog is shown. The relaunched screen
                                // then starts from the updated domain.
                                serviceEntityObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                                MZDataController.getInstance().setServiceOrderDomain(domObjJSonString);
                                CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Restarts this same screen with the original extras, the
                                        // new status, IS_NEW false, the updated meta JSON and the
                                        // first index. The zero transitions around startActivity
                                        // suppress the animation. finish() keeps only one copy on
                                        // the back stack.
                                        Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                        intent.putExtras(getIntent().getExtras());
                                        intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                        intent.putExtra("IS_NEW", false);
                                        intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                        intent.putExtra("MODE", MODE);
                                        intent.putExtra("CUR_SEL_IND", 0);
                                        overridePendingTransition(0,0);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int value) {
                }
            };

            GenericPostDataAsyncTaskPost asyncTask = new GenericPostDataAsyncTaskPost(this, bundle, asyncTaskListener);
            asyncTask.execute();
        }

    }

    private void showTechStartLayout() {
        LinearLayout statusLayout = findViewById(R.id.hpStartWorkLayout);
        Button startBtn = findViewById(R.id.startbtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTechDialog();
            }
        });

        statusLayout.setVisibility(View.VISIBLE);
    }

    private void showTechDialog() {
        // The switch below depends on this order: index 0 clocks in, 1 is break, 2 is travel.
        // Reordering the options means reordering the cases.
        CharSequence options[] = new CharSequence[]{"Work", "Break", "Travel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Actions");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        performSOClockIn();
                        break;

                    case 1:
                        performSOBreak();
                        break;

                    case 2:
                        performSOTravel();
                        break;

                    default:
                        break;
                }

                // Runs for every selection, including an index outside the three cases.
                initializeTimer();
            }
        });
        builder.create().show();
    }

    private void showTechStartedLayout() {
        LinearLayout statusLayout = findViewById(R.id.hpInworkOptionsLayout);
        Button stopBtn = findViewById(R.id.stop_btn);
        timerText = findViewById(R.id.techTimer);
        TextView techStatus = findViewById(R.id.techStatus);

        // Reads respSchedule without a null check, so a schedule must be set before this is
        // called. With the client flag set, a Clocked-In status is shown as "Work".
        if (respSchedule.getStatus() != null) {
            techStatus.setText(respSchedule.getStatus());
            if (isHPClient && respSchedule.getStatus().equalsIgnoreCase("Clocked-In")) {
                techStatus.setText("Work");
            }
        }

        statusLayout.setVisibility(View.VISIBLE);

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stoptimertask(view);
            }
        });

        startTimer();
    }

    private void assignEntityLockValues() {
        // The lock counts as self-acquired only when a token exists and is not blank after
        // trimming.
        if(serviceOrder != null && serviceOrder.getEntityLockInfo() != null
                && serviceOrder.getEntityLockInfo().getLockToken() != null
                && !serviceOrder.getEntityLockInfo().getLockToken().trim().isEmpty()) {

            isSelfAcquiredEntityLock = true;
            entityLockedToken = serviceOrder.getEntityLockInfo().getLockToken();
            entityLockInfo = serviceOrder.getEntityLockInfo();

        } else {
            if(serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getId().longValue() > 0) {
            }
        }
    }

    private void retrieveRelatedEntityDetails(String serviceOrderId, String entityType) {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                relEntityProgbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                relEntityProgbar.setVisibility(View.GONE);
                try {
                    // Only a failed or missing response, or an exception, resets the badge to "0".
                    // A successful response with no items, or with no relations, leaves the badge
                    // text unchanged.
                    if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if(response.getItems() != null) {
                            String strItemList = getGson().toJson(response.getItems());
                            if(strItemList != null) {
                                JSONArray entityRelationHelperList = new JSONArray(strItemList);
                                if(entityRelationHelperList.length() > 0) {
                                    // Only the relations of the first helper in the list are
                                    // counted.
                                    JSONObject jsonObj = entityRelationHelperList.getJSONObject(0);

                                    if(jsonObj != null) {
                                        EntityRelationHelper helper = getGson().fromJson(jsonObj.toString(),EntityRelationHelper.class);

                                        if(helper != null && helper.getRelations() != null && helper.getRelations().size() > 0) {
                                            textRelEntityCount.setText(getLargeText(""+helper.getRelations().size()));
                                        }
                                    }
                                }
                            }
                        }
                    } else { // showing default '0' in the badge..
                        textRelEntityCount.setText(getLargeText("0"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    textRelEntityCount.setText(getLargeText("0")); // showing default '0' in case of any exception in response
                }
            }

            @Override
            public void OnTaskInProgress(int value) {
            }
        };

        Bundle bundle = new Bundle();
        try {
            JSONObject requestObj = new JSONObject();

            requestObj.put("sourceEntityId", serviceOrderId);
            requestObj.put("sourceEntityType", entityType);

            bundle.putString("ENTITY_RELATION_STRING", requestObj.toString());

            RetrieveEntityRelationsAsyncTaskPost task = new RetrieveEntityRelationsAsyncTaskPost(this, bundle, asyncTaskListener);
            // Runs on the thread pool, so this request is not queued behind tasks started with
            // plain execute(), which run one at a time.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the special instructions of the service order in a full screen dialog with an OK button
     */
    private void showSpecialInstructions() {
        Dialog summaryDialog = new Dialog(this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_special_instruction, null);
        summaryDialog.setContentView(view);

        TextView txtInstructionHeader = (TextView) view.findViewById(R.id.instructionHeader);
        TextView txtInstructionDesc = (TextView) view.findViewById(R.id.instructionDesc);
        txtInstructionHeader.setText("SO# "+serviceOrder.getId()+" - Special Instructions");
        // Assumes serviceOrder is set and has at least one reason. Only the first reason's
        // description is shown.
        txtInstructionDesc.setText(serviceOrder.getReasons().get(0).getReasonDesc());
        TextView btnOK = (TextView) view.findViewById(R.id.btnOk);
        btnOK.setTypeface(typeFace);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryDialog.dismiss();
            }
        });

        // The back key does not close the dialog, but a touch outside it does.
        summaryDialog.setCancelable(false);
        summaryDialog.setCanceledOnTouchOutside(true);
        if (summaryDialog.getWindow() != null)
            summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
        summaryDialog.show();
    }

    @Override
    public void performEntityLockOperation(AppCompatActivity context, boolean acquire, boolean release) {
        // When the feature is off, nothing is sent and the activity is not finished, even for a
        // release.
        boolean isLockEnabled = AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_ENTITY_LOCK");

        if (isLockEnabled) {
            try {
                this.entityDialogContext = context;
                JSONObject entityObj = new JSONObject();
                entityObj.put("entityId", serviceOrder.getId());
                entityObj.put("entityType", serviceOrder.getEntityType());
                entityObj.put("entityCode", serviceOrder.getEntityCode());

                JSONObject entityLockInfo = new JSONObject();
                entityLockInfo.put("holdLock", "Y");

                entityObj.put("entityLockInfo", entityLockInfo);

                Bundle bundle = new Bundle();
                EntityLockAsyncTaskPost postTask = null;

                // If both flags are true, only the acquire request is made. The result goes to
                // entityLockAsyncTaskListenerSE, so that listener must be set first.
                if (acquire) {
                    // Entity status is sent only with an acquire request.
                    entityObj.put("entityStatus", serviceOrder.getEntityStatus());

                    bundle.putString("URL", "/entitylock/acquire");

                    postTask = new EntityLockAsyncTaskPost(this, entityObj.toString(), bundle, entityLockAsyncTaskListenerSE);
                    postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (release) {

                    if (serviceOrder.getEntityLockInfo() != null && serviceOrder.getEntityLockInfo().getLockToken() != null && !serviceOrder.getEntityLockInfo().getLockToken().isEmpty()) {
                        entityObj.put("lockToken", serviceOrder.getEntityLockInfo().getLockToken());

                        bundle.putString("URL", "/entitylock/release");

                        postTask = new EntityLockAsyncTaskPost(this, entityObj.toString(), bundle, new AsyncTaskListener() {
                            @Override
                            public void OnTaskStarted() {
                            }

                            @Override
                            public void OnTaskCompleted(MizeResponse response) {
                                // Finishes once the release call returns, whatever the response,
                                // including null.
                                finish();
                            }

                            @Override
                            public void OnTaskInProgress(int value) {
                            }
                        });
                        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // With no lock token there is nothing to release, so the screen closes at
                        // once.
                        finish();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the header, the cards and the technician action panels from serviceOrder. Each
     * later visibility rule overrides the earlier ones, so the order of the blocks below matters.
     */
    @Override
    public void udateUIForStaus() {
        customerAddress = getCustomerAddressString(serviceOrder);
        if (isOutsideEntityLock) {
            entityLockIconText.setVisibility(View.VISIBLE);
        } else {
            entityLockIconText.setVisibility(View.GONE);
        }

        // Runs before the technician logic because it may set respSchedule for Allocated or InWork
        // orders.
        updateSOStatusUI();

        totalAmountValueText.setText(getFormattedTotalSOAmount(serviceOrder));

        boolean isBluestar = Utils.getInstance().isAClient("bluestar");
        if (isBluestar) {
            if (MODE == Constants.NEW_MODE_CONSTATNT) {
                ll_so_lower_views.setVisibility(View.GONE);
            } else {
                ll_so_lower_views.setVisibility(View.VISIBLE);
            }
            // getScreenPosition(v) reads this tag in the click listener below to choose the
            // details screen.
            relatedEntitiesCard.setTag("Related");
        } else {
            relatedEntitiesCard.setTag("Related Entities");
        }
        relatedEntitiesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A technician whose order has no entity code goes to screen 5 instead of the
                // related-entities screen.
                if (Utils.getInstance().getGroupName(ServiceOrder_template_so.this,
                        "SERVICE_ORDER").equalsIgnoreCase("technician")) {
                    if (serviceOrder != null && serviceOrder.getEntityCode() != null && !serviceOrder.getEntityCode().isEmpty()) {
                        if (isBluestar) {
                            loadDetailsScreen(getScreenPosition(v), 0);
                        } else {
                            loadDetailsScreen(6, 0);
                        }
                    } else {
                        loadDetailsScreen(5, 0);
                    }
                } else {
                    if (isBluestar) {
                        loadDetailsScreen(getScreenPosition(v), 0);
                    } else {
                        loadDetailsScreen(6, 0);
                    }
                }

            }
        });

       

        soTimeReportedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBlueStar()) {
                    return;
                }
                if (Utils.getInstance().getGroupName(ServiceOrder_template_so.this,
                        "SERVICE_ORDER").equalsIgnoreCase("technician")) {
                    if (serviceOrder != null && serviceOrder.getEntityCode() != null && !serviceOrder.getEntityCode().isEmpty()) {
                        loadDetailsScreen(5, 0);
                    }
                } else {
                    loadDetailsScreen(7, 0);
                }
            }
        });

        if (isBluestar) {
            // matches() needs the whole status to equal one alternative, case-sensitively. "In
            // Work" or "inwork" therefore hides the card, while a null status leaves it visible.
            if (serviceOrder != null && serviceOrder.getEntityStatus() != null
                    && !serviceOrder.getEntityStatus().matches("MaterialPending|InWork|Cancelled|Completed")) {
                totalAmountCard.setVisibility(View.GONE);
            } else {
                totalAmountCard.setVisibility(View.VISIBLE);
            }

        }

        totalAmountCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBlueStar()) {
                    try {
                        // If the JSON fails to parse, domObjJSonString stays unchanged and
                        // serviceOrder is still rebuilt from it below.
                        domObjJSonString = removeObjectFromJson(
                                new JSONObject(domObjJSonString), removeKeys).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                    showTotalAmountDetailsDialog();
                }
            }
        });

        // The technician panels apply only to the technician group on a ServiceOrder entity.
        // Entity type and status are dereferenced here without null checks.
        if (Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("technician") && serviceOrder != null && serviceOrder.getEntityType().equalsIgnoreCase("ServiceOrder")) {
            if (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated")) {
                // For Allocated, an "Accepted" schedule shows the clock actions and any other
                // status shows accept/reject. If no schedule is found, the layouts keep their
                // current visibility.
                if (respSchedule == null) {
                    updateRespSch();
                }
                if (respSchedule != null) {
                    if (respSchedule.getStatus() != null && respSchedule.getStatus().trim().equalsIgnoreCase("Accepted")) {
                        acceptRejectOptionsLayout.setVisibility(View.GONE);
                        acceptedOptionsLayout.setVisibility(View.VISIBLE);
                        techStatusBadgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        acceptRejectOptionsLayout.setVisibility(View.VISIBLE);
                        acceptedOptionsLayout.setVisibility(View.GONE);
                        techStatusBadgeLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if ((serviceOrder != null && serviceOrder.getEntityStatus().equalsIgnoreCase("completed")) || serviceOrder.getEntityStatus().equalsIgnoreCase("rejected") || serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled") || serviceOrder.getEntityStatus().equalsIgnoreCase("draft")
                        || serviceOrder.getEntityStatus().equalsIgnoreCase("unallocated")) {
                    acceptRejectOptionsLayout.setVisibility(View.GONE);
                    acceptedOptionsLayout.setVisibility(View.GONE);
                    techStatusBadgeLayout.setVisibility(View.GONE);
                }

                // Both spellings of the in-work status are accepted.
                if (serviceOrder.getEntityStatus().equalsIgnoreCase("In Work") || serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                    if (respSchedule == null)
                        updateRespSch();

                    if (respSchedule != null) {
                        acceptRejectOptionsLayout.setVisibility(View.GONE);
                        acceptedOptionsLayout.setVisibility(View.VISIBLE);
                        techStatusBadgeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // MODE 3 hides both action layouts but leaves the status badge as decided above.
            if (MODE == Constants.VIEW_MODE_CONSTATNT) {
                acceptRejectOptionsLayout.setVisibility(View.GONE);
                acceptedOptionsLayout.setVisibility(View.GONE);
            }
        } else {
            acceptRejectOptionsLayout.setVisibility(View.GONE);
            acceptedOptionsLayout.setVisibility(View.GONE);
        }

        // This feature flag must stay after the status rules so that it overrides them.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_DISABLE_TECH_ACTIONS")) {
            acceptRejectOptionsLayout.setVisibility(View.GONE);
            acceptedOptionsLayout.setVisibility(View.GONE);
            techStatusBadgeLayout.setVisibility(View.GONE);
        }

        if (acceptedOptionsLayout.getVisibility() == View.VISIBLE) {
            loadAcceptedOptions(acceptedOptionsLayout);
        } else {

            // Fallback search for the current user's schedule. User ids are compared as strings,
            // ignoring case.
            if (respSchedule == null && serviceOrder != null) {
                List<EntitySchedule> schedules = serviceOrder.getSchedules();
                if (schedules != null && schedules.size() > 0) {
                    for (EntitySchedule schedule : schedules) {
                        if (schedule != null && schedule.getUserId() != null
                                && schedule.getUserId().toString()
                                .equalsIgnoreCase(CommonUtilities
                                        .getInstance()
                                        .getUserSessionInfo(
                                                ServiceOrder_template_so.this)
                                        .getId())
                                ) {
                            respSchedule = schedule;
                            break;
                        }
                    }
                }
            }

            if (!isHPClient) {
                if (!checkBlueStar()) {
                    // Starts at 00:00 so that a missing schedule shows zero. getDisplayTimeFromSec
                    // expects seconds.
                    reportedTimeText.setText(getLargeText("00:00"));

                    if (respSchedule != null) {
                        if (respSchedule.getTotalTime() != null) {
                            int rTIme = respSchedule
                                    .getTotalTime();
                            String techReportedTime = getDisplayTimeFromSec(rTIme);
                            reportedTimeText
                                    .setText(getLargeText(techReportedTime));

                        } else {

                            reportedTimeText
                                    .setText(getLargeText("00:00"));
                        }

                    }
                }
            }

        }
    }

    /**
     * Parses domObjJSonString afresh rather than reading serviceOrder. When checkBlueStar() is
     * true, the first schedule with any user is taken, whoever that user is.
     */
    public void updateRespSch() {
        ServiceEntity eService = getGson().fromJson(
                domObjJSonString, ServiceEntity.class);

        if (eService != null && eService.getSchedules() != null) {
            List<EntitySchedule> schedules = eService.getSchedules();
            if (schedules != null && schedules.size() > 0) {
                // only the first schedule that has a user is considered
                for (EntitySchedule schedule : schedules) {
                    if (schedule != null && schedule.getUserId() != null) {

                        if (checkBlueStar()) {
                            respSchedule = schedule;
                            break;
                        }
                        if (schedule.getUserId().toString()
                                .equalsIgnoreCase(
                                        CommonUtilities
                                                .getInstance()
                                                .getUserSessionInfo(
                                                        ServiceOrder_template_so.this)
                                                .getId())) {
                            respSchedule = schedule;
                        }
                        // This break sits outside the user match. Only the first schedule with a
                        // user is examined, and if it belongs to someone else respSchedule keeps
                        // its previous value.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the name, address, round-action labels, contact numbers and status badge.
     * customerContact and dispatcherContact keep their old values when the order lacks a number.
     */
    public void updateSOStatusUI() {
        //customer name
        if (customerName != null && customerName.trim().length() > 0) {
            customerNameTxt
                    .setText(customerName);
        } else {
            customerNameTxt.setText("Customer Name Not Available");
        }

        //customer address
        if (customerAddress != null && customerAddress.trim().length() > 0) {
            customerAddressTxt.setText(customerAddress.trim());
        } else {
            customerAddressTxt.setText("Customer Address Not Available");
        }

        //round actions
        textRoundActionName1.setText("Directions");
        textRoundActionName2.setText("Dispatcher");
        textRoundActionName3.setText("Customer");

        textRoundActionIcon1.setText(this.getResources().getString(R.string.directions_icon));
        textRoundActionIcon2.setText(this.getResources().getString(R.string.icon_phone));
        textRoundActionIcon3.setText(this.getResources().getString(R.string.icon_phone));

        if (serviceOrder != null && serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact()
                != null && serviceOrder.getRequester().getContact().getPhone() != null) {
            customerContact = serviceOrder.getRequester().getContact()
                    .getPhone().trim();
        }

        if (serviceOrder != null && serviceOrder.getProvider() != null && serviceOrder.getProvider().getAddress() != null
                && serviceOrder.getProvider().getAddress().getAddressPhones() != null && serviceOrder.getProvider().getAddress().getAddressPhones().size() > 0
                && serviceOrder.getProvider().getAddress().getAddressPhones().get(0) != null
                && serviceOrder.getProvider().getAddress().getAddressPhones().get(0).getPhoneValue() != null) {
            // Only the provider's first address phone is used as the dispatcher number.
            dispatcherContact = serviceOrder
                    .getProvider().getAddress().getAddressPhones().get(0).getPhoneValue().trim();
        }


        //status badge
        if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
            // mutate() keeps the colour change from leaking to other views that share this
            // drawable's state. Layer 0 must be a GradientDrawable, or the cast throws.
            LayerDrawable bgDrawableSign = (LayerDrawable) soStatusBadgeLayout
                    .getBackground().mutate();
            GradientDrawable gradientDrawableSign = (GradientDrawable) bgDrawableSign
                    .getDrawable(0);
            gradientDrawableSign.setColor(MZDyUtils.getSOStatusColor(this,
                    serviceOrder
                            .getEntityStatus()));
            soStatus.setText(serviceOrder
                    .getEntityStatus().trim());
        }
        if (serviceOrder != null) {
            List<EntitySchedule> schedules = serviceOrder.getSchedules();
            if (serviceOrder
                    .getEntityStatus() != null
                    && (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated") || serviceOrder
                    .getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder.getEntityStatus().equalsIgnoreCase("In Work"))) {
                if (schedules != null && schedules.size() > 0) {
                    for (EntitySchedule schedule : schedules) {
                        if (schedule != null && schedule.getUserId() != null
                                && schedule.getUserId().toString()
                                .equalsIgnoreCase(
                                        CommonUtilities
                                                .getInstance()
                                                .getUserSessionInfo(
                                                        ServiceOrder_template_so.this)
                                                .getId())
                                ) {
                            respSchedule = schedule;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the schedule status to buttons, compared ignoring case but untrimmed. Accepted shows
     * travel and clock-in. Travelling shows clock-in and break. Clocked-In shows travel, clock-out
     * and break. Clocked-Out shows travel, clock-in and break. Break shows travel and clock-in.
     * Any other status leaves the buttons as they were.
     */
    public void loadAcceptedOptions(LinearLayout acceptedOptionsLayout) {

        if (respSchedule == null) {
            updateRespSch();
        }

        if (respSchedule != null) {

            if (!isHPClient) {
                if (respSchedule.getTotalTime() != null) {
                    int rTIme = respSchedule
                            .getTotalTime();
                    String techReportedTime = getDisplayTimeFromSec(rTIme);
                    reportedTimeText
                            .setText(getLargeText(techReportedTime));

                } else {

                    reportedTimeText
                            .setText(getLargeText("00:00"));
                }
            }

            String status = respSchedule.getStatus();
            if (status != null) {
                techStatusTxt.setText(status.trim());
                GradientDrawable gradientDrawableSign = MZSelector
                        .getInstance().getBackgroundToView(
                                35,
                                getResources().getColor(
                                        getStatusColor(status.trim())),
                                "rectangle", 2,
                                getResources().getColor(com.selvimex.androidutils.R.color.white));
                techStatusBadgeLayout.setBackground(gradientDrawableSign);
                techStatusTxt.setTextColor(getResources().getColor(com.selvimex.androidutils.R.color.white));
            }

            // All four buttons must exist inside acceptedOptionsLayout, or the setOnClickListener
            // calls below throw.
            Button clockOutButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.clock_out_so_btn);
            Button clockInButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.clock_in_so_btn);

            Button breakButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.break_so_btn);

            Button travelButton = (Button) acceptedOptionsLayout
                    .findViewById(com.selvimex.androidutils.R.id.travel_so_btn);
            clockInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOClockIn();

                }
            });

            clockOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOClockOut();
                }

            });

            breakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSOBreak();

                }
            });

            travelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    performSOTravel();

                }
            });
            if (status != null) {
                if (status.equalsIgnoreCase("Accepted")) {

                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.GONE);

                } else if (status.equalsIgnoreCase("Travelling")) {
                    travelButton.setVisibility(View.GONE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Clocked-In")) {
                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.GONE);
                    clockOutButton.setVisibility(View.VISIBLE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Clocked-Out")) {

                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.VISIBLE);

                } else if (status.equalsIgnoreCase("Break")) {
                    travelButton.setVisibility(View.VISIBLE);
                    clockInButton.setVisibility(View.VISIBLE);
                    clockOutButton.setVisibility(View.GONE);
                    breakButton.setVisibility(View.GONE);

                }
            }

            if (respSchedule == null) {
                if (respSchedule.getStatus() == null || respSchedule.getStatus().isEmpty()) {
                    techStatusBadgeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The first call stores the current time as the start. Later calls reuse the stored value, so
     * the elapsed time survives activity restarts until removeTimerPref runs.
     */
    public void initializeTimer() {
        user_preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        editor = user_preferences.edit();
        timerPrefValue = user_preferences.getLong(timerPrefKey, -1);

        Log.i("TimerTag", "timerPrefKey id: " + timerPrefKey);
        Log.i("TimerTag", "timerPrefValue id: " + timerPrefValue);

        if (timerPrefValue == -1) {
            Calendar c = Calendar.getInstance();
            timerPrefValue = c.getTimeInMillis();
            // Epoch milliseconds do not depend on the time zone, so this call does not change the
            // value stored below.
            c.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
            editor.putLong(timerPrefKey, timerPrefValue);
            // commit() writes synchronously before returning, so the start time is persisted
            // before the timer reads it.
            editor.commit();
        }
    }

    public void startTimer() {

        user_preferences = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        editor = user_preferences.edit();
        // The default here is 0, not -1. If initializeTimer has not stored a start first, elapsed
        // time counts from the epoch.
        timerPrefValue = user_preferences.getLong(timerPrefKey, 0);
        timer = new Timer();
        initializeTimerTask();
        // First tick immediately, then every 1000 ms. Ticks run on the Timer thread and are posted
        // to handler for the UI.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancelling stops future ticks. Removing the preference makes the next initializeTimer start
     * from zero again.
     */
    public void stoptimertask(View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        removeTimerPref();
    }

    private void removeTimerPref() {
        final SharedPreferences p = getSharedPreferences("USER_PREF", MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = p.edit();
        ed.remove(timerPrefKey);
        ed.commit();
        stopResourceActivity();
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Calendar c = Calendar.getInstance();
                        c.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
                        // Elapsed time is now minus start. For example, a start of 1,000,000 and
                        // now at 1,090,000 give 90,000 ms.
                        long millis = c.getTimeInMillis() - timerPrefValue;
                        if (timerText != null) {
                            Log.i("TimerTag", getDateFromMillis(millis));
                            timerText.setText("" + getDateFromMillis(millis));
                        }

                    }

                });
            }

        };
    }

    /**
     * Formats the millisecond value as a time of day in the user's zone. With a UTC zone, 90,000
     * gives "00:01:30", and 90,000,000 (25 hours) wraps to "01:00:00". A zone with an offset
     * shifts the hours by that offset.
     */
    public String getDateFromMillis(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(ServiceOrder_template_so.this).getTimezone()));
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
        String formattedDate = sdf.format(millis);
        return formattedDate;
    }

    /**
     * Fills the summary: start and end times, the travel value where it applies, service request
     * cards, the requester card, tenant-specific cards, contact buttons and the accept and reject
     * dialogs. It can be called more than once, because the card container is cleared before
     * rebuilding.
     */
    @Override
    public void loadSummaryCards() {

        if (isHPClient) {
            // The schedule is fetched lazily and then kept in the field, so later calls reuse it.
            // The second null check is needed because the fetch may still leave it null.
            if (respSchedule == null) {
                updateRespSch();
            }
            if (respSchedule != null) {
                try {

                    // Only the first schedule event is read. Start and end share one try, so a
                    // ParseException on the start date also leaves the end fields unset.
                    if (respSchedule.getScheduleEvents().get(0).getScheduledStartDate() != null) {

                        textStartTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate()))));
                        textStartDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate())));

                    }
                    if (respSchedule.getScheduleEvents().get(0).getScheduledEndDate() != null) {
                        textEndTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate()))));
                        textEndDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate())));

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            reportedTimeText.setTypeface(typeFace);
            reportedTimeText.setTextSize(16);
            reportedTimeText.setTextSize(16);
            textStartTime.setTextSize(16);
            textEndTime.setTextSize(16);
            // Tapping the reported-time card opens a fixed web page in an external app through
            // ACTION_VIEW.
            soTimeReportedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-portal.example/open/team_page"));
                    startActivity(browserIntent);
                }
            });
        } else {
            if (checkBlueStar()) {
                // This replaces the shared dateFormat field, not a local copy. From here on, every
                // date this activity formats with dateFormat uses the weekday, two-digit day,
                // comma, month abbreviation and two-digit year layout.
                dateFormat = new SimpleDateFormat("E dd, MMM yy");
                soTimeReportedCard.setVisibility(View.VISIBLE);
                reportedTimeTextLable.setText("Travel");
                if (serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().
                        equalsIgnoreCase("Completed")) {

                    if (serviceOrder.getExtension() != null && serviceOrder.getExtension().getExtn07Long() != null) {
                        // The Travel value comes from extn07Long and is shown only for Completed
                        // orders (case-insensitive). A missing value shows as 0, and other
                        // statuses keep whatever text the view already has.
                        reportedTimeText.setText(getLargeText("" + serviceOrder.getExtension().getExtn07Long()));
                    } else {
                        reportedTimeText.setText(getLargeText("" + 0));
                    }
                }
            }

            if (respSchedule == null) {
                updateRespSch();
            }
            if (respSchedule != null) {
                try {

                    // Start and end are handled separately. A missing start date gets the "N/A ."
                    // placeholder while a present end date still shows its real value.
                    if (respSchedule.getScheduleEvents().get(0).getScheduledStartDate() != null) {

                        textStartTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate()))));
                        textStartDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledStartDate())));

                    } else {
                        try {
                            textStartTime.setText(getTimeSpanText("N/A ."));
                            textStartDate.setText("WO Start Time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (respSchedule.getScheduleEvents().get(0).getScheduledEndDate() != null) {
                        textEndTime.setText(getTimeSpanText(timeFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate()))));
                        textEndDate.setText(dateFormat.format(inputFormat.parse(respSchedule.getScheduleEvents().get(0).getScheduledEndDate())));

                    } else {
                        try {
                            textEndTime.setText(getTimeSpanText("N/A ."));
                            textEndDate.setText("WO End Time");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    textStartTime.setText(getTimeSpanText("N/A ."));
                    textStartDate.setText("WO Start Time");
                    textEndTime.setText(getTimeSpanText("N/A ."));
                    textEndDate.setText("WO End Time");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
            // Cards are cleared first, so calling this method again rebuilds the list instead of
            // adding a second set of cards.
            other_card_layout.removeAllViews();

            if (serviceOrder != null) {
                ArrayList<View> srCardViewsList = new ArrayList<>();
                // One card is built per service request, with its index passed along. The pager
                // adapter is replaced only when at least one request exists; otherwise the pager
                // keeps its previous adapter.
                if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
                    for (int k = 0; k < serviceOrder.getServiceRequests().size(); k++) {
                        LinearLayout sr_card_view = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_sr_card_layot, null);
                        updateSRdata(sr_card_view, serviceOrder.getServiceRequests().get(k), k);
                        srCardViewsList.add(sr_card_view);
                    }
                    srCardsAdapter = new CardsPagerAdapter(this, srCardViewsList);
                    sr_card_pager.setAdapter(srCardsAdapter);

                }

                // getEntityType() must be non-null here. ServiceQuote orders get no requester
                // card.
                if (!serviceOrder.getEntityType().equalsIgnoreCase("ServiceQuote")) {
                    LinearLayout requester_card_view = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_requester_card, null);
                    TextView call_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
                    TextView location_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
                    TextView email_requester = (TextView) requester_card_view.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);
                    call_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            // A non-blank extension is trimmed and appended straight after the
                            // phone with no separator. For example, phone "5550100" with extension
                            // " 12 " dials "tel:555010012". When no dialer resolves, nothing
                            // happens and no message is shown.
                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null
                                    && serviceOrder.getRequester().getContact().getPhoneExt() != null &&
                                    serviceOrder.getRequester().getContact().getPhoneExt().trim().length() > 0) {
                                String phone = serviceOrder.getRequester().getContact().getPhone() + serviceOrder.getRequester().getContact().getPhoneExt().trim();

                                i.setData(Uri.parse("tel:" + phone));
                                if (i.resolveActivity(getPackageManager()) != null) {
                                    startActivity(i);
                                }
                            } else if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null && serviceOrder.getRequester().getContact().getPhone() != null) {

                                String phone = serviceOrder.getRequester().getContact().getPhone();
                                i.setData(Uri.parse("tel:" + phone));
                                if (i.resolveActivity(getPackageManager()) != null) {
                                    startActivity(i);
                                }

                            } else {
                                // Reached only when the requester has no contact or no phone, so
                                // the user gets feedback instead of a silent no-op.
                                Toast.makeText(ServiceOrder_template_so.this, "Phone number is not available", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    email_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null
                                    && serviceOrder.getRequester().getContact().getEmail() != null) {
                                // ACTION_SENDTO with a bare "mailto:" limits the choice to e-mail
                                // apps, and the address goes in EXTRA_EMAIL. A missing app is
                                // reported by toast through the catch below.
                                Intent email = new Intent(Intent.ACTION_SENDTO);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{serviceOrder.getRequester().getContact().getEmail()});
                                email.putExtra(Intent.EXTRA_SUBJECT, "");
                                email.putExtra(Intent.EXTRA_TEXT, "");

                                Intent.createChooser(email, "Send e-mail");
                                email.setData(Uri.parse("mailto:"));

                                try {

                                    startActivityForResult(email, 1);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ServiceOrder_template_so.this, "No e-mail apps to perform this Action", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Reached when the requester has no contact or no e-mail address.
                                Toast.makeText(ServiceOrder_template_so.this, "No e-mail address found", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    location_requester.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The navigation target is the requester's address. If the Maps app is
                            // not installed, the same address opens as a maps web URL in a browser.
                            String address = getCustomerAddressString(serviceOrder);
                            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(address, " ,"));
                            Intent i = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            i.setPackage("com.google.android.apps.maps");
                            if (i.resolveActivity(getPackageManager()) != null) {
                                startActivity(i);
                            } else {
                                String url_google_maps = "http://maps.google.co.in/maps?q=";
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url_google_maps + Uri.encode(address, " ,")));
                                startActivity(browserIntent);
                            }


                        }
                    });

                    // The requester card is shown unless the tenant code equals "csmd"
                    // (case-insensitive). A missing config source or tenant code also shows it.
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null) {

                        if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() == null || !CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                            populateRequesterDetails(requester_card_view);
                            other_card_layout.addView(requester_card_view);
                        }
                    } else {
                        populateRequesterDetails(requester_card_view);
                        other_card_layout.addView(requester_card_view);
                    }
                }
            }

            // For tenant "edax", both the instructions card and the signature card are always
            // added. Their content and click handling are filled in only when the matching data
            // exists.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")) {

                LinearLayout specialInstructionsCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_instruction_acceptance, null);

                LinearLayout customerSignatureCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_signature, null);


                // Only the first reason is checked, and only when its type is
                // "Special-Instructions".
                if (serviceOrder.getReasons() != null && serviceOrder.getReasons().size() > 0 &&
                        serviceOrder.getReasons().get(0) != null && serviceOrder.getReasons().get(0).getReasonType()
                        != null && serviceOrder.getReasons().get(0).getReasonType().equalsIgnoreCase("Special-Instructions")) {
                    CardView instructionsCard = (CardView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.instructions_card_view);
                    TextView txtReason = (TextView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.txtReason);
                    TextView txtReasonDescription = (TextView) specialInstructionsCardView.findViewById(com.selvimex.androidutils.R.id.txtReasonDescription);

                    txtReason.setText(serviceOrder.getReasons().get(0).getReasonCode());
                    txtReasonDescription.setText(serviceOrder.getReasons().get(0).getReasonDesc());
                    instructionsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });

                }
                if (serviceOrder.getAttachments() != null && serviceOrder.getAttachments().size() > 0) {
                    CardView customerAcceptanceCard = (CardView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.customer_acceptance_card_view);
                    // Each attachment's getType() must be non-null. Only the first
                    // CustomerSignature attachment is loaded, and the break stops the scan there.
                    for (int k = 0; k < serviceOrder.getAttachments().size(); k++) {
                        if (serviceOrder.getAttachments().get(k).getType().equalsIgnoreCase("CustomerSignature")) {
                            ImageView customerSignatureImage = (ImageView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.imgCustomerSignature);
                            // The image URL is the base URL plus the attachment name and its url
                            // field, inserted as they are. For example, a name of "sig.png" and a
                            // url of "g1" give base +
                            // "/attachment/file?fileName=sig.png&generatedFileName=g1".
                            String imageDownloadURL = CommonUtilities.getInstance().getBaseURL(this) + "/attachment/file?fileName=" + serviceOrder.getAttachments().get(k).getName() +
                                    "&generatedFileName=" + serviceOrder.getAttachments().get(k).getUrl();
                            Glide.with(this)
                                    .load(imageDownloadURL)
                                    .into(customerSignatureImage);
                            break;
                        }
                    }
                    customerAcceptanceCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(9, 0);
                        }
                    });

                }
                other_card_layout.addView(specialInstructionsCardView);
                other_card_layout.addView(customerSignatureCardView);
            }
            // For tenant "1csmd", only the signature card is added. It is added even when there
            // are no attachments, but then it gets no click listener.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                    CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("1csmd")) {
                LinearLayout customerSignatureCardView = (LinearLayout) mzInflater.inflate(com.selvimex.androidutils.R.layout.so_signature, null);

                if (serviceOrder.getAttachments() != null && serviceOrder.getAttachments().size() > 0) {
                    CardView customerAcceptanceCard = (CardView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.customer_acceptance_card_view);
                    for (int k = 0; k < serviceOrder.getAttachments().size(); k++) {
                        if (serviceOrder.getAttachments().get(k).getType().equalsIgnoreCase("CustomerSignature")) {
                            ImageView customerSignatureImage = (ImageView) customerSignatureCardView.findViewById(com.selvimex.androidutils.R.id.imgCustomerSignature);
                            String imageDownloadURL = CommonUtilities.getInstance().getBaseURL(this) + "/attachment/file?fileName=" + serviceOrder.getAttachments().get(k).getName() +
                                    "&generatedFileName=" + serviceOrder.getAttachments().get(k).getUrl();
                            Glide.with(this)
                                    .load(imageDownloadURL)
                                    .into(customerSignatureImage);
                            break;
                        }
                    }
                    customerAcceptanceCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });
                    // Tapping the outer card or the inner acceptance card opens the same details
                    // screen.
                    customerSignatureCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDetailsScreen(8, 0);
                        }
                    });
                }
                other_card_layout.addView(customerSignatureCardView);

            }
        } else if (serviceOrder != null && serviceOrder.getEntityStatus() != null && !serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
            serviceOrder.getEntityStatus().equalsIgnoreCase("In Work");
        }

        // These listeners are set on every call, whatever the order status. Each call replaces the
        // previous listeners rather than adding to them.
        textRoundActionIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is stored in the customerAddress field on every tap. Unlike the
                // requester card, there is no browser fallback when the Maps app is missing.
                customerAddress = getCustomerAddressString(serviceOrder);
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(customerAddress, " ,"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        textRoundActionIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank dispatcher number shows a toast instead of opening the dialer.
                if (dispatcherContact != null && dispatcherContact.trim().length() > 0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + dispatcherContact));
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(ServiceOrder_template_so.this, "Phone number not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        textRoundActionIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or blank customer number shows a toast instead of opening the dialer.
                if (customerContact != null && customerContact.trim().length() > 0) {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + customerContact));
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(ServiceOrder_template_so.this, "Phone number not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        accept_so_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog summaryDialog =
                        new Dialog(ServiceOrder_template_so.this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
                View summaryView = getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.dialog_confirmation_layout, null);
                summaryDialog.setContentView(summaryView);
                TextView confirmationMsgText = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmationMsgText);
                // The "$$" placeholder in confirm_msg is replaced with the action word, so that
                // string resource must contain "$$".
                confirmationMsgText.setText(getResources().getString(com.selvimex.androidutils.R.string.confirm_msg).replace("$$", "Accept"));
                TextView closeIcon = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.close_icon);
                closeIcon.setTypeface(typeFace);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summaryDialog.dismiss();
                    }
                });
                Button confirmButton = (Button) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmButton);
                confirmButton.setBackgroundColor(getResources().getColor(com.selvimex.androidutils.R.color.so_accept));
                confirmButton.setText(com.selvimex.androidutils.R.string.accept_text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the status update starts, so it never stays
                        // over the refreshed screen.
                        summaryDialog.dismiss();
                        updateTechStatusAndRefresh("Accept");
                    }
                });

                // setCanceledOnTouchOutside(true) makes the dialog cancelable again, so after
                // these two lines both the back key and an outside tap close it. Swapping the two
                // calls would leave the dialog with no way to close except the close icon and the
                // confirm button.
                summaryDialog.setCancelable(false);
                summaryDialog.setCanceledOnTouchOutside(true);
                // The translucent window background lets the screen behind show through the
                // full-screen dialog theme.
                summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
                summaryDialog.show();
            }
        });

        reject_so_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog summaryDialog =
                        new Dialog(ServiceOrder_template_so.this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
                View summaryView = getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.dialog_confirmation_layout, null);
                summaryDialog.setContentView(summaryView);
                TextView confirmationMsgText = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmationMsgText);
                confirmationMsgText.setText(getResources().getString(com.selvimex.androidutils.R.string.confirm_msg).replace("$$", "Reject"));
                TextView closeIcon = (TextView) summaryView.findViewById(com.selvimex.androidutils.R.id.close_icon);
                closeIcon.setTypeface(typeFace);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        summaryDialog.dismiss();
                    }
                });
                Button confirmButton = (Button) summaryView.findViewById(com.selvimex.androidutils.R.id.confirmButton);
                confirmButton.setBackgroundColor(getResources().getColor(com.selvimex.androidutils.R.color.so_reject));
                confirmButton.setText(com.selvimex.androidutils.R.string.reject_text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the status update runs, as in the accept
                        // dialog.
                        summaryDialog.dismiss();
                        updateTechStatusAndRefresh("Reject");

                    }
                });

                // As in the accept dialog, the second call turns cancelable back on. The order of
                // these two lines decides whether back and outside taps close the dialog.
                summaryDialog.setCancelable(false);
                summaryDialog.setCanceledOnTouchOutside(true);
                summaryDialog.getWindow().setBackgroundDrawableResource(com.selvimex.androidutils.R.color.trans_black);
                summaryDialog.show();
            }
        });


    }

	
	/**
	 * Break, Clock Out, Clock In and Travel all go through updateTechStatusAndRefresh with no
	 * reasons.
	 */
	private void performSOBreak(){
		updateTechStatusAndRefresh("Break");
	}

	
	private void performSOClockOut(){
		updateTechStatusAndRefresh("Clock Out");		
	}

	private void performSOClockIn(){
		updateTechStatusAndRefresh("Clock In");		
	}

	
	private void performSOTravel(){
		updateTechStatusAndRefresh("Travel");
	}

	
	private void updateTechStatusAndRefresh(String typeStr){
		updateTechStatusAndRefresh(typeStr, null);
	}

	
	/**
	 * Records a technician status change for the current service order. reasons may be null and is
	 * attached only when present.
	 */
	private void updateTechStatusAndRefresh(final String typeStr, ArrayList<Reason> reasons){
		// Clock In opens a feedback form first only when FEATURE_ENABLE_CLOCK_IN_VOC_FORM is on.
		// With the feature off, Clock In takes the generic resource-activity path in the last
		// branch, like Break, Clock Out and Travel.
		if (typeStr.equalsIgnoreCase("Clock In") && AccessControlManager.getInstance().isFeatureIncluded(ServiceOrder_template_so.this, "FEATURE_ENABLE_CLOCK_IN_VOC_FORM")) {
			try {
				AsyncTaskListener feedbackTackAsynTaskListener =  new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
						
					}

					@Override
					public void OnTaskInProgress(int percentCompleted) {
						
					}
					
					@Override
					public void OnTaskCompleted(MizeResponse mizeResponse){
						Log.e("4599-RESP", String.valueOf(mizeResponse));
						if(mizeResponse!=null){
							try {
								if(mizeResponse.getMeta()!=null){
									Gson gson =getGson();
									if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
										if(mizeResponse.getItems()!=null){
											// Only the first item of the response is used as the
											// form.
											String formJson= gson.toJson(mizeResponse.getItems().get(0));
											JSONObject formJsonObj = new JSONObject(formJson);
											// A missing formInstance or formDefinition throws
											// JSONException, which the catch below swallows. Then
											// no form opens and onActivityResult is not called.
											JSONObject formInstanceJsonObj = formJsonObj.getJSONObject("formInstance");
											// throws when the form definition is missing
											formInstanceJsonObj.getJSONObject("formDefinition");
											VocForm vocFormObj= getGson().fromJson(formJson, VocForm.class);
											Form form= vocFormObj.getFormInstance().getFormDefinition().getForm();
											if (form.getSectionGroups()!=null && form.getSectionGroups().size()>0) {
												Intent vocFormIntent = new Intent(ServiceOrder_template_so.this, VOCFormActivity.class);
												vocFormIntent.putExtra("FORM_INSTANCE_STR", formInstanceJsonObj.toString());
												vocFormIntent.putExtra("master_id", formJsonObj.getString("entityId"));
												vocFormIntent.putExtra("VOC_FORM_RESP", formJson);
	                                            if (typeStr.equalsIgnoreCase("Attendance Report")) {
													vocFormIntent.putExtra("ACTION_TITLE","Attendance Report" );
												}else{
													vocFormIntent.putExtra("ACTION_TITLE","Clock-in for "+formJsonObj.getString("entityId") );
												}
												if (typeStr.equalsIgnoreCase("Clock In")) {
													vocFormIntent.putExtra("ACTION_TYPE","Clock-In" );
												}
		
												vocFormIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
												startActivityForResult(vocFormIntent, 24489);
											} else {
												// With no section groups there is nothing to fill
												// in, so onActivityResult is called directly with
												// the same request code 24489 and RESULT_OK. The
												// same result handling then runs as if the form had
												// been closed.
												onActivityResult(24489, Activity.RESULT_OK, new Intent());
											}
										}
									}else{
										setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
										updateErrorCount(getErrorMsgMap());
										String errorMsg="";
										for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
											errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
										}
										CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
										// Even a failed form request ends in onActivityResult with
										// RESULT_OK after the error dialog, so the clock-in flow
										// still continues.
										onActivityResult(24489, Activity.RESULT_OK, new Intent());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
				JSONObject loginJsonObj;
				loginJsonObj = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "feedback_form_request.json"));
				// respSchedule is filled lazily by updateRespSch. If it or the service entity is
				// still null, the request is sent with only the template values from
				// feedback_form_request.json.
				if(respSchedule==null){
					updateRespSch();
				}

				if(respSchedule!=null && serviceEntity!=null){
					// The clock-in form is requested as type and category "Pre-Audit".
					loginJsonObj.put("type", "Pre-Audit");
					loginJsonObj.put("category", "Pre-Audit");
					loginJsonObj.put("userId", respSchedule.getUserId());
					loginJsonObj.put("loginId", respSchedule.getUserId());
					loginJsonObj.put("userName", respSchedule.getResourceDisplayName());
					loginJsonObj.put("email", respSchedule.getEmail());
					loginJsonObj.put("orgCode", serviceEntity.getProvider().getCode());
					loginJsonObj.put("orgType", serviceEntity.getProvider().getTypeCode());
					loginJsonObj.put("entityId", serviceEntity.getId());
					// entityCode carries the numeric id as a string, not the entity code.
					loginJsonObj.put("entityCode", serviceEntity.getId()+"");
					loginJsonObj.put("entityType", "ServiceOrder");
				}
				Bundle bundle=new Bundle();
				FeedbackFormCreateAsyncTask feedbackTask= new FeedbackFormCreateAsyncTask(ServiceOrder_template_so.this, loginJsonObj.toString(), bundle, feedbackTackAsynTaskListener);
				// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
				// other AsyncTasks on the serial executor.
				feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else if (typeStr.equalsIgnoreCase("Attendance Report")) {
			try {
				AsyncTaskListener feedbackTackAsynTaskListener =  new AsyncTaskListener() {

					@Override
					public void OnTaskStarted() {
						
					}

					@Override
					public void OnTaskInProgress(int percentCompleted) {
						
					}
					
					@Override
					public void OnTaskCompleted(MizeResponse mizeResponse){
						Log.e("RESP", String.valueOf(mizeResponse));
						if(mizeResponse!=null){
							try {
								if(mizeResponse.getMeta()!=null){
									Gson gson =getGson();
									if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
										if(mizeResponse.getItems()!=null){
											String formJson= gson.toJson(mizeResponse.getItems().get(0));
											JSONObject formJsonObj = new JSONObject(formJson);
											JSONObject formInstanceJsonObj = formJsonObj.getJSONObject("formInstance");
											// throws when the form definition is missing
											formInstanceJsonObj.getJSONObject("formDefinition");
											VocForm vocFormObj= getGson().fromJson(formJson, VocForm.class);
											Form form= vocFormObj.getFormInstance().getFormDefinition().getForm();
											if (form.getSectionGroups()!=null && form.getSectionGroups().size()>0) {
												Intent vocFormIntent = new Intent(ServiceOrder_template_so.this, VOCFormActivity.class);
												vocFormIntent.putExtra("FORM_INSTANCE_STR", formInstanceJsonObj.toString());
												vocFormIntent.putExtra("master_id", formJsonObj.getString("entityId"));
	                                            vocFormIntent.putExtra("VOC_FORM_RESP", formJson);
												vocFormIntent.putExtra("ACTION_TITLE","Attendance Report" );
												vocFormIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
												startActivityForResult(vocFormIntent, 2499);
											} else {
												// An empty form is treated as completed, as in the
												// Clock In branch.
												onActivityResult(2499, Activity.RESULT_OK, new Intent());
											}
										}
									}else{
										setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
										updateErrorCount(getErrorMsgMap());
										String errorMsg="";
										for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
											errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
										}
										CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
										onActivityResult(2499, Activity.RESULT_OK, new Intent());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
				JSONObject loginJsonObj;
				loginJsonObj = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "feedback_form_request.json"));
				if(respSchedule==null){
					updateRespSch();
				}

				if(respSchedule!=null && serviceEntity!=null){
					loginJsonObj.put("type", "Attendance Report");
					loginJsonObj.put("category", "Attendance Report");
					loginJsonObj.put("userId", respSchedule.getUserId());
					loginJsonObj.put("loginId", respSchedule.getUserId());
					loginJsonObj.put("userName", respSchedule.getResourceDisplayName());
					loginJsonObj.put("email", respSchedule.getEmail());
					loginJsonObj.put("orgCode", serviceEntity.getProvider().getCode());
					loginJsonObj.put("orgType", serviceEntity.getProvider().getTypeCode());
					loginJsonObj.put("entityId", serviceEntity.getId());
					loginJsonObj.put("entityCode", serviceEntity.getId()+"");
					loginJsonObj.put("entityType", "ServiceOrder");
				}
				Bundle bundle=new Bundle();
				FeedbackFormCreateAsyncTask feedbackTask= new FeedbackFormCreateAsyncTask(ServiceOrder_template_so.this, loginJsonObj.toString(), bundle, feedbackTackAsynTaskListener);
				feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else{
			// Break, Clock Out, Travel and Clock In with the form feature off are posted directly
			// as a ResourceActivity of type typeStr.
			ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

			if(respSchedule==null){
				updateRespSch();
			}
			ResourceActivity resourceActivity = new ResourceActivity();
			// Without a schedule or entity, an empty ResourceActivity is still serialized and
			// sent.
			if(respSchedule!=null && serviceEntity!=null){
				ResourceDefinition resourceDefinition = new ResourceDefinition();
				resourceDefinition.setCode(respSchedule.getResourceCode());
				resourceDefinition.setId(respSchedule.getResourceId());
				resourceActivity.setResourceDefinition(resourceDefinition);
				resourceActivity.setScheduleCode(respSchedule.getCode());
				resourceActivity.setUserId(respSchedule.getUserId()+"");
				resourceActivity.setUserName(respSchedule.getResourceDisplayName());
				resourceActivity.setEmail(respSchedule.getEmail());
				resourceActivity.setType(typeStr);
				resourceActivity.setEntityId(serviceEntity.getId());
				resourceActivity.setEntityCode(serviceEntity.getEntityCode());
				resourceActivity.setEntityType(serviceEntity.getEntityType());
				resourceActivity.setEntityStatus(serviceEntity.getEntityStatus());
				
				if(reasons!=null){
					resourceActivity.setReasons(reasons);
				}
				if(serviceEntity.getEntityLockInfo()!=null){
					EntityLock entityLock = serviceEntity.getEntityLockInfo();
					// The lock is marked as held ("Y") before it is attached. The entity was just
					// parsed from domObjJSonString, so only this copy is changed.
					entityLock.setHoldLock("Y");
					resourceActivity.setEntityLockInfo(entityLock);
				}
			}
						
			String resourceActivityStr =getGson().toJson(resourceActivity);
			if(resourceActivityStr!=null && resourceActivityStr.length()>0){
				sendTechActivityAndUpdateUI(resourceActivityStr, typeStr);
			}		
		}
	}

	
	/**
	 * Posts a "Reject" ResourceActivity to /resourceActivity. On success it re-fetches the order
	 * and restarts this activity in MODE 4 with the new status.
	 */
	private void soTechRejectWithReasons(ArrayList<Reason> reasons){
		ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);

		// Unlike updateTechStatusAndRefresh, the schedule is always refreshed here, not only when
		// respSchedule is null.
		updateRespSch();
		ResourceActivity resourceActivity = new ResourceActivity();
		if(respSchedule!=null && serviceEntity!=null){
			ResourceDefinition resourceDefinition = new ResourceDefinition();
			resourceDefinition.setCode(respSchedule.getResourceCode());
			resourceDefinition.setId(respSchedule.getResourceId());
			resourceActivity.setResourceDefinition(resourceDefinition);
			resourceActivity.setScheduleCode(respSchedule.getCode());
			resourceActivity.setUserId(respSchedule.getUserId()+"");
			resourceActivity.setUserName(respSchedule.getResourceDisplayName());
			resourceActivity.setEmail(respSchedule.getEmail());
			resourceActivity.setType("Reject");
			resourceActivity.setEntityId(serviceEntity.getId());
			resourceActivity.setEntityCode(serviceEntity.getEntityCode());
			resourceActivity.setEntityType(serviceEntity.getEntityType());
			resourceActivity.setEntityStatus(serviceEntity.getEntityStatus());
			
			if(reasons!=null){
				resourceActivity.setReasons(reasons);
			}
			
			// Only the first schedule event supplies the start and end dates. With no events, both
			// dates stay unset.
			if(respSchedule.getScheduleEvents()!=null && respSchedule.getScheduleEvents().size()>0){
				resourceActivity.setScheduleEndDate(respSchedule.getScheduleEvents().get(0).getScheduledEndDate());
				resourceActivity.setScheduleStartDate(respSchedule.getScheduleEvents().get(0).getScheduledStartDate());
			}
			
			if(serviceEntity.getEntityLockInfo()!=null){
				EntityLock entityLock = serviceEntity.getEntityLockInfo();
				entityLock.setHoldLock("Y");
				resourceActivity.setEntityLockInfo(entityLock);
			}
		}
					
		String resourceActivityStr =getGson().toJson(resourceActivity);
		if(resourceActivityStr!=null && resourceActivityStr.length()>0){
			AsyncTaskListener resourceActAsyncTaskListener = new AsyncTaskListener() {

				@Override
				public void OnTaskStarted() {
					
				}

				@Override
				public void OnTaskInProgress(int percentCompleted) {
					
				}
				
				@Override
				public void OnTaskCompleted(MizeResponse mizeResponse){
					Log.e("DONE", String.valueOf(mizeResponse));
					if(mizeResponse!=null){
						try {
							if(mizeResponse.getMeta()!=null){
								getGson();
								// The error map is refreshed from the app messages on every
								// response, success included.
								setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
								updateErrorCount(getErrorMsgMap());
								if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
									if(mizeResponse.getItems()!=null){
										Bundle bundle=new Bundle();
										// The order is fetched again so the restarted screen shows
										// the status the server set after the reject.
										bundle.putString("ENTITY_URL", "/serviceorder/retrieve");
										bundle.putString("ENTITY_ID", String.valueOf(serviceOrder.getId()));
										GetEntityDetailsAsyncPost task = new GetEntityDetailsAsyncPost(ServiceOrder_template_so.this, bundle, 
										new ProgressAsyncTaskListener() {
											@Override
											public void OnTaskStarted() {
										
											}

											@Override
											public void OnTaskInProgress(int percentCompleted) {
										
											}
											
											@Override
											public void OnTaskCompleted(MizeResponse mizeResponse, ProgressDialog pd){
											if(pd!=null && !pd.isShowing()){
												pd.show();
											}
												try {
													if(mizeResponse!=null && mizeResponse.getMeta()!=null){
														Gson gson=getGson();
														if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
															if(mizeResponse.getItems()!=null){
																String respStr= gson.toJson(mizeResponse.getItems().get(0));				
																serviceEntityObj= gson.fromJson(respStr, ServiceEntity.class);
																// The fetched entity takes the lock held in
																// entityLockInfo, not whatever lock came back in the
																// retrieve response.
																serviceEntityObj.setEntityLockInfo(entityLockInfo);
																actionName="reject";
																// The retrieve response is saved to Couchbase only
																// when an offline form id exists, USE_COUCHDB is
																// enabled and SB_SERVICE_ORDER is offline-enabled.
																if(tempOfflineNewFormID!=null && AccessControlManager.getInstance().isFeatureIncluded(ServiceOrder_template_so.this, "USE_COUCHDB") && CouchbaseHandler.getInstance().isOfflineEnableForSB(ServiceOrder_template_so.this, "SB_SERVICE_ORDER")){
																	MasterDataDownloadHandler.getInstance().saveRecordToCouch(ServiceOrder_template_so.this, "SB_SERVICE_ORDER", tempOfflineNewFormID, mizeResponse);
																}														

																// The domain is stored before the dialog appears, so
																// it is set even if the user never taps ok.
																MZDataController.getInstance().setServiceOrderDomain(gson.toJson(serviceEntityObj));
																CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info",getAlertMessage(), "ok", new View.OnClickListener(){
																	@Override
																	public void onClick(View v) {
																		// Tapping ok replaces this activity with a fresh
																		// instance in MODE 4. The original extras are kept,
																		// and STATUS_CODE, IS_NEW, META_JSON and the rest
																		// override them.
																		MODE=Constants.EDIT_MODE_CONSTATNT;
																		Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
																		intent.putExtras(getIntent().getExtras());
																		intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
																		intent.putExtra("IS_NEW", false);
																		String jsonString=new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_META_JSON_UPDATED");
																		intent.putExtra("META_JSON", jsonString);
																		intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
																		intent.putExtra("CUR_SEL_IND", 0);
																		// The error map passed on comes from the retrieve
																		// response, not the reject response.
																		intent.putExtra("ERR_MAP", gson.toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
																		// Both overridePendingTransition(0, 0) calls
																		// suppress the animation, so the restart looks like
																		// an in-place refresh.
																		overridePendingTransition(0, 0);
																		startActivity(intent);
																		overridePendingTransition(0, 0);
																		finish();
																					
																	}
																}); 
													    	}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										task.execute();
									}
								}else{
									setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
									updateErrorCount(getErrorMsgMap());
									String errorMsg="";
									for(int i=0; i<mizeResponse.getMeta().getAppMessages().size(); i++){
										errorMsg=errorMsg+mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
									}
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", errorMsg, "OK");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			
			Bundle bundle = new Bundle();
	        bundle.putString("service_url", "/resourceActivity");
			TechnicianActivitySaveAsync task = new TechnicianActivitySaveAsync(ServiceOrder_template_so.this, resourceActivityStr, bundle, resourceActAsyncTaskListener);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
	}

    /**
     * Always returns true so the menu is shown even when a step fails. Any exception is printed
     * and swallowed, which can leave items only partly toggled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // delete unwanted key from serviceOder json
        try {
            // Keys in removeKeys are stripped before Gson parses the order. If this fails,
            // domObjJSonString keeps its previous text and is still parsed below.
            JSONObject json = new JSONObject(domObjJSonString);
            json = removeObjectFromJson(json, removeKeys);
            domObjJSonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            serviceOrder = getGson().fromJson(domObjJSonString,
                    ServiceEntity.class);
            // Branch order sets precedence: checkBlueStar wins over isHPClient, which wins over
            // the generic rules. Both early returns skip initializeOfflineMenu; the BLUESTAR branch
            // looks up the two offline items itself, as checkNDisplayOptions sets them after an
            // offline save.
            if (checkBlueStar()) {
                inflater.inflate(com.selvimex.androidutils.R.menu.so_template_menu, menu);
                menu_completed = menu.findItem(R.id.menu_offline_completed);
                menu_incompleted = menu.findItem(R.id.menu_offline_incomplete);
                enableBlueStarMenuOption(menu);
                return true;
            } else if (isHPClient) {
                inflater.inflate(com.selvimex.androidutils.R.menu.so_template_menu, menu);
                enableHPMenuOption(menu);
                return true;
            } else {
                inflater.inflate(com.selvimex.androidutils.R.menu.so_template_menu, menu);
                // When a roles JSON exists, the roles-driven setup replaces all the hard-coded
                // group, status and mode rules below.
                if (Utils.getInstance().getMenuOptionsRolesJson(this) != null)
                    enableMenuOptionsBasedOnRoles(MODE, menu);
                else {
                    // A null group name throws here and is caught below, which skips
                    // initializeOfflineMenu.
                    if (Utils.getInstance()
                            .getGroupName(this, "SERVICE_ORDER")
                            .equalsIgnoreCase("technician")) {
                        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_DISABLE_TECH_ACTIONS")) {
                            menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        }else {
                            menu.findItem(R.id.menu_attendance_report).setVisible(true);
                        }
                        // Runs after the feature check, so tenant "csmd" hides the attendance
                        // report whatever the feature flag says.
                        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                            menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        }
                        if (serviceOrder != null &&  serviceOrder.getEntityStatus() != null &&serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                            menu.findItem(R.id.menu_completed).setVisible(true);
                            menu.findItem(R.id.mode_stop_work).setVisible(true);
                        } else {
                            menu.findItem(R.id.menu_completed).setVisible(false);
                            menu.findItem(R.id.mode_stop_work).setVisible(false);

                        }
                        menu.findItem(R.id.menu_completed).setVisible(true);
                        // Reject is offered only for Allocated, InWork or Accepted orders.
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated") || serviceOrder.getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder.getEntityStatus().equalsIgnoreCase("Accepted"))) {
                            menu.findItem(R.id.mode_reject).setVisible(true);
                        } else {
                            menu.findItem(R.id.mode_reject).setVisible(false);
                        }
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
                            menu.findItem(R.id.mode_reject).setVisible(false);
                        }
                    } else {
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.mode_reject).setVisible(false);
                        if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
                            menu.findItem(R.id.menu_delete).setVisible(false);
                        }
                    }
                    // Applies to every group and runs after the group block, so InWork always
                    // swaps In Work for Stop Work.
                    if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.mode_stop_work).setVisible(true);
                    }
                    // The mode blocks run after the status rules and override them. The Completed
                    // block below runs later still and overrides these in turn.
                    if (MODE == Constants.VIEW_MODE_CONSTATNT) {
                        menu.findItem(R.id.mode_reject).setVisible(false);
                        menu.findItem(R.id.menu_completed).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.mode_save).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.mode_print_pdf).setVisible(true);
                        menu.findItem(R.id.mode_print_invoice).setVisible(true);
                        menu.findItem(R.id.menu_copy).setVisible(true);
                        menu.findItem(R.id.mode_stop_work).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                        menu.findItem(R.id.menu_delete).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                    }
                    if (MODE == Constants.NEW_MODE_CONSTATNT) {
                        menu.findItem(R.id.mode_save).setVisible(true);
                        menu.findItem(R.id.menu_completed).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.mode_print_pdf).setVisible(false);
                        menu.findItem(R.id.mode_print_invoice).setVisible(false);
                        menu.findItem(R.id.menu_copy).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_on_video).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.menu_delete).setVisible(false);
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                        menu.findItem(R.id.mode_in_work).setVisible(false);
                    }
                    // Kept last so a completed order ends with the create, inspection, video and
                    // signature actions hidden, whatever the mode.
                    if (serviceOrder != null && serviceOrder.getEntityStatus()!=null && serviceOrder.getEntityStatus()
                            .equalsIgnoreCase("Completed")) {
                        boolean flag = false;
                        // A null relation list or entity type throws and is caught below, leaving
                        // the remaining items unchanged.
                        for (Relation r : serviceOrder.getEntityRelationList()) {
                            if (r.getEntityType().equalsIgnoreCase("Claim")) {
                                flag = true;
                                break;
                            }
                        }
                        // Claim is offered only when no related entity of type Claim exists yet,
                        // so one order cannot start a second claim.
                        if (flag) {
                            menu.findItem(R.id.menu_claim).setVisible(false);
                        } else {
                            menu.findItem(R.id.menu_claim).setVisible(true);
                        }
                        menu.findItem(R.id.menu_create_return).setVisible(false);
                        menu.findItem(R.id.menu_create_po).setVisible(false);
                        menu.findItem(R.id.menu_create_insp).setVisible(false);
                        menu.findItem(R.id.menu_attendance_report).setVisible(false);
                        menu.findItem(R.id.menu_on_video).setVisible(false);
                        menu.findItem(R.id.mode_signature).setVisible(false);
                    }
                }
            }
            // Reached only on the generic branch.
            initializeOfflineMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Hides every action first, then re-enables by status, compared case-insensitively. A status
     * not matched below leaves all actions hidden. A null order or status throws, and the caller
     * catches it.
     */
    private void enableHPMenuOption(Menu menu) {

        menu.findItem(R.id.mode_save).setVisible(false);
        menu.findItem(R.id.mode_submit).setVisible(false);
        menu.findItem(R.id.mode_signature).setVisible(false);
        menu.findItem(R.id.mode_print_pdf).setVisible(false);
        menu.findItem(R.id.mode_in_work).setVisible(false);
        menu.findItem(R.id.mode_print_invoice).setVisible(false);
        // The completion item is retitled "Submit" while mode_submit stays hidden.
        menu.findItem(R.id.menu_completed).setVisible(false).setTitle("Submit");
        menu.findItem(R.id.mode_reject).setVisible(false);
        menu.findItem(R.id.menu_on_video).setVisible(false);
        menu.findItem(R.id.menu_claim).setVisible(false);
        menu.findItem(R.id.menu_offline_completed).setVisible(false);
        menu.findItem(R.id.menu_offline_incomplete).setVisible(false);
        menu.findItem(R.id.menu_create_insp).setVisible(false);
        menu.findItem(R.id.menu_copy).setVisible(false);
        menu.findItem(R.id.mode_stop_work).setVisible(false);
        menu.findItem(R.id.menu_create_po).setVisible(false);
        menu.findItem(R.id.menu_create_return).setVisible(false);
        menu.findItem(R.id.mode_in_work).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_attendance_report).setVisible(false);

        // Read before the status checks but used only for InReview.
        boolean companyFlag = Utils.getInstance().getGroupName(this,
                "SERVICE_ORDER").equalsIgnoreCase("company");

        if (serviceOrder.getEntityStatus().equalsIgnoreCase("InWork")) {
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.menu_completed).setVisible(true);
            menu.findItem(R.id.mode_signature).setVisible(true);
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("Allocated")) {
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.menu_completed).setVisible(true);
            menu.findItem(R.id.mode_signature).setVisible(true);
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            // Only Allocated shows In Work; an InWork order does not.
            menu.findItem(R.id.mode_in_work).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("InReview")) {
            // In review, only the company group can save or complete; other groups may only print.
            if (companyFlag) {
                menu.findItem(R.id.mode_save).setVisible(true);
                menu.findItem(R.id.menu_completed).setVisible(true);
                menu.findItem(R.id.mode_print_pdf).setVisible(true);
                menu.findItem(R.id.mode_print_invoice).setVisible(true);


            } else {
                menu.findItem(R.id.mode_print_pdf).setVisible(true);
                menu.findItem(R.id.mode_print_invoice).setVisible(true);


            }
        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")) {
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        } else if (serviceOrder.getEntityStatus().equalsIgnoreCase("unallocated")) {
            menu.findItem(R.id.mode_print_pdf).setVisible(true);
            menu.findItem(R.id.mode_print_invoice).setVisible(true);

        }
    }

    /**
     * Sets the visibility of each action-menu item from the current order's status, the mode, the
     * user's group and access rules. If the order or its status is null, no item is touched. Any
     * exception is caught at the end, so items already set keep their new state and the rest keep
     * their previous state.
     */
    private void enableBlueStarMenuOption(Menu menu) {
		MenuItem menuItemSave = menu.findItem(R.id.menu_save);
		MenuItem menuItemCopy = menu.findItem(R.id.menu_copy);
		MenuItem menuItemCancel = menu.findItem(R.id.menu_cancel);
		MenuItem menuItemAccept = menu.findItem(R.id.menu_accept);
		MenuItem menuItemReject = menu.findItem(R.id.menu_reject);
		MenuItem menuItemPrint_ST = menu.findItem(R.id.menu_print_st);
		MenuItem menuItemCreate_MR = menu.findItem(R.id.menu_create_mr);
		MenuItem menuItemAssign = menu.findItem(R.id.menu_assign);
		MenuItem menuItemMarkResolved = menu.findItem(R.id.menu_start_work);
		MenuItem menuItemCompleted = menu.findItem(R.id.menu_completed);
		MenuItem menuItemCreate_INSP = menu.findItem(R.id.menu_create_insp);
		MenuItem menuItemCreate_FGR = menu.findItem(R.id.menu_create_fgr);
		MenuItem menuItemCA = menu.findItem(R.id.menu_cust_approval_awaited);
		// The group name is compared without regard to case. Only one of these three flags can be
		// true.
		boolean isTechnician = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("technician");
		boolean isCompany = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("company");
		boolean isSDE = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("sde");
		try {
			if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {
				// Both "Dispatch Rejected" and "DispatchRejected" spellings of the status are
				// treated as closed, and MODE 3 always hides Save.
				if (MODE != Constants.VIEW_MODE_CONSTATNT
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Deleted")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Dispatch Rejected")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")
						&& !serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected")) {

					menuItemSave.setVisible(true);
					// Technicians cannot save while the order is only dispatched or accepted.
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted") || serviceOrder
								.getEntityStatus()
								.equalsIgnoreCase("Dispatched")) {
							menuItemSave.setVisible(false);
						}

					}
				} else {

					menuItemSave.setVisible(false);
					// Company and SDE users may still save a rejected dispatch, even though the
					// status above hides Save.
					if ((serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected") || serviceOrder.getEntityStatus()
							.equalsIgnoreCase("Dispatch " +
									"Rejected")) && (isCompany || isSDE)) {
						menuItemSave.setVisible(true);
					}


				}
				// Copy needs both the role and an order that has been saved, meaning its id is
				// greater than 0.
				if (AccessControlManager.getInstance().isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_COPY_ROLES_BLSTR)) && serviceOrder != null && serviceOrder
						.getId() != null && serviceOrder
						.getId() > 0) {
					menuItemCopy.setVisible(true);
				} else {
					menuItemCopy.setVisible(false);
				}
				// Customer-approval-awaited applies only to an in-work order, in either spelling,
				// whose first request is not Maintenance.
				if (AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CUST_APPRVL_AWAITED_BLSTR)) && serviceOrder != null && serviceOrder
						.getId() != null && serviceOrder
						.getId() > 0 && serviceOrder.getEntityStatus() != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder
						.getEntityStatus()
						.equalsIgnoreCase("In Work")) && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
						.get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance"))) {
					menuItemCA.setVisible(true);
				} else {
					menuItemCA.setVisible(false);
				}
				if (MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_CANCEL_BLSTR", "SO_CANCEL_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					// For holders of the SDE save role, Cancel is hidden on Maintenance requests.
					if (AccessControlManager.getInstance().isUserRoleExist(this, "ServiceOrder_SDE_Save")) {
						if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().get(0) != null && serviceOrder.getServiceRequests()
								.get(0)
								.getRequestType() != null && (serviceOrder.getServiceRequests()
								.get(0)
								.getRequestType()
								.equalsIgnoreCase("Maintenance"))) {
							menuItemCancel.setVisible(false);
						} else {
							menuItemCancel.setVisible(true);
						}


					} else {
						menuItemCancel.setVisible(true);
					}


				} else {
					menuItemCancel.setVisible(false);
				}

				// Assign is refused for Branch providers. An empty provider type code counts as
				// non-Branch.
				if (serviceOrder.getId() != null && serviceOrder.getId() > 0 && MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_ASSIGN_BLSTR", "SO_ASSIGN_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
						.size() > 0
						&& serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance"))
						&& serviceOrder.getProvider() != null && (serviceOrder.getProvider().getTypeCode().isEmpty() || !serviceOrder
						.getProvider()
						.getTypeCode()
						.equalsIgnoreCase("Branch"))) {
					menuItemAssign.setVisible(true);
					// Technicians lose Assign once the dispatch is accepted.
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted")) {
							menuItemAssign.setVisible(false);
						}

					}
				} else {
					menuItemAssign.setVisible(false);
				}


				if (MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_ACCEPT_BLSTR", "SO_ACCEPT_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					menuItemAccept.setVisible(true);
					if (isTechnician) {
						// A technician cannot accept a dispatched order from this menu.
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("Dispatched")) {
							menuItemAccept.setVisible(false);
						}

					}
				} else {
					menuItemAccept.setVisible(false);
				}

				// The mode and non-Maintenance checks guard all three alternatives. Start Work
				// shows for a non-Branch provider under the normal status key, for a
				// non-technician on CustomerApprovalAwaited, or for a Branch provider under the
				// branch status key.
				if (MODE != Constants.VIEW_MODE_CONSTATNT && !(serviceOrder.getServiceRequests()
						.get(0)
						.getRequestType()
						.equalsIgnoreCase("Maintenance")) && ((AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getProvider() != null && (serviceOrder.getProvider()
						.getTypeCode()
						.isEmpty() || !serviceOrder.getProvider().getTypeCode().equalsIgnoreCase("Branch")))
						|| !isTechnician(this) && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus()
						.equalsIgnoreCase("CustomerApprovalAwaited") || ((AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_START_WORK_BLSTR", "SO_START_WORK_STATUS_BRANCH_BLSTR",
								serviceOrder.getEntityStatus()) && serviceOrder.getProvider() != null && !serviceOrder
						.getProvider()
						.getTypeCode()
						.isEmpty() && serviceOrder.getProvider().getTypeCode().equalsIgnoreCase("Branch")))

						)) {
					menuItemMarkResolved.setVisible(true);
				} else {
					menuItemMarkResolved.setVisible(false);
				}
				// && binds tighter than ||, so a "Resolved" order enters this branch even when
				// MODE is 3 or access is denied.
				if (MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_COMPLETED_BLSTR", "SO_COMPLETED_STATUS_BLSTR",
								serviceOrder.getEntityStatus()) || (serviceOrder
						.getEntityStatus()
						.equalsIgnoreCase("Resolved"))) {
					// This branch only ever shows the item. For a Maintenance request, Completed
					// keeps whatever visibility it had before.
					if (serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0 && serviceOrder
							.getServiceRequests()
							.get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && !(serviceOrder.getServiceRequests()
							.get(0)
							.getRequestType()
							.equalsIgnoreCase("Maintenance"))) {
						menuItemCompleted.setVisible(true);
					}

				} else {
					menuItemCompleted.setVisible(false);
				}


				if (MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_REJECT_BLSTR", "SO_REJECT_STATUS_BLSTR",
								serviceOrder.getEntityStatus())) {
					menuItemReject.setVisible(true);
					if (isTechnician) {
						if (serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchAccepted") || serviceOrder
								.getEntityStatus()
								.equalsIgnoreCase("Dispatched")) {
							menuItemReject.setVisible(false);
						}

					}
				} else {
					menuItemReject.setVisible(false);
				}


				// Printing needs a saved order, regardless of mode or status.
				if (serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getId() > 0) {
					menuItemPrint_ST.setVisible(true);
				} else {
					menuItemPrint_ST.setVisible(false);
				}
				// Material request is only ever made visible here. For a saved order in any other
				// status, or when one already exists, the item keeps its prior state.
				if (MODE != Constants.VIEW_MODE_CONSTATNT && (serviceOrder.getId() != null && serviceOrder.getId() > 0)) {
					if ((serviceOrder.getEntityStatus()
							.equalsIgnoreCase("InWork") ||
							serviceOrder.getEntityStatus()
									.equalsIgnoreCase("MaterialPending")) && !isMRExists()) {
						menuItemCreate_MR.setVisible(true);
					}
				} else {
					menuItemCreate_MR.setVisible(false);
				}
				if (MODE != Constants.VIEW_MODE_CONSTATNT && (AccessControlManager.getInstance()
						.isAccessAllowed(this, "SO_CREATE_CHECKLIST_BLSTR",
								"SO_CREATE_CHECKLIST_STATUS_BLSTR", serviceOrder.getEntityStatus()))) {
					if (serviceOrder.getId() != null && serviceOrder.getId() > 0 && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests()
									.size() > 0
									&& serviceOrder.getServiceRequests().get(0) != null && serviceOrder.getServiceRequests().get(0).getRequestType() != null && serviceOrder
									.getServiceRequests()
									.get(0)
									.getRequestType()
									.equalsIgnoreCase("Maintenance")) {

						// Users with an inspection-creation role get the option only for a Branch
						// provider. Other users get it for any provider.
						if (AccessControlManager.getInstance()
								.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_INSP_ROLES_BLSTR))) {
							if (serviceOrder.getProvider() != null && serviceOrder.getProvider().getTypeCode() != null && serviceOrder.getProvider()
									.getTypeCode()
									.equalsIgnoreCase("Branch")) {
								if (!isCheckListExists()) {
									menuItemCreate_INSP.setVisible(true);
								}
							}
						} else if (!isCheckListExists()) {
							menuItemCreate_INSP.setVisible(true);

						}


					}
				} else {
					menuItemCreate_INSP.setVisible(false);
				}


				if (MODE != Constants.VIEW_MODE_CONSTATNT && (serviceOrder.getId() != null && serviceOrder
						.getId() > 0) && AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_FGR_ROLES_BLSTR)) && !AccessControlManager.getInstance()
						.isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.SO_CREATE_NO_FGR_ROLES_BLSTR))) {
					// Return goods applies only to a non-cancelled order whose requester has a
					// type code.
					if (!serviceOrder.getEntityStatus().equalsIgnoreCase("Cancelled") && serviceOrder.getRequester() != null && (serviceOrder.getRequester()
							.getTypeCode() != null && !serviceOrder.getRequester().getTypeCode().isEmpty())) {
						if ((serviceOrder.getProvider() != null && serviceOrder.getProvider()
								.getTypeCode() != null && !serviceOrder.getProvider()
								.getTypeCode()
								.isEmpty()) && !CatalogUtils.getInstance()
								.isValidCatalogEntryCode(this, "ReturnLocationType", serviceOrder.getProvider()
								.getTypeCode())
						) {

							menuItemCreate_FGR.setVisible(false);
						}
						// This runs after the hide above and wins over it. An order without an
						// existing return request shows the item even when the provider type is
						// not a valid ReturnLocationType entry.
						if (!isFGRExists()) {
							menuItemCreate_FGR.setVisible(true);
						}

					}

				} else {
					menuItemCreate_FGR.setVisible(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Returns true, which keeps the return option hidden, when the first product has no serial
	 * number or no model. It also returns true when that product carries a "ReturnRequest"
	 * relation. It returns false when there is no request or no product.
	 */
	private boolean isFGRExists() {
		List<ServiceEntityRequest> serviceRequestList = serviceOrder.getServiceRequests();
		if (serviceRequestList != null && serviceRequestList.size() > 0 && serviceRequestList.get(0) != null && serviceRequestList.get(0).getProduct() != null && serviceRequestList
				.get(0)
				.getProduct() != null && serviceRequestList.get(0).getProduct().size() > 0) {
			if (serviceRequestList.get(0).getProduct().get(0).getSerialNumber() != null && serviceRequestList
					.get(0)
					.getProduct()
					.get(0)
					.getModel() != null) {
				List<Relation> entityRelationList = serviceRequestList.get(0).getProduct().get(0).getEntityRelationList();
				if (entityRelationList != null && entityRelationList.size() > 0) {
					for (int relIndex = 0; relIndex < entityRelationList.size(); relIndex++) {
						if (entityRelationList.get(relIndex).getEntityType().equalsIgnoreCase("ReturnRequest")) {
							return true;
						}
					}
				}
			} else {

				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike isFGRExists, this returns true when there is no request or product at all. It checks
	 * the order's own relations, not the product's, for an "InspectionForm".
	 */
	private boolean isCheckListExists() {

		List<ServiceEntityRequest> serviceRequestList = serviceOrder.getServiceRequests();
		if (serviceRequestList != null && serviceRequestList.size() > 0 && serviceRequestList.get(0) != null && serviceRequestList.get(0).getProduct() != null && serviceRequestList
				.get(0)
				.getProduct() != null && serviceRequestList.get(0).getProduct().size() > 0) {
			if (serviceRequestList.get(0).getProduct().get(0).getSerialNumber() != null && serviceRequestList
					.get(0)
					.getProduct()
					.get(0)
					.getModel() != null) {
				List<Relation> entityRelationList = serviceOrder.getEntityRelationList();
				if (entityRelationList != null && entityRelationList.size() > 0) {
					for (int relIndex = 0; relIndex < entityRelationList.size(); relIndex++) {
						if (entityRelationList.get(relIndex).getEntityType().equalsIgnoreCase("InspectionForm")) {
							return true;
						}
					}
				}
			} else {
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Returns false as soon as any ship part (IsShipPart "Y") across all requests has no
	 * relations. With no requests or no ship parts it returns true, which hides the create option.
	 */
	private boolean isMRExists() {
		if (serviceOrder != null && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
			for (ServiceEntityRequest srvReq : serviceOrder.getServiceRequests()) {
				if (srvReq.getParts() != null && srvReq.getParts().size() > 0) {
					for (ServiceEntityRequestPart part : srvReq.getParts()) {
						if (part.getIsShipPart().equalsIgnoreCase("Y")) {
							if (part.getEntityRelationList() == null || (part.getEntityRelationList() != null && part.getEntityRelationList().size() == 0)) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		feedBackSubmitClicked = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		// When checkBlueStar() holds, every item except Home goes to performSelections, and
		// neither the key removal nor the handlers below run.
		if (checkBlueStar()) {
			performSelections(item);
			return true;
		}

		// The keys in removeKeys are stripped from domObjJSonString before any handler reads it.
		// If parsing fails, the string is left as it was and the selected action still runs.
		try {
			JSONObject object = new JSONObject(domObjJSonString);
			object = removeObjectFromJson(object, removeKeys);
			domObjJSonString = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (item.getItemId() == R.id.mode_save) {

			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			// A technician saving a draft moves it to Allocated. Every other save sends the JSON
			// unchanged.
			if (isTechnician(this)
					&& serviceEntity.getEntityStatus().equalsIgnoreCase(
							"draft")) {
				serviceEntity.setEntityStatus("Allocated");
				sendAndSaveInfo(getGson().toJson(serviceEntity));
			} else
				sendAndSaveInfo(domObjJSonString);

			return true;
		} else if (item.getItemId() == R.id.mode_submit) {
			// Submit sets Pending whatever the current status is.
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			serviceEntity.setEntityStatus("Pending");
			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.mode_reject) {
			updateTechStatusAndRefresh("Reject");
			return true;
		} else if (item.getItemId() == R.id.mode_in_work) {
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);
			serviceEntity.setEntityStatus("InWork");
			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.menu_completed) {
			ServiceEntity serviceEntity = getGson().fromJson(
					domObjJSonString, ServiceEntity.class);

			// For this client only the "company" group completes an order directly. Other groups
			// send the status from the else branch.
			if (isHPClient) {
				String groupName = Utils.getInstance().getGroupName(this,
						"SERVICE_ORDER");
				if (groupName.equalsIgnoreCase("company"))
					serviceEntity.setEntityStatus("Completed");
				else
					serviceEntity.setEntityStatus("InReview ");
			} else
				serviceEntity.setEntityStatus("Completed");

			sendAndSaveInfo(getGson().toJson(serviceEntity));
			return true;
		} else if (item.getItemId() == R.id.mode_print_pdf) {
			printAndInvoiceServiceCall(false);
			return true;
		} else if (item.getItemId() == R.id.mode_print_invoice) {
			printAndInvoiceServiceCall(true);
			return true;
		} else if (item.getItemId() == R.id.menu_create_insp) {
			createInspection(domObjJSonString);
			return true;
		} else if (item.getItemId() == R.id.menu_create_po) {
			createPO(domObjJSonString);
			return true;
		}else if (item.getItemId() == R.id.menu_create_return) {
			createReturn(domObjJSonString);
			return true;
		} else if (item.getItemId() == R.id.menu_attendance_report) {
			updateTechStatusAndRefresh("Attendance Report");
			return true;
		} else if (item.getItemId() == R.id.menu_on_video) {
			// The live-support screen is started by an action name read from the intent properties
			// and is limited to this app's package. The order's entity code is used as the stream
			// name, so serviceOrder must be non-null here.
			String entityName = Utils.getInstance().getIntentProperty(this,
					"ACTIVITY_LIVE_SUPPORT");
			Intent videoActivityIntent = new Intent(entityName);
			videoActivityIntent.setPackage(getPackageName());
			videoActivityIntent.putExtra("LOGIN_ID_AS_STREAM_NAME", false);
			videoActivityIntent.putExtra("STREAM_NAME",
					serviceOrder.getEntityCode());
			videoActivityIntent.putExtra("IS_PUBLISHING", true);
			videoActivityIntent.putExtra("IS_CALLED_FROM_HANDLER", true);
			startActivity(videoActivityIntent);
			return true;
		} else if (item.getItemId() == R.id.menu_copy) {
			createCopy();
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			showDeleteConfirmation();
			return true;
		} else if (item.getItemId() == R.id.menu_offline_completed) {
			makeRecordSyncReady(true);
			return true;
		} else if (item.getItemId() == R.id.menu_offline_incomplete) {
			makeRecordSyncReady(false);
			return true;
		} else if (item.getItemId() == R.id.mode_stop_work) {
			showReasons("reason");
			return true;
		} else if (item.getItemId() == R.id.menu_claim) {
			createClaim();
			return true;
		} else if (item.getItemId() == R.id.mode_signature) {
			captureSignature();
			return true;
		}
		// Items not matched above are passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Video and the two offline items are hidden first. If the order or its status is null, or the
	 * mode is not 3, 4 or 5, they stay hidden and all other items keep their current visibility.
	 */
	private void enableMenuOptionsBasedOnRoles(int templateMode, Menu menu) {

		menu.findItem(R.id.menu_on_video).setVisible(false);
		menu.findItem(R.id.menu_offline_completed).setVisible(false);
		menu.findItem(R.id.menu_offline_incomplete).setVisible(false);

		if (serviceOrder != null && serviceOrder.getEntityStatus() != null) {

			String menuRoles = Utils.getInstance().getMenuOptionsRolesJson(
					ServiceOrder_template_so.this);
			boolean isInternetAvailable = ConnectionManager.getInstance()
					.isInternetAvailable(ServiceOrder_template_so.this);

			// Each flag is looked up for the order's current status, so the same user can see
			// different items as the status changes.
			boolean isViewOnly = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "VIEW_ONLY",
					serviceOrder.getEntityStatus());
			boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "IS_ADMIN",
					serviceOrder.getEntityStatus());
			Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "IS_USER",
					serviceOrder.getEntityStatus());
			boolean isSave = Utils.getInstance().isMenuOptionEnabled(this,
					menuRoles, "ServiceOrder", "SAVE",
					serviceOrder.getEntityStatus());

			switch (templateMode) {
			case 3:
				menu.findItem(R.id.mode_reject).setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.mode_stop_work).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.mode_print_pdf).setVisible(true);
				menu.findItem(R.id.mode_print_invoice).setVisible(true);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);

				// Items that act on a stored record need a connection and an id above zero.
				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {

					boolean isCopy = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "COPY",
							serviceOrder.getEntityStatus());
					if (isCopy)
						menu.findItem(R.id.menu_copy).setVisible(true);
				}

				// Inspection can be created from a pending order only for the csmd client
				if (Utils.getInstance().isAClient("csmd")
						&& isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0
						&& serviceOrder.getEntityStatus() != null
						&& serviceOrder.getEntityStatus().equalsIgnoreCase(
								"Pending")) {
					boolean isInsp = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATEINSP",
							serviceOrder.getEntityStatus());
					if (isInsp)
						menu.findItem(R.id.menu_create_insp).setVisible(true);
				}
				break;
			// Mode 4 hides every item first and then turns each back on by role, connection and
			// id, so the order of the blocks below decides the result.
			case 4:
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_attendance_report)
						.setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.mode_stop_work).setVisible(false);
				menu.findItem(R.id.mode_reject).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.menu_on_video).setVisible(true);
				menu.findItem(R.id.mode_print_pdf).setVisible(false);
				menu.findItem(R.id.mode_print_invoice).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);
				
				if (isInternetAvailable && !isViewOnly && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					boolean isAttdRpt = Utils.getInstance()
							.isMenuOptionEnabled(this, menuRoles,
									"ServiceOrder", "ATTD_RPRT",
									serviceOrder.getEntityStatus());
					if (isAttdRpt)
						menu.findItem(R.id.menu_attendance_report).setVisible(
								true);
				}

				// With no status, reject depends on whether the logged-in user holds a schedule on
				// this order that is not rejected.
				if (isInternetAvailable && !isViewOnly
						&& isAllowReject(serviceOrder.getEntityStatus())) {
					boolean isRjct = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "RJCT",
							serviceOrder.getEntityStatus());
					if (isRjct)
						menu.findItem(R.id.mode_reject).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {

					boolean isCopy = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "COPY",
							serviceOrder.getEntityStatus());
					if (isCopy)
						menu.findItem(R.id.menu_copy).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0 && !isViewOnly) {

					boolean isDel = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "DELETE",
							serviceOrder.getEntityStatus());
					if (isDel)
						menu.findItem(R.id.menu_delete).setVisible(true);
				}
				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0 && !isViewOnly) {

					boolean isStpWrk = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "STP_WRK",
							serviceOrder.getEntityStatus());
					if (isStpWrk)
						menu.findItem(R.id.mode_stop_work).setVisible(true);
				}

				// If claim is previously linked to this entity, this option
				// should not be shown to the user
				boolean isAClaimlinked = false;
				// The relation list is iterated without a null check, so it must be non-null in
				// mode 4. Any relation of type Claim, in any case, hides Create Claim.
				for (Relation r : serviceOrder.getEntityRelationList()) {
					if (r.getEntityType().equalsIgnoreCase("Claim")) {
						isAClaimlinked = true;
						break;
					}
				}
				if (isInternetAvailable && !isAClaimlinked) {
					boolean isClm = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATECLM",
							serviceOrder.getEntityStatus());
					if (isClm)
						menu.findItem(R.id.menu_claim).setVisible(true);
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					boolean isInsp = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CREATEINSP",
							serviceOrder.getEntityStatus());
					if (isInsp)
						menu.findItem(R.id.menu_create_insp).setVisible(true);
				}
				if (isInternetAvailable && !isViewOnly) {
					boolean isCrtPO = Utils.getInstance().isMenuOptionEnabled(
							this, menuRoles, "ServiceOrder", "CRT_PO",
							serviceOrder.getEntityStatus());
					if (isCrtPO)
						menu.findItem(R.id.menu_create_po).setVisible(true);
				}

				boolean isCSMD = false;
				// This tenant check must stay after the blocks that enable attendance report,
				// claim and PO, because on the csmd tenant it hides them again whatever the roles
				// allow.
				if (CXBranding.getInstance().getCxCloudConfigSource() != null
						&& CXBranding.getInstance().getCxCloudConfigSource()
								.getTenantCode() != null) {

					isCSMD = CXBranding
							.getInstance()
							.getCxCloudConfigSource()
							.getTenantCode()
							.equalsIgnoreCase("csmd") ? true
							: false;

					if (isCSMD) {
						menu.findItem(R.id.menu_attendance_report).setVisible(
								false);
						menu.findItem(R.id.menu_claim).setVisible(false);
						menu.findItem(R.id.menu_create_po).setVisible(false);

					}
				}

				if (isInternetAvailable && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					menu.findItem(R.id.mode_print_pdf).setVisible(true);
					menu.findItem(R.id.mode_print_invoice).setVisible(true);
				}

				if (isInternetAvailable && !isViewOnly) {
					boolean isInWork = Utils.getInstance()
							.isMenuOptionEnabled(this, menuRoles,
									"ServiceOrder", "INWORK",
									serviceOrder.getEntityStatus());
					if (isInWork)
						menu.findItem(R.id.mode_in_work).setVisible(true);
				}

				// Save is shown when the order is not view-only and the SAVE flag is set. On the
				// csmd client, Submit is shown along with it.
				if (!isViewOnly
						&& ((isAdmin && isSave) || (!isAdmin && isSave))) {
					menu.findItem(R.id.mode_save).setVisible(true);
					if (Utils.getInstance().isAClient("csmd")) {
						menu.findItem(R.id.mode_submit).setVisible(true);
					}
				}

				// Outside csmd, Completed is shown in mode 4 regardless of roles or connection.
				if (Utils.getInstance().isAClient("csmd"))
					menu.findItem(R.id.menu_completed).setVisible(false);
				else
					menu.findItem(R.id.menu_completed).setVisible(true);

				if (isInternetAvailable && !isViewOnly && serviceOrder != null
						&& serviceOrder.getId() != null
						&& serviceOrder.getId() > 0) {
					menu.findItem(R.id.mode_signature).setVisible(true);
				}
				break;
			// In mode 5 only Save and Submit can be turned on. Reject and stop work are not
			// touched here and keep their current visibility.
			case 5:
				menu.findItem(R.id.mode_save).setVisible(false);
				menu.findItem(R.id.mode_submit).setVisible(false);
				menu.findItem(R.id.menu_completed).setVisible(false);
				menu.findItem(R.id.menu_create_insp).setVisible(false);
				menu.findItem(R.id.mode_print_pdf).setVisible(false);
				menu.findItem(R.id.mode_print_invoice).setVisible(false);
				menu.findItem(R.id.menu_copy).setVisible(false);
				menu.findItem(R.id.menu_create_po).setVisible(false);
				menu.findItem(R.id.menu_attendance_report).setVisible(false);
				menu.findItem(R.id.menu_delete).setVisible(false);
				menu.findItem(R.id.menu_claim).setVisible(false);
				menu.findItem(R.id.menu_create_return).setVisible(false);
				menu.findItem(R.id.mode_in_work).setVisible(false);
				menu.findItem(R.id.mode_signature).setVisible(false);

				if (!isViewOnly
						&& ((isAdmin && isSave) || (!isAdmin && isSave))) {
					menu.findItem(R.id.mode_save).setVisible(true);
					if (Utils.getInstance().isAClient("csmd")) {
						menu.findItem(R.id.mode_submit).setVisible(true);
					}
				}
				break;
			default:
				break;
			}// end of switch
		}
	}

	// Reject is allowed in the Accept, Clock In and Travel statuses; without a
	// status it depends on the current user being scheduled on the order.
	private boolean isAllowReject(String status) {
		// An empty status is treated like a null one.
		if (status != null && !status.isEmpty())
			return status.equalsIgnoreCase("Accept")
					|| status.equalsIgnoreCase("Clock In")
					|| status.equalsIgnoreCase("Travel");
		else
			return isAllowedUser();
	}

	// True if a schedule of the order belongs to the logged-in user and has not been rejected.
	private boolean isAllowedUser() {
		if (serviceOrder != null && serviceOrder.getSchedules() != null
				&& serviceOrder.getSchedules().size() > 0) {
			for (int i = 0; i < serviceOrder.getSchedules().size(); i++) {
				// A null schedule or user id is skipped. The schedule's user id is compared as
				// text, ignoring case, with the session's id.
				if (serviceOrder.getSchedules().get(i) != null
						&& serviceOrder.getSchedules().get(i).getUserId() != null
						&& CommonUtilities.getInstance().getUserSessionInfo(
								ServiceOrder_template_so.this) != null
						&& CommonUtilities.getInstance()
								.getUserSessionInfo(
										ServiceOrder_template_so.this)
								.getUserProfile().getId() != null
						&& serviceOrder
								.getSchedules()
								.get(i)
								.getUserId()
								.toString()
								.equalsIgnoreCase(
										CommonUtilities
												.getInstance()
												.getUserSessionInfo(
														ServiceOrder_template_so.this)
												.getId())) {
					// A schedule without a status counts as not rejected. The first such match
					// returns true, and a rejected match lets the loop go on.
					if (serviceOrder.getSchedules().get(i).getStatus() == null 
							|| !serviceOrder.getSchedules().get(i).getStatus().equalsIgnoreCase("Rejected"))
						return true;
				}
			}

		}
		return false;
	}

    private void performSelections(MenuItem item) {

        boolean isCompany = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("company");
        boolean isSde = Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("sde");

        try {
            // Strips removeKeys from the JSON before any menu branch reads it. If parsing fails,
            // the exception is only printed, and every branch works on the unstripped string.
            domObjJSonString = removeObjectFromJson(new JSONObject(domObjJSonString), removeKeys).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //to send json for save or create of serviceorder
        if (item.getItemId() == R.id.menu_save) {
            ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);

            // Order matters: this rewrite runs before the group check below, so a status spelled
            // "Dispatch Rejected" is already "Dispatched" there. Only the unspaced
            // "DispatchRejected" reaches that check unchanged.
            if( domObj.getEntityStatus().equalsIgnoreCase("Dispatch Rejected") ){
                domObj.setEntityStatus("Dispatched");
            }

            if( ( domObj.getEntityStatus().equalsIgnoreCase("Dispatch Rejected") || domObj.getEntityStatus().equalsIgnoreCase("DispatchRejected") ) &&
                    (isCompany || isSde) ) {
                domObj.setEntityStatus("DispatchRejected");
            }
            String postStr = getGson().toJson(domObj);

            // A missing id means the order was never stored on the server, so it is posted as
            // create. Otherwise it is posted as save.
            if (domObj.getId() == null) {
                actionName = "create";
            } else {
                actionName = "save";
            }
            sendAndSaveInfo(postStr);
        }

        //to send json for saving status codes and transition of serviceorder
        if (item.getItemId() == R.id.menu_accept) {

            ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
            domObj.setEntityStatus("DispatchAccepted");
            String postStr = getGson().toJson(domObj);
            actionName = "accept";
            sendAndSaveInfo(postStr);

        }
        //to send json for saving status codes and transition of serviceorder
        if (item.getItemId() == R.id.menu_cust_approval_awaited) {

            ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
            domObj.setEntityStatus("CustomerApprovalAwaited");
            String postStr = getGson().toJson(domObj);
            actionName = "Customer Approval Awaited";
            sendAndSaveInfo(postStr);

        }

        //To show panel for reject of service order
        if (item.getItemId() == R.id.menu_reject) {
            showReasons("reason");
        }

        if (item.getItemId() == R.id.menu_print_st) {
            printAndInvoiceServiceCall(false);
        }

        if (item.getItemId() == R.id.menu_assign) {
            // Assign does nothing unless a provider exists and its type code is not "Branch".
            if (serviceOrder.getProvider() != null && !serviceOrder.getProvider().getTypeCode().equalsIgnoreCase("Branch")) {
                performAddAction();
            }
        }

        if (item.getItemId() == R.id.menu_start_work) {

            // With the health check on, this only opens the camera under request code 45254. No
            // InWork status is posted from here.
            if( isHelathCheckEnabled ) {
                launchCamera();
            } else {
                ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                domObj.setEntityStatus("InWork");
                String postStr = getGson().toJson(domObj);
                actionName = "start work";
                sendAndSaveInfo(postStr);
            }

        }

        //Completed transition: validated on the server before completing
        if (item.getItemId() == R.id.menu_completed) {

            ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);
            domObj.setEntityStatus("Completed");
            String postStr = getGson().toJson(domObj);
            validateNComplete( postStr );
        }

        if (item.getItemId() == R.id.menu_create_mr) {
            actionName = "create MR";
            createPO(domObjJSonString);
        }

        if (item.getItemId() == R.id.menu_copy) {
            createCopy();
        }

        if (item.getItemId() == R.id.menu_create_insp) {
            actionName = "create inspection";
            ServiceEntity domObj = getGson().fromJson(domObjJSonString, ServiceEntity.class);

            // Only the first service request's products are flagged for inspection.
            // createInspection is still called when nothing was flagged.
            if( domObj != null &&
                    domObj.getServiceRequests() != null
                    && domObj.getServiceRequests().get(0) != null
                    && domObj.getServiceRequests().get(0).getProduct() != null
                    && domObj.getServiceRequests().get(0).getProduct().size() > 0){

                for( ServiceEntityRequestProduct domObjSubChild : domObj.getServiceRequests().get(0).getProduct() ){
                    domObjSubChild.setIsInspect("Y");
                }
            }

            createInspection(getGson().toJson(domObj));
        }

        if (item.getItemId() == R.id.menu_create_fgr) {
            actionName = "create FGR";
            createFGR(domObjJSonString);
        }

        //To show panel for cancel of service order
        if (item.getItemId() == R.id.menu_cancel) {
            actionName = "cancelled";
            showReasons("cancelled");

        }

    }

    /**
     * Request code 24449 identifies the OTP result. The phone list and function code
     * ServiceTicketComplete tell the OTP screen where to send the code and what it unlocks.
     */
    private void startOTPActivity() {

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PH_NUM_LIST", getCustomerPhoneNumbers());
        bundle.putString("functionCode", "ServiceTicketComplete");
        bundle.putLong("entityId", serviceOrder.getId());
        bundle.putString("entityName", serviceOrder.getEntityType());

        Intent passwordActivityIntent = new Intent(this, OTPNewActivity.class);
        passwordActivityIntent.putExtras(bundle);
        startActivityForResult(passwordActivityIntent, Constants.WORK_COMP_OTP_REQUEST_INTENT_ID);
    }

    private void validateNComplete(final String postString) {

        AsyncTaskListener taskListener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {

                if (result != null) {

                    // Any non-SUCCESS reply that has no app messages falls through silently, with
                    // no dialog.
                    if (result != null && result.getMeta() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        startOTPActivity();
                    } else if (result.getMeta().getAppMessages() != null && result.getMeta().getAppMessages().size() > 0) {
                        List<AppMessage> appMsgList = result.getMeta().getAppMessages();

                        setErrorMsgMap(createErrorMsgMap(result.getMeta().getAppMessages()));
                        updateErrorCount(getErrorMsgMap());

                        String failedPlaces = "";
                        for (AppMessage appMess : appMsgList) {
                            failedPlaces = failedPlaces + appMess.getShortDesc() + "\n";
                        }

                        CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Error..!",
                                failedPlaces, "Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Dismissing the error reloads the UI from the meta stored
                                        // under the "_META_JSON_UPDATED" suffix, together with the
                                        // current domain JSON. This lets the error map set above
                                        // show on the form.
                                        OfflineDataHelper dbHelperNew = new OfflineDataHelper();
                                        String metaStr = dbHelperNew.getEntityFromDB(ServiceOrder_template_so.this,
                                                Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED");

                                        MZMetaSummary metaSummary = getGson().fromJson(metaStr, MZMetaSummary.class);

                                        updateAndReloadUI(domObjJSonString, metaSummary, 0);


                                    }
                                });
                    }
                } else {
                    CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "Error..!", "cannot connect to server", "OK");
                }

            }

            @Override
            public void OnTaskInProgress(int param) {

            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/serviceorder/validate");
        bundle.putString("postString", postString);
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new GenericPostDataAsyncTaskPost(this, bundle, taskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void launchCamera() {
        Intent captureIntent = AttachmentManager.getInstance().getCameraIntent(this);

        startActivityForResult(captureIntent, SELFIE_CODE);
    }

    /**
     * Builds a new dispatch activity from the so_dispatch_new.json asset. It has one Scheduled
     * event for the order's provider, starting now and lasting a fixed number of hours.
     */
    public void performAddAction(){

        String jsonTemplate = CommonUtilities.getInstance().getJsonFromLoaddedAssets( this, "so_dispatch_new.json");
        EntityActivity domObjActivity = getGson().fromJson( jsonTemplate, EntityActivity.class);

        domObjActivity.setEntityId(serviceOrder.getId());
        domObjActivity.setEntityCode(entityId);
        domObjActivity.setEntityStatus(entityStatus);

        EntitySchedule eS = new EntitySchedule();
        eS.setStatus("Scheduled");
        eS.setEntityCode(entityId);
        eS.setBusinessEntityCode(serviceOrder.getProvider().getCode());
        eS.setBusinessEntityTypeCode(serviceOrder.getProvider().getTypeCode());

        List<EntityScheduleEvent> eSE = new ArrayList<>();
        EntityScheduleEvent  eSEVENT = new EntityScheduleEvent ();
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat format = CommonUtilities.getInstance().getDefaultDateTimeFormatOfUser(this);
        // The user's session time zone is applied only when it is present and non-empty. Otherwise
        // the format keeps its own zone.
        if(CommonUtilities.getInstance().getUserSessionInfo(this) != null &&
                CommonUtilities.getInstance().getUserSessionInfo(this).getTimezone() != null
                && !CommonUtilities.getInstance().getUserSessionInfo(this).getTimezone().isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo(this).getTimezone()));
        }

        // Defaults are no delay and 2 hours. When checkBlueStar is true, the start moves 5 minutes
        // later and the length becomes 1 hour.
        int delayMinutes = 0;
        int hours = 2;// Default 2 hours.
        if (checkBlueStar()) {
            delayMinutes = 5;
            hours = 1;// Default 1 hr.
        }
        // Calendar is lenient by default, so minute overflow rolls into the hour. For example,
        // 10:58:30 plus 5 minutes becomes 11:03:30 and is not rejected.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)+delayMinutes, cal.get(Calendar.SECOND));
        eSEVENT.setScheduledStartDate(format.format(cal.getTime()));

        // This set works on the calendar already shifted above, so the end time is the start time
        // plus hours. At 10:00:30 the default gives 10:00:30 to 12:00:30, and checkBlueStar gives
        // 10:05:30 to 11:05:30.
        cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY)+hours, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        eSEVENT.setScheduledEndDate(format.format(cal.getTime()));


        eSE.add(eSEVENT);

        eS.setScheduleEvents(eSE);
        // Duration is sent as whole hours, for example "2" and "0" minutes.
        eS.setHours("" + hours);
        eS.setMinutes("0");

        domObjActivity.setEntitySchedule(eS);

        String postStr3 = getGson().toJson(domObjActivity);

        launchSODispatch(postStr3, 5);
    }

    /**
     * flag 5 opens the dispatch screen as new. flag 4 opens an existing schedule for edit.
     */
    private void launchSODispatch(String postStr3, int flag){

        boolean isBlueStar = checkBlueStar();
        Utils.getInstance().getGroupName( this, "SERVICE_ORDER");
        String jsonMeta = null;

        // The technician edit meta is used only when checkBlueStar is true and the order is InWork
        // or MaterialPending.
        if( isBlueStar && ( serviceOrder.getEntityStatus().equalsIgnoreCase("InWork") || serviceOrder.getEntityStatus().equalsIgnoreCase("MaterialPending")) ){

            // For editing of the dispatch in InWork and MaterialPending, for the technician
            jsonMeta = CommonUtilities.getInstance().getJsonFromLoaddedAssets( this, "so_dispatch_meta_bs_tech_edit.json");

        } else {
            jsonMeta = CommonUtilities.getInstance().getJsonFromLoaddedAssets( this, "so_dispatch_meta.json");
        }


        Log.v("From JSON-SERVER", jsonMeta);
        MZMetaSummary metaSummary = null;
        try {
            JSONObject b2b = new JSONObject(jsonMeta);
            JSONObject hits = b2b.getJSONObject("hits");
            // A missing total reads as -1, so nothing is cached and metaSummary stays null for the
            // screen.
            int moneyReceived = hits.optInt("total", -1);

            if (moneyReceived > 0) {
                // Only the first hit's _source is read. Each section present is cached under the
                // SO_DISPATCH storage name with its own suffix.
                JSONObject hitsSrc = hits.getJSONArray("hits").getJSONObject(0).getJSONObject("_source");


                if (hitsSrc.has("meta-json")) {
                    metaSummary = getGson().fromJson(hitsSrc.getJSONObject("meta-json").toString(), MZMetaSummary.class);

                    OfflineDataHelper dbHelper = new OfflineDataHelper();
                    dbHelper.saveOrUpdateEntityToDB(this, Utils.getInstance().getMetaStorageName( this, "SO_DISPATCH") + "_META_JSON", hitsSrc.getJSONObject("meta-json").toString());

                }
                if (hitsSrc.has("catalog-defn")) {
                    OfflineDataHelper dbHelper = new OfflineDataHelper();
                    dbHelper.saveOrUpdateEntityToDB(this,  Utils.getInstance().getMetaStorageName( this, "SO_DISPATCH") + "_CATALOG_DEFN", hitsSrc.getJSONObject("catalog-defn").toString());

                }
                if (hitsSrc.has("lookup-defn")) {
                    OfflineDataHelper dbHelper = new OfflineDataHelper();
                    dbHelper.saveOrUpdateEntityToDB(this,  Utils.getInstance().getMetaStorageName( this, "SO_DISPATCH") + "_LOOKUP_DEFN", hitsSrc.getJSONObject("lookup-defn").toString());

                }
                if (hitsSrc.has("multilookup-defn")) {
                    OfflineDataHelper dbHelper = new OfflineDataHelper();
                    dbHelper.saveOrUpdateEntityToDB(this,  Utils.getInstance().getMetaStorageName( this, "SO_DISPATCH") + "_MULTI_LOOKUP_DEFN", hitsSrc.getJSONObject("multilookup-defn").toString());
                }
            }

            boolean isAdd = true;

            // Edit mode: code and entity id come from the existing schedule, and the date becomes
            // today in the user's date format.
            if( flag == 4){

                EntityActivity domObjActivity = getGson().fromJson(postStr3, EntityActivity.class);

                domObjActivity.setCode( domObjActivity.getEntitySchedule().getCode() );
                domObjActivity.setEntityId(domObjActivity.getEntitySchedule().getEntityId());

                SimpleDateFormat df = CommonUtilities.getInstance().getDefaultDateFormatOfUser(this);

                Long just_now = System.currentTimeMillis();

                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(just_now);

                String nowAsString = df.format(now.getTime());

                domObjActivity.setDate(nowAsString);

                // A blank request code defaults to "All".
                if( domObjActivity != null && ( domObjActivity.getRequestCode() == null || domObjActivity.getRequestCode().trim().isEmpty() ) ) {
                    domObjActivity.setRequestCode("All");
                }
                postStr3 = getGson().toJson(domObjActivity);
                isAdd = false;
            }

            updateMetaForGivenEntity(postStr3, metaSummary);


            if (metaSummary != null && metaSummary.getSectionGroups() != null) {
                String jsonSec = getGson().toJson(metaSummary.getSectionGroups());
                MZDataController.getInstance().setSectionGroupArr(jsonSec);
            }


            // The dispatch screen reads its domain JSON from MZDataController, so this must be set
            // before the activity starts.
            MZDataController.getInstance().setDomObjJSonString(postStr3);

            Intent intent = new Intent(this, ServiceOrderDispatchActivity.class);
            Bundle extra = new Bundle();

            String branding = null;
            branding = CommonUtilities.getInstance().getJsonFromLoaddedAssets( this,"new_shipment_branding.json");


            String jsonStringTemplateNew = CommonUtilities.getInstance().getJsonFromLoaddedAssets( this,"so_dispatch_template.json");

            String sbName = "SO_DISPATCH";

            extra.putString("BRANDING_JSON", branding);
            extra.putString("TEMPLATE_JSON_OBJ", jsonStringTemplateNew);
            extra.putBoolean("IS_NEW", isAdd);
            extra.putString("sb_name", sbName);
            extra.putString("SO_STATUS", serviceOrder.getEntityStatus());
            extra.putInt("MODE", flag);

            ArrayList<String> phonenumbers = getCustomerPhoneNumbers();
            extra.putStringArrayList("PH_NUM_LIST", phonenumbers);

            intent.putExtras(extra);

            // Request code 11133 identifies the dispatch screen's result.
            startActivityForResult(intent, Constants.SO_DISPATCH_INTENT_REQUEST_CODE);
        } catch (Exception e) {

        }
    }

   /**
    * Adds the phone first, then the alternate phone, each normalised by updatedMobileNumber. The
    * list is empty when there is no requester contact, and duplicates are kept.
    */
   private ArrayList<String> getCustomerPhoneNumbers() {

        ArrayList<String> phNums = new ArrayList<>();

        if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getContact() != null) {
            if (serviceOrder.getRequester().getContact().getPhone() != null) {
                phNums.add(updatedMobileNumber(serviceOrder.getRequester().getContact().getPhone()));
            }
            if (serviceOrder.getRequester().getContact().getAlternatePhone() != null) {
                phNums.add(updatedMobileNumber(serviceOrder.getRequester().getContact().getAlternatePhone()));
            }
        }

        return phNums;
    }

    private String updatedMobileNumber(String number) {
        return CommonUtilities.getInstance().updatedMobileNumber(number);
    }

   /**
    * Signature capture (request code 2018) is allowed only when the requester is a customer with a
    * non-blank code.
    */
   private void captureSignature() {

        if (serviceOrder.getRequester() != null && serviceOrder.getRequester().getTypeCode() != null &&
                serviceOrder.getRequester().getTypeCode().equalsIgnoreCase("customer") &&
                serviceOrder.getRequester().getCode() != null && serviceOrder.getRequester().getCode().trim().length() > 0) {

            Intent intent = new Intent(this, MZSignatureActivity.class);
            startActivityForResult(intent, Constants.SIGNATURE_CODE);
        } else {
            CommonUtilities.getInstance().showDialog(this, "Customer is not available", "Alert", "Customer is not available", "OK");
        }
    }

    private void createClaim() {

        // The dialog cannot be cancelled, which blocks the screen until the claim request returns.
        // It is dismissed on every result, including failures.
        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setMessage(getResources().getString(R.string.msg_loading));
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        SyncHandler.getInstance().processPostRequest( this, "/serviceorder/createclaim", "POST", domObjJSonString, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                progressBar.dismiss();

                if (resultData != null && resultData.containsKey("intent_service_result")) {
                    String result = resultData.getString("intent_service_result");

                    if( result != null ) {
                        MizeResponse response = getGson().fromJson(result, MizeResponse.class);

                        if (response != null) {
                            try {
                                if (response.getMeta() != null) {
                                    if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                                        if (response.getItems() != null) {
                                            // Only the first returned item is used as the claim's
                                            // service entity.
                                            String  resultStr = getGson().toJson(response.getItems().get(0));
                                            ServiceEntity res = getGson().fromJson(resultStr, ServiceEntity.class);
                                            Toast.makeText(ServiceOrder_template_so.this, "Claim created successfully", Toast.LENGTH_SHORT).show();


                                            // Reopens this screen in mode 3 on the returned
                                            // entity, using the meta and branding already stored
                                            // for SB_NAME.
                                            Intent  intent  = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                            MZDataController.getInstance().setServiceOrderDomain(resultStr);
                                            String so_serviceTicketMetaJson = new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON");
                                            intent.putExtra("META_JSON", so_serviceTicketMetaJson);
                                            String so_serviceTicketBrandingJson = new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_BRANDING_JSON");
                                            intent.putExtra("BRANDING_JSON", so_serviceTicketBrandingJson);
                                            intent.putExtra("SB_NAME", "SERVICE_ORDER");
                                            intent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                                            intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets( ServiceOrder_template_so.this, "service_order_domain.json"));
                                            intent.putExtra("IS_NEW", false);
                                            //update to new status value
                                            intent.putExtra("STATUS_CODE", res.getEntityStatus());

                                            startActivity(intent);
                                            // Closing this instance keeps the old order state off
                                            // the back stack.
                                            finish();
                                        }
                                    } else {
                                        setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

                                        String failedPlaces = "";
                                        for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                            failedPlaces = failedPlaces + response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                        }
                                        // Failure lists each app message's short description, one
                                        // per line.
                                        CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", failedPlaces, "OK");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }
        }, false);
    }

	
	private void showReasons(String stateCd) {
		String resp =
				 CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "so_stop_work_reason.json");
		// When checkBlueStar() is true, reject_reason_bs.json replaces the stop-work reason asset.
		if(checkBlueStar()){
			 resp =
					 CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "reject_reason_bs.json");
		}
		
		Log.v("From JSON-SERVER", resp);
			
			JSONObject obj;
			MZMetaSummary metaSummary= null;
			try {
				obj = new JSONObject(resp).getJSONObject("hits");
				// A missing "total" reads as -1, so metadata is parsed and stored only when at
				// least one hit exists. Otherwise metaSummary stays null and the screen still
				// opens.
				if(obj.optInt("total",-1)>0) {
					  JSONArray resultsArr = obj.getJSONArray("hits");
					  
					  JSONObject source = resultsArr.getJSONObject(0).getJSONObject("_source");
					  
					  if(source.has("meta-json")) {
						  metaSummary = getGson().fromJson(source.getJSONObject("meta-json").toString(), MZMetaSummary.class);
						  
						  // Each section is stored under the SO_STOP_WORK storage name plus its
						  // own suffix. Sections absent from the hit are skipped and left as they
						  // were.
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_META_JSON",source.getJSONObject("meta-json").toString());
					  }

					  if(source.has("catalog-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_CATALOG_DEFN",
								  source.getJSONObject("catalog-defn").toString());
					  }

					  if(source.has("lookup-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_LOOKUP_DEFN",
								  source.getJSONObject("lookup-defn").toString());
					  }

					  if(source.has("multilookup-defn")) {
						  new OfflineDataHelper().saveOrUpdateEntityToDB(this,
								  Utils.getInstance().getMetaStorageName(this, "SO_STOP_WORK")+"_MULTI_LOOKUP_DEFN",
								  source.getJSONObject("multilookup-defn").toString());
					  }
				}
				
					  List<ServiceEntity> svcList = new ArrayList<ServiceEntity>();
					  getGson().toJson(svcList);
					  final JSONObject domainJsObj =
								new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "service_order_domain.json"));
				
					  JSONArray reasonArr = domainJsObj.getJSONArray("reasons");
					  // The reasons array is wrapped under a "reasons" key so the reasons screen
					  // gets an object, not a bare array.
					  String domainJson = "{reasons:"+ reasonArr.toString() + "}";
					  
					  
					  updateMetaForGivenEntity(domainJson,metaSummary);
					  
					  if(metaSummary!=null) {
						  if(metaSummary.getSectionGroups()!=null)
						  MZDataController.getInstance().setSectionGroupArr(getGson().toJson(metaSummary.getSectionGroups()));
					  }
					  
					  MZDataController.getInstance().setDomObjJSonString(domainJson);
					 
					  Intent myIntent = null; 
					  myIntent = new Intent(ServiceOrder_template_so.this, ReasonsActivity.class);
					  
					  myIntent.putExtra("DOMAIN_OBJECT", domainJson);
					  myIntent.putExtra("META_JSON", getGson().toJson(metaSummary));
					  myIntent.putExtra("BRANDING_JSON", 
							  CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "new_shipment_branding.json"));
							  myIntent.putExtra("TEMPLATE_JSON_OBJ", 
									  CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "reasons_template.json"));
					  myIntent.putExtra("IS_NEW", false);
					  myIntent.putExtra("sb_name", "SO_STOP_WORK");
					  myIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
					  myIntent.putExtra("STATUS",serviceOrder.getEntityStatus());
					  myIntent.putExtra("REC_ID", serviceOrder.getEntityCode());
					  // "reason", in any case, uses request code 21888. Any other stateCd uses
					  // 22188.
					  if(stateCd.equalsIgnoreCase("reason")){
					  startActivityForResult(myIntent, Constants.REASON_CODE);
					  }else{
						  startActivityForResult(myIntent, Constants.CANCEL_CODE); 
					  }
				
			} catch (Exception e) {
			}
			
		}

	
	
	public void showDeleteConfirmation() {
		final AlertDialog builder = CommonUtilities.getInstance().getDialog(this, "Delete Confirmation");
		// The dialog cannot be dismissed by back or an outside touch, so it closes only through
		// Yes or No.
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.setMessage("Are you sure you want to Delete?");
		builder.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	try {
		    		delete();
		        } finally {
		        	dialog.dismiss();
		        }
		    }
		});
		builder.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		builder.show();
	}

	
	private void createCopy()
	{
		// serviceOrder is reparsed from domObjJSonString first, so the copy is built from the last
		// loaded JSON, not from any in-memory edits.
		serviceOrder = getGson().fromJson(domObjJSonString, ServiceEntity.class);
		
		// The copy starts as a fresh Draft ServiceOrder. The source's id and entity code are never
		// set on it; they appear only inside the COPY relation.
		ServiceEntity repairOrders = new ServiceEntity();
		repairOrders.setEntityType("ServiceOrder");
		repairOrders.setEntityStatus("Draft");
		repairOrders.setProvider(serviceOrder.getProvider());
		// The requester object itself is handed to the copy, so clearing these two extension
		// values also changes it on serviceOrder.
		if(serviceOrder.getRequester()!=null){
		  if(serviceOrder.getRequester()!=null && serviceOrder.getRequester().getExtension()!=null
				  && serviceOrder.getRequester().getExtension().getExtn01Value()!=null)
		    serviceOrder.getRequester().getExtension().setExtn01Value(null);
		  if(serviceOrder.getRequester()!=null && serviceOrder.getRequester().getExtension()!=null
				  && serviceOrder.getRequester().getExtension().getExtn02Value()!=null)
		    serviceOrder.getRequester().getExtension().setExtn02Value(null);
		}
		repairOrders.setRequester(serviceOrder.getRequester());
		
		
		 if (serviceOrder!=null 
		            && serviceOrder.getServiceRequests()!=null
		            && serviceOrder.getServiceRequests().size()>0) {
		            
		            for(int j=0; j<serviceOrder.getServiceRequests().size(); j++){
		            	if(serviceOrder.getServiceRequests().get(j)!=null)
		            	{
		            		
		            		if(serviceOrder.getServiceRequests().get(j).getProduct()!=null && serviceOrder.getServiceRequests().get(j).getProduct().size()>0)
		            		{
		            			
		            			for(int k=0; k<serviceOrder.getServiceRequests().get(j).getProduct().size(); k++)
		            			{
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setAttachments(new ArrayList<>());
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setComments(new ArrayList<>());
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setEntityRelationList(new ArrayList<Relation>());
		            			    
		            				serviceOrder.getServiceRequests().get(j).getProduct().get(k).setIsInspect("N");
		            			}
		            			
		            			// Labor and other-charge flags are reset only for requests with at
		            			// least one product, because these loops sit inside the product
		            			// check.
		            			for(int l=0; l<serviceOrder.getServiceRequests().get(j).getLabors().size(); l++)
		            			{
		            			    
		            				serviceOrder.getServiceRequests().get(j).getLabors().get(l).setIsInvoiced("N");
		            			}
		            			
		            			for(int m=0; m<serviceOrder.getServiceRequests().get(j).getOtherCharges().size(); m++)
		            			{
			            			    
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsVerified("N");
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsInvoiced("N");
			            				serviceOrder.getServiceRequests().get(j).getOtherCharges().get(m).setIsShipItem("N");
		            			}
		            			
		            		}
		            	}
		            }
		 
		        }
		 // The source extension is reused when present, otherwise an empty one is made. Either way
		 // these three values are blanked on the copy.
		 EntityExtension extn = null;
		    if(serviceOrder.getExtension()!=null)
		    	extn = serviceOrder.getExtension();
		    else
		    	extn = new EntityExtension();
		    extn.setExtn01Long(null);
		    extn.setExtn15Value(null);
		    extn.setExtn11Value(null);
		    repairOrders.setExtension(extn);
		    
		    // Serial number and registration fields are cleared only on the first product of the
		    // first request. Other products keep theirs.
		    if(serviceOrder.getServiceRequests()!=null && serviceOrder.getServiceRequests().get(0)!=null && serviceOrder.getServiceRequests().get(0).getProduct()!=null
		    	&& serviceOrder.getServiceRequests().get(0).getProduct().get(0)!=null	)
		    {
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setSerialNumber(null);
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setRegnReference(null);
		    	serviceOrder.getServiceRequests().get(0).getProduct().get(0).setRegnStatus(null);
		    }
		    
		    repairOrders.setServiceRequests(serviceOrder.getServiceRequests());
		    repairOrders.setPartAmount(serviceOrder.getPartAmount());
		    repairOrders.setLaborAmount(serviceOrder.getLaborAmount());
		    repairOrders.setOtherAmount(serviceOrder.getOtherAmount());
		    repairOrders.setTotalAmount(serviceOrder.getTotalAmount());
		    
		   
		    // The source's own relation list is reused, and a COPY relation pointing at the
		    // source's id, code and type is appended, so the copy links back to the order it came
		    // from.
		    List<Relation> entityRelationList=   new ArrayList<Relation>();
		    if(serviceOrder.getEntityRelationList()!=null)
		     entityRelationList  =  	serviceOrder.getEntityRelationList();
		     Relation rl = new Relation();
		     rl.setEntityId(serviceOrder.getId());
		     rl.setEntityCode(serviceOrder.getEntityCode());
		     rl.setEntityType(serviceOrder.getEntityType());
		     rl.setEntityRelationType("COPY");
		     entityRelationList.add(rl);
		     repairOrders.setEntityRelationList(entityRelationList);
		     
		     
			String postString = getGson().toJson(repairOrders);
	    	
	    	final Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
			// The copy travels through the MZDataController singleton, not as an extra. MODE 5
			// with IS_NEW true opens it as a new entry.
			MZDataController.getInstance().setServiceOrderDomain(postString);
	    	intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(this, SB_NAME)+"_META_JSON"));
	    	
	    	intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(this, SB_NAME)+"_BRANDING_JSON"));
			intent.putExtra("SB_NAME","SERVICE_ORDER");
			intent.putExtra("MODE",Constants.NEW_MODE_CONSTATNT);
			
			
			
			intent.putExtra("TEMPLATE_JSON_OBJ", 
					CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_domain.json"));
	    	intent.putExtra("IS_NEW", true);
			startActivity(intent);
	    	// The current screen is finished so going back does not return to the source order.
	    	finish();
		    
		    
	}

	
private void delete() {
	AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
				
				@Override
				public void OnTaskStarted() {
					String domainJson2 = domObjJSonString;
					
				}
				
				@Override
				public void OnTaskInProgress(int currentProgressValue) {
					
				}
				
				@Override
				public void OnTaskCompleted(final MizeResponse result) {
					Log.e("DONE", String.valueOf(result));
					if(result!=null) {
						try{
						if(result.getMeta()!=null) {
								if(result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")){
									
									if(result.getItems()!=null) {
										
										// Only the first returned item is used. An empty item list
										// throws here and ends in the catch below.
										String reponseDomainJson = getGson().toJson(result.getItems().get(0));
										
										ServiceEntity doc = getGson().fromJson(reponseDomainJson, ServiceEntity.class);
										
										Toast.makeText(ServiceOrder_template_so.this, doc.getEntityCode()+" Deleted Successfully", Toast.LENGTH_SHORT).show();
										
										Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
										MZDataController.getInstance().setServiceOrderDomain(reponseDomainJson);
										
										intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_META_JSON"));
										
								    	intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME)+"_BRANDING_JSON"));
										intent.putExtra("SB_NAME","SERVICE_ORDER");
										// After a successful delete the screen reopens in MODE 3
										// on the entity returned by the server, and this screen is
										// closed.
										intent.putExtra("MODE",Constants.VIEW_MODE_CONSTATNT);
										
										
										intent.putExtra("TEMPLATE_JSON_OBJ", 
												CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_domain.json"));
								    	intent.putExtra("IS_NEW", false);
								    	intent.putExtra("STATUS_CODE", doc.getEntityStatus());
								    	startActivity(intent);
								    	finish();
									}
								}else{
									
									setErrorMsgMap(createErrorMsgMap(result.getMeta().getAppMessages()));
									
									// Each app message's short description becomes its own line in
									// the failure dialog.
									String msg="";
									for(int i=0;i<result.getMeta().getAppMessages().size();i++){
										msg=msg+result.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
									}								
									
									
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
								}
							
						}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			};
			
			Bundle extraParams = new Bundle();
			
			extraParams.putString("URL", "/serviceorder/save");
			
			 // Deletion is a status change. The whole entity is posted to the save URL with status
			 // "Deleted".
			 ServiceEntity serviceOrderDomain = getGson().fromJson(domObjJSonString, ServiceEntity.class);
			 serviceOrderDomain.setEntityStatus("Deleted");
			String domainJson="";
			domainJson = getGson().toJson(serviceOrderDomain);
			extraParams.putString("postString", domainJson);
			
			GenericPostDataAsyncTaskPost callAsync = new GenericPostDataAsyncTaskPost(this, extraParams, asyncTaskListener);
			callAsync.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);	
	
	}

    public void sendAndSaveInfo(final String docid) {
        final Gson gson = getGson();
        final com.selvimex.AsyncTaskListener pListener = new com.selvimex.AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int i) {
            }

            @Override
            public void OnTaskCompleted(final MizeResponse response) {
                Log.e("DONE", String.valueOf(response));
                try {
                    if (response != null && response.getMeta() != null) {
                        // The error map and its count are rebuilt from every response that has
                        // meta, including successful ones.
                        setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                        updateErrorCount(getErrorMsgMap());

                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (response.getItems() != null) {
                                // Only the first returned item is used as the saved entity.
                                final String jsonString = gson.toJson(response.getItems().get(0));
                                serviceEntityObj = gson.fromJson(jsonString, ServiceEntity.class);
                                // This runs only when the entity came from an offline new form in
                                // Couchbase. The server's response replaces the local record
                                // stored under the old offline key.
                                if (tempOfflineNewFormID != null && AccessControlManager.getInstance().isFeatureIncluded(ServiceOrder_template_so.this, "USE_COUCHDB") && CouchbaseHandler.getInstance().isOfflineEnableForSB(ServiceOrder_template_so.this, "SB_SERVICE_ORDER")) {
                                    MasterDataDownloadHandler.getInstance().saveRecordToCouch(ServiceOrder_template_so.this, "SB_SERVICE_ORDER", tempOfflineNewFormID, response);
                                }
                                MZDataController.getInstance().setServiceOrderDomain(jsonString);

                                CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // MODE is set to 4 on this instance, and 4 is also passed
                                        // to the relaunched activity.
                                        MODE = Constants.EDIT_MODE_CONSTATNT;
                                        Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                        intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                        intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                        intent.putExtra("IS_NEW", false);
                                        intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                        intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
                                        intent.putExtra("CUR_SEL_IND", 0);
                                        intent.putExtra("ERR_MAP", gson.toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
                                        // Calling overridePendingTransition(0, 0) around
                                        // startActivity and finish suppresses the animations, so
                                        // the relaunch looks like an in-place refresh.
                                        overridePendingTransition(0, 0);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                });
                            }

                        } else {
                            // feedBackSubmitClicked is cleared on a failed status and on a
                            // response without meta. It stays set after a success.
                            feedBackSubmitClicked = false;
                            setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                            updateErrorCount(getErrorMsgMap());

                            // Each shortDesc is followed by a newline. For messages "A" and "B"
                            // the text is "A\nB\n".
                            String mess = "";
                            for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                mess = mess + response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                            }
                            CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", mess, "OK");
                        }
                    } else {
                        feedBackSubmitClicked = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Despite its name, docid holds the service entity as JSON, which is parsed here and then
        // filtered before it is posted or stored offline.
        ServiceEntity serviceEntity = gson.fromJson(docid, ServiceEntity.class);
        // This first pass trims codes, so whitespace-only entries are dropped. It only touches
        // requests that have at least one labor. The loop below uses isEmpty without trimming, so
        // a code of "  " survives in a request with no labors.
        serviceEntity = getUpdatedSEforInvalidLabor(serviceEntity);
        String serviceEndityJson = gson.toJson(serviceEntity);

        // Fall back to the request template of a new service order when there are no requests
        if (serviceEntity != null && (serviceEntity.getServiceRequests() == null || serviceEntity.getServiceRequests().size() <= 0)) {
            ServiceEntity entity = gson.fromJson(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_new.json"), ServiceEntity.class);
            if (entity.getServiceRequests() != null && entity.getServiceRequests().size() > 0) {
                serviceEntity.setServiceRequests(entity.getServiceRequests());
                serviceEndityJson = gson.toJson(serviceEntity);
            }
        }
        String entityCode = "";
        if (serviceEntity != null) {
            entityCode = serviceEntity.getEntityCode();

            if (serviceEntity.getServiceRequests() == null || serviceEntity.getServiceRequests().size() <= 0) {
                ServiceEntity entity = gson.fromJson(CommonUtilities.getInstance().getJsonFromLoaddedAssets(ServiceOrder_template_so.this, "service_order_new.json"), ServiceEntity.class);
                if (entity.getServiceRequests() != null && entity.getServiceRequests().size() > 0) {
                    serviceEntity.setServiceRequests(entity.getServiceRequests());
                    serviceEndityJson = gson.toJson(serviceEntity);
                }
            }

            if (serviceEntity.getServiceRequests() != null) {
                for (ServiceEntityRequest serviceEntityRequest : serviceEntity.getServiceRequests()) {
                    if (serviceEntityRequest.getParts() != null) {
                        List<ServiceEntityRequestPart> filteredPartList = new ArrayList<>();

                        for (ServiceEntityRequestPart part : serviceEntityRequest.getParts()) {
                            if (part.getPartCode() != null && (!part.getPartCode().isEmpty())) {
                                filteredPartList.add(part);
                            }
                        }

                        // Both branches leave a list that holds only coded entries. When none
                        // remain, the existing list is emptied in place, so it is never replaced
                        // with null.
                        if (filteredPartList.size() > 0) {
                            serviceEntityRequest.setParts(filteredPartList);
                        } else {
                            serviceEntityRequest.getParts().clear();
                        }
                    }

                    if (serviceEntityRequest.getLabors() != null) {
                        List<ServiceEntityRequestLabor> filteredLaborList = new ArrayList<>();

                        for (ServiceEntityRequestLabor labor : serviceEntityRequest.getLabors()) {
                            if (labor.getLaborCode() != null && (!labor.getLaborCode().isEmpty())) {
                                filteredLaborList.add(labor);
                            }
                        }

                        if (filteredLaborList.size() > 0) {
                            serviceEntityRequest.setLabors(filteredLaborList);
                        } else {
                            serviceEntityRequest.getLabors().clear();
                        }
                    }

                    // When checkBlueStar() is true, other charges are posted exactly as entered,
                    // including entries with no description.
                    if (!checkBlueStar()) {
                        if (serviceEntityRequest.getOtherCharges() != null) {
                            List<ServiceEntityRequestOther> filteredLaborOther = new ArrayList<>();

                            for (ServiceEntityRequestOther other : serviceEntityRequest.getOtherCharges()) {
                                if (other.getChargeDescription() != null && (!other.getChargeDescription().isEmpty())) {
                                    filteredLaborOther.add(other);
                                }
                            }

                            if (filteredLaborOther.size() > 0) {
                                serviceEntityRequest.setOtherCharges(filteredLaborOther);
                            } else {
                                serviceEntityRequest.getOtherCharges().clear();
                            }
                        }
                    }
                }

                // The entity is serialized again so the posted JSON matches the filtered requests.
                // The earlier serializations happened before the filtering.
                serviceEndityJson = gson.toJson(serviceEntity);
            }
        }

        if (ConnectionManager.getInstance().isInternetAvailable(this)) {
            Document document = CouchbaseHandler.getInstance().getDocumentIfExist(entityCode, "SB_SERVICE_ORDER");
            // A Couchbase record flagged isNewForm was created offline. Its code is kept in
            // tempOfflineNewFormID so that a successful save can write the server's response back
            // under that same offline key.
            if (document != null && document.getProperty("isNewForm") != null && ((boolean) document.getProperty("isNewForm"))) {
                tempOfflineNewFormID = entityCode;
                serviceEntity.setEntityCode(null);
                serviceEndityJson = gson.toJson(serviceEntity);
            }
            try {
                // The keys in removeKeys are stripped from the JSON before it is posted. A parse
                // failure lands in the catch below, and then nothing is sent.
                ServiceOrderSaveAsyncTaskPost sTask = new ServiceOrderSaveAsyncTaskPost(ServiceOrder_template_so.this, removeObjectFromJson(new JSONObject(serviceEndityJson), removeKeys).toString(), new Bundle(), pListener);
                // The thread pool executor lets this post run alongside other AsyncTasks instead
                // of waiting behind them on the serial executor.
                sTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no connection, the entity is saved to Couchbase under entityCode. This happens
            // only when the feature is enabled and the entity's business object (a quote's own on
            // the quote screen) supports offline work.
            String offlineSb = serviceEntity != null && "ServiceQuote".equalsIgnoreCase(serviceEntity.getEntityType()) ? "SB_SERVICE_QUOTE" : "SB_SERVICE_ORDER";
            if (AccessControlManager.getInstance().isFeatureIncluded(this, "USE_COUCHDB") && CouchbaseHandler.getInstance().isOfflineEnableForSB(ServiceOrder_template_so.this, offlineSb)) {
                MasterDataDownloadHandler.getInstance().saveRecordToCouch(ServiceOrder_template_so.this, offlineSb, entityCode, serviceEntity);
                checkNDisplayOptions(serviceEntity, offlineSb);
            } else {
                // No connection and no offline support: nothing is saved, and the user only sees
                // the network message.
                CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, getString(R.string.info), getString(R.string.Label_netWorkMsg), getString(R.string.ok));
            }
        }
    }

    // Drops labors, parts and other charges without a code or description from requests that have labors
    private ServiceEntity getUpdatedSEforInvalidLabor(ServiceEntity serviceEntity) {
        // Rule: for every request that has labors, parts and other charges must be non-null lists.
        // A null list throws, and the catch below keeps only the requests collected before the
        // failing one.
        if (serviceEntity != null && serviceEntity.getServiceRequests() != null && serviceEntity.getServiceRequests().size() > 0) {
            List<ServiceEntityRequest> serviceEntityRequests = new ArrayList<ServiceEntityRequest>();
            ServiceEntityRequest serviceEntityRequest = null;
            try {
                for (int spc = 0; spc < serviceEntity.getServiceRequests().size(); spc++) {
                    serviceEntityRequest = serviceEntity.getServiceRequests().get(spc);

                    if (serviceEntityRequest != null && serviceEntityRequest.getLabors() != null && serviceEntityRequest.getLabors().size() > 0) {
                        ServiceEntityRequestLabor serviceEntityRequestLabor = null;
                        List<ServiceEntityRequestLabor> serviceEntityRequestLabors = new ArrayList<>();
                        for (int labor = 0; labor < serviceEntityRequest.getLabors().size(); labor++) {
                            serviceEntityRequestLabor = serviceEntityRequest.getLabors().get(labor);
                            if (serviceEntityRequestLabor != null && serviceEntityRequestLabor.getLaborCode() != null && serviceEntityRequestLabor.getLaborCode().trim().length() > 0) {
                                serviceEntityRequestLabors.add(serviceEntityRequestLabor);
                            }
                        }
                        serviceEntityRequest.setLabors(serviceEntityRequestLabors);

                        ServiceEntityRequestPart serviceEntityRequestPart = null;
                        List<ServiceEntityRequestPart> serviceEntityRequestParts = new ArrayList<>();
                        for (int part = 0; part < serviceEntityRequest.getParts().size(); part++) {
                            serviceEntityRequestPart = serviceEntityRequest.getParts().get(part);
                            if (serviceEntityRequestPart != null && serviceEntityRequestPart.getPartCode() != null && serviceEntityRequestPart.getPartCode().trim().length() > 0) {
                                serviceEntityRequestParts.add(serviceEntityRequestPart);
                            }
                        }
                        serviceEntityRequest.setParts(serviceEntityRequestParts);

                        ServiceEntityRequestOther serviceEntityRequestOther = null;
                        List<ServiceEntityRequestOther> serviceEntityRequestOthers = new ArrayList<>();
                        for (int other = 0; other < serviceEntityRequest.getOtherCharges().size(); other++) {
                            serviceEntityRequestOther = serviceEntityRequest.getOtherCharges().get(other);
                            if (serviceEntityRequestOther != null && serviceEntityRequestOther.getChargeDescription() != null && serviceEntityRequestOther.getChargeDescription().trim().length() > 0) {
                                serviceEntityRequestOthers.add(serviceEntityRequestOther);
                            }
                        }
                        serviceEntityRequest.setOtherCharges(serviceEntityRequestOthers);
                    }

                    // Requests without labors, including null entries, are passed through
                    // unchanged.
                    serviceEntityRequests.add(serviceEntityRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The entity always gets a new list here, even after a caught exception. Requests that
            // were never reached are not in it.
            serviceEntity.setServiceRequests(serviceEntityRequests);
        }

        return serviceEntity;
    }

    /**
     * The record is marked only when a service order with an entity code is loaded. The options
     * menu is rebuilt either way.
     */
    public void makeRecordSyncReady(boolean isChecked) {
        if (serviceOrder != null && serviceOrder.getEntityCode() != null) {
            makeRecordSyncReady(serviceOrder.getEntityCode(), "SB_SERVICE_ORDER", isChecked);
        }
        invalidateOptionsMenu();
    }

    /**
     * This posts the entity to /serviceorder/generatePartsReturn. On success it relaunches this
     * activity right away, with no confirmation dialog.
     */
    private void createReturn(String runJson) {
        com.selvimex.AsyncTaskListener pListener = new com.selvimex.AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int i) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                Log.e("DONE", String.valueOf(response));
                if (response != null) {
                    try {
                        if (response.getMeta() != null) {
                            Gson gson = getGson();

                            if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (response.getItems() != null) {

                                    String entity = gson.toJson(response.getItems().get(0));
                                    ServiceEntity serviceEntityObj = getGson().fromJson(entity, ServiceEntity.class);

                                    if (response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0) {
                                        // Only the first app message is shown as a toast.
                                        Toast.makeText(ServiceOrder_template_so.this, response.getMeta().getAppMessages().get(0).getShortDesc(), Toast.LENGTH_SHORT).show();
                                    }

                                    Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                    intent.putExtras(getIntent().getExtras());
                                    intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                    intent.putExtra("IS_NEW", false);
                                    intent.putExtra("CUR_SEL_IND", 0);
                                    // The returned entity is stored in MZDataController before the
                                    // new activity is started.
                                    MZDataController.getInstance().setServiceOrderDomain(entity);
                                    intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                    // The current MODE is carried over, unlike sendAndSaveInfo,
                                    // which forces 4.
                                    intent.putExtra("MODE", MODE);
                                    intent.putExtra("CUR_SEL_IND", 0);
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                if (response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0) {
                                    // A GEN_PO_SUCESS application message on a non-success status
                                    // is shown on its own. It returns before the error map is
                                    // updated.
                                    for (AppMessage appMessage : response.getMeta().getAppMessages()) {
                                        if (appMessage.getMsgType().equalsIgnoreCase("Application") && appMessage.getCode().equalsIgnoreCase("GEN_PO_SUCESS")) {
                                            CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "", appMessage.getShortDesc(), "OK");
                                            return;
                                        }
                                    }

                                    setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                                    updateErrorCount(getErrorMsgMap());

                                    String mess = "";
                                    for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                        mess = mess + response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                    }
                                    CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed", mess, "OK");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Bundle bundle = new Bundle();

        // If runJson is not valid JSON, it is posted unchanged, with no keys removed.
        try {
            runJson = removeObjectFromJson(new JSONObject(runJson), removeKeys).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // SERVICE_URL in the bundle selects the endpoint the task posts to.
        bundle.putString("SERVICE_URL", "/serviceorder/generatePartsReturn");
        SOCreateInspAsyncTaskPost task = new SOCreateInspAsyncTaskPost(this, runJson, bundle, pListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * This posts the entity to /serviceorder/generatePartsOrder. On success it waits for the user
     * to confirm the dialog before relaunching this activity with the returned entity.
     */
    private void createPO(String runJson) {
        com.selvimex.AsyncTaskListener pListener = new com.selvimex.AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int i) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                Log.e("DONE", String.valueOf(response));
                if (response != null) {
                    try {
                        if (response.getMeta() != null) {
                            Gson gson = getGson();

                            if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                if (response.getItems() != null) {

                                    final String jsonString = gson.toJson(response.getItems().get(0));
                                    final ServiceEntity serviceEntityObj = getGson().fromJson(jsonString, ServiceEntity.class);

                                    if (response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0) {
                                        Toast.makeText(ServiceOrder_template_so.this, response.getMeta().getAppMessages().get(0).getShortDesc(), Toast.LENGTH_SHORT).show();
                                    }


                                    CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "info", getAlertMessage(), "OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                            intent.putExtras(getIntent().getExtras());
                                            intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                            intent.putExtra("IS_NEW", false);
                                            intent.putExtra("CUR_SEL_IND", 0);
                                            // The domain is stored only when the user taps the
                                            // dialog button. If the dialog is dismissed, neither
                                            // the stored domain nor the screen changes.
                                            MZDataController.getInstance().setServiceOrderDomain(jsonString);
                                            intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                            intent.putExtra("MODE", MODE);
                                            intent.putExtra("CUR_SEL_IND", 0);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }

                            } else {
                                setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                                updateErrorCount(getErrorMsgMap());

                                String mess = "";
                                // The messages are joined with a trailing newline after each one,
                                // as in sendAndSaveInfo.
                                for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                    mess = mess + response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", mess, "OK");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Bundle bundle = new Bundle();
        bundle.putString("SERVICE_URL", "/serviceorder/generatePartsOrder");

        try {
            runJson = removeObjectFromJson(new JSONObject(runJson), removeKeys).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SOCreateInspAsyncTaskPost task = new SOCreateInspAsyncTaskPost(this, runJson, bundle, pListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Posts the service order to /serviceorder/generateReturnRequest. On success it reopens this
     * screen with the entity the server returned.
     */
    private void createFGR(String jsonObject) {

        final	AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse serviceResponse) {
                Log.e("DONE",String.valueOf(serviceResponse));
                if (serviceResponse != null && serviceResponse.getMeta() != null) {
                    Gson gson = getGson();
                    try {

                        if (serviceResponse
                                .getMeta().getStatus()
                                .equalsIgnoreCase("SUCCESS")) {

                            if (serviceResponse.getItems() != null) {
                                // Only the first returned item is used as the updated service
                                // order.
                                final	String serviceEntity = gson.toJson(serviceResponse.getItems().get(0));

                                final	ServiceEntity serviceEntityObj=getGson().fromJson(serviceEntity, ServiceEntity.class);
                                // On success the reopen is offered only when the response carries
                                // app messages. With none, no dialog appears and the screen stays
                                // as it was.
                                if (serviceResponse.getMeta().getAppMessages() != null && serviceResponse.getMeta().getAppMessages().size() > 0) {
                                    CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this,"","info", getAlertMessage(), "OK",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(ServiceOrder_template_so.this,ServiceOrder_template_so.class);
                                                    // Start from the original launch extras so the
                                                    // reopened screen keeps its context. The puts below
                                                    // then override individual keys.
                                                    intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                                    intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                                    intent.putExtra("IS_NEW", false);
                                                    intent.putExtra("CUR_SEL_IND", 0);
                                                    // The entity JSON is handed over through the
                                                    // MZDataController singleton, not as an intent
                                                    // extra.
                                                    MZDataController.getInstance().setServiceOrderDomain(serviceEntity);
                                                    // Meta JSON is read from the offline store under the
                                                    // screen's meta storage name plus
                                                    // "_META_JSON_UPDATED".
                                                    intent.putExtra("META_JSON",new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this,SB_NAME) + "_META_JSON_UPDATED"));
                                                    intent.putExtra("MODE", MODE);
                                                    intent.putExtra("CUR_SEL_IND", 0);
                                                    startActivity(intent);
                                                    // Finishing prevents the old instance, holding the
                                                    // pre-request entity, from staying on the back
                                                    // stack.
                                                    finish();
                                                }
                                            });
                                }
                            }

                        } else {
                            // On a non-success status, a dialog is shown only for a message of
                            // type Application with code GEN_FGR_SUCESS. The loop stops at the
                            // first match, and any other messages produce no dialog.
                            if (serviceResponse.getMeta().getAppMessages() != null && serviceResponse.getMeta().getAppMessages().size() > 0) {
                                for(AppMessage msg:serviceResponse.getMeta().getAppMessages()){
                                    if(msg.getMsgType().equalsIgnoreCase("Application")
                                            &&msg.getCode().equalsIgnoreCase("GEN_FGR_SUCESS")) {
                                        CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this,"","",msg.getShortDesc(), "OK");
                                        return;
                                    }
                                }


                            }
                        }

                    } catch (Exception re) {
                        re.printStackTrace();
                    }



                }}
        };



        // jsonObject is reassigned only after both the parse and addLineNumbersToProduct succeed.
        // If either throws, the original JSON is posted unchanged.
        try{

            ServiceEntity se= getGson().fromJson(jsonObject, ServiceEntity.class);
            se=addLineNumbersToProduct(se);
            jsonObject=getGson().toJson(se);


        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle b = new Bundle();
        b.putString("SERVICE_URL", "/serviceorder/generateReturnRequest");
        new SOCreateInspAsyncTaskPost(this, jsonObject, b, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

    }

    /**
     * Opens ServiceOrderEditActivity for the tapped group and child. Section groups and the domain
     * JSON go through MZDataController rather than the intent.
     */
    @Override
	public void loadDetailsScreen(int groupPos, int childPos) {
		intentProgress = new ProgressDialog(this);
		intentProgress.setMessage(getResources().getString(
				R.string.msg_loading));
		intentProgress.setIndeterminate(false);
		intentProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		intentProgress.setCancelable(false);
		intentProgress.show();
				try {
					MZDataController.getInstance().setSectionGroupArr(getGson().toJson(sectionGroupArr));
					MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
					Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrderEditActivity.class);
					// Mode choice: MODE 5 is passed on and marked new. A completed or Pending
					// order, compared case-insensitively, opens as 3. Otherwise an outside entity
					// lock gives 3 and no lock gives 4.
					if (MODE == Constants.NEW_MODE_CONSTATNT) {
						intent.putExtra("MODE",Constants.NEW_MODE_CONSTATNT);
                        intent.putExtra("IS_NEW", true);

					} else {
						if(serviceOrder.getEntityStatus().equalsIgnoreCase("completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending")) {
							intent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
						}else{
							if (isOutsideEntityLock)
								intent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
							else
								intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
						}
                    }
					intent.putExtra("GROUP_POS", groupPos);
					intent.putExtra("CHILD_POS", childPos);
					// The error map travels as JSON so the edit screen can mark failing fields.
					intent.putExtra("ERR_MAP", getGson().toJson(getErrorMsgMap()));
					intent.putExtra("isEntityLocked", isOutsideEntityLock);
					intent.putExtra("TEMPLATE_JSON_OBJ", getIntent().getStringExtra("TEMPLATE_JSON_OBJ"));
					// 225 is the request code the result handling has to match.
					startActivityForResult(intent, 225);
				} catch (Exception e) {
					Log.e("ERROR1", e.getMessage());
					e.printStackTrace();
				}
		}

		/*
			Looks up the resource activity statuses for the given action type
		 */
       private void getTechStatusForGivenAction(String actionName,EntityXrefListener listener){
           //Calling To EntityXRefAsyncTask
           EntityXRefRequest entityXRefRequest = new EntityXRefRequest();
           // Asks only for active ResourceActivityStatus cross references. Results arrive through
           // the listener, not as a return value.
           entityXRefRequest.setType("ResourceActivityStatus");
           entityXRefRequest.setIsActive("Y");
           SharedPreferences userPref = getSharedPreferences("USER_PREF",MODE_PRIVATE);
           // Missing preferences yield empty language and country codes, which are sent as they
           // are.
           String languageCode = userPref.getString("LANG_CODE", "");
           String countryCode = userPref.getString("COUNTRY_CODE", "");
           Locale locale = new Locale();
           locale.setLanguageCode(languageCode);
           locale.setCountryCode(countryCode);
           entityXRefRequest.setLocale(locale);
           //Passing the Action code Name
           CriteriaList[] criteriaList = new CriteriaList[1];
           criteriaList[0] = new CriteriaList();
           criteriaList[0].setType("ResourceActivityType");
           criteriaList[0].setValue(actionName);
           entityXRefRequest.setCriteriaList(criteriaList);

           String entityXRefReqString = this.getGson().toJson(entityXRefRequest);
           Bundle bundle = new Bundle();
           bundle.putString("entityXRef", entityXRefReqString);
           bundle.putString("service_url", "/entityXRef/retrievexref");
           new EntityXrefAsynchTask(listener).processEntityXrefRequest(this, bundle);
       }

    /*
        Saves the technician activity, then reloads the service order and refreshes the screen
     */
    public void sendTechActivityAndUpdateUI(final String reqJsonStr,final String activityType){
            // Cleared so the dialog and the reopen below only ever use the entity fetched after
            // this save.
            curSE=null;
	       final AsyncTaskListener asyncTaskListener=new AsyncTaskListener() {
               @Override
               public void OnTaskStarted() {
                   Log.e("999-REQ",reqJsonStr);
               }

               @Override
               public void OnTaskInProgress(int progress) {

               }

               @Override
               public void OnTaskCompleted(MizeResponse serviceResponse) {
                   Log.e("999-RESP",String.valueOf(serviceResponse));
                   if (serviceResponse != null && serviceResponse.getMeta() != null) {
                       getGson();
                       try {

                           if (serviceResponse
                                   .getMeta().getStatus()
                                   .equalsIgnoreCase("SUCCESS")) {
                               // The save response isn't used as the new state. The full order is
                               // retrieved again by id to pick up server-side changes.
                               Bundle b = new Bundle();
                               b.putString("ENTITY_URL", "/serviceorder/retrieve");
                               b.putString("ENTITY_ID", String.valueOf(serviceOrder.getId()));

                                       GetEntityDetailsAsyncPost getEntityDetailsAsyncPost = new GetEntityDetailsAsyncPost(ServiceOrder_template_so.this, b, new ProgressAsyncTaskListener() {
                                           @Override
                                           public void OnTaskStarted() {

                                           }

                                           @Override
                                           public void OnTaskInProgress(int progress) {

                                           }

                                           @Override
                                           public void OnTaskCompleted(MizeResponse serviceResponse, ProgressDialog progDlg) {

                                               // Keeps the progress dialog visible while the
                                               // retrieved order is processed. It is dismissed at
                                               // the end on every path, including after a caught
                                               // exception.
                                               if (progDlg != null) {
                                                   if (!progDlg.isShowing()) {
                                                       progDlg.show();
                                                   }
                                               }
                                               try {
                                                   if (serviceResponse != null && serviceResponse.getMeta() != null) {
                                                       final Gson gson = getGson();

                                                       if (serviceResponse
                                                               .getMeta().getStatus()
                                                               .equalsIgnoreCase("SUCCESS")) {
                                                           if (serviceResponse.getItems() != null) {
                                                               String serviceEntity = gson.toJson(serviceResponse.getItems().get(0));

                                                              //Add EntityLock Info for update call.

                                                               curSE=getGson().fromJson(serviceEntity, ServiceEntity.class);

                                                               curSE.setEntityLockInfo(entityLockInfo);
                                                               domObjJSonString = gson.toJson(curSE);
                                                                // MODE becomes 3 when the fetched entity is
                                                                // completed or the current serviceOrder is Pending,
                                                                // otherwise 4.
                                                                if (curSE.getEntityStatus().equalsIgnoreCase("completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending")) {
                                                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                                                } else {
                                                                    MODE = Constants.EDIT_MODE_CONSTATNT;
                                                                }
                                                               // Set before the dialog so the action state reads
                                                               // "reject" while the dialog is open.
                                                               actionName="reject";
                                                               CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
                                                                       @Override
                                                                       public void onClick(View v) {
                                                                           //ReOpen the Full Page.
                                                                           Intent intent = new Intent(ServiceOrder_template_so.this,
                                                                                   ServiceOrder_template_so.class);
                                                                           intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                                                           intent.putExtra("STATUS_CODE", curSE.getEntityStatus());
                                                                           intent.putExtra("IS_NEW", false);
                                                                           MZDataController.getInstance().setServiceOrderDomain(domObjJSonString);
                                                                           intent.putExtra("META_JSON",new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this,SB_NAME) + "_META_JSON_UPDATED"));

                                                                           intent.putExtra("CUR_SEL_IND", 0);
                                                                           // The reopened screen's MODE extra depends only on
                                                                           // the completed status. A Pending order gets 4 here.
                                                                           if (curSE.getEntityStatus().equalsIgnoreCase("completed")) {
                                                                               intent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                                                                           } else {
                                                                               intent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
                                                                           }

                                                                           startActivity(intent);
                                                                           ServiceOrder_template_so.this.finish();


                                                                       }
                                                                   });



                                                           }

                                                       } else {
                                                           String message = "";
                                                           // Each short description is followed by a newline.
                                                           // For example, messages "A" and "B" give "A\nB\n".
                                                           // If getAppMessages() is null the loop throws, the
                                                           // catch prints it, and no dialog is shown.
                                                           for (int i = 0; i < serviceResponse.getMeta().getAppMessages().size(); i++) {
                                                               message = message + (serviceResponse.getMeta().getAppMessages().get(i)).getShortDesc() + "\n";

                                                           }
                                                           CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", message, "OK");


                                                       }

                                                   }
                                               } catch (Exception se) {
                                                   se.printStackTrace();
                                               }
                                               if (progDlg != null) {
                                                   if (progDlg.isShowing()) {
                                                       progDlg.dismiss();
                                                   }

                                               }
                                           }
                                       });
                                       // Runs on MizeAsyncTask.THREAD_POOL rather than AsyncTask's
                                       // default serial executor.
                                       getEntityDetailsAsyncPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[]{});

                           } else{
                               // A failed save also feeds the messages into the error map and
                               // error count, so field errors show beyond the dialog text.
                               setErrorMsgMap(createErrorMsgMap(serviceResponse.getMeta().getAppMessages()));
                               updateErrorCount(getErrorMsgMap());
                               String message = "";
                               for (int i = 0; i < serviceResponse.getMeta().getAppMessages().size(); i++) {
                                   message = message + (serviceResponse.getMeta().getAppMessages().get(i)).getShortDesc() + "\n";

                               }
                               CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed ", message, "OK");
                           }
                       }
                       catch (Exception e){
                           e.printStackTrace();
                       }
                   }
               }
           };
           // Step one of two: post the technician activity to /resourceActivity. The reload
           // happens only in the success callback.
           Bundle b = new Bundle();
           b.putString("service_url", "/resourceActivity");
           new TechnicianActivitySaveAsync(this,reqJsonStr, b, asyncTaskListener)
                   .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
       }

    /**
     * Fills the requester reference, name and icons. It does nothing when serviceOrder or its
     * requester is null.
     */
    private void populateRequesterDetails(LinearLayout elementLinearLayout) {
        if (serviceOrder != null && serviceOrder.getRequester() != null) {
            TextView reqCallIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt);
            TextView reqLocIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.loc_req_icon_txt);
            TextView reqEmailIcon = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.email_req_icon_txt);
            // The icon TextViews render their glyphs through typeFace.
            reqCallIcon.setTypeface(typeFace);
            reqLocIcon.setTypeface(typeFace);
            reqEmailIcon.setTypeface(typeFace);

            TextView reqReferenceText = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.req_reference_text);
            TextView reqNameText = (TextView) elementLinearLayout.findViewById(com.selvimex.androidutils.R.id.req_name_text);

            reqReferenceText.setText(serviceOrder.getRequester().getReference());
            reqNameText.setText(serviceOrder.getRequester().getName());

            // The dial action is wired only when a phone number exists. The location and email
            // icons get no listener here.
            if (serviceOrder.getRequester().getContact() != null
                    && serviceOrder.getRequester().getContact().getPhone() != null) {
                reqCallIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The trimmed extension is appended directly, with no separator. For
                        // example, phone "5551234" with extension " 12 " dials "tel:555123412".
                        if(serviceOrder.getRequester().getContact().getPhoneExt()!=null &&
                                serviceOrder.getRequester().getContact().getPhoneExt().trim().length()>0)
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone() + serviceOrder.getRequester().getContact().getPhoneExt().trim()));
                        else
                            intent.setData(Uri.parse("tel:" + serviceOrder.getRequester().getContact().getPhone()));


                        // Without a dialer app there is no activity to resolve, so the tap is
                        // ignored instead of throwing ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                });
            }



        }

    }

    /**
     * Binds one request card. The index is the request's zero-based position in the service order;
     * it drives the "n of m" counter and is passed to every loadDetailsScreen call. The model
     * field is overwritten here, and all listeners set below read it when tapped, not when bound.
     */
    private void updateSRdata(LinearLayout card, final ServiceEntityRequest sr, final int index) {

        final LinearLayout srCardLayout = card;
        final String tenantCode = sr.getTenantCode();

        srCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(1, index);
            }
        });
        TextView partsAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.partsAmountText);
        TextView laborAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.laborAmountText);
        TextView otherAmountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.otherAmountText);
        TextView srProductCountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.srProductCountText);

        TextView partsLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.partsLableText);
        TextView laborLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.laborLableText);
        TextView otherLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.otherLableText);
        TextView srProductLableText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.srProductLableText);
        LinearLayout llProLine = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.prblmSerailLayout);
        final LinearLayout llProblemLine = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.ll_pblm_descp);
        LinearLayout llSectionsLayout = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.ll_sections);
        LinearLayout installSumLayout = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.installSumLayout);
        final TextView productCountText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.productCountText);
        RelativeLayout so_sr_parts_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_parts_layout);
        RelativeLayout so_sr_labor_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_labor_layout);
        RelativeLayout so_sr_others_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_others_layout);
        RelativeLayout so_sr_products_layout = (RelativeLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.so_sr_products_layout);

        // Section visibility is changed only under checkBlueStar; otherwise the layout's own
        // visibility stays. The status test ignores case and accepts both "In Work" and "InWork".
        if(checkBlueStar() && (serviceOrder != null && serviceOrder.getEntityStatus() != null)) {
            String parsedStatus = serviceOrder.getEntityStatus();
            if(parsedStatus.equalsIgnoreCase("In Work") || parsedStatus.equalsIgnoreCase("InWork") || parsedStatus.equalsIgnoreCase("MaterialPending") || parsedStatus.equalsIgnoreCase("Completed") || parsedStatus.equalsIgnoreCase("Cancelled")) {
                llSectionsLayout.setVisibility(View.VISIBLE);
            } else {
                llSectionsLayout.setVisibility(View.GONE);
            }
        }

        TextView addPartsIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addPartsIconText);
        TextView addLaborIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addLaborIconText);
        TextView addOtherIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addOtherIconText);
        TextView addProductIconText =(TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addProductIconText);

        TextView typeValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.typeValueText);
        TextView prblmDescValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.prblm_desc_text);

        TextView modelNumValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.model_num_text);
        TextView serialNumValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serial_num_text);
        TextView srCountValueText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.sr_count_text);
        TextView srCardPreviousArrow = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.leftArrowIcon);
        TextView srCardNextArrow = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.rightArrowIcon);

        TextView serialInfoIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconTxt);
        TextView modelInfoIconText = (TextView) srCardLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconTxt);

        FrameLayout modelInfoFrame = (FrameLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.modelInfoIconFrame);
        FrameLayout serialInforFrame = (FrameLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.serialInfoIconFrame);


        // The arrow, info and add views use typeFace before their text is restyled below.
        serialInfoIconText.setTypeface(typeFace);
        modelInfoIconText.setTypeface(typeFace);
        srCardPreviousArrow.setTypeface(typeFace);
        srCardNextArrow.setTypeface(typeFace);

        addPartsIconText.setTypeface(typeFace);
        addLaborIconText.setTypeface(typeFace);
        addOtherIconText.setTypeface(typeFace);
        addProductIconText.setTypeface(typeFace);

        // getMediumText is applied to whatever text each add icon already holds, so the text comes
        // from the layout.
        addPartsIconText.setText(getMediumText(addPartsIconText.getText().toString()));
        addLaborIconText.setText(getMediumText(addLaborIconText.getText().toString()));
        addOtherIconText.setText(getMediumText(addOtherIconText.getText().toString()));
        addProductIconText.setText(getMediumText(addProductIconText.getText().toString()));

        partsLableText.setText(getMediumText("Parts"));
        laborLableText.setText(getMediumText("Labor"));
        otherLableText.setText(getMediumText("Others"));
        srProductLableText.setText(getMediumText("Products"));


        // Only the first product of the request feeds the model and serial fields and the product
        // lookups.
        String serialNumber = null;


        if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0){
            // model is an instance field shared by all cards. If this request has no products, the
            // field keeps the value from the previous call.
            model = sr.getProduct().get(0).getModel();
            serialNumber = sr.getProduct().get(0).getSerialNumber();
        }



        srCardPreviousArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sr_card_pager.setCurrentItem(sr_card_pager.getCurrentItem() - 1);
            }
        });

        srCardNextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sr_card_pager.setCurrentItem(sr_card_pager.getCurrentItem() + 1);
            }
        });


        // The model info icon and link are wired only for a non-blank model. Under checkBlueStar
        // the icon keeps its layout visibility and taps do nothing.
        if(model!=null && !model.trim().isEmpty()){
            if(!checkBlueStar()) {

                modelInfoIconText.setVisibility(View.VISIBLE);
            }
            modelNumValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!checkBlueStar()) {
                        launchProductInfo(tenantCode, model);
                    }
                }
            });
        }
        // Unlike the model icon, the serial icon is shown even under checkBlueStar, but taps still
        // do nothing there.
        if(serialNumber!=null  && !serialNumber.trim().isEmpty()){

            serialInfoIconText.setVisibility(View.VISIBLE);
            serialNumValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!checkBlueStar()) {
                        // The first product is read again at tap time, so the lookup uses the
                        // list's contents when tapped.
                        launchProduct360(sr.getProduct().get(0).getSerialNumber(), sr.getProduct().get(0).getCategoryCode(), model, sr.getProduct().get(0).getBrandCode());
                    }
                }
            });
        }
        // The frame listeners are set whatever the model and serial values are.
        modelInfoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBlueStar()) {
                    launchProductInfo(tenantCode, model);
                }
            }
        });
        serialInforFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBlueStar()) {
                    launchProduct360(sr.getProduct().get(0).getSerialNumber(), sr.getProduct().get(0).getCategoryCode(), model, sr.getProduct().get(0).getBrandCode());
                }
            }
        });

        LinearLayout llAddParts = (LinearLayout) srCardLayout.findViewById(com.selvimex.androidutils.R.id.addPartsLayout);


        // This check ignores case and hides the add icons with INVISIBLE, so they keep their space
        // in the card.
        if(serviceOrder.getEntityStatus().equalsIgnoreCase("completed")){
            addPartsIconText.setVisibility(View.INVISIBLE);
            addLaborIconText.setVisibility(View.INVISIBLE);
            addOtherIconText.setVisibility(View.INVISIBLE);
            addProductIconText.setVisibility(View.INVISIBLE);
        }

        llAddParts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(2, index);
            }
        });

        so_sr_parts_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(2, index);
            }
        });

        so_sr_labor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(3, index);
            }
        });

        so_sr_others_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under checkBlueStar the others section opens screen 3, the same one labor opens.
                // Otherwise it opens screen 4.
                if(checkBlueStar()) {
                    loadDetailsScreen(3, index);
                }else{
                    loadDetailsScreen(4, index);
                }
            }
        });

        if(sr != null){
            if(sr.getRequestType()!=null && !sr.getRequestType().isEmpty()){
                // The catalog name is shown when found. Otherwise the raw request type is shown as
                // it is.
                String requestType = com.selvimex.androidutils.catalogs.CatalogUtils.getInstance().getNameFromCatalog(this, "ServiceRequestType", sr.getRequestType().trim());
                if(requestType != null && !requestType.isEmpty()){
                    typeValueText.setText(requestType);
                }
                else {
                    typeValueText.setText(sr.getRequestType());
                }
            }else{
                typeValueText.setText("Not Available");
            }
            if(sr.getComplaintDescription()!=null && !sr.getComplaintDescription().trim().isEmpty()) {
                prblmDescValueText.setText(sr.getComplaintDescription());
            }else{
                prblmDescValueText.setText("Not Available");
            }
            if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0
                    && sr.getProduct().get(0).getModel()!=null && !sr.getProduct().get(0).getModel().trim().isEmpty()){
                modelNumValueText.setText(sr.getProduct().get(0).getModel());
            }else{
                modelNumValueText.setText("Not Available");
            }

            if(sr!=null && sr.getProduct() !=null && sr.getProduct().size()>0
                    && sr.getProduct().get(0).getSerialNumber()!=null && !sr.getProduct().get(0).getSerialNumber().trim().isEmpty()) {
                serialNumValueText.setText(sr.getProduct().get(0).getSerialNumber());
            }else{
                serialNumValueText.setText("Not Available");
            }
            // The counter is one-based: index 0 of three requests shows "1 of 3".
            srCountValueText.setText((index+1) + " of " + serviceOrder.getServiceRequests().size());
            partsAmountText.setText(getPartsAmount(sr));
            laborAmountText.setText(getLaborAmount(sr));
            otherAmountText.setText(getOtherAmount(sr));
            // With a null product list the count view keeps its layout text.
            if(sr.getProduct() != null)
                srProductCountText.setText(sr.getProduct().size()+"");

            // Install requests hide the problem description and show a quantity line such as
            // "Quantity : 2". The summary layout is shown only when checkBlueStar is false.
            if(sr.getRequestType() != null && sr.getRequestType().equalsIgnoreCase("install")){
                llProblemLine.setVisibility(View.GONE);
                if (!checkBlueStar()) {
                    installSumLayout.setVisibility(View.VISIBLE);
                }
                if(sr.getProduct() != null)
                    productCountText.setText("Quantity" +" : "+ sr.getProduct().size());
                else
                    productCountText.setText("Quantity : 0");

            }else {
                // matches() needs the whole status to equal one listed value, with case. "In Work"
                // with a space, or "completed" in lower case, does not match, so the problem line
                // is hidden for those under checkBlueStar.
                if ((checkBlueStar() && (serviceOrder != null && serviceOrder.getEntityStatus() != null)) && !serviceOrder.getEntityStatus().matches("MaterialPending|InWork|Cancelled|Completed")) {
                    llProblemLine.setVisibility(View.GONE);
                } else {
                    llProblemLine.setVisibility(View.VISIBLE);
                }
                installSumLayout.setVisibility(View.GONE);
            }
        }

        if(isHPClient){
            so_sr_products_layout.setVisibility(View.VISIBLE);
        }

        so_sr_products_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetailsScreen(1, index);
            }
        });

    }

    /**
     * The parts total is shown only when the request has at least one part. Labor and other depend
     * only on whether their amount object exists.
     */
    private CharSequence getPartsAmount(ServiceEntityRequest curSR) {
        String partsAmt = "";

        if(curSR !=null && curSR.getParts()!=null && curSR.getParts().size() > 0){
        BigDecimal dec_total_parts_amt = new BigDecimal( "0.00" );
            // Grouping commas are removed before parsing: "1,234.5" gives 1234.5, formatted as
            // "1234.50". A blank total stays 0.00. Any other non-numeric text throws
            // NumberFormatException, which this method does not catch.
            if(curSR.getPartAmount() != null && curSR.getPartAmount().getTotalAmount() != null && curSR.getPartAmount().getTotalAmount().trim().length() > 0)
               dec_total_parts_amt = new BigDecimal(curSR.getPartAmount().getTotalAmount().replaceAll(",", "").trim());

            // "0.00" always prints two decimals without grouping and rounds HALF_EVEN by default.
            // The BigDecimal goes through double first.
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            partsAmt = priceDecimalFormat.format(dec_total_parts_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            partsAmt = priceDecimalFormat.format(0.00);

        }

        // The currency symbol is prepended with no space, e.g. "$" + "0.00".
        return curSymbol + partsAmt;
    }

    private CharSequence getLaborAmount(ServiceEntityRequest curSR) {
        String laborAmt = "";

        if(curSR !=null && curSR.getLaborAmount() != null){
            BigDecimal dec_total_labor_amt = new BigDecimal( "0.00" );
            // Same comma removal and blank-as-zero rule as the parts total.
            if(curSR.getLaborAmount().getTotalAmount() != null && curSR.getLaborAmount().getTotalAmount().trim().length() > 0)
                dec_total_labor_amt = new BigDecimal(curSR.getLaborAmount().getTotalAmount().replaceAll(",", "").trim());
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            laborAmt =  priceDecimalFormat.format(dec_total_labor_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            laborAmt = priceDecimalFormat.format(0.00);
        }
        return curSymbol + laborAmt;
    }

    private CharSequence getOtherAmount(ServiceEntityRequest curSR) {
        String otherAmt = "";

        if(curSR !=null && curSR.getOtherAmount() != null ){
            BigDecimal dec_total_other_amt = new BigDecimal( "0.00" );
            // Same comma removal and blank-as-zero rule as the parts total.
            if(curSR.getOtherAmount().getTotalAmount() != null && curSR.getOtherAmount().getTotalAmount().trim().length() > 0)
                dec_total_other_amt = new BigDecimal(curSR.getOtherAmount().getTotalAmount().replaceAll(",", "").trim());
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            otherAmt = priceDecimalFormat.format(dec_total_other_amt.doubleValue());
        }else {
            DecimalFormat priceDecimalFormat = new DecimalFormat("0.00");
            otherAmt = priceDecimalFormat.format(0.00);
        }

        return curSymbol + otherAmt;
    }

    /**
     * Looks up the registered product for one serial and opens its information view through
     * setProductSerialObj. Failures, including a null status, end in a caught and printed
     * exception, and nothing is shown.
     */
    private void launchProduct360(String serialNumber, String cateogoryCode, String model,String brandCode){

        final ProductSerial productSerialObj  = new ProductSerial();
        productSerialObj.setSerialNumber(serialNumber);
        productSerialObj.setCategoryCode(cateogoryCode);
        productSerialObj.setModel(model);
        productSerialObj.setBrandCode(brandCode);

        AsyncTaskListener regViewTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
                try {
                    if (response != null && response.getMeta() != null) {
                        Gson gsonObj = getGson();
                        // The status check ignores case. Items are turned back into a JSON array
                        // string for setProductSerialObj.
                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (response.getItems() != null) {
                                String objString = gsonObj.toJson(response.getItems());
                                setProductSerialObj(objString);
                            }
                        }
                    }
                }catch (Exception e) {e.printStackTrace();}
            }

            @Override
            public void OnTaskInProgress(int percent) {

            }

            @Override
            public void OnTaskStarted() {

            }
        };
        String jsonString = getGson().toJson(productSerialObj);
        Bundle regViewParams = new Bundle();
        // The serialized ProductSerial is sent under the key "registrationObj".
        regViewParams.putString("registrationObj", jsonString);
        ProductInformationServiccePolicyAsyncTaskPost async = new ProductInformationServiccePolicyAsyncTaskPost(this, regViewParams, regViewTaskListener);
        async.executeOnExecutor(AsyncTaskManager.THREAD_POOL);

    }

    /**
     * Parses the lookup result and uses only the first element. An empty array shows nothing. A
     * found record needs a serial number and an id above zero to open the view. Otherwise a "no
     * results" dialog is shown.
     */
    private void setProductSerialObj(String str) {
        JSONObject jObject = null;
        JSONArray resArray;
        try {
                resArray = new JSONArray(str);

                if (resArray.length() > 0 ){
                    jObject = resArray.getJSONObject(0);
                    if(jObject != null){
                        // This assigns the productSerial field, so it holds the last lookup result
                        // even when the dialog is shown.
                        productSerial = getGson().fromJson(jObject.toString(), ProductSerial.class);
                        ProductRegistration registrationData = getGson().fromJson(jObject.toString(), ProductRegistration.class);
                        if(productSerial != null && productSerial.getSerialNumber() != null && productSerial.getId() != null && productSerial.getId() > 0) {
                            Bundle extra = new Bundle();
                            extra.putString("productNumber", "");
                            extra.putString("recordStatus", productSerial.getStatusCode());
                            extra.putInt("tabIndex", 1);
                            extra.putString("Serial", productSerial.getSerialNumber());
                            // The view gets the whole record as JSON plus its status and serial,
                            // and opens on tab index 1.
                            extra.putString("PROD_SERIAL_OBJ", getGson().toJson(productSerial));
                            // The activity action comes from the intent property
                            // "ACTIVITY_PRODUCT_INFORMATION_VIEW". setPackage limits resolution to
                            // this app's own package.
                            String prodinfoActivity = Utils.getInstance().getIntentProperty(this, "ACTIVITY_PRODUCT_INFORMATION_VIEW");
                            Intent i = new Intent(prodinfoActivity);
                            i.setPackage(getPackageName());
                            i.putExtra("regViewBundle", extra);
                            startActivity(i);
                        }else{
                            // No matching product serial was found

                            CommonUtilities.getInstance().showDialog(this, null, getString(com.selvimex.androidutils.R.string.REGISTRATION_INFO), getString(com.selvimex.androidutils.R.string.STRING_NO_RESULTS_FOUND),
                                    getString(com.selvimex.androidutils.R.string.REGISTRATION_OK));

                        }
                    }
               }
           }catch (JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches product details for a tenant and model and opens the details screen with the first
     * result. The model parameter hides the field of the same name.
     */
    private void launchProductInfo(final String selectedTenantId, final String model) {

        AsyncTaskListener prodDetailsListener = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
            try {
             if (response != null && response.getMeta() != null) {
               if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                   if (response.getItems() != null) {

                       String prodDetailJsonArray = getGson().toJson(response.getItems());
                       if (prodDetailJsonArray != null) {
                           JSONArray resArray = new JSONArray(prodDetailJsonArray);
                           // An empty result opens nothing. Every failure is caught and printed,
                           // and the user gets no message.
                           if (resArray.length() > 0) {
                               JSONObject jObject = resArray.getJSONObject(0);
                               if (jObject != null) {
                                   Bundle extra = new Bundle();
                                       // The details screen gets the first item's raw JSON and
                                       // isFromSO set to true.
                                       extra.putString("JSON_STRING", jObject.toString());
                                       extra.putBoolean("isFromSO",true);
                                       // The activity action comes from the intent property
                                       // "ACTIVITY_PRODUCT_DETAILS", and resolution is limited to
                                       // this package.
                                       String mActivity = Utils.getInstance().getIntentProperty(ServiceOrder_template_so.this, "ACTIVITY_PRODUCT_DETAILS");
                                       Intent i = new Intent(mActivity);
                                       i.setPackage(getPackageName());
                                       i.putExtras(extra);
                                       ServiceOrder_template_so.this.startActivity(i);
                              }
                             }
                          }
                       }
                    }
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void OnTaskInProgress(int percent) {

            }

            @Override
            public void OnTaskStarted() {

            }
        };

        Bundle productToFetch = new Bundle();
        // A null model or tenant code is still put into the bundle as it is.
        productToFetch.putString("model", model);
        productToFetch.putString("tenantCode", selectedTenantId);
        GetProductInfoAsyncTaskPost task = new GetProductInfoAsyncTaskPost(this, productToFetch, prodDetailsListener);
        task.executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

	/**
	 * Builds the order total as currency symbol at 1.5x, integer part with point at 1.7x, and
	 * cents at 0.9x. A null order or one with no requests shows "0.00".
	 */
	public CharSequence getFormattedTotalSOAmount(ServiceEntity serviceOrder) {
		SpannableString symbolSpan = new SpannableString(curSymbol);
		symbolSpan.setSpan(new RelativeSizeSpan(1.5f), 0, curSymbol.length(), 0);
		SpannableString wholeSpan;
		SpannableString centsSpan;

		if(serviceOrder != null && serviceOrder.getServiceRequests() != null && serviceOrder.getServiceRequests().size() > 0) {
			BigDecimal totalSalesAmount = new BigDecimal("0.00");

			for (ServiceEntityRequest serviceRequest : serviceOrder.getServiceRequests()) {
				BigDecimal totalServiceAmount = new BigDecimal("0.00");

				// A null or blank request total counts as zero. Commas are stripped before
				// parsing, so "1,234.50" adds 1234.50. Any other non-numeric text throws
				// NumberFormatException, which this method does not catch.
				if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getTotalAmount() != null
						&& serviceRequest.getTotalAmount().getTotalAmount().trim().length() > 0) {
					totalServiceAmount = new BigDecimal(serviceRequest.getTotalAmount().getTotalAmount().replaceAll(",", "").trim());
				}

				totalSalesAmount = totalSalesAmount.add(totalServiceAmount);
			}

			// DecimalFormat("0.00") always gives two fraction digits, e.g. 1234.5 becomes
			// "1234.50". This is then split after the point, so "1234." is drawn at 1.7x and "50"
			// at 0.9x.
			String finalAmountStr = new DecimalFormat("0.00").format(totalSalesAmount.doubleValue());

			if (finalAmountStr.indexOf('.') != -1) {

				String wholePart = finalAmountStr.substring(0, finalAmountStr.indexOf('.') + 1);
				String centsPart = finalAmountStr.substring(finalAmountStr.indexOf('.') + 1);

				wholeSpan = new SpannableString(wholePart);
				wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, wholePart.length(), 0);
				centsSpan = new SpannableString(centsPart);
				centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, centsPart.length(), 0);
			} else {
				wholeSpan = new SpannableString("0.");
				wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
				centsSpan = new SpannableString("00");
				centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
			}
		} else {
			wholeSpan = new SpannableString("0.");
			wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
			centsSpan = new SpannableString("00");
			centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
		}

		return TextUtils.concat(symbolSpan, wholeSpan, centsSpan);
	}

	/**
	 * Besides returning the address, this sets the customerName and customerAddress fields and
	 * fills both text views. With no order or no requester, nothing is changed and the field's
	 * previous value is returned.
	 */
	public String getCustomerAddressString(ServiceEntity serviceOrder){

		if(serviceOrder != null && serviceOrder.getRequester() != null ) {
			customerName = serviceOrder.getRequester().getName();
			StringBuffer addressBuf = new StringBuffer();
			EntityAddress entityAddress = serviceOrder.getRequester().getAddress();

			if(entityAddress!=null) {
				if(entityAddress.getAddress1() != null && entityAddress.getAddress1().length() > 0) {
					// Address1 ends with a line break, and city starts one. Example output: "12
					// Main St, \nSuite 4, \nSpringfield, IL  USA - 62701."
					addressBuf.append(entityAddress.getAddress1().trim()+", \n");
				}
				if(entityAddress.getAddress2() != null && entityAddress.getAddress2().length() > 0) {
					addressBuf.append(entityAddress.getAddress2().trim()+", ");
				}
				if(entityAddress.getAddress3() != null && entityAddress.getAddress3().length() > 0) {
					addressBuf.append(entityAddress.getAddress3().trim()+", ");
				}

				if(entityAddress.getCity() != null && entityAddress.getCity().length() > 0) {
					addressBuf.append("\n"+entityAddress.getCity().trim()+", ");
				}

				if(entityAddress.getState() != null && entityAddress.getState().getName() != null
						&& entityAddress.getState().getName().length() > 0) {
					addressBuf.append(entityAddress.getState().getName().trim() + " ");
				}


				if(entityAddress.getCountry()!= null && entityAddress.getCountry().getName() != null
						&& entityAddress.getCountry().getName().length() > 0) {
					addressBuf.append(" " + entityAddress.getCountry().getName().trim());
				}

				if(entityAddress.getZip() != null && entityAddress.getZip().length() > 0) {
					addressBuf.append(" - " + entityAddress.getZip().trim() + ".");
				}

			}
			customerAddress = addressBuf.toString();

			if(customerName != null && customerName.trim().length() > 0) {
				customerNameTxt.setText(customerName);
			}else {
				customerNameTxt.setText("Customer Name Not Available");
			}
			// The check runs on the trimmed text, so an address made only of spaces shows the
			// fallback text.
			if(customerAddress != null && customerAddress.trim().length() > 0) {
				customerAddressTxt.setText(customerAddress.trim());
			}else {
				customerAddressTxt.setText("Customer Address Not Available");
			}
		}

		return customerAddress;
	}

	/**
	 * Coordinates are added only when known. The receiving screen must treat missing location keys
	 * as unknown rather than as 0,0.
	 */
	private void showRouteMap(String customerName,String customerAddress,String customerContact,LatLong customerAddressLatLong,Location currentLocation) {
		Bundle data = new Bundle();
		data.putString("CUSTOMER_NAME", customerName);
		data.putString("CUSTOMER_ADDRESS", customerAddress);
		data.putString("CUSTOMER_CONTACT", customerContact);

		if(currentLocation != null) {
			data.putDouble("CURRENT_LOCATION_LAT", currentLocation.getLatitude());
			data.putDouble("CURRENT_LOCATION_LONG", currentLocation.getLongitude());
		}

		if(customerAddressLatLong != null) {
			data.putDouble("CUSTOMER_LOCATION_LAT", customerAddressLatLong.getLatitude());
			data.putDouble("CUSTOMER_LOCATION_LONG", customerAddressLatLong.getLongitude());
		}


		Intent intent = new Intent("com.selvimex.activity_open_calender_activity");

		intent.putExtra("MAP_DATA", data);

		// IS_FROM_SO tells the shared calendar/map screen that it was opened from a service order.
		intent.putExtra("IS_FROM_SO", true);

		startActivity(intent);
	}

	@Override
	public void showTotalAmountDetailsDialog() {

		totalSumDialog = new BottomSheetDialog(ServiceOrder_template_so.this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(com.selvimex.androidutils.R.layout.so_total_amt_sum_layout, null);
		totalSumDialog.setContentView(dialogView);

		// The sheet container is the parent of dialogView only after setContentView, so this
		// lookup must stay after that call.
		final BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) dialogView.getParent());

		// show the whole sheet content once it is laid out
		totalSumDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The height is read in onShow because it is still 0 before the sheet is laid out.
				// Using it as the peek height opens the sheet fully expanded.
				mBehavior.setPeekHeight(dialogView.getHeight());
			}
		});

		TextView closeIconTxt = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.closeTotalSumIconTxt);
		closeIconTxt.setTypeface(typeFace);
		TextView printIconText = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.printIconText);
		printIconText.setTypeface(typeFace);
		printIconText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing false leaves out templateType, so the print uses the server's default
				// template rather than the invoice one.
				printAndInvoiceServiceCall(false);
			}
		});
		closeIconTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				totalSumDialog.dismiss();
			}
		});

		final LinearLayout srTotalListLayout = (LinearLayout) dialogView.findViewById(com.selvimex.androidutils.R.id.sr_total_list_layout);
		TextView totalCostValueTxt = (TextView) dialogView.findViewById(com.selvimex.androidutils.R.id.totalCostValue);
		SpannableString symbolSpan = new SpannableString(curSymbol);
		// In the sheet the currency symbol is drawn at 0.9x, smaller than the 1.5x used by
		// getFormattedTotalSOAmount.
		symbolSpan.setSpan(new RelativeSizeSpan(0.9f), 0, curSymbol.length(), 0);

		if(serviceOrder != null && serviceOrder.getServiceRequests() != null) {
			BigDecimal totalSalesAmount = new BigDecimal("0.00");


			for (final ServiceEntityRequest serviceRequest : serviceOrder.getServiceRequests()) {

				final LinearLayout srlayout = (LinearLayout) inflater.inflate(com.selvimex.androidutils.R.layout.sr_summary_exp_layout, null);
				final LinearLayout srTotLayout = (LinearLayout) srlayout.findViewById(com.selvimex.androidutils.R.id.srTotLayout);
				final LinearLayout srSumExpandedLayout = (LinearLayout) srlayout.findViewById(com.selvimex.androidutils.R.id.srSumExpandedLayout);

				TextView srTitleTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.srTitleTxt);
				srTitleTxt.setText("Service Request " + serviceRequest.getRequestCode());

				final TextView expIconTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.expIconTxt);
				expIconTxt.setTypeface(typeFace);

				// Only the VISIBLE and GONE states are toggled. An INVISIBLE layout ignores taps.
				srTotLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(srSumExpandedLayout.getVisibility() == View.VISIBLE) {
							srSumExpandedLayout.setVisibility(View.GONE);
							expIconTxt.setText(getString(com.selvimex.androidutils.R.string.ICON_CIRCLE_DOWN2));
						} else if(srSumExpandedLayout.getVisibility() == View.GONE) {
							srSumExpandedLayout.setVisibility(View.VISIBLE);
							expIconTxt.setText(getString(com.selvimex.androidutils.R.string.ICON_ARROW_UP2));
						}
					}
				});

				TextView partsTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.partsTotalTxt);
				TextView laborTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.laborTotalTxt);
				TextView otherTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.otherTotalTxt);
				TextView deductibleTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.deductibleTxt);
				TextView discountTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.discountTotalTxt);
				TextView taxTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.taxTotalTxt);
				TextView srTotalTxt = (TextView) srlayout.findViewById(com.selvimex.androidutils.R.id.srTotalTxt);


				if (serviceRequest != null) {
					BigDecimal totalServiceAmount = new BigDecimal("0.00");
					BigDecimal totalPartAmount = new BigDecimal("0.00");
					BigDecimal totalLaborAmount = new BigDecimal("0.00");
					BigDecimal totalOtherAmount = new BigDecimal("0.00");
					BigDecimal discountAmount = new BigDecimal("0.00");
					BigDecimal tax = new BigDecimal("0.00");
					BigDecimal deductible = new BigDecimal("0.00");

					if(serviceRequest.getParts() != null && serviceRequest.getParts().size() > 0) {
						for (ServiceEntityRequestPart serviceRequestPart : serviceRequest.getParts()) {

							BigDecimal partAmount = new BigDecimal("0.00");
							if (serviceRequestPart.getPartAmount() != null && serviceRequestPart.getPartAmount().getAdjustedTotalAmount() != null
									&& serviceRequestPart.getPartAmount().getAdjustedTotalAmount().trim().length() > 0) {
								partAmount = new BigDecimal(serviceRequestPart.getPartAmount().getAdjustedTotalAmount().trim().replaceAll(",", ""));
							}


							totalPartAmount = totalPartAmount.add(partAmount);

						}

						totalServiceAmount = totalServiceAmount.add(totalPartAmount);
					}


					// getLabors() and getOtherCharges() are iterated without a null check, so both
					// must return non-null lists. An empty list adds zero.
					for(ServiceEntityRequestLabor serviceRequestLabor : serviceRequest.getLabors()) {

						BigDecimal laborAmount = new BigDecimal("0.00");
						if(serviceRequestLabor.getLaborAmount() != null && serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount() != null
								&& serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount().trim().length() > 0) {
							laborAmount = new BigDecimal(serviceRequestLabor.getLaborAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
						}

						totalLaborAmount = totalLaborAmount.add(laborAmount);

					}
					totalServiceAmount = totalServiceAmount.add(totalLaborAmount);

					for(ServiceEntityRequestOther serviceRequestOther : serviceRequest.getOtherCharges()) {

						BigDecimal otherAmount = new BigDecimal("0.00");
						if(serviceRequestOther.getChargeAmount() != null && serviceRequestOther.getChargeAmount().getAdjustedTotalAmount() != null
								&& serviceRequestOther.getChargeAmount().getAdjustedTotalAmount().trim().length() > 0 ) {
							otherAmount = new BigDecimal(serviceRequestOther.getChargeAmount().getAdjustedTotalAmount().replaceAll(",","").trim());
						}

						totalOtherAmount = totalOtherAmount.add(otherAmount);
					}

					// When the request carries an adjusted total, it replaces the parts plus labor
					// sum built above. The summed figure is shown only when the server sends no
					// adjusted total.
					if(serviceRequest.getTotalAmount() != null &&
							serviceRequest.getTotalAmount().getAdjustedTotalAmount() != null && serviceRequest.getTotalAmount().getAdjustedTotalAmount().trim().length() >0 ) {
						totalServiceAmount = new BigDecimal(serviceRequest.getTotalAmount().getAdjustedTotalAmount().replaceAll(",", "").trim());
					}

					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getDiscountAmount() != null  && serviceRequest.getTotalAmount().getDiscountAmount().trim().length() >0 ) {
						discountAmount = new BigDecimal(serviceRequest.getTotalAmount().getDiscountAmount().replaceAll(",", "").trim());
					}


					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getTaxAmount() != null && serviceRequest.getTotalAmount().getTaxAmount().trim().length() >0 ) {
						tax = new BigDecimal(serviceRequest.getTotalAmount().getTaxAmount().replaceAll(",", "").trim());
					}



					if(serviceRequest.getTotalAmount() != null && serviceRequest.getTotalAmount().getDeductibleAmount() != null  && serviceRequest.getTotalAmount().getDeductibleAmount().trim().length() >0 ) {
						deductible = new BigDecimal(serviceRequest.getTotalAmount().getDeductibleAmount().replaceAll(",", "").trim());
					}


					// BigDecimal.toString keeps the scale of what was parsed. A sum started from
					// "0.00" shows at least two decimals (0.00 + 12.5 = 12.50), but a value parsed
					// straight from the server, such as a deductible of "5", shows as "5".
					partsTotalTxt.setText(curSymbol + totalPartAmount.toString());
					laborTotalTxt.setText(curSymbol + totalLaborAmount.toString());
					otherTotalTxt.setText(curSymbol + totalOtherAmount.toString());
					deductibleTxt.setText(curSymbol + deductible.toString());
					discountTotalTxt.setText(curSymbol + discountAmount.toString());
					taxTotalTxt.setText(curSymbol + tax.toString());
					srTotalTxt.setText(curSymbol + totalServiceAmount.toString());

					totalSalesAmount = totalSalesAmount.add(totalServiceAmount);

				}
				srTotalListLayout.addView(srlayout);

			}


			DecimalFormat df = new DecimalFormat("0.00");
			String finalAmountStr = "";

			if (serviceOrder.getTotalAmount() != null && serviceOrder.getTotalAmount().getTotalAmount() != null
					&& serviceOrder.getTotalAmount().getTotalAmount().trim().length() > 0) {

				// The headline figure in the sheet comes from the order-level total, not from the
				// per-request sums added into totalSalesAmount. When the order total is null or
				// blank, finalAmountStr stays "".
				finalAmountStr = df.format(new BigDecimal(serviceOrder.getTotalAmount().getTotalAmount().replaceAll(",", "").trim()));

			}

			SpannableString wholeSpan = null;
			SpannableString centsSpan = null;

			if (finalAmountStr.indexOf('.') != -1) {

				String wholePart = finalAmountStr.substring(0, finalAmountStr.indexOf('.') + 1);
				String centsPart = finalAmountStr.substring(finalAmountStr.indexOf('.') + 1);

				wholeSpan = new SpannableString(wholePart);
				wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, wholePart.length(), 0);
				centsSpan = new SpannableString(centsPart);
				centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, centsPart.length(), 0);
			} else {

				wholeSpan = new SpannableString(finalAmountStr);
				wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, finalAmountStr.length(), 0);

				centsSpan = new SpannableString("00");
				centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);

			}


			totalCostValueTxt.setText(TextUtils.concat(symbolSpan, wholeSpan, centsSpan));
		} else {
			SpannableString wholeSpan = new SpannableString("0.");
			wholeSpan.setSpan(new RelativeSizeSpan(1.7f), 0, 2, 0);
			SpannableString centsSpan = new SpannableString("00");
			centsSpan.setSpan(new RelativeSizeSpan(0.9f), 0, 2, 0);
			totalCostValueTxt.setText(TextUtils.concat(symbolSpan, wholeSpan, centsSpan));
		}

		totalSumDialog.setCancelable(true);
		totalSumDialog.show();
	}

	/**
	 * Nothing is sent unless the order has both an id and an entity type.
	 */
	private void printAndInvoiceServiceCall(final boolean isInvoice) {

		if(serviceOrder != null && serviceOrder.getId() != null && serviceOrder.getEntityType() != null) {

			Bundle data = new Bundle();
			data.putString("entityId", String.valueOf(serviceOrder.getId()));
			data.putString("entityType", serviceOrder.getEntityType());
			data.putString("serviceUrl", "/generate/pdf");
			if(isInvoice) {
				data.putString("templateType", "Invoice");
			}

		 	PdfDownloadAsyncTaskListener downloadLister = new PdfDownloadAsyncTaskListener() {
				@Override
				public void onDownloadCompleted(MizeResponse mResponse) {
					try {
						if (mResponse != null && mResponse.getMeta() != null) {
							Gson gson = getGson();

							if (mResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

								if (mResponse.getItems() != null) {
									// Only the first item is read. JSONObject.getString throws
									// JSONException for a missing key, and the catch below
									// swallows it, so in that case no download starts and nothing
									// is shown.
									String jString = gson.toJson(mResponse.getItems().get(0));
									JSONObject k = new JSONObject(jString);
									if (k.getString("generatedPdfName") != null && k.getString("pdfName") != null) {
										new DownloadAttachment(k.getString("generatedPdfName"), k.getString("pdfName")).execute();
									}
								}
							} else {
								// Failure messages are stored for the error counter and also
								// joined one per line into a dialog.
								setErrorMsgMap(createErrorMsgMap(mResponse.getMeta().getAppMessages()));
								updateErrorCount(getErrorMsgMap());
								String msg = "";
								for (int j = 0; j < mResponse.getMeta().getAppMessages().size(); j++) {
									msg = msg + mResponse.getMeta().getAppMessages().get(j).getShortDesc() + "\n";
								}
								CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			PdfDownloadAsyncTaskPost mDownloadTask = new PdfDownloadAsyncTaskPost(this, data, downloadLister);
			mDownloadTask.execute();
		}
	}

	public void createInspection(String body) {
		AsyncTaskListener changeInspeListener = new AsyncTaskListener() {

			@Override
			public void OnTaskInProgress(int progress) {

			}

			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskCompleted(MizeResponse mResponse) {
				// Logs the raw response, which may be null, before any checks.
				Log.e("DONE", String.valueOf(mResponse));
				try {
					if (mResponse != null && mResponse.getMeta() != null) {
						Gson gson = getGson();

						if (mResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

							if (mResponse.getItems() != null) {
								final String jString = gson.toJson(mResponse.getItems().get(0));
								serviceEntityObj = getGson().fromJson(jString, ServiceEntity.class);

								// The screen is reopened only when a successful response also
								// carries app messages. A success without messages updates
								// serviceEntityObj and leaves this screen as it is.
								if (mResponse.getMeta().getAppMessages() != null && mResponse.getMeta().getAppMessages().size() > 0) {
									CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, null, "info", getAlertMessage(), "ok", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
											// Starts from the extras this screen was opened with,
											// then overrides the status, mode and selection keys
											// so the new instance opens the saved order rather
											// than a new one.
											intent.putExtras(getIntent().getExtras());
											intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
											intent.putExtra("IS_NEW", false);
											intent.putExtra("CUR_SEL_IND", 0);
											// The order JSON is handed over through the
											// MZDataController singleton, not through an intent
											// extra. It must be set before startActivity so the
											// new instance can read it.
											MZDataController.getInstance().setServiceOrderDomain(jString);
											intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
											intent.putExtra("MODE", MODE);
											intent.putExtra("CUR_SEL_IND", 0);
											startActivity(intent);
											// Finishing this instance keeps the pre-save screen
											// off the back stack.
											finish();
										}
									});
								}
							}
						} else {
							setErrorMsgMap(createErrorMsgMap(mResponse.getMeta().getAppMessages()));
							updateErrorCount(getErrorMsgMap());
							String msg = "";
							for (int j = 0; j < mResponse.getMeta().getAppMessages().size(); j++) {
								msg = msg + mResponse.getMeta().getAppMessages().get(j).getShortDesc() + "\n";
							}
							CommonUtilities.getInstance().showDialog(ServiceOrder_template_so.this, "", "Failed to Save", msg, "OK");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// An empty Bundle is passed because the request is described entirely by body.
		SOCreateInspAsyncTaskPost task = new SOCreateInspAsyncTaskPost(ServiceOrder_template_so.this, body, new Bundle(), changeInspeListener);
		// THREAD_POOL_EXECUTOR lets this post run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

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
            case Constants.WORK_COMP_OTP_REQUEST_INTENT_ID:
                // Both RESULT_OK and checkBlueStar() are needed; otherwise the result is ignored
                // and no feedback screen is shown.
                if (resultCode == Activity.RESULT_OK&&checkBlueStar()) {
                    try {
                        ServiceEntity serviceEntity=getGson().fromJson(domObjJSonString, ServiceEntity.class);
                        if(serviceEntity!=null){
                            if(serviceEntity.getRequester()!=null&&serviceEntity.getRequester().getExtension()!=null){
                                // The mobile number is stored only when both the requester and its
                                // extension exist. The source is set to "mobile" either way.
                                serviceEntity.getRequester().getExtension().setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                            }
                            serviceEntity.setSource("mobile");
                        }
                        domObjJSonString=getGson().toJson(serviceEntity);
                        showUserFeedbackScreen();
                    } catch (UIException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Replace or add the returned schedule and reload the UI
            case Constants.SO_DISPATCH_INTENT_REQUEST_CODE:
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
            case Constants.REASON_CODE:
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
            case Constants.CANCEL_CODE:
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
            case SELFIE_CODE:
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
                                            filePath = data.getClipData().getItemAt(0).getUri().toString();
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
            case Constants.ACTIVITY_REQ_CODE_IMAGE_EDIT:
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
            case Constants.SIGNATURE_CODE:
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

    /**
     * Builds the full-screen feedback dialog from the asset meta
     * "customer_feedback_meta_service.json". Each field type maps to one widget, and unknown types
     * are skipped.
     */
    private void showUserFeedbackScreen() throws UIException {
        feedBackSubmitClicked = false;
        feedbackAlertDialog = new Dialog(this,
                com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(com.selvimex.androidutils.R.layout.details_dailog, null);
        TextView closeIconTV = (TextView) view.findViewById(R.id.dialogCloseIcon);
        closeIconTV.setTypeface(typeFace);
        closeIconTV.setText(getResources().getString(
				R.string.icon_back_arrow_title));
        closeIconTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackAlertDialog.dismiss();
                clearFeedbackData();
            }
        });

        TextView txtHeading = (TextView) view.findViewById(R.id.txtHeading);
        txtHeading.setText("Thank You");
        feedbackAlertDialog.setContentView(view);

        feedbackContainer = (LinearLayout) feedbackAlertDialog.findViewById(com.selvimex.androidutils.R.id.dailogContainer);


        String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(this, "customer_feedback_meta_service.json");
        // domUtils is created again from the current domain JSON so the widgets start from the
        // entity's latest state.
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONArray jsonArray = rootObject.getJSONArray("fieldList");

            ArrayList<MZMetaField> fieldList = getGson().fromJson(jsonArray.toString(), new TypeToken<List<MZMetaField>>() {
            }.getType());

            for (MZMetaField field : fieldList) {
                View containedView = null;
                switch (field.getType().toLowerCase()) {
                    case "textarea": {
                        MZEditTextWithLable editTextWithLable = new MZEditTextWithLable(this, field, domUtils,null);
                        containedView = editTextWithLable.getView(65,false);
                        containedView.setTag(field);
                    }
                   break;
                    case "signature": {
                        MZMetaSignatureView metaSignatureView = new MZMetaSignatureView(this, field, domUtils);
                        containedView = metaSignatureView.getView(13);
                        containedView.setTag(field);
                    }
                    break;
                    case "textbutton": {
                        MZEditTextWithButton editTextWithButton = new MZEditTextWithButton(this, field, domUtils);
                        containedView = editTextWithButton.getView(65);
                        containedView.setTag(field);
                    }
                    break;
                    case "rating": {
                        MZRatingView ratingView = new MZRatingView(this, field, domUtils);
                        containedView = ratingView.getView(27);
                        containedView.setTag(field);
                    }
                    break;
                    case "button": {
                        MZButton mzButton = new MZButton(this, field, domUtils);
                        containedView = mzButton.getView(26,buttonClickListener);
                        // The submit button is tagged with a fixed string instead of its field,
                        // which sets it apart from the input views.
                        containedView.setTag("submitFeedBack");
                    }
                    break;

                }
                if(containedView!=null)
                feedbackContainer.addView(containedView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The back key is handled here so feedback data is cleared before the dialog closes.
        // Returning true stops the default handling.
        feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFeedbackData();
                    feedbackAlertDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Outside touches and default cancel are turned off, so the close icon and the back key
        // are the only ways out, and both clear the data.
        feedbackAlertDialog.setCancelable(false);
        feedbackAlertDialog.setCanceledOnTouchOutside(false);
        feedbackAlertDialog.show();
    }

    /**
     * Wipes the rating, remarks, signature attachment and the related extension values from the
     * domain JSON so a dismissed dialog leaves no partial feedback. Nothing changes when the
     * entity or its extension is null.
     */
    private void clearFeedbackData() {
        ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString,ServiceEntity.class);
        if(serviceEntity!=null && serviceEntity.getExtension()!=null){
            EntityExtension extension= serviceEntity.getExtension();
            extension.setExtn01Long(null);
            extension.setExtn15Value(null);
            extension.setExtn01Value(null);
            List<EntityAttachment> attachmentList = serviceEntity.getAttachments();
            CommonUtilities.getInstance().removeSignature(attachmentList);
            if (serviceEntity.getRequester() != null && serviceEntity.getRequester().getExtension() != null) {
                serviceEntity.getRequester().getExtension().setExtn02Value(null);
            }
            domObjJSonString = getGson().toJson(serviceEntity);
        }
    }

    /**
     * Acts only for views tagged with a field whose first label name is "Complete", ignoring case.
     * It validates the feedback before posting the entity as Completed.
     */
    public void performButtonClick(View v) {
        MZMetaField field= null;
        Intl intl = null;
        if(v.getTag()!=null && v.getTag() instanceof MZMetaField){
            field    = (MZMetaField) v.getTag();

            intl = field.getLabel().getIntl().get(0);
            String name = intl.getName();
            if(name.equalsIgnoreCase("Complete")) {
                ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString, ServiceEntity.class);
                serviceEntity.setEntityStatus("Completed");
                // The snapshot is taken after the status change, so the posted copy carries
                // "Completed".
                String domJsonString = getGson().toJson(serviceEntity);
                actionName = "complete";


                if (serviceEntity != null	) {
                    boolean isValid = true;
                    StringBuilder errorMessages = new StringBuilder();
                    long rating = 0;
                    if (serviceEntity.getExtension() != null) {
                        // A null or 0 rating counts as no rating given.
                        if (serviceEntity.getExtension().getExtn01Long() == null || (serviceEntity.getExtension().getExtn01Long() != null && serviceEntity.getExtension().getExtn01Long() == 0)) {
                            isValid = false;
                            errorMessages.append("Customer Rating is required");
                        } else {
                            rating = serviceEntity.getExtension().getExtn01Long();
                        }
                    }
                    if (!CommonUtilities.getInstance().isSignatureAttached(serviceEntity.getAttachments())) {
                        isValid = false;
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Please enter Customer Signature");
                        else
                            errorMessages.append("\nPlease enter Customer Signature");
                    }
                    // A missing extension leaves rating at 0, which then makes remarks required as
                    // well.
                    String remarks = "";
                    if (serviceEntity.getExtension() != null && serviceEntity.getExtension().getExtn15Value() != null) {
                        remarks = serviceEntity.getExtension().getExtn15Value();
                    }
                    // Any rating below 3, including an absent one, requires remarks. A rating of 3
                    // or more allows empty remarks.
                    if (rating<3&&remarks.isEmpty()) {
                        isValid = false;
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Customer Remarks are required");
                        else
                            errorMessages.append("\nCustomer Remarks are required");
                    }

                    // The email is checked only when one is present, and it is trimmed first.
                    if (serviceEntity != null
                            && serviceEntity.getRequester() != null
                            && serviceEntity.getRequester().getExtension() != null
                            && serviceEntity.getRequester().getExtension().getExtn01Value() != null
                            && !serviceEntity.getRequester().getExtension().getExtn01Value().isEmpty()
                            && !Utils.getInstance().isValidEmail(serviceEntity.getRequester().getExtension().getExtn01Value().trim())) {
                        isValid = false;
                        // Messages after the first are prefixed with a newline, so the dialog
                        // lists one problem per line.
                        if (errorMessages.toString().trim().isEmpty())
                            errorMessages.append("Please enter valid Email");
                        else
                            errorMessages.append("\nPlease enter valid Email");
                    }
                    if (isValid) {
                        ServiceEntity serviceEntityPost = getGson().fromJson(domJsonString, ServiceEntity.class);
                        // The post is built from the snapshot rather than the validated object.
                        // Both carry the same data.
                        serviceEntityPost.setSource("Mobile");
                        sendAndSaveInfo(getGson().toJson(serviceEntityPost));
                    } else {
                        if (!errorMessages.toString().isEmpty()) {
                            CommonUtilities.getInstance().showDialog(this, null, "Error..!", errorMessages.toString(), "Ok");
                        }
                        // Resetting the flag allows the feedback to be submitted again after the
                        // errors are corrected.
                        feedBackSubmitClicked = false;
                    }
                }
            }
        }

    }

    /**
     * Returns the position of the first schedule whose code matches mainSc's code, ignoring case.
     * Entries with null codes are skipped. A null mainSc or no match gives -1. The list must not
     * be null.
     */
    private int getPosIfScheduleExits(EntitySchedule mainSc,List<EntitySchedule> list){
        if(mainSc!=null) {
            for (int i = 0; i < list.size(); i++) {
                EntitySchedule listSch = list.get(i);
                if (listSch != null && mainSc.getCode() != null && listSch.getCode() != null) {
                    if (listSch.getCode().equalsIgnoreCase(mainSc.getCode())) {
                        return i;
                    }
                }
            }
            return -1;
        }else
            return -1;
    }

	/**
	 * Only a saved order (id > 0) fills entityId and status and marks the intent as not new. MODE
	 * 5 without a saved id shows "New".
	 */
	private void updateTitle() {
		if(serviceOrder != null && serviceOrder.getId() != null 
		   && serviceOrder.getId() > 0) {
			entityId    = serviceOrder.getEntityCode();
			entityStatus= serviceOrder.getEntityStatus();
			getIntent().putExtra("IS_NEW", false);
		} else if(MODE == Constants.NEW_MODE_CONSTATNT) {
			tv_template_record_id.setText("New");
		}
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	    
	}

	
	
	/**
	* Expands the repeatable sections of the given meta for the entity JSON.
	* 
	* @param domJsonstring
	* @param meta
	 */
	public void updateMetaForGivenEntity(String domJsonstring, MZMetaSummary meta) {
		try {	
			updateMetaObjectForDomain(meta, domJsonstring);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every section group and replaces each repeatable section ("repeatable" = Y,
	 * case-insensitive, with a mapModalKey) by one copy per domain entry. Null meta or null
	 * section groups throw UIException.
	 */
	private void updateMetaObjectForDomain(MZMetaSummary meta,
										   String domJsonstring) throws Exception {

		if (meta == null) {
			throw new UIException("meta-json cannot be null");
		}
		if (meta.getSectionGroups() == null) {
			throw new UIException("SectionGroups cannot be null");
		}
		MZMetaSectionGroup[] sectionGroupList = meta.getSectionGroups();
		// sgInd and secIndex are fields reset on each call. They are incremented before use, so
		// both are 1-based.
		sgInd = 0;
		for (MZMetaSectionGroup sectionGroup : sectionGroupList) {
			++sgInd;
			List<MZMetaSection> sections = sectionGroup.getSections();
			if(sections==null)
				continue;
			secIndex=0;
			for (MZMetaSection section : sections) {
				++secIndex;
				if (section.getAttrs() != null
						&& section.getAttrs().size() > 0) {
					HashMap<String, String> attrMap = MZDomainUtils
							.getAttrMap(section.getAttrs());
					if (attrMap.containsKey("repeatable")
							&& attrMap.get("repeatable") != null
							&& attrMap.get("repeatable").equalsIgnoreCase("Y")) {
						if (attrMap.containsKey("mapModalKey")) {
							int repeatables = getRepeatableCountFromDomain(
									attrMap.get("mapModalKey"), domJsonstring);
							// With no entries, the template section is kept unexpanded and only
							// receives its group name and indexes.
							if (repeatables == 0) {
								section.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(),1));
								section.setSgIndex(sgInd);
								section.setSectionIndex(secIndex);
								continue;
							}
							List<MZMetaSection> generatedSection = new ArrayList<MZMetaSection>(repeatables);
							for (int index = 0; index < repeatables; index++) {
								// Each copy has "[index]" resolved to its own position, so copy 0
								// reads entry 0 of the domain array.
								MZMetaSection repeatableSection = updateMapModelKey(
										section, index, domJsonstring);

								repeatableSection.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(), 1));
								repeatableSection.setCurInd(index);
								repeatableSection.setRepeatLength(repeatables);
								repeatableSection.setSgIndex(sgInd);
								repeatableSection.setSectionIndex(secIndex);
								generatedSection.add(repeatableSection);
							}
							// The group's list becomes only the generated copies. The loop keeps
							// iterating the previous list held in sections.
							sectionGroup.setSections(generatedSection);
						}
					}
				}
			}
		}
	}

	
	
	/**
	* Get Repeatable count for the given Section from domain String
	* 
	* @param repeatableKey
	* @param domJsonString
	* @return the number of repeatable entries, or 0
	 */
	@SuppressWarnings("null")
	private int getRepeatableCountFromDomain(String repeatableKey,
                                             String domJsonString) {
		int repeatableCount = 0;
		try {
			JSONObject rootObject = new JSONObject(domJsonString);
			{
				if (repeatableKey != null) {
					// An exact top-level key is tried first, so a key that exists literally is
					// never split on its brackets or dots.
					if (rootObject.has(repeatableKey)) {
						try {
							JSONArray repeatableNode = rootObject
									.getJSONArray(repeatableKey);
							if (repeatableNode != null) {
								repeatableCount = repeatableNode.length();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {

						// key like parent[index].child: sum the child array
						// lengths over every parent entry
						if (repeatableKey
								.contains("[index]")) {
							String primKey = repeatableKey.substring(0,
									repeatableKey.indexOf("[index]"));
							Log.e("primKey", primKey);
							JSONArray primaryKeyArray = rootObject
									.getJSONArray(primKey);
							int pArrayLength = primaryKeyArray.length();
							int subLen = 0;

							for (int i = 0; i < pArrayLength; i++) {
								JSONObject subObject = primaryKeyArray
										.getJSONObject(i);
								// 8 is the length of "[index].", so "parts[index].serials" gives
								// "serials". With two parts holding 3 and 1 serials, the count is
								// 4.
								String secKey = repeatableKey
										.substring(repeatableKey
												.indexOf("[index].") + 8);
								Log.e("secKey", secKey);
								JSONArray jsonArray = subObject
										.getJSONArray(secKey);
								subLen += jsonArray.length();
							}

							if (subLen == 0)
								return 0;
							repeatableCount = subLen;
						} else if (repeatableKey.contains("[")
								&& repeatableKey.contains("]")
								&& repeatableKey.contains(".")) {

							// key like parent[n].child: count child in the
							// n-th parent entry
							int mapModelIndex = 0;
							int indexOfStartPos = repeatableKey.indexOf("[");
							int indexOfEndPos = repeatableKey.indexOf("]");
							String mainArrayKey = repeatableKey.substring(0,
									repeatableKey.indexOf("["));

							if (rootObject.has(mainArrayKey)) {
								JSONArray jsonArray = rootObject
										.getJSONArray(mainArrayKey);
								if (jsonArray.length() > 0) {
									// indexOfEndPos + 2 skips the "]." pair, so "parts[1].serials"
									// gives subKey "serials" and index 1.
									String subKey = repeatableKey.substring(
											indexOfEndPos + 2,
											repeatableKey.length());
									try {
										mapModelIndex = Integer
												.parseInt(repeatableKey
														.substring(
																indexOfStartPos + 1,
																indexOfEndPos).trim());
										Log.e("mapModelIndex ",
												mapModelIndex
														+ " - getRepeatableCountFromDomain");
									} catch (Exception e) {
										Log.e("ERR2", "failed to convert "
												+ repeatableKey.substring(
														indexOfStartPos + 1,
														indexOfEndPos).trim()
												+ " to int");
									}
									// An index past the end of the array throws JSONException, and
									// the outer catch turns it into a count of 0.
									JSONObject subObjectArray = jsonArray
											.getJSONObject(mapModelIndex);

									if (subObjectArray.has(subKey)) {
										repeatableCount = subObjectArray
												.getJSONArray(subKey).length();
									} else {
										// When subKey is not a direct member, it is resolved again
										// against that one entry, so deeper paths such as "x.y"
										// still work.
										repeatableCount = getRepeatableCountFromDomain(
												subKey,
												subObjectArray.toString());
									}
								}
							}
						} else if (repeatableKey.contains(".")) {
							String primKey = repeatableKey.substring(0,
									repeatableKey.indexOf("."));
							Log.e("primKey for . ", primKey);
							String subKey = repeatableKey.substring(repeatableKey.indexOf(".") + 1);
							JSONObject subObject = rootObject.getJSONObject(primKey);
							if (subObject.has(subKey)) {
								// A member that exists but is not an array leaves the count at 0
								// rather than throwing.
								if(subObject.get(subKey) instanceof JSONArray) {
									repeatableCount = subObject.getJSONArray(subKey).length();
								}
							} else {
								// An absent member is resolved again inside the object, the same
								// as in the indexed case.
								repeatableCount = getRepeatableCountFromDomain(subKey, subObject.toString());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return repeatableCount;
	}

	
	
	/**
	* Copies the section with its "[index]" placeholders replaced by the given index
	* 
	* @param section
	* @param index
	* @param domJsonstring
	* @return the copied section
	 */
	private MZMetaSection updateMapModelKey(MZMetaSection section,
                                            int index, String domJsonstring) {
		// The Gson round trip replaces "[index]" in every string of the section, including nested
		// field keys, and rebuilds new objects. The template section itself is left unchanged.
		// Index 2 turns "parts[index].name" into "parts[2].name".
		String domAsString = getGson().toJson(section);
		domAsString = domAsString.replace("[index]", "["+ index +"]");
		return getGson().fromJson(domAsString, MZMetaSection.class);
	}

	/**
	 * Numbers the products of the first service request "1", "2", "3" in list order, skipping null
	 * entries. The entity is changed in place and returned.
	 */
	private ServiceEntity addLineNumbersToProduct(ServiceEntity entity){
		if(entity!=null && entity.getServiceRequests()!=null && entity.getServiceRequests().size()>0) {
			if(entity.getServiceRequests().get(0)!=null && entity.getServiceRequests().get(0).getProduct()!=null &&
					entity.getServiceRequests().get(0).getProduct().size()>=0){
				int lineNumber = 1;
				try {
					for (int i = 0; i < entity.getServiceRequests().get(0).getProduct().size(); i++) {
						if (entity.getServiceRequests().get(0).getProduct().get(i) != null) {
							entity.getServiceRequests().get(0).getProduct().get(i).setLineNumber(Integer.toString(lineNumber));
							++lineNumber;
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return entity;
	}

	/**
	 * After a successful upload, the first returned item becomes a "HealthReport" attachment. It
	 * is stamped with the current time and, when available, the GPS position. The entity is then
	 * sent in "InWork" status with only this attachment.
	 */
	public void uploadAttachment(String url,byte[] bytes,final String fileName,String fileExtention) {
		BitmapUploadListener bitmapUploadListener = new BitmapUploadListener() {
			@Override
			public void onBitmapUploadTaskStarted() {
			}

			@Override
			public void OnBitmapUploadTaskCompleted(MizeResponse response) {
				try {
					Gson gson = getGson();
					if (response != null) {
						if (response.getMeta() != null && response.getMeta().getStatus() != null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
							if (response.getItems() != null) {
								String json = gson.toJson(response.getItems());
								JSONArray jsonArray = new JSONArray(json);
								JSONObject jsonObj = jsonArray.getJSONObject(0);

								json = jsonObj.toString();
								MZUploadFile uploadFile = getGson().fromJson(json, MZUploadFile.class);
								EntityAttachment attachment = new EntityAttachment();
								attachment.setType("HealthReport");
								Location location = GPSHandler.getInstance().getCurrentLocation();
								if (location != null ) {
									Double longitude = location.getLongitude();
									Double latitude = location.getLatitude();
									attachment.setLongitude(longitude);
									attachment.setLatitude(latitude);
								}
								String todayDate = getCurrentDate();
								attachment.setUpdatedDate(todayDate);
								attachment.setUrl(uploadFile.getGeneratedFileName());
								// The display name keeps the caller's base name with the server
								// file's extension. "report" and "abc.pdf" give "report.pdf".
								attachment.setName(fileName + "."+ FilenameUtils.getExtension(uploadFile.getGeneratedFileName()));
								List<EntityAttachment> list = new ArrayList<>();
								list.add(attachment);
								ServiceEntity serviceEntity = getGson().fromJson(domObjJSonString,ServiceEntity.class);
								serviceEntity.setEntityStatus("InWork");
								serviceEntity.setAttachments(list);
								json = getGson().toJson(serviceEntity);
								actionName = "start work";
								sendAndSaveInfo(json);
							}
						} else {
							if (response.getMeta() != null) {
								CommonUtilities.getInstance().showFailureDialog(response,ServiceOrder_template_so.this);
							}
						}
					} else {
						// A null response shows a toast. A failed status shows the failure dialog
						// only when meta is present.
						Toast.makeText(ServiceOrder_template_so.this, "Something went wrong.. please try again", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		bitmapManager.uploadBitmap(this, bytes, fileExtention, bitmapUploadListener);
	}

	private String getCurrentDate(){
		String todayDate = CommonUtilities.getInstance().getDateFormat(this, "DateTime").format(new Date());
		return todayDate;
	}

	private void fetchAttachment(Uri p_attachmentUri) {
		AttachmentManager.getInstance().fetchAttachment(this, p_attachmentUri,
				true, new AttachmentListener() {
					@Override
					public void onAttachmentFetchingStarted() {
					}

					@Override
					public void onAttachmentFetchingCompleted(AttachmentDetails p_attachment) {
						// Only files whose reported size is below 50 are uploaded. Larger ones get
						// a size warning.
						if( p_attachment.getFileSize() < 50.0F) {
							uploadAttachment(p_attachment.getFile_path(),p_attachment.getBytes(),
									p_attachment.getFileName(),p_attachment.getFileExtension());
						} else {
							Utils.getInstance().showAttachmentSizeWarning(ServiceOrder_template_so.this, p_attachment.getFileSize());
						}
					}
				});
	}

	private void startEditImageActivity(String filePath, String saveFileName, int requestCode) {
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(this, com.selvimex.androidutils.R.string.no_choose, Toast.LENGTH_SHORT).show();
		} else {

			if (filePath.startsWith("content:")) {
				filePath = FileUtils.getPath(this, Uri.parse(filePath));
				if (!filePath.contains("file://"))
					filePath = "file://" + filePath;
			}

			Intent intent = new Intent(this, EditImageActivity.class);
			intent.putExtra("file_path", filePath);
			intent.putExtra("extra_output", saveFileName);
			intent.putExtra("intent_uri", filePath);

			// Timestamp extras are added only when the feature is included. The pattern follows
			// the locale's date-time format.
			boolean addTimestamp = AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_SHOW_DATE_TIME_ON_IMAGE");
			if(addTimestamp) {
				String timeStampFormat = DateFormatManager.getDateTimeFormatForLocale(this).toPattern();
				intent.putExtra("date_time_format", timeStampFormat);
				intent.putExtra("add_timestamp", true);
			}

			startActivityForResult(intent, requestCode);
		}
	}
}
