package com.selvimex.serviceplan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.serviceplan.domainhandler.ServicePlanDetails;

/**
 * A page of the service plan view: label and value rows of the plan held by ServicePlanDetails;
 * tapping the page opens the plan's additional information.
 */
abstract class ServicePlanViewPageFragment extends Fragment {

    // label, value, label, value ... of the plan; null values show as "-".
    abstract String[] rows(ServicePlan servicePlan);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(16, 16, 16, 16);
        ServicePlan servicePlan = ServicePlanDetails.getInstance().getServicePlan();
        String[] rows = servicePlan != null ? rows(servicePlan) : new String[0];
        for (int i = 0; i + 1 < rows.length; i += 2) {
            TextView row = new TextView(getActivity());
            row.setText(rows[i] + ": " + (rows[i + 1] != null ? rows[i + 1] : "-"));
            page.addView(row);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), new ServicePlanViewAdditionalInfoFragment()).commit();
            }
        });
        return page;
    }
}
