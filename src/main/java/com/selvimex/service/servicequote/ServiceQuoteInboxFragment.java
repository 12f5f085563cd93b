/*
 * Shows the service quote inbox and opens quote records in a template editor activity, either by
 * fetching an existing quote or by building a new draft quote. A new draft is built from a bundled
 * JSON asset, stamped as a Draft ServiceQuote in category Payment, and filled with the session
 * business entity's code and type code. How a new draft is built depends on the role-derived user
 * type code computed in onViewCreated and on connectivity. Every editor launch passes the record,
 * metadata, branding and template as JSON extras. The metadata and branding are read from the
 * ServiceQuoteSpecs and ServiceOrderSpecs singletons, which must already be populated.
 */
package com.selvimex.service.servicequote;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.GetBusinessEntityAsyncPost;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityProvider;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.GlobalFilterActivity;
import com.selvimex.service.R;
import com.selvimex.service.ServiceActionHandler;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.service.servicequote.activity.ServiceQuoteGlobalSearchActivity;
import com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity;
import com.selvimex.service.servicequote.asynctask.ServiceQuoteDetailsAsyncPost;
import com.selvimex.service.servicequote.common.ServiceQuoteSpecs;
import com.selvimex.web.MizeAsyncTask;

import java.util.Date;

public class ServiceQuoteInboxFragment extends MZInboxFragment {


    /**
     * Read from the fragment arguments only on the "new quote" path of onViewCreated. When true,
     * the action bar title is left alone, and the online dealer and admin launch paths finish the
     * host activity after starting the editor.
     */
    private boolean isFromOtherSB;
    /**
     * Set by getGroupName in onViewCreated; launchNew does nothing while it is still null, so
     * onViewCreated must run before any new-quote launch.
     */
    String userTypeCode;

