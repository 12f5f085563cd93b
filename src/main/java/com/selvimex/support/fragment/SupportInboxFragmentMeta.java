/*
 * Shows the support inbox list and routes each tapped record, new-record request, offline download
 * and search to the right screen. onViewCreated copies the host activity, container ids, support
 * type, source key and typeface from one of two spec singletons, chosen by the SUPPORT_WITH_META
 * feature flag, into fields that the later callbacks read, so it must run before them. A tile tap
 * goes through getDetails: it either opens the record directly in edit mode or posts a fetch task.
 * That task's listener either waits for required meta and then starts SupportTemplateActivity, or
 * saves the record to recents and starts SupportViewActivity. Shared state also flows through
 * singletons and static fields, such as MZDataController, SupportProductDetails,
 * SupportConstants.IS_IN_EDIT_MODE and GlobalSearchResultDisplayActivity.smartBlockToSearch.
 */
package com.selvimex.support.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequest;
import com.selvimex.domain.serviceentity.ServiceEntityRequestProduct;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.GlobalFilterActivity;
import com.selvimex.support.R;
import com.selvimex.support.activity.SupportGlobalSearchResultDisplayActivity;
import com.selvimex.support.activity.SupportViewActivity;
import com.selvimex.support.asynctaskpost.SupportRequestedIdAsynchTaskPost;
import com.selvimex.support.common.SmartpanelHandler;
import com.selvimex.support.common.SupportActionHandler;
import com.selvimex.support.common.SupportConstants;
import com.selvimex.support.common.SupportMetaUtils;
import com.selvimex.support.common.SupportSpecs;
import com.selvimex.support.domainhandler.SupportProductDetails;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.support.meta.common.SupportSpecsMeta;
import com.selvimex.syncengine.DataObject;
import com.selvimex.syncengine.SyncHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inbox fragment whose fields stay at their defaults until onViewCreated fills them. They are then
 * read by download, navigation, search and fetch callbacks.
 */
