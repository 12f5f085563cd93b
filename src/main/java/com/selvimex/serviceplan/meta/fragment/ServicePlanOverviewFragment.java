/*
 * Routes the overview's action taps to the service plan screens. The tile name is checked first,
 * for the registrations and AMC approvals tiles, and any other tile is decided by its action word:
 * New or Inbox. The overview source is read from the arguments before the base class builds its
 * view.
 */
package com.selvimex.serviceplan.meta.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.SBOverviewFragment;
import com.selvimex.serviceplan.meta.common.ServicePlanMetaUtils;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;

/**
 * Overview for SB_PLAN (sb_overview.json): New and Inbox of the service plans, the plan
 * registrations inbox (SB_PLAN_REGISTRATION) and the AMC approvals (SB_AMC_APPROVAL).
 */
public class ServicePlanOverviewFragment extends SBOverviewFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold selected_smartBlox_src (ServicePlanSpecsMeta passes SB_PLAN); it
        // is set before super builds the view, so the base class sees it.
        selectedSB = getArguments().getString("selected_smartBlox_src");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActionItemClicked(String SMARTBLOX_NAME, String action) {
        ServicePlanSpecsMeta specs = ServicePlanSpecsMeta.getServicePlanSpecsInstance();
        // Tile names win over action words, so any action on these two tiles opens them.
        if (SMARTBLOX_NAME.equalsIgnoreCase("SB_PLAN_REGISTRATION")) {
            specs.openPlanRegistrations();
        } else if (SMARTBLOX_NAME.equalsIgnoreCase("SB_AMC_APPROVAL")) {
            specs.openAmcApprovals();
        } else if (action.equalsIgnoreCase("New")) {
            // New starts the dealer creation flow on the host activity, cast to AppCompatActivity.
            new ServicePlanMetaUtils().launchNewForDealer((AppCompatActivity) getActivity());
        } else if (action.equalsIgnoreCase("Inbox")) {
            // Any other action word is ignored.
            specs.openInbox();
        }
    }
}
