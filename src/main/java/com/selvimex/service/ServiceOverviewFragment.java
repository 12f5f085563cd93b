/*
 * Turns the action items of a service overview screen into screen launches: creating a service
 * order or quote, opening the order or quote inbox, global search, PMS tickets, and clock-in or
 * time reporting for technician management. Creating a record is the deepest path. LaunchNew makes
 * sure form metadata is cached or downloaded, openNewRecord picks a launcher from the user's role
 * and connectivity, and each launcher fills a draft ServiceEntity from a bundled JSON template and
 * starts the matching template activity. The role is derived once in onCreateView and kept in
 * userTypeCode for later clicks. Launchers pass the domain JSON through MZDataController and read
 * metadata and branding from local storage keyed by smart block name.
 */
package com.selvimex.service;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.SBOverviewFragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.common.GetBusinessEntityAsyncPost;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.EntityScheduleEvent;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.resourceactivity.ResourceActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityProvider;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.service.serviceorder.common.SOTimeReportInboxFragment;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity;
import com.selvimex.service.servicequote.common.ServiceQuoteSpecs;
import com.selvimex.uimodel.MZMetaSummary;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides onActionItemClicked and onCreateView from SBOverviewFragment. Most of the private
 * helpers share one pattern: load a JSON template from assets, set entity type and status, then
 * start an activity with META_JSON, BRANDING_JSON, TEMPLATE_JSON_OBJ, IS_NEW and related extras.
 * Many steps cast getActivity() to AppCompatActivity, so the host activity is expected to be one.
 */
public class ServiceOverviewFragment extends SBOverviewFragment {
    /**
     * Role group from getGroupName, set in onCreateView: customer, dealer, technician or company.
     * It is null until onCreateView runs, and openNewRecord does nothing while it is null.
     * launchNewForDealer also reads it to decide whether to add a technician schedule.
     */
    private String userTypeCode;

