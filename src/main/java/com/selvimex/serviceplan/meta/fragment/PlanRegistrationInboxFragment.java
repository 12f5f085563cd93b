/*
 * Shows the service plan inbox and routes its actions. It works out the user's role when the view
 * is built and uses that role to decide whether a new plan can be launched. For a selected card,
 * it fetches the plan registration by id through an async post, then opens the edit screen with
 * the record and an updated section-group template held in MZDataController. The search icon in
 * the options menu opens either the shared global search or the service plan search, depending on
 * a feature flag. Private helpers expand repeatable meta sections into one copy per entry of a
 * domain array, counting those entries from a JSON key path.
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
import com.selvimex.domain.appmsg.AppMessage;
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
import com.selvimex.serviceplan.meta.activity.PlanRegistrationEditActivity;
import com.selvimex.serviceplan.meta.activity.ServicePlanGlobalSearchActivity;
import com.selvimex.serviceplan.meta.common.PlanRegistrationMetaUtils;
import com.selvimex.serviceplan.meta.common.PlanRegistrationSpecsMeta;
import com.selvimex.serviceplan.meta.common.ServicePlanMetaUtils;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;
import com.selvimex.uimodel.MZMetaSectionGroup;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanRegistrationInboxFragment extends MZInboxFragment {
    /**
     * One-based position of the section group being processed by updateMetaObject; reset to 0 at
     * the start of each pass and copied onto every section it touches.
     */
    int sgInd = 0;
    /**
     * One-based position of a section within its group, reset for each group that has sections; it
     * counts the group's list as it was before expansion, so all copies of one repeatable section
     * get the same number.
     */
    int secIndex = 0;
    /**
     * Role code from getRoleOfUser, filled in onCreateView; launchNew reads it, so it has to be
     * set before onViewCreated can call launchNew.
     */
    String userTypeCode;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        userTypeCode = getRoleOfUser();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Checks three save privileges in rising precedence, and each later match overwrites the
     * earlier one, so a user holding both the user and the general save privilege gets "company".
     * With no matching privilege the default "customer" is returned, the same as with only the
     * customer privilege.
     */
    private String getRoleOfUser() {
        String roleCode = "customer";
        if (CommonUtilities.getInstance().isRoleAvailable("PlanRegistration_Customer_Save", (AppCompatActivity) getActivity())) {
            roleCode = "customer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("PlanRegistration_User_Save", (AppCompatActivity) getActivity())) {
            roleCode = "dealer";
        }
        if (CommonUtilities.getInstance().isRoleAvailable("PlanRegistration_Save", (AppCompatActivity) getActivity())) {
            roleCode = "company";
        }
        return roleCode;
    }

    @Override
    protected void launchNew() {
        // Only the dealer role acts here. Online, it launches the dealer new-plan flow. Offline,
        // it shows the no-internet dialog unless offline mode is enabled for the SB_SERVICE_PLAN
        // block, in which case nothing happens.
        if (userTypeCode != null) {
            boolean isConnectedToInternet = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
            if (userTypeCode.equalsIgnoreCase("dealer")) {
                if (isConnectedToInternet) {
                    new ServicePlanMetaUtils().launchNewForDealer((AppCompatActivity) getActivity());
                } else {
                    boolean isOffline = CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_PLAN");
                    if (!isOffline) {
                        showNoInternetDialog();
                    }
                }
            } else if (userTypeCode.equalsIgnoreCase("company")) {

            }

        }
    }

    @Override
    public void getDetails(HomeList homeList) {

        // An empty id (a null HomeList, null attributes or no master_Id attribute) skips the
        // request entirely, so no screen opens.
        String id = getServicePlanId(homeList);
        if (id != null && !id.isEmpty()) {
            AsyncTaskListener asyncListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    // By the time the request completes the fragment may be detached;
                    // getActivity() would then be null, and every step below depends on it.
                    if (getActivity() == null) {
                        return;
                    }

                    // Success needs a status of SUCCESS in any letter case and at least one item;
                    // only the first item is used.
                    if (mizeResponse != null && mizeResponse.getMeta() != null &&
                            mizeResponse.getMeta().getStatus() != null && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")
                            && mizeResponse.getItems() != null && mizeResponse.getItems().size() > 0) {

                        //Launch plan registration edit screen
                        String result = new Gson().toJson(mizeResponse.getItems().get(0));
                        // The meta template is updated from the record first; then the record and
                        // the resulting section groups are stored as JSON strings in
                        // MZDataController, all before the edit activity starts.
                        PlanRegistrationMetaUtils planRegistrationMetaUtils = new PlanRegistrationMetaUtils();
                        planRegistrationMetaUtils.updateMetaTemplate(result, PlanRegistrationSpecsMeta.getPlanRegistrationSpecsInstance().planRegistrationMetaSummeryObj);

                        MZDataController.getInstance().setDomObjJSonString(result);
                        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(planRegistrationMetaUtils.getUpdSGArr()));

                        Intent changeAddressIntent = new Intent((AppCompatActivity) getActivity(), PlanRegistrationEditActivity.class);
                        changeAddressIntent.putExtra("BRANDING_JSON", CommonUtilities.getInstance().getJsonFromLoaddedAssets(((AppCompatActivity) getActivity()), "new_shipment_branding.json"));
                        changeAddressIntent.putExtra("IS_NEW", false);
                        changeAddressIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "plan_registration_template.json"));
                        // The status is read by parsing the same JSON again as a ServicePlan.
                        changeAddressIntent.putExtra("STATUS_CODE", new Gson().fromJson(result, ServicePlan.class).getStatus());
                        getActivity().startActivity(changeAddressIntent);
                    } else if (mizeResponse != null && mizeResponse.getMeta() != null) {

                        // A non-success response that has meta is passed on as JSON for its
                        // messages; a null response or null meta is dropped without any message.
                        handleFailureData(new Gson().toJson(mizeResponse.getMeta()));
                    }

                }
            };

            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            // GetDetailsAsyncPost receives the id and the endpoint path through the bundle. The
            // thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            bundle.putString("URL", "/planregistration");
            new GetDetailsAsyncPost((AppCompatActivity) getActivity(), bundle, asyncListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the value of the first attribute whose name matches master_Id ignoring case; returns
     * "" when none matches, which getDetails treats as no id.
     */
    private String getServicePlanId(HomeList homeList) {
        if (homeList != null && homeList.getAttributes() != null) {
            for (Attributes item : homeList.getAttributes()) {
                if (item.getName().equalsIgnoreCase("master_Id")) {
                    return item.getValue();
                }
            }
        }
        return "";
    }

    private void handleFailureData(String result) {
        try {
            Meta meta = new Gson().fromJson(result, Meta.class);
            String msg = "";
            // Joins the short description of each app message, each followed by a newline;
            // messages "A" and "B" give "A\nB\n".
            for (int i = 0; meta != null && meta.getAppMessages() != null && i < meta.getAppMessages().size(); i++) {
                msg += meta.getAppMessages().get(i).getShortDesc() + "\n";
            }
            // The info dialog appears only when there is at least one message; a meta with an
            // empty or null message list shows nothing.
            if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), msg, getString(R.string.MSG_OK));
            }
        } catch (JsonSyntaxException e) {
            // Malformed meta JSON is only logged, and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    protected void launchGlobalSearch() {
        // With the feature enabled, the shared search screen is opened for the SB_SERVICE_PLAN
        // block. Without it, the service plan search screen is used instead.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")){
            Intent launchIntent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle bun = new Bundle();
            bun.putString("selectedSmartBlock", "SB_SERVICE_PLAN");
            bun.putString("type_of_search", "global_search");
            bun.putString("sb_name", "ServicePlan");
            launchIntent.putExtras(bun);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SERVICE_PLAN";
            startActivity(launchIntent);
        }else {
            Intent globalSearchInboxIntent = new Intent((AppCompatActivity) getActivity(), ServicePlanGlobalSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type_of_search", "global_search");
            bundle.putString("entityName", "ServicePlan");
            bundle.putString("sb_name", "ServicePlan");
            // The fallback search receives the current inbox card configuration serialized to
            // JSON.
            bundle.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));
            globalSearchInboxIntent.putExtras(bundle);
            startActivity(globalSearchInboxIntent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mere presence of the OVERVIEW_NEW key starts a new plan, whatever its value.
        // getArguments() must be non-null here. userTypeCode is already set, because onCreateView
        // runs before onViewCreated.
        if (getArguments().containsKey("OVERVIEW_NEW")) {
            launchNew();
        }
    }

    /**
     * Walks every section group and section, tagging sections with their group label and
     * positions. A section marked repeatable is replaced by one copy per entry of the domain array
     * its mapModalKey points to. Null meta or null section groups raise UIException before
     * anything is changed.
     */
    private void updateMetaObject(MZMetaSummary mzMetaSummary, String domainObjectJson) throws Exception {
        if (mzMetaSummary == null) {
            throw new UIException("meta-json cannot be null");
        }

        if (mzMetaSummary.getSectionGroups() == null) {
            throw new UIException("SectionGroups cannot be null");
        }

        sgInd = 0;
        for (MZMetaSectionGroup curSectionGroup : mzMetaSummary.getSectionGroups()) {
            sgInd++;
            if (curSectionGroup.getSections() != null) {
                secIndex = 0;
            } else {
                continue;
            }
            for (MZMetaSection section : curSectionGroup.getSections()) {
                secIndex++;
                if (section.getAttrs() != null && section.getAttrs().size() > 0) {
                    HashMap<String, String> attributes = MZDomainUtils.getAttrMap(section.getAttrs());
                    // A section expands only when its attrs contain repeatable equal to Y
                    // (ignoring case) and also contain a mapModalKey.
                    if (attributes.containsKey("repeatable") && attributes.get("repeatable") != null && attributes.get("repeatable")
                            .equalsIgnoreCase("Y") && attributes.containsKey("mapModalKey")) {
                        int repeatLength = getRepeatableCountFromDomain(attributes.get("mapModalKey"), domainObjectJson);
                        // With no entries in the domain, the template section stays in place,
                        // tagged with its group name and positions but without a current index or
                        // repeat length.
                        if (repeatLength == 0) {
                            section.setSectionGroupName(MZDomainUtils.getDispValue(curSectionGroup.getLabel().getIntl(), 1));
                            section.setSgIndex(sgInd);
                            section.setSectionIndex(secIndex);
                        } else {
                            // Replace the section with one copy per repeated domain entry
                            ArrayList<MZMetaSection> lstMzMetaSection = new ArrayList<MZMetaSection>(repeatLength);
                            for (int i = 0; i < repeatLength; i++) {
                                // Each copy is built from a fresh JSON round trip, so copies share
                                // no objects with the template or with each other.
                                MZMetaSection tmpSec = updateMapModelKey(section, i, domainObjectJson);
                                tmpSec.setSectionGroupName(MZDomainUtils.getDispValue(curSectionGroup.getLabel().getIntl(), 1));
                                tmpSec.setCurInd(i);
                                tmpSec.setRepeatLength(repeatLength);
                                tmpSec.setSgIndex(sgInd);
                                tmpSec.setSectionIndex(secIndex);
                                lstMzMetaSection.add(tmpSec);
                            }
                            // The template's position is found in a new list, the template is
                            // removed, and the copies are inserted at that spot. For example,
                            // sections A, B, C with B repeating three times become A, B copy 0, B
                            // copy 1, B copy 2, C.
                            ArrayList<MZMetaSection> updSections = new ArrayList<MZMetaSection>(curSectionGroup.getSections());
                            int secPos = updSections.indexOf(section);
                            updSections.remove(secPos);
                            updSections.addAll(secPos, lstMzMetaSection);
                            curSectionGroup.setSections(updSections);
                        }
                    }
                }
            }
        }
    }

    // Resolves a map-model key (plain, "a[index].b", "a[n].b" or "a.b") to the size of the matching array in the domain JSON
    private int getRepeatableCountFromDomain(String mapModelKey, String domainObjJsobStr) {
        JSONObject domainObject = null;
        int mapModelIndex = 0;
        try {
            domainObject = new JSONObject(domainObjJsobStr);
            if (mapModelKey != null) {
                // A key that names a top-level property is read as an array; if the property isn't
                // an array, the exception is logged and the method ends with 0.
                if (domainObject.has(mapModelKey)) {
                    try {
                        JSONArray jArr = domainObject.getJSONArray(mapModelKey);
                        if (jArr != null) {
                            return jArr.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mapModelKey.contains("[index]")) {
                    // Sums the sizes of the inner arrays across all elements. For
                    // "lines[index].parts", with lines holding two objects of 3 and 1 parts, the
                    // result is 4. A missing outer array or a missing inner array in any element
                    // throws JSONException, which yields 0.
                    String primKey = mapModelKey.substring(0, mapModelKey.indexOf("[index]"));
                    Log.e("primKey", primKey);

                    JSONArray jArray = domainObject.getJSONArray(primKey);

                    int jArrayLength = jArray.length();
                    int multiArrCount = 0;
                    for (int i = 0; i < jArrayLength; i++) {
                        JSONObject domainObjTmp = jArray.getJSONObject(i);
                        String secondKey = mapModelKey.substring(mapModelKey.indexOf("[index].") + ("[index].").length());
                        Log.e("secKey", secondKey);
                        multiArrCount += domainObjTmp.getJSONArray(secondKey).length();
                    }
                    return (multiArrCount == 0) ? 0 : multiArrCount;
                } else if (mapModelKey.contains("[") && mapModelKey.contains("]") && mapModelKey.contains(".")) {
                    // For "lines[1].parts", primKey is "lines" and the digits between the brackets
                    // select lines[1]. secondKey starts two characters past "]" to skip "].",
                    // which gives "parts".
                    int mapModelStartInd = mapModelKey.indexOf("[");
                    int mapModelEndInd = mapModelKey.indexOf("]");
                    String primKey = mapModelKey.substring(0, mapModelKey.indexOf("["));
                    if (domainObject.has(primKey)) {
                        JSONArray jArray = domainObject.getJSONArray(primKey);
                        if (jArray.length() > 0) {
                            String secondKey = mapModelKey.substring((mapModelEndInd + 2), mapModelKey.length());

                            try {
                                mapModelIndex = Integer.parseInt(mapModelKey.substring((mapModelStartInd + 1), mapModelEndInd).trim());
                                Log.e("mapModelIndex ", mapModelIndex + " - getRepeatableCountFromDomain");
                            } catch (Exception e) {
                                // When the bracket text isn't a number, mapModelIndex stays 0 and
                                // the first element is used; an index past the array's end throws
                                // JSONException, which yields 0.
                                Log.e("ERR3", "failed to convert " + mapModelKey.substring((mapModelStartInd + 1), mapModelEndInd).trim() + " to int");
                            }

                            JSONObject domainObjTmp = jArray.getJSONObject(mapModelIndex);
                            if (domainObjTmp.has(secondKey)) {
                                return domainObjTmp.getJSONArray(secondKey).length();
                            } else {
                                // When the chosen element lacks secondKey, the lookup recurses
                                // with secondKey against that element, so a deeper path such as
                                // "a[0].b.c" continues through the dot branch.
                                return getRepeatableCountFromDomain(secondKey, domainObjTmp.toString());
                            }
                        }
                    }
                } else if (mapModelKey.contains(".")) {

                    // Splits at the first dot only. For "header.lines", if header.lines exists and
                    // is an array its length is returned; if it exists but isn't an array, the
                    // method ends with 0; if it's missing, the lookup recurses with "lines"
                    // against header.
                    String primKey = mapModelKey.substring(0, mapModelKey.indexOf("."));
                    Log.e("primKey for . ", primKey);

                    String secondKey = mapModelKey.substring((mapModelKey.indexOf(".") + 1), mapModelKey.length());

                    JSONObject domainObjTmp = domainObject.getJSONObject(primKey);

                    if (domainObjTmp.has(secondKey)) {
                        if (domainObjTmp.get(secondKey) instanceof JSONArray) {
                            return domainObjTmp.getJSONArray(secondKey).length();
                        }
                    } else {
                        return getRepeatableCountFromDomain(secondKey, domainObjTmp.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only fieldgroup fields are rewritten. Their JSON has every occurrence of key replaced by
     * "[curInd]" and is parsed back into a new object; any other type is returned unchanged.
     */
    private MZMetaField updateRepeatableMapModelKey(MZMetaField metaField, int curInd, String key) {
        if (metaField.getType().toLowerCase().equals("fieldgroup")) {
            String metaFieldStr = new Gson().toJson(metaField);
            metaField = new Gson().fromJson(metaFieldStr.replace(key, "[" + curInd + "]"), MZMetaField.class);
        }
        return metaField;
    }

    /**
     * Serializes the section, replaces every "[index]" with the concrete position (for example
     * "[2]"), and parses the result into a new section, leaving the passed section untouched.
     */
    private MZMetaSection updateMapModelKey(MZMetaSection section, int curInd, String key) {
        String metaSectionStr = new Gson().toJson(section);
        section = new Gson().fromJson(metaSectionStr.replace("[index]", "[" + curInd + "]"), MZMetaSection.class);
        return section;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so repeated calls don't stack duplicate items.
        menu.clear();
        inflater.inflate(R.menu.mzinbox_menu, menu);
        LinearLayout mActionSearch = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
        LinearLayout mActionFilter = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();

        globalSearchIcon = (TextView) mActionSearch.findViewById(R.id.text_search_icon);
        globalSearchIcon.setTypeface(typeFace);
        globalSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGlobalSearch();
            }
        });
        globalFilterIcon = (TextView) mActionFilter.findViewById(R.id.button_filter);
        globalFilterIcon.setTypeface(typeFace);
        globalFilterIcon.setVisibility(View.GONE);
        globalFilterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent filterIntent = new Intent((AppCompatActivity) getActivity(), GlobalFilterActivity.class);
                startActivity(filterIntent);
            }
        });
        GlobalFilterModel globalFilterModel = GlobalFilterDetails.getInstance().getGlobalFilterModel();
        // When a product filter is applied, the filter icon takes the selected colour and the
        // search icon shows the applied glyph at size 22; otherwise both revert to the unselected
        // colour and the default glyph at size 18.
        if (globalFilterModel != null && globalFilterModel.getIsFilterApplied()) {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_selected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.icon_product_filter_applied));
            globalSearchIcon.setTextSize(22);
        } else {
            globalFilterIcon.setTextColor(((AppCompatActivity) getActivity()).getResources().getColor(R.color.product_filter_unselected_color));
            globalSearchIcon.setText(((AppCompatActivity) getActivity()).getResources().getText(R.string.GLOBAL_SEARCH_IMAGE));
            globalSearchIcon.setTextSize(18);
        }
        // Without the product filter feature, the filter icon stays hidden.
        if (!AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "FEATURE_GLOBAL_PRODUCT_FILTER")){
            globalFilterIcon.setVisibility(View.GONE);
        }
        // Both icons get the action bar arrow colour from branding, after their own colours have
        // been set above.
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
        oncretealreadyCalled = true;
    }

    /**
     * Left empty, so this call does nothing in this inbox.
     */
    @Override
    protected void showEntityOptions(HomeList smartCardId, int position) {

    }
}
