/*
 * Edits or displays one inspection form, which travels as a JSON string shared with the
 * MZDataController singleton and with the inherited edit-screen state. onCreate parses that
 * string, settles the screen mode from intent extras, the form status and the user's roles,
 * records the form in recents and, in edit mode, takes an entity lock. The options menu is built
 * in layered passes: role configuration or privileges first, then tenant, connectivity and lock
 * rules. Each selected action sends the form through InspectionActionHandler. On success the
 * returned form is trimmed, the meta template is expanded for repeatable sections, both are
 * written back to MZDataController, and the activity restarts itself with REFRESH set. For one
 * client, approval runs an OTP screen, then a feedback dialog with signature upload, then a save
 * with status Approved.
 */
package com.selvimex.pdi.meta.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.EntityLockListener;
import com.selvimex.common.InspConstants;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.MZStyleUtils;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.common.UIException;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.contact.ContactHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.meta.common.InspectionMetaUtils;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SB_NAME, MODE, domObjJSonString, entityId, entityStatus, the entity lock fields and helpers such
 * as updateAndReloadUI, removeObjectFromJson, createErrorMsgMap, getCurSelectedItem and getGson
 * are not declared here and come from the generic edit screen. This subclass decides the mode and
 * the menu, builds the request for each action, and rebuilds or restarts the screen from the
 * response.
 */
public class InspectionEditActivity extends MZActivity_Edit_SO {
    /**
     * Section groups of the meta template after the last updateMetaTemplate call. Each success
     * path serializes them into MZDataController just before the screen restarts, so the stored
     * groups match the saved form's repeatable entries.
     */
    MZMetaSectionGroup[] updSGArr = null;
    /**
     * Parsed working copy of the form. Nothing keeps it in step with domObjJSonString
     * automatically. Copy, the OTP result and onBackPressed re-parse the string, while approve,
     * delete, quote, SO, claim and print read this field as it stands.
     */
    private InspectionForm inspectionForm;
    /**
     * Set from the REFRESH extra, which every self-restart passes as true. When it is set,
     * onCreate publishes the parsed form to MainActivity and skips the entity-lock step entirely.
     */
    private boolean isRefreshed = false;
    /**
     * Signature preview inside the feedback dialog. It is assigned only in showUserFeedbackScreen,
     * so updateSignature and the Glide load after upload depend on that dialog having been built
     * first.
     */
    private ImageView imgSignature;
    /**
     * Last value from the rating bar, and 0 after the clear link. Completion needs at least 1. The
     * value is stored as a long, so a 3.5 rating is saved as 3.
     */
    public float starRating;
    /**
     * Collects feedback validation messages. The first is appended bare and each later one with a
     * leading newline, so the shown text never starts with an empty line.
     */
    StringBuilder errorMsg;
    /**
     * Second alternate-email field. It is assigned only when the add button inflates the extra
     * row, and it stays null if the user never adds one.
     */
    EditText altEmail2;
    /**
     * Spinner for the running service call. showProcessDialog replaces it and closeProcessDialog
     * dismisses and clears it.
     */
    ProgressDialog optionProcessDialog = null;
    /**
     * Full form definition held aside while EXCLUDE_FORMDEF_FORNAV is on. It is loaded in
     * onCreate, replaced from each trimmed response, and put back on the form before saving,
     * submitting or leaving the screen.
     */
    private FormDefinition formDefinition;
    /**
     * Indicator that updateEntityLockIcon makes visible while another user holds the lock on this
     * form.
     */
    public TextView entityLockIconText;
    private MenuItem item_offline_complete;
    private MenuItem item_offline_notComplete;
    private OfflineDataHelper offlineXrefDataHelper;
    /**
     * Shared Gson instance used by the form-definition parse in onCreate and by
     * updateSuccessResponse; most other paths create their own.
     */
    private Gson gson = new Gson();
    private String importToModalKey;
    /**
     * Request code for the OTP screen, matched in onActivityResult. The signature screen uses the
     * literal 2017 instead.
     */
    final int OTP_REQUEST_INTENT_ID = 2448;

    /**
     * Order matters here. SB_NAME, the form JSON and MODE are settled before super.onCreate, and
     * anything needing views (the lock indicator) comes after it. MODE is decided in steps that
     * overwrite each other: the MODE extra, then IS_NEW, then the form status, then view-only
     * roles. A lock failure can still switch the screen to view mode later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keys the recents entry, the meta storage name (storage name plus _META_JSON) that every
        // reload reads, and the SB_FORMS test in onCreateOptionsMenu.
        SB_NAME = "SB_INSPECTION";
        // The form comes from the MZDataController singleton, not from the intent. Whoever starts
        // this screen, including the save, copy and complete paths below, must store it there
        // first.
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        // Gson returns null for a null string, so inspectionForm can be null here. The later steps
        // check it before use.
        inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
        // getExtras() is dereferenced directly, so the starting intent must carry extras. A
        // missing MODE reads as 0 and a missing REFRESH as false.
        MODE = getIntent().getExtras().getInt("MODE");
        isRefreshed = getIntent().getExtras().getBoolean("REFRESH");
        // reopened after a save: the saved form is the module's form (Approve's OTP step reads its id there)
        if (isRefreshed) MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
        // IS_NEW forces new mode whatever the MODE extra says. The copy action passes true and
        // every self-restart passes false.
        boolean isNew = getIntent().getBooleanExtra("IS_NEW", false);
        if (isNew) {
            MODE = Constants.NEW_MODE_CONSTATNT;
        }
        // only draft and need-info forms stay editable
        if (MODE != Constants.NEW_MODE_CONSTATNT) {
            // This applies only when the mode is not new. Status Draft or NeedInfo, in any letter
            // case, gives edit mode; any other non-null status gives view mode. A null form or
            // null status also gives edit mode. Example: a Pending form opens read-only.
            if (inspectionForm != null && inspectionForm.getInspectionStatus() != null && !inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft") && !inspectionForm.getInspectionStatus().equalsIgnoreCase("NeedInfo")) {
                MODE = Constants.VIEW_MODE_CONSTATNT;
            } else {
                MODE = Constants.EDIT_MODE_CONSTATNT;
            }
        }
        // Branding is parsed into the static MZStyleUtils.componentStyle, so it applies to
        // everything that reads that field, not only this screen.
        String brandingJsonStr = getIntent().getStringExtra("BRANDING_JSON");
        MZStyleUtils.componentStyle = new Gson().fromJson(brandingJsonStr, ComponentStyle.class);
        if (inspectionForm != null) {
            // entityStatus holds the display name looked up in the InspectionStatus catalog, while
            // the raw status code stays on the form.
            entityId = inspectionForm.getInspectionCode();
            entityStatus = CatalogUtils.getInstance().getNameFromCatalog(InspectionEditActivity.this, "InspectionStatus", inspectionForm.getInspectionStatus());
            //saving form to recents in DB
            // if inspection code is null, dont add to recents
            if (inspectionForm.getInspectionCode()!=null && !inspectionForm.getInspectionCode().isEmpty()) {
                OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                // The raw JSON is stored with the view action code and the form's created and
                // updated dates. A form without an inspection code is never added.
                offlineDataHelper.saveOrUpdateToRecents(InspectionEditActivity.this, inspectionForm.getInspectionCode() + "", SB_NAME, OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, inspectionForm.getCreatedDate(), inspectionForm.getUpdatedDate());
            }
        }

        // The organization-type lookup runs only while the ContactHandler cache is empty. The list
        // callback fills the cache and the response-only callback does nothing, so later opens
        // skip the call once the list is stored.
        if (ContactHandler.getInstance().getUserOrganizationTypeXrefResultList() == null) {
            EntityXrefListener entityXrefListener = new EntityXrefListener() {
                @Override
                public void onEntityXrefCompleted(List<EntityXRefResult> entityXRefResultsList) {
                    ContactHandler.getInstance().setUserOrganizationTypeXrefValues(entityXRefResultsList);
                }

                @Override
                public void onEntityXrefCompleted(MizeResponse mizeResponse) {
                }
            };
            ContactHandler.getInstance().doXrefServiceforUserOrganizationTypeValues(InspectionEditActivity.this, entityXrefListener);
        }

        // This check runs after the status rules, so it overrides them, including new mode. A user
        // with any view-only role gets a read-only screen even for a new form.
        if (AccessControlManager.getInstance().isUserRoleExist(InspectionEditActivity.this, Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES))) {
            MODE = Constants.VIEW_MODE_CONSTATNT;
        }

        // MODE and the form JSON are settled for the first build by now. The lock indicator is
        // looked up only after this call, once the layout exists.
        super.onCreate(savedInstanceState);
        entityLockIconText = (TextView) findViewById(R.id.entityLockIconText);
        // With this feature on, the full definition is kept separately from the form.
        // setFormCodeAndVersionValues and onBackPressed put it back on the form before it leaves
        // this screen.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "EXCLUDE_FORMDEF_FORNAV")) {
            String formDefData = MZDataController.getInstance().getFormDefn();
            formDefinition = gson.fromJson(formDefData, FormDefinition.class);
        }
        // Locking happens only on the first open in edit mode. A refreshed instance skips it, and
        // view and new modes never lock.
        if (inspectionForm != null && MODE == Constants.EDIT_MODE_CONSTATNT && !isRefreshed) {
            // Acquire Entity Lock
            if (inspectionForm != null && inspectionForm.getEntityLockInfo() != null && inspectionForm.getEntityLockInfo().getLockToken() != null && !inspectionForm.getEntityLockInfo().getLockToken().trim().isEmpty()) {
                // A form that already carries a non-blank lock token is treated as locked by this
                // user. The token and lock info are reused and no lock request is sent.
                isSelfAcquiredEntityLock = true;
                entityLockedToken = inspectionForm.getEntityLockInfo().getLockToken();
                entityLockInfo = inspectionForm.getEntityLockInfo();
            } else {
                // The lock request is asynchronous. The screen is already built in edit mode when
                // it starts, and the callbacks below adjust the mode, menu and indicator
                // afterwards.
                PerformEntityLock.getInstance().acquireLock(InspectionEditActivity.this, inspectionForm.getId() + "", inspectionForm.getFormCategory(), inspectionForm.getInspectionCode(), inspectionForm.getInspectionStatus(), new EntityLockListener() {
                    @Override
                    public void onLockSuccess(EntityLock entityLock) {
                        // The form is re-parsed from the JSON string, stamped with the new lock
                        // and written back. onBackPressed re-parses that string, finds the token
                        // and releases the lock.
                        isSelfAcquiredEntityLock = true;
                        entityLockedToken = entityLock.getLockToken();
                        inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
                        inspectionForm.setEntityLockInfo(entityLock);
                        domObjJSonString = new Gson().toJson(inspectionForm);
                        updateEntityLockIcon();
                    }

                    @Override
                    public void onLockFailure(String msg) {
                        // Another holder keeps the lock. The user is told, the screen drops to
                        // view mode and is rebuilt from the stored meta summary at page 0, and the
                        // menu is rebuilt. With ENABLE_ENTITY_LOCK on and no role configuration,
                        // that rebuild hides save, submit and delete.
                        CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", getResources().getString(R.string.lock_failed_heading), msg, "OK");
                        isOutsideEntityLock = true;
                        // updating mode
                        MODE = Constants.VIEW_MODE_CONSTATNT;
                        // invoke UI
                        updateAndReloadUI(domObjJSonString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                        invalidateOptionsMenu();
                        updateEntityLockIcon();
                    }
                });
            }
        }
    }

    /**
     * Reads the inherited isOutsideEntityLock flag. It is called after each lock outcome so the
     * indicator matches the flag.
     */
    public void updateEntityLockIcon() {
        if (isOutsideEntityLock) {
            entityLockIconText.setVisibility(View.VISIBLE);
        } else {
            entityLockIconText.setVisibility(View.GONE);
        }
    }

    // Override option menu listeners

