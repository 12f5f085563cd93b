package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The plan itself: category, type, status and cancellation date.
 */
public class ServicePlanViewPlanInfoFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        return new String[]{"Category", plan.getCategory(), "Type", plan.getType(), "Status", plan.getStatus(), "Cancellation Date", plan.getCancellationDate()};
    }
}
