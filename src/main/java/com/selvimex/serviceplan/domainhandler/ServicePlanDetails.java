package com.selvimex.serviceplan.domainhandler;

import com.selvimex.domain.serviceplan.ServicePlan;

/**
 * Holds the service plan shown by the plan view pages (ServicePlanViewActivity sets it).
 */
public class ServicePlanDetails {

    private static ServicePlanDetails instance = new ServicePlanDetails();

    private ServicePlan servicePlan;

    public static ServicePlanDetails getInstance() {
        return instance;
    }

    public ServicePlan getServicePlan() {
        return servicePlan;
    }

    public void setServicePlan(ServicePlan servicePlan) {
        this.servicePlan = servicePlan;
    }
}
