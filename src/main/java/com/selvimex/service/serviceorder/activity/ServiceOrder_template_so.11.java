package com.selvimex.service.serviceorder.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.ServiceOrderSaveAsyncTaskPost;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestLabor;
import com.selvimex.domain.serviceentity.ServiceEntityRequestOther;
import com.selvimex.domain.serviceentity.ServiceEntityRequestPart;
import com.selvimex.dywidgets.MZActivity_template_SO;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.SOCreateInspAsyncTaskPost;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <i>ServiceOrder</i> class creates a UI for Service Order Activity.
 */
public class ServiceOrder_template_so extends MZActivity_template_SO {

    boolean feedBackSubmitClicked;
    private List<String> removeKeys;
    public String tempOfflineNewFormID = null;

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
                                        MODE = 4;
                                        Intent intent = new Intent(ServiceOrder_template_so.this, ServiceOrder_template_so.class);
                                        intent.putExtras(ServiceOrder_template_so.this.getIntent().getExtras());
                                        intent.putExtra("STATUS_CODE", serviceEntityObj.getEntityStatus());
                                        intent.putExtra("IS_NEW", false);
                                        intent.putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(ServiceOrder_template_so.this, Utils.getInstance().getMetaStorageName(ServiceOrder_template_so.this, SB_NAME) + "_META_JSON_UPDATED"));
                                        intent.putExtra("MODE", 4);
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
            // only when the feature is enabled and the service order business object supports
            // offline work.
            if (AccessControlManager.getInstance().isFeatureIncluded(this, "USE_COUCHDB") && CouchbaseHandler.getInstance().isOfflineEnableForSB(ServiceOrder_template_so.this, "SB_SERVICE_ORDER")) {
                MasterDataDownloadHandler.getInstance().saveRecordToCouch(ServiceOrder_template_so.this, "SB_SERVICE_ORDER", entityCode, serviceEntity);
                checkNDisplayOptions(serviceEntity, "SB_SERVICE_ORDER");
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

}
