/*
 * Shows a count of the plan's products as its only row.
 */
package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The products the plan covers.
 */
public class ServicePlanViewProductInfoFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        // A missing product list counts as 0, so the row reads "Products: 0" rather than "-".
        return new String[]{"Products", String.valueOf(plan.getServicePlanProducts() != null ? plan.getServicePlanProducts().size() : 0)};
    }
}