public class SupportInboxFragmentMeta extends MZInboxFragment {
    /**
     * Activity taken from the spec singleton rather than from getActivity(). It serves as the
     * context for dialogs, intents, resources and feature checks, including inside asynchronous
     * listeners.
     */
    private AppCompatActivity _activityInsatnce;
    /**
     * Fragment container used by moveToFrament; _mainContainerId is the one launchNew navigates
     * into. Both stay 0 until onViewCreated runs.
     */
    private int _containerId = 0;
    private int _mainContainerId = 0;
    /**
     * Support type: 0 selects the SB_SUPPORT smart block and 1 selects SB_PARTS_SUPPORT. In client
     * meta lookup, 1 means the parts inbox and any other value means the product inbox.
     * getEntityNameFromClienmeta overwrites this value as well.
     */
    private int _supportType;
    /**
     * Source key passed to the offline-enabled check, to record downloads and to
     * processRequiredMeta.
     */
    private String _supportTypeSrc;
    /**
     * Read again in onCreateOptionsMenu, so the filter icon colour reflects the filter state when
     * the menu is built.
     */
    private GlobalFilterModel globalFilterModelObj;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent setup runs first; the spec fields are then copied from whichever singleton
        // the flag selects. Both singletons expose the same member names, so the two branches
        // differ only in their source. typeFace is an inherited field that the menu icons use
        // later.
        super.onViewCreated(view, savedInstanceState);
        globalFilterModelObj = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        if(AccessControlManager.getInstance().isFeatureIncluded
                ((AppCompatActivity)getActivity(), "SUPPORT_WITH_META")){
            _activityInsatnce = SupportSpecsMeta.getInstance().getActivityInstance();
            _containerId = SupportSpecsMeta.getInstance().getContainer_ID();
            _mainContainerId = SupportSpecsMeta.getInstance().getMainContainer_ID();
            _supportType = SupportSpecsMeta.getInstance().supportType;
            _supportTypeSrc = SupportSpecsMeta.getInstance().supportTypeSrc;
            typeFace = SupportSpecsMeta.getInstance().typeFace;
        }else {
            _activityInsatnce = SupportSpecs.getInstance().getActivityInstance();
            _containerId = SupportSpecs.getInstance().getContainer_ID();
            _mainContainerId = SupportSpecs.getInstance().getMainContainer_ID();
            _supportType = SupportSpecs.getInstance().supportType;
            _supportTypeSrc = SupportSpecs.getInstance().supportTypeSrc;
            typeFace = SupportSpecs.getInstance().typeFace;
        }
    }

    @Override
    public void setEntityNames() {
        // Turning on the options menu here makes the framework call onCreateOptionsMenu.
        setHasOptionsMenu(true);
        // This call also refreshes _supportType as a side effect. A client meta entity key, when
        // one is found, takes precedence over the properties file.
        String entityNameFromClienmeta = getEntityNameFromClienmeta();
        if(entityNameFromClienmeta != null) {
            // The meta entity name and the bundle entity name always receive the same value,
            // whichever source supplies it.
            entityNameFromMeta = entityNameFromClienmeta;
            entityNameFromBundle = entityNameFromClienmeta;
        }else{
            if(AccessControlManager.getInstance().
                    isFeatureIncluded((AppCompatActivity) getActivity(),
                            "SUPPORT_WITH_META")) {
                // Fallback: the support_wq_entity_name property from the flag-selected singleton's
                // entity properties.
                entityNameFromMeta = SupportSpecsMeta.getInstance().support_entities_properties.
                        getProperty("support_wq_entity_name");
                entityNameFromBundle = SupportSpecsMeta.getInstance().support_entities_properties.
                        getProperty("support_wq_entity_name");
            }
            else{
                entityNameFromMeta = SupportSpecs.getInstance().support_entities_properties.
                        getProperty("support_wq_entity_name");
                entityNameFromBundle = SupportSpecs.getInstance().support_entities_properties.
                        getProperty("support_wq_entity_name");
            }
        }
    }

    @Override
    public void onDownloadClicked(String homeListSBRecord, final ProgressBar downloadProgrss,
                                  final TextView downloadIcon) {
        // A manual download from a list row: the row's progress bar and icon are passed so the
        // listener can update them.
        downloadRecordForOffline(homeListSBRecord,downloadProgrss,downloadIcon, true);
    }

    @Override
    protected void showEntityOptions(final HomeList homeList, int index) {
        // Nothing happens unless offline storage is enabled for this support source. When it is
        // enabled, the options dialog opens only if the tile is non-null and the internet is
        // reachable; otherwise the no-internet dialog appears.
        if(CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), _supportTypeSrc)) {
            if (homeList != null &&
                    ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity()))
                SupportActionHandler.getInstance().showOptionsDialog((AppCompatActivity) getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first option is handled. It downloads with no views to
                                // update and with isManual set to false.
                                if (which == 0) {// i.e SAVE FOR OFFLINE
                                    String homeListSbId = getSupportId(homeList);
                                    downloadRecordForOffline(homeListSbId,null,
                                            null,false);
                                }
                            }
                        });
            else {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null,
                        getString(R.string.MSG_INFO), getString(R.string.Msg_NoInternetConn),
                        getString(R.string.MSG_OK));
            }
        }
    }

    private void downloadRecordForOffline(String homeListSbId, final ProgressBar downloadProgrss,
                                          final TextView downloadIcon, boolean isManual) {
        // Captured in a final local so the anonymous listener can reach resources when the
        // download finishes.
        final AppCompatActivity activity = _activityInsatnce;
        if (homeListSbId != null)
            MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, homeListSbId,
                    _supportTypeSrc, new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {
                            // Only downloadIcon is null-checked, yet both views are touched.
                            // Callers therefore pass both views together or neither, as
                            // showEntityOptions does with two nulls.
                            if (downloadIcon != null) {
                                downloadIcon.setVisibility(View.INVISIBLE);
                                downloadProgrss.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean onDownloadCompleted(boolean isSuccess, Object responseObj) {
                            if (downloadIcon != null) {
                                downloadIcon.setVisibility(View.VISIBLE);
                                downloadProgrss.setVisibility(View.INVISIBLE);
                                if (isSuccess) {
                                    downloadIcon.setTextColor(activity.
                                            getResources().getColor(com.selvimex.androidutils.R.color.download_complete));
                                    downloadIcon.setText(activity.
                                            getResources().getString(com.selvimex.androidutils.R.string.ICON_DOWNLOAD_DONE));
                                } else {
                                    downloadIcon.setTextColor(activity.
                                            getResources().getColor(com.selvimex.androidutils.R.color.download_failed));
                                    downloadIcon.setText(activity.
                                            getResources().getString(com.selvimex.androidutils.R.string.download_retry_icon));
                                }
                            }
                            // Runs after every completion, success or failure, and also for
                            // dialog-started downloads that have no views.
                            updateAdapter();
                            return isSuccess;
                        }

                        @Override
                        public void onDownloadProgress(Integer progress) {

                        }
                    }, isManual);
    }


    @Override
    protected void launchNew() {
        // With the meta flag on, navigation waits until processRequiredMeta reports whether the
        // required meta is available. Without the flag, SupportNewFragment opens immediately in
        // the main container.
        if(AccessControlManager.getInstance().isFeatureIncluded(_activityInsatnce, "SUPPORT_WITH_META")){
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public boolean onDownloadCompleted(boolean isAvailable, Object responseObj) {
                    if(isAvailable){
                        // Meta is available, so the new-record fragment replaces content in the
                        // main container rather than in _containerId.
                        NavigationHandler.getInstance().navigateToFragment(_mainContainerId,
                                getActivity().getSupportFragmentManager(),
                                (getActivity().getSupportFragmentManager().beginTransaction()), new SupportNewFragment());
                    }else {
                        showOfflineMetaNotAvailableDialog();
                    }
                    // This listener returns false in both branches, unlike the download listener,
                    // which returns isSuccess.
                    return false;
                }

                @Override
                public void onDownloadProgress(Integer progress) {

                }
            };
            SupportSpecsMeta.getInstance().processRequiredMeta(downloadListener, _supportTypeSrc);
        }
        else {
            NavigationHandler.getInstance().navigateToFragment(_mainContainerId, getActivity().getSupportFragmentManager(),
                    (getActivity().getSupportFragmentManager().beginTransaction()), new SupportNewFragment());
        }
    }

    @Override
    public void getDetails(HomeList getItems){
        // Tile tap: reads the record's attributes by exact, case-sensitive name; names not listed
        // are ignored. For example, [master_Id=42, master_EntityStatus=OPEN,
        // master_EntityStatusName=Open] gives supportId "42" and status "Open", because both
        // status names write the same variable and the later one wins.
        HomeList requrestedIdTileData = getItems;
        Attributes[] attributes = requrestedIdTileData.getAttributes();
        String supportId = null;
        String status = null;
        String slctdProdRefCode = null;
        String additionalDesc = null;
        for (int i = 0; i < attributes.length; i++) {
            String name = attributes[i].getName();
            String value = attributes[i].getValue();
            switch (name) {
                case "master_Id":
                    supportId = value;
                    break;

                case "master_EntityStatus":
                    status = value;
                    break;

                case "master_EntityStatusName":
                    status = value;
                    break;

                case "master_EntityCode":
                    slctdProdRefCode = value;
                    break;

                case "service_ComplaintDesc":
                    additionalDesc = value;
                    break;
            }
        }

        // Only the non-meta fetch path uses this bundle. It reaches SupportViewActivity unchanged
        // under supViewBundle, with tabIndex fixed at 1.
        Bundle requestedIdBundle = new Bundle();
        requestedIdBundle.putString("supportNumber", supportId);
        requestedIdBundle.putString("recordStatus",status);
        requestedIdBundle.putInt("tabIndex",1);
        requestedIdBundle.putString("master_EntityCode",slctdProdRefCode);
        // Clears server messages before any branch, so messages from a previously opened record
        // are not shown again.
        SupportActionHandler.getInstance().setServerSideAppMessagesList(new ArrayList<AppMessage>());
        // When this branch runs, the tenant check and the record fetch below are skipped.
        if(!AccessControlManager.getInstance().isFeatureIncluded(_activityInsatnce, "SUPPORT_WITH_META") &&
                AccessControlManager.getInstance().isFeatureIncluded(_activityInsatnce, "FEATURE_SUPPORT_REMOVE_VIEW_MODE")) {
            // The static edit-mode flag is set before openInRequiredMode is called. Long.valueOf
            // throws NumberFormatException if master_Id was missing or is not numeric.
            SupportConstants.IS_IN_EDIT_MODE = true;
            SupportActionHandler.getInstance().openInRequiredMode(Long.valueOf(supportId), "Edit");
        }
        else if (CXBranding.getInstance().getCxCloudConfigSource()!=null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode()!=null &&
                (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax"))){
            // Same edit-mode path, taken when the configured tenant code equals that literal,
            // compared case-insensitively. Each null in the chain drops through to the fetch.
            SupportConstants.IS_IN_EDIT_MODE = true;
            SupportActionHandler.getInstance().openInRequiredMode(Long.valueOf(supportId), "Edit");
        } else {
            // Every other case fetches the record from the server before deciding which screen to
            // open.
            doProcessForSelectedIdServiceEntity(supportId, requestedIdBundle);
        }
        // Runs after all three branches. The value may be null when the tile has no
        // service_ComplaintDesc attribute.
        SmartpanelHandler.getInstance().supporttypes.setSearchedText(additionalDesc);
    }

    @Override
    protected void launchGlobalSearch() {
        // With global search enabled, the smart block is written both to the bundle and to the
        // static field before the activity starts, so the new screen can read either. A
        // _supportType other than 0 or 1 sets neither, so the static field keeps whatever an
        // earlier search left in it.
        if (AccessControlManager.getInstance().isFeatureIncluded
                ((AppCompatActivity)getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            // Calling an Intent of Global Search

            Intent intent = new Intent((AppCompatActivity)getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            if(_supportType ==0){
                bundle.putString("selectedSmartBlock", "SB_SUPPORT");
                GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SUPPORT";
            }
            else if(_supportType ==1){
                bundle.putString("selectedSmartBlock", "SB_PARTS_SUPPORT");
                GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_PARTS_SUPPORT";
            }
            bundle.putString("type_of_search", "global_search");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        else{
            // Without the global search feature, the support-specific search screen receives only
            // the search type.
            Intent intent = new Intent(_activityInsatnce, SupportGlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_of_search", "global_search");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void moveToFrament(Fragment fragment) {
        // A null fragment is ignored. Navigation targets _containerId, not the main container used
        // by launchNew.
        if (fragment != null) {
            NavigationHandler.getInstance().navigateToFragment(_containerId, getActivity().getSupportFragmentManager(),
                    (getActivity().getSupportFragmentManager().beginTransaction()), fragment);
        }
    }

    private String getSupportId(HomeList homeList) {
        // Unlike getDetails, this matches master_Id case-insensitively and returns the first
        // match. It returns null for a null tile, a null attribute array or no match.
        if (homeList != null) {
            Attributes[] attributesList = homeList.getAttributes();
            if (attributesList != null)
                for (Attributes attributes : attributesList) {
                    if (attributes.getName().equalsIgnoreCase("master_Id")) {
                        return (attributes.getValue());
                    }
                }
        }
        return null;
    }

    private void doProcessForSelectedIdServiceEntity(String slctdSupportNum,  final Bundle requestedIdBundle) {
        // Posts a request carrying the record id under "id" on the shared thread pool. The error
        // text is resolved before the task runs: the localized label when the lookup returns
        // non-null, otherwise the bundled fallback string.
        Bundle serviceClickedBundle = new Bundle();
        serviceClickedBundle.putString("id", slctdSupportNum);
        String localised_technical_error=(LocalizationHelper.getInstance().
                getLabelDisplayValue(getResources().getString(R.string.SUPPORT_TECHNICAL_ERR_OCCURED)))!=null?
                LocalizationHelper.getInstance().getLabelDisplayValue
                        (getResources().getString(R.string.SUPPORT_TECHNICAL_ERR_OCCURED)):
                _activityInsatnce.getString(R.string.SUPPORT_TECHNICAL_ERROR_OCCURED);
        AsyncTaskListener taskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResp) {
                if(AccessControlManager.getInstance().
                        isFeatureIncluded(_activityInsatnce,"SUPPORT_WITH_META")){
                    DownloadListener downloadListener = new DownloadListener() {
                        @Override
                        public void onDownloadStarted() {

                        }

                        @Override
                        public boolean onDownloadCompleted(boolean isAvailable, Object responseObj) {
                            if(isAvailable){
                                loadMetawithSupportTemplate(mizeResp);
                            }else {
                                showOfflineMetaNotAvailableDialog();
                            }
                            return false;
                        }

                        @Override
                        public void onDownloadProgress(Integer progress) {

                        }
                    };
                    SupportSpecsMeta.getInstance().processRequiredMeta(downloadListener, _supportTypeSrc);
                }
                else {
                    // Server messages are stored and displayed before the status check, so they
                    // appear for both success and failure. On success they are stored once more
                    // after the view activity has been launched.
                    if (mizeResp != null && mizeResp.getItems() != null && mizeResp.getMeta().getStatus() != null) {

                        SupportActionHandler.getInstance().setServerSideAppMessagesList(mizeResp.getMeta().getAppMessages());
                        SupportActionHandler.getInstance().displayServerSideValidations();
                        if (mizeResp.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            handleRequestedIdSuccessData(mizeResp, requestedIdBundle);
                            SupportActionHandler.getInstance().setServerSideAppMessagesList(mizeResp.getMeta().getAppMessages());
                        } else {
                            handleRequestedIdFailureData(mizeResp);
                        }
                    } else {
                        CommonUtilities.getInstance().showDialog(_activityInsatnce, null,
                                _activityInsatnce.getString(R.string.SUPPORT_INFO),
                                localised_technical_error, _activityInsatnce.getString(R.string.SUPPORT_OK));
                    }
                }
            }
        };
        // AsyncTask run on the shared pool from AsyncTaskManager instead of the default serial
        // executor, so it does not wait behind other queued tasks.
        new SupportRequestedIdAsynchTaskPost(_activityInsatnce, serviceClickedBundle, taskListener).executeOnExecutor
                (AsyncTaskManager.THREAD_POOL);

    }

    private void loadMetawithSupportTemplate(MizeResponse mizeResp) {
        // Opens the meta-driven template for the first item of a successful response; any further
        // items are ignored. A non-success response that carries meta shows every app message
        // through handleFailureData. A null response or null meta shows nothing, and any exception
        // is only printed.
        try {
            if (mizeResp != null && mizeResp.getMeta() != null && mizeResp.getMeta().getStatus() != null
                    && mizeResp.getMeta().getStatus().equalsIgnoreCase("SUCCESS")
                    && mizeResp.getItems() != null && mizeResp.getItems().size() > 0) {
                // Serialized first, so that the normalized form below can replace this string and
                // the unmodified JSON remains if normalization fails.
                String mizeRespJSONStr = new Gson().toJson(mizeResp.getItems().get(0));
                SupportMetaUtils supportMetaUtils = new SupportMetaUtils();
                if (mizeRespJSONStr != null)
                {
                    try {
                        // Normalization makes the first request's first product carry a non-null
                        // productSource. A null source becomes "", and a request with no products
                        // gains one new product whose source is "". If any step throws, the inner
                        // catch keeps the unmodified JSON.
                        ServiceEntity serviceEntityObj = new Gson().fromJson(mizeRespJSONStr, ServiceEntity.class);
                        List<ServiceEntityRequest> serviceRequestList;
                        if (serviceEntityObj.getServiceRequests() != null && serviceEntityObj.getServiceRequests().size() > 0)
                        {
                            serviceRequestList = serviceEntityObj.getServiceRequests();
                        } else {
                            serviceRequestList = new ArrayList<ServiceEntityRequest>();
                        }

                        List<ServiceEntityRequestProduct> serviceProductList;
                        if (serviceRequestList.get(0) != null &&
                                serviceRequestList.get(0).getProduct() != null &&
                                serviceRequestList.get(0).getProduct().size() > 0 &&
                                serviceRequestList.get(0).getProduct().get(0) != null) {
                            serviceProductList = serviceRequestList.get(0).getProduct();
                        } else {
                            serviceProductList = new ArrayList<ServiceEntityRequestProduct>();
                        }

                        if (serviceProductList != null && serviceProductList.size() > 0 && serviceProductList.get(0)!=null)
                        {
                            ServiceEntityRequestProduct product = serviceProductList.get(0);
                            if (product.getProductSource() == null) {
                                product.setProductSource("");
                            }
                            serviceProductList.set(0, product);
                        } else
                        {
                            ServiceEntityRequestProduct serviceRequestProduct = new ServiceEntityRequestProduct();
                            serviceRequestProduct.setProductSource("");
                            serviceProductList.add(serviceRequestProduct);
                        }
                        serviceRequestList.get(0).setProduct(serviceProductList);
                        serviceEntityObj.setServiceRequests(serviceRequestList);
                        // Re-serialized so that the template update, MZDataController and the
                        // status code below all see the normalized record.
                        mizeRespJSONStr = new Gson().toJson(serviceEntityObj);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The template and MZDataController must be filled before the activity starts,
                // because the intent carries only branding, the asset template, the new-record
                // flag and the status code.
                supportMetaUtils.updateMetaTemplate(mizeRespJSONStr, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
                MZDataController.getInstance().setDomObjJSonString(mizeRespJSONStr);
                MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(supportMetaUtils.getUpdSGArr()));
                Intent intentToTemplate = new Intent((AppCompatActivity)getActivity(), SupportTemplateActivity.class);
                intentToTemplate.putExtra("BRANDING_JSON", new Gson().toJson(SupportSpecsMeta.getInstance().compStyle));
                intentToTemplate.putExtra("IS_NEW", false);
                intentToTemplate.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().
                        getJsonFromLoaddedAssets(getActivity(), "support_service_entity_domain.json"));
                // The status code is parsed again from the final JSON string, whether or not
                // normalization succeeded.
                intentToTemplate.putExtra("STATUS_CODE", new Gson().fromJson(mizeRespJSONStr, ServiceEntity.class).getEntityStatus());
                getActivity().startActivity(intentToTemplate);
            } else if (mizeResp != null && mizeResp.getMeta() != null)
            {
                handleFailureData(new Gson().toJson(mizeResp.getMeta()));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void handleRequestedIdSuccessData(MizeResponse mizeResp, Bundle requestedIdBundle) {

        if (mizeResp != null && mizeResp.getItems() != null) {
            try {
                String mizeRespJSONStr = new Gson().toJson(mizeResp.getItems());
                JSONArray jsonarray = new JSONArray(mizeRespJSONStr);
                // getJSONObject(0) throws JSONException on an empty array, which skips both the
                // recents write and the launch.
                JSONObject jsonObject = jsonarray.getJSONObject(0);
                mizeRespJSONStr = jsonObject.toString();
                ServiceEntity serviceEntityObj = new Gson().fromJson(mizeRespJSONStr, ServiceEntity.class);
                SupportProductDetails.getInstance().setServiceEntity(serviceEntityObj);
                // With the client-specific flag on, the recents entity name depends on
                // SupportConstants.isMyIncidentsSlected: "SupportRequest" for the user's own
                // incidents, "MyOrgSupportRequestWQ" otherwise. Without that flag, the
                // support_wq_entity_name property of the flag-selected singleton is used.
                if (AccessControlManager.getInstance().isFeatureIncluded(_activityInsatnce, "FEATURE_AGCO_CLIENT")) {
                    if(SupportConstants.isMyIncidentsSlected){
                        // The recents key is the entity id turned into a string by concatenating
                        // it with an empty string, stored together with the full entity JSON and
                        // its created and updated dates.
                        new OfflineDataHelper().saveOrUpdateToRecents(_activityInsatnce,"" + serviceEntityObj.getId(), "SupportRequest",
                                OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(serviceEntityObj),
                                serviceEntityObj.getCreatedDate(), serviceEntityObj.getUpdatedDate());
                    }
                    else {
                        new OfflineDataHelper().saveOrUpdateToRecents(_activityInsatnce,"" + serviceEntityObj.getId(), "MyOrgSupportRequestWQ",
                                OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(serviceEntityObj),
                                serviceEntityObj.getCreatedDate(), serviceEntityObj.getUpdatedDate());
                    }
                }
                else if (AccessControlManager.getInstance().
                        isFeatureIncluded((AppCompatActivity)getActivity(),"SUPPORT_WITH_META")) {
                    new OfflineDataHelper().saveOrUpdateToRecents(_activityInsatnce,"" + serviceEntityObj.getId(), SupportSpecsMeta.getInstance().
                            support_entities_properties.getProperty("support_wq_entity_name"),
                            OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(serviceEntityObj),
                            serviceEntityObj.getCreatedDate(), serviceEntityObj.getUpdatedDate());
                }
                else{
                    new OfflineDataHelper().saveOrUpdateToRecents(_activityInsatnce,"" + serviceEntityObj.getId(), SupportSpecs.getInstance().
                            support_entities_properties.getProperty("support_wq_entity_name"),
                            OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), new Gson().toJson(serviceEntityObj),
                            serviceEntityObj.getCreatedDate(), serviceEntityObj.getUpdatedDate());
                }
                // The bundle built in getDetails is passed through as-is.
                Intent launchIntntForSupViewActivity = new Intent(_activityInsatnce, SupportViewActivity.class);
                launchIntntForSupViewActivity.putExtra("supViewBundle", requestedIdBundle);
                startActivity(launchIntntForSupViewActivity);

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    private void handleRequestedIdFailureData(MizeResponse mizeResp) {
        // Shows only the first app message's short description. With no messages, or a null
        // response, it shows the localized no-results text, falling back to the bundled string.
        Gson parseResp = new Gson();
        Meta metaData;
        String localised_no_results_found = (LocalizationHelper.getInstance().
                getLabelDisplayValue(getResources().getString(R.string.SUPPORT_LABEL_NO_RESULTS_FOUND))) != null ?
                LocalizationHelper.getInstance().getLabelDisplayValue
                        (getResources().getString(R.string.SUPPORT_LABEL_NO_RESULTS_FOUND)) :
                _activityInsatnce.getString(R.string.SUPPORT_NO_RESULTS_FOUND);
        if(mizeResp != null)
        {
            // The meta is converted through a JSON round trip into the Meta type before its
            // messages are read.
            String metaString = parseResp.toJson(mizeResp.getMeta());
            metaData = new Gson().fromJson(metaString, Meta.class);
            if(metaData != null && metaData.getAppMessages() != null && metaData.getAppMessages().size() > 0){
                CommonUtilities.getInstance().showDialog(_activityInsatnce, null,
                        _activityInsatnce.getString(R.string.SUPPORT_INFO),
                        metaData.getAppMessages().get(0).getShortDesc(), _activityInsatnce.getString(R.string.SUPPORT_OK));
            }else {
                CommonUtilities.getInstance().showDialog(_activityInsatnce, null,
                        _activityInsatnce.getString(R.string.SUPPORT_INFO), localised_no_results_found, _activityInsatnce.getString(R.string.SUPPORT_OK));
            }
        }else {
            CommonUtilities.getInstance().showDialog(_activityInsatnce, null,
                    _activityInsatnce.getString(R.string.SUPPORT_INFO), localised_no_results_found, _activityInsatnce.getString(R.string.SUPPORT_OK));
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each menu item's action view is a LinearLayout holding a text icon, so these casts and
        // lookups depend on the layout of support_inbox_menu.
        inflater.inflate(R.menu.support_inbox_menu, menu);
        LinearLayout searchInActionView = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
        LinearLayout filterInActionView = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
        globalSearchIcon = searchInActionView.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);
        // The click handler repeats launchGlobalSearch's logic, including setting the static
        // smart-block field for support types 0 and 1.
        globalSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling an Intent of Global Search
                if (AccessControlManager.getInstance().isFeatureIncluded
                        ((AppCompatActivity)getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
                    Intent intent = new Intent((AppCompatActivity)getActivity(), GlobalSearchResultDisplayActivity.class);
                    Bundle bundle = new Bundle();
                    if(_supportType ==0) {
                        bundle.putString("selectedSmartBlock", "SB_SUPPORT");
                        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SUPPORT";
                    }
                    else if(_supportType ==1){
                        bundle.putString("selectedSmartBlock", "SB_PARTS_SUPPORT");
                        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_PARTS_SUPPORT";

                    }
                    bundle.putString("type_of_search", "global_search");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(_activityInsatnce, SupportGlobalSearchResultDisplayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type_of_search", "global_search");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        globalFilterIcon = filterInActionView.findViewById(R.id.button_filter);
        globalFilterIcon.setTypeface(typeFace);
        // The filter icon starts hidden, and the feature check below hides it again when the
        // global product filter is not included.
        globalFilterIcon.setVisibility(View.GONE);
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_activityInsatnce, GlobalFilterActivity.class);
                startActivity(intent);
            }
        });
        globalFilterModelObj = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        // An applied filter switches the filter icon to the selected colour and the search icon to
        // its filter-applied glyph at size 22. Otherwise the unselected colour, the plain search
        // glyph and size 18 are used.
        if(globalFilterModelObj!=null && globalFilterModelObj.getIsFilterApplied()){
            AppCompatActivity activity = _activityInsatnce;
            globalFilterIcon.setTextColor(activity.getResources().getColor(R.color.product_filter_selected_color));
            globalSearchIcon.setText(_activityInsatnce.getResources().getText(R.string.product_filter_applied_search_icon));
            globalSearchIcon.setTextSize(22);
        }
        else{
            AppCompatActivity activity = _activityInsatnce;
            globalFilterIcon.setTextColor(activity.getResources().getColor(R.color.product_filter_unselected_color));
            globalSearchIcon.setText(_activityInsatnce.getResources().getText(R.string.SUPPORT_GLOBAL_SEARCH_IMAGE));
            globalSearchIcon.setTextSize(18);
        }

        if(!AccessControlManager.getInstance().isFeatureIncluded(_activityInsatnce, "FEATURE_GLOBAL_PRODUCT_FILTER")){
            globalFilterIcon.setVisibility(View.GONE);
        }

        // The branding colour is applied after the state colour set above.
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
        // An inherited flag, set only after both icons are fully configured.
        oncretealreadyCalled = true;
    }

    public String getEntityNameFromClienmeta() {

        if(AccessControlManager.getInstance().
                isFeatureIncluded((AppCompatActivity) getActivity(), "SUPPORT_WITH_META")){
            _supportType = SupportSpecsMeta.getInstance().supportType;
        }
        else {
            _supportType = SupportSpecs.getInstance().supportType;
        }

        // Reads the client meta stored for the current tenant id; only the first DataObject is
        // used.
        List<DataObject> dataObjects = SyncHandler.getInstance().
                getClientMetaInboxData(_activityInsatnce,
                        Long.toString(CommonUtilities.getInstance().getTenantId(_activityInsatnce)));
        if (dataObjects != null && dataObjects.size() > 0 && dataObjects.get(0) != null) {
            String dataObjectString = dataObjects.get(0).getData();
            Gson gson = new Gson();
            MizeResponse mizeResponse = gson.fromJson(dataObjectString, MizeResponse.class);
            if (mizeResponse != null && mizeResponse.getItems() != null && mizeResponse.getItems().size()>0) {
                // Converts the response items into ClientMeta objects through a JSON round trip. A
                // mutable copy is then iterated, and entries that are null or have no code are
                // skipped.
                String newJSONString = new Gson().toJson(mizeResponse.getItems());
                ClientMeta[] array = new Gson().fromJson(newJSONString, ClientMeta[].class);
                LinkedList<ClientMeta> clientMetaList = new LinkedList(Arrays.asList(array));
                for (ClientMeta clientMeta : clientMetaList) {
                    if (clientMeta != null && clientMeta.getCode() != null) {
                        if (_supportType==1){
                            if(clientMeta.getCode().equalsIgnoreCase("INBOX-PARTS_SPRT")){
                                return clientMeta.getEntityKey();
                            }
                        }
                        else
                            if(clientMeta.getCode().equalsIgnoreCase("INBOX-PRD_SPRT")){
                                return clientMeta.getEntityKey();
                            }
                    }
                }
            }
        }
        return null;
    }

    private void handleFailureData(String metaData) {
        // Builds one dialog message from every app message. For example, short descriptions "A"
        // and "B" give "A\nB\n". The dialog appears only when at least one message exists. JSON
        // syntax errors are printed here; other exceptions reach the caller's catch.
        try {
            Meta meta = new Gson().fromJson(metaData, Meta.class);
            String msg = "";
            for(int i = 0; i<meta.getAppMessages().size(); i++){
                msg += meta.getAppMessages().get(i).getShortDesc() +"\n";
            }
            if (meta != null && meta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null,
                        getString(R.string.MSG_INFO), msg, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
