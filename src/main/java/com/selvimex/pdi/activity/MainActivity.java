package com.selvimex.pdi.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.inspection.InspectionForm;

import java.util.HashMap;

/**
 * State of the inspection (PDI) module: the screen that hosts it and its settings. The last one
 * created is the module's instance.
 */
public class MainActivity {

    private static MainActivity mainActivity = null;

    private static AppCompatActivity activity = null;

    /**
     * "true" when registration asks its questions one at a time (from the branding).
     */
    public String isSingleQuestion = "false";

    // The user's answers to the cellular-data prompt: download over cellular allowed, the prompt
    // already accepted once, and "try again" chosen after a failed call.
    public static boolean isDownloadOKWithCellular = false;
    public static boolean is3GAlreadyAccepted = false;
    public static boolean isTryAgainPressed = false;

    /** Entity lock of the open inspection form, as the lock calls gave it. */
    public EntityLock entityLockInfo;
    public String entityLockedToken;
    public boolean isOutsideEntityLock = false;
    public boolean isSelfAcquiredEntityLock = false;
    /** Offline forms are kept in Couchbase. */
    public boolean isCouchEnabled = true;

    private InspectionForm inspectionForm;
    private String formStatus;
    private String formStatusName;
    // Not-applicable flags of the shown section and of its section group.
    private boolean naFlag = false;
    private boolean parentNAFlag = false;
    private ValidateResponse validationResponse;

    public MainActivity() {
        mainActivity = this;
    }

    public static MainActivity getMainActivityInstance() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }

    /**
     * The screen the inspection module runs in.
     */
    public static AppCompatActivity getInstance() {
        return activity;
    }

    public void setActivity(AppCompatActivity activity) {
        MainActivity.activity = activity;
    }

    /** The inspection form being filled in or viewed. */
    public InspectionForm getInspectionForm() {
        return inspectionForm;
    }

    public void setInspectionForm(InspectionForm inspectionForm) {
        this.inspectionForm = inspectionForm;
    }

    public String getFormStatus() {
        return formStatus;
    }

    public void setFormStatus(String formStatus) {
        this.formStatus = formStatus;
    }

    public String getFormStatusName() {
        return formStatusName;
    }

    public void setFormStatusName(String formStatusName) {
        this.formStatusName = formStatusName;
    }

    public boolean getNAFlag() {
        return naFlag;
    }

    public void setNAFlag(boolean naFlag) {
        this.naFlag = naFlag;
    }

    public boolean getParentNAFlag() {
        return parentNAFlag;
    }

    public void setParentNAFlag(boolean parentNAFlag) {
        this.parentNAFlag = parentNAFlag;
    }

    /** Validation messages of the form by field key; never null. */
    public ValidateResponse getValidationResponse() {
        if (validationResponse == null) {
            validationResponse = new ValidateResponse();
            validationResponse.setAppErrorMessages(new HashMap<String, String>());
        }
        return validationResponse;
    }

    public void setValidationResponse(ValidateResponse validationResponse) {
        this.validationResponse = validationResponse;
    }

    /** A value the app keeps in USER_PREF (null when there is no screen yet). */
    public String getPreference(String key) {
        return activity != null ? CommonUtilities.getInstance().getPreference(activity, key) : null;
    }

    public boolean connectedToInternet() {
        return activity != null && ConnectionManager.getInstance().isInternetAvailable(activity);
    }

    /**
     * Called on every home tile tap: the menu is built again, so the options the inspection
     * screens added are gone once another module is shown.
     */
    public void disableInspectionMenuOptions() {
        if (activity != null)
            activity.invalidateOptionsMenu();
    }
}
