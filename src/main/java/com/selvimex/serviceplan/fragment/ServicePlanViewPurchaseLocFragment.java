package com.selvimex.serviceplan.fragment;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * Where the plan was bought: the invoicing dealer, its contact and address.
 */
public class ServicePlanViewPurchaseLocFragment extends ServicePlanViewPageFragment {

    @Override
    String[] rows(ServicePlan plan) {
        return new String[]{"Dealer", plan.getInvoiceBEName(), "Invoice Number", plan.getInvoiceNumber(), "Phone", plan.getInvoiceBEContact() != null ? plan.getInvoiceBEContact().getPhone() : null, "City", plan.getInvoiceAddress() != null ? plan.getInvoiceAddress().getCity() : null};
    }
}
