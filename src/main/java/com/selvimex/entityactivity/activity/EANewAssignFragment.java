/*
 * Builds an "Assign" form for an entity activity. It has catalog-backed spinners for assignee
 * type, organization type, activity sub type and priority, a group dropdown filled from a server
 * call, and a free-text assignee field that a lookup screen can fill. onCreateView inflates and
 * wires the views, loads the catalogs from the local DB, starts the async group fetch, copies the
 * entity identifiers from the fragment arguments and binds the Assign button. saveData reads each
 * spinner's selected position back into its catalog list, serializes an EntityActivity with Gson
 * and posts it through EntityActivityHandler. A successful save shows a dialog whose Ok button
 * returns through the host EntityActivity's back handling.
 */
package com.selvimex.entityactivity.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.catalogs.CatalogAdapter;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.entityactivity.EntityActivityHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import models.UserSessionInfo;

/**
 * Fragment hosted by EntityActivity, whose singleton instance it uses for the action bar title,
 * back navigation and failure handling.
 */
public class EANewAssignFragment extends Fragment{

    /**
     * Each catalog spinner's adapter is built from the matching list in the catalog fields below,
     * so a selected position is used directly as an index into that list.
     */
    private Spinner assigneeTypeSpinner,assigneeNoSpinner,organizationTypeSpinner,typeSpinner,prioritySpinner;
    private EditText et_description,et_assignee_no_search;
    /**
     * The icon_* views display glyphs from the asset font loaded in initViews; of these, only
     * icon_assignee_no gets a click listener, which opens the lookup search.
     */
    private TextView assignee_type,assignee_no,assignee_orgzn_type,assignee_dd,txt_assignee_type,txt_priority,txt_description,icon_assignee_type_search,icon_assignee_no,icon_assignee_no_dropdown,icon_assignee_orgzn_type_search,icon_priority_search,icon_type_search;
    private Button btn_assign;
    private Typeface typeFace;
    /**
     * Set only from fragment arguments in onCreateView and left null when a key is missing or
     * null; saveData reads entityId from the arguments again rather than from this field.
     */
    private String entityCode = null, entityType = null, entityId = null, entityStatus = null;
    /**
     * Each list is replaced in its set*Spinner method by the list that CatalogUtils.addEmptyValues
     * returns, and that same list backs the spinner's CatalogAdapter.
     */
    private ArrayList<CatalogEntryCaches> assigneeCatalogEntryCaches,priorityCatalogEntryCaches,typeCatalogEntryCaches,orgaztionCatalogEntryCaches;
    /**
     * Passed to getDefaultCatalogPosition to choose the starting position of the group dropdown.
     */
    private ArrayList<CatalogEntryCaches> assigneeNoCatalogEntryCaches;
    /**
     * Names of the groups returned by /groups/byUserId; the ArrayAdapter in setAssigneeNoSpinner
     * wraps this list, and saveData indexes it with the dropdown's position.
     */
    private List<String> assigneeNoList;
    /**
     * ll_assignee_dd, ll_assignee_lookup and ll_assignee_orgnzn are switched by the assignee type
     * selection; saveData also checks whether ll_assignee_dd is visible to pick the source of the
     * assignee code.
     */
    private LinearLayout ll_assignee_dd,ll_assignee_lookup,ll_assignee_orgnzn,ll_assignee_type,ll_type,ll_assignee_descptn,ll_assignee_priority,ll_assignee_search;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, because the fragment framework adds the returned
        // root to the container itself.
        View root = inflater.inflate(R.layout.fragment_ea_assign, container, false);
        // Must run first, since every set* and handle* call below dereferences the view fields
        // that initViews assigns.
        initViews(root);
        // Only starts the request; the group names arrive later in the task callback, which
        // appends them to assigneeNoList and rebuilds the dropdown.
        retrieveUserAssigneeCatalogValues();
        setOrganizationTypeSpinner();
        setPrioritySpinner();
        setTypeSpinner();
        setAssigneeTypeSpinner();
        // Kept when it already exists, so names appended earlier on this instance are not dropped.
        if(assigneeNoList == null)
            assigneeNoList = new ArrayList<>();
        setAssigneeNoSpinner();
        // Spinner reports its current selection after layout, so the visibility rules attached
        // here also take effect for the default assignee type chosen in setAssigneeTypeSpinner.
        handleOtherViewsOnselection();
        handleTypeSpinnerViews();

