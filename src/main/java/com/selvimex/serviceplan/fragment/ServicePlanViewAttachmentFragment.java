package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * The plan's attachments page (the plan record holds its invoice).
 */
public class ServicePlanViewAttachmentFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        return new String[]{"Invoice Number", plan.getInvoiceNumber(), "Purchase Source", plan.getPurchaseSource()};
    }
}
