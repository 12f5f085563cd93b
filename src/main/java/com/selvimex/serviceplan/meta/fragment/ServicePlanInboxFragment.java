/*
 * Shows the service plan inbox and opens plans from it. The user's role is read from privileges
 * when the view is created and is later used to decide whether "new" can be launched. Tapping a
 * card reads its master_Id and fetches the plan from /serviceplan on a thread pool. A successful
 * reply rewrites the service plan meta template, stores the plan and section-group JSON in the
 * shared MZDataController, and starts ServicePlanTemplateActivity. Private helpers count array
 * entries in domain JSON and copy repeatable sections once per entry with "[index]" replaced. The
 * options menu wires the global search and product filter icons.
 */
package com.selvimex.serviceplan.meta.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.GlobalFilterActivity;
import com.selvimex.serviceplan.R;
import com.selvimex.serviceplan.meta.activity.ServicePlanGlobalSearchActivity;
import com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity;
import com.selvimex.serviceplan.meta.common.ServicePlanMetaUtils;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePlanInboxFragment extends MZInboxFragment {

    Context context;
    /**
     * Role string ("customer", "dealer" or "company") set in onCreateView; launchNew checks it for
     * null because it is empty until the view exists.
     */
    String userTypeCode;
    /**
     * One-based positions of the current section group and section, written while updateMetaObject
     * walks the meta and stamped onto each section; both are reset at the start of the walk and of
     * each group.
     */
    int sgInd = 0;
    int secIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Resolved before super.onCreateView so that launchNew, which onViewCreated may call right
        // after, already sees the role.
        userTypeCode = getRoleOfUser();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The three privilege checks run in order and each match overwrites the last, so the strongest
     * role wins: company over dealer over customer. A user holding both ServicePlan_User_Save and
     * ServicePlan_Save gets "company", and a user with none gets "customer".
     */
    private String getRoleOfUser() {

         String userTypeString = "customer";
        if (CommonUtilities.getInstance().isRoleAvailable("ServicePlan_Customer_Save", (AppCompatActivity) getActivity())) {
            userTypeString = "customer";
        }

        if (CommonUtilities.getInstance().isRoleAvailable("ServicePlan_User_Save", (AppCompatActivity) getActivity())) {
            userTypeString = "dealer";
        }

        if (CommonUtilities.getInstance().isRoleAvailable("ServicePlan_Save", (AppCompatActivity) getActivity())) {
            userTypeString = "company";
        }

        return userTypeString;
    }


    @Override
    protected void launchNew() {
        if (userTypeCode != null) {
            // Connectivity is sampled once per call, before the role branch.
            boolean isNetworkAvailable = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
            if (userTypeCode.equalsIgnoreCase("dealer")) {
                if (isNetworkAvailable)
                    new ServicePlanMetaUtils().launchNewForDealer((AppCompatActivity) getActivity());
                else {
                    // Offline, the no-internet dialog is shown only when offline use is not
                    // enabled for the SB_SERVICE_PLAN smart block; otherwise nothing happens here.
                    if (!CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_PLAN"))
                        showNoInternetDialog();
                }
            } else if (userTypeCode.equalsIgnoreCase("company")) {

            }
        }
    }




    @Override
    public void getDetails(HomeList instance) {
        // An empty id means the card has no master_Id attribute, and then no request is made.
        String planId = getServicePlanId(instance);

        if (planId != null && !planId.isEmpty()) {

            AsyncTaskListener listener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    // The task can finish after the fragment is detached, when getActivity() is
                    // null; returning here prevents the casts and startActivity below from
                    // failing.
                    if (getActivity() == null) {
                        return;
                    }
                    // Success needs a non-null meta whose status equals "SUCCESS" ignoring case,
                    // plus at least one item; only the first item is used.
                    if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS") &&
                            mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0) {

                        // The item is turned back into JSON so that the same text can feed the
                        // template update, the data controller and the ServicePlan parse below.
                        String servicePlanJson = new Gson().toJson(mizeResponse.getItems().get(0));
                        ServicePlanMetaUtils servicePlanMetaUtils = new ServicePlanMetaUtils();

       // updateMetaTemplate must run before getUpdSGArr on this same instance, because the updated
       // section-group array is read from it right after.
       servicePlanMetaUtils.updateMetaTemplate(servicePlanJson, ServicePlanSpecsMeta.getServicePlanSpecsInstance().servicePlanMetaSummeryObj);

                        // The plan JSON and section groups go into the MZDataController singleton
                        // instead of the intent, so the template activity has to read them from
                        // there.
                        MZDataController.getInstance().setDomObjJSonString(servicePlanJson);
                        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(servicePlanMetaUtils.getUpdSGArr()));

                        Intent intent = new Intent((AppCompatActivity) getActivity(), ServicePlanTemplateActivity.class);
                        intent.putExtra("BRANDING_JSON", new Gson().toJson(ServicePlanSpecsMeta.getServicePlanSpecsInstance().compStyle));
                        intent.putExtra("IS_NEW", false);
                        // The screen template comes from the bundled asset
                        // service_plan_template.json.
                        intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "service_plan_template.json"));
                        ServicePlan servicePlan = new Gson().fromJson(servicePlanJson, ServicePlan.class);
                        // The plan's status is passed to the template activity as STATUS_CODE.
                        intent.putExtra("STATUS_CODE", servicePlan.getStatus());
                        getActivity().startActivity(intent);
                    } else  if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        // A failed reply that still has meta shows its messages. A null response,
                        // or a response with null meta, shows nothing.
                        handleFailureData(new Gson().toJson(mizeResponse.getMeta()));
                    }
                }
            };

            Bundle args = new Bundle();
            args.putString("id", planId);
            // The request carries the plan id and the relative endpoint path as bundle arguments.
            args.putString("URL", "/serviceplan");

            GetDetailsAsyncPost getDetailsAsyncPost = new GetDetailsAsyncPost((AppCompatActivity) getActivity(), args, listener);
            // THREAD_POOL_EXECUTOR lets this fetch run in parallel instead of queuing behind other
            // AsyncTasks on the default serial executor.
            getDetailsAsyncPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the value of the first attribute whose name matches "master_Id" ignoring case, or ""
     * when the card or its attributes are null or no name matches.
     */
    private String getServicePlanId(HomeList instance) {
        if (instance != null && instance.getAttributes() != null) {
            for (Attributes attribute : instance.getAttributes()) {
                if (attribute.getName().equalsIgnoreCase("master_Id")) {
                    return attribute.getValue();
                }
            }

        }

        return "";
    }

    private void handleFailureData(String meta){

        try {
            // The meta arrives as JSON and is parsed back; malformed text is caught below and only
            // logged.
            Meta metaObjVal= new Gson().fromJson(meta,  Meta.class);

            String warnErrorMsg = "";
            // Each message's short description is followed by a newline, so messages "A" and "B"
            // give "A\nB\n".
            for (int i = 0; metaObjVal != null && metaObjVal.getAppMessages() != null && i < metaObjVal.getAppMessages().size(); i++)
                warnErrorMsg = warnErrorMsg + (metaObjVal.getAppMessages().get(i)).getShortDesc() + "\n";

            // The dialog appears only when there is at least one message.
            if ( metaObjVal != null && metaObjVal.getAppMessages() != null && metaObjVal.getAppMessages().size()>0){
                CommonUtilities.getInstance().showDialog(((AppCompatActivity) getActivity()), null, getString(R.string.MSG_INFO), warnErrorMsg, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showEntityOptions(HomeList instance, int index) {       }


    @Override
    protected void launchGlobalSearch() {

        // The feature flag chooses between the shared global search screen, scoped to
        // SB_SERVICE_PLAN, and the service-plan-specific search screen.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {

            Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle searchBundle = new Bundle();
            searchBundle.putString("selectedSmartBlock", "SB_SERVICE_PLAN");
            searchBundle.putString("type_of_search", "global_search");
            searchBundle.putString("sb_name", "ServicePlan");
            intent.putExtras(searchBundle);
            // The smart block is also set on a static field of the search activity, besides the
            // bundle extra, before it starts.
            GlobalSearchResultDisplayActivity.smartBlockToSearch =  "SB_SERVICE_PLAN";
            startActivity(intent);
        }
        else{
            Intent intent = new Intent((AppCompatActivity) getActivity(), ServicePlanGlobalSearchActivity.class);
            Bundle searchBundle = new Bundle();
            searchBundle.putString("type_of_search", "global_search");
            searchBundle.putString("entityName", "ServicePlan");
            searchBundle.putString("sb_name", "ServicePlan");
            // The plan-specific search gets the current inbox card configuration as JSON.
            searchBundle.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));
            intent.putExtras(searchBundle);
            startActivity(intent);
        }

    }
    /**
     * Expands repeatable sections against a domain JSON string. A section counts only if its attrs
     * have repeatable = "Y" (ignoring case) and a mapModalKey. Its entry count in the domain
     * decides the result: with 0 entries the section stays and only gets its group name and
     * positions; with n entries the group's sections are replaced by n copies whose "[index]"
     * becomes "[0]".."[n-1]". For example, 3 entries give copies with curInd 0, 1, 2 and
     * repeatLength 3. A null meta or null section groups throws UIException.
     */
    private void updateMetaObject(MZMetaSummary meta, String domainObj) throws Exception {
        MZMetaSectionGroup[] sectionGroups;
        if (meta == null) {
            throw new UIException("meta-json cannot be null");
        }
        if (meta.getSectionGroups() == null) {
            throw new UIException("SectionGroups cannot be null");
        }
         sectionGroups = meta.getSectionGroups();
        sgInd = 0;
        for (MZMetaSectionGroup sectionGroup : sectionGroups) {
            ++sgInd;
            if (sectionGroup.getSections() != null) {
                secIndex = 0;
            }
            for (MZMetaSection section : sectionGroup.getSections()) {
                ++secIndex;
                if (section.getAttrs() == null || section.getAttrs().size() <= 0)
                    continue;
                HashMap<String, String> secAttr = MZDomainUtils.getAttrMap(section.getAttrs());

                if (!secAttr.containsKey("repeatable") || secAttr.get("repeatable") == null)
                    continue;
                if (!secAttr.get("repeatable").equalsIgnoreCase("Y") || !secAttr.containsKey("mapModalKey"))
                    continue;
                int repeatCount = this.getRepeatableCountFromDomain(secAttr.get("mapModalKey"), domainObj);
                if (repeatCount == 0) {
                    // The group name comes from the display value of the group's label intl, the
                    // same value used for every copy below.
                    section.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(), 1));
                    section.setSgIndex(sgInd);
                    section.setSectionIndex(secIndex);
                    continue;
                }
                ArrayList<MZMetaSection> updSectionList = new ArrayList<MZMetaSection>(repeatCount);
                for (int i = 0; i < repeatCount; ++i) {
                    // Each copy is a fresh object, so the template section keeps "[index]" for the
                    // next iteration.
                    MZMetaSection updSection = this.updateMapModelKey(section, i, domainObj);
                    updSection.setSectionGroupName(MZDomainUtils.getDispValue(sectionGroup.getLabel().getIntl(), 1));
                    updSection.setCurInd(i);
                    updSection.setRepeatLength(repeatCount);
                    updSection.setSgIndex(sgInd);
                    updSection.setSectionIndex(secIndex);
                    updSectionList.add(updSection);
                }
                sectionGroup.setSections(updSectionList);
            }
        }

    }

    // Counts the array entries the map model key points to in the domain JSON
    private int getRepeatableCountFromDomain(String mapModelKey, String domainObj) {
        // Handles four key forms in this order: a top-level key, "a[index].b", "a[n].b" and "a.b".
        // A JSONException anywhere drops to the final return of length, which is the partial sum
        // for the "[index]" form and 0 for the others.
        JSONObject parsed = null;
        int length = 0;

        try {
            parsed = new JSONObject(domainObj);
            if (mapModelKey != null) {
                if (parsed.has(mapModelKey)) {
                    try {
                        JSONArray statusArr = parsed.getJSONArray(mapModelKey);
                         if (statusArr != null) {
                            // Direct top-level key: the count is the array's length. If the value
                            // is not an array, the exception is logged and 0 is returned.
                            return statusArr.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (mapModelKey.contains("[index]")) {
                    // For "customers[index].addresses", the prefix "customers" names an array, and
                    // each element's "addresses" array length is added up. Two customers with 1
                    // and 3 addresses give 4.
                    String primKey = mapModelKey.substring(0,mapModelKey.indexOf("[index]"));
                    Log.e("primKey", primKey);
                    JSONArray statusArr = parsed.getJSONArray(primKey);
                    int statusArrLen = statusArr.length();
                    for(int indx = 0; indx < statusArrLen; indx++){
                        JSONObject custObj = statusArr.getJSONObject(indx);
                        // indexOf("[index].") + 8 skips the 8 characters of "[index].", leaving
                        // the key that follows it.
                        String secKey = mapModelKey.substring((mapModelKey.indexOf("[index].")+9) -1);
                        Log.e("secKey", secKey);
                        JSONArray addrArr = custObj.getJSONArray(secKey);
                        length = length + addrArr.length();
                    }
                    if (length == 0) {
                        return length;
                    }else {
                        return length;
                    }
                }else if (mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey.contains(".")){
                    // For "orders[2].lines": sInd 6, eInd 8, primKey "orders", index text "2", and
                    // secKey starts at eInd + 2, past "].", giving "lines".
                    int sInd = mapModelKey.indexOf("[");
                    int eInd = mapModelKey.indexOf("]");
                    String primKey = mapModelKey.substring(0, mapModelKey.indexOf("["));
                    if (parsed.has(primKey)){

                        JSONArray statusArr = parsed.getJSONArray(primKey);
                        if (statusArr.length() > 0){
                            String secKey = mapModelKey.substring((eInd+2), mapModelKey.length());
                            String mapModelIndex = "";
                            int mapModelIndexInt = 0;

                            try {
                                //Retreive index from map model and convert to int
                                mapModelIndex = mapModelKey.substring(++sInd, eInd).trim();
                                // A non-numeric index falls back to element 0 in the catch below.
                                mapModelIndexInt = Integer.parseInt(mapModelIndex);
                                Log.e("mapModelIndex ", mapModelIndexInt+" - getRepeatableCountFromDomain");

                            } catch (Exception ex) {
                                mapModelIndexInt = 0;
                                Log.e("ERR3", "failed to convert " + mapModelKey.substring(sInd, eInd).trim() + " to int");
                            }


                            // An index past the end of the array throws JSONException, which the
                            // outer catch turns into a count of 0.
                            JSONObject custObj = statusArr.getJSONObject(mapModelIndexInt);
                            if (custObj.has(secKey)){
                                JSONArray addrArr = custObj.getJSONArray(secKey);
                                return addrArr.length();
                            }else{
                                // When the element lacks secKey directly, secKey is resolved again
                                // with this element as the domain, so nested forms such as "b.c"
                                // are followed.
                                return getRepeatableCountFromDomain(secKey, custObj.toString());
                            }


                        }

                    }


                }else if (mapModelKey.contains(".")){
                    String primKey = mapModelKey.substring(0, mapModelKey.indexOf("."));
                    Log.e("primKey for . ", primKey);
                    String secKey = mapModelKey.substring((mapModelKey.indexOf(".")+1));
                    // A missing or non-object primKey throws JSONException here, giving 0.
                    JSONObject obj = parsed.getJSONObject(primKey);
                    if (obj.has(secKey)){
                        boolean isArr = obj.get(secKey) instanceof JSONArray;
                        if (isArr){
                            JSONArray arr = obj.getJSONArray(secKey);
                            return arr.length();
                        }else{
                            // The key exists but is not an array, so there is nothing to repeat.
                            return 0;
                        }

                    }else{
                        // The remainder is resolved against the nested object, so "a.b.c" walks
                        // one level per call.
                        return getRepeatableCountFromDomain(secKey, obj.toString());
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        return length;
    }

    /**
     * Only "fieldgroup" fields (type compared in lower case) are copied, via a Gson round trip,
     * with every occurrence of the domainObj text in their JSON replaced by "[i]". Other types
     * come back as the same instance.
     */
    private MZMetaField updateRepeatableMapModelKey(MZMetaField metaField, int metaModelIndex, String domainObj) {
        if (metaField.getType().toLowerCase().equals("fieldgroup")) {
            String json1 = new Gson().toJson(metaField);
            MZMetaField updField = new Gson().fromJson(json1.replace(domainObj, "[" + metaModelIndex + "]"), MZMetaField.class);
            return updField;
        }
        return metaField;
    }


    private MZMetaSection updateMapModelKey(MZMetaSection metaSection, int sectionIndex, String mapModel) {
        String json1 = new Gson().toJson(metaSection);
        // The Gson round trip makes a deep copy and rewrites every "[index]" anywhere in the
        // serialized section, including nested field keys, to the concrete position.
        MZMetaSection updSection = new Gson().fromJson(json1.replace("[index]", "[" + sectionIndex + "]"), MZMetaSection.class);
        return updSection;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A caller can ask for an immediate "new" launch by putting OVERVIEW_NEW in the arguments;
        // this relies on userTypeCode already being set in onCreateView.
        if (getArguments().containsKey("OVERVIEW_NEW"))
            launchNew();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {

        // Clears any items already in the menu so that only this inbox menu is shown.
        menu.clear();
        inflator.inflate(R.menu.mzinbox_menu, menu);

        LinearLayout menuActionProductFilter = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
        LinearLayout menuActionGlobalSearch = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
        // globalSearchIcon, globalFilterIcon and typeFace are inherited members; the icons are
        // text views drawn with the icon typeface.
        globalSearchIcon = (TextView) menuActionGlobalSearch.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);
        globalSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                launchGlobalSearch();
            }
        });

        globalFilterIcon = (TextView) menuActionProductFilter.findViewById(R.id.button_filter);
        globalFilterIcon.setTypeface(typeFace);
        // The filter icon starts hidden, and nothing later in this method makes it visible.
        globalFilterIcon.setVisibility(View.GONE);
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalFilterActivity.class);
                startActivity(intent);

            }
        });

        GlobalFilterModel globalFilterModel = GlobalFilterDetails.getInstance().getGlobalFilterModel();

        // With a global filter applied, the filter icon gets the selected color and the search
        // icon shows the filter-applied glyph at 22sp; otherwise the unselected color and the
        // search glyph at 18sp are used.
        if (globalFilterModel != null && globalFilterModel.getIsFilterApplied()) {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_selected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.icon_product_filter_applied));
            globalSearchIcon.setTextSize(22.0F);
        } else {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_unselected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.GLOBAL_SEARCH_IMAGE));
            globalSearchIcon.setTextSize(18.0F);
        }


        if (!AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_GLOBAL_PRODUCT_FILTER")) {
            globalFilterIcon.setVisibility(View.GONE);
        }

        // Both icons get the branded action bar arrow color.
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
        // The inherited flag is set only after the menu is fully built.
        oncretealreadyCalled = true;
    }
}
