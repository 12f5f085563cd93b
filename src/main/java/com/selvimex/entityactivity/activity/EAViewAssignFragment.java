/*
 * Shows a read-only summary of an activity's assignment. onCreateView loads three catalogs from
 * the local database, binds the row views, reads the activity id from the "activityTypeId"
 * argument and asks EntityActivityHandler for that activity. The async callback fills the rows and
 * turns stored codes into display names by looking them up in those catalog lists through
 * getSelectedString, so the catalogs must be loaded before the request is sent. The fragment also
 * sets the host EntityActivity's action-bar title and back-arrow listener, and relies on
 * EntityActivity.getInstance() returning the live host.
 */
package com.selvimex.entityactivity.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.entityactivity.EntityActivityHandler;

import java.util.ArrayList;
import java.util.List;

public class EAViewAssignFragment extends Fragment {

    /**
     * Id of the activity to show, taken from the "activityTypeId" argument. It stays null when
     * that argument is absent, and then retrieveAssigneeDetails shows a toast instead of loading.
     */
    private String entityId;
    /**
     * Rows toggled by visibility. The organization row is shown only when the loaded activity has
     * an assignee sub type, and the type row is hidden for dealer users.
     */
    private LinearLayout ll_assignee_orgnzn_view,ll_view_type;
    /**
     * Catalog entries used only as code-to-name lookups in getSelectedString. Each list is rebuilt
     * in onCreateView before the request is sent.
     */
    private ArrayList<CatalogEntryCaches> priorityCatalogEntryCaches;
    private ArrayList<CatalogEntryCaches> assigneeCatalogEntryCaches;
    private ArrayList<CatalogEntryCaches> orgaztionCatalogEntryCaches;

