package com.selvimex.service.serviceorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.attachments.AttachmentManager;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.EntityScheduleEvent;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.service.R;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.uimodel.MZMetaSummary;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONObject;

/**
 * Service order screen. Each menu item maps to a status transition or to a follow-up entity (MR,
 * FGR, inspection, claim, dispatch) built from domObjJSonString.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    /**
     * JSON keys removed from domObjJSonString before any menu action serialises it.
     */
    private List<String> removeKeys;
    /**
     * When true, start work opens the camera instead of posting the InWork status.
     */
    private boolean isHelathCheckEnabled;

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
        startActivityForResult(passwordActivityIntent, 24449);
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

        startActivityForResult(captureIntent, 45254);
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
            startActivityForResult(intent, 11133);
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
            startActivityForResult(intent, 2018);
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
                                            intent.putExtra("MODE", 3);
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

}
