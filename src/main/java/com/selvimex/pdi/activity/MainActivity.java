package com.selvimex.pdi.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.domain.inspection.InspectionForm;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.Meta;

import com.selvimex.domain.user.DateFormat;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdi.db.PDIDataSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    // The form as the summary screen left it, handed back when it closes.
    private InspectionForm tempInspectionForm;
    private String screenName;
    private String formStatus;
    private String formStatusName;
    // Not-applicable flags of the shown section and of its section group.
    private boolean naFlag = false;
    private boolean parentNAFlag = false;
    private ValidateResponse validationResponse;

    /** The device store of the inspection forms, as the sync reaches it. */
    public final FormFields fields = new FormFields();
    // The server's answer meta of the last form saved or synced.
    private Meta metaData;
    // The open form as JSON, built once by the question pages for the field mappings.
    private JSONObject jsonObjectInspectionFormFieldMapping;

    public static class FormFields {
        public PDIDataSource datasource = new PDIDataSource();
    }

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
        // the module's names (inspection.properties) that its syncs read, also when the work
        // queue was not opened first (Downloads' Sync all, the sync back online)
        if (activity != null)
            InspectionSpecs.getInstance().entityProperties = CommonUtilities.getInstance().getServiceProperties(activity, "inspection.properties");
    }

    /** The inspection form being filled in or viewed. */
    public InspectionForm getInspectionForm() {
        return inspectionForm;
    }

    public void setInspectionForm(InspectionForm inspectionForm) {
        this.inspectionForm = inspectionForm;
    }

    /** The screen the inspection module was opened from (e.g. download_screen). */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public InspectionForm getTempInspectionForm() {
        return tempInspectionForm;
    }

    public void setTempInspectionForm(InspectionForm tempInspectionForm) {
        this.tempInspectionForm = tempInspectionForm;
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

    public JSONObject getJsonObjectInspectionFormFieldMapping() {
        return jsonObjectInspectionFormFieldMapping;
    }

    public void setJsonObjectInspectionFormFieldMapping(JSONObject jsonObjectInspectionFormFieldMapping) {
        this.jsonObjectInspectionFormFieldMapping = jsonObjectInspectionFormFieldMapping;
    }

    /** The form types (JSON code/name list) kept for this form category; null when none. */
    public String getFormTypes(String formCategory) {
        return getPreference("FORM_TYPES_" + formCategory);
    }

    /** A value the app keeps in USER_PREF (null when there is no screen yet). */
    public String getPreference(String key) {
        return activity != null ? CommonUtilities.getInstance().getPreference(activity, key) : null;
    }

    /** The date formats kept as this preference (CommonUtilities.saveDatePreference); null if none. */
    public List<DateFormat> getDatePreference(String key) {
        String json = getPreference(key);
        return json != null && !json.isEmpty() ? Arrays.asList(new Gson().fromJson(json, DateFormat[].class)) : null;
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

    // Forms kept for offline use are Couchbase documents of the open tile (SB_FORMS: PDI
    // documents, SB_INSPECTION: inspection documents) with the properties id (the form's
    // inspection code, by which the queue's cards find it, or its id when it has no code yet),
    // formId (its id), entityData (JSON of the form as a one-element array), meta (JSON),
    // SyncReady (changed offline, to be sent) and downloadDetails.

    /** The stored document of the form with this id; null when none. */
    public Document getDocument(String id) {
        List<Document> documents = CouchbaseHandler.getInstance().getSBDocuments(InspectionSpecs.getInstance().selectedSrc);
        for (int i = 0; id != null && documents != null && i < documents.size(); i++)
            if (id.equals(documents.get(i).getProperty("formId")))
                return documents.get(i);
        return CouchbaseHandler.getInstance().getDocumentIfExist(id, InspectionSpecs.getInstance().selectedSrc);
    }

    /** The stored form with this id (as a one-element array); null when none. */
    public InspectionForm[] getForm(String id) {
        Document document = getDocument(id);
        return document != null ? new Gson().fromJson((String) document.getProperty("entityData"), InspectionForm[].class) : null;
    }

    /** All stored forms of the open tile (each an InspectionForm[] of one). */
    public ArrayList getForms() {
        ArrayList<InspectionForm[]> forms = new ArrayList<InspectionForm[]>();
        List<Document> documents = CouchbaseHandler.getInstance().getSBDocuments(InspectionSpecs.getInstance().selectedSrc);
        if (documents != null) {
            for (Document document : documents) {
                if (document.getProperty("entityData") != null)
                    forms.add(new Gson().fromJson((String) document.getProperty("entityData"), InspectionForm[].class));
            }
        }
        return forms;
    }

    /**
     * Keeps the form for offline use; a form saved while not connected is marked SyncReady, so the
     * next sync sends it.
     */
    public void saveFormToDB(InspectionForm[] forms, boolean isConnected) {
        if (forms == null || forms[0] == null || forms[0].getId() == null || activity == null)
            return;
        Map<String, Object> properties = new HashMap<String, Object>();
        String code = forms[0].getInspectionCode();
        properties.put("id", code != null && !code.isEmpty() ? code : forms[0].getId().toString());
        properties.put("formId", forms[0].getId().toString());
        properties.put("entityData", new Gson().toJson(forms));
        properties.put("SyncReady", !isConnected);
        properties.put("downloadDetails", true);
        storeDocument(forms[0].getId().toString(), properties);
    }

    /**
     * Keeps a form filled in offline under its id (a new form keeps isNewForm, so the sync saves it
     * as a new record); syncStatus false marks it to be sent by the next sync.
     */
    public void saveOfflineInspectionFormToDB(String id, InspectionForm[] forms, boolean isNewForm, boolean syncStatus) {
        if (id == null || forms == null || activity == null)
            return;
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("id", id);
        properties.put("entityData", new Gson().toJson(forms));
        properties.put("SyncReady", !syncStatus);
        properties.put("isNewForm", isNewForm);
        storeDocument(id, properties);
    }

    /** Keeps the server's answer meta (messages) of the stored form with this id. */
    public void saveMetaToDB(Meta meta, String id) {
        Document document = getDocument(id);
        if (document != null) {
            Map<String, Object> properties = new HashMap<String, Object>(document.getProperties());
            properties.put("meta", new Gson().toJson(meta));
            CouchbaseHandler.getInstance().updateDocument(document, properties);
        }
    }

    /**
     * 1 when the form filled in offline under this id has been sent (it is stored and not marked
     * SyncReady), else 0.
     */
    public int getOfflineNewInspectionSyncStausById(String id) {
        Document document = id != null ? getDocument(id) : null;
        return document != null && !Boolean.TRUE.equals(document.getProperty("SyncReady")) ? 1 : 0;
    }

    /** Keeps the validation messages of the stored form with the form. */
    public void saveValidationResponseToDB(InspectionForm[] forms, ValidateResponse validateResponse) {
        Document document = getDocument(forms[0].getId().toString());
        if (document != null) {
            Map<String, Object> properties = new HashMap<String, Object>(document.getProperties());
            properties.put("validationResponse", new Gson().toJson(validateResponse));
            CouchbaseHandler.getInstance().updateDocument(document, properties);
        }
    }

    public void deleteFormFromDB(String id) {
        Document document = getDocument(id);
        if (document != null)
            CouchbaseHandler.getInstance().deleteDocument(document);
    }

    private void storeDocument(String id, Map<String, Object> properties) {
        Document document = getDocument(id);
        if (document != null) {
            Map<String, Object> merged = new HashMap<String, Object>(document.getProperties());
            merged.putAll(properties);
            CouchbaseHandler.getInstance().updateDocument(document, merged);
        } else if ("SB_FORMS".equalsIgnoreCase(InspectionSpecs.getInstance().selectedSrc)) {
            CouchbaseHandler.getInstance().createPDIDocument(activity, properties);
        } else {
            CouchbaseHandler.getInstance().createInspectionDocument(activity, properties);
        }
    }

    /** The form JSON in the shape the server takes (see JSONParser.getSupportedJson). */
    public String getSupportedJson(String json) {
        return new JSONParser().getSupportedJson(json);
    }

    /** Keeps the answer meta of the open form, also with the form stored on the device. */
    public void setMetaData(Meta meta) {
        this.metaData = meta;
        if (inspectionForm != null && inspectionForm.getId() != null)
            saveMetaToDB(meta, inspectionForm.getId().toString());
    }
}