        // Each key is copied only when present and non-null, so a missing argument leaves the
        // matching field null in the saved activity.
        if(getArguments() != null)
        {
            if(getArguments().containsKey("entityCode") && getArguments().getString("entityCode")!=null)
                entityCode = getArguments().getString("entityCode");

            if(getArguments().containsKey("searchEntityType") && getArguments().getString("searchEntityType")!=null)
                entityType = getArguments().getString("searchEntityType");

            if(getArguments().containsKey("entityId") && getArguments().getString("entityId")!=null)
                entityId = getArguments().getString("entityId");

            if(getArguments().containsKey("entityStatus") && getArguments().getString("entityStatus")!=null)
                entityStatus = getArguments().getString("entityStatus");

        }
        // The Assign button builds the activity from the current form state and posts it.
        btn_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        // The search icon opens the lookup screen with whatever text is currently in the assignee
        // field.
        icon_assignee_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAssigneeDetails();
            }
        });

        // The action bar belongs to the host activity, so the fragment sets its title and reroutes
        // the back arrow to the activity's own back handling.
        EntityActivity.getInstance().text_actionbar_title.setText("Assign");

        EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityActivity.getInstance().onBackPressed();
            }
        });

        return root;
    }

    /**
     * Hides the sub type row when the user's group name is "dealer", compared case-insensitively;
     * saveData still reads typeSpinner, so the hidden spinner's default selection is what gets
     * sent.
     */
    private void handleTypeSpinnerViews() {

        if(CommonUtilities.getInstance().getGroupName((AppCompatActivity) getActivity()).equalsIgnoreCase("dealer"))
            ll_type.setVisibility(View.GONE);
    }

    /**
     * Loads the groups of the logged-in user with a GET to /groups/byUserId, passing the login id
     * in the "id" header. Nothing is requested when there is no session info. Only a SUCCESS
     * status adds names. Any other status, or a missing meta block, shows the failure dialog, and
     * a null response is ignored.
     */
    private void retrieveUserAssigneeCatalogValues() {

        if(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())!=null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/groups/byUserId");
            bundle.putString("REQUEST_TYPE", "GET");
            HashMap<String,String> headerMap = new HashMap<>();
            headerMap.put("id",CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getLoginId());
            GenericAsyncTask mFetchApiResponse = new GenericAsyncTask((AppCompatActivity) getActivity(), bundle,headerMap,new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse response) {

                    if(response!=null)
                    {
                        // The status check runs only when meta is present; a null meta falls
                        // through to the failure dialog.
                        if(response.getMeta() !=null && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS"))
                        {

                            Gson gson = new Gson();
                            if(response.getItems() !=null && response.getItems().size()>0)
                            {
                                for(int i=0;i<response.getItems().size();i++)
                                {
                                    // Round-tripping the item through JSON maps whatever generic
                                    // structure the response item has onto UserSessionInfo's
                                    // fields.
                                    UserSessionInfo info = gson.fromJson(new Gson().toJson(response.getItems().get(i)),UserSessionInfo.class);

                                    // Names are appended, so each completed fetch adds to whatever
                                    // the list already holds.
                                    assigneeNoList.add(info.getName());

                                }
                                // Rebuilds the adapter so the newly added names appear in the
                                // dropdown.
                                setAssigneeNoSpinner();
                            }

                        }
                        else
                        {
                            CommonUtilities.getInstance().showFailureDialog(response,getActivity());

                        }
                    }
                }

            }, false);

            mFetchApiResponse.execute();
        }
    }

    /**
     * Wraps assigneeNoList in a new ArrayAdapter on each call. Because the adapter shows this same
     * list, the position saveData reads maps straight back to a name.
     */
    private void setAssigneeNoSpinner() {


            if(assigneeNoList!=null) {
                ArrayAdapter assigneeNoAdapter = new ArrayAdapter((AppCompatActivity) getActivity(), android.R.layout.simple_spinner_item, assigneeNoList);

                assigneeNoSpinner.setAdapter(assigneeNoAdapter);
                assigneeNoSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(assigneeNoCatalogEntryCaches));
            }
    }

    /**
     * Shows the input that fits the chosen assignee type. An entry code of "group" shows the group
     * dropdown, and "BusinessEntity" shows the organization type plus the lookup field. Any other
     * code shows only the lookup field. Codes are compared case-insensitively, and an entry with a
     * null code leaves visibility as it was.
     */
    private void handleOtherViewsOnselection() {

        assigneeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a null list or a null entry code before the string comparisons
                // below.
                if (assigneeCatalogEntryCaches != null && assigneeCatalogEntryCaches.get(position).getEntryCode() != null) {
                    if(assigneeCatalogEntryCaches.get(position).getEntryCode().equalsIgnoreCase("group"))
                    {
                        ll_assignee_dd.setVisibility(View.VISIBLE);
                        ll_assignee_lookup.setVisibility(View.GONE);
                        ll_assignee_orgnzn.setVisibility(View.GONE);
                    }
                    else if(assigneeCatalogEntryCaches.get(position).getEntryCode().equalsIgnoreCase("BusinessEntity"))
                    {
                        ll_assignee_orgnzn.setVisibility(View.VISIBLE);
                        ll_assignee_lookup.setVisibility(View.VISIBLE);
                        ll_assignee_dd.setVisibility(View.GONE);
                    }
                    else
                    {
                        ll_assignee_lookup.setVisibility(View.VISIBLE);
                        ll_assignee_dd.setVisibility(View.GONE);
                        ll_assignee_orgnzn.setVisibility(View.GONE);
                    }
                }
                // Cleared on every selection, including the first one after layout, so an assignee
                // found under one type is not sent under another.
                et_assignee_no_search.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds and posts an activity of type "Assign". Each catalog value is the entry code at the
     * spinner's selected position in its list, and it is set only when that code is non-null. The
     * assignee code is chosen by which input is visible. The date uses the configured "DateTime"
     * format, falling back to the default format, and the entity id comes straight from the
     * arguments.
     */
    private void saveData() {

        com.selvimex.domain.common.EntityActivity entityActivity = new com.selvimex.domain.common.EntityActivity();
        entityActivity.setType("Assign");

        if (typeCatalogEntryCaches != null && typeCatalogEntryCaches.get(typeSpinner.getSelectedItemPosition()).getEntryCode() != null) {

            // Sub type comes from typeSpinner even when handleTypeSpinnerViews has hidden its row.
            entityActivity.setSubType(typeCatalogEntryCaches.get(typeSpinner.getSelectedItemPosition()).getEntryCode());
        }

        if (organizationTypeSpinner != null && orgaztionCatalogEntryCaches.get(organizationTypeSpinner.getSelectedItemPosition()).getEntryCode() != null) {

            entityActivity.setAssigneeSubType(orgaztionCatalogEntryCaches.get(organizationTypeSpinner.getSelectedItemPosition()).getEntryCode());
        }

        // Priority is the only value guarded against an empty list and a null entry before its
        // code is read.
        if (priorityCatalogEntryCaches != null && priorityCatalogEntryCaches.size() >0 && priorityCatalogEntryCaches.get(prioritySpinner.getSelectedItemPosition()) != null) {
            if(priorityCatalogEntryCaches.get(prioritySpinner.getSelectedItemPosition()).getEntryCode() != null)
                entityActivity.setPriority(priorityCatalogEntryCaches.get(prioritySpinner.getSelectedItemPosition()).getEntryCode());
        }

        if(assigneeCatalogEntryCaches != null && assigneeCatalogEntryCaches.get(assigneeTypeSpinner.getSelectedItemPosition()).getEntryCode() != null)
            entityActivity.setAssigneeType(assigneeCatalogEntryCaches.get(assigneeTypeSpinner.getSelectedItemPosition()).getEntryCode());

        // Uses the dropdown only while its row is visible and it holds names; for example, with
        // names ["Support", "Sales"] and position 1 the code is "Sales". In every other case the
        // text field's content is sent, which may be empty.
        if(ll_assignee_dd.getVisibility() == View.VISIBLE && assigneeNoList!= null && assigneeNoList.size()>0)
        entityActivity.setAssigneeCode(assigneeNoList.get(assigneeNoSpinner.getSelectedItemPosition()));
        else
        entityActivity.setAssigneeCode(et_assignee_no_search.getText().toString());
        // These three fields come from the arguments read in onCreateView and may be null.
        entityActivity.setEntityStatus(entityStatus);

        entityActivity.setEntityCode(entityCode);

        entityActivity.setEntityType(entityType);


        // getDateFormat may return null, in which case the shared default format is used to stamp
        // the current time.
        SimpleDateFormat dateTimeFormat = CommonUtilities.getInstance().getDateFormat(getActivity(), "DateTime");
        if (dateTimeFormat == null)
            dateTimeFormat = CommonUtilities.getInstance().getDefaultDateFormat();
        String fDateTime = dateTimeFormat.format(new Date());
        entityActivity.setDate(fDateTime);
        // Read from the arguments here, so the "entityId" argument must hold a decimal number;
        // otherwise Long.parseLong throws NumberFormatException.
        entityActivity.setEntityId(Long.parseLong(getArguments().getString("entityId")));

        entityActivity.setDescription(et_description.getText().toString());

        // Gson leaves out null fields by default, so any value not set above is absent from the
        // posted JSON.
        String entityActivityString = new Gson().toJson(entityActivity);

        Bundle bundle = new Bundle();
        // The JSON is handed to EntityActivityHandler.saveEntityActivity under the "postString"
        // key.
        bundle.putString("postString", entityActivityString);

        AsyncTaskListener saveEntityActivity = new AsyncTaskListener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
                System.out.println("jdoe----save---"+String.valueOf(response));

                // Success needs non-null items as well as a SUCCESS status. Any other response
                // that carries meta goes to the host's handleFailureData, and a null response or
                // one without meta is ignored.
                if (response != null && response.getItems() != null && response.getMeta() != null
                        && response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {

                        // The dialog's Ok button closes the form through the host activity's back
                        // handling.
                        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Info", "Saved Successfully", "Ok", new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                EntityActivity.getInstance().onBackPressed();
                            }
                        });

                } else if (response != null && response.getMeta() != null) {
                    EntityActivity.getInstance().handleFailureData(response.getMeta());
                }
            }

            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskInProgress(int progress) {

            }
        };

        // Runs the save asynchronously; the listener above handles the result.
        EntityActivityHandler.getInstance().saveEntityActivity((AppCompatActivity) getActivity(), bundle, saveEntityActivity, false);

    }

    /**
     * Fills the organization type spinner from the "WQBusinessEntityType" catalog in the local DB,
     * using only the first CatalogItem's entries. When no catalog is found, the list stays empty
     * before addEmptyValues. The returned list is stored back in the field because the adapter,
     * saveData and getAssigneeDetails all index that list.
     */
    private void setOrganizationTypeSpinner() {
        orgaztionCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> orgCatalogItemsList = CatalogUtils.getInstance().getCatalogsFromDB("WQBusinessEntityType", (AppCompatActivity) getActivity());

        if(orgCatalogItemsList!=null && orgCatalogItemsList.size()!=0){

            orgaztionCatalogEntryCaches.addAll(orgCatalogItemsList.get(0).getCatalogEntryCaches());
        }

        orgaztionCatalogEntryCaches = CatalogUtils.getInstance().addEmptyValues(orgaztionCatalogEntryCaches);
        CatalogAdapter orgTypeAdapter = new CatalogAdapter((AppCompatActivity) getActivity(), orgaztionCatalogEntryCaches);
        organizationTypeSpinner.setAdapter(orgTypeAdapter);
        // The starting position comes from CatalogUtils.getDefaultCatalogPosition for this list.
        organizationTypeSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(orgaztionCatalogEntryCaches));
    }

    /**
     * Same steps as setOrganizationTypeSpinner, using the "ActivityPriority" catalog for the
     * priority spinner.
     */
    private void setPrioritySpinner() {
        priorityCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> proCatalogItemsList = CatalogUtils.getInstance().getCatalogsFromDB("ActivityPriority", (AppCompatActivity) getActivity());

        if(proCatalogItemsList!=null && proCatalogItemsList.size()!=0){

            priorityCatalogEntryCaches.addAll(proCatalogItemsList.get(0).getCatalogEntryCaches());
        }

        priorityCatalogEntryCaches = CatalogUtils.getInstance().addEmptyValues(priorityCatalogEntryCaches);
        CatalogAdapter proTypeAdapter = new CatalogAdapter((AppCompatActivity) getActivity(), priorityCatalogEntryCaches);
        prioritySpinner.setAdapter(proTypeAdapter);
        prioritySpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(priorityCatalogEntryCaches));
    }

    /**
     * Same steps using the "ActivitySubType" catalog, which feeds the sub type stored by saveData.
     */
    private void setTypeSpinner() {
        typeCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> proCatalogItemsList = CatalogUtils.getInstance().getCatalogsFromDB("ActivitySubType", (AppCompatActivity) getActivity());

        if(proCatalogItemsList!=null && proCatalogItemsList.size()!=0){

            typeCatalogEntryCaches.addAll(proCatalogItemsList.get(0).getCatalogEntryCaches());
        }

        typeCatalogEntryCaches = CatalogUtils.getInstance().addEmptyValues(typeCatalogEntryCaches);
        CatalogAdapter typeAdapter = new CatalogAdapter((AppCompatActivity) getActivity(), typeCatalogEntryCaches);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(typeCatalogEntryCaches));
    }

    /**
     * Same steps using the "WorkQueueAssigneeType" catalog. The entry codes of this list drive the
     * visibility rules in handleOtherViewsOnselection and the entity name of the lookup search.
     */
    private void setAssigneeTypeSpinner()
    {
        assigneeCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> proCatalogItemsList = CatalogUtils.getInstance().getCatalogsFromDB("WorkQueueAssigneeType", (AppCompatActivity) getActivity());

        if(proCatalogItemsList!=null && proCatalogItemsList.size()!=0){

            assigneeCatalogEntryCaches.addAll(proCatalogItemsList.get(0).getCatalogEntryCaches());
        }

        assigneeCatalogEntryCaches = CatalogUtils.getInstance().addEmptyValues(assigneeCatalogEntryCaches);
        CatalogAdapter assigneeAdapter= new CatalogAdapter((AppCompatActivity) getActivity(), assigneeCatalogEntryCaches);
        assigneeTypeSpinner.setAdapter(assigneeAdapter);
        assigneeTypeSpinner.setSelection(CatalogUtils.getInstance().getDefaultCatalogPosition(assigneeCatalogEntryCaches));
    }

    private void initViews(View root) {

         // Icon TextViews render their text as glyphs from this asset font, so the font must be
         // set before the icons show correctly.
         typeFace = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");

        assignee_type = (TextView) root.findViewById(R.id.assignee_type);
        assignee_no = (TextView) root.findViewById(R.id.assignee_no);
        assignee_dd = (TextView) root.findViewById(R.id.assignee_dd);
        assignee_orgzn_type = (TextView) root.findViewById(R.id.assignee_orgzn_type);
        txt_assignee_type = (TextView) root.findViewById(R.id.txt_assignee_type);
        txt_priority = (TextView) root.findViewById(R.id.txt_priority);
        txt_description = (TextView) root.findViewById(R.id.txt_description);
        icon_assignee_type_search = (TextView) root.findViewById(R.id.txt_assignee_type_search);
        icon_assignee_type_search.setTypeface(typeFace);
        icon_assignee_no_dropdown = (TextView) root.findViewById(R.id.txt_assignee_no_dropdown);
        icon_assignee_no_dropdown.setTypeface(typeFace);
        // icon_assignee_no is bound to the R.id.txt_assignee_no_search view, which is the search
        // icon that starts the lookup; the editable search text is et_assignee_no_search.
        icon_assignee_no = (TextView) root.findViewById(R.id.txt_assignee_no_search);
        icon_assignee_no.setTypeface(typeFace);
        icon_assignee_orgzn_type_search = (TextView) root.findViewById(R.id.txt_assignee_orgzn_type_search);
        icon_assignee_orgzn_type_search.setTypeface(typeFace);
        icon_type_search = (TextView) root.findViewById(R.id.txt_type_search);
        icon_type_search.setTypeface(typeFace);
        icon_priority_search = (TextView) root.findViewById(R.id.txt_priority_search);
        icon_priority_search.setTypeface(typeFace);

        // Spinners use R.id names starting with "et_", so ids and field names do not match one to
        // one.
        assigneeTypeSpinner = (Spinner) root.findViewById(R.id.et_assignee_type);
        assigneeNoSpinner = (Spinner) root.findViewById(R.id.et_assignee_no);
        et_assignee_no_search = (EditText) root.findViewById(R.id.et_assignee_search);
        organizationTypeSpinner = (Spinner) root.findViewById(R.id.et_orgzn_type);
        typeSpinner = (Spinner) root.findViewById(R.id.et_type);
        prioritySpinner = (Spinner) root.findViewById(R.id.et_priority);
        et_description = (EditText) root.findViewById(R.id.et_description);
        btn_assign = (Button) root.findViewById(R.id.btn_assign);
        ll_assignee_dd = (LinearLayout) root.findViewById(R.id.ll_assignee_dd);
        ll_assignee_lookup = (LinearLayout) root.findViewById(R.id.ll_assignee_lookup);
        ll_assignee_orgnzn = (LinearLayout) root.findViewById(R.id.ll_assignee_orgnzn);
        ll_assignee_type = (LinearLayout) root.findViewById(R.id.ll_assignee_type);
        ll_type = (LinearLayout) root.findViewById(R.id.ll_type);
        ll_assignee_descptn = (LinearLayout) root.findViewById(R.id.ll_assignee_descptn);
        ll_assignee_priority = (LinearLayout) root.findViewById(R.id.ll_assignee_priority);
        ll_assignee_search = (LinearLayout) root.findViewById(R.id.ll_assignee_search);


    }

    /**
     * Opens the lookup search screen. The request carries a "search_text" attribute that matches
     * the typed text with CONTAINS. Its entity name is the entry code of the selected assignee
     * type. The result comes back to onActivityResult under request code 1002.
     */
    protected void getAssigneeDetails() {


        SearchRequest searchRequest = new SearchRequest();
        List<SearchRequestAttribute> attributesList = new ArrayList<>();
        SearchRequestAttribute searchRequestAttribute = new SearchRequestAttribute();
        searchRequestAttribute.setName("search_text");
        searchRequestAttribute.setValue(et_assignee_no_search.getText().toString());
        searchRequestAttribute.setCondition("CONTAINS");
        attributesList.add(searchRequestAttribute);
        searchRequest.setAttributes(attributesList);

        if(assigneeTypeSpinner!= null && assigneeCatalogEntryCaches.get(assigneeTypeSpinner.getSelectedItemPosition())!=null){

            searchRequest.setEntityName(assigneeCatalogEntryCaches.get(assigneeTypeSpinner.getSelectedItemPosition()).getEntryCode());
           // For business entities, the search is narrowed with master_TypeCode IN the selected
           // organization type's entry code.
           if(assigneeCatalogEntryCaches.get(assigneeTypeSpinner.getSelectedItemPosition()).getEntryCode().equalsIgnoreCase("BusinessEntity"))
           {
               SearchRequestAttribute entryRequestAttribute = new SearchRequestAttribute();
               entryRequestAttribute.setName("master_TypeCode");
               entryRequestAttribute.setValue(orgaztionCatalogEntryCaches.get(organizationTypeSpinner.getSelectedItemPosition()).getEntryCode());
               entryRequestAttribute.setCondition("IN");
               attributesList.add(entryRequestAttribute);
           }
        }

        Intent lookv = new Intent((AppCompatActivity) getActivity(),  LookupSearchResultDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type_of_search","lookup_search");
        bundle.putString("dbName","registration.db");
        bundle.putString("search_request",new Gson().toJson(searchRequest));
        // The display keys JSON is read from the app's bundled assets and passed as a string for
        // the lookup screen to use.
        bundle.putString("json_name", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "generic_search_display_keys.json"));
        bundle.putString("sb_name","REGISTRATION");
        bundle.putString("sb_img_font",getActivity().getResources().getString(R.string.sb_registration));
        lookv.putExtras(bundle);

        // Request code 1002 must match the check in onActivityResult.
        startActivityForResult(lookv, 1002);

    }

    /**
     * Handles only request code 1002 with RESULT_OK. The chosen row arrives as JSON under
     * "item_selected" and is decoded into a HomeList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                HomeList selectedItem = new Gson().fromJson(data.getStringExtra("item_selected"), HomeList.class);
                setAssigneeNo(selectedItem);
            }
        }
    }

    /**
     * Fills the assignee field from a lookup result. Attributes are scanned in array order, and
     * the last of master_Code, master_Name or master_LoginId wins. For example, [master_Code=A1,
     * master_Name=Acme] gives "Acme". With none of these keys, the field is set to the empty
     * string.
     */
    public void setAssigneeNo(HomeList selectedItem)
    {

        Attributes[] attributes = selectedItem.getAttributes();
        String name="" ;


        for (int j = 0; j < attributes.length; j++) {
            String key = attributes[j].getName();
            String value = attributes[j].getValue();

            switch (key){

                case "master_Code":
                    name = value;
                    break;
                case "master_Name":
                    name = value;
                    break;
                case "master_LoginId":
                    name = value;
                    break;
            }

        }

        et_assignee_no_search.setText(name);
    }


    /**
     * Switches the form to read-only. It disables every spinner and the assignee field, hides all
     * icons and the Assign button, and gives the rows a light grey filled background.
     */
    private void handleViewsInViewMode()
    {
        assigneeNoSpinner.setEnabled(false);
        assigneeTypeSpinner.setEnabled(false);
        organizationTypeSpinner.setEnabled(false);
        prioritySpinner.setEnabled(false);
        typeSpinner.setEnabled(false);
        et_assignee_no_search.setEnabled(false);
        icon_assignee_type_search.setVisibility(View.GONE);
        icon_assignee_no.setVisibility(View.GONE);
        icon_assignee_no_dropdown.setVisibility(View.GONE);
        icon_assignee_orgzn_type_search.setVisibility(View.GONE);
        icon_priority_search.setVisibility(View.GONE);
        icon_type_search.setVisibility(View.GONE);
        btn_assign.setVisibility(View.GONE);
        ll_assignee_priority.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        ll_assignee_type.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        ll_assignee_search.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        ll_type.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        ll_assignee_descptn.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
        et_assignee_no_search.setBackgroundResource(R.drawable.grey_border_lightgrey_filled);
    }

    /**
     * Loads an existing activity by id and copies its values into the form. The response items are
     * re-serialized into an EntityActivity array, and only the first element is used. Each field
     * is set only when its value is non-null. No request is made for a null or empty id.
     */
    private void retrieveAssigneeDetails(String entityId) {
        AsyncTaskListener taskListener =  new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {

                Gson gsonDetails = new Gson();

                if (response!=null && response.getItems()!= null) {

                    com.selvimex.domain.common.EntityActivity[] arrEntityActivities = gsonDetails.fromJson((gsonDetails.toJson(response.getItems())), com.selvimex.domain.common.EntityActivity[].class);
                    com.selvimex.domain.common.EntityActivity entityActivity =
                            arrEntityActivities.length > 0 ? arrEntityActivities[0] : null;

                    if(entityActivity != null)
                    {
                        if(entityActivity.getAssigneeCode() !=null  ){

                            et_assignee_no_search.setText(entityActivity.getAssigneeCode());
                        }
                        if(entityActivity.getAssigneeType() !=null  ){

                            // Spinner positions are found with getSelectedString, which falls back
                            // to position 0 when no entry matches.
                            assigneeTypeSpinner.setSelection(getSelectedString(assigneeCatalogEntryCaches, entityActivity.getAssigneeType()));
                        }
                        if(entityActivity.getSubType() !=null){

                            typeSpinner.setSelection(getSelectedString(typeCatalogEntryCaches, entityActivity.getSubType()));
                        }
                        if(entityActivity.getPriority() !=null){

                            prioritySpinner.setSelection(getSelectedString(priorityCatalogEntryCaches, entityActivity.getPriority()));
                        }
                        if(entityActivity.getAssigneeSubType() !=null){
                            organizationTypeSpinner.setSelection(getSelectedString(orgaztionCatalogEntryCaches, entityActivity.getAssigneeSubType()));
                        }
                        if(entityActivity.getDescription() !=null){

                            et_description.setText(entityActivity.getDescription());
                        }
                        

                    }
                }
            }
        };
        if (entityId !=null && !entityId.isEmpty()){
            EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity) getActivity(), entityId,taskListener,false);
        }
    }

    /**
     * Returns the index of the first entry whose entry name equals the given string, compared
     * case-insensitively, or 0 when the list is null or nothing matches. For example, with entry
     * names ["High", "Low"], "low" gives 1 and "Medium" gives 0.
     */
    private int getSelectedString(ArrayList<CatalogEntryCaches> arrayList,String entityTypeCode){
        int selectedPosition = 0;
        if (arrayList!=null){
            for (int i =0;i<arrayList.size();i++){
                if (arrayList.get(i).getEntryName().equalsIgnoreCase(entityTypeCode)){
                    selectedPosition = i;
                    break;
                }
            }
        }
        return selectedPosition;
    }
}