    /**
     * Dispatches on the tapped item's title, ignoring case, and on the smart block source that
     * raised it. The first chain handles the generic titles. The technician-management block
     * further down is tested on its own, so it does not depend on that chain.
     */
    @Override
    public void onActionItemClicked(final String sbSrc, String itemTitle) {
        // Both branches call LaunchNew with the same source, so every source takes the same New
        // path. LaunchNew and its helpers then tell orders from quotes by comparing the source
        // with SB_SERVICE_ORDER.
        if(itemTitle.equalsIgnoreCase("New")) {
            if(sbSrc.equalsIgnoreCase("Service Order") || sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
                LaunchNew(sbSrc);
            }else {
                LaunchNew(sbSrc);
            }
        }
        else if (itemTitle.equalsIgnoreCase("Inbox")) {
            // Either the display label "Service Order" or the key SB_SERVICE_ORDER opens the order
            // inbox. Any other source opens the quote inbox. Both specs are initialised with the
            // activity and container kept by ServiceSpecs, and with null arguments.
            if(sbSrc.equalsIgnoreCase("Service Order") || sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
                ServiceOrderSpecs.getInstance().initNewServiceOrderSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID(), null);
            }else{
                ServiceQuoteSpecs.getInstance().initNewServiceQuoteSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID(), null);
            }
        }else if(itemTitle.equalsIgnoreCase("Search")){
            launchGlobalSearch(sbSrc);
        }else if(itemTitle.equalsIgnoreCase("PMSTickets")){
            loadPMSTickets();
        }

        // Only the sb_tech_management source reacts to these three titles. An unmatched title
        // there simply does nothing.
        if(sbSrc.equalsIgnoreCase("sb_tech_management")){
            if(itemTitle.equalsIgnoreCase("Clock In/Clock Out")){
                launchClkInOutScreen();
            }else if(itemTitle.equalsIgnoreCase("Report Time")){
                launchNewTimeReportScreen();
            } else if (itemTitle.equalsIgnoreCase("Report Time Search")) {
                // The literal "ReportTime" becomes REPORTTIME inside launchTimeReportGlobalSearch,
                // because that method upper-cases its argument before using it.
                launchTimeReportGlobalSearch("ReportTime");
            }
        }
    }

    /**
     * Opens a new record at once when the form metadata for the source is already cached.
     * Otherwise it starts a metadata download, and the listener opens the record only after a
     * successful download. The first three listener callbacks are empty, so no progress is shown
     * from here.
     */
    public void LaunchNew(final String sbSrc) {
        DownloadListener downloadListener = new DownloadListener() {

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onDownloadProgress(Integer progress) {

            }

            @Override
            public boolean onDownloadCompleted(boolean isSuccess, Object data) {
                // On success the metadata should now be available, so openNewRecord proceeds
                // exactly as in the cached case. On failure there is nothing to build the create
                // screen from, so only the offline-meta dialog appears.
                if(isSuccess){
                    openNewRecord(sbSrc);
                }else{
                    //meta download failed, no meta to open the create new screen with
                    showOfflineMetaNotAvailableDialog();
                }
                return false;
            }

        };

        boolean isMetaDataAvailable = false;

        // Only a source equal to SB_SERVICE_ORDER, ignoring case, is checked against the order
        // specs. Any other value is checked against the quote specs, and the download below
        // follows the same split.
        if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER"))
            isMetaDataAvailable = ServiceOrderSpecs.getInstance().isCacheAvailable();
        else
            isMetaDataAvailable = ServiceQuoteSpecs.getInstance().isCacheAvailable();

        if(isMetaDataAvailable){
            openNewRecord(sbSrc);
        }else {
            Bundle args = new Bundle();
            // The bundle carries OVERVIEW_NEW=NEW into the specs' download routine along with the
            // listener defined above. What the specs do with it is decided there.
            args.putString("OVERVIEW_NEW", "NEW");
            if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER"))
                ServiceOrderSpecs.getInstance().downloadRequiredMetaData((AppCompatActivity) getActivity(), args, downloadListener);
            else
                ServiceQuoteSpecs.getInstance().downloadRequiredMetaData((AppCompatActivity) getActivity(), args, downloadListener);
        }
    }

    /**
     * The shared order specs are initialised with the current activity and container first. The
     * PMS customer load that follows then runs against specs set up for this screen.
     */
    private void loadPMSTickets() {
        ServiceOrderSpecs.getInstance().initCommonSOSpecs(ServiceSpecs.getInstance().activityInstance, ServiceSpecs.getInstance().getContainerID());
        ServiceOrderSpecs.getInstance().loadPMSTicketsCustomers((AppCompatActivity) getActivity());
    }

    /**
     * Routes by role and connectivity. Dealers and technicians use the online launcher when
     * connected, the offline launcher when the smart block is enabled for offline use in
     * Couchbase, and otherwise see the no-internet dialog. A company user who is online gets the
     * admin launcher. Everyone else, including customers and an offline company user, goes to the
     * offline launcher. Example: company with no network falls through to
     * launchNewForDealerOffline.
     */
    private void openNewRecord(String sbSrc) {
        if(userTypeCode != null) {
            // Connectivity is sampled once per call, so the branches below all see the same
            // answer.
            boolean isInternetAvailable = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
            if (userTypeCode.equalsIgnoreCase("dealer") || userTypeCode.equalsIgnoreCase("technician")) {
                if (isInternetAvailable)
                    launchNewForDealer(sbSrc);
                else if (CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), sbSrc))
                    launchNewForDealerOffline(sbSrc);
                else
                    showNoInternetDialog();
            } else if (userTypeCode.equalsIgnoreCase("company") && isInternetAvailable) {
                launchNewForAdmin(sbSrc);
            } else {
                // Reached for the customer role and for a company user without internet. Neither
                // case checks the offline setting first.
                launchNewForDealerOffline(sbSrc);
            }
        }
    }

    /**
     * Builds a draft record without any network call. The template comes from assets and the party
     * codes from the logged-in session. Metadata comes from memory or local storage, and if
     * neither has it no screen opens.
     */
    private void launchNewForDealerOffline(String sbSrc){
        // service_order_new.json is the blank domain template. It is parsed into a ServiceEntity
        // so fields can be set on it before it is turned back into JSON.
        String serviceOrderJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_new.json");
        Gson gson = new Gson();
        ServiceEntity serviceEntity = gson.fromJson(serviceOrderJsonStr, ServiceEntity.class);

        Intent intent;

        //Identifying the source smart block template, whether is ServiceQuote or ServiceOrder.
        if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
            serviceEntity.setEntityType("ServiceOrder");
            intent = new Intent((AppCompatActivity) getActivity(), ServiceOrder_template_so.class);
        }else {
            serviceEntity.setEntityType("ServiceQuote");
            intent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
        }

        // Every new record starts as Draft with category Payment. The created date is today's
        // date, formatted with the locale-specific format from DateFormatManager.
        serviceEntity.setEntityStatus("Draft");

        serviceEntity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
        serviceEntity.setEntityCategory("Payment");

        //If a provider is present, fill it from the session's business entity
        ServiceEntityProvider serviceEntityProvider = serviceEntity.getProvider();
        // Provider and requester are filled only when the template already has them. They get the
        // session business entity's code and type code. The same object is then written back with
        // setProvider or setRequester, which is a no-op when it is null.
        if(serviceEntityProvider != null) {
            serviceEntityProvider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
            serviceEntityProvider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        }
        serviceEntity.setProvider(serviceEntityProvider);

        //If a requester is present, fill it from the session's business entity
        ServiceEntityRequester serviceEntityRequester = serviceEntity.getRequester();
        if(serviceEntityRequester != null) {
            serviceEntityRequester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
            serviceEntityRequester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        }
        serviceEntity.setRequester(serviceEntityRequester);

        // The finished domain JSON goes both into the DOMAIN_OBJECT extra and into the
        // MZDataController singleton, so the template screen can take it from either place.
        String serviceOrderJson = gson.toJson(serviceEntity);
        intent.putExtra("DOMAIN_OBJECT", serviceOrderJson);
        MZDataController.getInstance().setServiceOrderDomain(serviceOrderJson);

        OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
        // Storage key is the meta storage name for ServiceOrderSpecs.SB_NAME with _META_JSON
        // appended. That is the same suffix scheme launchNewTimeReportScreen uses when it saves
        // metadata.
        String metaJson = offlineDataHelper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), ServiceOrderSpecs.SB_NAME) + "_META_JSON");

        // Metadata precedence: the in-memory meta summary of the order specs, serialised with
        // Gson, wins. Without it, the stored JSON is used. If both are missing or the stored
        // string is empty, the dialog is shown and the method returns before any activity starts.
        if(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj != null){
            intent.putExtra("META_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj));
        }else if (metaJson == null || metaJson.isEmpty()){
            showOfflineMetaNotAvailableDialog();
            return;
        }else {
            intent.putExtra("META_JSON", metaJson);
        }

        // Branding is always taken from the order specs' compStyle object, whatever the source.
        // The template layout is always service_order_domain.json.
        intent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().compStyle));
        intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_domain.json"));
        intent.putExtra("IS_NEW", true);
        intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
        getActivity().startActivity(intent);
    }

    /**
     * Online create path for dealers and technicians. It first fetches the user's own business
     * entity, then fills the draft from the response inside the listener. So the screen opens only
     * after the request returns, and only if the response reports SUCCESS with items.
     */
    private void launchNewForDealer(final String sbSrc){
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse taskResponse) {
                // Any exception in the callback is swallowed by the outer catch, and then no
                // screen opens. For example, a session id that Long.parseLong cannot parse stops
                // the technician schedule step and the launch without a message.
                try {
                    // A null response, missing meta, a non-SUCCESS status or null items all end
                    // the callback silently.
                    if (taskResponse != null && taskResponse.getMeta() != null) {
                        Gson gson = new Gson();
                        if (taskResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (taskResponse.getItems() != null) {

                                // The first item is serialised and then parsed again as
                                // BusinessEntity. This round trip turns whatever generic object
                                // Gson produced for the item into the typed entity. Only this
                                // first item is used.
                                String businessEntityStr = gson.toJson(taskResponse.getItems().get(0));
                                BusinessEntity businessEntity = new Gson().fromJson(businessEntityStr, BusinessEntity.class);
                                // Null when the entity has no addresses. Provider and requester
                                // then keep whatever address the template had.
                                EntityAddress entityAddress = getPreferredAddr(businessEntity);

                                String serviceOrderJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_new.json");
                                Gson gson2 = new Gson();
                                ServiceEntity serviceEntity = gson2.fromJson(serviceOrderJsonStr, ServiceEntity.class);

                                String metaJson, brandingJson;
                                Intent intent;

                                //Identifying the source smart block template, whether is ServiceQuote or ServiceOrder.
                                if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
                                    serviceEntity.setEntityType("ServiceOrder");
                                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                                    metaJson = offlineDataHelper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_ORDER") + "_META_JSON");
                                    brandingJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_ORDER") + "_COMP_STYLE");
                                    intent = new Intent((AppCompatActivity) getActivity(), ServiceOrder_template_so.class);
                                }else {
                                    serviceEntity.setEntityType("ServiceQuote");
                                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                                    metaJson = offlineDataHelper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_QUOTE") + "_META_JSON");
                                    brandingJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_QUOTE") + "_COMP_STYLE");
                                    intent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
                                }

                                serviceEntity.setEntityStatus("Draft");

                                serviceEntity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
                                serviceEntity.setEntityCategory("Payment");
                                // Client-specific extension. An empty EntityExtension is attached
                                // for that client in any case. Its three codes are filled only
                                // when the session user's type code is SDE or SDH and a business
                                // entity is present. Extn10Code joins code and name with " - ",
                                // e.g. "B100 - North Depot".
                                if(Utils.getInstance().isAClient("Bluestar")) {
                                    EntityExtension entityExtension = new EntityExtension();
                                    UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity());
                                    if(userSessionInfo != null && userSessionInfo.getBusinessEntity() != null && userSessionInfo.getTypeCode() != null && (userSessionInfo.getTypeCode().equalsIgnoreCase("SDE") || userSessionInfo.getTypeCode().equalsIgnoreCase("SDH"))) {
                                        entityExtension.setExtn13Code(userSessionInfo.getCode());
                                        entityExtension.setExtn07Code(userSessionInfo.getName());
                                        entityExtension.setExtn10Code(userSessionInfo.getBusinessEntity().getCode() + " - " + userSessionInfo.getBusinessEntity().getName());
                                    }
                                    serviceEntity.setExtension(entityExtension);
                                }

                                // Currency comes from the session tenant. A session without tenant
                                // or business entity throws here, and the outer catch then ends
                                // the launch.
                                serviceEntity.setCurrencyCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getTenant().getCurrencyCode());

                                //If a provider is present, fill it from the fetched business entity
                                ServiceEntityProvider serviceEntityProvider = serviceEntity.getProvider();
                                if(serviceEntityProvider != null) {
                                    if(entityAddress != null)
                                        serviceEntityProvider.setAddress(entityAddress);
                                    serviceEntityProvider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
                                    serviceEntityProvider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
                                    serviceEntityProvider.setName(businessEntity.getName());
                                    // The id is copied only when its string form is not blank. A
                                    // template id therefore survives when the fetched entity has
                                    // none.
                                    if(businessEntity.getId() != null && !businessEntity.getId().toString().trim().isEmpty())
                                        serviceEntityProvider.setId(businessEntity.getId());
                                }

                                //If a requester is present, fill it from the fetched business entity
                                ServiceEntityRequester serviceEntityRequester = serviceEntity.getRequester();
                                if(serviceEntityRequester != null) {
                                    if(entityAddress != null)
                                        serviceEntityRequester.setAddress(entityAddress);
                                    serviceEntityRequester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
                                    serviceEntityRequester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
                                    serviceEntityRequester.setName(businessEntity.getName());
                                    if(businessEntity.getId() != null && !businessEntity.getId().toString().trim().isEmpty())
                                        serviceEntityRequester.setId(businessEntity.getId());
                                }
                                serviceEntity.setRequester(serviceEntityRequester);

                                //special-instructions
                                if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax")) {
                                    Reason reason = getReasons(businessEntity);

                                    List<Reason> reasonArrayList = new ArrayList<Reason>();
                                    if (reason != null) {
                                        reasonArrayList.add(reason);
                                        // Here reason is set/added to serviceEntity object
                                        serviceEntity.setReasons(reasonArrayList);
                                    }
                                }

                                // Pre-schedules a technician for that client. A Scheduled,
                                // Allocated schedule of two hours, owned by and assigned to the
                                // session user, is appended to the template's schedules. A new
                                // list is created when the template has none.
                                if(Utils.getInstance().isAClient("mize")
                                        && userTypeCode.equalsIgnoreCase("technician")) {
                                    EntitySchedule resourceObj = new EntitySchedule();
                                    List<EntityScheduleEvent> scheduleEvents = new ArrayList<>();
                                    EntityScheduleEvent scheduleEvent = new EntityScheduleEvent();
                                    Calendar cal = Calendar.getInstance();
                                    // The pattern keeps seconds and a 24-hour clock. When the
                                    // session has a non-empty timezone id, times are printed in
                                    // that zone rather than the device default. The instant itself
                                    // is unchanged.
                                    final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                                    if(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()) != null && CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone() != null && !CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone().isEmpty()) {
                                        sdf.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone()));
                                    }
                                    scheduleEvent.setScheduledStartDate(sdf.format(cal.getTime()));
                                    // Adds two to the hour and relies on Calendar's lenient
                                    // default to roll over. Example: 10:15:00 gives an end of
                                    // 12:15:00, and 23:30:00 becomes hour 25, which rolls to
                                    // 01:30:00 on the next day. Year, month, minute and second are
                                    // set to their current values.
                                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), (cal.get(Calendar.HOUR_OF_DAY) + 2), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                                    scheduleEvent.setScheduledEndDate(sdf.format(cal.getTime()));

                                    scheduleEvents.add(scheduleEvent);

                                    resourceObj.setType("Schedule");
                                    resourceObj.setStatus("Scheduled");
                                    resourceObj.setEntityType("ServiceOrder");
                                    resourceObj.setEntityStatus("Allocated");
                                    // Duration fields state the same two hours that separate the
                                    // start and end dates above.
                                    resourceObj.setHours("2");
                                    resourceObj.setMinutes("0");
                                    // The session id is parsed as a long for both the owning user
                                    // and the resource user. A non-numeric id throws
                                    // NumberFormatException, which the outer catch swallows.
                                    resourceObj.setUserId(Long.parseLong(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getId()));
                                    resourceObj.setResourceUserId(Long.parseLong(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getId()));
                                    resourceObj.setBusinessEntityCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
                                    resourceObj.setBusinessEntityTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
                                    resourceObj.setScheduleEvents(scheduleEvents);

                                    if(serviceEntity.getSchedules() != null)
                                        serviceEntity.getSchedules().add(resourceObj);
                                    else{
                                        serviceEntity.setSchedules(new ArrayList<EntitySchedule>());
                                        serviceEntity.getSchedules().add(resourceObj);
                                    }
                                }



                                // Serialised only after every optional step, so the JSON holds the
                                // extension, reasons and schedule added above.
                                String serviceOrderJson = gson2.toJson(serviceEntity);
                                // Failures while filling the intent or starting the activity are
                                // printed and not reported to the user.
                                try {

                                    intent.putExtra("DOMAIN_OBJECT", serviceOrderJson);
                                    MZDataController.getInstance().setServiceOrderDomain(serviceOrderJson);
                                    intent.putExtra("META_JSON", metaJson);
                                    intent.putExtra("BRANDING_JSON", brandingJson);
                                    intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_domain.json"));
                                    intent.putExtra("IS_NEW", true);
                                    intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
                                    getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }catch (Exception e){
                }
            }
        };

        // The request identifies the session user's own business entity by code and type code.
        Bundle args = new Bundle();
        args.putString("CODE", CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getBusinessEntity().getCode());
        args.putString("TYPE_CODE", CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getBusinessEntity().getTypeCode());
        // For the same tenant as the special-instructions step, the request is pointed at a
        // basic-details path. Other tenants use the default of GetBusinessEntityAsyncPost.
        if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax"))
            args.putString("URL", "/businessentity/basicDetails");
        // Runs on the shared thread pool, so this request does not wait behind other AsyncTasks on
        // the serial executor. The listener above receives the response.
        new GetBusinessEntityAsyncPost((AppCompatActivity)getActivity(), args, asyncTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Does nothing unless the global-search feature is enabled for the user. The upper-cased
     * source is passed both as an extra and through the static smartBlockToSearch field of the
     * result activity.
     */
    private void launchGlobalSearch(String sbSources) {
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle args = new Bundle();
            args.putString("selectedSmartBlock", sbSources.toUpperCase());
            args.putString("type_of_search", "global_search");
            intent.putExtras(args);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = sbSources.toUpperCase();
            startActivity(intent);
        }
    }

    /**
     * Same as launchGlobalSearch, but it also sets IS_SB_SELECTION_DISABLED. The result screen is
     * then fixed to the given block, REPORTTIME when called from the report-time item.
     */
    private void launchTimeReportGlobalSearch(String sbSources) {
        if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle args = new Bundle();
            args.putString("selectedSmartBlock", sbSources.toUpperCase());
            args.putString("type_of_search", "global_search");
            args.putBoolean("IS_SB_SELECTION_DISABLED", true);
            intent.putExtras(args);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = sbSources.toUpperCase();
            startActivity(intent);
        }
    }

    /**
     * Reads the selected smart block and works out the role before the base class builds the view.
     * The role then exists before any action item can be clicked. getArguments() must not be null
     * here, because it is dereferenced directly.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        selectedSB = getArguments().getString("selected_smartBlox_src");
        // Role checks run once per view creation, so a role change takes effect when the view is
        // next created.
        userTypeCode = getGroupName();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Starts with customer, and each later role check that passes overwrites the result. The last
     * match wins in the order dealer, technician, company. Example: a user with
     * ServiceOrder_User_Save and ServiceOrder_Save gets company. A user with none of the roles
     * gets customer.
     */
    private String getGroupName() {
        String groupName = null;
        if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Customer_Save", getActivity()))
            groupName = "customer";
        else
            groupName = "customer";

        if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_User_Save", getActivity()))
            groupName = "dealer";

        if (CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve", (AppCompatActivity) getActivity()))
            groupName = "technician";

        if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Save", getActivity()))
            groupName = "company";
        return groupName;
    }

    /**
     * Returns the entity address of the first address whose isPreferred is Y, ignoring case.
     * Failing that it returns the first address, and it returns null when the entity or its
     * address list is null or empty. Example: flags [N, y, Y] give the second address; flags [N,
     * N] give the first.
     */
    private EntityAddress getPreferredAddr(BusinessEntity businessEntity) {
        if (businessEntity != null && businessEntity.getAddresses() != null && businessEntity.getAddresses().size() > 0) {
            List<BusinessEntityAddress> businessEntityAddressList = businessEntity.getAddresses();
            for (BusinessEntityAddress businessEntityAddress : businessEntityAddressList) {
                if ("Y".equalsIgnoreCase(businessEntityAddress.getIsPreferred()))
                    return businessEntityAddress.getEntityAddress();
            }

            return businessEntity.getAddresses().get(0).getEntityAddress();
        }
        return null;
    }

    /**
     * Returns the first reason whose type is Special-Instructions, ignoring case. It returns null
     * when the entity is null, has no reasons, or has none of that type.
     */
    private Reason getReasons(BusinessEntity businessEntity) {
        if (businessEntity != null && businessEntity.getReasons() != null && businessEntity.getReasons().size() > 0) {
            List<Reason> reasonList = businessEntity.getReasons();
            for (Reason reason : reasonList) {
                if (reason.getReasonType().equalsIgnoreCase("Special-Instructions"))
                    return reason;
            }
        }
        return null;
    }

    /**
     * Create path for company users who are online. It uses the same template, draft status,
     * client extension and currency steps as the dealer path. It makes no network call and leaves
     * provider and requester exactly as the template has them.
     */
    private void launchNewForAdmin(String sbSrc){

        String serviceOrderJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_new.json");
        Gson gson2 = new Gson();
        ServiceEntity serviceEntity = gson2.fromJson(serviceOrderJsonStr, ServiceEntity.class);

        if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER"))
            serviceEntity.setEntityType("ServiceOrder");
        else
            serviceEntity.setEntityType("ServiceQuote");

        String metaJson, brandingJson;
        Intent intent;

        // Metadata and branding keys follow the same SERVICE_ORDER or SERVICE_QUOTE naming as
        // launchNewForDealer.
        if(sbSrc.equalsIgnoreCase("SB_SERVICE_ORDER")) {
            serviceEntity.setEntityType("ServiceOrder");
            OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
            metaJson = offlineDataHelper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_ORDER") + "_META_JSON");
            brandingJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_ORDER") + "_COMP_STYLE");
            intent = new Intent((AppCompatActivity) getActivity(), ServiceOrder_template_so.class);
        }else {
            serviceEntity.setEntityType("ServiceQuote");
            OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
            metaJson = offlineDataHelper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_QUOTE") + "_META_JSON");
            brandingJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity)getActivity(), "SERVICE_QUOTE") + "_COMP_STYLE");
            intent = new Intent((AppCompatActivity) getActivity(), ServiceQuote_template_so_activity.class);
        }

        serviceEntity.setEntityStatus("Draft");
        serviceEntity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity)getActivity()).format(new Date()));
        serviceEntity.setEntityCategory("Payment");
        // Same client-specific extension rule as in launchNewForDealer: an empty extension unless
        // the session type code is SDE or SDH.
        if(Utils.getInstance().isAClient("Bluestar")) {
            EntityExtension entityExtension = new EntityExtension();
            UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity());
            if(userSessionInfo != null && userSessionInfo.getBusinessEntity() != null && userSessionInfo.getTypeCode() != null && (userSessionInfo.getTypeCode().equalsIgnoreCase("SDE") || userSessionInfo.getTypeCode().equalsIgnoreCase("SDH"))) {
                entityExtension.setExtn13Code(userSessionInfo.getCode());
                entityExtension.setExtn07Code(userSessionInfo.getName());
                entityExtension.setExtn10Code(userSessionInfo.getBusinessEntity().getCode() + " - " + userSessionInfo.getBusinessEntity().getName());
            }
            serviceEntity.setExtension(entityExtension);
        }

        serviceEntity.setCurrencyCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()).getTenant().getCurrencyCode());

        String serviceOrderJson = gson2.toJson(serviceEntity);
        try {

            // Here the domain JSON is handed only to MZDataController. No DOMAIN_OBJECT extra is
            // put on the intent.
            MZDataController.getInstance().setServiceOrderDomain(serviceOrderJson);

            intent.putExtra("META_JSON", metaJson);
            intent.putExtra("BRANDING_JSON", brandingJson);
            intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "service_order_domain.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());

            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new time report. Bundled metadata is parsed from a search-response shaped asset and
     * saved under ReportTime storage keys. The section groups and an empty ResourceActivity are
     * then published through MZDataController before the report activity starts.
     */
    private void launchNewTimeReportScreen(){

        String metaJsonStr;
        ResourceActivity resourceActivity = new ResourceActivity();
        resourceActivity.setEntityType("ServiceOrder");

        // The role is recomputed here instead of read from userTypeCode. Technicians get
        // report_time_meta.json and every other role gets the dealer variant.
        if(getGroupName().equalsIgnoreCase("technician"))
            metaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "report_time_meta.json");
        else
            metaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "report_time_meta_delaer.json");
        Log.v("From JSON-SERVER", metaJsonStr);
        try{
            MZMetaSummary metaSummary = null;
            // Expected shape: hits.total, then hits.hits[0]._source holding meta-json,
            // catalog-defn, lookup-defn and multilookup-defn objects. Any parse error lands in the
            // catch below, and no activity starts.
            JSONObject jsonObj = new JSONObject(metaJsonStr);
            jsonObj = jsonObj.getJSONObject("hits");
            // optInt falls back to -1, so a missing or zero total skips parsing and saving. The
            // activity still starts without section groups.
            if(jsonObj.optInt("total", -1) > 0){
                JSONArray hitsObj= jsonObj.getJSONArray("hits");
                jsonObj = hitsObj.getJSONObject(0);
                jsonObj= jsonObj.getJSONObject("_source");
                // Each part present is saved separately under the ReportTime storage name with
                // _META_JSON, _CATALOG_DEFN, _LOOKUP_DEFN or _MULTI_LOOKUP_DEFN appended. Absent
                // parts are skipped, not cleared.
                if(jsonObj.has("meta-json")) {
                    Gson gson = new Gson();
                    metaSummary = gson.fromJson(jsonObj.getJSONObject("meta-json").toString(), MZMetaSummary.class);
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "ReportTime") + "_META_JSON", jsonObj.getJSONObject("meta-json").toString());
                }
                if(jsonObj.has("catalog-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "ReportTime") + "_CATALOG_DEFN", jsonObj.getJSONObject("catalog-defn").toString());
                }
                if(jsonObj.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper1 = new OfflineDataHelper();
                    offlineDataHelper1.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "ReportTime") + "_LOOKUP_DEFN", jsonObj.getJSONObject("lookup-defn").toString());
                }
                if(jsonObj.has("multilookup-defn")) {
                    OfflineDataHelper offlineDataHelper2 = new OfflineDataHelper();
                    offlineDataHelper2.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "ReportTime") + "_MULTI_LOOKUP_DEFN", jsonObj.getJSONObject("multilookup-defn").toString());
                }
            }

            // Section groups are published only when the meta summary was parsed and has them.
            // Otherwise whatever MZDataController held before is left in place.
            if(metaSummary != null) {
                if(metaSummary.getSectionGroups() != null)
                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
            }

            // The domain object is a fresh ResourceActivity whose only set field is entity type
            // ServiceOrder.
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceActivity));

            Intent intent = new Intent((AppCompatActivity) getActivity(), SOReportTimeActivity.class);
            intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "new_shipment_branding.json"));
            intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "report_time_new.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("sb_name", "ReportTime");
            intent.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
            // Started from the fragment, so Android delivers the result to this fragment's
            // onActivityResult under this request code.
            startActivityForResult(intent, 11133);
        } catch (Exception e) {
            e.printStackTrace();;
        }

    }

    /**
     * Opens the clock-in or clock-out screen the same way launchNewTimeReportScreen opens time
     * reporting. The metadata comes from so_clk_meta.json and is stored under SB_SO_CLK keys. The
     * layout is so_clk_template.json.
     */
    private void launchClkInOutScreen(){

        String metaJsonStr;
        ResourceActivity resourceActivity = new ResourceActivity();
        resourceActivity.setEntityType("ServiceOrder");

        // One asset serves every role here, unlike the role-based choice in
        // launchNewTimeReportScreen.
        metaJsonStr = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "so_clk_meta.json");

        Log.v("From JSON-SERVER", metaJsonStr);
        try{
            MZMetaSummary metaSummary = null;
            JSONObject jsonObj = new JSONObject(metaJsonStr);
            jsonObj = jsonObj.getJSONObject("hits");
            // Same rule as the report-time path: without a positive hits.total nothing is saved,
            // but the clock screen still opens.
            if(jsonObj.optInt("total", -1) > 0){
                JSONArray hitsObj= jsonObj.getJSONArray("hits");
                jsonObj = hitsObj.getJSONObject(0);
                jsonObj= jsonObj.getJSONObject("_source");
                // The four metadata parts are saved under the SB_SO_CLK storage name with the same
                // suffixes as the report-time path.
                if(jsonObj.has("meta-json")) {
                    Gson gson = new Gson();
                    metaSummary = gson.fromJson(jsonObj.getJSONObject("meta-json").toString(), MZMetaSummary.class);
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_SO_CLK") + "_META_JSON", jsonObj.getJSONObject("meta-json").toString());
                }
                if(jsonObj.has("catalog-defn")) {
                    OfflineDataHelper offlineDataHelper = new OfflineDataHelper();
                    offlineDataHelper.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_SO_CLK") + "_CATALOG_DEFN", jsonObj.getJSONObject("catalog-defn").toString());
                }
                if(jsonObj.has("lookup-defn")) {
                    OfflineDataHelper offlineDataHelper1 = new OfflineDataHelper();
                    offlineDataHelper1.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_SO_CLK") + "_LOOKUP_DEFN", jsonObj.getJSONObject("lookup-defn").toString());
                }
                if(jsonObj.has("multilookup-defn")) {
                    OfflineDataHelper offlineDataHelper2 = new OfflineDataHelper();
                    offlineDataHelper2.saveOrUpdateEntityToDB((AppCompatActivity) getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_SO_CLK") + "_MULTI_LOOKUP_DEFN", jsonObj.getJSONObject("multilookup-defn").toString());
                }
            }

            if(metaSummary != null) {
                if(metaSummary.getSectionGroups() != null)
                    MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(metaSummary.getSectionGroups()));
            }

            // An empty ResourceActivity typed ServiceOrder is the domain object, published before
            // the activity starts.
            MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(resourceActivity));

            Intent intent = new Intent((AppCompatActivity) getActivity(), SOClokActivity.class);
            intent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "new_shipment_branding.json"));
            intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity)getActivity(), "so_clk_template.json"));
            intent.putExtra("IS_NEW", true);
            intent.putExtra("sb_name", "SB_SO_CLK");
            intent.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
            // Any exception in this block is swallowed without logging, and then the clock screen
            // does not open.
            startActivityForResult(intent, 11133);
        } catch (Exception e) {

        }

    }

    /**
     * Shows the time-report inbox inside this screen's content_frame instead of starting an
     * activity. Entity name ResourceActivity, smart block SOTimeReport and a search URL are passed
     * as fragment arguments.
     */
    private void launchTimeReportScreen(){
        // The properties asset is loaded before the inbox is built.
        initElasticURLS((AppCompatActivity) getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("entityName", "ResourceActivity");
        bundle.putString("sb_name", "SOTimeReport");
        bundle.putString("URL", "https://search.example:9243/meta-form-inbox/inbox/_search?q=installationCode:uicctest1%20AND%20tenantId:1%20AND%20sbName:SOTimeReport");

        SOTimeReportInboxFragment offlineInboxFragment = new SOTimeReportInboxFragment();
        // NavigationHandler gets the container id, this fragment's FragmentManager, a fresh
        // transaction, the new inbox fragment and its bundle.
        NavigationHandler.getInstance().navigateToFragment(R.id.content_frame, getFragmentManager(), getFragmentManager().beginTransaction(), offlineInboxFragment, bundle);
    }

    /**
     * Opens elastic_meta_urls.properties from the activity's assets and loads it into a local
     * Properties object. An IOException from opening or loading is caught here, so a missing asset
     * does not reach the caller.
     */
    private void initElasticURLS(AppCompatActivity appCompatActivity){
        Properties prop = new Properties();
        InputStream is = null;
        try {
            AssetManager assetManager = appCompatActivity.getAssets();
            is = assetManager.open("elastic_meta_urls.properties");
            // Properties.load reads key=value lines in ISO-8859-1 from the stream.
            prop.load(is);
            prop.getProperty("ELASTIC_BASE_URL");
            prop.getProperty("ELASTIC_INBOX_SERVICE_URL");
            prop.getProperty("ELASTIC_META_SERVICE_URL");
            prop.getProperty("ELASTIC_BRANDING_URL");
            is.close();
        } catch (IOException e) {
            prop.getProperty("ELASTIC_BRANDING_URL");
        }
    }
}