    private void displayLocaleLabelsForOptionsMenu(Menu menu) {
        // Uses the insp_* ids, so it fits only the menu inflated from inspection_action_menu. Each
        // title comes from the localization helper, with the second resource as fallback text when
        // no localized label exists.
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_approve = menu.findItem(R.id.insp_approve);
        MenuItem item_needinfo = menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject = menu.findItem(R.id.insp_reject);
        MenuItem item_completed = menu.findItem(R.id.insp_completed);

        item_save.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.Label_Save, R.string.Save));
        item_submit.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.Label_Submit, R.string.submit));
        item_copy.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_COPY, R.string.copy));
        item_delete.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_DELETE, R.string.delete));
        item_approve.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.Label_Approve, R.string.approved));
        item_needinfo.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.LOCALE_LABEL_NEED_INFO, R.string.needinfo));
        item_reject.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.Label_Reject, R.string.reject));
        item_completed.setTitle(LocalizationHelper.getInstance().getLocaleString(this, R.string.Label_Completed, R.string.completed));

    }

    /**
     * Visibility is set in passes, and the last setVisible for an item wins. The order is: the
     * role-configuration or privilege pass, then tenant and feature rules (only without role
     * configuration), then the offline pass, then the lock pass, and last a tenant pass that hides
     * most actions. Changing an early pass has no effect on items a later pass also sets.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This client uses its own menu resource and visibility method and returns before any of
        // the passes below. That menu is not cleared before inflating.
        if (Utils.getInstance().isAClient("bluestar")) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.bs_insp_menu, menu);
            enableBlueStarMenuOptions(menu);
            return true;
        }
        // Empties the menu before inflating, so the items below appear once even if the menu
        // already held entries.
        menu.clear();
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.inspection_action_menu, menu);
        MenuItem item_download = menu.findItem(R.id.insp_download);
        MenuItem item_filterPrint = menu.findItem(R.id.insp_printFilterForm);
        MenuItem print_full_form = menu.findItem(R.id.insp_printFullForm);
        MenuItem item_printPDF = menu.findItem(R.id.insp_printPdf);
        MenuItem printBlankPdf = menu.findItem(R.id.insp_printBlankPdf);
        MenuItem item_createQuote = menu.findItem(R.id.insp_createQuote);
        MenuItem item_createSO = menu.findItem(R.id.insp_createSO);
        MenuItem item_createClaim = menu.findItem(R.id.insp_createClaim);
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_inspect = menu.findItem(R.id.insp_inspectItem);
        MenuItem item_needInfo=menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject=menu.findItem(R.id.insp_reject);
        // Titles are localized before visibility is decided. Nothing later in this method changes
        // a title, only visibility.
        displayLocaleLabelsForOptionsMenu(menu);

        // When a role-configuration JSON exists, the status-function methods decide visibility;
        // without it the privilege checks run. SB_NAME picks the PDI or inspection variant of
        // each.
        String menuOptionsRolesJson = Utils.getInstance().getMenuOptionsRolesJson(this);
        if (SB_NAME.equalsIgnoreCase("SB_FORMS")) {
            if (menuOptionsRolesJson != null) {
                enablePDIOptionMenusBasedOnFunctions(menu);
            } else {
                checkPrivilegesForPDI(menu);
            }
        } else {
            if (menuOptionsRolesJson != null) {
                enableInspOptionMenusBasedOnFunctions(menu);
            } else {
                checkPrivilegesForInspection(menu);
            }
        }

        // The feature, tenant and print rules below apply only without role configuration. With
        // role configuration, the function-based methods have already set these items and only the
        // offline and final tenant passes change them.
        if (menuOptionsRolesJson == null) {
            // With the entity-lock feature on and the lock held by someone else, delete, save and
            // submit are hidden for a saved form, matching the view mode that the lock failure
            // switched to.
            if (inspectionForm != null && inspectionForm.getId() != null && String.valueOf(inspectionForm.getId()) != null && AccessControlManager.getInstance().isFeatureIncluded(this, "ENABLE_ENTITY_LOCK") && isOutsideEntityLock) {
                item_delete.setVisible(false);
                item_save.setVisible(false);
                item_submit.setVisible(false);
            }

            if (inspectionForm != null && inspectionForm.getId() != null) {
                // PDF printing needs both the feature and a live connection. Download is hidden in
                // both branches.
                if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_PRINT_PDF") && ConnectionManager.getInstance().isInternetAvailable(this)) {
                    item_download.setVisible(false);
                    item_printPDF.setVisible(true);
                    print_full_form.setVisible(true);
                    printBlankPdf.setVisible(true);
                } else {
                    item_download.setVisible(false);
                    item_printPDF.setVisible(false);
                    print_full_form.setVisible(false);
                    printBlankPdf.setVisible(false);
                }

                // quote, SO and claim creation only for saved forms of the inspection source
                if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION") && InspConstants.IS_IT_IN_EDIT_MODE) {
                    // These tenant rules cover a saved form in edit mode from the inspection
                    // source. One tenant hides the three creation actions. A second tenant also
                    // hides delete, download and copy. A third additionally hides print variants,
                    // reject and need info. Any other tenant code changes nothing here, and with
                    // no tenant configuration at all the creation actions are shown.
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
                        if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                            item_createQuote.setVisible(false);
                            item_createSO.setVisible(false);
                            item_createClaim.setVisible(false);
                        } else if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                            item_delete.setVisible(false);
                            item_download.setVisible(false);
                            item_copy.setVisible(false);
                            item_createQuote.setVisible(false);
                            item_createSO.setVisible(false);
                            item_createClaim.setVisible(false);
                        } else {
                            if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                                item_delete.setVisible(false);
                                item_download.setVisible(false);
                                item_copy.setVisible(false);
                                item_createQuote.setVisible(false);
                                item_createSO.setVisible(false);
                                item_createClaim.setVisible(false);
                                print_full_form.setVisible(false);//for bluestar hiding print options
                                printBlankPdf.setVisible(false);//for bluestar hiding print options
                                item_filterPrint.setVisible(false);//for bluestar hiding print options
                                item_reject.setVisible(false);
                                item_needInfo.setVisible(false);
                            }
                        }
                    } else {
                        item_createQuote.setVisible(true);
                        item_createSO.setVisible(true);
                        item_createClaim.setVisible(true);
                    }
                } else {
                    item_createQuote.setVisible(false);
                    item_createSO.setVisible(false);
                    item_createClaim.setVisible(false);
                }
                // Filtered print is offered for any saved form of the inspection source, whether
                // or not it is in edit mode, unless a later pass hides it.
                if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")) {
                    item_filterPrint.setVisible(true);
                }

            } else {
                // Unsaved form: nothing can be printed or created from it yet. Two tenants also
                // lose submit, copy and inspect.
                item_download.setVisible(false);
                item_filterPrint.setVisible(false);
                print_full_form.setVisible(false);
                item_printPDF.setVisible(false);
                printBlankPdf.setVisible(false);
                item_createQuote.setVisible(false);
                item_createSO.setVisible(false);
                item_createClaim.setVisible(false);

                if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
                    if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                        item_submit.setVisible(false);
                        item_copy.setVisible(false);
                        item_inspect.setVisible(false);
                    }
                    if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                        item_submit.setVisible(false);
                        item_copy.setVisible(false);
                        item_inspect.setVisible(false);
                    }
                }
            }
        }
        // Offline, every server action is hidden, overriding the passes above. Save stays, because
        // the save action writes the form to the local database when there is no connection.
        if (!ConnectionManager.getInstance().isInternetAvailable(this)) {
            item_download.setVisible(false);
            item_filterPrint.setVisible(false);
            print_full_form.setVisible(false);
            item_printPDF.setVisible(false);
            printBlankPdf.setVisible(false);
            item_createQuote.setVisible(false);
            item_createSO.setVisible(false);
            item_createClaim.setVisible(false);
            item_submit.setVisible(false);
            item_delete.setVisible(false);
            item_delete.setVisible(false);
            item_copy.setVisible(false);
        }
        if (AccessControlManager.getInstance().isFeatureIncluded(InspectionEditActivity.this, "ENABLE_ENTITY_LOCK")) {
            hideMenuItemsForLockedEntity(menu);
        }

        // This runs whatever the role configuration says, and last among the tenant rules. For
        // this tenant these items end hidden even if an earlier pass showed them.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
            item_delete.setVisible(false);
            item_download.setVisible(false);
            item_copy.setVisible(false);
            item_createQuote.setVisible(false);
            item_createSO.setVisible(false);
            item_createClaim.setVisible(false);
            print_full_form.setVisible(false);//for bluestar hiding print options
            printBlankPdf.setVisible(false);//for bluestar hiding print options
            item_filterPrint.setVisible(false);//for bluestar hiding print options
            item_reject.setVisible(false);
            item_needInfo.setVisible(false);
            item_inspect.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    //bluestar Blue Star Functionality
    private void enableBlueStarMenuOptions(Menu menu) {
        // Works on the alternative menu's ids (saveItem, submit, approve, printPdf). It only
        // switches items on, except in the offline block; any item it does not touch keeps the
        // visibility from the menu resource. Editing actions need no view-only role and no lock
        // held elsewhere, and the lock flag is read from MainActivity rather than this activity.
        MenuItem item_save = menu.findItem(R.id.saveItem);
        MenuItem item_submit = menu.findItem(R.id.submit);
        MenuItem item_approve = menu.findItem(R.id.approve);
        MenuItem item_printPDF = menu.findItem(R.id.printPdf);
        boolean readOnly = AccessControlManager.getInstance().isUserRoleExist(InspectionSpecs.getActivityInstance(), Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES));
        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            // Draft forms get save and submit. Example: a user without a view-only role, on a
            // Pending form, sees approve, and also save when isAdmin is true.
            if (!readOnly && !MainActivity.getMainActivityInstance().isOutsideEntityLock && inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft")) {
                item_save.setVisible(true);
                item_submit.setVisible(true);
            }
            // pending forms: admins may still save, everyone with access may approve
            if (!readOnly && !MainActivity.getMainActivityInstance().isOutsideEntityLock && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
                if (isAdmin()) {
                    item_save.setVisible(true);
                }
                item_approve.setVisible(true);
            }
            // Print shows for any known status, including for read-only users and locked forms,
            // until the offline block hides it.
            item_printPDF.setVisible(true);
        }
        // Offline hides approve, submit and print but not save, which then stores the form
        // locally.
        if (!ConnectionManager.getInstance().isInternetAvailable(this)) {
            item_approve.setVisible(false);
            item_submit.setVisible(false);
            item_printPDF.setVisible(false);
        }
    }

    /**
     * Admin means the user's group for SB_INSPECTION is named company, compared ignoring case.
     */
    private boolean isAdmin() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("company");
    }

    /**
     * Runs super first, then strips the form JSON through removeObjectFromJson before any action
     * reads it; an unparsable string is left as it was. Both menu resources are handled, so save,
     * submit, approve and print match either id. Each handled action returns true, including when
     * it does nothing for an unsaved form. Unknown ids return false.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        // Re-arms the feedback dialog's tap guard, so a later completion attempt starts clean.
        feedBackSubmitClicked = false;
        try {
            JSONObject json_obj = new JSONObject(domObjJSonString);
            domObjJSonString = removeObjectFromJson(json_obj, "").toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (item.getItemId() == R.id.insp_saveItem || item.getItemId() == R.id.saveItem) {
            // Serial numbering rewrites domObjJSonString before it is parsed for sending, so the
            // numbering is in both the payload and the kept JSON.
            setSKUEquipmentSerial();
            if (domObjJSonString != null) {
                // hit the inspection service to save inspection form.
                AsyncTaskListener listener = new AsyncTaskListener() {

                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int step) {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        try {
                            if (mizeResponse != null && mizeResponse.getMeta() != null) {
                                Gson gson = new Gson();
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    // Marks the shared list fragment as having no unsaved edits
                                    // once the server has accepted the form.
                                    ExpandableListFragment.isEdited = false;
                                    if (mizeResponse.getItems() != null) {
                                        // The first item is the saved form. The Gson round trip
                                        // turns the generic response item into an InspectionForm.
                                        String resInspectionForm = gson.toJson(mizeResponse.getItems().get(0));
                                        InspectionForm resInspectionFormObj = new Gson().fromJson(resInspectionForm, InspectionForm.class);
                                        // The trimmed form drives both the meta expansion and the
                                        // controller copy. The restarted instance reads that copy
                                        // in onCreate.
                                        final InspectionForm finalResInspectionForm = excludeFormDefAndUdateRequiredValuesForSummary(resInspectionFormObj);
                                        updateMetaTemplate(gson.toJson(finalResInspectionForm), InspectionSpecs.getInstance().inspectionMetaSummaryObj);
                                        MZDataController.getInstance().setDomObjJSonString(gson.toJson(finalResInspectionForm));
                                        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
                                        // display success dialog.
                                        String errMsg = "";
                                        if (mizeResponse.getMeta().getAppMessages() != null) {
                                            // Only messages with this specific code are shown, and
                                            // the last one wins. Example: description X and code
                                            // F-12 give X, a newline, then F-12 Saved
                                            // successfully.
                                            for (AppMessage appMessage : mizeResponse.getMeta().getAppMessages()) {
                                                if (appMessage.getCode().equalsIgnoreCase("SysproError")) {
                                                    errMsg = appMessage.getShortDesc();
                                                }
                                            }
                                        }
                                        String msgStr;
                                        if (errMsg != null && errMsg.trim().length() > 0) {
                                            msgStr = errMsg + "\n" + finalResInspectionForm.getInspectionCode() + " Saved successfully";
                                        } else {
                                            msgStr = finalResInspectionForm.getInspectionCode() + " Saved successfully";
                                        }
                                        CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, null, "Info", msgStr, "Ok", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // reopen this screen with the saved form
                                                Intent intent = new Intent(InspectionEditActivity.this, InspectionEditActivity.class);
                                                // Starts from this screen's own extras (MODE,
                                                // REFRESH, BRANDING_JSON and the rest) and then
                                                // overrides those that must change.
                                                intent.putExtras(getIntent().getExtras());
                                                String metajson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(InspectionEditActivity.this, "support_service_entity_domain.json");
                                                intent.putExtra("TEMPLATE_JSON_OBJ", metajson);
                                                intent.putExtra("IS_NEW", false);
                                                // A Pending result reopens read-only. Otherwise the
                                                // selected page index is carried over, shifted down
                                                // by 2 for a new form when it is above 4. Example:
                                                // index 6 becomes 4 and index 3 stays 3. Edit mode
                                                // is set either way.
                                                if (finalResInspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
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
                                                intent.putExtra("MODE", MODE);
                                                intent.putExtra("STATUS_CODE", finalResInspectionForm.getInspectionStatus());
                                                intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
                                                // REFRESH makes the new instance skip lock
                                                // acquisition and publish the form to MainActivity.
                                                intent.putExtra("REFRESH", true);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                } else {
                                    // Each message's short description becomes one line. Example:
                                    // two messages A and B give A, a newline, B, a newline.
                                    setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                    String errMsg = "";
                                    for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                        errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                    }
                                    CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");

                                    // If the failed response still carries the form, the screen is
                                    // rebuilt from it with the stored meta summary, starting at
                                    // the first page.
                                    if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                        String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                        if (inspectionFormJSONString!=null) {
                                            InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                            if (inspectionObj != null) {
                                                updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // do dismiss of progress dialog
                            closeProcessDialog();
                        }
                    }
                };
                try {
                    // This local variable shadows the field. The full form definition is put back
                    // on it before sending, so the server gets the complete definition and not the
                    // stub.
                    InspectionForm inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
                    inspectionForm = setFormCodeAndVersionValues(inspectionForm);
                    // Online, a spinner is shown and the handler saves with the listener. The
                    // listener's finally block closes the spinner on every outcome, including an
                    // exception inside it.
                    if (ConnectionManager.getInstance().isInternetAvailable(InspectionSpecs.getActivityInstance())) {
                        if (inspectionForm != null && inspectionForm.getId() != null) {
                            // update inspection form
                            showProcessDialog();
                            InspectionActionHandler.getInstance().saveInspectionForm(inspectionForm, true, listener);
                        } else {
                            // create new inspection form
                            showProcessDialog();
                            InspectionActionHandler.getInstance().saveInspectionForm(inspectionForm, true, listener);
                        }
                    } else {
                        // offline: keep the form in the local db
                        InspectionForm[] forms = {inspectionForm};
                        // This path has no spinner, no listener and no restart; the screen stays
                        // as it is after the form is stored locally.
                        MainActivity.getMainActivityInstance().saveFormToDB(forms, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }

        if (item.getItemId() == R.id.insp_submit || item.getItemId() == R.id.submit) {
            // Submit has no connectivity check of its own. Both menus hide submit offline, so it
            // is reached only when the menu showed it.
            setSKUEquipmentSerial();
            if (domObjJSonString != null) {
                // hit the inspection service to submit inspection form.
                AsyncTaskListener listener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int step) {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        try {
                            if (mizeResponse != null && mizeResponse.getMeta() != null) {
                                Gson gson = new Gson();
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                    ExpandableListFragment.isEdited = false;
                                    // Shares updateSuccessResponse with inspect, quote, SO and
                                    // claim. The passed text is appended to the inspection code in
                                    // the success dialog.
                                    updateSuccessResponse(mizeResponse, " Submitted successfully");
                                } else {
                                    setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                    String errMsg = "";
                                    for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                        errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                    }
                                    CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");
                                    if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                        String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                        if (inspectionFormJSONString!=null) {
                                            InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                            if (inspectionObj != null) {
                                                updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeProcessDialog();
                        }
                    }

                };
                try {
                    InspectionForm inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
                    // As in save, the kept full definition goes back on the form before sending.
                    inspectionForm = setFormCodeAndVersionValues(inspectionForm);
                    if (inspectionForm != null && inspectionForm.getId() != null) {
                        // update inspection form
                        showProcessDialog();
                        InspectionActionHandler.getInstance().submitInspectionForm(inspectionForm, true, listener);
                    } else {
                        // new inspection form
                        showProcessDialog();
                        InspectionActionHandler.getInstance().submitInspectionForm(inspectionForm, true, listener);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }
        if (item.getItemId() == R.id.insp_inspectItem) {
            // Unlike save and submit, this path sends the parsed form without calling
            // setFormCodeAndVersionValues first. Its success dialog reports Saved successfully.
            setSKUEquipmentSerial();
            if (domObjJSonString != null) {
                AsyncTaskListener listener = new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int step) {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        try {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                ExpandableListFragment.isEdited = false;
                                updateSuccessResponse(mizeResponse, " Saved successfully");
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                }
                                CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");
                                if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                    String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                    if (inspectionFormJSONString!=null) {
                                        InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                        if (inspectionObj != null) {
                                            updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                        }
                                    }
                                }
                            }
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeProcessDialog();
                        }
                    }
                };
                try {
                    InspectionForm inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
                    if (inspectionForm != null && inspectionForm.getId() != null) {
                        // update inspection form
                        showProcessDialog();
                        InspectionActionHandler.getInstance().doInspection(inspectionForm, true, listener);
                    } else {
                        // create new inspection form
                        showProcessDialog();
                        InspectionActionHandler.getInstance().doInspection(inspectionForm, true, listener);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }
        else if (item.getItemId() == R.id.insp_copy) {
            // These static flags are shared with the rest of the module and stay set after this
            // screen closes: copy and new are turned on, edit is turned off.
            InspConstants.IS_IT_IN_COPY_MODE = true;
            InspConstants.IS_IT_NEW_INSPECTION = true;
            if (InspConstants.IS_IT_IN_EDIT_MODE)
                InspConstants.IS_IT_IN_EDIT_MODE = false;
            // The handler gets the field's form as it stands. The copy further below is built from
            // the JSON string instead.
            String inspectionFormJson = new Gson().toJson(inspectionForm);
            if (inspectionFormJson != null) {
                InspectionActionHandler.getInstance().setInspectionFormJson(inspectionFormJson);
            }

            if (InspConstants.IS_IT_IN_COPY_MODE) {
                // do entityLock in back
                if (InspectionFormActivity.getInstance() != null && inspectionFormJson != null) {
                    // Lock handling runs only if the form screen still exists. It passes the lock
                    // token held by MainActivity, not this activity's token.
                    InspectionForm currentForm = new Gson().fromJson(inspectionFormJson, InspectionForm.class);
                    InspectionFormActivity.getInstance().performEntityLockOperation(false, true, currentForm, MainActivity.getMainActivityInstance().entityLockedToken, true);
                }
            }

            // the copy starts as a new draft without ids, comments and attachments
            inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
            // Identifiers are cleared on the form, the requestor and the owner with its address,
            // and comments, attachments and audits are dropped. The copy is left as a Draft with
            // no ids at any level cleared here.
            if (inspectionForm != null) {
                inspectionForm.setId(null);
                inspectionForm.setComments(null);
                inspectionForm.setAttachments(null);
                inspectionForm.setInspectionCode(null);
                if (inspectionForm.getRequestor() != null) {
                    inspectionForm.getRequestor().setId(null);
                    inspectionForm.getRequestor().setRequestorAddress(null);
                    inspectionForm.getRequestor().setRequestorId(null);
                }
                if (inspectionForm.getEquipmentOwner() != null) {
                    inspectionForm.getEquipmentOwner().setId(null);
                    if (inspectionForm.getEquipmentOwner().getOwnerAddress() != null)
                        inspectionForm.getEquipmentOwner().getOwnerAddress().setId(null);
                }
                inspectionForm.setAudits(null);
                inspectionForm.setInspectionStatus("Draft");
            }
            // The copy's meta is expanded by InspectionMetaUtils from the stored meta summary,
            // rather than by this activity's updateMetaTemplate. Both results go to the controller
            // that the new instance reads in onCreate.
            InspectionMetaUtils imu = new InspectionMetaUtils();
            OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
            String metaJSON = offlineDataHelper.getEntityFromDB(MainActivity.getInstance(), Utils
                    .getInstance().getMetaStorageName(MainActivity.getInstance(), "SB_INSPECTION")
                    + "_META_JSON");
            MZMetaSummary mzMetaSummary = new Gson().fromJson(metaJSON, MZMetaSummary.class);
            imu.updateMetaTemplate(new Gson().toJson(inspectionForm), mzMetaSummary);
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(imu.getUpdSGArr()));
            // Started from MainActivity without finishing this screen, with IS_NEW true, so the
            // new instance opens in new mode unless a view-only role applies.
            Intent intent = new Intent(MainActivity.getInstance(), InspectionEditActivity.class);
            intent.putExtra("META_JSON", new Gson().toJson(InspectionSpecs.getInstance().inspectionMetaSummaryObj));
            intent.putExtra("BRANDING_JSON", new Gson().toJson(InspectionSpecs.getInstance().compStyle));
            String metajson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(
                    MainActivity.getInstance(), "inspection_summary_domain.json");

            intent.putExtra("TEMPLATE_JSON_OBJ", metajson);
            intent.putExtra("IS_NEW", true);
            // The status extra comes from MainActivity's form, not from the Draft copy.
            intent.putExtra("STATUS_CODE", MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus());
            MainActivity.getInstance().startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.insp_delete) {
            // Confirmation and the delete call are both left to the handler.
            InspectionActionHandler.getInstance().confirmDelete(inspectionForm);
            return true;
        } else if (item.getItemId() == R.id.insp_createQuote) {
            // create quote
            if (inspectionForm != null && inspectionForm.getId() != null) {
                // Only saved forms get a quote; an unsaved form does nothing and the item is still
                // consumed. This path shows no spinner, and its listener has no exception guard.
                InspectionActionHandler.getInstance().createQuote(InspectionEditActivity.this, inspectionForm, new AsyncTaskListener() {

                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int step) {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                updateSuccessResponse(mizeResponse, " Quote created successfully");
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                }
                                CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");
                                if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                    String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                    if (inspectionFormJSONString!=null) {
                                        InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                        if (inspectionObj != null) {
                                            updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                        }
                                    }
                                }
                            }
                        }

                    }
                });
            }
            return true;
        } else if (item.getItemId() == R.id.insp_approve || item.getItemId() == R.id.approve) {
            if (inspectionForm != null && inspectionForm.getId() != null) {
                // The status is set on the field before the branch. On the OTP path the parsed
                // field already says Approved while the JSON string does not; the OTP result
                // re-parses the string and the feedback save sets Approved again.
                inspectionForm.setInspectionStatus("Approved");
                // bluestar completes the approval through OTP and customer feedback
                if ( Utils.getInstance().isAClient("bluestar")) {
                    if (inspectionForm != null && inspectionForm.getId() != null) {
                        startOTPActivity();
                        return true;
                    }
                }

                // Other clients send the form through the single-argument save, with no listener,
                // no spinner and no restart handled in this screen.
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    // update inspection form
                    InspectionActionHandler.getInstance().saveInspectionForm(inspectionForm);
                } else {
                    // create new inspection form
                    InspectionActionHandler.getInstance().saveInspectionForm(inspectionForm);
                }
            }
            return true;
        }
        else if (item.getItemId() == R.id.insp_createSO) {
            // create SO
            if (inspectionForm != null && inspectionForm.getId() != null) {
                // The false flag is passed straight to the handler. Success and failure follow the
                // same handling as the quote path.
                InspectionActionHandler.getInstance().createSO(InspectionEditActivity.this, inspectionForm, false, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {

                    }

                    @Override
                    public void OnTaskInProgress(int step) {

                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                updateSuccessResponse(mizeResponse, " SO created successfully");
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                }
                                CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");
                                if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                    String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                    if (inspectionFormJSONString!=null) {
                                        InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                        if (inspectionObj != null) {
                                            updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            return true;
        } else if (item.getItemId() == R.id.insp_createClaim) {
            // create Claim
            if (inspectionForm != null && inspectionForm.getId() != null) {
                InspectionActionHandler.getInstance().createClaim(InspectionEditActivity.this, inspectionForm, false, new AsyncTaskListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int step) {
                    }

                    @Override
                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            Gson gson = new Gson();
                            setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                updateSuccessResponse(mizeResponse, " Claim created successfully");
                            } else {
                                setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                String errMsg = "";
                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    errMsg += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc()+"\n";
                                }
                                CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, "", "Failed to Save", errMsg, "OK");
                                if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                    String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                    if (inspectionFormJSONString!=null) {
                                        InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                        if (inspectionObj != null) {
                                            updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            return true;
        } else if (item.getItemId() == R.id.insp_download) {
            // download form.
            InspectionActionHandler.getInstance().downloadFormOffline(InspectionEditActivity.this, inspectionForm);
            return true;
        } else if (item.getItemId() == R.id.insp_printPdf || item.getItemId() == R.id.printPdf) {
            // Every print variant sends the form id and the same service path. Blank, filtered and
            // full prints each add boolean flags; the plain print sends none. Example: full print
            // sends printBlankPdf false, filterPdf false and fullPdf true.
            if (inspectionForm.getId() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("formId", String.valueOf(inspectionForm.getId()));
                bundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                InspectionActionHandler.getInstance().formPrintPdf(InspectionEditActivity.this, bundle, false);
            }
            return true;
        } else if (item.getItemId() == R.id.insp_printBlankPdf) {
            if (inspectionForm.getId() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("formId", String.valueOf(inspectionForm.getId()));
                bundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                bundle.putBoolean("printBlankPdf", true);
                InspectionActionHandler.getInstance().formPrintPdf(InspectionEditActivity.this, bundle, false);
            }
            return true;
        } else if (item.getItemId() == R.id.insp_printFilterForm) {

            if (inspectionForm.getId() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("formId", String.valueOf(inspectionForm.getId()));
                bundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                bundle.putBoolean("printBlankPdf", false);
                bundle.putBoolean("filterPdf", true);

                InspectionActionHandler.getInstance().formPrintPdf(InspectionEditActivity.this, bundle, false);
            }

            return true;
        } else if (item.getItemId() == R.id.insp_printFullForm) {

            if (inspectionForm.getId() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("formId", String.valueOf(inspectionForm.getId()));
                bundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                bundle.putBoolean("printBlankPdf", false);
                bundle.putBoolean("filterPdf", false);
                bundle.putBoolean("fullPdf", true);

                InspectionActionHandler.getInstance().formPrintPdf(InspectionEditActivity.this, bundle, false);
            }

            return true;
        }
        // Unhandled ids return false, after super has already seen them.
        return false;
    }

    /**
     * The entity id comes from MainActivity's form, which this screen sets on a refreshed open and
     * in onBackPressed. The phone list, the function code ChecklistComplete and the entity name
     * InspectionForm go to the OTP screen, and its result returns under OTP_REQUEST_INTENT_ID.
     */
    private void startOTPActivity() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PH_NUM_LIST", getCustomerPhoneNumbers());
        bundle.putString("functionCode", "ChecklistComplete");
        bundle.putLong("entityId", MainActivity.getMainActivityInstance().getInspectionForm().getId());
        bundle.putString("entityName", "InspectionForm");
        Intent otpItent = new Intent(this, OTPNewActivity.class);
        otpItent.putExtras(bundle);
        startActivityForResult(otpItent, OTP_REQUEST_INTENT_ID);
    }

    /**
     * Holds up to two numbers, the main phone then the alternate, each passed through
     * updatedMobileNumber. An owner without a contact, or a form without an owner, gives an empty
     * list.
     */
    private ArrayList<String> getCustomerPhoneNumbers() {
        ArrayList<String> customerPhNumListOne = new ArrayList<>();
        if (inspectionForm != null && inspectionForm.getEquipmentOwner() != null && inspectionForm.getEquipmentOwner().getOwnerContact() != null) {
            if (inspectionForm.getEquipmentOwner().getOwnerContact().getPhone() != null) {
                customerPhNumListOne.add(CommonUtilities.getInstance().updatedMobileNumber(inspectionForm.getEquipmentOwner().getOwnerContact().getPhone()));
            }
            if (inspectionForm.getEquipmentOwner().getOwnerContact().getAlternatePhone() != null) {
                customerPhNumListOne.add(CommonUtilities.getInstance().updatedMobileNumber(inspectionForm.getEquipmentOwner().getOwnerContact().getAlternatePhone()));
            }
        }
        return customerPhNumListOne;
    }

    /**
     * Blocks a second completion save while one is in flight. It is reset when the dialog opens
     * and when the save fails.
     */
    boolean isCompletedClicked = false;
    /**
     * Blocks repeated taps on the dialog's complete button. It is cleared by a validation failure,
     * a failed save, each menu selection and each dialog opening.
     */
    boolean feedBackSubmitClicked = false;

    /**
     * One Dialog instance is reused across openings, but a fresh view is inflated and bound each
     * time, so fields and listeners start over. Both guards are reset before building.
     */
    private void showUserFeedbackScreen() {
        feedBackSubmitClicked = false;
        isCompletedClicked = false;
        // validate on save click
        if (feedbackAlertDialog == null) {
            feedbackAlertDialog = new Dialog(this, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        }
        LayoutInflater factory = this.getLayoutInflater();
        final View feedbackView = factory.inflate(com.selvimex.androidutils.R.layout.user_feedback_dialog, null);

        // typeFace is inherited. The font from assets is applied to the close, signature, add and
        // remove labels.
        typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/ccmize.ttf");
        TextView dialogCloseIcon = (TextView) feedbackView.findViewById(R.id.dialogCloseIcon_user_fb);
        dialogCloseIcon.setTypeface(typeFace);
        dialogCloseIcon.setText(getResources().getString(R.string.icon_back_arrow_title));
        dialogCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFeedbackData();
                feedbackAlertDialog.dismiss();
            }
        });
        // The dialog is non-cancelable, so the back key would otherwise do nothing. Here back
        // clears the feedback data and closes the dialog.
        feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFeedbackData();
                    feedbackAlertDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        final TextView dialogHeading = (TextView) feedbackView.findViewById(R.id.txtHeading_user_fb);
        TextView signature_label = (TextView) feedbackView.findViewById(R.id.txt_sign_edit_user_fb);
        final TextView rating_clear = (TextView) feedbackView.findViewById(R.id.txt_rating_clear);
        final TextView txt_rating_error = (TextView) feedbackView.findViewById(R.id.txt_rating_error);
        final TextView altEmailAddBtn = (TextView) feedbackView.findViewById(R.id.altEmail_add_btn);
        final TextView txt_sign_error = (TextView) feedbackView.findViewById(R.id.txt_sign_error);
        signature_label.setTypeface(typeFace);
        altEmailAddBtn.setTypeface(typeFace);
        final LinearLayout container = (LinearLayout) feedbackView.findViewById(R.id.inspcontainer);
        final EditText technicianId = (EditText) feedbackView.findViewById(R.id.et_employeeId_value_user_fb);
        final EditText technicianName = (EditText) feedbackView.findViewById(R.id.et_employeeName_value_user_fb);
        final RatingBar ratingBar = (RatingBar) feedbackView.findViewById(R.id.rt_rating_user_fb);
        final EditText et_remarks = (EditText) feedbackView.findViewById(R.id.et_remarks);
        final EditText currentAltEmailEditText = (EditText) feedbackView.findViewById(R.id.altEmailTextValue);
        final EditText et_tech_remarks = (EditText) feedbackView.findViewById(R.id.et_tech_remarks);
        final Button saveButton = (Button) feedbackView.findViewById(R.id.btn_save_user_fb);
        LinearLayout ll_empDetails = (LinearLayout) feedbackView.findViewById(com.selvimex.androidutils.R.id.ll_employeeDetails);
        LinearLayout ll_remarks = (LinearLayout) feedbackView.findViewById(com.selvimex.androidutils.R.id.ll_remarks);
        ll_empDetails.setVisibility(View.VISIBLE);
        ll_remarks.setVisibility(View.VISIBLE);
        imgSignature = (ImageView) feedbackView.findViewById(R.id.iv_sign_label_user_fb);
        dialogHeading.setText("Thank You");
        saveButton.setText("Complete");
        errorMsg = new StringBuilder();
        // An empty field counts as valid. Only when this check passes is the add button wired;
        // otherwise an error dialog appears and the add button does nothing.
        boolean isValidEmail = currentAltEmailEditText.getText().toString().trim().isEmpty() || Utils.getInstance().isValidEmail(currentAltEmailEditText.getText().toString());
        if (!isValidEmail) {
            if (errorMsg.toString().trim().isEmpty())
                errorMsg.append("Please enter valid Email");
            else
                errorMsg.append("\nPlease enter valid Email");
        }
        else{ altEmailAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adds a row for a second alternate email
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Hiding the add button limits the screen to one extra email row. Removing that
                // row shows the button again.
                final View addView = inflater.inflate(R.layout.alternate_email_row_layout, null);
                altEmailAddBtn.setVisibility(View.INVISIBLE);
                altEmail2 = (EditText) addView.findViewById(R.id.altEmail2);
                container.addView(addView);

                TextView removeButton = (TextView) addView.findViewById(R.id.remove_btn);
                removeButton.setTypeface(typeFace);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LinearLayout) addView.getParent()).removeView(addView);
                        altEmailAddBtn.setVisibility(View.VISIBLE);
                    }
                });

            }
        });}
        if (this.errorMsg != null && !this.errorMsg.toString().isEmpty()) {
            CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, null, "Error..!", this.errorMsg.toString().trim(), "Ok");
        }
        // sign view click
        signature_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open activity
                Intent intent = new Intent(InspectionEditActivity.this, MZSignatureActivity.class);
                // The result comes back under 2017 in onActivityResult, which shows, uploads and
                // attaches the image.
                startActivityForResult(intent, 2017);
            }
        });
        rating_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both the bar and starRating, so completion fails until a new rating is
                // chosen.
                ratingBar.setRating(0);
                starRating = 0;
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                starRating = rating;
                txt_rating_error.setVisibility(View.GONE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap acts until the flag is cleared by a validation failure or a
                // failed save.
                if (!feedBackSubmitClicked) {
                    feedBackSubmitClicked = true;
                    try {
                        String technicianRemarks = et_remarks.getText().toString();
                        String technicianRemarksFromTech = et_tech_remarks.getText().toString();
                        boolean isValid = false;
                        errorMsg = new StringBuilder();
                        // Each rule can clear isValid and appends its message, so all failures are
                        // listed together. Example: a 0.5 rating fails the rating rule.
                        if (starRating < 1) {
                            isValid = false;
                            errorMsg.append("Rating is required");
                        } else {
                            isValid = true;
                        }

                        // The signature check reads the form's attachments, which the upload
                        // callback in onActivityResult appends to. A preview without a successful
                        // upload does not pass.
                        boolean isSignValid = CommonUtilities.getInstance().isSignatureAttached(inspectionForm.getAttachments());
                        if (!isSignValid) {
                            isValid = false;
                            if (errorMsg.toString().trim().isEmpty())
                                errorMsg.append("Please enter Customer Signature");
                            else
                                errorMsg.append("\nPlease enter Customer Signature");
                        }

                        // Customer remarks from et_remarks are required; the technician-remarks
                        // field is optional.
                        if (technicianRemarks == null || (technicianRemarks != null && technicianRemarks.isEmpty())) {
                            isValid = false;
                            if (errorMsg.toString().trim().isEmpty())
                                errorMsg.append("Please enter Customer remarks");
                            else
                                errorMsg.append("\nPlease enter Customer remarks");
                        }
                        String altEmail = null;
                        String currentAltEmail = null;
                        // The first field may hold several addresses and is checked with
                        // isValidEmails; the extra row holds one address and uses isValidEmail.
                        if ((currentAltEmailEditText != null) && (!currentAltEmailEditText.getText().toString().trim().isEmpty())) {
                            boolean isValidEmail = Utils.getInstance().isValidEmails(currentAltEmailEditText.getText().toString().trim());
                            if (!isValidEmail) {
                                isValid = false;
                                if (errorMsg.toString().trim().isEmpty())
                                    errorMsg.append("Please enter valid email");
                                else
                                    errorMsg.append("\nPlease enter valid email");
                            } else {
                                currentAltEmail = currentAltEmailEditText.getText().toString()
                                        .trim();
                            }
                        }
                        // The extra row counts only if it was added and has text. An invalid
                        // address there fails validation even when the first field is fine.
                        if ((altEmail2 != null) && (altEmail2.getText() != null) && (!altEmail2.getText().toString().trim().isEmpty())) {
                            boolean isValidEmail = Utils.getInstance().isValidEmail(altEmail2.getText().toString().trim());
                            if (!isValidEmail) {
                                isValid = false;
                                if (errorMsg.toString().trim().isEmpty())
                                    errorMsg.append("Please enter valid email");
                                else
                                    errorMsg.append("\nPlease enter valid email");
                            } else {
                                altEmail = altEmail2.getText().toString().trim();
                            }

                        }

                        // both alternate emails are stored comma separated
                        if (currentAltEmail != null && altEmail != null) {
                            altEmail = currentAltEmail + "," + altEmail;
                        } else if (currentAltEmail != null && (altEmail == null || altEmail.equalsIgnoreCase(""))) {
                            altEmail = currentAltEmail;
                        } else if (altEmail != null && (currentAltEmail == null || currentAltEmail.equalsIgnoreCase(""))) {
                            altEmail = altEmail;
                        }

                        if (isValid) {
                            // The form in the field, refreshed after OTP, is changed in place and
                            // then sent.
                            if (!isCompletedClicked) {
                                isCompletedClicked = true;
                                EntityExtension extension = inspectionForm.getExtension();
                                if (extension == null) {
                                    extension = new EntityExtension();
                                }

                                // Emails go into the requestor extension's Extn01Value. The
                                // requestor and the extension are created when absent.
                                if (altEmail != null) {
                                    EntityExtension requestExtension = new EntityExtension();
                                    // An existing requestor extension is reused, so values already
                                    // on it are kept and only Extn01Value is overwritten.
                                    if ((inspectionForm != null) && (inspectionForm.getRequestor() != null) && (inspectionForm.getRequestor().getExtension() != null)) {
                                        requestExtension = inspectionForm.getRequestor().getExtension();
                                    }

                                    requestExtension.setExtn01Value(altEmail);
                                    if (inspectionForm.getRequestor() == null) {
                                        inspectionForm.setRequestor(new InspectionFormRequestor());
                                    }
                                    inspectionForm.getRequestor().setExtension(requestExtension);
                                }

                                // Mapping on the form extension: technician name to Extn06Code,
                                // technician id to Extn05Code, the rating truncated to a long in
                                // Extn01Long (4.5 becomes 4), and customer remarks to Extn09Code.
                                extension.setExtn06Code(technicianName.getText().toString());
                                extension.setExtn05Code(technicianId.getText().toString());
                                extension.setExtn01Long((long) starRating);
                                extension.setExtn09Code(technicianRemarks);
                                inspectionForm.setExtension(extension);
                                // Technician remarks go to the requestor extension's Extn02Value,
                                // again creating the requestor and extension when absent.
                                InspectionFormRequestor inspectionFormRequestor = inspectionForm.getRequestor();
                                EntityExtension requestorExtension = null;
                                if (inspectionFormRequestor != null) {
                                    if (inspectionFormRequestor.getExtension() == null) {
                                        requestorExtension = new EntityExtension();
                                    } else {
                                        requestorExtension = inspectionFormRequestor.getExtension();
                                    }
                                } else {
                                    inspectionFormRequestor = new InspectionFormRequestor();
                                    requestorExtension = new EntityExtension();
                                }
                                requestorExtension.setExtn02Value(technicianRemarksFromTech);
                                inspectionFormRequestor.setExtension(requestorExtension);
                                inspectionForm.setRequestor(inspectionFormRequestor);
                                // The status becomes Approved here, and the spinner is shown just
                                // before the save call.
                                inspectionForm.setInspectionStatus("Approved");

                                // call complete form
                                showProcessDialog();
                                InspectionActionHandler.getInstance().saveInspectionForm(inspectionForm, true, new AsyncTaskListener() {
                                    @Override
                                    public void OnTaskStarted() {

                                    }

                                    @Override
                                    public void OnTaskInProgress(int step) {

                                    }

                                    @Override
                                    public void OnTaskCompleted(MizeResponse mizeResponse) {
                                        // The spinner is closed at once. The finally block below
                                        // calls close again, which does nothing once the field is
                                        // null.
                                        closeProcessDialog();

                                        // Only a successful status reaches the refresh. Any other
                                        // status re-arms both guards and shows the failure dialog,
                                        // leaving the feedback dialog open for another try.
                                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                            try {
                                                if (mizeResponse != null && mizeResponse.getMeta() != null) {
                                                    Gson gson = new Gson();
                                                    setErrorMsgMap(createErrorMsgMap(mizeResponse.getMeta().getAppMessages()));
                                                    if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                                        if (mizeResponse.getItems() != null) {
                                                            String resInspectionForm = gson.toJson(mizeResponse.getItems().get(0));
                                                            InspectionForm resInspectionForm1 = new Gson().fromJson(resInspectionForm, InspectionForm.class);

                                                            final InspectionForm finalResInspectionForm = excludeFormDefAndUdateRequiredValuesForSummary(resInspectionForm1);

                                                            // update meta summary template.
                                                            MZMetaSummary mzMetaSummary = InspectionSpecs.getInstance().inspectionMetaSummaryObj;
                                                            // Same refresh as a plain save: the trimmed form
                                                            // expands the cached meta summary, and both are
                                                            // stored in the controller for the restarted screen.
                                                            updateMetaTemplate(gson.toJson(finalResInspectionForm), mzMetaSummary);
                                                            // this to update the document object.
                                                            MZDataController.getInstance().setDomObjJSonString(gson.toJson(finalResInspectionForm));
                                                            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));

                                                            // display success dialog.

                                                            CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, null, "Info", "Completed Successfully", "Ok", new View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {

                                                                    // reopen this screen read-only
                                                                    Intent intent = new Intent(InspectionEditActivity.this, InspectionEditActivity.class);
                                                                    intent.putExtras(getIntent().getExtras());
                                                                    String metajson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(InspectionEditActivity.this, "support_service_entity_domain.json");
                                                                    intent.putExtra("TEMPLATE_JSON_OBJ", metajson);
                                                                    intent.putExtra("IS_NEW", false);
                                                                    // Completion always reopens the screen read-only,
                                                                    // whatever status the response carries.
                                                                    MODE = Constants.VIEW_MODE_CONSTATNT;
                                                                    intent.putExtra("MODE", MODE);
                                                                    intent.putExtra("STATUS_CODE", finalResInspectionForm.getInspectionStatus());
                                                                    intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
                                                                    intent.putExtra("REFRESH", true);
                                                                    startActivity(intent);
                                                                    finish();// finish this activity - where we are navigating to new activity
                                                                }
                                                            });
                                                        }
                                                    } else {

                                                        //error response handling. Update the U.I
                                                        CommonUtilities.getInstance().showFailureDialog(mizeResponse, InspectionEditActivity.this);
                                                        if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0 && mizeResponse.getItems().get(0) != null) {
                                                            String inspectionFormJSONString = new Gson().toJson(mizeResponse.getItems().get(0));
                                                            if (inspectionFormJSONString!=null) {
                                                                InspectionForm inspectionObj = new Gson().fromJson(inspectionFormJSONString, InspectionForm.class);
                                                                if (inspectionObj != null) {
                                                                    updateAndReloadUI(inspectionFormJSONString, new Gson().fromJson(new OfflineDataHelper().getEntityFromDB(InspectionEditActivity.this, Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME) + "_META_JSON"), MZMetaSummary.class), 0);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                closeProcessDialog();
                                            }
                                        } else {
                                            // A failed save clears both guards so the user can tap
                                            // complete again.
                                            feedBackSubmitClicked = false;
                                            isCompletedClicked = false;
                                            //error response handling. Update the U.I
                                            CommonUtilities.getInstance().showFailureDialog(mizeResponse, InspectionEditActivity.this);
                                        }
                                    }

                                });
                            }

                        } else {
                            // Validation failed: the tap guard is cleared and all collected
                            // messages are shown in one dialog.
                            feedBackSubmitClicked = false;
                            if (errorMsg != null && !errorMsg.toString().isEmpty()) {
                                CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, null, "Error..!", errorMsg.toString().trim(), "Ok");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Content is replaced on every opening. With cancel and outside-touch disabled, only the
        // close icon, the back key or the success restart end the dialog.
        feedbackAlertDialog.setContentView(feedbackView);
        feedbackAlertDialog.setCancelable(false);
        feedbackAlertDialog.setCanceledOnTouchOutside(false);
        feedbackAlertDialog.show();
    }

    private Dialog feedbackAlertDialog;

    /**
     * Success handler for submit, inspect, quote, SO and claim. It acts only when the response has
     * items; without items no dialog appears and the screen stays as it is. Unlike the save path,
     * it loads the stored meta summary and seeds the cache in InspectionSpecs when that is empty,
     * then expands the cached copy.
     */
    private void updateSuccessResponse(MizeResponse mizeResponse, final String msg) {
        if (mizeResponse.getItems() != null) {
            String resInspectionForm = gson.toJson(mizeResponse.getItems().get(0));
            InspectionForm resInspectionFormObj = new Gson().fromJson(resInspectionForm, InspectionForm.class);

            final InspectionForm finalResInspectionForm = excludeFormDefAndUdateRequiredValuesForSummary(resInspectionFormObj);

            // update meta summary template.
            OfflineDataHelper helper = new OfflineDataHelper();
            String storageName = Utils.getInstance().getMetaStorageName(InspectionEditActivity.this, SB_NAME);
            String metaSummaryJson = helper.getEntityFromDB(InspectionEditActivity.this, storageName + "_META_JSON");
            MZMetaSummary mzMetaSummary = gson.fromJson(metaSummaryJson, MZMetaSummary.class);
            // The stored summary is used only when nothing is cached yet. A cached summary,
            // possibly expanded by an earlier call, is expanded again.
            if (InspectionSpecs.getInstance().inspectionMetaSummaryObj == null)
                InspectionSpecs.getInstance().inspectionMetaSummaryObj = mzMetaSummary;
            updateMetaTemplate(gson.toJson(finalResInspectionForm), InspectionSpecs.getInstance().inspectionMetaSummaryObj);
            // this to update the document object.
            MZDataController.getInstance().setDomObjJSonString(gson.toJson(finalResInspectionForm));
            MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(updSGArr));
            // display success dialog.
            String errMsg = "";
            String msgStr = null;
            // Only messages with this specific code are shown, the last one winning, placed on a
            // line above the code and the passed text.
            if (mizeResponse.getMeta().getAppMessages() != null) {
                for (AppMessage appMessage : mizeResponse.getMeta().getAppMessages()) {
                    if (appMessage.getCode().equalsIgnoreCase("SysproError")) {
                        errMsg = appMessage.getShortDesc();
                    }
                }
            }
            if (errMsg != null && errMsg.trim().length()>0) {
                msgStr = errMsg + "\n" + finalResInspectionForm.getInspectionCode() + msg;
            } else {
                msgStr = finalResInspectionForm.getInspectionCode() + msg;
            }
            // Pressing OK restarts the screen with the same mode and page-index rules as the save
            // path.
            CommonUtilities.getInstance().showDialog(InspectionEditActivity.this, null, "Info", msgStr, "Ok", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // start the same activity.
                    Intent intent = new Intent(InspectionEditActivity.this, InspectionEditActivity.class);
                    intent.putExtras(getIntent().getExtras());
                    String metajson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(InspectionEditActivity.this, "support_service_entity_domain.json");
                    intent.putExtra("TEMPLATE_JSON_OBJ", metajson);
                    intent.putExtra("IS_NEW", false);
                    // refresh screen after update.
                    if (finalResInspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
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
                    intent.putExtra("MODE", MODE);
                    intent.putExtra("STATUS_CODE", finalResInspectionForm.getInspectionStatus());
                    intent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
                    intent.putExtra("REFRESH", true);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }


    // for the lp tenant, numbers the equipment serials as SKU#1, SKU#2, ... when there is more than one equipment
    private void setSKUEquipmentSerial() {
        // Numbering happens only for more than one equipment; a single equipment keeps its serial.
        // Null entries are skipped and do not use up a number: three entries with the middle one
        // null give SKU#1 and SKU#2. Existing serials are overwritten, and a parse error leaves
        // the JSON untouched.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
            if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp") && domObjJSonString!=null) {
                InspectionForm form = null;
               try {
                   form = new Gson().fromJson(domObjJSonString, InspectionForm.class);
                   if (form != null && form.getInspectionEquipments() != null) {
                       int index = 1;
                       int size = form.getInspectionEquipments().size();
                       if (size>1) {
                           for (int i = 0; i < form.getInspectionEquipments().size(); i++) {
                               if (form.getInspectionEquipments().get(i) != null) {
                                   form.getInspectionEquipments().get(i).setEquipmentSerial("SKU#" + (index));
                                   index++;
                               }
                           }
                           domObjJSonString = new Gson().toJson(form);
                       }
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
        }
    }

    private void releaseLock() {
        if (inspectionForm != null && inspectionForm.getId() != null) {
            PerformEntityLock.getInstance().releaseLock(this, inspectionForm.getId() + "", inspectionForm.getFormCategory(), inspectionForm.getInspectionCode(), entityLockedToken,new EntityLockListener() {
                @Override
                public void onLockSuccess(EntityLock entityLock) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;
                    entityLockInfo = null;
                    entityLockedToken = null;
                }

                @Override
                public void onLockFailure(String msg) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;
                    entityLockInfo = null;
                    entityLockedToken = null;
                }
            });
        }
    }

    /**
     * Expands the template in place for the given form JSON. The template object is changed, not
     * copied, so a summary passed in from InspectionSpecs stays expanded for every later reader.
     * updSGArr is read before and after the expansion, so it holds the template's groups even when
     * expansion throws part way.
     */
    public void updateMetaTemplate(String soJSON, MZMetaSummary mzMetaSummaryTemplate) {
        MZDomainUtils.getInstance(soJSON);
        updSGArr = mzMetaSummaryTemplate != null ? mzMetaSummaryTemplate.getSectionGroups() : null;
        try {
            updateMetaObject(mzMetaSummaryTemplate, soJSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mzMetaSummaryTemplate != null) {
            updSGArr = mzMetaSummaryTemplate.getSectionGroups();
        }


    }
    /**
     * 1-based positions of the current group and section during updateMetaObject, stored on every
     * section it annotates or copies.
     */
    int sgInd = 0;
    int secIndex = 0;

    /**
     * Walks each group's sections. A section marked repeatable=Y with a mapModalKey gets one copy
     * per entry found in the form JSON. Throws UIException for a null template or null groups;
     * updateMetaTemplate catches it. Example: a key addressing a 3-entry array gives copies with
     * curInd 0, 1 and 2, repeatLength 3, and [index] replaced by [0], [1] and [2].
     */
    private void updateMetaObject(MZMetaSummary mzMetaSummaryTemplate, String formJSON) throws Exception {
        if (mzMetaSummaryTemplate == null) {
            throw new UIException("meta-json cannot be null");
        }
        MZMetaSectionGroup[] sectionGroups = mzMetaSummaryTemplate.getSectionGroups();
        if (sectionGroups == null) {
            throw new UIException("SectionGroups cannot be null");
        }
        // sgInd resets per call and secIndex per group. Groups without sections are skipped but
        // still counted, so positions stay aligned with the template.
        sgInd = 0;
        for (MZMetaSectionGroup sgroup : mzMetaSummaryTemplate.getSectionGroups()) {
            sgInd++;
            if (sgroup.getSections() != null) {
                secIndex = 0;
            } else {
                continue;
            }
            // iterate all sections
            for (MZMetaSection section : sgroup.getSections()) {
                secIndex++;
                if (section.getAttrs() != null && section.getAttrs().size() > 0) {
                    HashMap<String, String> secAttrMap = MZDomainUtils.getAttrMap(section.getAttrs());
                    if (secAttrMap.containsKey("repeatable") && secAttrMap.get("repeatable") != null && secAttrMap.get("repeatable").equalsIgnoreCase("Y") && secAttrMap.containsKey("mapModalKey")) {
                        // get the modal key and get the array count.
                        String mapModalKey = secAttrMap.get("mapModalKey");
                        int repeatLength = getRepeatableCountFromDomain(mapModalKey, formJSON);
                        // With no entries the section stays single, annotated only with its group
                        // name and positions, and gets no curInd or repeatLength.
                        if (repeatLength == 0) {
                            // no repeat length has been found.
                            section.setSectionGroupName(MZDomainUtils.getDispValue(sgroup.getLabel().getIntl(), 1));
                            section.setSgIndex(sgInd);
                            section.setSectionIndex(secIndex);
                            continue;
                        }
                        // expand the section and set the modelKey
                        ArrayList<MZMetaSection> newSecList = new ArrayList<MZMetaSection>(repeatLength);
                        for (int i = 0; i < repeatLength; i++) {
                            MZMetaSection tmpMetaSection = updateMapModelKey(section, i, formJSON);
                            // Every copy shares the group's display label (display index 1) and
                            // the original section's positions; copies differ only in curInd and
                            // the substituted index.
                            tmpMetaSection.setSectionGroupName(MZDomainUtils.getDispValue(sgroup.getLabel().getIntl(), 1));
                            tmpMetaSection.setCurInd(i);
                            tmpMetaSection.setRepeatLength(repeatLength);
                            tmpMetaSection.setSgIndex(sgInd);
                            tmpMetaSection.setSectionIndex(secIndex);
                            newSecList.add(tmpMetaSection);
                        }
                        // The expanded copies become the group's section list. The loop keeps
                        // walking the list it started on.
                        sgroup.setSections(newSecList);
                    } // repeatable

                }
            }
        }
    }

    // number of entries the mapModalKey addresses in the form json, 0 when none or on error
    private int getRepeatableCountFromDomain(String mapModalKey, String formJSON) {
        // Resolves the key in four forms, tried in order: a plain top-level key, a key containing
        // [index], a dotted key without a bracket pair, and prim[n].sub. Any parse error or
        // missing key gives 0.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(formJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        if (mapModalKey == null) {
            return 0;
        }
        // Plain key: the length of the array stored under it, or 0 when the value is not an array.
        if (jsonObject.has(mapModalKey)) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(mapModalKey);
                if (jsonArray != null)
                    return jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        // sum of the child arrays over all parent entries
        if (mapModalKey.contains("[index]")) {
            // The [index] form sums the child arrays over every parent entry; the 8 skips the text
            // "[index].". Example: parts[index].lines, with parts holding lines of lengths 2 and
            // 1, gives 3. One parent missing lines makes the whole count 0.
            String primKey = mapModalKey.substring(0, mapModalKey.indexOf("[index]"));
            Log.e("primKey", primKey);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(primKey);
                int parentLen = jsonArray.length();
                int totalCount = 0;
                for (int i = 0; i < parentLen; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String secKey = mapModalKey.substring(mapModalKey.indexOf("[index].") + 8);
                    Log.e("secKey", secKey);
                    JSONArray childArray = obj.getJSONArray(secKey);
                    int chardLen = childArray.length();
                    totalCount = totalCount + chardLen;
                }
                if(totalCount==0)
                return 0;
                return totalCount;
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Reached when a bracket or the dot is missing. With a dot, the key splits at the first
        // dot: owner.contacts gives the length of contacts inside owner, and a sub key not found
        // there is resolved again inside owner. Without a dot the key was not found at the top
        // level, so the count is 0.
        if (!mapModalKey.contains("[") || !mapModalKey.contains("]") || !mapModalKey.contains(".")) {
            if (mapModalKey.contains(".")) {
                String primKey = mapModalKey.substring(0, mapModalKey.indexOf("."));
                Log.e("primKey for . ", primKey);
                String subKey = mapModalKey.substring(mapModalKey.indexOf(".") + 1);


                JSONObject json_obj = null;
                try {
                    json_obj = jsonObject.getJSONObject(primKey);
                    if (json_obj.has(subKey)) {
                        Object obj = json_obj.get(subKey);
                        if (obj instanceof JSONArray) {
                            JSONArray jsonArray = json_obj.getJSONArray(subKey);
                            return jsonArray.length();
                        } else {
                            return 0;
                        }
                    } else {
                        return getRepeatableCountFromDomain(subKey, json_obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }

            } else {
                return 0;
            }

        }

        // key of the form prim[n].sub
        int from = mapModalKey.indexOf("[");
        int to = mapModalKey.indexOf("]");

        String primKey = mapModalKey.substring(0, mapModalKey.indexOf("["));
        if (jsonObject.has(primKey)) {
            JSONArray ary = null;
            try {
                ary = jsonObject.getJSONArray(primKey);
                if (ary.length() > 0) {
                    String subKey = mapModalKey.substring(to + 2, mapModalKey.length());
                    int mapModelIndex = 0;
                    try {
                        mapModelIndex = Integer.parseInt(mapModalKey.substring(from + 1, to).trim());
                        Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
                    } catch (Exception e) {
                        Log.e("ERR3", "failed to convert " + mapModalKey.substring(from + 1, to).trim() + " to int");
                    }
                    JSONObject jsonObj = ary.getJSONObject(mapModelIndex);
                    if (jsonObj.has(subKey)) {
                        JSONArray subAry = jsonObj.getJSONArray(subKey);
                        return subAry.length();
                    }else{
                       return getRepeatableCountFromDomain(subKey, jsonObj.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Deep copy through a Gson round trip, with every [index] in the serialized section replaced
     * by the given index, so every nested key, label or attribute using it changes too. Example:
     * parts[index].lines with index 2 becomes parts[2].lines.
     */
    private MZMetaSection updateMapModelKey(MZMetaSection section, int index, String formJSON) {
        Gson gson = new Gson();
        String secStr = gson.toJson(section);
        secStr = secStr.replace("[index]", "[" + index + "]");
        MZMetaSection newMetaSection = gson.fromJson(secStr, MZMetaSection.class);
        return newMetaSection;
    }

    /**
     * Re-parses the JSON so the form handed to MainActivity carries the latest edits, then puts
     * the kept full definition back. If the form carries a lock token, the screen finishes only
     * after the release callback returns, on success or failure alike. Without a token, the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (domObjJSonString != null) {
                inspectionForm = new Gson().fromJson(domObjJSonString, InspectionForm.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "EXCLUDE_FORMDEF_FORNAV")) {
            // put the full form definition back before handing the form over
            if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null) {
                // Code and version from the form's stub definition win over those in the kept
                // definition.
                formDefinition.setFormCode(inspectionForm.getFormInstance().getFormDefinition().getFormCode());
                formDefinition.setVersionNumber(inspectionForm.getFormInstance().getFormDefinition().getVersionNumber());
                inspectionForm.getFormInstance().setFormDefinition(formDefinition);
            }
        }
        // MainActivity receives the form through the temp setter and then takes it as its current
        // form.
        MainActivity.getMainActivityInstance().setTempInspectionForm(inspectionForm);
        MainActivity.getMainActivityInstance().setInspectionForm(MainActivity.getMainActivityInstance().getTempInspectionForm());
        if (inspectionForm != null && inspectionForm.getId() != null && inspectionForm.getEntityLockInfo() != null && inspectionForm.getEntityLockInfo().getLockToken() != null && !inspectionForm.getEntityLockInfo().getLockToken().isEmpty()) {
            PerformEntityLock.getInstance().releaseLock(InspectionEditActivity.this, inspectionForm.getId() + "", inspectionForm.getFormCategory(), inspectionForm.getInspectionCode(), inspectionForm.getEntityLockInfo().getLockToken(), new EntityLockListener() {
                @Override
                public void onLockSuccess(EntityLock entityLock) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;
                    entityLockInfo = null;
                    entityLockedToken = null;
                    finish();
                }

                @Override
                public void onLockFailure(String msg) {
                    isOutsideEntityLock = false;
                    isSelfAcquiredEntityLock = false;
                    entityLockInfo = null;
                    entityLockedToken = null;
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void performButtonClick(View view) {
        if (view.getTag() != null && view.getTag() instanceof MZMetaField) {
            final MZMetaField mzMetaField = (MZMetaField) view.getTag();
            String buttonType = null;
            if (view.getTag(com.selvimex.androidutils.R.id.mzbtn) != null && view.getTag(com.selvimex.androidutils.R.id.mzbtn) instanceof String) {
                buttonType = (String) view.getTag(com.selvimex.androidutils.R.id.mzbtn);
            }
            MZDomainUtils.getDispValue(mzMetaField.getLabel().getIntl(), 0).equalsIgnoreCase("go");
        }
    }

    private int getIndex(String checkOutTo) {
        int index = 0;
        if (checkOutTo != null && checkOutTo.indexOf('[') != -1 && checkOutTo.indexOf(']') != -1) {
            Log.e("checkOutTo - checkOutTo", checkOutTo);
            Log.e("checkOutTo - [ index   ", checkOutTo.indexOf('[') + "");
            Log.e("checkOutTo - ] index   ", checkOutTo.indexOf(']') + "");

            String indexStr = checkOutTo.substring(checkOutTo.indexOf('[') + 1, checkOutTo.indexOf(']'));
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception ex) {
                index = 0;
            }
            Log.e("checkOutTo - index   is", checkOutTo.substring(checkOutTo.indexOf('[') + 1, checkOutTo.indexOf(']')));
        }
        return index;
    }

    /**
     * Handles two request codes: 2017 for the captured signature and OTP_REQUEST_INTENT_ID for the
     * OTP result. super sees every result afterwards, whatever the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // signature captured
        if (requestCode == 2017) {

            if (resultCode == RESULT_OK) {

                // Without image bytes nothing is shown or uploaded, and a note goes to the local
                // crash log.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("imageBytes")) {
                    // converting bytes to bitmap and displaying in image view
                    byte[] signatureBytes = data
                            .getByteArrayExtra("imageBytes");
                    // The preview is shown before the upload. The attachment reaches the form only
                    // if the upload succeeds, so a failed upload leaves the preview in place but
                    // fails the signature check at completion.
                    bitmapManager = new BitmapManager(InspectionEditActivity.this);
                    updateSignature(signatureBytes);
                    // This list is used only when the form had no attachment list; otherwise the
                    // new attachment is appended to the existing one.
                    final List<EntityAttachment> attachments = new ArrayList<EntityAttachment>();
                    bitmapManager.uploadBitmap(InspectionEditActivity.this, signatureBytes, "CustomerSignatureImage", "jpg", new BitmapUploadListener() {

                        @Override
                        public void onBitmapUploadTaskStarted() {

                        }

                        @Override
                        public void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse) {
                            Gson gson = new Gson();
                            if (mizeResponse != null) {
                                try {
                                    if (mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                            if (mizeResponse.getItems() != null) {
                                                // The items are serialized and the first element is
                                                // read as the uploaded file record.
                                                String uploadRes = gson.toJson(mizeResponse.getItems());
                                                JSONObject obj = new JSONArray(uploadRes).getJSONObject(0);
                                                String strConverted = obj.toString();
                                                MZUploadFile uploadFile = gson.fromJson(strConverted, MZUploadFile.class);
                                                EntityAttachment entityAttachment = new EntityAttachment();

                                                // The attachment stores the generated file name as
                                                // its URL, CustomerSignatureImage plus that file's
                                                // extension as its name, and CustomerSignature as
                                                // its type. The form's attachment list is what
                                                // isSignatureAttached and removeSignature receive.
                                                entityAttachment.setUrl(uploadFile.getGeneratedFileName());
                                                entityAttachment.setName("CustomerSignatureImage." + FilenameUtils.getExtension(uploadFile.getGeneratedFileName()));
                                                entityAttachment.setType("CustomerSignature");
                                                attachments.add(entityAttachment);

                                                if (inspectionForm.getAttachments() != null) {
                                                    inspectionForm.getAttachments().add(entityAttachment);
                                                } else {
                                                    inspectionForm.setAttachments(attachments);
                                                }
                                                // Coordinates are set after the attachment was added
                                                // to the list; it is the same object, so they still
                                                // reach it. Without a current location they stay
                                                // unset.
                                                Location location = GPSHandler.getInstance().getCurrentLocation();
                                                if (location != null) {
                                                entityAttachment.setLongitude(location.getLongitude());
                                                entityAttachment.setLatitude(location.getLatitude());
                                                }
                                                // The bytes are also written locally under the
                                                // encoded file name, and the preview is reloaded
                                                // from the server URL built from that name.
                                                String encodedFileName = CommonUtilities.getInstance().getEncodedFileName(uploadFile.getGeneratedFileName());
                                                bitmapManager.copyInputStreamToFile(InspectionEditActivity.this, signatureBytes, encodedFileName);
                                                String signUrl = CommonUtilities.getInstance().getBaseURL(InspectionEditActivity.this) + "/attachment/file?fileName="
                                                        + entityAttachment.getName() + "&generatedFileName=" + encodedFileName;
                                                Glide.with(InspectionEditActivity.this).load(signUrl).into(imgSignature);
                                            }
                                        } else {
                                            // A non-success status or missing meta shows a retry
                                            // toast; a null response does nothing at all.
                                            Toast.makeText(InspectionEditActivity.this, "Upload failed, please try again..", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(InspectionEditActivity.this, "Upload failed, please try again..", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    CommonUtilities.getInstance().storeCrashLogsLocally(InspectionEditActivity.this,CommonUtilities.getInstance().exceptionToString(ex));
                                }
                            }
                        }
                    });

                }else{
                    CommonUtilities.getInstance().storeCrashLogsLocally(InspectionEditActivity.this,"FormSignatureView# onActivityResult: data is null");
                }
            }

        } else if (requestCode == OTP_REQUEST_INTENT_ID) {
            if (resultCode == RESULT_OK) {
                // Only this client handles the OTP result. A cancelled OTP leaves the form as it
                // was and opens no dialog.
                if (Utils.getInstance().isAClient("bluestar")) {
                    try {
                        // store the verified mobile number on the requestor
                        InspectionForm form=new Gson().fromJson(domObjJSonString,InspectionForm.class);
                        // The verified number goes to the requestor extension's Extn03Value, with
                        // Extn04Value set to mobile. A form without a requestor keeps no number,
                        // but the dialog still opens.
                        if(form!=null && form.getRequestor()!=null){
                            if (form.getRequestor().getExtension()!=null){
                                form.getRequestor().getExtension().setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                                form.getRequestor().getExtension().setExtn04Value("mobile");

                            }else{
                                EntityExtension entityExtension=new EntityExtension();
                                entityExtension.setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
                                entityExtension.setExtn04Value("mobile");
                                form.getRequestor().setExtension(entityExtension);
                            }
                        }
                        // The JSON and the field are refreshed from the same object, so the
                        // feedback dialog edits the updated form.
                        domObjJSonString=getGson().toJson(form);
                        inspectionForm =getGson().fromJson(domObjJSonString,InspectionForm.class);
                        showUserFeedbackScreen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the bytes and scales them to the view's measured size once it has been laid out;
     * before layout, the unscaled bitmap is shown.
     */
    private void updateSignature(byte[] signatureBytes) {
        Bitmap signatureBitmap = BitmapFactory.decodeByteArray(signatureBytes, 0,
                signatureBytes.length);

        if (imgSignature.getMeasuredWidth() > 0 && imgSignature.getMeasuredHeight() > 0) {
            Bitmap bitmap = Bitmap.createScaledBitmap(signatureBitmap, imgSignature.getMeasuredWidth(), imgSignature.getMeasuredHeight(), false);
            imgSignature.setImageBitmap(bitmap);
        } else {
            imgSignature.setImageBitmap(signatureBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // menu options of PDI forms based on the status functions
    private void enablePDIOptionMenusBasedOnFunctions(Menu menu) {
        // All items start hidden and are switched on by PDI options in the role configuration for
        // the current status. Copy, the review actions, quote and print need a connection. Save
        // needs only a non-view-only result, and completed appears only offline. The form's status
        // is read before any null check, so the form must be present here.
        boolean network = ConnectionManager.getInstance().isInternetAvailable(this);
        String fileMenuOptionsJson = Utils.getInstance().getMenuOptionsRolesJson(InspectionEditActivity.this);
        boolean adminEnabled = Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "IS_ADMIN", inspectionForm.getInspectionStatus());
        boolean isViewOnly = determineIsViewOnly(fileMenuOptionsJson, inspectionForm.getInspectionStatus(), adminEnabled);
        boolean saveAccess = Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "SAVE", inspectionForm.getInspectionStatus());
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_approve = menu.findItem(R.id.insp_approve);
        MenuItem item_need_info = menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject = menu.findItem(R.id.insp_reject);
        MenuItem item_completed = menu.findItem(R.id.insp_completed);
        MenuItem item_download = menu.findItem(R.id.insp_download);
        MenuItem item_printPDF = menu.findItem(R.id.insp_printPdf);
        MenuItem printBlankPdf = menu.findItem(R.id.insp_printBlankPdf);
        MenuItem item_createQuote = menu.findItem(R.id.insp_createQuote);
        MenuItem item_createSO = menu.findItem(R.id.insp_createSO);
        MenuItem item_createClaim = menu.findItem(R.id.insp_createClaim);
        item_createSO.setVisible(false);
        item_createClaim.setVisible(false);
        item_save.setVisible(false);
        item_submit.setVisible(false);
        item_copy.setVisible(false);
        item_delete.setVisible(false);
        item_download.setVisible(false);
        item_printPDF.setVisible(false);
        printBlankPdf.setVisible(false);
        item_createQuote.setVisible(false);
        item_approve.setVisible(false);
        item_need_info.setVisible(false);
        item_reject.setVisible(false);
        item_completed.setVisible(false);
        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            handleInspectMenuItem(menu);
            // Copy, review actions, quote, submit and print need a positive id, so an unsaved form
            // gets at most inspect and save.
            if (inspectionForm.getId() != null && inspectionForm.getId()>0) {
                if (network && Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "COPY", inspectionForm.getInspectionStatus())) {
                    item_copy.setVisible(true);
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "NEED_INFO", inspectionForm.getInspectionStatus())) {
                        item_need_info.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "RJCT", inspectionForm.getInspectionStatus())) {
                        item_reject.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "DELETE", inspectionForm.getInspectionStatus())) {
                        item_delete.setVisible(true);
                    }
                }
                //create quote
                if (network && Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "CREATE_QUOTE", inspectionForm.getInspectionStatus())) {
                    item_createQuote.setVisible(true);
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "APPR", inspectionForm.getInspectionStatus())) {
                        item_approve.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "SUBMIT", inspectionForm.getInspectionStatus())) {
                        item_submit.setVisible(true);
                    }
                }
                if (network) {
                    item_download.setVisible(false);
                    item_printPDF.setVisible(true);
                    printBlankPdf.setVisible(true);
                }
            }
            if (!isViewOnly) {
                // Example: an admin on a Pending form may save without holding the SAVE option.
                if (saveAccess || (adminEnabled && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))) {
                    item_save.setVisible(true);
                }
            }
            if (!network) {
                // offline completed action
                if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "PDI", "CMPLTD", inspectionForm.getInspectionStatus())) {
                    item_completed.setVisible(true);
                }
            }
        }
    }

    // menu options of PDI forms based on the role privileges
    private void checkPrivilegesForPDI(Menu menu) {
        // Privilege-based PDI pass using AccessControlManager key pairs for the current status.
        // The last block hides save, submit, approve, need info and reject for every saved form,
        // overriding the checks above, so a saved PDI form can show at most copy, delete and
        // inspect from this pass.
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_approve = menu.findItem(R.id.insp_approve);
        MenuItem item_need_info = menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject = menu.findItem(R.id.insp_reject);
        MenuItem item_completed = menu.findItem(R.id.insp_completed);

        item_approve.setVisible(false);
        item_need_info.setVisible(false);
        item_reject.setVisible(false);
        item_completed.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(this, "PDI_SAVE", "PDI_SAVE_STATUS", inspectionForm.getInspectionStatus())) {
                item_save.setVisible(true);
            } else {
                item_save.setVisible(false);
            }
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "PDI_SUBMIT", "PDI_SUBMIT_STATUS", inspectionForm.getInspectionStatus())) {
                    item_submit.setVisible(true);
                } else {
                    item_submit.setVisible(false);
                }
            } else {
                item_submit.setVisible(false);
            }
            handleInspectMenuItem(menu);
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "PDI_COPY", "PDI_COPY_STATUS", inspectionForm.getInspectionStatus())) {
                    item_copy.setVisible(true);
                } else {
                    item_copy.setVisible(false);
                }
            } else {
                item_copy.setVisible(false);
            }
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "PDI_DELETE", "PDI_DELETE_STATUS", inspectionForm.getInspectionStatus())) {
                    item_delete.setVisible(true);
                } else {
                    item_delete.setVisible(false);
                }
            } else {
                item_delete.setVisible(false);
            }
            if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {

                String status = inspectionForm.getInspectionStatus();
                if (inspectionForm.getId() != null) {
                    item_save.setVisible(false);
                    item_submit.setVisible(false);
                    item_approve.setVisible(false);
                    item_need_info.setVisible(false);
                    item_reject.setVisible(false);
                }
            }
        }
    }

    /**
     * View-only in three cases: the status is Approved, Deleted or Rejected; the user has IS_USER
     * in the Inspection section and the status is neither NeedInfo nor Draft; or the user has
     * neither IS_USER nor the passed admin flag. Example: IS_USER on Draft gives false, IS_USER on
     * Pending gives true, admin only on Pending gives false. Both menu methods read IS_USER from
     * the Inspection section.
     */
    private boolean determineIsViewOnly(String fileMenuOptionsJson, String status, boolean adminEnabled) {
        boolean allowEdit = Utils.getInstance().isMenuOptionEnabled(this, fileMenuOptionsJson, "Inspection", "IS_USER", status);
        return status.equalsIgnoreCase("Approved") || status.equalsIgnoreCase("Deleted") || status.equalsIgnoreCase("Rejected") || (allowEdit && !(status.equalsIgnoreCase("NeedInfo") || status.equalsIgnoreCase("Draft"))) || (!adminEnabled && !allowEdit);
    }

    /**
     * Decides inspect from the form codes and versions stored on InspectionActionHandler. Without
     * inspect access it is hidden at once. Example for a saved form: main and temp code both F1,
     * with versions 2 and 3, shows it; the same code and the same version hides it; different
     * codes show it. An unsaved form shows it when a temp code or temp version exists.
     */
    public void handleInspectMenuItem(Menu menu) {

        MenuItem item_inspect = null;
        if (menu != null) {
            item_inspect = menu.findItem(R.id.inspectItem);
        }
        if (item_inspect != null) {
            if (!isInspectMenuAccessAllowed()) {
                item_inspect.setVisible(false);
                return;
            }
            // inspect is offered when the form code or version differs from the main form
            if (inspectionForm != null && inspectionForm.getId() != null) {
                if (InspectionActionHandler.getInstance().mainFormCode != null && !InspectionActionHandler.getInstance().mainFormCode.isEmpty() && InspectionActionHandler.getInstance().tempFormCode != null && !InspectionActionHandler.getInstance().tempFormCode.isEmpty()) {
                    if (InspectionActionHandler.getInstance().mainFormCode.equalsIgnoreCase(InspectionActionHandler.getInstance().tempFormCode)) {
                        item_inspect.setVisible(false);
                        if (InspectionActionHandler.getInstance().mainFormVersion != null && !InspectionActionHandler.getInstance().mainFormVersion.isEmpty() && InspectionActionHandler.getInstance().tempFormVersion != null && !InspectionActionHandler.getInstance().tempFormVersion.isEmpty()) {
                            if (!InspectionActionHandler.getInstance().mainFormVersion.equalsIgnoreCase(InspectionActionHandler.getInstance().tempFormVersion))
                                item_inspect.setVisible(true);
                        }
                    } else {
                        item_inspect.setVisible(true);
                    }
                } else {//empty
                    item_inspect.setVisible(false);
                    if (InspectionActionHandler.getInstance().mainFormVersion != null && !InspectionActionHandler.getInstance().mainFormVersion.isEmpty() && InspectionActionHandler.getInstance().tempFormVersion != null && !InspectionActionHandler.getInstance().tempFormVersion.isEmpty()) {
                        if (!InspectionActionHandler.getInstance().mainFormVersion.equalsIgnoreCase(InspectionActionHandler.getInstance().tempFormVersion))
                            item_inspect.setVisible(true);
                    }
                }
            } else if (InspectionActionHandler.getInstance().tempFormCode != null && !InspectionActionHandler.getInstance().tempFormCode.isEmpty()) {
                item_inspect.setVisible(true);
            } else {
                item_inspect.setVisible(false);
                if (InspectionActionHandler.getInstance().tempFormVersion != null && !InspectionActionHandler.getInstance().tempFormVersion.isEmpty()) {
                    item_inspect.setVisible(true);
                }
            }
        }
    }

    /**
     * Same shape as the PDI version, with options read from the Inspection section, except that
     * copy needs no connection and the quote's visibility is finally set by source, edit mode and
     * tenant.
     */
    private void enableInspOptionMenusBasedOnFunctions(Menu menu) {
        boolean network = ConnectionManager.getInstance().isInternetAvailable(this);
        String fileMenuOptionsJson = Utils.getInstance().getMenuOptionsRolesJson(InspectionEditActivity.this);
        boolean adminEnabled = Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "IS_ADMIN", inspectionForm.getInspectionStatus());
        boolean isViewOnly = determineIsViewOnly(fileMenuOptionsJson, inspectionForm.getInspectionStatus(), adminEnabled);
        boolean saveAccess = Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "SAVE", inspectionForm.getInspectionStatus());
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_approve = menu.findItem(R.id.insp_approve);
        MenuItem item_need_info = menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject = menu.findItem(R.id.insp_reject);
        MenuItem item_completed = menu.findItem(R.id.insp_completed);
        MenuItem item_download = menu.findItem(R.id.insp_download);
        MenuItem item_printPDF = menu.findItem(R.id.insp_printPdf);
        MenuItem printBlankPdf = menu.findItem(R.id.insp_printBlankPdf);
        MenuItem item_createQuote = menu.findItem(R.id.insp_createQuote);
        MenuItem item_createSO = menu.findItem(R.id.insp_createSO);
        MenuItem item_createClaim = menu.findItem(R.id.insp_createClaim);
        item_createSO.setVisible(false);
        item_createClaim.setVisible(false);
        item_save.setVisible(false);
        item_submit.setVisible(false);
        item_copy.setVisible(false);
        item_delete.setVisible(false);
        item_download.setVisible(false);
        item_printPDF.setVisible(false);
        printBlankPdf.setVisible(false);
        item_createQuote.setVisible(false);
        item_approve.setVisible(false);
        item_need_info.setVisible(false);
        item_reject.setVisible(false);
        item_completed.setVisible(false);
        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            handleInspectMenuItem(menu);
            if (inspectionForm.getId() != null && inspectionForm.getId()>0) {
                if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "COPY", inspectionForm.getInspectionStatus())) {
                    item_copy.setVisible(true);
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "NEED_INFO", inspectionForm.getInspectionStatus())) {
                        item_need_info.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "RJCT", inspectionForm.getInspectionStatus())) {
                        item_reject.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "DELETE", inspectionForm.getInspectionStatus())) {
                        item_delete.setVisible(true);
                    }
                }
                //create quote
                if (network && Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "CREATE_QUOTE", inspectionForm.getInspectionStatus())) {
                    item_createQuote.setVisible(true);
                }
                // quote creation only for saved forms of the inspection source
                if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION") && InspConstants.IS_IT_IN_EDIT_MODE) {
                    // Inside the source and edit-mode test, this replaces whatever the
                    // CREATE_QUOTE check set: quote shows unless the tenant is the one named here.
                    // Outside that test quote is hidden, even online.
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                        item_createQuote.setVisible(false);
                    } else {
                        item_createQuote.setVisible(true);
                    }
                } else {
                    item_createQuote.setVisible(false);
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "APPR", inspectionForm.getInspectionStatus())) {
                        item_approve.setVisible(true);
                    }
                }
                if (network && !isViewOnly) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "SUBMIT", inspectionForm.getInspectionStatus())) {
                        item_submit.setVisible(true);
                    }
                }
                if (network) {
                    item_download.setVisible(false);
                    item_printPDF.setVisible(true);
                    printBlankPdf.setVisible(true);
                }
            }
            if (!isViewOnly) {
                if (saveAccess || (adminEnabled && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))) {
                    item_save.setVisible(true);
                }
            }
            if (!network) {
                if (Utils.getInstance().isMenuOptionEnabled(InspectionEditActivity.this, fileMenuOptionsJson, "Inspection", "CMPLTD", inspectionForm.getInspectionStatus())) {
                    item_completed.setVisible(true);
                }
            }
        }
    }

    // menu options of inspections based on the role privileges
    private void checkPrivilegesForInspection(Menu menu) {
        // Privilege-based inspection pass. Unlike the PDI pass, it keeps the save, submit and
        // approve results for saved forms. The tenant rule at the end hides inspect, copy and
        // delete.
        MenuItem item_save = menu.findItem(R.id.insp_saveItem);
        MenuItem item_submit = menu.findItem(R.id.insp_submit);
        MenuItem item_copy = menu.findItem(R.id.insp_copy);
        MenuItem item_delete = menu.findItem(R.id.insp_delete);
        MenuItem item_approve = menu.findItem(R.id.insp_approve);
        MenuItem item_need_info = menu.findItem(R.id.insp_needInfo);
        MenuItem item_reject = menu.findItem(R.id.insp_reject);
        MenuItem item_completed = menu.findItem(R.id.insp_completed);

        MenuItem item_inspect = menu.findItem(R.id.insp_inspectItem);

        item_approve.setVisible(false);
        item_need_info.setVisible(false);
        item_reject.setVisible(false);
        item_completed.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(this, "INSP_SAVE", "INSP_SAVE_STATUS", inspectionForm.getInspectionStatus())) {
                item_save.setVisible(true);
            } else {
                // company group may still save pending forms
                if (Utils.getInstance().getGroupName(InspectionEditActivity.this, "SB_INSPECTION").equalsIgnoreCase("company") && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
                    item_save.setVisible(true);
                } else {
                    item_save.setVisible(false);
                }
            }
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "INSP_SUBMIT", "INSP_SUBMIT_STATUS", inspectionForm.getInspectionStatus())) {
                    item_submit.setVisible(true);
                } else {
                    item_submit.setVisible(false);
                }
            } else {
                item_submit.setVisible(false);
            }
            handleInspectMenuItem(menu);
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "INSP_COPY", "INSP_COPY_STATUS", inspectionForm.getInspectionStatus())) {
                    item_copy.setVisible(true);
                } else {
                    item_copy.setVisible(false);
                }
            } else {
                item_copy.setVisible(false);
            }
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "INSP_DELETE", "INSP_DELETE_STATUS", inspectionForm.getInspectionStatus())) {
                    item_delete.setVisible(true);
                } else {
                    item_delete.setVisible(false);
                }
            } else {
                item_delete.setVisible(false);
            }
            if (inspectionForm.getId() != null) {

                if (AccessControlManager.getInstance().isAccessAllowed(this, "INSP_APPROVE", "INSP_APPROVE_STATUS", inspectionForm.getInspectionStatus())) {
                    item_approve.setVisible(true);
                } else {
                    item_approve.setVisible(false);
                }
            } else {
                item_approve.setVisible(false);
            }
            //removed copy functionality for lp
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
                if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                    item_inspect.setVisible(false);
                    item_copy.setVisible(false);
                    item_delete.setVisible(false);
                }
            }
        }
    }

    /**
     * Inspect access is judged for the currently selected source: the forms source uses
     * PDI_INSPECT with PDI_SUBMIT_STATUS, any other source INSP_INSPECT with INSP_INSPECT_STATUS.
     * A null form denies it.
     */
    private boolean isInspectMenuAccessAllowed() {
        if (inspectionForm != null) {
            if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {
                if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getActivityInstance(), "PDI_INSPECT", "PDI_SUBMIT_STATUS", inspectionForm.getInspectionStatus())) {
                    return true;
                }
            } else {
                if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getActivityInstance(), "INSP_INSPECT", "INSP_INSPECT_STATUS", inspectionForm.getInspectionStatus())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Dismisses only a dialog that is showing while the activity is not finishing. The field is
     * cleared after that dismissal, so a second call does nothing.
     */
    public void closeProcessDialog() {
        if (optionProcessDialog != null && optionProcessDialog.isShowing() && !InspectionEditActivity.this.isFinishing()) {
            try {
                optionProcessDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                optionProcessDialog = null;
            }
        }
    }

    /**
     * Creates a fresh non-cancelable spinner on each call. The user cannot close it, so every path
     * that shows it must reach closeProcessDialog.
     */
    public void showProcessDialog() {
        optionProcessDialog = null;
        optionProcessDialog = new ProgressDialog(InspectionEditActivity.this);
        optionProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        optionProcessDialog.setMessage(getResources().getString(R.string.msg_loading));
        optionProcessDialog.setIndeterminate(false);
        optionProcessDialog.setCancelable(false);
        optionProcessDialog.show();

    }

    // keeps the full form definition in the activity and leaves only code and version on the form
    private InspectionForm excludeFormDefAndUdateRequiredValuesForSummary(InspectionForm resInspectionForm) {
        // With the feature on, the response's full definition becomes the kept formDefinition, and
        // the form gets a new definition holding only its code and version. Without the feature,
        // or without a definition, the form is returned unchanged. Every success path runs this
        // before storing the form in the controller.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "EXCLUDE_FORMDEF_FORNAV") && resInspectionForm != null) {
            try {
                if (resInspectionForm.getFormInstance() != null && resInspectionForm.getFormInstance().getFormDefinition() != null) {
                    formDefinition = resInspectionForm.getFormInstance().getFormDefinition();
                    FormDefinition formDef = new FormDefinition();
                    formDef.setFormCode(resInspectionForm.getFormInstance().getFormDefinition().getFormCode());
                    formDef.setVersionNumber(resInspectionForm.getFormInstance().getFormDefinition().getVersionNumber());
                    resInspectionForm.getFormInstance().setFormDefinition(formDef);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resInspectionForm;
    }

    // puts the kept full form definition back on the form before sending it
    private InspectionForm setFormCodeAndVersionValues(InspectionForm resInspectionForm) {
        // Inverse of the trimming: the kept definition takes the form's current code and version
        // and is attached to the form. A null form, or a form without a form instance, ends in the
        // caught exception and is returned as it was.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "EXCLUDE_FORMDEF_FORNAV")) {
            try {
            if (resInspectionForm != null && resInspectionForm.getFormInstance() != null && resInspectionForm.getFormInstance().getFormDefinition() != null) {
                formDefinition.setFormCode(resInspectionForm.getFormInstance().getFormDefinition().getFormCode());
                formDefinition.setVersionNumber(resInspectionForm.getFormInstance().getFormDefinition().getVersionNumber());
            }
                resInspectionForm.getFormInstance().setFormDefinition(formDefinition);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return resInspectionForm;
    }


    /**
     * Undoes the completion fields on the form extension, removes the signature attachment and
     * rewrites the JSON from the field. Nothing is cleared unless the requestor already has an
     * extension.
     */
    private void clearFeedbackData() {
        if (inspectionForm != null && inspectionForm.getRequestor() != null && inspectionForm.getRequestor().getExtension() != null) {
            EntityExtension extension = inspectionForm.getExtension();
            if (extension != null) {
                extension.setExtn01Long(null);
                extension.setExtn09Code(null);
                extension.setExtn01Value(null);
                extension.setExtn06Code(null);
                extension.setExtn05Code(null);
            }
            List<EntityAttachment> attachments = inspectionForm.getAttachments();
            CommonUtilities.getInstance().removeSignature(attachments);
            domObjJSonString = getGson().toJson(inspectionForm);
        }
    }

    private void hideMenuItemsForLockedEntity(Menu menu) {
    }
}
