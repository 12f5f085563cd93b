package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The plan's comments page (the plan record holds its reference note).
 */
public class ServicePlanViewCommentsFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        return new String[]{"Reference", plan.getReference()};
    }
}
