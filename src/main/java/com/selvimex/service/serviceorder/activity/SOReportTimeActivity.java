/*
 * Edits one service-order time report (a ResourceActivity) on top of a shared editing base screen.
 * onCreate reads the domain object JSON from the MZDataController singleton, applies the branding
 * style from the intent and picks new or edit mode. The new and copy menu items put fresh JSON
 * into the same controller, start another instance of this activity and finish the current one.
 * Save checks the mandatory fields locally, posts the object to the "/resourceActivity" service in
 * the background and reloads the form from the reply, using metadata read from offline storage
 * under this screen's name.
 */
package com.selvimex.service.serviceorder.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.TechnicianActivitySaveAsync;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.resource.ResourceDefinition;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.service.R;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;

import models.UserSessionInfo;

public class SOReportTimeActivity extends MZActivity_Edit_SO {

    /**
     * Domain object decoded from domObjJSonString; createCopy and a successful save replace it.
     */
    ResourceActivity resourceActivity = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so these fields already hold this screen's values while
        // the base class's onCreate runs.
        SB_NAME = "ReportTime";
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        // getExtras() must be non-null; an intent started with no extras fails here.
        MODE = getIntent().getExtras().getInt("MODE");
        MZStyleUtils.componentStyle = new Gson().fromJson(getIntent().getStringExtra("BRANDING_JSON"), ComponentStyle.class);
        resourceActivity = (new Gson().fromJson(domObjJSonString, ResourceActivity.class));
        // IS_NEW wins; otherwise a decoded object with no id means new and one with an id means
        // edit. If the JSON decoded to null, MODE keeps the value from the "MODE" extra.
        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else if (resourceActivity != null && resourceActivity.getId() == null) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else if (resourceActivity != null && resourceActivity.getId() != null) {
            MODE = Constants.EDIT_MODE_CONSTATNT;
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        // Same choice made again after super.onCreate, so any MODE value set during the base
        // class's onCreate is overwritten by the rule above.
        if (getIntent().getBooleanExtra("IS_NEW", false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else if (resourceActivity != null && resourceActivity.getId() == null) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        } else if (resourceActivity != null && resourceActivity.getId() != null) {
            MODE = Constants.EDIT_MODE_CONSTATNT;
        }
        txt_left_nav_icon.setVisibility(View.GONE);
        txt_left_nav_icon_opened.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.report_time_menu, menu);
        // New is always visible and delete is hidden in all three modes. Copy shows only in edit
        // mode, so only a saved object can be copied. Any other MODE value leaves the layout's
        // default visibility for save, copy and delete.
        menu.findItem(R.id.mode_new).setVisible(true);
        if (MODE == Constants.VIEW_MODE_CONSTATNT) {
            menu.findItem(R.id.mode_save).setVisible(false);
            menu.findItem(R.id.mode_copy).setVisible(false);
            menu.findItem(R.id.mode_delete).setVisible(false);
        } else if (MODE == Constants.EDIT_MODE_CONSTATNT) {//edit existing SO
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.mode_copy).setVisible(true);
            menu.findItem(R.id.mode_delete).setVisible(false);
        } else if (MODE == Constants.NEW_MODE_CONSTATNT) {//new SO
            menu.findItem(R.id.mode_save).setVisible(true);
            menu.findItem(R.id.mode_copy).setVisible(false);
            menu.findItem(R.id.mode_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.mode_new) {
            // Local variable that shadows the field: a blank object whose only set value is the
            // entity type.
            ResourceActivity resourceActivity = new ResourceActivity();
            resourceActivity.setEntityType("ServiceOrder");
            OfflineDataHelper dh = new OfflineDataHelper();
            // Metadata key is the storage name for SB_NAME plus "_META_JSON"; save and copy read
            // the same key.
            String entityVal = dh.getEntityFromDB(this, Utils.getInstance().getMetaStorageName(SOReportTimeActivity.this, SB_NAME) + "_META_JSON");
            MZMetaSummary metaSummary = (new Gson()).fromJson(entityVal, MZMetaSummary.class);
            // With no stored metadata or no section groups nothing happens, and exceptions from
            // the restart are swallowed; the item is still reported as handled.
            if (metaSummary != null) {
                try {
                    if (metaSummary.getSectionGroups() != null) {
                        MZDataController.getInstance().setSectionGroupArr((new Gson()).toJson(metaSummary.getSectionGroups()));
                        MZDataController.getInstance().setDomObjJSonString((new Gson()).toJson(resourceActivity));
                        // IS_NEW is passed so the new instance's onCreate chooses new mode
                        // whatever the MODE extra holds; finish() leaves only one form on the back
                        // stack.
                        Intent intent = new Intent(SOReportTimeActivity.this, SOReportTimeActivity.class);
                        intent.putExtra("BRANDING_JSON", getIntent().getExtras().getString("BRANDING_JSON"));
                        intent.putExtra("TEMPLATE_JSON_OBJ", getIntent().getExtras().getString("TEMPLATE_JSON_OBJ"));
                        intent.putExtra("IS_NEW", true);
                        intent.putExtra("sb_name", getIntent().getExtras().getString("sb_name"));
                        intent.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception err) {
                }
            }
            return true;
        } else if (item.getItemId() == R.id.mode_save) {
            // Saves the current domObjJSonString, the field the base editor works on.
            sendAndSaveInfo(domObjJSonString);
            return true;
        } else if (item.getItemId() == R.id.mode_copy) {
            createCopy();
            return true;
        } else if (item.getItemId() == R.id.mode_delete) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On a failed check, nonEmptyValues has already stored its error map, and the form is reloaded
     * from the same JSON with the stored metadata.
     */
    private void sendAndSaveInfo(String domObjJSonObj) {
        domUtils = MZDomainUtils.getInstance(domObjJSonObj);
        // domUtils here is built from the argument; nonEmptyValues rebuilds it from
        // domObjJSonString, which is the same string when called from the save item.
        boolean isNonEmptyvalues = nonEmptyValues(domUtils.getValue("entityCode"),//ServiceOrder Code
                domUtils.getValue("type"),
                domUtils.getValue("scheduleCode"),
                domUtils.getValue("resourceDefinition.code"));
        if(isNonEmptyvalues){
            ResourceActivity resourceActivity = (new Gson()).fromJson(domObjJSonObj, ResourceActivity.class);
            // A request code of "All" in any letter case, e.g. "all", is sent as null.
            if (resourceActivity != null && resourceActivity.getRequestCode() != null && resourceActivity.getRequestCode().equalsIgnoreCase("All")) {
                resourceActivity.setRequestCode(null);
            }
            ResourceDefinition resourceDefinition = new ResourceDefinition();
            //set resource definition
            if(Utils.getInstance().getGroupName(this, "SERVICE_ORDER").equalsIgnoreCase("technician")) {
                UserSessionInfo userSessInfo = CommonUtilities.getInstance().getUserSessionInfo(this);
                resourceDefinition.setCode(userSessInfo.getCode());
                if(resourceActivity != null){
                    resourceActivity.setResourceDefinition(resourceDefinition);
                    resourceActivity.setUserId(userSessInfo.getId());
                    resourceActivity.setEmail(userSessInfo.getEmail());
                }
            }
            String domObJSon = (new Gson()).toJson(resourceActivity);
            if (domObJSon != null && domObJSon.length() > 0) {
                sendTechActivityAndUpdateUI(domObJSon);
            }
        }else{
            // Validation failed: no request is sent.
            MZMetaSummary metaSummary = (new Gson()).fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
            updateAndReloadUI(domObjJSonObj, metaSummary, 0);
        }
    }

    private void createCopy() {
        // infoCopy and the later local are the same object as this field, not a copy, so the field
        // itself is changed; the activity is finished right after.
        resourceActivity = (new Gson().fromJson(domObjJSonString, ResourceActivity.class));
        ResourceActivity infoCopy = resourceActivity;
        infoCopy.setEntityType("ServiceOrder");
        infoCopy.setEntityStatus("Draft");
        infoCopy.setComments(new ArrayList<>());
        infoCopy.setAttachments(new ArrayList<>());
        // Clearing both ids and resetting status, comments and attachments makes the copy a fresh
        // draft the new instance treats as new.
        infoCopy.setId(null);
        infoCopy.setEntityId(null);
        ResourceActivity resourceActivity = infoCopy;
        if (resourceActivity != null && resourceActivity.getRequestCode() != null && resourceActivity.getRequestCode().equalsIgnoreCase("All")) {
            resourceActivity.setRequestCode(null);
        }
        String domObjCpyJson = (new Gson()).toJson(resourceActivity);
        MZMetaSummary metaSummary = (new Gson()).fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class);
        // Requires stored metadata; a null summary here throws.
        MZDataController.getInstance().setSectionGroupArr((new Gson()).toJson(metaSummary.getSectionGroups()));
        MZDataController.getInstance().setDomObjJSonString((new Gson()).toJson(resourceActivity));
        Intent intent = new Intent(SOReportTimeActivity.this, SOReportTimeActivity.class);
        // Unlike the new item, this passes the domain object, metadata and branding read from
        // storage, and the template from the "report_time_new.json" asset.
        intent.putExtra("DOMAIN_OBJECT", domObjCpyJson);
        intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"));
        intent.putExtra("BRANDING_JSON", new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_BRANDING_JSON"));
        intent.putExtra("SB_NAME", "ReportTime");
        intent.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
        intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(SOReportTimeActivity.this, "report_time_new.json"));
        intent.putExtra("IS_NEW", true);
        startActivity(intent);
        finish();
    }

    /**
     * A value counts as present only if it is non-null, non-empty and not the text "null" after
     * trimming, so "", " NULL " and null are all absent. Returns true only when every required
     * field is present; otherwise it records one error per missing field, shows them in a toast
     * and returns false.
     */
    private boolean nonEmptyValues(String soVal, String typeVal, String scheduleVal, String technicianVal) {
        domUtils = MZDomainUtils.getInstance(domObjJSonString);
        boolean isTenantCSMD = false;
        // Tenant code check is null-safe; with no config source the schedule stays required.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null){
            isTenantCSMD = CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd");
        }
        HashMap<String, String> valsMap = new HashMap<String, String>();
        // Replaced on each call, so errors from an earlier check do not carry over.
        curErrMsgMap = new HashMap<String, AppMessage>();
        if((soVal != null && !soVal.isEmpty() && !soVal.trim().equalsIgnoreCase("null"))){
            valsMap.put("SO#", "Y");
        }else{
            valsMap.put("SO#", "N");
        }
        if((typeVal != null && !typeVal.isEmpty() && !typeVal.trim().equalsIgnoreCase("null"))){
            valsMap.put("Type", "Y");
        }else{
            valsMap.put("Type", "N");
        }
        if((scheduleVal != null && !scheduleVal.isEmpty() && !scheduleVal.trim().equalsIgnoreCase("null"))){
            valsMap.put("Schedule", "Y");
        }else{
            valsMap.put("Schedule", "N");
        }
        // For technician users no "Technician" key is added; the checks below call isTechnician()
        // again instead of reading the map.
        if((!isTechnician())) {
            if ((technicianVal != null && !technicianVal.isEmpty() && !technicianVal.trim().equalsIgnoreCase("null"))) {
                valsMap.put("Technician", "Y");
            } else {
                valsMap.put("Technician", "N");
            }
        }
        // Example: SO# Y, Type Y and tenant "csmd" returns true even with Schedule N; for other
        // tenants Schedule must be Y, and a non-technician also needs Technician Y.
        if(valsMap.get("SO#") != null && valsMap.get("SO#").equalsIgnoreCase("Y")){
            if(valsMap.get("Type") != null && valsMap.get("Type").equalsIgnoreCase("Y")){
                if(isTenantCSMD){//Schedule # not required for CSMD tenant
                    return true;
                }else {
                    if (valsMap.get("Schedule") != null && valsMap.get("Schedule").equalsIgnoreCase("Y")){
                        if (isTechnician() || (valsMap.get("Technician") != null && valsMap.get("Technician").equalsIgnoreCase("Y"))) {//technician value exists
                            return true;
                        }
                    }
                }
            }
        }
        //falls to here means - mandatory validation failed & should add app msg 4 those non-populated fields
        StringBuffer errMsgBuffer = new StringBuffer();
        // Each missing field gets a severity-5 message keyed by its field path, so errors can be
        // matched to fields; the technician entry uses "resourceDefinition_code".
        if(valsMap.get("SO#") == null || !valsMap.get("SO#").equalsIgnoreCase("Y")) {
            AppMessage appMessage = new AppMessage();
            appMessage.setShortDesc(getResources().getString(R.string.valid_so_required));
            appMessage.setSeverity(5);
            curErrMsgMap.put("entityCode", appMessage);
            errMsgBuffer.append(getResources().getString(R.string.valid_so_required) + "\n");
        }
        if(valsMap.get("Type") == null || !valsMap.get("Type").equalsIgnoreCase("Y") ){
            AppMessage appMessage = new AppMessage();
            appMessage.setShortDesc("Valid Type is required");
            appMessage.setSeverity(5);
            curErrMsgMap.put("type", appMessage);
            errMsgBuffer.append("Valid Type is required\n");
        }
        // Mirrors the success rule: no schedule error for the "csmd" tenant.
        if(!isTenantCSMD) {//Schedule # not required for CSMD tenant
            if (valsMap.get("Schedule") == null || !valsMap.get("Schedule").equalsIgnoreCase("Y") ) {
                AppMessage appMessage = new AppMessage();
                appMessage.setShortDesc("Valid Schedule # is required");
                appMessage.setSeverity(5);
                curErrMsgMap.put("scheduleCode", appMessage);
                errMsgBuffer.append("Valid Schedule # is required\n");
            }
        }
        if(!isTechnician() && (valsMap.get("Technician") == null || !valsMap.get("Technician").equalsIgnoreCase("Y"))){
            AppMessage appMessage = new AppMessage();
            appMessage.setShortDesc("Valid Technician is required");
            appMessage.setSeverity(5);
            curErrMsgMap.put("resourceDefinition_code", appMessage);
            errMsgBuffer.append("Valid Technician is required\n");
        }

        // Reaching here means at least one field failed, so the buffer always holds one line per
        // missing field.
        if(!errMsgBuffer.toString().isEmpty()) {
            Toast.makeText(this, errMsgBuffer.toString(), Toast.LENGTH_LONG).show();
            setErrorMsgMap(curErrMsgMap);
        }
        return false;
    }

