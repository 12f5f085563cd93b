/*
 * Acts as the single shared controller for the inspection screens: it maps summary-section codes
 * to fragments, builds the summary group list, and sends inspection forms to the server to save,
 * submit, inspect, delete, or create a quote, sales order or claim. Each send serializes the form
 * with Gson and encodes it through getEncodedJson into an "INSPECTION_FORM_OBJ" bundle entry for
 * an async post task. The reply listener then usually replaces MainActivity's current form through
 * setInspectionFormObj, refreshes the current fragment and shows a dialog. When there is no
 * connection, saveInspectionForm writes forms through MainActivity's local store and matches new
 * forms against offline form definitions kept in Couchbase. State is shared through public mutable
 * fields on the one instance, the static tempComment, InspConstants flags and MainActivity fields.
 * Callers must therefore set values such as offlineSelectedFormDef, validationMap or a staged
 * comment before calling the methods that read them.
 */
package com.selvimex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.attachments.ViewProjector;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.components.printer.PrinterHandler;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.FileAttachment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.EntityComment;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.FormInstance;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.common.EntityActivityUtils;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormNestedFieldGroupActivity;
import com.selvimex.pdi.activity.InspectionCopyActivity;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.InspectionNewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.db.PDIDataSource;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.FormDefinitionFragment;
import com.selvimex.pdi.fragment.InspNewAttachmentsFragment;
import com.selvimex.pdi.fragment.InspNewCommentsFragment;
import com.selvimex.pdi.fragment.InspNewCustomerInfoFragment;
import com.selvimex.pdi.fragment.InspNewFormNameFragment;
import com.selvimex.pdi.fragment.InspNewInspectionInfoFragment;
import com.selvimex.pdi.fragment.InspNewLocationInfoFragment;
import com.selvimex.pdi.fragment.InspNewProductInfoFragment;
import com.selvimex.pdi.fragment.InspRelatedEntitiesFragment;
import com.selvimex.pdi.fragment.InspectionEASearchResultFragment;
import com.selvimex.pdi.web.CreateQuoteFromInspectionAsyncTaskPost;
import com.selvimex.pdi.web.CreateSOFromInspectionAsyncTaskPost;
import com.selvimex.pdi.web.InspFormDownloadAsyncTaskListener;
import com.selvimex.pdi.web.InspFormDownloadAsyncTaskPost;
import com.selvimex.pdi.web.InspectionFormSaveAsyncTaskPost;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionActionHandler {

    /**
     * Created eagerly and returned by getInstance; the private constructor prevents other
     * instances, so every field below acts as process-wide state shared by all inspection screens.
     */
    private static InspectionActionHandler ourInstance = new InspectionActionHandler();
    /**
     * Messages from the latest server reply, stored by handleFailureData and by the save success
     * path. displayServerSideValidationsAtFieldLevel later matches them to field views by field
     * key, so they stay until a later reply replaces them.
     */
    List<AppMessage> serverSideAppMessagesList;
    /**
     * Comment staged by saveCommentTemporarly. The save, submit and inspect listeners set it back
     * to null on success. On failure, while it is still set, they remove the last entry from the
     * current form's comment list and leave this field in place.
     */
    public static EntityComment tempComment;
    /**
     * Input that the save, submit and inspect success paths clear to empty text; null means there
     * is nothing to clear.
     */
    public EditText resetEditText;
    /**
     * Raw list of entity-activity items. It is replaced with a new empty list when a fetch starts
     * and with the reply items when the fetch succeeds, so readers see an empty list while a
     * request is in flight.
     */
    public List entityActivityItemsList;
    /**
     * Form code and version of the current form's definition, copied by updateMainFormCodeValue
     * after each successful online save, submit or inspect and after an offline save. The version
     * keeps its old value when the new definition has none.
     */
    public String mainFormCode, mainFormVersion;
    /**
     * Form instance stored with mainFormCode. getChangedInspectionForm puts it back into a form
     * whose definition code matches.
     */
    public FormInstance mainFormInstance;
    /**
     * Maps a field key to the TextView that shows that field's server-side message. It stays null
     * until setValidationMap is called, and displayServerSideValidationsAtFieldLevel does nothing
     * while it is null or empty.
     */
    HashMap<String, TextView> validationMap;
    /**
     * formDefId of the offline form definition the user picked. An offline save of a form without
     * an id looks for the stored definition with this id, and adds "Please Select a Form" to the
     * validation messages while it is null.
     */
    public String offlineSelectedFormDef;
    public String[] locationNoCodes = {""}, locationNoTypeCodes = {""};
    /**
     * Local id of a form created offline that is being sent online for the first time.
     * saveInspectionForm sets it and nulls the id in the payload. The success listener then uses
     * it to write the reply to the matching Couchbase record and sets it back to null.
     */
    public String tempNewOfflineFormId = null;
    public boolean isOnactivityResultCalled = false;


    public String getOfflineSelectedFormDef() {
        return offlineSelectedFormDef;
    }

    public void setOfflineSelectedFormDef(String offlineSelectedFormDef) {
        this.offlineSelectedFormDef = offlineSelectedFormDef;
    }

    public static InspectionActionHandler getInstance() {
        return ourInstance;
    }

    public String getInvoiceBEId() {
        return invoiceBEId;
    }

    public void setInvoiceBEId(String invoiceBEId) {
        this.invoiceBEId = invoiceBEId;
    }

    /**
     * Starts as a single space rather than null, so a caller that reads it before setInvoiceBEId
     * gets a non-null string.
     */
    public String invoiceBEId = " ";


    private InspectionActionHandler() {

    }

    public EditText getResetEditText() {
        return resetEditText;
    }

    public void setResetEditText(EditText resetEditText) {
        this.resetEditText = resetEditText;
    }

    /**
     * Shows the fragment for a summary-section code in the InspectionSpecs container, creating a
     * new fragment instance on every call. Each case gets its fragment manager and a new
     * transaction from InspectionSpecs' current activity. A code that matches no case is ignored
     * and nothing is shown.
     */
    public void goToFragment(String fragCode) {

        switch (fragCode) {
            case "LOC_INFO":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewLocationInfoFragment());
                break;
            case "INSP_INFO":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewInspectionInfoFragment());
                break;
            case "PROD_INFO":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewProductInfoFragment());
                break;
            case "CUS_INFO":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewCustomerInfoFragment());
                break;
            case "FORM_NAME_CODE":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewFormNameFragment());
                break;
            case "RELATED_ENT":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspRelatedEntitiesFragment());
                break;
            case "COMMENTS_CODE":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewCommentsFragment());
                break;
            case "ATTACHMENTS_CODE":
                NavigationHandler.getInstance().navigateToFragment(
                        InspectionSpecs.getInstance().getContainer_ID(),
                        InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                        InspectionSpecs.getActivityInstance()
                                .getSupportFragmentManager()
                                .beginTransaction(),
                        new InspNewAttachmentsFragment());
                break;

            // The entity-activity screen opens only when MainActivity holds a current form. Code
            // and status are added to the bundle only when non-null, and the form category goes in
            // under both entityType and searchEntityType.
            case "ENTITY_ACTIVITY_CODE":
                if (MainActivity.getMainActivityInstance().getInspectionForm() != null) {
                    Bundle bundle = new Bundle();
                    if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionCode() != null)
                        bundle.putString("entityCode", MainActivity.getMainActivityInstance().getInspectionForm().getInspectionCode());
                    if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null)
                        bundle.putString("entityStatus", MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());

                    if (MainActivity.getMainActivityInstance().getInspectionForm().getFormCategory() != null) {
                        bundle.putString("entityType", MainActivity.getMainActivityInstance().getInspectionForm().getFormCategory());
                        bundle.putString("searchEntityType", MainActivity.getMainActivityInstance().getInspectionForm().getFormCategory());
                    }
                    // View-only mode is requested only when the ENABLE_ENTITY_LOCK feature is
                    // included and MainActivity's isOutsideEntityLock flag is set. The
                    // lock-failure path in performEntityLockOperation sets that flag when the
                    // reply mentions "locked".
                    if (AccessControlManager.getInstance().isFeatureIncluded(InspectionSpecs.getActivityInstance(), "ENABLE_ENTITY_LOCK") && MainActivity.getMainActivityInstance().isOutsideEntityLock) {
                        bundle.putBoolean("IS_VIEW_MODE", true);
                    }
                    // Resets filters and search criteria left from an earlier activity search, so
                    // the result fragment starts without them.
                    EntityActivityUtils.getInstance().setSelctedFilters(null);
                    EntityActivityUtils.getInstance().setSearchCriteria(null);

                    NavigationHandler.getInstance().navigateToFragment(
                            InspectionSpecs.getInstance().getContainer_ID(),
                            InspectionSpecs.getActivityInstance().getSupportFragmentManager(),
                            InspectionSpecs.getActivityInstance()
                                    .getSupportFragmentManager()
                                    .beginTransaction(),
                            new InspectionEASearchResultFragment(), bundle);
                }
                break;
        }
    }

    /**
     * Builds the summary sections in a fixed order. Location, inspection, product, customer and
     * form name always appear. Related entities appears only in edit mode. Then comes entity
     * activity if the current form has an id, or comments and attachments if it does not. Example:
     * an unsaved form outside edit mode gives 5 + 2 = 7 entries; a saved form in edit mode gives 5
     * + 1 + 1 = 7; a saved form outside edit mode gives 6.
     */
    public ArrayList<InspSummaryDomain> getGroupList() {
        ArrayList<InspSummaryDomain> groupList = new ArrayList<>();

        InspSummaryDomain summaryDomain1 = new InspSummaryDomain();
        summaryDomain1.setCode(InspectionSpecs.getActivityInstance().getString(R.string.LOCATION_INFORMATION_CODE));
        // Only the location title goes through LocalizationHelper, which is given a localization
        // label key and the plain title string. The other titles come straight from string
        // resources.
        summaryDomain1.setTitle(com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(InspectionSpecs.getActivityInstance().getString(R.string.Label_Location_Info), InspectionSpecs.getActivityInstance().getString(R.string.LOCATION_INFORMATION_TITLE)));
        groupList.add(summaryDomain1);


        InspSummaryDomain summaryDomain2 = new InspSummaryDomain();
        summaryDomain2.setCode(InspectionSpecs.getActivityInstance().getString(R.string.INSP_INFORMATION_CODE));
        summaryDomain2.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.INSP_INFORMATION_TITLE));

        groupList.add(summaryDomain2);

        InspSummaryDomain summaryDomain3 = new InspSummaryDomain();
        summaryDomain3.setCode(InspectionSpecs.getActivityInstance().getString(R.string.PRODUCT_INFORMATION_CODE));
        summaryDomain3.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.PRODUCT_INFORMATION_TITLE));
        groupList.add(summaryDomain3);

        InspSummaryDomain summaryDomain4 = new InspSummaryDomain();
        summaryDomain4.setCode(InspectionSpecs.getActivityInstance().getString(R.string.CUSTOMER_INFORMATION_CODE));
        summaryDomain4.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.CUSTOMER_INFORMATION_TITLE));
        groupList.add(summaryDomain4);

        InspSummaryDomain summaryDomain5 = new InspSummaryDomain();
        summaryDomain5.setCode(InspectionSpecs.getActivityInstance().getString(R.string.FORM_NAME_CODE));
        summaryDomain5.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.FORM_NAME_TITLE));
        groupList.add(summaryDomain5);

        // IS_IT_IN_EDIT_MODE is a static flag; the save success path sets it to true after a new
        // inspection is first saved.
        if (InspConstants.IS_IT_IN_EDIT_MODE) {
            InspSummaryDomain summaryDomain6 = new InspSummaryDomain();
            summaryDomain6.setCode(InspectionSpecs.getActivityInstance().getString(R.string.RELATED_ENTITIES_CODE));
            summaryDomain6.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.RELATED_ENTITIES_TITLE));
            groupList.add(summaryDomain6);
        }
        // The entity-activity section replaces comments and attachments once the form has a server
        // or local id. A form with no current form, or with a null id, gets comments and
        // attachments instead.
        if (MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getId() != null) {
            InspSummaryDomain summaryDomain7 = new InspSummaryDomain();
            summaryDomain7.setCode(InspectionSpecs.getActivityInstance().getString(R.string.ENTITY_ACTIVITY_CODE));
            summaryDomain7.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.ENTITY_ACTIVITY_TITLE));
            groupList.add(summaryDomain7);
        } else {
            InspSummaryDomain summaryDomain8 = new InspSummaryDomain();
            summaryDomain8.setCode(InspectionSpecs.getActivityInstance().getString(R.string.COMMENTS_CODE));
            summaryDomain8.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.COMMENTS_TITLE));
            groupList.add(summaryDomain8);

            InspSummaryDomain summaryDomain9 = new InspSummaryDomain();
            summaryDomain9.setCode(InspectionSpecs.getActivityInstance().getString(R.string.ATTACHMENTS_CODE));
            summaryDomain9.setTitle(InspectionSpecs.getActivityInstance().getString(R.string.ATTACHMENTS_TITLE));
            groupList.add(summaryDomain9);
        }

        return groupList;
    }


    /**
     * Returns a new empty map on each call, so no summary section has child rows.
     */
    public HashMap<String, ArrayList<InspSummaryDomain>> getChildList() {
        return new HashMap<>();
    }


    /**
     * Stores the reply's messages as the server-side list and shows them together in one info
     * dialog, one short description per line. Example: messages "A" and "B" produce "A\nB\n". A
     * null reply or an empty message list does nothing, so the stored list keeps its earlier
     * value. The create-quote, sales-order and claim success paths also use this method to show
     * their reply messages.
     */
    public void handleFailureData(ResponseMeta mizeResponse) {
        try {
            if (mizeResponse != null && mizeResponse.getAppMessages() != null && mizeResponse.getAppMessages().size() > 0) {
                setServerSideAppMessagesList(mizeResponse.getAppMessages());
                String messages = "";
                for (int i = 0; i < mizeResponse.getAppMessages().size(); i++) {
                    messages += mizeResponse.getAppMessages().get(i).getShortDesc() + "\n";
                }
                CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), null, InspectionSpecs.getActivityInstance().getString(R.string.info), messages, InspectionSpecs.getActivityInstance().getString(R.string.ok));
            }
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSerialSearchClicked = false;

    /**
     * Reads the catalogs for the code from MainActivity's local data source and looks only at the
     * first catalog. It returns the entry code of the first entry whose isDefault is "Y", ignoring
     * case. Example: entries flagged N, Y, Y return the second entry's code. It returns null when
     * there is no catalog or no default entry.
     */
    public String getCatalogDefaultValue(String code) {
        List<CatalogItem> listCatalogItems;
        PDIDataSource datasource;

        datasource = MainActivity.getMainActivityInstance().fields.datasource;
        listCatalogItems = datasource.getCatalogs(InspectionSpecs.getActivityInstance(), code);
        if (listCatalogItems != null && listCatalogItems.size() > 0) {
            List<CatalogEntryCaches> catentrylist = listCatalogItems.get(0).getCatalogEntryCaches();
            for (int j = 0; j < catentrylist.size(); j++) {
                if (catentrylist.get(j).getIsDefault().equalsIgnoreCase("Y")) {
                    String entryCode = catentrylist.get(j).getEntryCode();
                    return entryCode;
                }
            }
        }
        return null;
    }


    public EntityComment getTemporaryComment() {
        return tempComment;
    }

    /**
     * Same as saveCommentTemporarly with the type fixed to "External". A null comment leaves any
     * comment already staged untouched.
     */
    public void saveCommentTemporarly1(String comment) {
        if (comment != null) {
            tempComment = new EntityComment();
            tempComment.setComments(comment);
            tempComment.setCommentType("External");
        }
    }

    /**
     * Replaces the staged comment with a new one of the given type; a null comment keeps the
     * previous one. Nothing in this class adds the staged comment to a form, since addComment
     * returns the form unchanged.
     */
    public void saveCommentTemporarly(String comment, String commentType) {
        if (comment != null) {
            tempComment = new EntityComment();
            tempComment.setComments(comment);
            tempComment.setCommentType(commentType);
        }
    }


    /**
     * Plain save: no meta mode and no caller listener, so the default reply handling below always
     * runs.
     */
    public void saveInspectionForm(InspectionForm inspectionForm) {
        saveInspectionForm(inspectionForm, false, null);
    }

    /**
     * Sends the form online, or stores it locally when MainActivity reports no connection. Online,
     * the reply goes to the listener built here. Offline, a form with an id is written through
     * saveFormToDB. A form without an id is matched to the selected offline definition, given a
     * time-based id and that definition, stored, and the current activity finishes with RESULT_OK.
     * Any exception is printed and the call returns normally.
     */
    public void saveInspectionForm(final InspectionForm vInspectionForm, final boolean isMeta, final AsyncTaskListener taskListenerForMeta) {
        try {
            if (MainActivity.getMainActivityInstance().connectedToInternet()) {
                AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {

                        // In meta mode with a caller listener, the reply goes only to that
                        // listener and none of the handling below runs. Meta mode with a null
                        // listener falls through to the default handling.
                        if(isMeta){
                            if(taskListenerForMeta!=null){
                                taskListenerForMeta.OnTaskCompleted(mizeResponse);
                                return;
                            }
                        }

                        // A null reply, meta or status produces no refresh, dialog or state change
                        // at all.
                        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                // Success clears the staged comment and the reset field, so the
                                // next save starts without them.
                                tempComment = null;
                                if (getResetEditText() != null) {
                                    getResetEditText().setText("");
                                }
                                // The reply's meta is converted through JSON into the domain Meta
                                // class for MainActivity. Its messages become the server-side list
                                // used for field-level display.
                                Gson gson = new Gson();
                                if (mizeResponse.getMeta() != null) {
                                    String meta = gson.toJson(mizeResponse.getMeta());
                                    Meta mMeta = gson.fromJson(meta, Meta.class);
                                    MainActivity.getMainActivityInstance().setMetaData(mMeta);
                                    setServerSideAppMessagesList(mMeta.getAppMessages());
                                }
                                // Success with null items stops after clearing the comment and
                                // storing meta: no form update, refresh or dialog.
                                if (mizeResponse.getItems() != null) {
                                    String responseJsonData = gson.toJson(mizeResponse.getItems());

                                    // Makes the reply's first item MainActivity's current form.
                                    // updateMainFormCodeValue must run after this so it reads the
                                    // new form rather than the old one.
                                    setInspectionFormObj(responseJsonData);

                                    // Update the mainFormCode and version
                                    updateMainFormCodeValue();

                                    // Runs only when this save started from a form created
                                    // offline. The reply is copied into Couchbase under the old
                                    // local id when the USE_COUCHDB feature and offline mode for
                                    // "SB_INSPECTION" are both enabled. The id is then cleared
                                    // either way.
                                    if (tempNewOfflineFormId != null) {
                                        if (AccessControlManager.getInstance().isFeatureIncluded(InspectionSpecs.getActivityInstance(), "USE_COUCHDB")) {
                                            if (CouchbaseHandler.getInstance().isOfflineEnableForSB(InspectionSpecs.getActivityInstance(), "SB_INSPECTION")) {
                                                MasterDataDownloadHandler.getInstance().saveRecordToCouch(InspectionSpecs.getActivityInstance(), InspectionSpecs.getInstance().selectedSrc, tempNewOfflineFormId, mizeResponse);
                                            }
                                        }
                                        tempNewOfflineFormId = null;
                                    }
                                    NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());
                                    // First save of a new inspection: switches the flags to edit
                                    // mode and reopens InspectionNewActivity for the saved form.
                                    // The form id goes in as "product_id", and the status is
                                    // copied to MainActivity and
                                    // FormDefinitionFragment.master_status. The current activity
                                    // is finished, so the user lands on the saved record.
                                    if (InspConstants.IS_IT_NEW_INSPECTION) {
                                        InspConstants.IS_IT_NEW_INSPECTION = false;
                                        InspConstants.IS_IT_IN_EDIT_MODE = true;
                                        InspConstants.IS_IT_FROM_OTHER_INSPECTION = false;

                                        Intent intent = new Intent(InspectionSpecs.getActivityInstance(), InspectionNewActivity.class);
                                        Bundle extras = new Bundle();

                                        if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null) {
                                            if (MainActivity.getMainActivityInstance().getInspectionForm().getId() != null) {
                                                intent.putExtra("product_id", MainActivity.getMainActivityInstance().getInspectionForm().getId().toString());
                                                extras.putString("product_id", MainActivity.getMainActivityInstance().getInspectionForm().getId().toString());
                                            }
                                            if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null) {
                                                MainActivity.getMainActivityInstance().setFormStatus(MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());
                                                MainActivity.getMainActivityInstance().setFormStatusName(MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());
                                                FormDefinitionFragment.master_status = MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();

                                            }
                                        }

                                        extras.putString("screenName", "PDI_LIST");
                                        extras.putBoolean("isCompleted_required", false);
                                        if (InspectionSpecs.getInstance().selectedSrc != null) {
                                            intent.putExtra("sb_name", InspectionSpecs.getInstance().selectedSrc);
                                            extras.putString("SELECTED_SRC", InspectionSpecs.getInstance().selectedSrc);
                                        }
                                        intent.putExtras(extras);
                                        InspectionSpecs.getActivityInstance().startActivity(intent);
                                        InspectionSpecs.getActivityInstance().finish();
                                        Toast.makeText(MainActivity.getInstance(), InspectionSpecs.getActivityInstance().getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
                                    } else {
                                        CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), InspectionSpecs.getActivityInstance().getResources().getString(R.string.save_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.info), InspectionSpecs.getActivityInstance().getResources().getString(R.string.save_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.ok));
                                    }
                                }
                            } else {
                                // Server-side failure: refreshes the current fragment and shows
                                // the reply's messages. While a comment is staged, it also removes
                                // the last comment from MainActivity's current form.
                                NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());
                                handleFailureData(mizeResponse.getMeta());
                                if (tempComment != null) {
                                    if (MainActivity.getMainActivityInstance().getInspectionForm().getComments() != null && MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() > 0) {
                                        MainActivity.getMainActivityInstance().getInspectionForm().getComments().remove(MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() - 1);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void OnTaskInProgress(int i) {

                    }
                };
                // A null form sends nothing; the listener built above is never used.
                if (vInspectionForm != null) {
                    InspectionForm vInspectionForm1 = addComment(vInspectionForm);
                    // With Couchbase enabled, a local document flagged isNewForm marks a form
                    // created offline. Its local id is kept in tempNewOfflineFormId and removed
                    // from the payload before sending.
                    if (MainActivity.getMainActivityInstance().isCouchEnabled) {
                        Document exisDoc = (CouchbaseHandler.getInstance().getDocumentIfExist(String.valueOf(vInspectionForm1.getId()), InspectionSpecs.getInstance().selectedSrc));

                        if (exisDoc != null && exisDoc.getProperty("isNewForm") != null) {
                            boolean isNewForm = (boolean) exisDoc.getProperty("isNewForm");
                            if (isNewForm) {
                                tempNewOfflineFormId = String.valueOf(vInspectionForm1.getId());
                                vInspectionForm1.setId(null);

                            }
                        }
                    }
                    // Payload path shared by every send: Gson JSON, encoded by getEncodedJson,
                    // placed under "INSPECTION_FORM_OBJ".
                    String jsonString = new Gson().toJson(vInspectionForm1);
                    String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                    Bundle bundle = new Bundle();
                    bundle.putString("INSPECTION_FORM_OBJ", base64String);
                    // Only meta mode uses the four-argument task constructor with true. Both
                    // branches run on the shared thread pool.
                    if (isMeta) {
                        InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener, true);
                        inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                    } else {
                        InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener);
                        inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                    }
                }
            } else {
                // Offline branch: the form goes into a one-element array, the shape both
                // saveFormToDB and setInspectionFormObj use.
                InspectionForm[] submitForms = new InspectionForm[1];
                submitForms[0] = vInspectionForm;
                // A form that already has an id is written straight to the local store with no
                // navigation, refresh or message.
                if (vInspectionForm != null && vInspectionForm.getId() != null) {
                    MainActivity.getMainActivityInstance().saveFormToDB(submitForms, false);
                } else {


                    // A new offline form needs an inspection type, a selected offline definition
                    // id, and a non-null list of stored definitions. If any of these is missing,
                    // the validation branch below runs.
                    if (vInspectionForm.getInspectionType() != null && getOfflineSelectedFormDef() != null && getofflineFormsDefAssets()!=null) {

                        List<Document> formDefDocList = getofflineFormsDefAssets ();
                        // Checks every stored definition. A form is saved only where formDefId
                        // equals the selected id. If none matches, nothing is stored and no
                        // message is shown.
                        for (int i = 0; i < formDefDocList.size(); i++) {
                            Document formDefDoc = formDefDocList.get(i);
                            Object formDefId = formDefDoc.getProperty("formDefId");
                            if (formDefId.equals(getOfflineSelectedFormDef())) {

                                // In this branch the id starts as null, so the first match always
                                // assigns System.currentTimeMillis as the id. It then attaches the
                                // first definition parsed from that document's formDefData array.
                                if (vInspectionForm.getId() == null || MainActivity.getMainActivityInstance().getDocument(vInspectionForm.getId().toString()) == null) {
                                    vInspectionForm.setId(Long.valueOf(getCurrentTimeStamp()));

                                    String offlineformDefData = (String) formDefDoc.getProperty("formDefData");
                                    FormDefinition[] formDefAssetList = new Gson().fromJson(offlineformDefData, FormDefinition[].class);
                                    vInspectionForm.getFormInstance().setFormDefinition(formDefAssetList[0]);

                                }
                                // The one-element array is serialized so that
                                // setInspectionFormObj, which reads element 0, makes the new form
                                // MainActivity's current form before it is stored.
                                setInspectionFormObj(new Gson().toJson(submitForms));
                                // Update the mainFormCode and version
                                updateMainFormCodeValue();
                                NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());
                                MainActivity.getMainActivityInstance().saveFormToDB(submitForms, false);
                                Intent intent = new Intent();

                                // Returns RESULT_OK to the caller and closes the screen after the
                                // local save.
                                InspectionSpecs.getActivityInstance().setResult(Activity.RESULT_OK, intent);
                                InspectionSpecs.getActivityInstance().finish();
                                Toast.makeText(InspectionSpecs.getActivityInstance(), "form Saved successfully", Toast.LENGTH_SHORT).show();
                                System.out.println("arun new Inspection form Created");
                            }
                        }
                    } else {
                        // Builds one message per missing input. Example: no type and no selected
                        // definition give two lines in the dialog. When the type and selected id
                        // are present but the definition list is null, the list may be empty, and
                        // showValidationsDialog then shows nothing.
                        List<String> errorsMsgsList = new ArrayList<>();
                        if (vInspectionForm.getInspectionType() == null || vInspectionForm.getInspectionType().isEmpty()) {
                            errorsMsgsList.add("Please Select InspectionType");
                        }
                        if (vInspectionForm.getFormInstance() == null || (vInspectionForm.getFormInstance() != null && vInspectionForm.getFormInstance().getFormDefinition() == null) || getOfflineSelectedFormDef() == null ) {
                            errorsMsgsList.add("Please Select a Form");
                        }
                        showValidationsDialog(errorsMsgsList);
                    }
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Joins the messages with a newline after each and shows an info dialog only when the result
     * is non-empty, so a null or empty list shows nothing.
     */
    private void showValidationsDialog(List<String> errorsMsgsList) {
        String errorsList = "";
        if (errorsMsgsList != null && errorsMsgsList.size() > 0) {
            for (int i = 0; i < errorsMsgsList.size(); i++) {
                errorsList += errorsMsgsList.get(i) + "\n";
            }
        } else {
            errorsList = "";
        }
        String finalErrorLsit = errorsList;
        if (finalErrorLsit != null && !finalErrorLsit.isEmpty())
            CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), null, InspectionSpecs.getActivityInstance().getString(R.string.info), finalErrorLsit, InspectionSpecs.getActivityInstance().getString(R.string.ok));
    }

    /**
     * Same local-save sequence as the offline branch of saveInspectionForm, without the
     * form-definition lookup. It assigns a timestamp id when the id is null or has no local
     * document, stores the form, refreshes, and finishes with RESULT_OK.
     */
    private void saveFormOffline(InspectionForm vInspectionForm) {

        InspectionForm[] submitForms = new InspectionForm[1];
        submitForms[0] = vInspectionForm;

        if (vInspectionForm.getId() == null || MainActivity.getMainActivityInstance().getDocument(vInspectionForm.getId().toString()) == null) {
            vInspectionForm.setId(Long.valueOf(getCurrentTimeStamp()));
        }
        setInspectionFormObj(new Gson().toJson(submitForms));
        // Update the mainFormCode and version
        updateMainFormCodeValue();
        NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());
        MainActivity.getMainActivityInstance().saveFormToDB(submitForms, false);
        Intent intent = new Intent();

        InspectionSpecs.getActivityInstance().setResult(Activity.RESULT_OK, intent);
        InspectionSpecs.getActivityInstance().finish();
        Toast.makeText(InspectionSpecs.getActivityInstance(), "form Saved successfully", Toast.LENGTH_SHORT).show();
        System.out.println("arun new Inspection form Created");
    }

    /**
     * Returns the next local record number: one more than the largest numeric "id" property among
     * the documents for the selected source, lowercased. Example: ids 3, 7 and 5 give "8"; no
     * documents give "1".
     */
    private String getOfflineFormName() {
        // get list of offline,sync recrods here
        List<Document> inboxDocList;
        List<Integer> coll = new ArrayList<>();
        inboxDocList = CouchbaseHandler.getInstance().getSBDocuments(InspectionSpecs.getInstance().selectedSrc.toLowerCase ());

        for (int i = 0; i < inboxDocList.size(); i++) {
            Document indocums = inboxDocList.get(i);
            Integer reckey = Integer.valueOf(indocums.getProperty("id").toString());
            coll.add(reckey);
        }
        if (coll.size() > 0) {
            int maxRecNo = Collections.max(coll);
            int offLineRecNo = maxRecNo + 1;

            return String.valueOf(offLineRecNo);
        }
        return String.valueOf(1);
    }

    /**
     * Current time in milliseconds as text. Two calls within the same millisecond return the same
     * value.
     */
    private String getCurrentTimeStamp() {
        long ts = System.currentTimeMillis();
        return String.valueOf(ts);
    }

    /**
     * Copies code, version and instance from MainActivity's current form. It does this only when
     * the form, instance, definition and code are all non-null; otherwise the previous values
     * stay. It writes through getInstance, which is this same object.
     */
    private void updateMainFormCodeValue() {

        if (MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance() != null
                && MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition() != null &&
                MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getFormCode() != null) {
            InspectionActionHandler.getInstance().mainFormCode = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getFormCode();
            if (MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getVersionNumber() != null) {
                InspectionActionHandler.getInstance().mainFormVersion = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getVersionNumber();
            }
            InspectionActionHandler.getInstance().mainFormInstance = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance();
        }
    }

    /**
     * Plain submit: no meta mode and no caller listener.
     */
    public void submitInspectionForm(final InspectionForm vInspectionForm) {
        submitInspectionForm(vInspectionForm, false, null);
    }
    /**
     * Submits the form online without checking connectivity. The status before sending is
     * remembered so a failed reply can restore it. Draft and NeedInfo, matched ignoring case, are
     * changed to Pending before sending; other statuses are sent as they are. Example: a Draft
     * form is sent as Pending; if the server rejects it, MainActivity's current form goes back to
     * Draft.
     */
    public void submitInspectionForm(final InspectionForm vInspectionForm, final boolean isMeta, final AsyncTaskListener taskListenerForMeta) {

        try {
            String previousState = null;
            if (vInspectionForm != null) {
                previousState = vInspectionForm.getInspectionStatus();
            }
            final String finalPreviousState = previousState;
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    if(isMeta){
                        if(taskListenerForMeta!=null){
                            taskListenerForMeta.OnTaskCompleted(mizeResponse);
                            return;
                        }
                    }
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            tempComment = null;
                            if (getResetEditText() != null) {
                                getResetEditText().setText("");
                            }
                            if (mizeResponse.getMeta().getAppMessages() != null) {
                                setServerSideAppMessagesList(mizeResponse.getMeta().getAppMessages());
                            }
                            if (mizeResponse.getItems() != null) {
                                Gson gson = new Gson();
                                String responseJsonData = gson.toJson(mizeResponse.getItems());
                                setInspectionFormObj(responseJsonData);

                                // Update the mainFormCode and version
                                updateMainFormCodeValue();
                                // A successful submit marks the expandable list as not edited.
                                ExpandableListFragment.isEdited = false;

                                // Takes the lock from the reply's first item only when it has
                                // entityLockInfo and the current form has none. It marks the lock
                                // as self-acquired, stores the info and token on MainActivity,
                                // sets holdLock to "Y", attaches the lock to the form and rebuilds
                                // the options menu.
                                if(mizeResponse.getItems() != null){
                                    String jsonRes = new Gson().toJson(mizeResponse.getItems());
                                    if(jsonRes != null){
                                        try {
                                            JSONArray jsonArray = new JSONArray(jsonRes);
                                            if(jsonArray.length()>0){
                                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                                if(jsonObject!=null && jsonObject.has("entityLockInfo") && MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getEntityLockInfo() == null){
                                                    MainActivity.getMainActivityInstance().isOutsideEntityLock=false;
                                                    MainActivity.getMainActivityInstance().isSelfAcquiredEntityLock=true;
                                                    MainActivity.getMainActivityInstance().entityLockInfo = new Gson().fromJson(jsonObject.getString("entityLockInfo"),EntityLock.class);
                                                    if(MainActivity.getMainActivityInstance().entityLockInfo!=null && MainActivity.getMainActivityInstance().entityLockInfo.getLockToken()!=null){
                                                        MainActivity.getMainActivityInstance().entityLockedToken = MainActivity.getMainActivityInstance().entityLockInfo.getLockToken();
                                                    }
                                                    MainActivity.getMainActivityInstance().entityLockInfo.setHoldLock("Y");
                                                    MainActivity.getMainActivityInstance().getInspectionForm().setEntityLockInfo(MainActivity.getMainActivityInstance().entityLockInfo);
                                                    InspectionSpecs.getActivityInstance().invalidateOptionsMenu();
                                                }
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());
                                CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), InspectionSpecs.getActivityInstance().getResources().getString(R.string.submitted_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.info), InspectionSpecs.getActivityInstance().getResources().getString(R.string.submitted_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.ok));
                            }
                        } else {
                            // A failed reply can still carry lock info, which is taken over the
                            // same way before the status is restored.
                            if (mizeResponse.getItems() != null) {
                                Gson gson = new Gson();
                                String responseJsonData = gson.toJson(mizeResponse.getItems());
                                if(responseJsonData != null){
                                    try {
                                        JSONArray jsonArray = new JSONArray(responseJsonData);
                                        if(jsonArray.length()>0){
                                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                                            if(jsonObject!=null && jsonObject.has("entityLockInfo") && MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getEntityLockInfo() == null){
                                                MainActivity.getMainActivityInstance().isOutsideEntityLock=false;
                                                MainActivity.getMainActivityInstance().isSelfAcquiredEntityLock=true;
                                                MainActivity.getMainActivityInstance().entityLockInfo = new Gson().fromJson(jsonObject.getString("entityLockInfo"),EntityLock.class);
                                                if(MainActivity.getMainActivityInstance().entityLockInfo!=null && MainActivity.getMainActivityInstance().entityLockInfo.getLockToken()!=null){
                                                    MainActivity.getMainActivityInstance().entityLockedToken = MainActivity.getMainActivityInstance().entityLockInfo.getLockToken();
                                                }
                                                MainActivity.getMainActivityInstance().entityLockInfo.setHoldLock("Y");
                                                MainActivity.getMainActivityInstance().getInspectionForm().setEntityLockInfo(MainActivity.getMainActivityInstance().entityLockInfo);
                                                InspectionSpecs.getActivityInstance().invalidateOptionsMenu();
                                            }
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // Restores the pre-submit status on MainActivity's current form first,
                            // then shows the messages and removes the last comment while one is
                            // staged.
                            changeStatusInFailureCase(finalPreviousState);
                            handleFailureData(mizeResponse.getMeta());
                            if (tempComment != null) {
                                if (MainActivity.getMainActivityInstance().getInspectionForm().getComments() != null && MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() > 0) {
                                    MainActivity.getMainActivityInstance().getInspectionForm().getComments().remove(MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() - 1);
                                }
                            }
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            // addComment returns the same object, so the Pending status change also changes the
            // caller's form.
            if (vInspectionForm != null) {
                InspectionForm vInspectionForm1 = addComment(vInspectionForm);
                if(vInspectionForm1.getInspectionStatus().equalsIgnoreCase("Draft")){
                    vInspectionForm1.setInspectionStatus("Pending");
                }else if(vInspectionForm1.getInspectionStatus().equalsIgnoreCase("NeedInfo")){
                    vInspectionForm1.setInspectionStatus("Pending");
                }
                String jsonString = new Gson().toJson(vInspectionForm1);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);

                if (isMeta) {
                    InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener, true);
                    inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                } else {
                    InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener);
                    inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                }

            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }


    /**
     * Plain inspect: no meta mode and no caller listener.
     */
    public void doInspection(final InspectionForm vInspectionForm) {
        doInspection(vInspectionForm, false, null);
    }
    /**
     * Sends the form unchanged, with no status rewrite and no connectivity check. On success it
     * stores meta and the new form, shows a success dialog, and may release the entity lock. It
     * then opens InspectionFormActivity for the saved form, finishing any open
     * InspectionFormActivity and the current activity.
     */
    public void doInspection(final InspectionForm vInspectionForm, final boolean isMeta, final AsyncTaskListener asyncTaskListenerForMeta) {
        try {
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    if(isMeta){
                        if(asyncTaskListenerForMeta!=null){
                            asyncTaskListenerForMeta.OnTaskCompleted(mizeResponse);
                            return;
                        }
                    }
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            tempComment = null;
                            if (getResetEditText() != null) {
                                getResetEditText().setText("");
                            }
                            Gson gson = new Gson();
                            if (mizeResponse.getMeta() != null) {
                                String meta = gson.toJson(mizeResponse.getMeta());
                                Meta mMeta = gson.fromJson(meta, Meta.class);
                                MainActivity.getMainActivityInstance().setMetaData(mMeta);
                            }
                            if (mizeResponse.getItems() != null) {
                                String responseJsonData = gson.toJson(mizeResponse.getItems());
                                setInspectionFormObj(responseJsonData);

                                // Update the mainFormCode and version
                                updateMainFormCodeValue();
                                // Once the inspection is saved, it no longer counts as coming from
                                // another inspection.
                                InspConstants.IS_IT_FROM_OTHER_INSPECTION = false;
                                CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), InspectionSpecs.getActivityInstance().getResources().getString(R.string.save_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.info), InspectionSpecs.getActivityInstance().getResources().getString(R.string.save_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.ok));

                                // The release runs only for an inspection that is not new and
                                // already has an id. It must come before IS_IT_NEW_INSPECTION is
                                // cleared just below, because this check reads that flag.
                                if(!InspConstants.IS_IT_NEW_INSPECTION && MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getId()!=null) {
                                    InspectionFormActivity.getInstance().performEntityLockOperation(false, true, MainActivity.getMainActivityInstance().getInspectionForm(), MainActivity.getMainActivityInstance().entityLockedToken,true);
                                }
                                // The extras carry the form id as "product_id" when present, the
                                // list screen name, and IS_IT_FROM_INSPECT; the source is added
                                // only when selected. Status is copied to MainActivity and
                                // FormDefinitionFragment.master_status.
                                Intent intent = new Intent(InspectionSpecs.getActivityInstance(), InspectionFormActivity.class);
                                InspConstants.IS_IT_NEW_INSPECTION = false;
                                Bundle extras = new Bundle();
                                if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null) {
                                    if (MainActivity.getMainActivityInstance().getInspectionForm().getId() != null) {
                                        intent.putExtra("product_id", MainActivity.getMainActivityInstance().getInspectionForm().getId().toString());
                                        extras.putString("product_id", MainActivity.getMainActivityInstance().getInspectionForm().getId().toString());
                                    }
                                    if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null) {
                                        MainActivity.getMainActivityInstance().setFormStatus(MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());
                                        MainActivity.getMainActivityInstance().setFormStatusName(MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());
                                        FormDefinitionFragment.master_status = MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();

                                    }
                                }
                                extras.putString("screenName", "PDI_LIST");
                                extras.putBoolean("isCompleted_required", false);
                                extras.putBoolean("IS_IT_FROM_INSPECT", true);
                                if (InspectionSpecs.getInstance().selectedSrc != null) {
                                    extras.putString("SELECTED_SRC", InspectionSpecs.getInstance().selectedSrc);
                                }
                                intent.putExtras(extras);
                                // Any open InspectionFormActivity is finished before the new one
                                // starts, so the new instance replaces it.
                                if (InspectionFormActivity.getInstance() != null) {
                                    InspectionFormActivity.getInstance().finish();
                                }
                                InspectionSpecs.getActivityInstance().startActivity(intent);
                                InspectionSpecs.getActivityInstance().finish();
                            }
                        } else {
                            // Failure shows the messages and removes the last comment while one is
                            // staged. Unlike submit, the status is not restored here.
                            handleFailureData(mizeResponse.getMeta());
                            if (tempComment != null) {
                                if (MainActivity.getMainActivityInstance().getInspectionForm().getComments() != null && MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() > 0) {
                                    MainActivity.getMainActivityInstance().getInspectionForm().getComments().remove(MainActivity.getMainActivityInstance().getInspectionForm().getComments().size() - 1);
                                }
                            }
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            if (vInspectionForm != null) {
                InspectionForm vInspectionForm1 = addComment(vInspectionForm);
                String jsonString = new Gson().toJson(vInspectionForm1);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);
                if (isMeta) {
                    InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener, true);
                    inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                } else {
                    InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener);
                    inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }


    /**
     * Returns the given form unchanged. Every save, submit, inspect and delete path calls it just
     * before serializing.
     */
    public InspectionForm addComment(InspectionForm inspectionForm) {
        return inspectionForm;
    }

    public String getInspectionFormJson() {
        return inspectionFormJson;
    }

    public void setInspectionFormJson(String inspectionFormJson) {
        this.inspectionFormJson = inspectionFormJson;
    }

    public String inspectionFormJson;


    /**
     * Prepares a copy of the form. It sets the copy and new flags, clears edit mode, and stores a
     * JSON snapshot that the copy screen can read through getInspectionFormJson. It closes any
     * open InspectionNewActivity and asks an open InspectionFormActivity to run its lock
     * operation. It clears the updated date and lock info on MainActivity's form, then opens the
     * copy screen and finishes the current activity.
     */
    public void openInCopyMode(InspectionForm inspectionForm) {
        InspConstants.IS_IT_IN_COPY_MODE = true;

        InspConstants.IS_IT_NEW_INSPECTION = true;
        if (InspConstants.IS_IT_IN_EDIT_MODE) {
            InspConstants.IS_IT_IN_EDIT_MODE = false;
        }
        String inspectionFormJson = new Gson().toJson(inspectionForm);
        if (inspectionFormJson != null) {
            InspectionActionHandler.getInstance().setInspectionFormJson(inspectionFormJson);
        }
        if (InspectionNewActivity.getInstance() != null) {
            InspectionNewActivity.getInstance().finish();
        }
        if(InspConstants.IS_IT_IN_COPY_MODE && InspectionFormActivity.getInstance()!=null && inspectionFormJson != null){
            // The lock call gets a copy parsed from the snapshot. The snapshot was taken before
            // the updated date and lock info are cleared below, so it still carries the original
            // lock info.
            inspectionForm = new Gson().fromJson(inspectionFormJson,InspectionForm.class);
            InspectionFormActivity.getInstance().performEntityLockOperation(false,true,inspectionForm,MainActivity.getMainActivityInstance().entityLockedToken,true);
        }
        MainActivity.getMainActivityInstance().getInspectionForm().setUpdatedDate(null);
        MainActivity.getMainActivityInstance().getInspectionForm().setEntityLockInfo(null);
        // From the nested-field-group screen the copy opens in InspectionFormActivity with
        // LAUNCH_COPY_MODE; from any other screen it opens InspectionCopyActivity.
        if (InspectionSpecs.getActivityInstance() instanceof FormNestedFieldGroupActivity) {
            Intent inAppInsp = new Intent(InspectionSpecs.getActivityInstance(), InspectionFormActivity.class);
            inAppInsp.putExtra("LAUNCH_COPY_MODE", true);
            InspectionSpecs.getActivityInstance().startActivity(inAppInsp);
            InspectionSpecs.getActivityInstance().finish();
        } else {
            Intent copyIntent = new Intent(InspectionSpecs.getActivityInstance(), InspectionCopyActivity.class);
            InspectionSpecs.getActivityInstance().startActivity(copyIntent);
            InspectionSpecs.getActivityInstance().finish();
        }

    }

    /**
     * Acquires or releases the inspection's entity lock, only when the ENABLE_ENTITY_LOCK feature
     * is included. The request carries the form id, category as entity type, code and holdLock
     * "Y". Acquire wins when both flags are true. Release is sent only when a token or form lock
     * info exists. When neither flag applies, nothing is sent.
     */
    public void performEntityLockOperation(final AppCompatActivity context, boolean isAcquireLock, boolean isReleaseLock, InspectionForm inspectionForm, String lockToken, final boolean isFinishActivityEnabled) {
        if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "ENABLE_ENTITY_LOCK")) {
            AsyncTaskListener acquireListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    try {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            // Acquire success: reads the first reply item, takes lockToken when
                            // present, parses entityLockInfo and sets holdLock to "Y". It attaches
                            // the lock to MainActivity's form and rebuilds the context's menu. A
                            // missing entityLockInfo throws and is only printed.
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                JSONObject lockObject = new JSONObject(new Gson().toJson(mizeResponse.getItems().get(0)));
                                MainActivity.getMainActivityInstance().isOutsideEntityLock = false;
                                MainActivity.getMainActivityInstance().isSelfAcquiredEntityLock = true;
                                if (lockObject.has("lockToken")) {
                                    MainActivity.getMainActivityInstance().entityLockedToken = lockObject.getString("lockToken");
                                }
                                MainActivity.getMainActivityInstance().entityLockInfo = new Gson().fromJson(lockObject.getString("entityLockInfo"), EntityLock.class);
                                MainActivity.getMainActivityInstance().entityLockInfo.setHoldLock("Y");
                                MainActivity.getMainActivityInstance().getInspectionForm().setEntityLockInfo(MainActivity.getMainActivityInstance().entityLockInfo);
                                context.invalidateOptionsMenu();
                            } else {
                                // Acquire failure: joins the message texts and acts only when they
                                // contain "locked". It then shows the lock-failed dialog, turns on
                                // InspectionFormActivity's lock indicator, and sets
                                // isOutsideEntityLock, which switches entity activity to view-only
                                // mode. Other failures are silent.
                                String messages = "";
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    messages += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                }
                                if (messages.contains("locked")) {
                                    CommonUtilities.getInstance().showDialog(MainActivity.getInstance(), "", InspectionSpecs.getActivityInstance().getResources().getString(R.string.lock_failed_heading), messages, "OK");
                                    InspectionFormActivity.getInstance().showOrHideEntityLock(true);
                                    MainActivity.getMainActivityInstance().isOutsideEntityLock = true;
                                    context.invalidateOptionsMenu();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            try {
                Bundle bundle = new Bundle();
                JSONObject lockRequest = new JSONObject();
                lockRequest.put("entityId", inspectionForm.getId());
                lockRequest.put("entityType", inspectionForm.getFormCategory());
                // Concatenation with "" makes a null code appear as the text "null" instead of
                // leaving the key out.
                lockRequest.put("entityCode", "" + inspectionForm.getInspectionCode());
                JSONObject lockInfo = new JSONObject();
                lockInfo.put("holdLock", "Y");
                lockRequest.put("entityLockInfo", lockInfo);
                if (isAcquireLock) {
                    lockRequest.put("entityStatus", inspectionForm.getInspectionStatus());
                    bundle.putString("URL", "/entitylock/acquire");
                    // Acquire sends the current status as well and runs on the platform AsyncTask
                    // pool, not the shared thread pool the form sends use.
                    new EntityLockAsyncTaskPost(MainActivity.getInstance(), lockRequest.toString(), bundle, acquireListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (isReleaseLock && (lockToken != null || inspectionForm.getEntityLockInfo() != null)) {
                    // org.json drops a key whose value is null, so a release with only form lock
                    // info goes out without any lockToken key.
                    lockRequest.put("lockToken", lockToken);
                    bundle.putString("URL", "/entitylock/release");
                    new EntityLockAsyncTaskPost(MainActivity.getInstance(), lockRequest.toString(), bundle, new AsyncTaskListener() {
                        @Override
                        public void OnTaskStarted() {

                        }

                        @Override
                        public void OnTaskCompleted(MizeResponse mizeResponse) {
                            // Whatever the reply, the release clears all of MainActivity's lock
                            // state. It finishes the context only when asked, and always applies
                            // the slide transition.
                            MainActivity.getMainActivityInstance().isSelfAcquiredEntityLock = false;
                            MainActivity.getMainActivityInstance().isOutsideEntityLock = false;
                            MainActivity.getMainActivityInstance().entityLockedToken = null;
                            MainActivity.getMainActivityInstance().entityLockInfo = null;
                            if (isFinishActivityEnabled) {
                                context.finish();
                            }
                            context.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }

                        @Override
                        public void OnTaskInProgress(int i) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside. Yes records
     * the current status, sets the status to "Deleted", clears the edited flag and sends the form.
     * The recorded status is passed along so a failed delete can restore it. Cancel only closes
     * the dialog.
     */
    public void confirmDelete(final InspectionForm inspectionForm) {
        if (inspectionForm != null) {
            try {
                final AlertDialog alertDialog = new AlertDialog.Builder(InspectionSpecs.getActivityInstance()).create();
                String yes = InspectionSpecs.getActivityInstance().getResources().getString(R.string.yes);
                String cancel = InspectionSpecs.getActivityInstance().getResources().getString(R.string.cancel);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(InspectionSpecs.getActivityInstance().getResources().getString(R.string.dialog_confirm_delete));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        String previousStatus = inspectionForm.getInspectionStatus();
                        inspectionForm.setInspectionStatus("Deleted");
                        ExpandableListFragment.isEdited = false;
                        deleteInspectionForm(inspectionForm, previousStatus);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
                System.out.println("raj exception while deleting form: " + e);
            }
        }
    }

    /**
     * Delete without confirmation. The status to restore on failure is the form's current status,
     * so a caller that has already set "Deleted" gets "Deleted" back on failure.
     */
    public void deleteInspectionForm(InspectionForm vInspectionForm) {
        deleteInspectionForm(vInspectionForm, vInspectionForm != null ? vInspectionForm.getInspectionStatus() : null);
    }

    /**
     * Sends the form through the same save task used for saves, carrying whatever status the
     * caller set. On success with items it replaces the current form, refreshes and shows the
     * delete dialog. On failure it restores the given status on MainActivity's form and shows the
     * messages. Success with null items shows nothing.
     */
    private void deleteInspectionForm(InspectionForm vInspectionForm, String statusBeforeDelete) {

        try {
            String previousState = null;
            if (vInspectionForm != null) {
                previousState = statusBeforeDelete;
            }
            final String finalPreviousState = previousState;
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (mizeResponse.getItems() != null) {
                                Gson gson = new Gson();
                                String responseJsonData = gson.toJson(mizeResponse.getItems());
                                setInspectionFormObj(responseJsonData);
                                NavigationHandler.getInstance().refreshFragment(InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance().getSupportFragmentManager().beginTransaction(), NavigationHandler.getInstance().getCurrentFragment());

                                CommonUtilities.getInstance().showDialog(InspectionSpecs.getActivityInstance(), InspectionSpecs.getActivityInstance().getResources().getString(R.string.delete_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.info), InspectionSpecs.getActivityInstance().getResources().getString(R.string.delete_success), InspectionSpecs.getActivityInstance().getResources().getString(R.string.ok));

                            }
                        } else {
                            changeStatusInFailureCase(finalPreviousState);
                            handleFailureData(mizeResponse.getMeta());
                        }
                    }

                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            if (vInspectionForm != null) {
                InspectionForm vInspectionForm1 = addComment(vInspectionForm);
                String jsonString = new Gson().toJson(vInspectionForm1);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);
                InspectionFormSaveAsyncTaskPost inspectionFormSaveAsyncTaskPost = new InspectionFormSaveAsyncTaskPost(InspectionSpecs.getActivityInstance(), bundle, asyncTaskListener);
                inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);

            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Downloads the form document with the given arguments, then copies the stream to a local file
     * named after the attachment. Print mode sends a file URI of that path with type
     * "application/pdf" to the printer screen. Otherwise the encoded file name is opened through
     * ViewProjector. A null attachment does nothing. execute() runs the task on AsyncTask's
     * default serial executor.
     */
    public void formPrintPdf(final AppCompatActivity inspActivity, Bundle args, final boolean isPrintPdf) {
        InspFormDownloadAsyncTaskPost serialInvokerAsyncTask = new InspFormDownloadAsyncTaskPost(inspActivity, args, new InspFormDownloadAsyncTaskListener() {
            @Override
            public void onDownloadCompleted(FileAttachment attach) {
                if (attach != null) {
                    Object currentAttachment = BitmapManager.attachment;

                    BitmapManager bm = new BitmapManager(InspectionSpecs.getActivityInstance());
                    bm.copyInputStreamToFile(InspectionSpecs.getActivityInstance(), attach.getInputStream(), attach.getFileName());
                    if (isPrintPdf) {
                        String attachmentPath = bm.getAttachmentPath(inspActivity, attach.getFileName());
                        String fileType = "application/pdf";
                        PrinterHandler.getInstance().launchPrinterScreen(InspectionSpecs.getActivityInstance(), Uri.fromFile(new File(attachmentPath)), fileType, "Form");
                    } else {
                        String encodedFileUrl = CommonUtilities.getInstance().getEncodedFileName(attach.getFileName());
                        ViewProjector.getInstance().openFile(encodedFileUrl, inspActivity);
                    }

                }
            }
        });
        serialInvokerAsyncTask.execute();
    }

    /**
     * On a network where a cellular warning is required, it asks first. Yes sets
     * isDownloadOKWithCellular and starts the sync; No clears that flag and is3GAlreadyAccepted
     * and closes the dialog. Without the warning, it clears is3GAlreadyAccepted and starts the
     * sync at once; downloadSyncStart then sets that flag back to true.
     */
    public void downloadFormOffline(final AppCompatActivity activity, final InspectionForm inspectionForm) {
        final AlertDialog ad;
        if (NetworkDetector.isCellularNetworkNotificationRequired()) {
            ad = new AlertDialog.Builder(activity).create();
            LocalizationHelper helper = new LocalizationHelper();
            ad.setTitle(helper.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR1), activity.getResources().getString(R.string.MESG_CELLULAR1)));
            ad.setMessage(helper.getLocaleString(activity.getResources().getString(R.string.LOCALE_MESG_CELLULAR2), activity.getResources().getString(R.string.MESG_CELLULAR2)));
            ad.setButton(AlertDialog.BUTTON_POSITIVE, helper.getLocaleString(activity.getResources().getString(R.string.Label_YES), activity.getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.isDownloadOKWithCellular = true;
                    downloadSyncStart(activity, inspectionForm);
                }
            });
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, helper.getLocaleString(activity.getResources().getString(R.string.Label_NO), activity.getResources().getString(R.string.no)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.isDownloadOKWithCellular = false;
                    MainActivity.is3GAlreadyAccepted = false;
                    ad.dismiss();
                }
            });
            ad.show();
        } else {
            MainActivity.is3GAlreadyAccepted = false;
            downloadSyncStart(activity, inspectionForm);
        }

    }

    /**
     * Wraps the form in a one-element array, sets is3GAlreadyAccepted and syncs it with the
     * "inbox_screen" tag. A null form does nothing and leaves the flag as it was.
     */
    public void downloadSyncStart(AppCompatActivity activity, InspectionForm inspectionForm) {
        if (inspectionForm != null) {
            InspectionForm[] submitForms = new InspectionForm[1];
            submitForms[0] = inspectionForm;
            MainActivity.is3GAlreadyAccepted = true;
            SyncHelper.syncAll(activity, submitForms,"inbox_screen");
        }
    }

    /**
     * Parses the reply items as a JSON array and makes the first object MainActivity's current
     * form. Example: "[{...},{...}]" uses only the first element. Null input, an empty array, or
     * text that is not an array leaves the current form unchanged; parse errors are only printed.
     */
    public void setInspectionFormObj(String vResponse) {
        if (vResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(vResponse);
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null) {
                        InspectionForm inspectionForm = new Gson().fromJson(jsonObject.toString(), InspectionForm.class);
                        MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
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
     * Sets the status on MainActivity's current form, not on the form that was sent. It does
     * nothing when there is no current form, and a null status is written as null.
     */
    private void changeStatusInFailureCase(String status) {
        InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
        if (inspectionForm != null)
            inspectionForm.setInspectionStatus(status);
    }

    /**
     * Start as empty strings; apart from their accessors, nothing in this class reads or writes
     * them.
     */
    public String tempFormCode = "", tempFormVersion = "";

    public String getTempFormCode() {
        return tempFormCode;
    }

    public void setTempFormCode(String tempFormCode) {
        this.tempFormCode = tempFormCode;
    }

    public String getTempFormVersion() {
        return tempFormVersion;
    }

    public void setTempFormVersion(String tempFormVersion) {
        this.tempFormVersion = tempFormVersion;
    }

    /**
     * Returns true only when mainFormCode is non-empty and equals checkFormCode, ignoring case.
     * Example: main "ABC" with "abc" gives true, with "XYZ" gives false. A null or empty
     * mainFormCode, or a null argument, gives false.
     */
    public boolean isFormCodeChanged(String checkFormCode) {
        boolean isFormChanged = false;
        if (mainFormCode != null && !mainFormCode.isEmpty() && checkFormCode != null) {
            if (mainFormCode.equalsIgnoreCase(checkFormCode))
                isFormChanged = true;
        }
        return isFormChanged;
    }

    /**
     * When the form's definition code equals mainFormCode, ignoring case, it puts mainFormInstance
     * into the given form, changing that object, and returns it. Otherwise the same form comes
     * back untouched; a null form returns null.
     */
    public InspectionForm getChangedInspectionForm(InspectionForm vInspectionForm) {
        InspectionForm inspectionForm = vInspectionForm;

        if (vInspectionForm != null && vInspectionForm.getFormInstance() != null
                && vInspectionForm.getFormInstance().getFormDefinition() != null
                && vInspectionForm.getFormInstance().getFormDefinition().getFormCode() != null
                && mainFormCode != null && !mainFormCode.isEmpty()) {
            if (vInspectionForm.getFormInstance().getFormDefinition().getFormCode().equalsIgnoreCase(mainFormCode)) {
                vInspectionForm.setFormInstance(mainFormInstance);
            }
        }


        return inspectionForm;
    }

    /**
     * Creates a quote from InspectionSpecs' current activity with default reply handling.
     */
    public void createQuote(InspectionForm vInspectionForm) {
        createQuote(InspectionSpecs.getActivityInstance(), vInspectionForm, null);
    }

    /**
     * Sends the form as it is, without addComment, to the create-quote task. With a caller
     * listener, the reply goes only to that listener. Otherwise, success with items replaces the
     * current form, refreshes the fragment and shows the reply's messages through
     * handleFailureData. Failure shows the messages without changing the form.
     */
    public void createQuote(final AppCompatActivity activity, final InspectionForm vInspectionForm, final AsyncTaskListener taskListener) {
        try {
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    if (taskListener != null) {
                        taskListener.OnTaskCompleted(mizeResponse);
                        return;
                    } else {
                        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                Gson gson = new Gson();
                                if (mizeResponse.getItems() != null) {
                                    String responseJsonData = gson.toJson(mizeResponse.getItems());
                                    setInspectionFormObj(responseJsonData);
                                    refreshCurrentFragment();
                                    handleFailureData(mizeResponse.getMeta());
                                }
                            } else {
                                handleFailureData(mizeResponse.getMeta());
                            }
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            if (vInspectionForm != null) {
                String jsonString = new Gson().toJson(vInspectionForm);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);
                CreateQuoteFromInspectionAsyncTaskPost inspectionFormSaveAsyncTaskPost = new CreateQuoteFromInspectionAsyncTaskPost(activity, bundle, asyncTaskListener);


                inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Creates a sales order from InspectionSpecs' current activity with default reply handling.
     */
    public void createSO(InspectionForm vInspectionForm, boolean isNeedToRefresh) {
        createSO(InspectionSpecs.getActivityInstance(), vInspectionForm, isNeedToRefresh, null);
    }

    /**
     * Sends the form unchanged to the sales-order task. Unlike createQuote, success does not
     * replace the current form; it refreshes only when isNeedToRefresh is true, then shows the
     * reply's messages. A caller listener takes the reply instead of all of this.
     */
    public void createSO(final AppCompatActivity activity, final InspectionForm vInspectionForm, final boolean isNeedToRefresh, final AsyncTaskListener taskListener) {
        try {
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    if (taskListener != null) {
                        taskListener.OnTaskCompleted(mizeResponse);
                        return;
                    } else {
                        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                Gson gson = new Gson();
                                if (mizeResponse.getItems() != null) {
                                    if (isNeedToRefresh)
                                        refreshCurrentFragment();
                                    handleFailureData(mizeResponse.getMeta());
                                }
                            } else {
                                handleFailureData(mizeResponse.getMeta());
                            }
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            if (vInspectionForm != null) {
                String jsonString = new Gson().toJson(vInspectionForm);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);
                CreateSOFromInspectionAsyncTaskPost inspectionFormSaveAsyncTaskPost = new CreateSOFromInspectionAsyncTaskPost(activity, bundle, asyncTaskListener);
                inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    public void createClaim(InspectionForm vInspectionForm, boolean isNeedToRefresh) {
        createClaim(InspectionSpecs.getActivityInstance(), vInspectionForm, isNeedToRefresh, null);
    }

    /**
     * Same flow as createSO and the same task class, with a SERVICE_URL bundle entry set to the
     * claim endpoint. Success refreshes only when isNeedToRefresh is true, then shows the reply's
     * messages.
     */
    public void createClaim(final AppCompatActivity activity, final InspectionForm vInspectionForm, final boolean isNeedToRefresh, final AsyncTaskListener taskListener) {
        try {
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {

                    if (taskListener != null) {
                        taskListener.OnTaskCompleted(mizeResponse);
                        return;
                    } else {
                        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                Gson gson = new Gson();
                                if (mizeResponse.getItems() != null) {
                                    if (isNeedToRefresh)
                                        refreshCurrentFragment();
                                    handleFailureData(mizeResponse.getMeta());
                                }
                            } else {
                                handleFailureData(mizeResponse.getMeta());
                            }
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int i) {

                }
            };
            if (vInspectionForm != null) {
                String jsonString = new Gson().toJson(vInspectionForm);
                String base64String = CommonUtilities.getInstance().getEncodedJson(jsonString);
                Bundle bundle = new Bundle();
                bundle.putString("INSPECTION_FORM_OBJ", base64String);
                bundle.putString("SERVICE_URL", "/inspectionForm/createClaim");
                CreateSOFromInspectionAsyncTaskPost inspectionFormSaveAsyncTaskPost = new CreateSOFromInspectionAsyncTaskPost(activity, bundle, asyncTaskListener);
                inspectionFormSaveAsyncTaskPost.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Runs only when the ENTITY_ACTIVITY feature is included. It fetches the activity list with an
     * empty filter. When the fetch finishes, it stores the items if present and refreshes the
     * current fragment, even after a failed fetch.
     */
    public void refreshEntityActivityList(String entityType) {
        if (AccessControlManager.getInstance().isFeatureIncluded(InspectionSpecs.activityInstance, "ENTITY_ACTIVITY")) {
            retrieveEntityActivtyList(InspectionSpecs.activityInstance, entityType, "", new UpdateListener() {
                @Override
                public void updateFinished(Object response) {

                    MizeResponse resp = (MizeResponse) response;
                    if (resp != null && resp.getItems() != null) {
                        entityActivityItemsList = resp.getItems();
                    }
                    refreshCurrentFragment();
                    System.out.println("arun---after save refreshed.....");

                }
            });
        }
    }

    /**
     * Exceptions while refreshing are caught and printed, so a missing fragment or activity does
     * not interrupt the caller.
     */
    private void refreshCurrentFragment() {
        try {
            NavigationHandler.getInstance().refreshFragment(
                    InspectionSpecs.getActivityInstance().getSupportFragmentManager(), InspectionSpecs.getActivityInstance()
                            .getSupportFragmentManager().beginTransaction(),
                    NavigationHandler.getInstance().getCurrentFragment());
        } catch (Exception ex) {
            System.out.println("raj Exception in refreshing: " + ex);

        }
    }

    /**
     * Clears the stored list when the fetch starts and replaces it only when the reply has items,
     * meta and a SUCCESS status. Any other outcome, including a server-side error, shows the same
     * "Cannot connect to server" dialog. The caller's listener, if any, gets the raw reply in both
     * cases.
     */
    public void retrieveEntityActivtyList(final AppCompatActivity context, String entityType, String selectedFilters, final UpdateListener listner) {
        EntityActivityHandler.getInstance().retrieveEntityActivityList(context, entityType, selectedFilters, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                entityActivityItemsList = new ArrayList();
            }

            @Override
            public void OnTaskCompleted(MizeResponse resp) {
                if (resp != null && resp.getItems() != null && resp.getMeta() != null && resp.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    entityActivityItemsList = resp.getItems();
                } else {
                    CommonUtilities.getInstance().showDialog(context, null, "Info", "Cannot connect to server", "ok");
                }
                if (listner != null)
                    listner.updateFinished(resp);
            }

            @Override
            public void OnTaskInProgress(int i) {

            }

        }, false);
    }
    /**
     * Returns the Couchbase documents stored under "off_form_definition". saveInspectionForm reads
     * the formDefId and formDefData properties of each one.
     */
    public List<Document> getofflineFormsDefAssets() {

        List<Document> formDefDoc;
        formDefDoc = CouchbaseHandler.getInstance().getOfflineDocuments("off_form_definition");
        return formDefDoc;
    }

    public HashMap<String, TextView> getValidationMap() {
        return validationMap;
    }

    public void setValidationMap(HashMap<String, TextView> validationMap) {
        this.validationMap = validationMap;
    }

    public List<AppMessage> getServerSideAppMessagesList() {
        return serverSideAppMessagesList;
    }

    public void setServerSideAppMessagesList(List<AppMessage> serverSideAppMessagesList) {
        this.serverSideAppMessagesList = serverSideAppMessagesList;
    }

    /**
     * Shows each stored server message under its field. This works only after setValidationMap has
     * been called and a reply has stored messages. Messages whose field key is not in the map, or
     * that have no short description, are skipped.
     */
    public void displayServerSideValidationsAtFieldLevel() {

        List<AppMessage> serverSideAppMessagesList = getServerSideAppMessagesList();
        HashMap<String, TextView> validationMap = getValidationMap();

        if (validationMap != null && validationMap.size() > 0 && serverSideAppMessagesList != null && serverSideAppMessagesList.size() > 0) {

            for (AppMessage appMessage : serverSideAppMessagesList) {
                if (appMessage != null) {
                    // Checking containsKey and then the value skips a key that is present but
                    // mapped to a null view.
                    boolean isFieldAvailable = validationMap.containsKey(appMessage.getFieldKey());
                    TextView textView = validationMap.get(appMessage.getFieldKey());

                    if (isFieldAvailable && textView != null && appMessage.getShortDesc() != null) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(appMessage.getShortDesc());
                        // Severities 2 to 5 each pick their own color; any other severity shows
                        // the text with the view's current color.
                        if (appMessage.getSeverity() == 2) {
                            textView.setTextColor(InspectionSpecs.getActivityInstance().getResources().getColor(R.color.severity_color_2));
                        } else if (appMessage.getSeverity() == 3) {
                            textView.setTextColor(InspectionSpecs.getActivityInstance().getResources().getColor(R.color.severity_color_3));
                        } else if (appMessage.getSeverity() == 4) {
                            textView.setTextColor(InspectionSpecs.getActivityInstance().getResources().getColor(R.color.severity_color_4));
                        } else if (appMessage.getSeverity() == 5) {
                            textView.setTextColor(InspectionSpecs.getActivityInstance().getResources().getColor(R.color.severity_color_5));
                        }
                    }
                }
            }
        }
    }

}
