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
            MODE = 5;
        } else {
            // Completed, cancelled and pending orders open in view-only mode. Every other status
            // opens for editing.
            if (serviceOrder != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("Completed")||serviceOrder.getEntityStatus().equalsIgnoreCase("cancelled")||serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))) {
                MODE = 3;
            } else {
                MODE = 4;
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
            MODE = 3;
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
            MODE = 5;
        } else {
            if (serviceOrder != null && serviceOrder.getEntityStatus() != null && (serviceOrder.getEntityStatus().equalsIgnoreCase("completed") || serviceOrder.getEntityStatus().equalsIgnoreCase("cancelled")||serviceOrder != null && serviceOrder.getEntityStatus().equalsIgnoreCase("Pending"))) {
                MODE = 3;
            } else {
                // BLUESTAR: an SO whose dispatch was rejected by the retailer is read-only,
                // unless the user is in the company group or is an SDE
                if(checkBlueStar() && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("DispatchRejected")
                        && !Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("company") &&
                        (CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode() == null
                                || !CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode().equalsIgnoreCase("sde"))){

                    MODE = 3;
                }else {
                    MODE = 4;
                }
            }
        }

        // On BLUESTAR, technicians cannot edit an order that is awaiting customer approval.
        if(checkBlueStar() && serviceOrder != null && serviceOrder.getEntityStatus() != null && serviceOrder.getEntityStatus().equalsIgnoreCase("CustomerApprovalAwaited")
                && isTechnician(this)){
            MODE = 3;
        }

        // An entity lock is requested only in edit mode. New orders and view-only orders never
        // take a lock.
        if (MODE == 4) {

            assignEntityLockValues();
        }

        //Edax Branding Special Instructions
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax") &&
                MODE != 5 && serviceOrder != null && serviceOrder.getReasons() != null && serviceOrder.getReasons().size() > 0) {
            // Only the first reason is checked for the special-instructions type.
            if (((Reason) serviceOrder.getReasons().get(0)).getReasonType().equalsIgnoreCase("Special-Instructions")) {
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
                        MODE = 3;
                    }
                }
            }else{
                MODE = 3;
            }

        }else{
            // Other users with the AM or RM type code always get view-only mode.
            if(username != null && username.getTypeCode() != null && (username.getTypeCode().equalsIgnoreCase("AM") || username.getTypeCode().equalsIgnoreCase("RM"))){
                MODE = 3;
            }
        }

        // The view-only roles are checked again here because the MODE assignments after
        // super.onCreate can set MODE back to 4. This last check must stay the final assignment.
        if (AccessControlManager.getInstance().isUserRoleExist(this, Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))) {
            MODE = 3;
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
                            MODE = 3;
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

}
