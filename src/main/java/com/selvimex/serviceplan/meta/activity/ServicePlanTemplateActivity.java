/*
 * Shows and edits one service plan through meta-driven screens. onCreate reads the plan JSON from
 * the shared data controller. It picks new, edit or view mode from the intent extras and the plan
 * status, adds saved plans to the recents store, and in edit mode reuses or acquires an entity
 * lock. The options menu offers save, submit, copy, print and delete, depending on mode, plan code
 * and access checks. Save, submit, delete and copy post JSON to the server and, when a reply comes
 * back, rebuild the meta template, store the new JSON and section groups in the controller, and
 * restart this activity. Lock fields are acquired in onCreate and released on home, back and copy.
 */
package com.selvimex.serviceplan.meta.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskPost;
import com.selvimex.common.EntityLockListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.common.UIException;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityAddressPhone;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.domain.serviceplan.ServicePlanAmount;
import com.selvimex.domain.serviceplan.ServicePlanProduct;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.serviceplan.R;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.web.MizeAsyncTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives mostly in inherited fields (mode, domain JSON, lock flags), which this class
 * sets before and after the superclass setup and reads again in the menu and action handlers.
 */
public class ServicePlanTemplateActivity extends MZActivity_Edit_SO {

    /**
     * JSON of the plan being copied; it is replaced by the server's first item when the copy
     * request succeeds, and is then handed to the restarted activity.
     */
    private String copySrvcPlnjsonString;
    /**
     * Lock indicator view, shown or hidden only through updateEntityLockIcon.
     */
    public TextView entityLockIconText;
    /**
     * Parsed snapshot of domObjJSonString; the menu, print and lock code read it, and it is parsed
     * again after a lock is acquired and at the start of a copy.
     */
    private ServicePlan servicePlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, which runs below, so the entity name,
        // domain JSON, mode, id and status are already in place when the superclass setup
        // executes.
        SB_NAME = "SERVICE_PLAN";
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        // Gson returns null for null JSON input, so servicePlan can be null here, which is why
        // every later use checks it first.
        servicePlan = new Gson().fromJson(domObjJSonString, ServicePlan.class);

