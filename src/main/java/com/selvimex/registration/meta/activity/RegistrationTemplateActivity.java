/*
 * Shows, edits and submits one product registration whose working state is a JSON string,
 * domObjJSonString, shared with the MZDataController singleton and re-parsed into a
 * ProductRegistration before each action. onCreate normalizes that JSON for the active tenant and
 * chooses MODE (new, edit or view) from the intent, the status and the user's roles. In edit mode
 * it reuses or acquires an entity lock once the inherited setup has run. Menu actions change the
 * status or clear fields, then post the JSON through GenericPostDataAsyncTaskPost to the
 * registration or policy-retrieve endpoint. A successful response rebuilds the meta section
 * groups, expanding repeatable sections to match the returned data, and restarts this activity
 * with the new record; a failure reloads the form with the server's messages. When OTP is enabled,
 * submitting goes through an OTP screen, followed for one tenant by a feedback dialog, before the
 * final save.
 */
package com.selvimex.registration.meta.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskPost;
import com.selvimex.common.EntityLockListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.common.UIException;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.contact.ContactHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityIntl;
import com.selvimex.domain.clientproperties.AppProperties;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.product.ProductRegistration;
import com.selvimex.domain.product.ProductRegistrationParty;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZButton;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.MZEditTextWithButton;
import com.selvimex.dywidgets.MZEditTextWithLable;
import com.selvimex.dywidgets.MZMetaSignatureView;
import com.selvimex.dywidgets.MZRatingView;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.registration.R;
import com.selvimex.registration.common.RegistrationConstants;
import com.selvimex.registration.common.RegistrationSpecs;
import com.selvimex.registration.domainhandler.ProductRegistrationDetails;
import com.selvimex.registration.meta.common.RegistrationMetaUtils;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationTemplateActivity extends MZActivity_Edit_SO {

    /**
     * Parsed form of domObjJSonString. onOptionsItemSelected and copyRegistrationInfo re-parse it
     * from the JSON before acting, so the JSON string is what later steps read, and this field
     * holds whatever the last parse produced.
     */
    private ProductRegistration productRegistration;
    /**
     * Section groups captured by updateMetaTemplate. The success handlers serialize them into
     * MZDataController just before restarting the activity, so the next instance starts from the
     * expanded layout.
     */
    MZMetaSectionGroup[] updSGArr = null;
    /**
     * Request code for the OTP screen started by startOTPActivity. onActivityResult acts only on
     * results that carry this code.
     */
    final int OTP_REQUEST_INTENT_ID = 2448;
    /**
     * Status the record had before reopenProductReistration forced it to "Pending".
     * saveRegistrationInfo reads it so that a csmd reopen of a "Registered" record may be posted
     * even when isNonEmptyForm fails, and clears it once that post is sent.
     */
    String strStatusBeforeReOpen = null;
    /**
     * One-based position counters that updateMetaObject stamps into sections. sgInd restarts at 0
     * on each call and secIndex restarts for each group, so the first section of the first group
     * gets 1 and 1.
     */
    int sgInd = 0;
    int secIndex = 0;
    /**
     * Full-screen feedback dialog and its field container, both built by showUserFeedbackScreen
     * after an OTP result. The key and close listeners dismiss the dialog through this field.
     */
    Dialog feedbackAlertDialog = null;
    LinearLayout feedbackContainer = null;
    /**
     * Guard against posting the feedback twice. performButtonClick sets it before submitting, and
     * the validation, save-failure and empty-response paths set it back to false so the user can
     * try again. Every menu selection also clears it.
     */
    boolean feedBackSubmitClicked;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Also forms the key of the cached meta JSON, getMetaStorageName(this, SB_NAME) +
        // "_META_JSON", which every reload in this class reads back.
        SB_NAME = "SB_REGISTRATION";
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();

        // Gson yields null when the stored string is null or empty, which is why the blocks below
        // test productRegistration for null before using it.
        productRegistration = new Gson().fromJson(domObjJSonString, ProductRegistration.class);

        // while registration mandatory party modification
        if (checkBlueStar()) {
            // Rebuilds the party list to exactly three entries in the fixed order SDE, Branch,
            // Department, matched case-insensitively. A missing category gets a placeholder with
            // an empty party code, parties of any other category are dropped, and if a category
            // appears twice the later one is kept. For example, parties [Branch B, Owner O] become
            // [new SDE, Branch B, new Department].
            if (productRegistration != null && productRegistration.getParties() != null) {
                ArrayList<ProductRegistrationParty> partyArr = new ArrayList<>();

                ProductRegistrationParty sdeParty = null;
                ProductRegistrationParty branchParty = null;
                ProductRegistrationParty deptParty = null;

                for (ProductRegistrationParty regParty : productRegistration.getParties()) {
                    if (regParty.getPartyCategory().equalsIgnoreCase("SDE")) {
                        sdeParty = regParty;
                    } else if (regParty.getPartyCategory().equalsIgnoreCase("Branch")) {
                        branchParty = regParty;
                    } else if (regParty.getPartyCategory().equalsIgnoreCase("Department")) {
                        deptParty = regParty;
                    }
                }

                if (sdeParty == null) {
                    sdeParty = new ProductRegistrationParty();
                    sdeParty.setPartyCategory("SDE");
                    sdeParty.setPartyCode("");
                }

                if (branchParty == null) {
                    branchParty = new ProductRegistrationParty();
                    branchParty.setPartyCategory("Branch");
                    branchParty.setPartyCode("");
                }

                if (deptParty == null) {
                    deptParty = new ProductRegistrationParty();
                    deptParty.setPartyCategory("Department");
                    deptParty.setPartyCode("");
                }

                partyArr.add(sdeParty);
                partyArr.add(branchParty);
                partyArr.add(deptParty);

                productRegistration.setParties(partyArr);
                // The normalized object is written back to both the local JSON and
                // MZDataController, so later re-parses and the inherited screen see the three
                // parties.
                domObjJSonString = new Gson().toJson(productRegistration);
                MZDataController.getInstance().setDomObjJSonString(domObjJSonString);

            }
        }


        // For the csmd tenant the record always carries a customer. An absent one is created with
        // a single empty international entry, and its type code is set to "customer" in every
        // case.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd"))
        {
            if(productRegistration != null && productRegistration.getCustomer() == null) {
                BusinessEntity customer = new BusinessEntity();

                List<BusinessEntityIntl> bizEntiityIntlArr = new LinkedList<>();
                bizEntiityIntlArr.add(new BusinessEntityIntl());
                customer.setIntl(bizEntiityIntlArr);
                productRegistration.setCustomer(customer);
            }
            productRegistration.getCustomer().setTypeCode("customer");
            // Round trip through JSON, so the field and the shared JSON hold the same content
            // after the change.
            domObjJSonString = new Gson().toJson(productRegistration);
            productRegistration = new Gson().fromJson(domObjJSonString, ProductRegistration.class);
            MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
        }

        // MODE comes from the launching intent. getExtras() is dereferenced directly, so this
        // activity must be started with extras.
        MODE = getIntent().getExtras().getInt("MODE");


        // The IS_NEW flag overrides the passed MODE. Copy restarts set it, so the copied record
        // opens as new.
        if(getIntent().getBooleanExtra("IS_NEW", false)){
            MODE = Constants.NEW_MODE_CONSTATNT;
        }

        // For existing records the status decides the mode. Anything other than Draft or NeedInfo
        // (case-insensitive) opens read-only, while a null status or either of those opens for
        // editing. So "Registered" gives view mode and "needinfo" gives edit mode.
        if (MODE != Constants.NEW_MODE_CONSTATNT) {
            if(productRegistration != null && productRegistration.getStatusCode() != null && !productRegistration.getStatusCode().equalsIgnoreCase("Draft") && !productRegistration.getStatusCode().equalsIgnoreCase("NeedInfo")){
                MODE = Constants.VIEW_MODE_CONSTATNT;
            }else {
                MODE = Constants.EDIT_MODE_CONSTATNT;
            }

            // For the csmd tenant, a Pending record stays editable even though the rule above made
            // it read-only.
            if(CXBranding.getInstance().getCxCloudConfigSource() != null
                    && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                    && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                if(productRegistration != null && productRegistration.getStatusCode() != null && productRegistration.getStatusCode().equalsIgnoreCase("Pending")){
                    MODE = Constants.EDIT_MODE_CONSTATNT;
                }
            }

            // A non-blank lock token already stored in the record means the lock is held for this
            // user, so its token and info are reused instead of acquiring a new one. A token of
            // only spaces counts as absent.
            if(productRegistration != null && productRegistration.getEntityLockInfo() != null && productRegistration.getEntityLockInfo().getLockToken() != null && !productRegistration.getEntityLockInfo().getLockToken().trim().isEmpty()){
                isSelfAcquiredEntityLock = true;
                entityLockedToken = productRegistration.getEntityLockInfo().getLockToken();
                entityLockInfo = productRegistration.getEntityLockInfo();
            }
        }

        // The branding style from the BRANDING_JSON extra is stored in a static field of
        // MZStyleUtils. It therefore applies to every screen that reads that field, not only this
        // one.
        MZStyleUtils.componentStyle = new Gson().fromJson(getIntent().getStringExtra("BRANDING_JSON"), ComponentStyle.class);

        if(productRegistration != null) {
            entityId = productRegistration.getCode();
            entityStatus = productRegistration.getStatusCode();

            // Only records that already have a code are added to the recents store, under the
            // record id, SB_NAME and the view action.
            if (productRegistration.getCode() != null && !productRegistration.getCode().isEmpty()) {
                OfflineDataHelper helper = new OfflineDataHelper();
                helper.saveOrUpdateToRecents(RegistrationTemplateActivity.this, productRegistration.getId() + "", SB_NAME, OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, productRegistration.getCreatedDate(), productRegistration.getUpdatedDate());
            }

            // isISN3Exist is true only when the product serial's extension has a non-empty extn08
            // value. isISN2Exist, below, is true only when the first serial relation has a
            // non-empty parent serial number; later relations are never checked.
            if(productRegistration.getProductSerial() != null && productRegistration.getProductSerial().getExtension() != null && productRegistration.getProductSerial().getExtension().getExtn08Value() != null && !productRegistration.getProductSerial().getExtension().getExtn08Value().isEmpty()){
                isISN3Exist = true;
            }else {
                isISN3Exist = false;
            }

            if(productRegistration.getProductSerial() != null && productRegistration.getProductSerial().getProductSerialRelations() != null && productRegistration.getProductSerial().getProductSerialRelations().size() > 0){
                if(productRegistration.getProductSerial().getProductSerialRelations().get(0).getParentSerialNumber() != null && !productRegistration.getProductSerial().getProductSerialRelations().get(0).getParentSerialNumber().isEmpty()){
                    isISN2Exist = true;
                }else {
                    isISN2Exist = false;
                }
            }else {
                isISN2Exist = false;
            }

        }

        // The user's organization-type cross-reference is fetched only while ContactHandler holds
        // no list yet. The list callback stores the results there so later screens skip the call;
        // the MizeResponse callback does nothing.
        if(ContactHandler.getInstance().getUserOrganizationTypeXrefResultList() == null){
            EntityXrefListener xrefListener = new EntityXrefListener() {
                @Override
                public void onEntityXrefCompleted(List<EntityXRefResult> results) {
                    ContactHandler.getInstance().setUserOrganizationTypeXrefValues(results);
                }

                @Override
                public void onEntityXrefCompleted(MizeResponse mizeResponse) {

                }
            };
            ContactHandler.getInstance().doXrefServiceforUserOrganizationTypeValues(RegistrationTemplateActivity.this, xrefListener);

        }

        // Checked last before setup, so a view-only role forces read-only mode whatever the status
        // or intent said.
        if(AccessControlManager.getInstance().isUserRoleExist(RegistrationTemplateActivity.this, Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))){
            MODE = Constants.VIEW_MODE_CONSTATNT;
        }

        super.onCreate(savedInstanceState);

        // Edit mode needs the entity lock. A token carried in the record is reused. Otherwise
        // acquireLock runs for the record id, entity type "ProductRegistration", code and status,
        // but only when the record has an id, so a new unsaved record never asks for a lock.
        if (MODE == Constants.EDIT_MODE_CONSTATNT) {
            if (productRegistration!= null && productRegistration.getEntityLockInfo() != null && productRegistration.getEntityLockInfo().getLockToken() != null && !productRegistration.getEntityLockInfo().getLockToken().trim().isEmpty()) {
                isSelfAcquiredEntityLock = true;
                entityLockedToken = productRegistration.getEntityLockInfo().getLockToken();
                entityLockInfo = productRegistration.getEntityLockInfo();
            } else {
                // Acquire Lock
                if (productRegistration != null && productRegistration.getId() != null) {
                    PerformEntityLock.getInstance().acquireLock(RegistrationTemplateActivity.this, productRegistration.getId() + "", "ProductRegistration", productRegistration.getCode(), productRegistration.getStatusCode(), new EntityLockListener() {
                        @Override
                        public void onLockSuccess(EntityLock lock) {
                            isSelfAcquiredEntityLock = true;
                            entityLockedToken = lock.getLockToken();

                            // This local shadows the field. The lock is written into the JSON, and
                            // the field is refreshed from it two lines down through the explicit
                            // outer reference.
                            ProductRegistration productRegistration = new Gson().fromJson(domObjJSonString, ProductRegistration.class);
                            productRegistration.setEntityLockInfo(lock);
                            domObjJSonString = new Gson().toJson(productRegistration);
                            RegistrationTemplateActivity.this.productRegistration = new Gson().fromJson(domObjJSonString, ProductRegistration.class);
                        }

                        @Override
                        public void onLockFailure(String failureMessage) {
                            // When the lock is refused, the user is told. The screen then switches
                            // to view mode, reloads the form from the cached meta, and rebuilds
                            // the menu, so checkPrivileges hides save, submit and register, which
                            // all require a mode other than view.
                            CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", getResources().getString(R.string.lock_failed_heading), failureMessage, "OK");

                            isOutsideEntityLock = true;
                            MODE = Constants.VIEW_MODE_CONSTATNT;

                            RegistrationTemplateActivity.this.updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);

                            invalidateOptionsMenu();

                            updateEntityLockIcon();
                        }
                    });
                }
            }
        }


        // refreshAfterSave sets isFrmSaveFailure on the restart intent. Here the messages in the
        // inherited error map are joined, one short description per line.
        if (getIntent().getExtras().getBoolean("isFrmSaveFailure", false)) {
            getIntent().getExtras().putBoolean("isFrmSaveFailure", false);

            String errMsg = "";

            for (String key : getErrorMsgMap().keySet()) {
                AppMessage message = getErrorMsgMap().get(key);
                errMsg += message.getShortDesc() + "\n";
            }

            if(errMsg != null && !errMsg.trim().isEmpty()){

            }
        }
    }

    /**
     * Toolbar back: from a later pager page it returns to the first page. From the first page, or
     * when there is no pager, it finishes the activity.
     */
    @Override
    public void handleBackArrowClick() {

        if (content_frag_pager != null) {
            if (content_frag_pager.getCurrentItem() == 0) {
                finish();
            } else {
                content_frag_pager.setCurrentItem(0);
            }
        } else {
            finish();
        }

    }


    /**
     * Clearing and re-inflating on every call lets invalidateOptionsMenu, used after a lock
     * failure, rebuild titles and visibility from the current MODE and status. Titles are set
     * first, then visibility.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        getMenuInflater().inflate(R.menu.registration_meta_menu, menu);

        displayLocaleLabelsOptionMenuItems(menu);

        checkPrivileges(menu);

        return true;
    }

    /**
     * Each title is replaced only when LocalizationHelper returns a label for that resource key. A
     * null lookup leaves the title from the menu XML.
     */
    private void displayLocaleLabelsOptionMenuItems(Menu menu){
        MenuItem saveItem = menu.findItem(R.id.registration_save);
        MenuItem submitItem = menu.findItem(R.id.register_submit);
        MenuItem stolenItem = menu.findItem(R.id.register_stolen);
        MenuItem replaceItem = menu.findItem(R.id.register_replace);
        MenuItem transferItem = menu.findItem(R.id.register_transfer);
        MenuItem reopenItem = menu.findItem(R.id.register_reopen);
        MenuItem copyItem = menu.findItem(R.id.register_copy);
        MenuItem register = menu.findItem(R.id.registration_register);
        MenuItem deletetItem = menu.findItem(R.id.register_delete);
        MenuItem printPdfItem = menu.findItem(R.id.register_print_pdf);
        MenuItem emailItem = menu.findItem(R.id.register_email);

        /*Delete*/
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.LOCALE_LABEL_DELETE)) != null){
            deletetItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.LOCALE_LABEL_DELETE)));
        }

        /*Print PDF*/
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_print_pdf)) != null){
            printPdfItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_print_pdf)));
        }

        /*Email*/
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.LOCALE_LABEL_EMAIl)) != null){
            emailItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.LOCALE_LABEL_EMAIl)));
        }

        /*Register*/
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_register)) != null){
            register.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_register)));
        }

        /*Save*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_SAVE)) != null) {
            saveItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_SAVE)));
        }

        /*Submit*/
        if(!Utils.getInstance().isAClient("bluestar")){
            // When Utils reports the client named in the enclosing check, Submit keeps its XML
            // title.
            if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_SUBMIT)) != null) {
                submitItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_SUBMIT)));
            }
        }

        /*Stolen*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_STOLEN)) != null) {
            stolenItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_STOLEN)));
        }

        /*Replace*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_REPLACE)) != null) {
            replaceItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_REPLACE)));
        }

        /*Transfer*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_TRANSFER)) != null) {
            transferItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_TRANSFER)));
        }

        /*Reopen*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_REOPEN)) != null) {
            reopenItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_REOPEN)));
        }

        /*Copy*/
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_COPY)) != null) {
            copyItem.setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.REGISTRATION_LABEL_COPY)));
        }
    }

    /**
     * Register starts hidden and is shown only by the rule further down. All other items keep
     * their XML visibility when the record or its status is null, because every rule sits inside
     * that check.
     */
    private void checkPrivileges(Menu menu){
        MenuItem saveItem = menu.findItem(R.id.registration_save);
        MenuItem submitItem = menu.findItem(R.id.register_submit);
        MenuItem stolenItem = menu.findItem(R.id.register_stolen);
        MenuItem replaceItem = menu.findItem(R.id.register_replace);
        MenuItem transferItem = menu.findItem(R.id.register_transfer);
        MenuItem reopenItem = menu.findItem(R.id.register_reopen);
        MenuItem copyItem = menu.findItem(R.id.register_copy);
        MenuItem register = menu.findItem(R.id.registration_register);
        register.setVisible(false);
        MenuItem deletetItem = menu.findItem(R.id.register_delete);
        MenuItem printPdfItem = menu.findItem(R.id.register_print_pdf);
        MenuItem emailItem = menu.findItem(R.id.register_email);

        if(productRegistration != null && productRegistration.getStatusCode() != null){
            /*Save*/
            if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_SAVE", "REGISTRATION_SAVE_STATUS", productRegistration.getStatusCode())){
                // Save needs a mode other than view and REGISTRATION_SAVE access for the current
                // status. A Registered record under the client feature flag tested here also needs
                // REGISTRATION_EDIT_REGISTERED.
                if(productRegistration.getStatusCode().equalsIgnoreCase("Registered") && AccessControlManager.getInstance().isFeatureIncluded(RegistrationTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT") ){
                    if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_EDIT_REGISTERED", null, null)){
                        saveItem.setVisible(true);
                    }else {
                        saveItem.setVisible(false);
                    }
                }else {
                    saveItem.setVisible(true);
                }
            }else{
                saveItem.setVisible(false);
            }

            /*Submit*/
            if(MODE != Constants.VIEW_MODE_CONSTATNT && AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_SUBMIT", "REGISTRATION_SUBMIT_STATUS", productRegistration.getStatusCode())){
                // Submit follows the same mode and status-based access rule as Save, without the
                // extra check for registered records.
                submitItem.setVisible(true);
            }else{
                submitItem.setVisible(false);
            }

            // Delete, Print PDF and Email apply only to a saved record, one that has an id. Print
            // PDF needs no access check, and Email shows only for the csmd client with plain
            // REGISTRATION_SAVE access.
            if(productRegistration.getId() != null){
                /*Delete*/
                if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_DELETE", "REGISTRATION_DELETE_STATUS", productRegistration.getStatusCode())){
                    deletetItem.setVisible(true);
                }else{
                    deletetItem.setVisible(false);
                }

                /*Print PDF*/
                printPdfItem.setVisible(true);

                /*Email*/
                if(Utils.getInstance().isAClient("csmd")){
                    if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_SAVE", null, null)){
                        emailItem.setVisible(true);
                    }else {
                        emailItem.setVisible(false);
                    }
                }else {
                    emailItem.setVisible(false);
                }
            }

            /*Register*/
            if(MODE != Constants.VIEW_MODE_CONSTATNT && CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().isEnableRegisterButtonInRegistration()){
                if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_REGISTER", "REGISTRATION_REGISTER_STATUS", productRegistration.getStatusCode())){
                    register.setVisible(true);
                }else{
                    register.setVisible(false);
                }
            }

            /*Stolen*/
            if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_STOLEN", "REGISTRATION_STOLEN_STATUS", productRegistration.getStatusCode())){
                stolenItem.setVisible(true);
            }else{
                stolenItem.setVisible(false);
            }

            /*Replace*/
            if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_REPLACE", "REGISTRATION_REPLACED_STATUS", productRegistration.getStatusCode())){
                replaceItem.setVisible(true);
            }else{
                replaceItem.setVisible(false);
            }

            /*Transfer*/
            if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_TRANSFER", "REGISTRATION_TRANSFERRED_STATUS", productRegistration.getStatusCode())){
                transferItem.setVisible(true);
                // Session users of type SDE, RM or AM never see Transfer, even when status access
                // allows it.
                if(CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode() != null && (CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode().equalsIgnoreCase("SDE") || CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode().equalsIgnoreCase("RM") || CommonUtilities.getInstance().getUserSessionInfo(this).getTypeCode().equalsIgnoreCase("AM"))) {
                    transferItem.setVisible(false);
                }
            }else{
                transferItem.setVisible(false);
            }

            /*Reopen*/
            if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_SAVE", "REGISTRATION_REOPNED_STATUS", productRegistration.getStatusCode()) && AccessControlManager.getInstance().isFeatureIncluded(RegistrationTemplateActivity.this, "FEATURE_REGISTRATION_REOPEN_OPTION")){
                // Reopen needs save access for the status plus the reopen feature.
                reopenItem.setVisible(true);
            }else{
                reopenItem.setVisible(false);
            }

            // For the csmd client a Registered record always shows Reopen. This check can only
            // turn the item on, never off.
            if(Utils.getInstance().isAClient("csmd")){
                if(productRegistration.getStatusCode().equalsIgnoreCase("Registered")){
                    reopenItem.setVisible(true);
                }
            }

            /*Copy*/
            if(AccessControlManager.getInstance().isAccessAllowed(RegistrationTemplateActivity.this, "REGISTRATION_SAVE", "REGISTRATION_COPY_STATUS", productRegistration.getStatusCode()) && productRegistration.getId() != null){
                // Copy appears only with save access for the status and a saved record.
                copyItem.setVisible(true);
            }else {
                copyItem.setVisible(false);
            }
        }
    }


    /**
     * Before dispatching, the shared JSON is passed through the inherited removeObjectFromJson
     * with an empty key and the field is re-parsed, so every action works on the latest form
     * content. The numeric codes sent to registrationChangeStatusConfirmation are 3 stolen, 4
     * replace, 6 transfer, 7 reopen and 0 delete. An exception is logged, and the method then
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        feedBackSubmitClicked = false;
        try {
            JSONObject disp_field_json = new JSONObject(domObjJSonString);
            disp_field_json = removeObjectFromJson(disp_field_json, "");
            domObjJSonString = disp_field_json.toString();
            productRegistration = getGson().fromJson(domObjJSonString, ProductRegistration.class);
            int itemId = item.getItemId();

            // Home on the first pager page gives up the lock and closes. On any later page, or
            // with no pager, it steps back through the inherited moveToPreviousIndex.
            if (itemId == android.R.id.home) {
                if (content_frag_pager != null && content_frag_pager.getCurrentItem() == 0) {
                    releaseLock();
                    finish();

                } else {
                    moveToPreviousIndex();
                }

                return true;
            }
            else if(itemId == R.id.registration_save) {
                saveRegistrationInfo(domObjJSonString, "save");
                return true;
            } else if(itemId == R.id.register_submit) {
                submitRegistrationInfo(domObjJSonString, "submit");
                return true;
            } else if(itemId == R.id.register_stolen) {
                registrationChangeStatusConfirmation(domObjJSonString, 3);
                return true;
            } else if(itemId == R.id.register_replace) {
                registrationChangeStatusConfirmation(domObjJSonString, 4);
                return true;
            } else if(itemId == R.id.register_transfer) {
                registrationChangeStatusConfirmation(domObjJSonString, 6);
                return true;
            } else if(itemId == R.id.register_reopen) {
                registrationChangeStatusConfirmation(domObjJSonString, 7);
                return true;
            }else if(itemId == R.id.registration_register){
                registerRegistrationInfo(domObjJSonString, "submit");
                return true;
            }else if(itemId == R.id.register_copy){
                copyRegistrationInfo();
                return true;
            }else if(itemId == R.id.register_delete){
                registrationChangeStatusConfirmation(domObjJSonString, 0);
                return true;
            }else if(itemId == R.id.register_print_pdf){
                printRegistrationAsPDF();

                return true;
            }else if(itemId == R.id.register_email){
                openNewEmail();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Collects the customer contact's phone and alternate phone, each normalized by
     * updatedMobileNumber, and opens OTPNewActivity for "ProductRegistration_OTP". The list is
     * empty when the contact or both numbers are absent. The result comes back through
     * onActivityResult with OTP_REQUEST_INTENT_ID.
     */
    private void startOTPActivity(ProductRegistration productRegistration) {
        Bundle args = new Bundle();
        ArrayList<String> phNumList = new ArrayList<>();

        if (productRegistration.getCustomerBEContact() != null) {
            if (productRegistration.getCustomerBEContact().getPhone() != null) {
                phNumList.add(updatedMobileNumber(productRegistration.getCustomerBEContact().getPhone()));
            }

            if (productRegistration.getCustomerBEContact().getAlternatePhone() != null) {
                phNumList.add(updatedMobileNumber(productRegistration.getCustomerBEContact().getAlternatePhone()));
            }
        }

        args.putStringArrayList("PH_NUM_LIST", phNumList);
        args.putString("functionCode", "ProductRegistration_OTP");

        Intent otpIntent = new Intent(RegistrationTemplateActivity.this, OTPNewActivity.class);
        otpIntent.putExtras(args);
        startActivityForResult(otpIntent, OTP_REQUEST_INTENT_ID);
    }

    /**
     * A 13-character number that already starts with "+91" is returned unchanged. Any other input
     * gets "+91" in front, so "1234567890" becomes "+911234567890".
     */
    private String updatedMobileNumber(String phNumber) {
        if (phNumber.length() == 13 && phNumber.startsWith("+91")) {
            return phNumber;
        } else if (phNumber.length() == 10) {
            return "+91" + phNumber;
        } else {
            return "+91" + phNumber;
        }
    }

    /**
     * Opens EntityActivity to compose a new email for a saved registration, passing the record id
     * as both entityCode and entityId, with templates hidden. Unsaved records do nothing.
     */
    public void openNewEmail() {
        if(productRegistration != null && productRegistration.getId() != null){
            Bundle mBundle = new Bundle();

            mBundle.putBoolean("IS_EMAIL_REPLY", false);
            mBundle.putBoolean("IS_HIDE_EMAIL_TEMPLATES", true);
            mBundle.putString("activityTypeId", null);

            mBundle.putString("entityCode", productRegistration.getId() + "");
            mBundle.putString("entityType", "ProductRegistration");
            mBundle.putString("entityId", productRegistration.getId() + "");
            mBundle.putString("entityStatus", productRegistration.getStatusCode());

            mBundle.putString("ACTIVITY_TYPE_NAME", "email");
            mBundle.putString("ACTIVITY_TYPE_MODE", "new");

            Intent intent = new Intent(RegistrationTemplateActivity.this, EntityActivity.class);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    /**
     * For the tenant checkBlueStar matches, transfer starts at once without asking. Every other
     * action shows a non-cancelable Yes/Cancel dialog whose message and Yes handler are both
     * chosen by the same code. A code outside 0, 3, 4, 6 and 7 shows no message, and Yes then does
     * nothing. The listener captures postData, so Yes posts the JSON taken at menu time.
     */
    private void registrationChangeStatusConfirmation(final String postData, final int action) {
        if(checkBlueStar() && action == 6){
            transferProductReistration(postData);
        }else {
            final AlertDialog alertBox = new AlertDialog.Builder(RegistrationTemplateActivity.this).create();
            String strYesLabel = getResources().getString(R.string.REGISTRATION_YES), strCancelLabel = getResources().getString(R.string.REGISTRATION_CANCEL);

            alertBox.setCancelable(false);
            switch (action) {
                case 3:
                    alertBox.setMessage(getResources().getString(R.string.REGISTRATION_CONFIRM_STOLEN));
                    break;
                case 4:
                    alertBox.setMessage(getResources().getString(R.string.REGISTRATION_CONFIRM_REPLACE));
                    break;
                case 6:
                    alertBox.setMessage(getResources().getString(R.string.REGISTRATION_CONFIRM_TRANSFER));
                    break;
                case 7:
                    alertBox.setMessage(getResources().getString(R.string.REGISTRATION_CONFIRM_REOPEN));
                    break;
                case 0:
                    alertBox.setMessage(getResources().getString(R.string.REGISTRATION_CONFIRM_DEL_MSG));
                    break;
            }

            alertBox.setButton(DialogInterface.BUTTON_POSITIVE, strYesLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertBox.dismiss();

                    switch (action) {
                        case 3:
                            productReistrationStolen(postData);
                            break;
                        case 4:
                            replaceProductReistration(postData);
                            break;
                        case 6:
                            transferProductReistration(postData);
                            break;
                        case 7:
                            reopenProductReistration(postData);
                            break;
                        case 0:
                            deleteProductReistration(postData);
                            break;
                    }
                }
            });

            alertBox.setButton(DialogInterface.BUTTON_NEGATIVE, strCancelLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertBox.dismiss();
                }
            });

            alertBox.show();
        }
    }

    /**
     * Releases the lock with the stored token. Both outcomes clear the local lock state, so after
     * this call the screen no longer treats itself as owner even if the server refused. The id
     * string is built at the moment of the call.
     */
    private void releaseLock() {
        if(productRegistration != null){
            PerformEntityLock.getInstance().releaseLock(this, productRegistration.getId() + "", "ProductRegistration", productRegistration.getCode(), entityLockedToken, new EntityLockListener() {
                @Override
                public void onLockSuccess(EntityLock lock) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;

                    if (RegistrationTemplateActivity.this != null) {
                        RegistrationTemplateActivity.this.entityLockInfo = null;
                    }

                    entityLockedToken = null;
                }

                @Override
                public void onLockFailure(String failureMessage) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;

                    if (RegistrationTemplateActivity.this != null) {
                        RegistrationTemplateActivity.this.entityLockInfo = null;
                    }

                    entityLockedToken = null;
                }
            });
        }
    }

    /**
     * Turns the current record into a new draft. regToCopy is the same object as the field, so the
     * clearing below also changes productRegistration. Whether a transfer prompt may appear is
     * decided first, from the status before any field is cleared: it is true for a Registered
     * record when checkBlueStar is false.
     */
    public void copyRegistrationInfo(){
        productRegistration = new Gson().fromJson(domObjJSonString, ProductRegistration.class);
        ProductRegistrationDetails.getInstance().setProductRegistration(productRegistration);

        ProductRegistration regToCopy = productRegistration;
        boolean isTransferRegistration = false;

        if(!checkBlueStar() && regToCopy != null){
            if(regToCopy.getStatusCode() != null){
                if(regToCopy.getStatusCode().equalsIgnoreCase("Registered")){
                    isTransferRegistration = true;
                }else {
                    isTransferRegistration = false;
                }
            }
        }

        // Called before setId(null) below, so the release request still carries the original id.
        releaseLock();

        // Identity, dates, reference, attachments and comments are cleared, so the copy carries
        // none of the original's record identity.
        regToCopy.setId(null);
        regToCopy.setCode(null);
        regToCopy.setCreatedDate(null);
        regToCopy.setUpdatedDate(null);
        regToCopy.setRegistrationRef(null);
        regToCopy.setAttachments(null);
        regToCopy.setComments(null);
        regToCopy.setInstalledDate(null);
        regToCopy.setInstalledDate(null);
        // The existing extension is reused when present. Rating (extn01Long), remarks
        // (extn14Value), email and feedback code are cleared, and extn15Value is set to "Mobile".
        EntityExtension entityExtension = new EntityExtension();
        if(productRegistration.getExtension() != null){
            entityExtension = productRegistration.getExtension();
        }
        entityExtension.setExtn01Long(null);
        entityExtension.setExtn14Value(null);
        entityExtension.setExtn15Value("Mobile");
        entityExtension.setExtn11Value(null); // Clearing e-mail from customer
        entityExtension.setExtn13Code(null); // null the feedback value on Feedback screen
        regToCopy.setExtension(entityExtension);

        // For the csmd tenant, the serial extension's extn01 to extn06 and extn08 values and the
        // first relation's parent serial number are cleared.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")){
            if(regToCopy != null && regToCopy.getProductSerial() != null){
                if(regToCopy != null && regToCopy.getProductSerial() != null && regToCopy.getProductSerial().getExtension() != null){
                    regToCopy.getProductSerial().getExtension().setExtn06Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn01Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn02Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn03Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn04Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn05Value(null);
                    regToCopy.getProductSerial().getExtension().setExtn08Value(null);
                }

                if(regToCopy.getProductSerial().getProductSerialRelations() != null && regToCopy.getProductSerial().getProductSerialRelations().size() > 0 && regToCopy.getProductSerial().getProductSerialRelations().get(0) != null && regToCopy.getProductSerial().getProductSerialRelations().get(0).getParentSerialNumber() != null){
                    regToCopy.getProductSerial().getProductSerialRelations().get(0).setParentSerialNumber(null);
                }
            }
        }

        // For the csmd tenant, a copy whose registration type is not "Transfer" also loses its
        // serial number and serial id.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")){
            if(!regToCopy.getRegistrationType().equalsIgnoreCase("Transfer")){
                regToCopy.getProductSerial().setSerialNumber(null);
                regToCopy.getProductSerial().setId(null);
            }
        }

        // The ids of the customer address and the invoice contact are cleared, so the copy does
        // not carry the original's ids for them.
        if(regToCopy.getCustomerAddress() != null && regToCopy.getCustomerAddress().getId() != null) {
            regToCopy.getCustomerAddress().setId(null);
        }

        // The related registration and the entitlements are dropped from the copy.
        regToCopy.setRelatedRegistration(null);
        regToCopy.setEntitlements(null);
        // invoiceBEContact id is cleared for the copy
        if(regToCopy.getInvoiceBEContact() != null && regToCopy.getInvoiceBEContact().getId() != null) {
            regToCopy.getInvoiceBEContact().setId(null);
        }
        // Serial id and number are cleared for every tenant, whatever the branches above did.
        if(regToCopy != null && regToCopy.getProductSerial() != null){
            regToCopy.getProductSerial().setId(null);
            regToCopy.getProductSerial().setSerialNumber(null);
        }

        // Transfer prompt. Yes makes the copy a Draft of type "Transferred"; Cancel keeps its type
        // but still makes it a Draft. Both show the copied toast and continue with
        // processCopiedRecord. The dialog cannot be dismissed without choosing.
        if(isTransferRegistration && productRegistration != null && productRegistration.getProductSerial() != null && productRegistration.getProductSerial().getSerialNumber() != null && productRegistration.getRegistrationType().equalsIgnoreCase("New")){
            final AlertDialog alertBox = new AlertDialog.Builder(RegistrationTemplateActivity.this).create();
            alertBox.setMessage((LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_alert_reg_type_change)) != null)? (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.local_label_alert_reg_type_change)) + " " + LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.REGISTRATION_LABEL_TRANSFER), getResources().getString(R.string.label_transfer)) + "?"): getResources().getString(R.string.alert_reg_type_to_transfer));

            alertBox.setButton(DialogInterface.BUTTON_POSITIVE,  LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.Label_YES),getResources().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(regToCopy != null){
                        regToCopy.setStatusCode("Draft");
                        regToCopy.setRegistrationType("Transferred");
                    }
                    alertBox.dismiss();

                    Toast.makeText(RegistrationTemplateActivity.this, getResources().getString(R.string.msg_reg_copied_successful), Toast.LENGTH_SHORT).show();
                    processCopiedRecord(regToCopy);
                }
            });

            alertBox.setButton(DialogInterface.BUTTON_NEGATIVE, LocalizationHelper.getInstance().getLocaleString(getResources().getString(R.string.Label_Cancel),getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(regToCopy != null){
                        regToCopy.setStatusCode("Draft");
                    }
                    alertBox.dismiss();

                    Toast.makeText(RegistrationTemplateActivity.this, getResources().getString(R.string.msg_reg_copied_successful), Toast.LENGTH_SHORT).show();
                    processCopiedRecord(regToCopy);
                }
            });
            alertBox.setCancelable(false);
            alertBox.show();
        }else {
            // Without the prompt, the copy simply becomes a Draft and is processed.
            if(regToCopy != null){
                regToCopy.setStatusCode("Draft");
            }
            processCopiedRecord(regToCopy);
        }


    }

    /**
     * Sends the copy to the policy-retrieve endpoint. On SUCCESS the first returned item loses its
     * serial id and entitlements, its meta is rebuilt, both are stored in MZDataController, and
     * this activity restarts with IS_NEW true before finishing. Without internet,
     * retrieveRegistrationPolicyInfo posts nothing and this listener never runs.
     */
    private void processCopiedRecord(ProductRegistration regToCopy){
        retrieveRegistrationPolicyInfo(new Gson().toJson(regToCopy), new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                try {

                    if (response != null && response.getMeta() != null) {
                        Gson gson = new Gson();
                        setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                            if (response.getItems() != null) {
                                final String JSON_OBJ_STR = gson.toJson(response.getItems().get(0));
                                ProductRegistration productRegistration = new Gson().fromJson(JSON_OBJ_STR, ProductRegistration.class);
                                if(productRegistration != null && productRegistration.getProductSerial() != null){
                                    productRegistration.getProductSerial().setId(null);
                                }
                                ProductRegistrationDetails.getInstance().setProductRegistration(productRegistration);

                                productRegistration.setEntitlements(null);
                                String domJson = gson.toJson(productRegistration);

                                OfflineDataHelper helper = new OfflineDataHelper();
                                String metaJson = helper.getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON");
                                MZMetaSummary metaSummary = new Gson().fromJson(metaJson, MZMetaSummary.class);
                                updateMetaTemplate(domJson, metaSummary);
                                MZDataController.getInstance().setDomObjJSonString(domJson);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
                                String strMsg = getResources().getString(R.string.REGISTRATION_TRANSFER_MESSAGE);
                                Toast.makeText(RegistrationTemplateActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(RegistrationTemplateActivity.this, RegistrationTemplateActivity.class);
                                intent.putExtras(getIntent().getExtras());
                                intent.putExtra("DOMAIN_OBJECT", domJson);
                                String domMetaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(RegistrationTemplateActivity.this, "product_registration_domain.json");
                                intent.putExtra("TEMPLATE_JSON_OBJ", domMetaJsonStr);
                                intent.putExtra("IS_NEW", true);

                                // The outer field is the copy here, since regToCopy shares its
                                // object. Its status picks MODE. In new mode, a pager position
                                // above 4 is sent two lower: position 6 becomes CUR_SEL_IND 4,
                                // while 3 stays 3.
                                if (RegistrationTemplateActivity.this.productRegistration.getStatusCode().equalsIgnoreCase("Pending")) {
                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                } else {
                                    if (MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) {
                                        if (getCurSelectedItem() > 4) {
                                            intent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                                        } else {
                                            intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                        }
                                    } else {
                                        intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                    }
                                    MODE = Constants.EDIT_MODE_CONSTATNT;

                                }

                                // The restart also carries the status and the server messages as
                                // ERR_MAP JSON.
                                intent.putExtra("STATUS_CODE", RegistrationTemplateActivity.this.productRegistration.getStatusCode());
                                intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On a non-SUCCESS status, the messages become the error map and the
                            // form is reloaded from the returned item when the response has one.
                            setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                            String errMsg = "";
                            for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                AppMessage message = response.getMeta().getAppMessages().get(i);
                                errMsg += message.getShortDesc() + "\n";
                            }

                            if (response != null && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                                String itemJsonStr = new Gson().toJson(response.getItems().get(0));

                                if (itemJsonStr != null) {
                                    ProductRegistration productRegistration = new Gson().fromJson(itemJsonStr, ProductRegistration.class);

                                    if (productRegistration != null) {
                                        RegistrationTemplateActivity.this.updateAndReloadUI(itemJsonStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                    }
                                }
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
        });
    }

    /**
     * Register forces "Registered" from Draft, NeedInfo, Stolen, Replaced or Pending and sets both
     * sources. Any other status is posted unchanged, and saveRegistrationInfo still validates.
     */
    public void registerRegistrationInfo(final String postData, String mode){
        try{
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);

            if(registrationInfo!= null && registrationInfo.getStatusCode() != null){
                registrationInfo.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
                registrationInfo.setEntitySource(RegistrationConstants.REGISTRATION_SOURCE);
                if(registrationInfo.getStatusCode().equalsIgnoreCase("Draft") || registrationInfo.getStatusCode().equalsIgnoreCase("NeedInfo") || registrationInfo.getStatusCode().equalsIgnoreCase("Stolen")
                        || registrationInfo.getStatusCode().equalsIgnoreCase("Replaced") || registrationInfo.getStatusCode().equalsIgnoreCase("Pending")){
                    registrationInfo.setStatusCode("Registered");
                }
            }
            saveRegistrationInfo(new Gson().toJson(registrationInfo), mode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Two paths. For the checkBlueStar tenant the form is validated first. With OTP required, the
     * record is sent as Draft through validateNRegister, which opens the OTP screen only after the
     * server accepts it; otherwise the status is advanced and saved. For other tenants, OTP
     * required opens the OTP screen at once, and the submit continues from onActivityResult;
     * otherwise validation, the status step and the save follow.
     */
    public void submitRegistrationInfo(final String postData, String mode){
        try {
            Gson gson = new Gson();

            ProductRegistration registrationInfo = gson.fromJson(postData, ProductRegistration.class);


            if(checkBlueStar()) {
                registrationInfo.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
                if (isNonEmptyForm(registrationInfo)) {
                    if(isOTPRequired()){
                        registrationInfo.setStatusCode("Draft");
                        validateNRegister(gson.toJson(registrationInfo));
                    }else {

                        try {
                            ProductRegistration registrationInfos = gson.fromJson(postData, ProductRegistration.class);

                            if(registrationInfos!= null && registrationInfos.getStatusCode() != null){
                                if(AccessControlManager.getInstance().isFeatureIncluded(RegistrationTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT")){
                                    registrationInfos.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE_TRIMBLE);
                                }else {
                                    registrationInfos.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
                                    registrationInfos.setEntitySource(RegistrationConstants.REGISTRATION_SOURCE);
                                }


                                // Status step shared with performFormSubmissionAfterFeedback.
                                // Draft becomes Pending for csmd and Registered for others,
                                // NeedInfo becomes Pending, Stolen and Replaced become Registered,
                                // and any other status is sent unchanged.
                                if(registrationInfos.getStatusCode().equalsIgnoreCase("Draft")){
                                    if(CXBranding.getInstance().getCxCloudConfigSource() != null
                                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")){
                                        registrationInfos.setStatusCode("Pending");
                                    }else {
                                        registrationInfos.setStatusCode("Registered");
                                    }

                                }else if(registrationInfos.getStatusCode().equalsIgnoreCase("NeedInfo")){
                                    registrationInfos.setStatusCode("Pending");
                                }else if(registrationInfos.getStatusCode().equalsIgnoreCase("Stolen")){
                                    registrationInfos.setStatusCode("Registered");
                                }else if(registrationInfos.getStatusCode().equalsIgnoreCase("Replaced")) {
                                    registrationInfos.setStatusCode("Registered");
                                }
                            }
                            saveRegistrationInfo(new Gson().toJson(registrationInfos), mode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // When validation fails, isNonEmptyForm has already stored the field errors in
                    // the error map, and the form is reloaded from the current JSON and cached
                    // meta.
                    CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, null, "Error", "Validation errors exist. Save is not allowed.\n Please review and make changes.", "OK");

                    updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                }
            }else {
                if(isOTPRequired()){
                    startOTPActivity(registrationInfo);
                }else {
                    try {
                        ProductRegistration registrationInfos = gson.fromJson(postData, ProductRegistration.class);
                        if (isNonEmptyForm(registrationInfos)) {

                            if (registrationInfos != null && registrationInfos.getStatusCode() != null) {
                                if (AccessControlManager.getInstance().isFeatureIncluded(RegistrationTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT")) {
                                    registrationInfos.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE_TRIMBLE);
                                } else {
                                    registrationInfos.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
                                    registrationInfos.setEntitySource(RegistrationConstants.REGISTRATION_SOURCE);
                                }


                                if (registrationInfos.getStatusCode().equalsIgnoreCase("Draft")) {
                                    if (CXBranding.getInstance().getCxCloudConfigSource() != null
                                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                                        registrationInfos.setStatusCode("Pending");
                                    } else {
                                        registrationInfos.setStatusCode("Registered");
                                    }

                                } else if (registrationInfos.getStatusCode().equalsIgnoreCase("NeedInfo")) {
                                    registrationInfos.setStatusCode("Pending");
                                } else if (registrationInfos.getStatusCode().equalsIgnoreCase("Stolen")) {
                                    registrationInfos.setStatusCode("Registered");
                                } else if (registrationInfos.getStatusCode().equalsIgnoreCase("Replaced")) {
                                    registrationInfos.setStatusCode("Registered");
                                }
                            }
                            saveRegistrationInfo(new Gson().toJson(registrationInfos), mode);
                        } else {
                            CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, null, "Error", "Validation errors exist. Save is not allowed.\n Please review and make changes.", "OK");

                            updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the Draft to "/product/registration". A non-SUCCESS status with messages, or SUCCESS
     * with messages of severity 3 or more, shows those messages, and Ok restarts the screen
     * through refreshAfterSave. SUCCESS with no such message opens the OTP screen for the
     * productRegistration field. Either way the form is then reloaded from the first returned
     * item. A null response shows a connection error.
     */
    private void validateNRegister(final String postData) {
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(final MizeResponse mizeResponse) {
                if (mizeResponse != null) {
                    final Gson gson = new Gson();

                    if (mizeResponse == null || mizeResponse.getMeta() == null || !mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                        if (mizeResponse.getMeta().getAppMessages() != null && mizeResponse.getMeta().getAppMessages().size() > 0) {
                            String errMsg = "";
                            for (AppMessage message : mizeResponse.getMeta().getAppMessages()) {
                                // Only messages of severity APP_MESSAGE_SEVERITY_3 or above are
                                // listed; lower ones are left out of the dialog.
                                if (message != null && message.getSeverity() != null  && message.getSeverity() >= Constants.APP_MESSAGE_SEVERITY_3) {
                                    errMsg += message.getShortDesc() + "\n";
                                }
                            }
                            CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Error..!", errMsg, "Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshAfterSave(mizeResponse, postData);
                                }
                            });
                        }
                    }else {
                        if(mizeResponse.getMeta() != null && mizeResponse.getMeta().getAppMessages() != null && mizeResponse.getMeta().getAppMessages().size() > 0){

                            String errMsg = "";
                            for(AppMessage message : mizeResponse.getMeta().getAppMessages()){
                                if(message != null && message.getSeverity() != null && message.getSeverity() >= Constants.APP_MESSAGE_SEVERITY_3){
                                    errMsg += message.getShortDesc() + "\n";
                                }
                            }
                            if(errMsg.isEmpty()){
                                startOTPActivity(productRegistration);
                            }else {
                                CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Error..!", errMsg, "Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        refreshAfterSave(mizeResponse, postData);
                                    }
                                });
                            }

                        }else {
                            startOTPActivity(productRegistration);
                        }
                    }

                    // Update the view with the response payload
                    updateAndReloadUI(gson.toJson(mizeResponse.getItems().get(0)), new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                }else {
                    CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, null, "Error..!", "cannot connect to server", "OK");
                }
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        Bundle arguments = new Bundle();
        arguments.putString("URL", "/product/registration");
        arguments.putString("postString", postData);

        Log.d("CC#" + String.valueOf(RegistrationTemplateActivity.class), "req : " + postData);

        new GenericPostDataAsyncTaskPost(RegistrationTemplateActivity.this, arguments, asyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True only when the client property enableOTPForSOSchedule equals "Yes", ignoring case. A
     * missing property or any other value means no OTP.
     */
    private boolean isOTPRequired() {
        JSONObject clientPropertiesDynamic = CommonUtilities.getInstance().getAppProperties(this);
        AppProperties appProperties = new Gson().fromJson(clientPropertiesDynamic.toString(), AppProperties.class);

        if (appProperties != null && appProperties.clientProperties != null && appProperties.clientProperties.getEnableOTPForSOSchedule() != null && appProperties.clientProperties.getEnableOTPForSOSchedule().equalsIgnoreCase("Yes")) {
            return true;
        }

        return false;
    }

    /**
     * Builds a new Draft of type "Transfer" from the current record, without id, code, attachments
     * or comments. Registration, purchase, created and updated dates are set to now in the
     * locale's date format. It is posted to the policy-retrieve endpoint rather than the save
     * endpoint. On SUCCESS the returned record opens in a restarted screen with IS_NEW false. On
     * failure, a "Failed to Transfer" dialog lists every message and the form reloads from the
     * returned item.
     */
    public void transferProductReistration(String postData){
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);
            registrationInfo.setId(null);
            registrationInfo.setStatusCode("Draft");
            registrationInfo.setRegistrationType("Transfer");
            registrationInfo.setRegistrationDate(DateFormatManager.getDateFormatForLocale(RegistrationTemplateActivity.this).format(new Date()));
            registrationInfo.setPurchaseDate(DateFormatManager.getDateFormatForLocale(RegistrationTemplateActivity.this).format(new Date()));
            String createdOn = DateFormatManager.getDateFormatForLocale(RegistrationTemplateActivity.this).format(System.currentTimeMillis());
            registrationInfo.setCreatedDate(createdOn);
            registrationInfo.setUpdatedDate(createdOn);
            registrationInfo.setAttachments(null);
            registrationInfo.setComments(null);
            registrationInfo.setCode(null);
            registrationInfo.setId(null);
            AsyncTaskListener mSaveAsyncTaskListener = new AsyncTaskListener() {

                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    Log.e("DONE", String.valueOf(response));
                    try {
                        if (response != null && response.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

                            if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                                if (response.getItems() != null) {
                                    final String JSON_OBJ_STR = gson.toJson(response.getItems().get(0));
                                    ProductRegistration productRegistration = new Gson().fromJson(JSON_OBJ_STR, ProductRegistration.class);
                                    ProductRegistrationDetails.getInstance().setProductRegistration(productRegistration);
                                    String domJson = JSON_OBJ_STR;

                                    OfflineDataHelper helper = new OfflineDataHelper();
                                    String metaJson = helper.getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON");
                                    MZMetaSummary metaSummary = new Gson().fromJson(metaJson, MZMetaSummary.class);
                                    updateMetaTemplate(domJson, metaSummary);
                                    MZDataController.getInstance().setDomObjJSonString(domJson);
                                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
                                    String strMsg = getResources().getString(R.string.REGISTRATION_TRANSFER_MESSAGE);
                                    Toast.makeText(RegistrationTemplateActivity.this, strMsg, Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(RegistrationTemplateActivity.this, RegistrationTemplateActivity.class);
                                    intent.putExtras(getIntent().getExtras());
                                    intent.putExtra("DOMAIN_OBJECT", domJson);
                                    String domMetaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(RegistrationTemplateActivity.this, "product_registration_domain.json");
                                    intent.putExtra("TEMPLATE_JSON_OBJ", domMetaJsonStr);
                                    intent.putExtra("IS_NEW", false);

                                    // Same mode and pager-position rule as processCopiedRecord,
                                    // decided from the field, which still holds the pre-transfer
                                    // record.
                                    if (RegistrationTemplateActivity.this.productRegistration.getStatusCode().equalsIgnoreCase("Pending")) {
                                        MODE = Constants.VIEW_MODE_CONSTATNT;
                                    } else {
                                        if (MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) {
                                            if (getCurSelectedItem() > 4) {
                                                intent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                                            } else {
                                                intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                            }
                                        } else {
                                            intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                                        }
                                        MODE = Constants.EDIT_MODE_CONSTATNT;

                                    }

                                    intent.putExtra("STATUS_CODE", RegistrationTemplateActivity.this.productRegistration.getStatusCode());
                                    intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
                                    startActivity(intent);
                                    // The old record's lock is released after the new screen is
                                    // started and before this one finishes.
                                    releaseLock();
                                    finish();
                                }
                            } else {
                                setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                    AppMessage message = response.getMeta().getAppMessages().get(i);
                                    errMsg += message.getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Failed to Transfer", errMsg, "OK");

                                if (response != null && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                                    String itemJsonStr = new Gson().toJson(response.getItems().get(0));

                                    if (itemJsonStr != null) {
                                        ProductRegistration productRegistration = new Gson().fromJson(itemJsonStr, ProductRegistration.class);

                                        if (productRegistration != null) {
                                            RegistrationTemplateActivity.this.updateAndReloadUI(itemJsonStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                        }
                                    }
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

            retrieveRegistrationPolicyInfo(new Gson().toJson(registrationInfo), mSaveAsyncTaskListener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Remembers the status before reopening, so saveRegistrationInfo can relax validation for a
     * previously Registered csmd record. It then posts the record as "Pending" in save mode.
     */
    public void reopenProductReistration(String postData){
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);
            strStatusBeforeReOpen = registrationInfo.getStatusCode();
            registrationInfo.setStatusCode("Pending");
            saveRegistrationInfo(new Gson().toJson(registrationInfo), "save");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the record with status "Replaced" in save mode. The response is handled by
     * saveRegistrationInfo like any other save.
     */
    public void replaceProductReistration(String postData){
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);
            registrationInfo.setStatusCode("Replaced");
            saveRegistrationInfo(new Gson().toJson(registrationInfo), "save");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the record with status "Stolen" in save mode, through the same validation and response
     * handling as a save.
     */
    public void productReistrationStolen(String postData){
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);
            registrationInfo.setStatusCode("Stolen");
            saveRegistrationInfo(new Gson().toJson(registrationInfo), "save");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delete is only a status change to "Deleted" posted through the normal save. It is validated
     * like a save and, because the mode is "save", ends with the save success message.
     */
    public void deleteProductReistration(String postData) {
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(postData, ProductRegistration.class);
            registrationInfo.setStatusCode("Deleted");
            saveRegistrationInfo(new Gson().toJson(registrationInfo), "save");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts to "/product/registration/policy/retrieve" on the thread pool. Without internet it
     * returns quietly: nothing is posted, no message is shown and the listener is never called.
     */
    public void retrieveRegistrationPolicyInfo(String postData, AsyncTaskListener asyncTaskListener)
    {
        if (ConnectionManager.getInstance().isInternetAvailable(this)) {
            Bundle arguments = new Bundle();
            arguments.putString("URL", "/product/registration/policy/retrieve");
            arguments.putString("postString", postData);

            Log.d("CC#" + String.valueOf(RegistrationTemplateActivity.class), "req : " + postData);

            new GenericPostDataAsyncTaskPost(RegistrationTemplateActivity.this, arguments, asyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Validates the record, then posts the JSON to "/product/registration". On SUCCESS the first
     * returned item is stored in ProductRegistrationDetails and MZDataController with its rebuilt
     * meta. Any message of severity 3 or more is collected into an error dialog whose Ok restarts
     * the screen, while each lower one calls showSaveDialog. With no messages, one success dialog
     * appears. On failure every message is shown and the form reloads from the returned item.
     */
    public void saveRegistrationInfo(final String inDomObjJSonString, final String mode)
    {
        AsyncTaskListener mSaveAsyncTaskListener = new AsyncTaskListener() {

            @Override
            public void OnTaskStarted() {

                final String JSON_OBJ_STR = inDomObjJSonString;

            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                Log.e("DONE", String.valueOf(response));
                try {
                    // A null response or missing meta only releases the feedback guard.
                    if (response != null && response.getMeta() != null) {
                        Gson gson = new Gson();
                        setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));

                        if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                            if (response.getItems() != null) {
                                final String JSON_OBJ_STR = gson.toJson(response.getItems().get(0));
                                ProductRegistration productRegistration = new Gson().fromJson(JSON_OBJ_STR, ProductRegistration.class);
                                ProductRegistrationDetails.getInstance().setProductRegistration(productRegistration);
                                String domJson = JSON_OBJ_STR;

                                OfflineDataHelper helper = new OfflineDataHelper();
                                String metaJson = helper.getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON");
                                MZMetaSummary metaSummary = new Gson().fromJson(metaJson, MZMetaSummary.class);
                                updateMetaTemplate(domJson, metaSummary);
                                MZDataController.getInstance().setDomObjJSonString(domJson);
                                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));

                                if (response.getMeta().getAppMessages() != null && response.getMeta().getAppMessages().size() > 0){
                                    String errMsg = "";
                                    for (AppMessage message : response.getMeta().getAppMessages()){
                                        if (message != null && message.getSeverity() != null && message.getSeverity() >= Constants.APP_MESSAGE_SEVERITY_3){
                                            errMsg += message.getShortDesc() + "\n";
                                        }else {
                                            showSaveDialog(productRegistration.getCode(), mode, response, domJson);
                                        }
                                    }
                                    if (!errMsg.isEmpty()) {
                                        CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Error..!", errMsg, "Ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                refreshAfterSave(response, domJson);
                                            }
                                        });
                                    }
                                }else {
                                    showSaveDialog(productRegistration.getCode(), mode, response, domJson);
                                }
                            }
                        } else {
                            feedBackSubmitClicked = false;
                            setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                            String errMsg = "";
                            for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                AppMessage message = response.getMeta().getAppMessages().get(i);
                                errMsg += message.getShortDesc() + "\n";
                            }
                            CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Error !", errMsg, "OK");

                            if (response != null && response.getItems() != null && response.getItems().size() > 0 && response.getItems().get(0) != null) {
                                String itemJsonStr = new Gson().toJson(response.getItems().get(0));

                                if (itemJsonStr != null) {
                                    ProductRegistration productRegistration = new Gson().fromJson(itemJsonStr, ProductRegistration.class);

                                    if (productRegistration != null) {
                                        RegistrationTemplateActivity.this.updateAndReloadUI(itemJsonStr, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(RegistrationTemplateActivity.this, Utils.getInstance().getMetaStorageName(RegistrationTemplateActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                    }
                                }
                            }
                        }
                    }else {
                        feedBackSubmitClicked = false;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        ProductRegistration product = new Gson().fromJson(inDomObjJSonString, ProductRegistration.class);

        String code = String.valueOf(product.getCode());

        // For the checkBlueStar tenant, a failed validation shows a dialog and reloads the form.
        // With no internet, nothing is posted and no message appears.
        if(checkBlueStar()) {
            product.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
            product.setEntitySource(RegistrationConstants.REGISTRATION_SOURCE);
            if(isNonEmptyForm(product)) {
                if (ConnectionManager.getInstance().isInternetAvailable(this)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("URL", "/product/registration");
                    arguments.putString("postString", inDomObjJSonString);

                    Log.d("CC#" + String.valueOf(RegistrationTemplateActivity.class), "req : " + inDomObjJSonString);

                    new GenericPostDataAsyncTaskPost(RegistrationTemplateActivity.this, arguments, mSaveAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, null, "Error", "Validation errors exist. Save is not allowed.\n Please review and make changes.", "OK");

                updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
            }

        }else{
            // Other tenants post despite failed validation in one case only: the csmd client
            // reopening a record that was Registered, as recorded by reopenProductReistration. The
            // marker is cleared only when a request is actually sent.
            if(isNonEmptyForm(product) || (Utils.getInstance().isAClient("csmd") && strStatusBeforeReOpen != null && strStatusBeforeReOpen.equalsIgnoreCase("Registered"))){
                if (ConnectionManager.getInstance().isInternetAvailable(RegistrationTemplateActivity.this)) {
                    strStatusBeforeReOpen = null;

                    Bundle arguments = new Bundle();
                    arguments.putString("URL", "/product/registration");
                    arguments.putString("postString", inDomObjJSonString);

                    Log.d("CC#" + String.valueOf(RegistrationTemplateActivity.class), "req : " + inDomObjJSonString);

                    new GenericPostDataAsyncTaskPost(RegistrationTemplateActivity.this, arguments, mSaveAsyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }else {
                // Validation errors appear here as a toast rather than a dialog, before the form
                // reloads with the error map filled.
                Toast.makeText(RegistrationTemplateActivity.this, "Validation errors exist. Save is not allowed. Please review and make changes.", Toast.LENGTH_LONG).show();

                updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
            }
        }

    }

    /**
     * Restarts this screen with the saved record. The meta template is rebuilt from the submitted
     * JSON, passing the activity for the checkBlueStar tenant. Its section groups and the first
     * returned item go to MZDataController and the restart intent. The intent keeps the old extras
     * and adds isFrmSaveFailure, STATUS_CODE and, when present, ERR_MAP. If the response has no
     * items, nothing is restarted and the current screen stays.
     */
    private void refreshAfterSave(MizeResponse response, String submittedDomObjForMetaUpdate){
        RegistrationMetaUtils utils = new RegistrationMetaUtils();
        Gson gson = new Gson();

        if (checkBlueStar()) {
            utils.updateMetaTemplate(submittedDomObjForMetaUpdate, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, "SB_REGISTRATION") + "_META_JSON"), MZMetaSummary.class),RegistrationTemplateActivity.this);
        }else {
            utils.updateMetaTemplate(submittedDomObjForMetaUpdate, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, "SB_REGISTRATION") + "_META_JSON"), MZMetaSummary.class));
        }
        if(response.getItems() != null && response.getItems().size() > 0 ){
            MZDataController.getInstance().setDomObjJSonString(gson.toJson(response.getItems().get(0)));
            MZDataController.getInstance().setSectionGroupArr(gson.toJson(utils.getUpdSGArr()));
            Intent intent = new Intent(RegistrationTemplateActivity.this, RegistrationTemplateActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("DOMAIN_OBJECT", gson.toJson(response.getItems().get(0)));
            String domMetaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(RegistrationTemplateActivity.this, "product_registration_domain.json");
            intent.putExtra("TEMPLATE_JSON_OBJ", domMetaJsonStr);

            intent.putExtra("IS_NEW", false);

            // Mode and pager position follow the field's status. Pending reopens read-only and
            // other statuses reopen editable. In new mode a position above 4 moves back by two, so
            // 5 becomes 3.
            if (productRegistration.getStatusCode().equalsIgnoreCase("Pending")) {
                MODE = Constants.VIEW_MODE_CONSTATNT;
            } else {
                if (MODE == Constants.NEW_MODE_CONSTATNT || getIntent().getBooleanExtra("IS_NEW", false)) {
                    if (getCurSelectedItem() > 4) {
                        intent.putExtra("CUR_SEL_IND", getCurSelectedItem() - 2);
                    } else {
                        intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                    }
                } else {
                    intent.putExtra("CUR_SEL_IND", getCurSelectedItem());
                }

                MODE = Constants.EDIT_MODE_CONSTATNT;

            }
            intent.putExtra("isFrmSaveFailure", true);
            intent.putExtra("STATUS_CODE", productRegistration.getStatusCode());
            if(response.getMeta() != null && response.getMeta().getAppMessages() != null) {
                intent.putExtra("ERR_MAP", gson.toJson(createErrorMsgMap(response.getMeta().getAppMessages())));
            }
            // Zero transitions before and after starting suppress the animations, so the restart
            // replaces the screen without a visible transition.
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * The message follows the mode. "save" gives save_success_reg; "submit" gives save_success_reg
     * for the csmd client and register_success otherwise; "delete" gives delete_success; null or
     * any other mode gives register_success. Ok restarts the screen through refreshAfterSave.
     */
    private void showSaveDialog(final String code, final String mode, final MizeResponse response, final String domJson){
        String strMsg = (mode != null && mode.equalsIgnoreCase("save")) ? getResources().getString(R.string.save_success_reg) : ((mode != null && mode.equalsIgnoreCase("submit")) ? (Utils.getInstance().isAClient("csmd"))?getResources().getString(R.string.save_success_reg):getResources().getString(R.string.register_success) : ((mode != null && mode.equalsIgnoreCase("delete")) ? getResources().getString(R.string.delete_success) : getResources().getString(R.string.register_success)));
        CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Info", strMsg, "Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshAfterSave(response, domJson);
            }
        });
    }

    /**
     * Client-side required-field check. Each call starts a fresh error map and adds one severity-5
     * AppMessage per missing field under that field's key. It stores the map through
     * setErrorMsgMap and returns false if anything was added. A null product passes with an empty
     * map.
     */
    private boolean isNonEmptyForm(ProductRegistration product){
        boolean isValid = true;
        boolean isCsmd = false;
        if(CXBranding.getInstance() != null && CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")){
            isCsmd = true;
        }

        AppMessage appMessage;
        curErrMsgMap = new HashMap<>();

        if (product != null) {
            if(product.getProductSerial() != null){
                // Model is required for every tenant, reported under the key productSerial_model.
                if(product.getProductSerial().getModel() == null || product.getProductSerial().getModel().isEmpty()){
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Model is required");
                    appMessage.setFieldKey("productSerial_model");
                    curErrMsgMap.put("productSerial_model", appMessage);
                }
            }else {
                isValid = false;
                appMessage = new AppMessage();
                appMessage.setSeverity(new Integer("5"));
                appMessage.setShortDesc("Valid Model is required");
                curErrMsgMap.put("productSerial_model", appMessage);
            }

            if(product.getProductSerial() != null){
                // Serial number is required for every tenant except csmd.
                if((product.getProductSerial().getSerialNumber() == null || product.getProductSerial().getSerialNumber().isEmpty()) && !isCsmd){
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc(getResources().getString(R.string.label_valid_serial_no_required));
                    curErrMsgMap.put("productSerial_serialNumber", appMessage);
                }
            }else {
                isValid = false;
                appMessage = new AppMessage();
                appMessage.setSeverity(new Integer("5"));
                appMessage.setShortDesc(getResources().getString(R.string.label_valid_serial_no_required));
                curErrMsgMap.put("productSerial_serialNumber", appMessage);
            }

            // Tenants other than checkBlueStar need brand and registration type. Purchase-location
            // type, purchase-location number and purchase date are also required unless the tenant
            // is csmd.
            if(!checkBlueStar()) {
                if (product.getProductSerial() != null) {
                    if (product.getProductSerial().getBrandCode() == null || product.getProductSerial().getBrandCode().isEmpty()) {
                        isValid = false;
                        appMessage = new AppMessage();
                        appMessage.setSeverity(new Integer("5"));
                        appMessage.setShortDesc("Valid Brand is required");
                        curErrMsgMap.put("productSerial_brandCode", appMessage);
                    }
                } else {
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Brand is required");
                    curErrMsgMap.put("productSerial_brandCode", appMessage);
                }

                if (product.getRegistrationType() == null || product.getRegistrationType().isEmpty()) {
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc(getResources().getString(R.string.label_valid_reg_type_required));
                    curErrMsgMap.put("registrationType", appMessage);
                }

                if((product.getInvoiceBETypeCode() == null || product.getInvoiceBETypeCode().isEmpty())&& !isCsmd){
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Purchase location type is required");
                    curErrMsgMap.put("invoiceBETypeCode", appMessage);
                }

                if((product.getInvoiceBECode() == null || product.getInvoiceBECode().isEmpty())&& !isCsmd){
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Purchase location # is required");
                    curErrMsgMap.put("invoiceBECode", appMessage);
                }

                if((product.getPurchaseDate() == null || product.getPurchaseDate().isEmpty())&& !isCsmd){
                    isValid = false;
                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Purchase Date is required");
                    curErrMsgMap.put("purchaseDate", appMessage);
                }
            }

            // For the checkBlueStar tenant, installed date and invoice code must be non-null; an
            // empty invoice code passes. The customer also needs a non-empty code, and the
            // customer contact a non-empty email.
            if(checkBlueStar()){
                if(product.getInstalledDate() == null){
                    isValid = false;

                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Installation Date is required");
                    curErrMsgMap.put("installedDate", appMessage);
                }

                if(product.getInvoiceBECode() == null){
                    isValid = false;

                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Channel Partner No. is required");
                    curErrMsgMap.put("invoiceBECode", appMessage);
                }

                if(product.getCustomer() == null){
                    isValid = false;

                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Customer ID is required");
                    curErrMsgMap.put("customer_code", appMessage);
                }else {
                    if(product.getCustomer().getCode() == null || product.getCustomer().getCode().isEmpty()){
                        isValid = false;

                        appMessage = new AppMessage();
                        appMessage.setSeverity(new Integer("5"));
                        appMessage.setShortDesc("Valid Customer ID is required");
                        curErrMsgMap.put("customer_code", appMessage);
                    }
                }

                if(product.getCustomerBEContact() == null || product.getCustomerBEContact().getEmail() == null || product.getCustomerBEContact().getEmail().isEmpty()){
                    isValid = false;

                    appMessage = new AppMessage();
                    appMessage.setSeverity(new Integer("5"));
                    appMessage.setShortDesc("Valid Customer Contact is required");
                    curErrMsgMap.put("customerBEContact", appMessage);
                }

                // A record without a code must carry at least one attachment whose type does not
                // contain "signature", ignoring case. The message is appended to any serial-number
                // error under productSerial_serialNumber. So a new record with only a
                // CustomerSignature attachment and no serial number shows both lines under that
                // key.
                if(product.getAttachments() != null && product.getAttachments().size() > 0){
                    List<EntityAttachment> attachments = product.getAttachments();

                    boolean isAnyAttachmentAvail = false;
                    boolean isAnySignatureAttachmentAvail = false;

                    for(EntityAttachment entityAttachment : attachments){
                        if(entityAttachment != null && entityAttachment.getType().toLowerCase().indexOf("signature") == -1){
                            isAnyAttachmentAvail = true;
                            break;
                        }else{
                            isAnyAttachmentAvail = false;
                        }
                    }

                    for(EntityAttachment entityAttachment : attachments){
                        if(entityAttachment != null && entityAttachment.getType().equalsIgnoreCase("CustomerSignature")){
                            isAnySignatureAttachmentAvail = true;
                            break;
                        }else{
                            isAnySignatureAttachmentAvail = false;
                        }
                    }

                    if(((product.getCode() == null || product.getCode().isEmpty()) && !isAnyAttachmentAvail)){
                        isValid = false;

                        appMessage = new AppMessage();
                        appMessage.setSeverity(new Integer("5"));

                        if(curErrMsgMap.containsKey("productSerial_serialNumber")){
                            appMessage.setShortDesc(curErrMsgMap.get("productSerial_serialNumber").getShortDesc() + "\nAttachment is required");
                        }else {
                            appMessage.setShortDesc("Attachment is required");
                        }

                        curErrMsgMap.put("productSerial_serialNumber", appMessage);
                    }
                }else {
                    // With no attachments at all, any record without a code fails the same
                    // attachment rule.
                    if((product.getCode() == null || product.getCode().isEmpty())){
                        isValid = false;

                        appMessage = new AppMessage();
                        appMessage.setSeverity(new Integer("5"));

                        if(curErrMsgMap.containsKey("productSerial_serialNumber")){
                            appMessage.setShortDesc(curErrMsgMap.get("productSerial_serialNumber").getShortDesc() + "\nAttachment is required");
                        }else {
                            appMessage.setShortDesc("Attachment is required");
                        }

                        curErrMsgMap.put("productSerial_serialNumber", appMessage);
                    }
                }

            }
        }

        setErrorMsgMap(curErrMsgMap);

        return isValid;
    }

    /**
     * Rebuilds the section groups for domJson. updateMetaObject expands repeatable sections inside
     * metaSummary, and its exceptions are logged. updSGArr is read from metaSummary afterwards, so
     * it holds the expanded groups. metaSummary is dereferenced before the try, so it must be
     * non-null.
     */
    public void updateMetaTemplate(String domJson, MZMetaSummary metaSummary) {
        MZDomainUtils.getInstance(domJson);

        updSGArr = metaSummary.getSectionGroups();

        try {
            updateMetaObject(metaSummary, domJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (metaSummary != null) {
            updSGArr = metaSummary.getSectionGroups();
        }
    }

    //repeat block update methods
    private void updateMetaObject(MZMetaSummary metaSummaryObj, String currentDomJson) throws Exception {
        // Walks every group and section, stamping one-based sgInd and secIndex. A section whose
        // attrs have repeatable=Y and a mapModalKey is sized from the domain JSON. With no
        // matching entries it stays single and only gets its group name and positions. With n
        // entries, the group's section list is replaced by n copies, each with [index] set to its
        // own position, curInd 0 to n-1 and repeatLength n. For example, three entries give copies
        // 0, 1 and 2, each with repeatLength 3.
        if (metaSummaryObj == null) {
            throw new UIException("meta-json cannot be null");
        }

        if (metaSummaryObj.getSectionGroups() == null) {
            throw new UIException("SectionGroups cannot be null");
        }
        sgInd = 0;

        for (MZMetaSectionGroup sg : metaSummaryObj.getSectionGroups()) {
            sgInd = sgInd + 1;
            if (sg.getSections() == null)
                continue;
            secIndex = 0;

            for (MZMetaSection sec : sg.getSections()) {
                secIndex += 1;
                if (sec.getAttrs() != null && sec.getAttrs().size() > 0) {
                    HashMap<String, String> attrObjMap = MZDomainUtils.getAttrMap(sec.getAttrs());

                    if (attrObjMap.containsKey("repeatable") && attrObjMap.get("repeatable") != null && attrObjMap.get("repeatable").equalsIgnoreCase("Y")) {
                        if (attrObjMap.containsKey("mapModalKey")) {
                            int repeatSecLen = getRepeatableCountFromDomain(attrObjMap.get("mapModalKey"), currentDomJson);

                            if (repeatSecLen == 0) {
                                sec.setSectionGroupName(MZDomainUtils.getDispValue(sg.getLabel().getIntl(), 1));
                                sec.setSgIndex(sgInd);
                                sec.setSectionIndex(secIndex);
                            } else {
                                ArrayList<MZMetaSection> sectionsList = new ArrayList<>(repeatSecLen);

                                for (int i = 0; i < repeatSecLen; i++) {

                                    MZMetaSection section = updateMapModelKey(sec, i, currentDomJson);
                                    section.setSectionGroupName(MZDomainUtils.getDispValue(sg.getLabel().getIntl(), 1));
                                    section.setCurInd(i);
                                    section.setRepeatLength(repeatSecLen);
                                    section.setSgIndex(sgInd);
                                    section.setSectionIndex(secIndex);
                                    sectionsList.add(section);
                                }

                                sg.setSections(sectionsList);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Counts how many entries back a repeatable section by reading mapModalKey against the JSON; a
     * null key or any JSON error gives 0. A top-level key gives its array length. Otherwise the
     * key's form decides. "a[index].b" sums b's length across all elements of a. "a[2].b" reads b
     * inside element 2, and "a.b" reads b inside object a; these last two recurse into the child
     * when b is not found there directly.
     */
    private int getRepeatableCountFromDomain(String mapModalKey, String currentJson) {
        try {
            JSONObject currentObj = new JSONObject(currentJson);

            if (mapModalKey != null) {
                if (currentObj.has(mapModalKey)) {
                    try {
                        // A key that exists but does not hold an array throws JSONException, which
                        // is logged, and the method then returns 0.
                        JSONArray childArr = currentObj.getJSONArray(mapModalKey);

                        if (childArr != null) {
                            return childArr.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mapModalKey.contains("[index]")) {

                        // With "parties[index].contacts", where parties holds two elements with 2
                        // and 3 contacts, primKey is "parties", secKey is "contacts" and the
                        // result is 5. If any element lacks contacts, the exception reaches the
                        // outer catch and the whole count is 0.
                        String primKey = mapModalKey.substring(0, mapModalKey.indexOf("[index]"));

                        Log.e("primKey", primKey);
                        JSONArray childArr = currentObj.getJSONArray(primKey);
                        int result = 0;
                        int numOfItems = childArr.length();

                        for (int i = 0; i < numOfItems; i++) {
                            JSONObject jsonObject = childArr.getJSONObject(i);
                            String secKey = mapModalKey.substring(mapModalKey.indexOf("[index].") + "[index].".length(), mapModalKey.length());

                            Log.e("secKey", secKey);

                            JSONArray arr = jsonObject.getJSONArray(secKey);

                            int count = arr.length();

                            result += count;

                        }

                        return (result == 0) ? 0 : result;
                    } else if (mapModalKey.contains("[") && mapModalKey.contains("]") && mapModalKey.contains(".")) {
                        // For "parties[1].contacts" the index 1 sits between the brackets, and
                        // secKey starts two characters after "]" to skip "].". A non-numeric index
                        // is logged and element 0 is used. A missing or empty primary array falls
                        // through to 0.
                        int mapModelIndexStartBracket = mapModalKey.indexOf("[");
                        int mapModelIndexEndBracket = mapModalKey.indexOf("]");
                        String primKey = mapModalKey.substring(0, mapModalKey.indexOf("["));

                        if (currentObj.has(primKey)) {
                            JSONArray childArr = currentObj.getJSONArray(primKey);
                            int numOfItems = childArr.length();
                            if (numOfItems > 0) {
                                String secKey = mapModalKey.substring(mapModelIndexEndBracket + 2, mapModalKey.length());
                                int mapModelIndex = 0;
                                try {
                                    mapModelIndex = Integer.parseInt(mapModalKey.substring(mapModelIndexStartBracket + 1, mapModelIndexEndBracket).trim());

                                    Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");

                                } catch (Exception e) {
                                    Log.e("ERR3", "failed to convert " + mapModalKey.substring(mapModelIndexStartBracket + 1, mapModelIndexEndBracket).trim() + " to int");
                                }
                                JSONObject jsonObject = childArr.getJSONObject(mapModelIndex);

                                if (jsonObject.has(secKey)) {
                                    return jsonObject.getJSONArray(secKey).length();
                                } else {
                                    return getRepeatableCountFromDomain(secKey, jsonObject.toString());
                                }
                            }

                        }
                    } else if (mapModalKey.contains(".")) {
                        // For "customer.contacts", primKey is "customer" and secKey is "contacts".
                        // A non-array value counts as 0, and a secKey not found is looked up again
                        // inside customer. Deeper paths such as "a.b.c" are therefore resolved one
                        // level at a time.
                        String primKey = mapModalKey.substring(0, mapModalKey.indexOf("."));

                        Log.e("primKey for . ", primKey);

                        String secKey = mapModalKey.substring(mapModalKey.indexOf(".") + 1);
                        JSONObject jsonObject = currentObj.getJSONObject(primKey);

                        if (jsonObject.has(secKey)) {
                            if (jsonObject.get(secKey) instanceof JSONArray) { // only arrays are counted
                                return jsonObject.getJSONArray(secKey).length();
                            } else {
                                return 0;
                            }

                        } else {
                            return getRepeatableCountFromDomain(secKey, jsonObject.toString());
                        }
                    }
                }
            } else {
                return 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Copies the section through a Gson round trip and replaces every literal "[index]" anywhere
     * in its JSON. With index 2, a key "parties[index].code" becomes "parties[2].code". The
     * section passed in is left unchanged.
     */
    private MZMetaSection updateMapModelKey(MZMetaSection section, int index, String currentDomJson) {
        String result = new Gson().toJson(section);
        result = result.replace("[index]", "[" + index + "]");

        return new Gson().fromJson(result, MZMetaSection.class);
    }

    /**
     * System back on the first pager page releases the lock and leaves through the default
     * handling. On a later page it jumps to the first page. With no pager, the press is consumed
     * and nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (content_frag_pager != null) {
            if (content_frag_pager.getCurrentItem() == 0) {
                releaseLock();
                super.onBackPressed();
            } else {
                content_frag_pager.setCurrentItem(0);
            }
        }
    }

    /**
     * For a saved record, asks "/generate/pdf" to build the PDF, then downloads it through the
     * inherited DownloadAttachment task, using the generatedPdfName and pdfName of the first
     * returned item. A missing name makes getString throw, which is logged. A failed status lists
     * every message in a dialog.
     */
    private void printRegistrationAsPDF(){
        if(productRegistration != null && productRegistration.getId() != null){
            Bundle arguments = new Bundle();
            arguments.putString("entityId", productRegistration.getId() + "");
            arguments.putString("entityType", "ProductRegistration");
            arguments.putString("serviceUrl", "/generate/pdf");

            new PdfDownloadAsyncTaskPost(this, arguments, new PdfDownloadAsyncTaskListener() {
                @Override
                public void onDownloadCompleted(MizeResponse response) {
                    try {
                        if (response != null && response.getMeta() != null) {
                            Gson gson = new Gson();

                            if (response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                                if (response.getItems() != null) {
                                    String itemJsonStr = gson.toJson(response.getItems().get(0));
                                    JSONObject itemObj = new JSONObject(itemJsonStr);

                                    if(itemObj.getString("generatedPdfName") != null && itemObj.getString("pdfName") != null) {
                                        RegistrationTemplateActivity.this.new DownloadAttachment(itemObj.getString("generatedPdfName"), itemObj.getString("pdfName")).execute();
                                    }
                                }

                            } else {
                                setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                                    AppMessage message = response.getMeta().getAppMessages().get(i);
                                    errMsg += message.getShortDesc() + "\n";
                                }
                                CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, "", "Failed to Save", errMsg, "OK");
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    /**
     * Called from the lock-failure path in onCreate. The body is empty here, so a lock failure
     * changes no icon from this class.
     */
    public void updateEntityLockIcon(){

    }

    /**
     * Case-insensitive match on the cloud config's tenant code; false when the config or its code
     * is missing. The config is read on every call, so the result follows any later change in
     * CXBranding.
     */
    private boolean checkBlueStar(){
        if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
            return (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("bluestar"));
        }
        return false;
    }

    /**
     * Acts only on an OK result for the OTP request code; a cancelled OTP leaves the record
     * untouched. The checkBlueStar tenant stores the returned MOBILE_NUMBER in the customer
     * extension's extn03 value, creating the extension if needed, writes the JSON back and opens
     * the feedback dialog. Other tenants submit at once through
     * performFormSubmissionAfterFeedback. The result is always passed on to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OTP_REQUEST_INTENT_ID && resultCode == RESULT_OK) {
            boolean isVerified = data.getBooleanExtra("IS_OTP_VERIFIED", false);
            String mobileNumber = data.getStringExtra("MOBILE_NUMBER");

            if (checkBlueStar()) {
                try {
                    ProductRegistration registrationInfos = new Gson().fromJson(domObjJSonString, ProductRegistration.class);
                    if (registrationInfos != null && registrationInfos.getCustomer() != null) {
                        if (registrationInfos.getCustomer().getExtension() != null) {
                            registrationInfos.getCustomer().getExtension().setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                        } else {
                            EntityExtension extension = new EntityExtension();
                            extension.setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                            registrationInfos.getCustomer().setExtension(extension);
                        }
                    }

                    domObjJSonString = getGson().toJson(registrationInfos);

                    showUserFeedbackScreen();
                } catch (UIException e) {
                    e.printStackTrace();
                }
            } else {
                performFormSubmissionAfterFeedback();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the full-screen feedback dialog from the fieldList in the asset
     * customer_feedback_meta_registration.json. It creates one widget per field of type button,
     * textarea, textbutton, rating or signature, each tagged with its field, and skips any other
     * type. domUtils is reset to the current JSON first, so the widgets work on that record. The
     * back key and the close icon dismiss the dialog and wipe the entered feedback; touches
     * outside do nothing.
     */
    private void showUserFeedbackScreen() throws UIException {
        feedBackSubmitClicked = false;
        feedbackAlertDialog = new Dialog(RegistrationTemplateActivity.this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        View containerView = getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.details_dailog, null);

        TextView closeDialog = (TextView) containerView.findViewById(R.id.dialogCloseIcon);
        closeDialog.setTypeface(typeFace);
        closeDialog.setVisibility(View.VISIBLE);

        TextView heading = (TextView) containerView.findViewById(R.id.txtHeading);
        heading.setText("Thank You");
        feedbackAlertDialog.setContentView(containerView);

        feedbackContainer = (LinearLayout) feedbackAlertDialog.findViewById(com.selvimex.androidutils.R.id.dailogContainer);

        String domMetaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets(RegistrationTemplateActivity.this, "customer_feedback_meta_registration.json");
        domUtils = MZDomainUtils.getInstance(domObjJSonString);



        try {
            JSONObject jsonObject = new JSONObject(domMetaJsonStr);
            JSONArray fieldArray = jsonObject.getJSONArray("fieldList");

            List<MZMetaField> fieldList = new Gson().fromJson(fieldArray.toString(), new TypeToken<List<MZMetaField>>() {
            }.getType());
            MZMetaField field = null;

            for (int i = 0; i < fieldList.size(); i++) {
                field = fieldList.get(i);
                View viewObj;

                // The field type is lowercased before matching, so "Rating" and "rating" pick the
                // same widget.
                switch (field.getType().toLowerCase()) {
                    case "button":
                        viewObj = new MZButton(RegistrationTemplateActivity.this, field, domUtils).getView(26, buttonClickListener);
                        viewObj.setTag(field);
                        break;
                    case "textarea":
                        viewObj = new MZEditTextWithLable(RegistrationTemplateActivity.this, field, domUtils, null).getView(65, false);
                        viewObj.setTag(field);
                        break;
                    case "textbutton":
                        viewObj = new MZEditTextWithButton(RegistrationTemplateActivity.this, field, domUtils).getView(65);
                        viewObj.setTag(field);
                        break;
                    case "rating":
                        viewObj = new MZRatingView(RegistrationTemplateActivity.this, field, domUtils).getView(27);
                        viewObj.setTag(field);
                        break;
                    case "signature":
                        viewObj = new MZMetaSignatureView(RegistrationTemplateActivity.this, field, domUtils).getView(13);
                        viewObj.setTag(field);
                        break;
                    default:
                        viewObj = null;
                        break;
                }

                if (viewObj != null) {
                    feedbackContainer.addView(viewObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    feedbackAlertDialog.dismiss();

                    clearFeedbackData();
                    return true;
                }
                return false;
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackAlertDialog.dismiss();

                clearFeedbackData();
            }
        });

        feedbackAlertDialog.setCancelable(false);
        feedbackAlertDialog.setCanceledOnTouchOutside(false);
        feedbackAlertDialog.show();
    }

    /**
     * Any view tagged with an MZMetaField triggers the submit, but only while no submit is
     * pending. The flag stays set until a validation or save failure clears it.
     */
    @Override
    public void performButtonClick(View view) {
        if(view != null && view.getTag() != null && view.getTag() instanceof MZMetaField && !feedBackSubmitClicked){
            feedBackSubmitClicked = true;

            performFormSubmissionAfterFeedback();
        }
    }

    /**
     * Final submit after the OTP screen or the feedback dialog. The status step matches
     * submitRegistrationInfo. The feedback checks require a rating in extn01Long that is neither
     * null nor 0, a customer signature attachment, remarks in extn14Value when the rating is below
     * 3, and a well-formed email in extn11Value when one is given. For example, rating 2 with
     * blank remarks adds "Please enter Customer remarks". Errors are joined line by line and
     * shown, and the guard is released.
     */
    private void performFormSubmissionAfterFeedback() {
        try {
            ProductRegistration registrationInfo = new Gson().fromJson(domObjJSonString, ProductRegistration.class);

            if (registrationInfo != null && registrationInfo.getStatusCode() != null) {
                if (AccessControlManager.getInstance().isFeatureIncluded(RegistrationTemplateActivity.this, "FEATURE_TRIMBLE_CLIENT")) {
                    registrationInfo.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE_TRIMBLE);
                } else {
                    registrationInfo.setRegistrationSource(RegistrationConstants.REGISTRATION_SOURCE);
                    registrationInfo.setEntitySource(RegistrationConstants.REGISTRATION_SOURCE);
                }


                if (registrationInfo.getStatusCode().equalsIgnoreCase("Draft")) {
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null
                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                        registrationInfo.setStatusCode("Pending");
                    } else {
                        registrationInfo.setStatusCode("Registered");
                    }

                } else if (registrationInfo.getStatusCode().equalsIgnoreCase("NeedInfo")) {
                    registrationInfo.setStatusCode("Pending");
                } else if (registrationInfo.getStatusCode().equalsIgnoreCase("Stolen")) {
                    registrationInfo.setStatusCode("Registered");
                } else if (registrationInfo.getStatusCode().equalsIgnoreCase("Replaced")) {
                    registrationInfo.setStatusCode("Registered");
                }
            }

            if (registrationInfo != null) {
                long rating;
                String comment;
                boolean isFormValid = true;


                StringBuilder errBuilder = new StringBuilder();
                if (registrationInfo.getExtension() != null && (registrationInfo.getExtension().getExtn01Long() == null || registrationInfo.getExtension().getExtn01Long() == 0)) {
                    isFormValid = false;
                    rating = 0;
                    errBuilder.append("Rating is required");
                } else {
                    rating = registrationInfo.getExtension().getExtn01Long();
                }

                if (!CommonUtilities.getInstance().isSignatureAttached(registrationInfo.getAttachments())) {
                    if (errBuilder.toString().trim().isEmpty()) {
                        errBuilder.append("Please enter Customer Signature");
                    } else {
                        errBuilder.append("\nPlease enter Customer Signature");
                    }

                    isFormValid = false;
                }

                if (registrationInfo.getExtension() != null && registrationInfo.getExtension().getExtn14Value() != null) {
                    comment = registrationInfo.getExtension().getExtn14Value().trim();
                } else {
                    comment = "";
                }

                // A rating of 0 from a failed rating check also counts as below 3, so a missing
                // rating with no remarks reports both errors.
                if (rating < 3 && (comment == null || comment.isEmpty())) {
                    if (errBuilder.toString().trim().isEmpty()) {
                        errBuilder.append("Please enter Customer remarks");
                    } else {
                        errBuilder.append("\nPlease enter Customer remarks");
                    }

                    isFormValid = false;
                }

                if (registrationInfo != null && registrationInfo.getExtension() != null && registrationInfo.getExtension().getExtn11Value() != null && !registrationInfo.getExtension().getExtn11Value().isEmpty() && !Utils.getInstance().isValidEmail(registrationInfo.getExtension().getExtn11Value())) {

                    if (errBuilder.toString().trim().isEmpty()) {
                        errBuilder.append("Please enter valid email");
                    } else {
                        errBuilder.append("\nPlease enter valid email");
                    }

                    isFormValid = false;
                }

                // The save uses the mode "submit", so success shows register_success unless the
                // client is csmd.
                if (isFormValid) {
                    saveRegistrationInfo(new Gson().toJson(registrationInfo), "submit");
                } else {
                    if(!(errBuilder.toString().isEmpty())){
                        CommonUtilities.getInstance().showDialog(RegistrationTemplateActivity.this, null, "Error..!", errBuilder.toString().trim(), "Ok");
                    }
                    feedBackSubmitClicked = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wipes rating, remarks, email, feedback code and the signature attachment from the working
     * JSON, so reopening the dialog starts empty. A record without an extension is left unchanged.
     */
    private void clearFeedbackData() {
        ProductRegistration registrationInfo = getGson().fromJson(domObjJSonString, ProductRegistration.class);

        if (registrationInfo != null && registrationInfo.getExtension() != null) {

            EntityExtension entityExtension = registrationInfo.getExtension();
            entityExtension.setExtn01Long(null);
            entityExtension.setExtn14Value(null);
            entityExtension.setExtn11Value(null);
            List<EntityAttachment> attachments = registrationInfo.getAttachments();
            CommonUtilities.getInstance().removeSignature(attachments);
            entityExtension.setExtn13Code(null); // null the feedback value on Feedback screen
            domObjJSonString = getGson().toJson(registrationInfo);
        }
    }

}
