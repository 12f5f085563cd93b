/*
 * Adapts the shared parts get-started screen to the catalog by hiding the inbox and add buttons
 * and the horizontal scroller, leaving search and recents. Picking a recent opens the catalog
 * result activity for that part id. Global search goes to the shared search activity when the
 * ENABLE_GLOBAL_SEARCH_IN_SB feature is included, and otherwise to the catalog's own result
 * activity. The new and inbox hooks are empty.
 */
package com.selvimex.parts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.components.parts.MZPartsGetStartedFragment;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class PartsCatalogOverViewFragment extends MZPartsGetStartedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        //Hiding the Inbox and + button
        frame_layout_fab_inbox.setVisibility(View.GONE);
        frame_layout_fab_add.setVisibility(View.GONE);
        hscrollView.setVisibility(View.GONE);
        txt_search_label.setText("Search Parts Catalog");
        return view;
    }


    @Override
    public void handleRecentsSelection(OfflineDataModel entityViewObj) {
        // The entry's entity id is passed as partId, with isFrom set to Recents to mark how the
        // result activity was reached.
        Intent recentsIntent = new Intent(PartsCatalogSpecs.getInstance().getActivityInstance(), PartsCatalogGlobalResultDisplayActivity.class);
        Bundle args = new Bundle();
        args.putString("isFrom", "Recents");
        args.putString("partId", entityViewObj.getEntityId());
        recentsIntent.putExtras(args);
        startActivity(recentsIntent);
    }

    /**
     * Empty, like both launchInbox overloads below, so these base-class hooks do nothing for the
     * catalog.
     */
    @Override
    protected void launchNew(String s) {

    }

    @Override
    public void launchInbox(String s) {

    }

    @Override
    public void launchInbox(String s, String s1) {

    }

    @Override
    protected void launchGlobalSearch() {

        // With the feature included, the shared search is scoped to SB_PARTS_CATALOG in both the
        // extras and the static smartBlockToSearch, which is set before the activity starts.
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent partOrderGlobalSearchIntent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle intentExtras = new Bundle();
            intentExtras.putString("selectedSmartBlock", "SB_PARTS_CATALOG");
            intentExtras.putString("type_of_search", "global_search");
            partOrderGlobalSearchIntent.putExtras(intentExtras);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_PARTS_CATALOG";
            startActivity(partOrderGlobalSearchIntent);
        } else {
            // Without the feature, the catalog's own result activity opens in global_search mode
            // and no smart block is given.
            Intent partOrderGlobalSearchIntent = new Intent(PartsCatalogSpecs.getInstance().getActivityInstance(), PartsCatalogGlobalResultDisplayActivity.class);
            Bundle intentExtras = new Bundle();
            intentExtras.putString("type_of_search", "global_search");
            partOrderGlobalSearchIntent.putExtras(intentExtras);

            startActivity(partOrderGlobalSearchIntent);
        }
    }


}
