/*
 * Supplies three label and value pairs that the base page turns into rows.
 */
package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The plan's registration: customer, source and purchase date.
 */
public class ServicePlanViewRegistrationInfoFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        // A plan without a customer gives a null name, which the base page shows as "-".
        return new String[]{"Customer", plan.getCustomer() != null ? plan.getCustomer().getName() : null, "Source", plan.getSource(), "Purchase Date", plan.getPurchaseDate()};
    }
}
