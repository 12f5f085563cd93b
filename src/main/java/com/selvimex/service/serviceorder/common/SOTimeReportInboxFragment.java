package com.selvimex.service.serviceorder.common;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.home.Attributes;
import com.selvimex.common.SBNavUtils;
import com.selvimex.components.inbox.MZInboxFragment;

import com.selvimex.domain.home.HomeList;

/**
 * Inbox of a technician's reported time (ResourceActivity records); a tapped card opens the
 * report-time screen of that record. New time is reported from the service overview.
 */
public class SOTimeReportInboxFragment extends MZInboxFragment {

    @Override
    public void getDetails(HomeList item) {
        if (item != null && item.getAttributes() != null) {
            for (Attributes attributes : item.getAttributes()) {
                if (attributes.getName().equalsIgnoreCase("master_Id")) {
                    new SBNavUtils().openItemFromSB((AppCompatActivity) getActivity(), "ReportTime", attributes.getValue(), 0, null);
                    return;
                }
            }
        }
    }

    @Override
    protected void launchGlobalSearch() {
    }

    @Override
    protected void launchNew() {
    }

    @Override
    protected void showEntityOptions(HomeList item, int post) {
    }
}
