package com.selvimex.domain.partscatalog;

/**
 * The service plan of a cart line: its policy term.
 */
public class PickListPlan {
    private ServicePolicyTerm servicePolicyTerm;

    public ServicePolicyTerm getServicePolicyTerm() {
        return servicePolicyTerm;
    }

    public void setServicePolicyTerm(ServicePolicyTerm servicePolicyTerm) {
        this.servicePolicyTerm = servicePolicyTerm;
    }
}
