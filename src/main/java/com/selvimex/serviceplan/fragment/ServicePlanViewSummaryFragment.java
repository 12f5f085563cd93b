package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The plan view's first page: number, status, type and customer of the plan.
 */
public class ServicePlanViewSummaryFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        return new String[]{"Number", plan.getCode(), "Status", plan.getStatus(), "Type", plan.getType(), "Customer", plan.getCustomer() != null ? plan.getCustomer().getName() : null};
    }
}