    @Override
    public void onResume() {
        super.onResume();
        if(!isFromOtherSB){
            // Needs ServiceQuoteSpecs.activityInstance to be set, since the title is written
            // through that activity's support action bar rather than through getActivity().
            ServiceQuoteSpecs.getInstance().activityInstance.getSupportActionBar().setTitle("Service Quote");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!isFromOtherSB){
            ServiceQuoteSpecs.getInstance().activityInstance.getSupportActionBar().setTitle("Service Quote");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The user type must be resolved before the argument checks below, because the "new"
        // branch calls launchNew, which branches on it.
        userTypeCode =  getGroupName();
        // A supplied entity id takes priority: the record is fetched and opened, and the "new"
        // flags are then ignored even if they are also present.
        if (getArguments() != null && getArguments().getString("SELECTED_ENTITY_ID") != null) {
            getDetails(getArguments().getString("SELECTED_ENTITY_ID"));
        }else if((getArguments() != null && getArguments().containsKey("SELECTED_SB_OPT") && getArguments().getString("SELECTED_SB_OPT") != null && getArguments().getString("SELECTED_SB_OPT").equalsIgnoreCase("NEW")) || (getArguments() != null && getArguments().containsKey("OVERVIEW_NEW"))){
            if(getArguments().containsKey("isFromOtherSB")){
                isFromOtherSB = getArguments().getBoolean("isFromOtherSB");
            }
            launchNew();
        }

    }

    @Override
    protected void showEntityOptions(final HomeList homeList, int pos) {
        // Nothing is shown unless offline use is enabled for SB_SERVICE_QUOTE; a long-press style
        // option is only meaningful for downloading records.
        if (CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_QUOTE")) {
            // The no-internet dialog below also appears when homeList is null, even if a
            // connection is available.
            if (homeList != null && ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
                ServiceActionHandler.getInstance()
                        .showOptionsDialog((AppCompatActivity) getActivity(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first option (index 0) is handled, and it downloads the
                                // card's record for offline use without progress views.
                                if (which == 0) {
                                    String recordId = getServiceOrderId(homeList);
                                    downloadRecordForOffline(recordId, null, null, false);
                                }
                            }
                        });
            } else {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), getString(R.string.Msg_NoInternetConn), getString(R.string.MSG_OK));

            }
        }
    }

    @Override
    public void onDownloadClicked(final String recordId, final ProgressBar downloadProgrss, final TextView downloadIcon) {
        super.onDownloadClicked(recordId, downloadProgrss, downloadIcon);
        downloadRecordForOffline(recordId, downloadProgrss, downloadIcon, true);

    }

    /**
     * Starts an offline download of one SB_SERVICE_QUOTE record through MasterDataDownloadHandler.
     * The views may be null (as from the options dialog), in which case only the adapter refresh
     * runs. A null id starts nothing.
     */
    private void downloadRecordForOffline(final String id, final ProgressBar downloadProgrss, final TextView downloadIcon, boolean showMsg) {

        // The activity comes from the ServiceOrderSpecs singleton, not from this fragment, so it
        // must be set even when only quotes are in use.
        AppCompatActivity activity = ServiceOrderSpecs.getInstance().activityInstance;
        if (id != null) {
            MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, id, "SB_SERVICE_QUOTE", new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    // The progress bar is only touched when the icon is present; callers pass both
                    // views or neither.
                    if (downloadIcon != null) {
                    downloadIcon.setVisibility(View.INVISIBLE);
                    downloadProgrss.setVisibility(View.VISIBLE);
                    }

                    System.out.println("SAM support record download started id :" + id);
                }

                @Override
                public boolean onDownloadCompleted(boolean success, Object result) {
                    if (downloadIcon != null) {
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadProgrss.setVisibility(View.INVISIBLE);
                    // The icon text and colour encode the result: a "done" glyph on success, a
                    // retry glyph on failure, so the same button can be pressed again.
                    if (success) {
                        downloadIcon.setTextColor(activity.getResources().getColor(com.selvimex.androidutils.R.color.download_complete));
                        downloadIcon.setText(activity.getResources().getString(com.selvimex.androidutils.R.string.ICON_DOWNLOAD_DONE));
                    } else {
                        downloadIcon.setTextColor(activity.getResources().getColor(com.selvimex.androidutils.R.color.download_failed));
                        downloadIcon.setText(activity.getResources().getString(com.selvimex.androidutils.R.string.download_retry_icon));
                    }
                    }
                    // Runs whether or not views were supplied, so the list redraws with the
                    // record's new offline state; the success flag is returned unchanged to the
                    // handler.
                    updateAdapter();
                    return success;
                }

                @Override
                public void onDownloadProgress(Integer progress) {

                }


            }, true);

        }

    }

    @Override
    protected void launchNew() {
        if (userTypeCode != null) {
            boolean isOnline = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
            if (userTypeCode.equalsIgnoreCase("dealer") || userTypeCode.equalsIgnoreCase("technician")) {
                if (isOnline)
                    launchNewForDealer();
                else if (CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_QUOTE"))
                    launchNewForDealerOffline();
                else
                    showNoInternetDialog();
            } else if (userTypeCode.equalsIgnoreCase("company")) {
                // Company users skip the connectivity check and the business-entity lookup; no
                // branch covers "customer".
                launchNewForAdmin();
            }
        }
    }

    /**
     * Builds a new draft without network access from the service_order_new.json asset. The editor
     * is launched only when metadata is available; otherwise a dialog is shown and nothing starts.
     */
    private void launchNewForDealerOffline() {
        String baseObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_new.json");

        ServiceEntity sr = new Gson().fromJson(baseObj, ServiceEntity.class);

        sr.setEntityType("ServiceQuote");
        sr.setEntityStatus("Draft");
        sr.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
        sr.setEntityCategory("Payment");
        ServiceEntityProvider provider = sr.getProvider();

        if (provider != null) {
            // The provider and requester are only filled in when the template defines them; a
            // missing block stays null in the draft.
            provider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
            provider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        }

        sr.setProvider(provider);


        ServiceEntityRequester requester = sr.getRequester();
        if (requester != null) {
            requester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
            requester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        }

        sr.setRequester(requester);

        String SRObj = new Gson().toJson(sr).toString();

        Intent myIntent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
        myIntent.putExtra("DOMAIN_OBJECT", SRObj);

        OfflineDataHelper sbMetaHolder = new OfflineDataHelper();

        // The stored metadata key is the meta storage name for the service order SB with
        // "_META_JSON" appended, read from the offline database.
        String metaOfflineData = sbMetaHolder.getEntityFromDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), ServiceOrderSpecs.getInstance().SB_NAME) + "_META_JSON");

        // Metadata priority: the in-memory service order meta summary first, then the stored
        // offline copy, and only if both are missing or empty is the launch abandoned.
        if (ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj != null) {
            myIntent.putExtra("META_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj));
        } else if (metaOfflineData != null && !metaOfflineData.isEmpty()) {
            myIntent.putExtra("META_JSON", metaOfflineData);
        } else {
            showOfflineMetaNotAvailableDialog();
            return;
        }

        myIntent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().compStyle));
        String temp = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_domain.json");
        myIntent.putExtra("TEMPLATE_JSON_OBJ", temp);

        myIntent.putExtra("sb_name", "SERVICE_QUOTE");
        myIntent.putExtra("STATUS_CODE", sr.getEntityStatus());
        boolean isNew = true;
        myIntent.putExtra("IS_NEW", isNew);
        getActivity().startActivity(myIntent);

    }

    private void launchNewForDealer() {
        // Runs after the current business entity is fetched, so the draft can carry the entity's
        // name and preferred address, which the offline path leaves out.
        AsyncTaskListener resultListener = new AsyncTaskListener() {
            public void OnTaskStarted() {


            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            public void OnTaskCompleted(MizeResponse result) {
                try {
                    // Any other outcome, such as a null meta, a non-SUCCESS status or null items,
                    // ends here silently with no dialog.
                    if (result != null && result.getMeta() != null) {
                        Gson b = new Gson();
                        if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (result.getItems() != null) {

                                // The item is serialised back to JSON and parsed again to turn the
                                // generic response item into a typed BusinessEntity; only the
                                // first item is used.
                                String bustnessEntityObj = b.toJson(result.getItems().get(0));
                                BusinessEntity bse = new Gson().fromJson(bustnessEntityObj, BusinessEntity.class);
                                EntityAddress defaltAddr = getPreferredAddr(bse);
                                String baseObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_new.json");
                                ServiceEntity sr = new Gson().fromJson(baseObj, ServiceEntity.class);
                                sr.setEntityType("ServiceQuote");
                                sr.setEntityStatus("Draft");
                                sr.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
                                sr.setEntityCategory("Payment");
                                ServiceEntityProvider provider = sr.getProvider();

                                if (provider != null) {
                                    // A null preferred address (entity with no addresses) leaves
                                    // the template's address in place, while code, type code and
                                    // name are still overwritten.
                                    if (defaltAddr != null)
                                        provider.setAddress(defaltAddr);
                                    provider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
                                    provider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
                                    provider.setName(bse.getName());
                                }

                                sr.setProvider(provider);


                                ServiceEntityRequester requester = sr.getRequester();
                                if (requester != null) {

                                    if (defaltAddr != null)
                                        requester.setAddress(defaltAddr);

                                    requester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
                                    requester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
                                    requester.setName(bse.getName());

                                }
                                sr.setRequester(requester);

                                String SRObj = new Gson().toJson(sr).toString();
                                try {
                                    Intent myIntent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
                                    myIntent.putExtra("DOMAIN_OBJECT", SRObj);

                                    myIntent.putExtra("META_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().serviceOrderMetaSummeryObj));
                                    myIntent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().compStyle));
                                    String temp = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_domain.json");
                                    myIntent.putExtra("TEMPLATE_JSON_OBJ", temp);

                                    myIntent.putExtra("sb_name", "SERVICE_QUOTE");
                                    myIntent.putExtra("STATUS_CODE", sr.getEntityStatus());
                                    boolean isNew = true;
                                    myIntent.putExtra("IS_NEW", isNew);
                                    getActivity().startActivity(myIntent);
                                } finally {
                                    if (isFromOtherSB)
                                        getActivity().finish();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        Bundle getBusinessBundle = new Bundle();
        // The lookup is keyed on the session business entity's code and type code, which are the
        // same values later written into the draft.
        getBusinessBundle.putString("CODE", CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
        getBusinessBundle.putString("TYPE_CODE", CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        new GetBusinessEntityAsyncPost((AppCompatActivity) getActivity(), getBusinessBundle, resultListener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Company-user draft built from the service_quote_new.json asset rather than the service order
     * template. Only the provider gets session codes; the requester is left as the template
     * defines it.
     */
    private void launchNewForAdmin() {

        String baseObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_quote_new.json");

        ServiceEntity sr = new Gson().fromJson(baseObj, ServiceEntity.class);


        sr.setEntityType("ServiceQuote");
        sr.setEntityStatus("Draft");
        sr.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
        sr.setEntityCategory("Payment");
        ServiceEntityProvider provider = sr.getProvider();

        if (provider != null) {
            provider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
            provider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        }

        sr.setProvider(provider);

        String SRObj = new Gson().toJson(sr).toString();
        try {
            Intent myIntent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
            myIntent.putExtra("DOMAIN_OBJECT", SRObj);
            myIntent.putExtra("META_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().serviceOrderMetaSummeryObj));
            myIntent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().compStyle));
            String temp = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_domain.json");
            myIntent.putExtra("TEMPLATE_JSON_OBJ", temp);

            myIntent.putExtra("sb_name", "SERVICE_QUOTE");
            myIntent.putExtra("STATUS_CODE", sr.getEntityStatus());
            boolean isNew = true;
            myIntent.putExtra("IS_NEW", isNew);
            getActivity().startActivity(myIntent);
        }finally {
            // As in the dealer path, the host activity is finished even if startActivity throws,
            // when this fragment came from another SB.
            if (isFromOtherSB)
                getActivity().finish();
        }
    }

    /**
     * Shared callback for both getDetails overloads. On success it opens the fetched quote in the
     * editor; on failure it shows the server's messages.
     */
    AsyncTaskListener ServiceQuoteDetailsTaskListener = new AsyncTaskListener() {
        public void OnTaskStarted() {

        }

        @Override
        public void OnTaskInProgress(int progress) {

        }

        public void OnTaskCompleted(MizeResponse result) {
            Log.e("DONE", String.valueOf(result));
            try {
                if (result != null) {
                    if (result.getMeta() != null) {
                        Gson b = new Gson();
                        String metaData = b.toJson(result.getMeta());

                        // A null status here would throw and be caught below, so no dialog appears
                        // in that case.
                        if (result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (result.getItems() != null) {
                                // The first item is used twice: as raw JSON for DOMAIN_OBJECT and
                                // parsed, only to read its status for STATUS_CODE.
                                String SRObj = b.toJson(result.getItems().get(0));
                                ServiceEntity sr = new Gson().fromJson(SRObj, ServiceEntity.class);
                                Intent myIntent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
                                myIntent.putExtra("DOMAIN_OBJECT", SRObj);
                                myIntent.putExtra("META_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().serviceOrderMetaSummeryObj));
                                myIntent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceQuoteSpecs.getInstance().compStyle));
                                myIntent.putExtra("IS_NEW", false);


                                myIntent.putExtra("sb_name", "SERVICE_QUOTE");
                                myIntent.putExtra("STATUS_CODE", sr.getEntityStatus());
                                // App messages that come with a successful response are passed to
                                // the editor as an error map, so it can flag fields without a
                                // dialog here.
                                myIntent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(result.getMeta().getAppMessages())));
                                myIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_domain.json"));

                                startActivity(myIntent);
                            }
                        } else {
                            handleFailureData(metaData);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void getDetails(HomeList homeList) {

        String serviceOrderId = getServiceOrderId(homeList);
        // getServiceOrderId returns an empty string rather than null when no attribute matches, so
        // this check only fails if that helper changes.
        if (serviceOrderId != null) {
            new ServiceQuoteDetailsAsyncPost((AppCompatActivity) getActivity(), serviceOrderId, new Bundle(), ServiceQuoteDetailsTaskListener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }
    }

    /**
     * Entry point for a known id, used by onViewCreated when SELECTED_ENTITY_ID is supplied.
     */
    public void getDetails(String serviceOrderId) {

        if (serviceOrderId != null) {
            new ServiceQuoteDetailsAsyncPost((AppCompatActivity) getActivity(), serviceOrderId, new Bundle(), ServiceQuoteDetailsTaskListener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
        }

    }

    @Override
    protected void launchGlobalSearch() {
        // With ENABLE_GLOBAL_SEARCH_IN_SB the shared search screen is used and told which SB to
        // search through both an extra and its static field; otherwise the quote-specific search
        // gets the inbox card layout as JSON.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent searchIntent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);

            Bundle searchBundle = new Bundle();
            searchBundle.putString("selectedSmartBlock", "SB_SERVICE_QUOTE");
            searchBundle.putString("type_of_search", "global_search");
            searchIntent.putExtras(searchBundle);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SERVICE_QUOTE";
            startActivity(searchIntent);
        } else {
            Intent searchIntent = new Intent((AppCompatActivity) getActivity(), ServiceQuoteGlobalSearchActivity.class);
            Bundle filterBundle = new Bundle();
            filterBundle.putString("type_of_search", "global_search");
            filterBundle.putString("entityName", "ServiceQuote");
            filterBundle.putString("sb_name", "Service Quote");
            filterBundle.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));
            searchIntent.putExtras(filterBundle);
            startActivity(searchIntent);
        }
    }

    /**
     * Returns the value of the first attribute named master_Id in any letter case, or an empty
     * string when the card has no attributes or none match.
     */
    private String getServiceOrderId(HomeList card) {
        String SOID = "";
        if (card.getAttributes() != null) {

            for (Attributes cardAtr : card.getAttributes()) {
                // A null attribute name would throw here; the loop does not skip such entries.
                if (cardAtr.getName().equalsIgnoreCase("master_Id")) {
                    SOID = cardAtr.getValue();
                    break;
                }
            }

        }
        return SOID;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is cleared first so repeated calls do not stack duplicate items.
        menu.clear();
        menuInflater.inflate(R.menu.mzinbox_menu, menu);
        final LinearLayout globalsearchicon = (LinearLayout) menu.findItem(
                R.id.global_search).getActionView();
        final LinearLayout productFilterIcon = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
        globalSearchIcon = (TextView) globalsearchicon.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);

        globalSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchGlobalSearch();
            }
        });

        globalFilterIcon = (TextView) productFilterIcon.findViewById(R.id.button_filter);

        globalFilterIcon.setTypeface(typeFace);
        // The filter icon starts out hidden and stays so unless code elsewhere shows it; the
        // feature check below hides it again.
        globalFilterIcon.setVisibility(View.GONE);
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent globalFilter = new Intent((AppCompatActivity) getActivity(), GlobalFilterActivity.class);
                startActivity(globalFilter);
            }
        });

        GlobalFilterModel filterModel = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        // When a global filter is applied, the filter icon is coloured as selected and the search
        // icon shows the filter-applied glyph at 22sp instead of the search glyph at 18sp.
        if (filterModel != null && filterModel.getIsFilterApplied()) {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_selected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.icon_product_filter_applied));
            globalSearchIcon.setTextSize(22f);
        } else {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_unselected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.GLOBAL_SEARCH_IMAGE));
            globalSearchIcon.setTextSize(18f);
        }
        if (!AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_GLOBAL_PRODUCT_FILTER")) {
            globalFilterIcon.setVisibility(View.GONE);
        }
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
        // Flag held by the superclass to record that the menu has been built.
        oncretealreadyCalled = true;
    }


    /**
     * Rebuilds Meta from the JSON the caller serialised and joins each message's short description
     * with a trailing newline. Example: messages "A" and "B" give "A\nB\n". The dialog is only
     * shown when there is at least one message.
     */
    private void handleFailureData(String metaData) {
        try {
            Meta meta = new Gson().fromJson(metaData, Meta.class);
            String shortDesc = "";
            for (int i = 0; meta != null && meta.getAppMessages() != null && i < meta.getAppMessages().size(); i++) {
                AppMessage appMessage = meta.getAppMessages().get(i);
                shortDesc += appMessage.getShortDesc() + "\n";
            }
            if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO),
                        shortDesc, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entity address of the first address marked "Y" as preferred, in any letter case.
     * Example: flags [N, Y, Y] select the second address. An entity that is null or has no
     * addresses gives null.
     */
    private EntityAddress getPreferredAddr(BusinessEntity businessEntity) {
        EntityAddress preferredAddresss = null;
        boolean isPreferredAddrExists = false;
        if (businessEntity != null && businessEntity.getAddresses() != null &&
                businessEntity.getAddresses().size() > 0) {
            for (BusinessEntityAddress address : businessEntity.getAddresses()) {
                if ("Y".equalsIgnoreCase(address.getIsPreferred())) {
                    isPreferredAddrExists = true;
                    preferredAddresss = address.getEntityAddress();
                    break;
                }

            }
            // Fall back to the first address when none is marked preferred
            if (!isPreferredAddrExists) {
                preferredAddresss = businessEntity.getAddresses().get(0).getEntityAddress();
            }
        }
        return preferredAddresss;
    }

    // Later role checks take precedence over earlier ones
    private String getGroupName() {
        String userTypeCode;
        // "customer" is the default when no role matches. Example: a user with both
        // ServiceQuote_User_Save and ServiceQuote_Save ends up as "company", and a user holding
        // only ServiceCalendarUser_Retrieve ends up as "technician".
        userTypeCode = "customer";
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceQuote_Customer_Save", (AppCompatActivity) getActivity())) {

            userTypeCode = "customer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceQuote_User_Save", (AppCompatActivity) getActivity())) {
            userTypeCode = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve", (AppCompatActivity) getActivity())) {
            userTypeCode = "technician";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceQuote_Save", (AppCompatActivity) getActivity())) {
            userTypeCode = "company";
        }
        return userTypeCode;
    }
}
