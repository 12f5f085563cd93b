/*
 * Shows the relations of the current record in a list and opens a related item when a row is
 * tapped. getView inflates the layout and fills the list either from an EntityRelationHelper given
 * to the constructor or, when none was given, from an asynchronous request. That request is keyed
 * by the record's "id" value and the entity type derived from the activity's SB_NAME. Both paths
 * take the helper's relations, derive parallel string lists (codes, target types, source codes,
 * source types), and wrap the relations in an EntityRelationsAdapter. showSelectedEntity turns a
 * type name into a smart-block name for SBNavUtils. showEntities and
 * loadEntityRelationsListFromDomain hold a second, sectioned display built from the field's
 * "mapModalKey" data.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.singleClick.AdapterSingleClickListener;
import com.selvimex.common.EntityRelationsAdapter;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.RetrieveEntityRelationsAsyncTaskPost;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.UIException;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.relatedentity.EntityRelationHelper;
import com.selvimex.domain.relatedentity.Relation;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.widget.MZVerticalListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MZRelatedEntityView extends MZDynamicView {

    AppCompatActivity mzContext;
    LayoutInflater mzInfalter;
    MZMetaField fieldObj;
    Typeface typeface;
    ArrayList<MZMetaAttrs> attrArr;
    MZDomainUtils domUtils;

    /**
     * The relations currently backing the list. Both loading paths replace this list rather than
     * appending to it.
     */
    List<com.selvimex.domain.relatedentity.Relation> entityRelationList = new ArrayList<>();
    /**
     * Filled only by loadEntityRelationsListFromDomain, which splits relations by type. Entries
     * are appended, so a second call would add duplicates.
     */
    List<com.selvimex.domain.relatedentity.Relation> entityRelationSOList = new ArrayList<>();
    List<com.selvimex.domain.relatedentity.Relation> entityRelationSQList = new ArrayList<>();
    List<com.selvimex.domain.relatedentity.Relation> entityRelationInspList = new ArrayList<>();
    /**
     * Parallel string lists, each indexed like the relation list it came from. relNameSOList and
     * relTargetSOEntityNameList are written both by the full-list loaders and by showEntities, and
     * the click handlers read whichever was assigned last.
     */
    List<String> relNameSOList,relNameSQList,relNameInspList,relTargetSOEntityNameList,relTargetSQEntityNameList,relTargetInspEntityNameList,relSourceNameList,relSourceEntityNameList;
    /**
     * When this is null at getView time, the relations are fetched. The fetch stores its parsed
     * result here, so a later getView call reuses it instead of fetching again.
     */
    EntityRelationHelper entityRelationHelperObj;

    private EntityRelationsAdapter adapter;
    private LinearLayout ll_results_layout;
    private LinearLayout ll_no_data_layout;
    ListView listViewResults;

    /**
     * Without a helper, getView requests the relations itself.
     */
    public MZRelatedEntityView(AppCompatActivity context, MZMetaField fieldObj, MZDomainUtils domUtils) {
        mzContext = context;
        mzInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        this.domUtils = domUtils;
    }

    /**
     * With a preloaded helper, getView fills the list from it and makes no request.
     */
    public MZRelatedEntityView(AppCompatActivity context, MZMetaField fieldObj, MZDomainUtils domUtils, EntityRelationHelper entityRelationHelperObj) {
        mzContext = context;
        mzInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fieldObj = fieldObj;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ccmize.ttf");
        attrArr = fieldObj.getAttrs();
        this.domUtils = domUtils;
        this.entityRelationHelperObj = entityRelationHelperObj;
    }

    @Override
    public View getView(int position) throws UIException {
        View root_view = mzInfalter.inflate(R.layout.mzrelated_entity_view_layout, null);
        try {
            // Gives the root the caller's position as its id. A failure is only logged, with a
            // timestamp, and rendering continues.
            root_view.setId(position);
        } catch (Exception e) {
            Log.e("ERR----", e.getMessage());
            Log.e("ERR----", " " + System.currentTimeMillis());
        }
        listViewResults = root_view.findViewById(R.id.listViewResults);
        ll_results_layout = root_view.findViewById(R.id.ll_results_layout);
        ll_no_data_layout = root_view.findViewById(R.id.ll_no_data_layout);
        listViewResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps act only when a branding config source exists, its tenant code is not
                // "csmd" (a null code counts as not "csmd"), and the client is "bluestar".
                // Otherwise taps do nothing here.
                if (CXBranding.getInstance().getCxCloudConfigSource() != null && (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() == null || !CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd"))) {
                    if (Utils.getInstance().isAClient("bluestar")) {
                        // The entity id comes from the adapter item, while the type is read at the
                        // same position from relTargetSOEntityNameList, which was derived from the
                        // relation list given to the adapter.
                        long relatedEnityId = adapter.getItem(position).getEntityId();
                        showSelectedEntity(relatedEnityId + "", relTargetSOEntityNameList.get(position));
                    }
                }
            }
        });


        // The list view and both layouts must be looked up before this point, because both
        // branches write to them, the fetch doing so later from its callback.
        if (entityRelationHelperObj == null)
            retrieveRelatedEntityDetails(domUtils.getValue("id"));
        else
            loadRelatedEntitiedList(entityRelationHelperObj);

        return root_view;
    }

    /**
     * Does nothing for a null helper or an empty relation list; unlike the fetched path, it does
     * not switch to the no-data layout in that case. The adapter receives the link-clickability
     * flag and the current entity type only when SB_NAME maps to a known type.
     */
    private void loadRelatedEntitiedList(EntityRelationHelper entityRelationHelper) {
        if(entityRelationHelper != null && entityRelationHelper.getRelations() != null && entityRelationHelper.getRelations().size() > 0){
            entityRelationList = entityRelationHelper.getRelations();

            relNameSOList = getNameList(entityRelationList);
            relTargetSOEntityNameList = getTargetEntityNameList(entityRelationList);
            relSourceNameList = getSourceNameList(entityRelationList);
            relSourceEntityNameList = getSourceEntityNameList(entityRelationList);
            if (getCurrentSmartBlockEntityType() != null) {
                adapter = new EntityRelationsAdapter(mzContext, entityRelationList, isLinkOnlyClickable(), getCurrentSmartBlockEntityType());
            } else {
                adapter = new EntityRelationsAdapter(mzContext, entityRelationList);
            }
            listViewResults.setAdapter(adapter);
        }
    }

    /**
     * Builds one titled section per non-empty split list, in the order SO, SQ, then inspection,
     * each an expanded MZVerticalListView of entity codes. A tap passes the code at that position
     * as the id and the target type at the same position, both read from the fields at click time.
     */
    private void showEntities(LinearLayout mainLayout) {
        if (entityRelationSOList != null && entityRelationSOList.size() > 0){
            relNameSOList = getNameList(entityRelationSOList);
            relTargetSOEntityNameList = getTargetEntityNameList(entityRelationSOList);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mzContext,
                    android.R.layout.simple_list_item_1, relNameSOList);

            LinearLayout root_view1 = (LinearLayout) mzInfalter.inflate(R.layout.mzrelated_entity_list_layout, null);
            TextView titleText = root_view1.findViewById(R.id.related_type_title_text);
            titleText.setText("Related SO#");

            MZVerticalListView vListView = root_view1.findViewById(R.id.related_list_view);
            vListView.setAdapter(adapter);
            vListView.setExpanded(true);
            root_view1.setId(root_view1.getId() + 11);

            mainLayout.addView(root_view1);

            vListView.setOnItemClickListener(new AdapterSingleClickListener() {
                @Override
                public void onAdapterSingleClick(AdapterView<?> parent, View view, int position, long id) {
                    showSelectedEntity(relNameSOList.get(position), relTargetSOEntityNameList.get(position));
                }
            });
        }

        if (entityRelationSQList != null && entityRelationSQList.size() > 0){
            relNameSQList = getNameList(entityRelationSQList);
            relTargetSQEntityNameList = getTargetEntityNameList(entityRelationSQList);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mzContext,
                    android.R.layout.simple_list_item_1, relNameSQList);

            LinearLayout root_view1 = (LinearLayout) mzInfalter.inflate(R.layout.mzrelated_entity_list_layout, null);
            TextView titleText = root_view1.findViewById(R.id.related_type_title_text);
            titleText.setText("Related SQ#");

            MZVerticalListView vListView = root_view1.findViewById(R.id.related_list_view);
            vListView.setAdapter(adapter);
            vListView.setExpanded(true);
            root_view1.setId(root_view1.getId() + 11);

            mainLayout.addView(root_view1);

            vListView.setOnItemClickListener(new AdapterSingleClickListener() {
                @Override
                public void onAdapterSingleClick(AdapterView<?> parent, View view, int position, long id) {
                    showSelectedEntity(relNameSQList.get(position), relTargetSQEntityNameList.get(position));
                }
            });
        }

        if (entityRelationInspList != null && entityRelationInspList.size() > 0){
            relNameInspList = getNameList(entityRelationInspList);
            relTargetInspEntityNameList = getTargetEntityNameList(entityRelationInspList);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mzContext,
                    android.R.layout.simple_list_item_1, relNameInspList);

            LinearLayout root_view1 = (LinearLayout) mzInfalter.inflate(R.layout.mzrelated_entity_list_layout, null);
            TextView titleText = root_view1.findViewById(R.id.related_type_title_text);
            titleText.setText("Related Insp#");

            MZVerticalListView vListView = root_view1.findViewById(R.id.related_list_view);
            vListView.setAdapter(adapter);
            vListView.setExpanded(true);
            root_view1.setId(root_view1.getId() + 11);

            mainLayout.addView(root_view1);

            vListView.setOnItemClickListener(new AdapterSingleClickListener() {
                @Override
                public void onAdapterSingleClick(AdapterView<?> parent, View view, int position, long id) {
                    showSelectedEntity(relNameInspList.get(position), relTargetInspEntityNameList.get(position));
                }
            });
        }
    }

    /**
     * Maps a type name to a smart-block number, then that number to a smart-block name and final
     * string argument. For example, "Return" gives 3 and opens "SB_RETURNS" with null. An unlisted
     * type keeps -1 and opens nothing. Every call passes a bundle with isFromRelated set to true.
     */
    private void showSelectedEntity(String iD, String type) {
        if(type != null && iD != null) {
            int targetSB = -1;
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromRelated",true);
            switch (type) {
                case "ServiceOrder":
                    targetSB = 0;
                    break;
                case "SupportRequest":
                    targetSB = 5;
                    break;
                case "ServiceQuote":
                    targetSB = 4;
                    break;
                case "Order":
                    targetSB = 2;
                    break;
                case "Return":
                    targetSB = 3;
                    break;
                case "ProductRegistration":
                    targetSB = 6;
                    break;
                case "InspectionForm":
                    targetSB = 1;
                    break;
            }
            switch (targetSB) {
                case 0:
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", iD, 3, null,bundle);
                    break;
                case 5:
                    new SBNavUtils().openItemFromSB(mzContext, "SB_SUPPORT", iD, 3, "Draft",bundle);
                    break;
                case 4:
                    new SBNavUtils().openItemFromSB(mzContext, "SERVICE_QUOTE", iD, 3, null,bundle);
                    break;
                case 2:
                    new SBNavUtils().openItemFromSB(mzContext, "PURCHASE_ORDER", iD, 3, null,bundle);
                    break;
                case 3:
                    new SBNavUtils().openItemFromSB(mzContext, "SB_RETURNS", iD, 3, null,bundle);
                    break;
                case 6:
                    new SBNavUtils().openItemFromSB(mzContext, "SB_REGISTRATION", iD, 3, "Draft",bundle);
                    break;
                case 1:
                    // For inspections, the target depends on the intent property
                    // "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND". When it is set, SB_INSPECTION is opened
                    // with an empty string argument.
                    if (Utils.getInstance().getIntentProperty(mzContext, "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND") != null)
                        new SBNavUtils().openItemFromSB(mzContext, "SB_INSPECTION", iD, 3, "",bundle);
                    else
                        // without a foreground activity the item is opened in the service order block
                        new SBNavUtils().openItemFromSB(mzContext, "SERVICE_ORDER", iD, 3, null,bundle);
                    break;
            }
        }
    }

    /**
     * Returns each entity code in relation order, as a string via concatenation with "", so index
     * i matches index i of the input list.
     */
    private List<String> getNameList(List<Relation> entityRelationList) {
        List<String> nameList = new ArrayList<>();
        for (Relation rel : entityRelationList) {
            nameList.add(rel.getEntityCode()+"");
        }
        return nameList;
    }

    /**
     * Returns the entity types in relation order. A null type becomes the text "null", which
     * matches no case in showSelectedEntity, so tapping such a row opens nothing.
     */
    private List<String> getTargetEntityNameList(List<Relation> entityRelationList) {
        List<String> targetNameList = new ArrayList<>();
        for (Relation rel : entityRelationList) {
            targetNameList.add(rel.getEntityType()+"");
        }
        return targetNameList;
    }

    /**
     * Returns the source entity codes in relation order, kept index-aligned with the other derived
     * lists.
     */
    private List<String> getSourceNameList(List<Relation> entityRelationList) {
        List<String> sourceNameList = new ArrayList<>();
        for (Relation rel : entityRelationList) {
            sourceNameList.add(rel.getSourceEntityCode()+"");
        }
        return sourceNameList;
    }

    /**
     * Returns the source entity types in relation order, index-aligned with the relation list.
     */
    private List<String> getSourceEntityNameList(List<Relation> entityRelationList) {
        List<String> sourceNameList = new ArrayList<>();
        for (Relation rel : entityRelationList) {
            sourceNameList.add(rel.getSourceEntityType()+"");
        }
        return sourceNameList;
    }

    /**
     * Sends {sourceEntityId, sourceEntityType} as the string "ENTITY_RELATION_STRING" in a bundle
     * to RetrieveEntityRelationsAsyncTaskPost. The task runs on AsyncTask.THREAD_POOL_EXECUTOR
     * rather than the default serial executor. The listener below is the only place the result is
     * applied.
     */
    private void retrieveRelatedEntityDetails(String sourceEntityId) {

        AsyncTaskListener asyncListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                try {
                    // Only a response whose meta status is "SUCCESS" (in any case) with non-null
                    // items is used. Any other response leaves the view as it is, without showing
                    // the no-data layout.
                    if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null
                            && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && result.getItems() != null) {
                        // The items are re-serialized with Gson and parsed as a JSONArray, so the
                        // first element can be read as a JSONObject and mapped to
                        // EntityRelationHelper. Any further elements are ignored.
                        String jsonStr = getGson().toJson(result.getItems());
                        if (jsonStr != null) {
                            JSONArray array = new JSONArray(jsonStr);
                            if (array != null && array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                if (obj != null) {
                                    entityRelationHelperObj = getGson().fromJson(obj.toString(), EntityRelationHelper.class);
                                    // Follows the same steps as loadRelatedEntitiedList, except
                                    // that a helper with no relations switches to the no-data
                                    // layout instead.
                                    if(entityRelationHelperObj != null && entityRelationHelperObj.getRelations() != null && entityRelationHelperObj.getRelations().size() > 0){
                                        entityRelationList = entityRelationHelperObj.getRelations();
                                        relNameSOList = getNameList(entityRelationList);
                                        relTargetSOEntityNameList = getTargetEntityNameList(entityRelationList);
                                        relSourceNameList = getSourceNameList(entityRelationList);
                                        relSourceEntityNameList = getSourceEntityNameList(entityRelationList);
                                        if (getCurrentSmartBlockEntityType() != null) {
                                            adapter = new EntityRelationsAdapter(mzContext, entityRelationList, isLinkOnlyClickable(), getCurrentSmartBlockEntityType());
                                        } else {
                                            adapter = new EntityRelationsAdapter(mzContext, entityRelationList);
                                        }
                                        listViewResults.setAdapter(adapter);
                                    } else {
                                        updateNoData();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void OnTaskInProgress(int percent) {

            }
        };
        Bundle mapBundle = new Bundle();

        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sourceEntityId", sourceEntityId);
            // getCurrentSmartBlockEntityType returns null for an unknown SB_NAME. JSONObject.put
            // with a null value removes the key, so the request then carries only sourceEntityId.
            jsonObj.put("sourceEntityType", getCurrentSmartBlockEntityType());
            mapBundle.putString("ENTITY_RELATION_STRING", jsonObj.toString());
            RetrieveEntityRelationsAsyncTaskPost task = new RetrieveEntityRelationsAsyncTaskPost(mzContext, mapBundle, asyncListener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the results area for the no-data area.
     */
    private void updateNoData() {
        ll_no_data_layout.setVisibility(View.VISIBLE);
        ll_results_layout.setVisibility(View.GONE);
    }

    /**
     * Replaces entityRelationList with the field's "mapModalKey" relations and splits them by
     * case-insensitive type into the quote, order and inspection lists; other types are dropped.
     * For example, a relation typed "serviceorder" goes to entityRelationSOList.
     */
    private void loadEntityRelationsListFromDomain(){
        if (MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr) != null) {
            JSONArray mapCordArr = domUtils.getJSArrayValue(MZDomainUtils.getValueFrmAttrs("mapModalKey", attrArr));

            Gson gson = getGson();
            Type type = new TypeToken<List<Relation>>() {
            }.getType();
            String cordStr = mapCordArr.toString();

            entityRelationList = gson.fromJson(cordStr, type);
            if (entityRelationList != null && entityRelationList.size() > 0) {
                for (Relation rel : entityRelationList) {
                    if (rel.getEntityType().equalsIgnoreCase("ServiceQuote")) {
                        entityRelationSQList.add(rel);
                    } else if (rel.getEntityType().equalsIgnoreCase("ServiceOrder")) {
                        entityRelationSOList.add(rel);
                    } else if (rel.getEntityType().equalsIgnoreCase("InspectionForm")) {
                        entityRelationInspList.add(rel);
                    }
                }
            }
        }
    }

    /**
     * Returns false only for the "bluestar" client, and the value is passed to the adapter.
     */
    private boolean isLinkOnlyClickable() {
        if (Utils.getInstance().isAClient("bluestar"))
            return false;
        return true;
    }

    /**
     * The inverse of the mapping in showSelectedEntity; for example, SB_NAME "PURCHASE_ORDER"
     * gives "Order". mzContext must be an MZBaseDyActivity, or the cast throws. SB_NAME must be
     * non-null, because switching on a null string throws NullPointerException. Unknown names give
     * null.
     */
    private String getCurrentSmartBlockEntityType() {
        String smartBlockName = ((MZBaseDyActivity) mzContext).SB_NAME;
        switch (smartBlockName) {
            case "SERVICE_ORDER":
                return "ServiceOrder";
            case "SERVICE_QUOTE":
                return "ServiceQuote";
            case "SB_SUPPORT":
                return "SupportRequest";
            case "SB_REGISTRATION":
                return "ProductRegistration";
            case "PURCHASE_ORDER":
                return "Order";
            case "SB_RETURNS":
                return "Return";
            case "SB_INSPECTION":
                return "InspectionForm";
            default:
                return null;
        }
    }
}