        // getExtras() must not be null here; a missing MODE key yields 0 from getInt.
        MODE = getIntent().getExtras().getInt("MODE");
        // IS_NEW forces new mode, which then skips the status check below; copy uses this path to
        // open its result.
        if (getIntent().getBooleanExtra("IS_NEW",
                false)) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        }
        // Outside new mode the status decides the mode: "Draft" or "NeedInfo" in any case, a null
        // status or a null plan gives edit mode, and any other status, for example "Pending",
        // gives view mode.
        if (MODE != Constants.NEW_MODE_CONSTATNT) {
            if (servicePlan != null &&
                    servicePlan.getStatus() != null && !servicePlan.getStatus()
                    .equalsIgnoreCase("Draft") &&
                    !servicePlan.getStatus()
                            .equalsIgnoreCase("NeedInfo")) {
                MODE = Constants.VIEW_MODE_CONSTATNT;
            } else {
                MODE = Constants.EDIT_MODE_CONSTATNT;
            }
        }
        // The branding JSON is written to a static field, so it replaces the style for every
        // reader of that field, not only this screen.
        MZStyleUtils.componentStyle = new Gson().fromJson(getIntent().getStringExtra("BRANDING_JSON"),
                ComponentStyle.class);
        if (servicePlan != null) {
            entityId = servicePlan.getCode();
            entityStatus = servicePlan.getStatus();
            // Only plans with a non-empty code go to recents, recorded as a view action; the id is
            // turned into text by string concatenation, so a null id is stored as "null".
            if (servicePlan.getCode() != null && !servicePlan.getCode()
                    .isEmpty()) {
                OfflineDataHelper offlineHelper = new OfflineDataHelper();
                offlineHelper.saveOrUpdateToRecents(ServicePlanTemplateActivity.this, "" + servicePlan.getId(), "SB_SERVICE_PLAN",
                        OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, servicePlan.getCreatedDate(),
                        servicePlan.getUpdatedDate());
            }
        }
        super.onCreate(savedInstanceState);
        entityLockIconText = (TextView) findViewById(R.id.entityLockIconText);

        // Edit mode needs a lock before changes are made; a non-blank token already carried inside
        // the plan is reused as is, with no server call.
        if (MODE == Constants.EDIT_MODE_CONSTATNT) {
            if (servicePlan != null && servicePlan.getEntityLockInfo() != null && servicePlan.getEntityLockInfo()
                    .getLockToken() != null && !servicePlan.getEntityLockInfo()
                    .getLockToken()
                    .trim()
                    .isEmpty()) {
                isSelfAcquiredEntityLock = true;
                entityLockedToken = servicePlan.getEntityLockInfo()
                        .getLockToken();
                entityLockInfo = servicePlan.getEntityLockInfo();
            } else {
                // Without a carried token a lock is requested, but only for a plan that has a
                // database id.
                if (servicePlan != null && servicePlan.getId() != null) {
                    PerformEntityLock.getInstance()
                            .acquireLock(ServicePlanTemplateActivity.this, "" +
                                    servicePlan.getId(), servicePlan.getCategory(), servicePlan
                                    .getCode(), servicePlan.getStatus(), new EntityLockListener() {
                                @Override
                                public void onLockSuccess(EntityLock lockObj) {
                                    isSelfAcquiredEntityLock = true;
                                    entityLockedToken = lockObj.getLockToken();

                                    // The new lock is merged into the domain JSON so that later
                                    // saves send it, and servicePlan is parsed again from that
                                    // same JSON so both stay in step.
                                    ServicePlan updatedPlan = new Gson().fromJson(domObjJSonString,
                                            ServicePlan.class);
                                    updatedPlan.setEntityLockInfo(lockObj);
                                    domObjJSonString = new Gson().toJson(updatedPlan);
                                    servicePlan = new Gson().fromJson(domObjJSonString, ServicePlan.class);

                                }

                                @Override
                                public void onLockFailure(String message) {
                                    // When someone else holds the lock, the user is told why and
                                    // the screen drops to view mode.
                                    CommonUtilities.getInstance()
                                            .showDialog(ServicePlanTemplateActivity.this,
                                                    "", ServicePlanTemplateActivity.this
                                                            .getResources()
                                                            .getString(R.string.lock_failed_heading), message, "OK"
                                            );
                                    isOutsideEntityLock = true;
                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                    // The UI is rebuilt from the cached meta JSON in view mode,
                                    // the menu is recreated so checkPrivileges hides save, submit
                                    // and delete, and the lock icon is shown.
                                    updateAndReloadUI(domObjJSonString, new Gson().fromJson(
                                            new OfflineDataHelper().getEntityFromDB(
                                                    ServicePlanTemplateActivity.this, Utils
                                                            .getInstance()
                                                            .getMetaStorageName(ServicePlanTemplateActivity.this, SB_NAME)
                                                            + "_META_JSON"), MZMetaSummary.class), 0);
                                    invalidateOptionsMenu();
                                    updateEntityLockIcon();
                                }
                            });
                }
            }

        }
        // After a save the activity restarts with isFrmSaveFailure set; the flag is cleared on the
        // intent so a later onCreate with the same intent does not show the dialog again.
        if (getIntent().getExtras()
                .getBoolean("isFrmSaveFailure", false)) {
            getIntent().putExtra("isFrmSaveFailure", false);
            String errorMessg = "";
            // Each error map entry adds its short description and a newline; an empty map still
            // opens the dialog, with an empty message.
            for (String key : getErrorMsgMap().keySet()) {
                errorMessg += getErrorMsgMap().get(key)
                        .getShortDesc() + "\n"
                ;
            }
            CommonUtilities.getInstance()
                    .showDialog(ServicePlanTemplateActivity.this, "",
                            "Info", errorMessg,
                            "OK"
                    );
        }

    }

    /**
     * Shows the lock icon only while the lock is held elsewhere.
     */
    public void updateEntityLockIcon() {
        if (isOutsideEntityLock) {
            entityLockIconText.setVisibility(View.VISIBLE);
        } else {
            entityLockIconText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating because invalidateOptionsMenu calls this again, and
        // the items would otherwise be added twice.
        menu.clear();
        MenuInflater mInflater = getMenuInflater();

        mInflater.inflate(R.menu.service_plan_meta_menu, menu);
        checkPrivileges(menu);
        return true;
    }

    /**
     * Sets each item's visibility from the mode, the plan code and the access manager, keyed by
     * the current status; when the plan or its status is null, no item is touched and all keep
     * their inflated visibility.
     */
    private void checkPrivileges(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.meta_sp_save);
        MenuItem submitItem = menu.findItem(R.id.meta_sp_submit);
        MenuItem copyItem = menu.findItem(R.id.meta_sp_copy);
        MenuItem printServicePlanPdf = menu.findItem(R.id.meta_sp_print_pdf);
        MenuItem deleteItem = menu.findItem(R.id.meta_sp_delete);


        if (servicePlan != null && servicePlan.getStatus() != null) {
            // Save needs a non-view mode plus the save privilege for the current status; for
            // example, a Draft plan in edit mode shows save only if the save-status rule allows
            // Draft.
            if (servicePlan != null && MODE != Constants.VIEW_MODE_CONSTATNT) {
                if (AccessControlManager.getInstance()
                        .isAccessAllowed(
                                ServicePlanSpecsMeta.getServicePlanSpecsInstance().activityInstance,
                                "SERVICE_PLAN_SAVE", "SERVICE_PLAN_SAVE_STATUS", servicePlan.getStatus())) {
                    saveItem.setVisible(true);
                } else {
                    saveItem.setVisible(false);
                }
            } else {
                saveItem.setVisible(false);
            }
            // Submit is checked under the same save privilege, but against the submit status rule.
            if (servicePlan != null && MODE != Constants.VIEW_MODE_CONSTATNT) {
                if (AccessControlManager.getInstance()
                        .isAccessAllowed(
                                ServicePlanSpecsMeta.getServicePlanSpecsInstance().activityInstance,
                                "SERVICE_PLAN_SAVE",
                                "SERVICE_PLAN_SUBMIT_STATUS", servicePlan
                                        .getStatus())) {
                    submitItem.setVisible(true);
                } else {
                    submitItem.setVisible(false);
                }
            } else {
                submitItem.setVisible(false);
            }

            // Copy needs a real code: null, empty, or "0" after trimming (so " 0 " as well) hides
            // it; otherwise the copy privilege decides.
            if (servicePlan.getCode() == null || (servicePlan.getCode() != null && (
                    servicePlan.getCode()
                            .isEmpty() || servicePlan.getCode()
                            .trim()
                            .equalsIgnoreCase("0")))) {
                copyItem.setVisible(false);
            } else {
                if (servicePlan.getCode() != null && !servicePlan.getCode()
                        .isEmpty() && !servicePlan.getCode()
                        .trim()
                        .equalsIgnoreCase("0")) {
                    if (AccessControlManager.getInstance()
                            .isAccessAllowed(
                                    ServicePlanSpecsMeta.getServicePlanSpecsInstance().activityInstance,
                                    "SERVICE_PLAN_COPY",
                                    "SERVICE_PLAN_COPY_STATUS", servicePlan
                                            .getStatus())) {
                        copyItem.setVisible(true);
                    } else {
                        copyItem.setVisible(false);
                    }
                }
            }
            // Printing uses the same code rule as copy, so an unsaved plan can never be printed.
            if (servicePlan.getCode() == null || (servicePlan.getCode() != null && (
                    servicePlan.getCode()
                            .isEmpty() || servicePlan.getCode()
                            .trim()
                            .equalsIgnoreCase("0")))) {
                printServicePlanPdf.setVisible(false);
            } else {
                if (servicePlan.getCode() != null && !servicePlan.getCode()
                        .isEmpty() && !servicePlan.getCode()
                        .trim()
                        .equalsIgnoreCase("0")) {
                    if (AccessControlManager.getInstance()
                            .isAccessAllowed(
                                    ServicePlanSpecsMeta.getServicePlanSpecsInstance().activityInstance,
                                    "SERVICE_PLAN_PRINT_PDF",
                                    "SERVICE_PLAN_PRINT_PDF_STATUS", servicePlan
                                            .getStatus())) {
                        printServicePlanPdf.setVisible(true);
                    } else {
                        printServicePlanPdf.setVisible(false);
                    }
                }
            }

            // Delete needs both a non-view mode and a real code, then the delete privilege for the
            // status.
            if (servicePlan != null && MODE != Constants.VIEW_MODE_CONSTATNT && (servicePlan
                    .getCode() != null && !servicePlan.getCode()
                    .isEmpty()) && !servicePlan.getCode()
                    .trim()
                    .equalsIgnoreCase("0")) {
                if (AccessControlManager.getInstance()
                        .isAccessAllowed(
                                ServicePlanSpecsMeta.getServicePlanSpecsInstance().activityInstance,
                                "SERVICE_PLAN_DELETE",
                                "SERVICE_PLAN_DELETE_STATUS", servicePlan
                                        .getStatus())) {
                    deleteItem.setVisible(true);
                } else {
                    deleteItem.setVisible(false);
                }
            } else {
                deleteItem.setVisible(false);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass handler runs first and its result is ignored; the item checks below
        // decide the return value.
        super.onOptionsItemSelected(item);
        // Leaving through the home button releases the lock before the activity finishes.
        if (item.getItemId() == android.R.id.home) {
            releaseLock();
            finish();
            return true;
        }
        if (item.getItemId() == R.id.meta_sp_save) {
            // Save, submit and delete all act on the current domObjJSonString, which includes any
            // lock info merged after acquisition.
            saveServicePlanInfo(domObjJSonString);
            return true;
        } else if (item.getItemId() == R.id.meta_sp_submit) {
            submitServicePlanInfo(domObjJSonString);
            return true;
        } else if (item.getItemId() == R.id.meta_sp_copy) {
            copyServicePlanInfo();
            return true;
        } else if (item.getItemId() == R.id.meta_sp_print_pdf) {
            printServicePlanAsPDF();
            return true;
        } else if (item.getItemId() == R.id.meta_sp_delete) {
            deleteConfirmationOfServicePlan(domObjJSonString);
            return true;
        }
        return false;
    }

    /**
     * Asks before deleting; the dialog cannot be cancelled, so only its two buttons close it, and
     * only Yes calls deleteServicePlan with the JSON captured when the menu item was chosen.
     */
    private void deleteConfirmationOfServicePlan(final String servicePlanObj) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ServicePlanTemplateActivity.this)
                .create();
        String SP_YES = getResources().getString(R.string.SP_YES);
        String SP_CANCEL = getResources().getString(R.string.SP_CANCEL);
        alertDialog.setCancelable(false);

        alertDialog.setMessage(getResources().getString(R.string.mesg_delete_service_plan));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, SP_YES, new DialogInterface.OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                deleteServicePlan(servicePlanObj);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, SP_CANCEL, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the release with the stored token; both listener outcomes clear all four lock fields,
     * so local lock state is reset whether or not the server accepts the release.
     */
    private void releaseLock() {
        if (servicePlan != null) {
            PerformEntityLock.getInstance()
                    .releaseLock(this, "" + servicePlan
                            .getId(), servicePlan.getCategory(), servicePlan
                            .getCode(), entityLockedToken, new EntityLockListener() {
                        @Override
                        public void onLockSuccess(EntityLock lockObj) {
                            isOutsideEntityLock = false;
                            isSelfAcquiredEntityLock = false;
                            entityLockInfo = null;
                            entityLockedToken = null;

                        }

                        @Override
                        public void onLockFailure(String message) {
                            isOutsideEntityLock = false;
                            isSelfAcquiredEntityLock = false;
                            entityLockInfo = null;
                            entityLockedToken = null;
                        }
                    });
        }
    }

    /**
     * Builds a new Draft plan from the current one, clears database ids on the nested objects it
     * carries over, posts it to the product retrieve endpoint, and restarts this activity as a new
     * plan with the reply.
     */
    public void copyServicePlanInfo() {

        // Parsed again from the domain JSON so the copy starts from the latest data.
        servicePlan = new Gson().fromJson(domObjJSonString, ServicePlan.class);
        ServicePlan copiedSp = new ServicePlan();


        // The lock is released first, since this activity finishes once the copy reply arrives.
        releaseLock();
        copiedSp.setStatus("Draft");
        copiedSp.setCategory(servicePlan.getCategory());
        copiedSp.setType(servicePlan.getType());
        copiedSp.setSource(servicePlan.getSource());
        copiedSp.setCurrencyCode(servicePlan.getCurrencyCode());
        copiedSp.setReference(servicePlan.getReference());
        copiedSp.setPurchaseSource(servicePlan.getPurchaseSource());
        copiedSp.setInvoiceNumber(servicePlan.getInvoiceNumber());

        // The created and purchase dates become today's date in the device locale's format; other
        // header fields come straight from the source.
        DateFormat sdf = DateFormatManager.getDateFormatForLocale(ServicePlanTemplateActivity.this);
        String currentdate = sdf.format(new Date());

        copiedSp.setCreatedDate(currentdate);
        copiedSp.setPurchaseDate(currentdate);

        copiedSp.setCancellationDate(servicePlan.getCancellationDate());

        copiedSp.setInvoiceBETypeCode(servicePlan.getInvoiceBETypeCode());
        copiedSp.setInvoiceBEId(servicePlan.getInvoiceBEId());
        copiedSp.setInvoiceBECode(servicePlan.getInvoiceBECode());
        copiedSp.setInvoiceBEName(servicePlan.getInvoiceBEName());
        copiedSp.setInvoiceBEContact(servicePlan.getInvoiceBEContact());

        // The contact id is cleared so that the copy does not point at the source's stored
        // contact.
        if (copiedSp.getInvoiceBEContact() != null && copiedSp.getInvoiceBEContact()
                .getId() != null) {
            copiedSp.getInvoiceBEContact()
                    .setId(null);
        }
        // On the address, ids on the address, state and phones are cleared, as are the state's
        // intls and the country's code and active flag.
        copiedSp.setInvoiceAddress(servicePlan.getInvoiceAddress());
        if (copiedSp.getInvoiceAddress() != null) {
            if (copiedSp.getInvoiceAddress()
                    .getId() != null) {
                copiedSp.getInvoiceAddress()
                        .setId(null);
            }
            if (copiedSp.getInvoiceAddress()
                    .getState() != null) {
                if (copiedSp.getInvoiceAddress()
                        .getState()
                        .getId() != null) {
                    copiedSp.getInvoiceAddress()
                            .getState()
                            .setId(null);
                }
                if (copiedSp.getInvoiceAddress()
                        .getState()
                        .getIntls() != null) {
                    copiedSp.getInvoiceAddress()
                            .getState()
                            .setIntls(null);
                }
            }
            if (copiedSp.getInvoiceAddress()
                    .getCountry() != null) {
                if (copiedSp.getInvoiceAddress()
                        .getCountry()
                        .getId() != null) {
                    copiedSp.getInvoiceAddress()
                            .getCountry()
                            .setId(null);
                }
                if (copiedSp.getInvoiceAddress()
                        .getCountry()
                        .getCode() != null) {
                    copiedSp.getInvoiceAddress()
                            .getCountry()
                            .setCode(null);
                }
                if (copiedSp.getInvoiceAddress()
                        .getCountry()
                        .getIsActive() != null) {
                    copiedSp.getInvoiceAddress()
                            .getCountry()
                            .setIsActive(null);
                }
            }
            if (copiedSp.getInvoiceAddress()
                    .getAddressPhones() != null && copiedSp.getInvoiceAddress()
                    .getAddressPhones()
                    .size() > 0) {
                for (EntityAddressPhone eachPhn : copiedSp.getInvoiceAddress()
                        .getAddressPhones()) {
                    if (eachPhn != null) {
                        if (eachPhn.getId() != null) {
                            eachPhn.setId(null);
                        }
                    }
                }
            }
        }

        copiedSp.setInvoiceBELocale(servicePlan.getInvoiceBELocale());
        copiedSp.setCustomer(servicePlan.getCustomer());

        List<ServicePlanProduct> servicePlanProducts = new LinkedList<ServicePlanProduct>();
        // Null products are skipped; each kept product loses its id and amount id and gets empty
        // serial and entitlement lists. For example, [p1, null, p2] yields two products. The
        // product list itself must be non-null for this loop.
        for (ServicePlanProduct eachProduct : servicePlan.getServicePlanProducts()) {
            if (eachProduct != null) {
                if (eachProduct.getId() != null) {
                    eachProduct.setId(null);
                }

                if (eachProduct.getProductAmount() != null) {
                    eachProduct.getProductAmount()
                            .setId(null);
                }

                eachProduct.setProductSerials(new LinkedList<>());
                eachProduct.setEntitlements(new LinkedList<>());
                servicePlanProducts.add(eachProduct);
            }
        }
        copiedSp.setServicePlanProducts(servicePlanProducts);
        // The copy starts with an empty amount object.
        copiedSp.setServicePlanAmount(new ServicePlanAmount());

        // Kept in a field so that the listener can fall back to this local copy when the server
        // reply is unusable.
        copySrvcPlnjsonString = new Gson().toJson(copiedSp);
        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

            }


            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse output) {
                Intent proceedIntent;
                try {
                    // Only a SUCCESS status with a non-null first item replaces the local copy
                    // JSON; any other reply leaves the local JSON in place.
                    if (output != null && output.getMeta() != null && output
                            .getMeta()
                            .getStatus() != null &&
                            output.getItems() != null && output.getItems()
                            .size() > 0 && output.getItems()
                            .get(0) != null && output.getMeta()
                            .getStatus()
                            .equalsIgnoreCase("SUCCESS")) {
                        copySrvcPlnjsonString = new Gson().toJson(output.getItems()
                                .get(0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block runs in every case, so the activity always restarts.
                    // Before that, the meta template is rebuilt from the copy, and the JSON and
                    // section groups are stored in the controller, which the next onCreate reads.
                    updateMetaTemplate(copySrvcPlnjsonString, ServicePlanSpecsMeta
                            .getServicePlanSpecsInstance().servicePlanMetaSummeryObj);
                    MZDataController.getInstance()
                            .setDomObjJSonString(copySrvcPlnjsonString);
                    MZDataController.getInstance()
                            .setSectionGroupArr(new Gson().toJson(updSGArr));
                    // The restarted screen gets branding and meta from the cached store, the
                    // template from assets, and IS_NEW true, which onCreate turns into new mode.
                    proceedIntent = new Intent(ServicePlanTemplateActivity
                            .this, ServicePlanTemplateActivity.class);
                    proceedIntent.putExtra("BRANDING_JSON", new
                            OfflineDataHelper().getEntityFromDB(ServicePlanTemplateActivity
                            .this, Utils.getInstance()
                            .getMetaStorageName(ServicePlanTemplateActivity.this, SB_NAME) +
                            "_BRANDING_JSON"));
                    proceedIntent.putExtra("META_JSON", new OfflineDataHelper()
                            .getEntityFromDB(ServicePlanTemplateActivity
                                    .this, Utils.getInstance()
                                    .getMetaStorageName(ServicePlanTemplateActivity.this, SB_NAME) +
                                    "_" + "META_JSON"));
                    proceedIntent.putExtra("SB_NAME", "SERVICE_PLAN");
                    proceedIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
                    proceedIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance()
                            .getJsonFromLoaddedAssets(ServicePlanTemplateActivity.this,
                                    "service_plan_template.json"));
                    proceedIntent.putExtra("IS_NEW", true);
                    startActivity(proceedIntent);
                    finish();

                }
            }
        };

        Bundle b = new Bundle();
        // The copy is posted to the product retrieve endpoint on the task class's shared thread
        // pool.
        b.putString("URL", "/serviceplan/product/retrieve");
        b.putString("postString", copySrvcPlnjsonString);
        new GenericPostDataAsyncTaskPost(ServicePlanTemplateActivity.this,
                b, listener).executeOnExecutor(MizeAsyncTask
                .THREAD_POOL, new Void[0]);


    }

    /**
     * Submitting is a save with the status set to "Pending"; a parse failure is printed and
     * nothing is posted.
     */
    public void submitServicePlanInfo(String servicePlanJson) {
        try {
            ServicePlan servicePlan = new Gson().fromJson(servicePlanJson, ServicePlan.class);
            servicePlan.setStatus("Pending");
            servicePlanJson = new Gson().toJson(servicePlan);
            saveServicePlanInfo(servicePlanJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deleting is also a save, with the status set to "Deleted", so it follows the same reply
     * handling and restart as saving.
     */
    public void deleteServicePlan(String servicePlanJson) {
        try {
            ServicePlan servicePlan = new Gson().fromJson(servicePlanJson, ServicePlan.class);
            servicePlan.setStatus("Deleted");
            servicePlanJson = new Gson().toJson(servicePlan);
            saveServicePlanInfo(servicePlanJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the given JSON to "/serviceplan" only when the device reports internet; offline, the
     * call returns without posting or showing anything.
     */
    public void saveServicePlanInfo(final String inDomObjJSonString) {

        AsyncTaskListener listener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {
                String requestJson = inDomObjJSonString;

            }


            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse output) {
                Log.e("DONE", String.valueOf(output));
                if (output != null && output.getMeta() != null) {
                    try {
                        Gson gson = new Gson();
                        // The error map is built from the app messages before the status check, so
                        // both the success and failure paths see it.
                        setErrorMsgMap(createErrorMsgMap(output.getMeta()
                                .getAppMessages()));
                        if (output.getMeta()
                                .getStatus()
                                .equalsIgnoreCase("SUCCESS")) {
                            // On success the first item is the saved plan; it drives the rebuilt
                            // meta template and the controller JSON.
                            if (output.getItems() != null) {
                                String jsonString1 = gson.toJson(output.getItems()
                                        .get(0));
                                ServicePlan newServicePlan = new Gson().fromJson(jsonString1, ServicePlan.class);
                                String jsonString = jsonString1;

                                // The updated template and JSON are stored in the controller
                                // because the restarted activity loads from there in onCreate.
                                updateMetaTemplate(jsonString, ServicePlanSpecsMeta
                                        .getServicePlanSpecsInstance().servicePlanMetaSummeryObj);

                                MZDataController.getInstance()
                                        .setDomObjJSonString(jsonString);
                                MZDataController.getInstance()
                                        .setSectionGroupArr(new Gson().toJson(updSGArr));
                                String message = "";
                                if (output.getMeta()
                                        .getAppMessages() != null) {
                                    for (AppMessage _msg : output.getMeta()
                                            .getAppMessages()) {
                                        if (_msg.getMsgType()
                                                .equalsIgnoreCase("Validation")) {
                                            message += _msg.getShortDesc() + "\n";
                                        }

                                    }
                                }
                                // The toast shows the saved plan's code followed by " Saved
                                // succesfully", for example "SP100 Saved succesfully".
                                message = newServicePlan.getCode() + " Saved succesfully";
                                Toast toast = Toast.makeText(ServicePlanTemplateActivity.this, message, Toast.LENGTH_SHORT);
                                toast.show();

                                Intent i = new Intent(ServicePlanTemplateActivity.this,
                                        ServicePlanTemplateActivity.class);
                                // Current extras are copied first so that branding, meta and mode
                                // keys carry over; the entries below then override specific keys.
                                i.putExtras(getIntent().getExtras());
                                i.putExtra("DOMAIN_OBJECT", jsonString);
                                i.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance()
                                        .getJsonFromLoaddedAssets(ServicePlanTemplateActivity
                                                        .this,
                                                "service_plan_template.json"
                                        ));
                                // IS_NEW false makes the restarted screen choose its mode from the
                                // saved status.
                                i.putExtra("IS_NEW", false);

                                // A Pending plan moves to view mode. Otherwise the selected tab
                                // index is carried over, and when coming from a new plan an index
                                // above 4 is lowered by 2: for example, 6 becomes 4 and 3 stays 3.
                                if (newServicePlan.getStatus()
                                        .equalsIgnoreCase("Pending")) {
                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                } else {
                                    if (MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW",
                                            false)) {
                                        if (getCurSelectedItem() > 4) {
                                            i.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                                        } else {
                                            i.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                        }
                                    } else {
                                        i.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                    }
                                    MODE = Constants.EDIT_MODE_CONSTATNT;
                                }

                                // The flag is set after every successful save, so the restarted
                                // onCreate shows the error map's messages in an Info dialog.
                                i.putExtra("isFrmSaveFailure", true);
                                i.putExtra("STATUS_CODE", newServicePlan.getStatus());
                                i.putExtra("ERR_MAP",
                                        new Gson().toJson(createErrorMsgMap(output.getMeta()
                                                .getAppMessages())));
                                startActivity(i);
                                finish();
                            }
                        } else {
                            // On failure, every app message's short description is joined with
                            // newlines into a "Failed to Save" dialog.
                            setErrorMsgMap(createErrorMsgMap(output.getMeta()
                                    .getAppMessages()));
                            String message = "";
                            for (int ii = 0; ii < output.getMeta()
                                    .getAppMessages()
                                    .size(); ii++) {
                                message += output.getMeta()
                                        .getAppMessages()
                                        .get(ii)
                                        .getShortDesc() + "\n";
                            }
                            CommonUtilities.getInstance()
                                    .showDialog(ServicePlanTemplateActivity.this, "", "Failed " +
                                            "to Save", message, "OK");
                            // If the failed reply still carries a plan, the screen reloads in
                            // place from it with the cached meta, at index 0, without restarting.
                            if (output != null && output.getItems() != null && output.getItems()
                                    .size() > 0 && output.getItems()
                                    .get(0) != null) {
                                Gson gson1 = new Gson();
                                String jsonString1 = gson1.toJson(output.getItems()
                                        .get(0));
                                if (jsonString1 != null) {
                                    ServicePlan newServicePlan = new Gson().fromJson(jsonString1,
                                            ServicePlan.class);
                                    if (newServicePlan != null) {
                                        updateAndReloadUI(jsonString1, new Gson()
                                                .fromJson(new OfflineDataHelper()
                                                        .getEntityFromDB(
                                                                ServicePlanTemplateActivity.this,
                                                                Utils.getInstance()
                                                                        .getMetaStorageName
                                                                                (
                                                                                        ServicePlanTemplateActivity
                                                                                                .this,
                                                                                        SB_NAME)
                                                                        + "_META_JSON"), MZMetaSummary
                                                        .class), 0);
                                    }
                                }
                            }

                        }
                    } catch (Exception ex) {
                        // Any exception while handling the reply, such as a null status, is
                        // printed and the screen is left as it was.
                        ex.printStackTrace();
                    }


                }
            }
        };

        // This local plan shadows the field and is used only for its code.
        ServicePlan servicePlan = new Gson().fromJson(inDomObjJSonString, ServicePlan.class);
        String createOrUpdate = servicePlan.getCode();

        if (ConnectionManager.getInstance()
                    .isInternetAvailable(ServicePlanTemplateActivity.this)) {
            Bundle b = new Bundle();
            b.putString("URL", "/serviceplan");
            b.putString("postString", inDomObjJSonString);

            Log.d("CC#" + ServicePlanTemplateActivity.class, "req : " + inDomObjJSonString);
            new GenericPostDataAsyncTaskPost(ServicePlanTemplateActivity.this,
                    b, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new
                    Void[0]);


        }


    }

    /**
     * Primes the domain utilities with the JSON, expands repeatable sections against it, and
     * leaves the resulting section groups in updSGArr; expansion errors are printed, and the
     * groups are read back afterwards in any case.
     */
    public void updateMetaTemplate(String jsonString, MZMetaSummary metaSummeryObj) {
        MZDomainUtils.getInstance(jsonString);
        updSGArr = metaSummeryObj.getSectionGroups();
        try {
            updateMetaObject(metaSummeryObj, jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (metaSummeryObj != null) {
            updSGArr = metaSummeryObj.getSectionGroups();
        }

    }

    /**
     * Shared result of updateMetaTemplate; save and copy serialize it into the controller before
     * restarting.
     */
    MZMetaSectionGroup[] updSGArr = null;
    /**
     * Position counters kept as fields and reset on each pass; both are 1-based, so the first
     * group and the first section are 1.
     */
    int sgInd = 0, secIndex = 0;

    // Expands repeatable sections according to the size of the matching arrays in the domain object.
    private void updateMetaObject(MZMetaSummary metaSummary, String mainDomainObj) throws
            Exception {
        // Both checks throw a UIException, which updateMetaTemplate catches and prints.
        if (metaSummary == null) {
            throw new UIException("meta-json cannot be null");
        }
        if (metaSummary.getSectionGroups() == null) {
            throw new UIException("SectionGroups cannot be null");
        } else {
            sgInd = 0;
            for (MZMetaSectionGroup sectionGroup : metaSummary.getSectionGroups()) {
                sgInd++;
                if (sectionGroup.getSections() != null) {
                    secIndex = 0;
                }
                for (MZMetaSection metaSection : sectionGroup.getSections()) {
                    secIndex++;
                    if (metaSection.getAttrs() != null && metaSection.getAttrs()
                            .size() > 0) {
                        HashMap<String, String> attrMap = MZDomainUtils.getAttrMap(
                                metaSection.getAttrs());
                        // Only sections whose "repeatable" attribute is "Y", in any case, and
                        // which name a mapModalKey are expanded.
                        if (attrMap.containsKey("repeatable") && attrMap.get("repeatable") != null
                                && attrMap.get("repeatable")
                                .equalsIgnoreCase("Y")) {
                            if (attrMap.containsKey("mapModalKey")) {
                                int totalRepeatable = getRepeatableCountFromDomain(attrMap.get
                                        ("mapModalKey"), mainDomainObj);
                                // With no matching elements, the single template section stays,
                                // titled from the group label and tagged with its group and
                                // section positions.
                                if (totalRepeatable == 0) {
                                    String repeatableTitle = metaSection.getSectionGroupName();
                                    repeatableTitle = MZDomainUtils.getDispValue(sectionGroup
                                            .getLabel()
                                            .getIntl(), 1);

                                    metaSection.setSectionGroupName(repeatableTitle);
                                    metaSection.setSgIndex(sgInd);
                                    metaSection.setSectionIndex(secIndex);
                                } else if (totalRepeatable > 0) {
                                    ArrayList<MZMetaSection> sections = new ArrayList<MZMetaSection>
                                            (totalRepeatable);

                                    for (int ii = 0; ii < totalRepeatable; ii++) {
                                        MZMetaSection curSection = updateMapModelKey(metaSection,
                                                ii, mainDomainObj);
                                        String repeatableTitle = MZDomainUtils
                                                .getDispValue(sectionGroup.getLabel()
                                                        .getIntl(), 1);

                                        curSection.setSectionGroupName(repeatableTitle);
                                        curSection.setCurInd(ii);
                                        curSection.setRepeatLength(totalRepeatable);
                                        curSection.setSgIndex(sgInd);
                                        curSection.setSectionIndex(secIndex);
                                        sections.add(curSection);
                                    }
                                    // The group's whole section list is replaced by the generated
                                    // copies.
                                    sectionGroup.setSections(sections);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the repeatable count from the domain object.
     */
    private int getRepeatableCountFromDomain(String mapModelKey, String domainObj) {
        try {
            // Any JSON parse or lookup error in this method ends in 0.
            JSONObject jObj = new JSONObject(domainObj);
            if (mapModelKey != null) {
                // A direct key returns its array length; a value that is not an array throws, and
                // the catch returns 0.
                if (jObj.has(mapModelKey)) {
                    try {
                        JSONArray jArr = jObj.getJSONArray(mapModelKey);
                        if (jArr != null) {
                            return jArr.length();
                        } else {
                            return 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }

                } else if (mapModelKey.contains("[index]")) {

                    // Takes the form "a[index].b" and sums the lengths of array b across every
                    // element of array a; for example, elements with 2 and 3 entries in b give 5.
                    // The offset 8 is the length of "[index].".
                    int indexInd = mapModelKey.indexOf("[index]");

                    String primKey = mapModelKey.substring(0, indexInd);
                    Log.e("primKey", primKey);
                    JSONArray array = jObj.getJSONArray(primKey);

                    int primArrCou = array.length();
                    int totCount = 0;
                    for (int ii = 0; ii < primArrCou; ii++) {
                        JSONObject cObj = array.getJSONObject(ii);
                        int secindx = mapModelKey.indexOf("[index].") + 8;
                        String secKey = mapModelKey.substring(secindx);
                        Log.e("secKey", secKey);
                        totCount += cObj.getJSONArray(secKey)
                                .length();

                    }

                    if (totCount == 0) {
                        return 0;
                    } else {
                        return totCount;
                    }
                } else {
                    // Takes the form "a[2].b": it parses the number between the brackets, reads
                    // element 2 of a, and returns the length of b there. If b is not a direct key,
                    // it recurses on b within that element. If the number does not parse, element
                    // 0 is used.
                    if (mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey
                            .contains(".")) {
                        int startIndex = mapModelKey.indexOf("[");
                        int endIndex = mapModelKey.indexOf("]");
                        String mapModelPrimaryKey = mapModelKey.substring(0, mapModelKey.indexOf
                                ("["));
                        if (jObj.has(mapModelPrimaryKey)) {
                            JSONArray mapModelArray = jObj.getJSONArray(mapModelPrimaryKey);
                            if (mapModelArray.length() > 0) {
                                // endIndex + 2 skips both "]" and the following ".", so leftKey
                                // begins at the nested key.
                                String leftKey = mapModelKey.substring(endIndex + 2, mapModelKey
                                        .length());
                                int mapModelIndex = 0;
                                try {
                                    mapModelIndex = Integer.parseInt(mapModelKey.substring(startIndex + 1, endIndex)
                                            .trim());
                                    Log.e("mapModelIndex ", mapModelIndex + " - " +
                                            "getRepeatableCountFromDomain");

                                } catch (Exception ex) {
                                    Log.e("ERR3", "failed to convert " + mapModelKey.substring(startIndex + 1,
                                            endIndex).trim() + " to int");
                                }
                                JSONObject jObjCurModel = mapModelArray.getJSONObject
                                        (mapModelIndex);

                                if (jObjCurModel.has(leftKey)) {
                                    JSONArray jArr = jObjCurModel.getJSONArray(leftKey);
                                    return jArr.length();
                                } else {
                                    return getRepeatableCountFromDomain(leftKey, jObjCurModel
                                            .toString());
                                }
                            } else {
                                return 0;
                            }

                        } else {
                            return 0;
                        }
                    } else {
                        // Takes the form "a.b": it descends into object a and returns the length
                        // of b if b is an array, 0 if it is another value, and otherwise recurses
                        // on the rest of the key, for example "b.c", within a.
                        if (mapModelKey.contains(".")) {
                            int dotInd = mapModelKey.indexOf(".");
                            String primKey = mapModelKey.substring(0, dotInd);
                            Log.e("primKey for . ", primKey);
                            String remainKey = mapModelKey.substring(dotInd + 1);
                            JSONObject nextObj = jObj.getJSONObject(primKey);
                            if (nextObj.has(remainKey)) {
                                Object curJsonObj = nextObj.get(remainKey);
                                if (curJsonObj instanceof JSONArray) {

                                    JSONArray jArr = nextObj.getJSONArray(remainKey);
                                    return jArr.length();
                                } else {
                                    return 0;
                                }
                            } else {
                                return getRepeatableCountFromDomain(remainKey, nextObj.toString());
                            }
                        } else {
                            // A plain key that is absent from the object counts as 0.
                            return 0;
                        }
                    }
                }

            } else {
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns a copy of the section with every "[index]" in it replaced by the given index.
     */
    private MZMetaSection updateMapModelKey(MZMetaSection metaSection, int index, String domainObj) {
        // The section is serialized, every "[index]" in the text is replaced (labels included),
        // and the text is parsed back into a separate object. For example, with index 2,
        // "products[index].name" becomes "products[2].name".
        String metaSecStr = new Gson().toJson(metaSection);
        metaSecStr = metaSecStr.replace("[index]", "[" + index + "]");
        return new Gson().fromJson(metaSecStr, MZMetaSection.class);
    }

    @Override
    public void onBackPressed() {
        // The lock is released before the default back handling closes the screen.
        releaseLock();
        super.onBackPressed();

    }

    /**
     * Printing needs both a database id and a category, which are sent as the entity id and type
     * to the PDF generation endpoint.
     */
    private void printServicePlanAsPDF() {
        if (servicePlan != null && servicePlan.getId() != null && servicePlan
                .getCategory() != null) {

            Bundle b = new Bundle();
            b.putString("entityId", "" + String.valueOf(servicePlan.getId()));
            b.putString("entityType", "" + servicePlan.getCategory());

            b.putString("serviceUrl", "/generate/pdf");
            PdfDownloadAsyncTaskListener listener = new PdfDownloadAsyncTaskListener() {
                @Override
                public void onDownloadCompleted(MizeResponse output) {
                    try {
                        if (output != null && output.getMeta() != null) {
                            Gson gson = new Gson();
                            if (output.getMeta()
                                    .getStatus()
                                    .equalsIgnoreCase("SUCCESS")) {
                                if (output.getItems() != null) {
                                    String jsonString = gson.toJson(output.getItems()
                                            .get(0));
                                    // On success the first item must carry "generatedPdfName" and
                                    // "pdfName"; getString throws a JSONException when either key
                                    // is missing, and the catch prints it, so no download starts.
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    if (jsonObject.getString("generatedPdfName") != null && jsonObject
                                            .getString("pdfName") != null) {
                                        new DownloadAttachment(jsonObject.getString("generatedPdfName"),
                                                jsonObject.getString("pdfName")
                                        ).execute();
                                    }
                                }
                            } else {
                                // A failed PDF request shows all app messages joined by newlines,
                                // in the same dialog layout as the save failure.
                                setErrorMsgMap(createErrorMsgMap(output.getMeta()
                                        .getAppMessages()));
                                String message = "";
                                for (int ii = 0; ii < output.getMeta()
                                        .getAppMessages()
                                        .size(); ii++) {
                                    message += output.getMeta()
                                            .getAppMessages()
                                            .get(ii)
                                            .getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance()
                                        .showDialog(ServicePlanTemplateActivity.this, "", "Failed " +
                                                "to Save", message, "OK");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            new PdfDownloadAsyncTaskPost(ServicePlanTemplateActivity.this,
                    b, listener).execute();
        }
    }
}