    /**
     * Listener callbacks log the request and response and apply the result to the form.
     */
    private void sendTechActivityAndUpdateUI(String reqJsonStr) {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                Log.e("999-REQ", reqJsonStr);
            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                Log.e("999-RESP", String.valueOf(mizeResponse));

                if (mizeResponse != null) {
                    try {
                        if (mizeResponse.getMeta() != null) {
                            // A meta with no status throws; the catch below only prints it, so
                            // nothing is shown to the user.
                            boolean statusVal = (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS"));
                            Gson gson = new Gson();
                            if (statusVal) {
                                // Messages returned with a successful status are still mapped onto
                                // the fields.
                                curErrMsgMap = createErrorMsgMap(mizeResponse.getMeta().getAppMessages());
                                setErrorMsgMap(curErrMsgMap);
                                if (mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0) {

                                    // The first item is converted to ResourceActivity by a JSON
                                    // round trip and becomes the working JSON, so a later save or
                                    // copy uses the server's version, including its id.
                                    resourceActivity = (new Gson()).fromJson((new Gson()).toJson(mizeResponse.getItems().get(0)), ResourceActivity.class);
                                    domObjJSonString = (new Gson()).toJson(resourceActivity);
                                    domUtils = MZDomainUtils.getInstance(domObjJSonString);
                                }
                                // Together with edit mode this lets the rebuilt menu show copy for
                                // the now-saved object.
                                invalidateOptionsMenu();
                                MODE = Constants.EDIT_MODE_CONSTATNT;
                                updateAndReloadUI(domObjJSonString, gson.fromJson(new OfflineDataHelper().getEntityFromDB(SOReportTimeActivity.this, Utils.getInstance().getMetaStorageName(SOReportTimeActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                CommonUtilities.getInstance().showDialog(SOReportTimeActivity.this, "", "Success ", "Saved Successfully", "OK");
                            } else {
                                //set app messages to error Msg map;
                                curErrMsgMap = createErrorMsgMap(mizeResponse.getMeta().getAppMessages());
                                setErrorMsgMap(curErrMsgMap);
                                // On failure the form is reloaded from the unchanged local JSON,
                                // so the user's entries stay and the mapped errors apply to them.
                                updateAndReloadUI(domObjJSonString, gson.fromJson(new OfflineDataHelper().getEntityFromDB(SOReportTimeActivity.this, Utils.getInstance().getMetaStorageName(SOReportTimeActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                String messages = "";
                                // Short descriptions are joined one per line, e.g. messages "A"
                                // and "B" give "A\nB\n" as the dialog text.
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    messages += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(SOReportTimeActivity.this, "", "Failed ", messages, "OK");
                            }
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }

            @Override
            public void OnTaskInProgress(int progressVal) {

            }
        };
        Bundle svcDataBundle = new Bundle();
        // Service path for the save call, passed to the task through this bundle.
        svcDataBundle.putString("service_url", "/resourceActivity");
        TechnicianActivitySaveAsync saveReq = new TechnicianActivitySaveAsync(SOReportTimeActivity.this, reqJsonStr, svcDataBundle, asyncTaskListener);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        saveReq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