    // Assign
    TextView assignee_type, assignee_no, type, assignee_priority,assignee_desp,ea_assignee_orgztn_value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ea_assign_view, container, false);

        // Must run before handleTypeSpinnerViews, which reads ll_view_type.
        initViews(v);

        /** Initialise the priority array list values */
        setPriorityCatalogValues();
        setAssigneeTypeCatalog();
        handleTypeSpinnerViews();
        setOrganizationTypeCatalogValues();

        // Both checks avoid reading a missing argument. Without the key, entityId keeps its
        // current value, which is null on a fresh fragment.
        if (this.getArguments() != null && this.getArguments().getString("activityTypeId") != null) {
            entityId = this.getArguments().getString("activityTypeId");
        }

        initViews(v);

        // Writes into the host's custom action bar, so the fragment must be attached to an
        // EntityActivity whose static instance is still set.
        EntityActivity.getInstance().text_actionbar_title.setText("Assign");

        // Replaces any earlier listener so the arrow goes through EntityActivity.onBackPressed.
        // That method finishes the activity when at most one back-stack entry remains.
        EntityActivity.getInstance().text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityActivity.getInstance().onBackPressed();
            }
        });

        // Runs last so the catalog lists the callback reads are already filled.
        retrieveAssigneeDetails(entityId);

        return v;
    }

    /**
     * The group name comparison ignores case. For every other group the row keeps the visibility
     * given in the layout.
     */
    private void handleTypeSpinnerViews(){
        if(CommonUtilities.getInstance().getGroupName((AppCompatActivity)getActivity()).equalsIgnoreCase("dealer")){
         ll_view_type.setVisibility(View.GONE);
        }
    }

    /**
     * This method will load initial priority DropDown values
     */
    private void setPriorityCatalogValues() {

        // A fresh list on each call keeps entries from an earlier view creation from being
        // appended twice.
        this.priorityCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> catalogEntriyList = CatalogUtils.getInstance().getCatalogsFromDB(
                "ActivityPriority", (AppCompatActivity) getActivity());

        // Only the first CatalogItem's entries are used. A null or empty result leaves the list
        // empty before addEmptyValues.
        if (catalogEntriyList != null && catalogEntriyList.size() != 0) {
            this.priorityCatalogEntryCaches.addAll(catalogEntriyList.get(0)
                    .getCatalogEntryCaches());
        }

        // The field is replaced by the list that addEmptyValues returns, and later lookups use
        // that returned list.
        this.priorityCatalogEntryCaches = CatalogUtils.getInstance()
                .addEmptyValues(priorityCatalogEntryCaches);
    }

    /**
     * init views
     * @param v holds the view
     */
    private void initViews(View v) {

        assignee_type = (TextView) v.findViewById(R.id.ea_assignee_type_value);
        assignee_no = (TextView) v.findViewById(R.id.ea_assignee_no_value);
        type = (TextView) v.findViewById(R.id.ea_type_value);
        assignee_priority = (TextView) v.findViewById(R.id.ea_assignee_priority_value);
        assignee_desp = (TextView) v.findViewById(R.id.ea_assignee_dscp_value);
        ea_assignee_orgztn_value = (TextView) v.findViewById(R.id.ea_assignee_orgztn_value);
        ll_assignee_orgnzn_view  = (LinearLayout)v.findViewById(R.id.ll_assignee_orgnzn_view) ;
        ll_view_type = (LinearLayout) v.findViewById(R.id.ll_view_type);

    }

    /**
     * This method will load values
     *
     * @param assigneId contains assign id
     */
    private void retrieveAssigneeDetails(String assigneId) {

        // Only OnTaskCompleted does any work; the start and progress callbacks are empty.
        AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {

            }

            @Override
            public void OnTaskCompleted(final MizeResponse mizeResponse) {

                Gson gson = new Gson();

                // A null response or null items ends in the connection dialog below. A non-null
                // but empty items list shows no dialog and leaves every row untouched.
                if (mizeResponse != null && mizeResponse.getItems() != null) {
                    // Items are written back to JSON and parsed as EntityActivity[] to turn the
                    // generic item objects into typed ones. Only the first element is shown.
                    String jsonString = gson.toJson(mizeResponse.getItems());
                    com.selvimex.domain.common.EntityActivity[] arrEntityActivities = gson.fromJson(jsonString,
                            com.selvimex.domain.common.EntityActivity[].class);
                    com.selvimex.domain.common.EntityActivity entityActivity =
                            arrEntityActivities.length > 0 ? arrEntityActivities[0] : null;
                    if (entityActivity != null) {
                        // Each row is set only when its value is non-null, so a missing value
                        // keeps the text from the layout.
                        if (entityActivity.getAssigneeCode() != null) {
                            assignee_no.setText(entityActivity.getAssigneeCode());
                        }
                        if (entityActivity.getAssigneeType() != null) {
                            // The stored value is a catalog entry code. getSelectedString maps it
                            // to the display name, or to an empty string when the code is not in
                            // the catalog.
                            assignee_type.setText(getSelectedString(assigneeCatalogEntryCaches,entityActivity.getAssigneeType()));
                        }

                        if (entityActivity.getPriority() != null) {
                            assignee_priority.setText(getSelectedString(priorityCatalogEntryCaches,entityActivity.getPriority()));
                        }
                        if (entityActivity.getDescription() != null) {
                            assignee_desp.setText(entityActivity.getDescription());
                        }
                        if (entityActivity.getSubType() != null){
                            type.setText(entityActivity.getSubType());
                        }
                        // The organization row appears only for a non-empty assignee sub type.
                        // Nothing here hides it again, so its starting visibility comes from the
                        // layout.
                        if (entityActivity.getAssigneeSubType() != null && !entityActivity.getAssigneeSubType().equalsIgnoreCase("")) {
                            ll_assignee_orgnzn_view.setVisibility(View.VISIBLE);
                            ea_assignee_orgztn_value.setText(getSelectedString(orgaztionCatalogEntryCaches,entityActivity.getAssigneeSubType()));
                        }

                    }
                } else {
                    // The OK button leaves the assign screen through the host's back handling.
                    CommonUtilities.getInstance().showDialog((AppCompatActivity)
                                    getActivity(), null, "info",
                            "cannot connect to server", "ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EntityActivity.getInstance().onBackPressed();
                                }
                            });

                }
            }

            @Override
            public void OnTaskInProgress(int status) {

            }
        };

        // A null or empty id never reaches EntityActivityHandler; the user only sees a short
        // toast. The trailing false is passed straight to the handler.
        if (assigneId != null && !assigneId.isEmpty()) {
            EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity) getActivity(),
                    assigneId, asyncTaskListener,false);
        } else {
            Toast.makeText((AppCompatActivity) getActivity(), "Invalid Text Id",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * This method will load initial assignee type DropDown values
     */
    private void setAssigneeTypeCatalog() {

        this.assigneeCatalogEntryCaches = new ArrayList<>();

        // The catalog name is the lookup key in the local database. The loaded activity's assignee
        // type code is resolved against these entries.
        List<CatalogItem> catalogEntriyList = CatalogUtils.getInstance().getCatalogsFromDB(
                "WorkQueueAssigneeType", (AppCompatActivity) getActivity());

        if (catalogEntriyList != null && catalogEntriyList.size() != 0) {
            this.assigneeCatalogEntryCaches.addAll(catalogEntriyList.get(0)
                    .getCatalogEntryCaches());
        }

        this.assigneeCatalogEntryCaches = CatalogUtils.getInstance()
                .addEmptyValues(assigneeCatalogEntryCaches);
    }

    /**
     * Loads the "WQBusinessEntityType" catalog used to name the assignee sub type. It follows the
     * same first-item and addEmptyValues steps as the priority catalog.
     */
    private void setOrganizationTypeCatalogValues() {

        this.orgaztionCatalogEntryCaches = new ArrayList<>();

        List<CatalogItem> catalogEntriyList = CatalogUtils.getInstance().getCatalogsFromDB(
                "WQBusinessEntityType", (AppCompatActivity) getActivity());

        if (catalogEntriyList != null && catalogEntriyList.size() != 0) {
            this.orgaztionCatalogEntryCaches.addAll(catalogEntriyList.get(0)
                    .getCatalogEntryCaches());
        }

        this.orgaztionCatalogEntryCaches = CatalogUtils.getInstance()
                .addEmptyValues(orgaztionCatalogEntryCaches);
    }

    /**
     * Scans the list in order and returns the name of the first entry whose code matches, ignoring
     * case. With entries (code "H", name "High") and (code "L", name "Low"), an input of "h"
     * returns "High". A null list or no match returns "", so setText blanks the row instead of
     * showing the raw code.
     */
    private String getSelectedString(ArrayList<CatalogEntryCaches> catalogEntryCaches, String selectedString){

        if(catalogEntryCaches != null){
            for (int i=0 ;  i < catalogEntryCaches.size(); i++){
                if(catalogEntryCaches.get(i).getEntryCode().equalsIgnoreCase(selectedString)){
                    return catalogEntryCaches.get(i).getEntryName();
                }
            }
        }
        return "";
    }
}
