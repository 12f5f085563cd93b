package com.selvimex.serviceplan.meta.common;

import com.google.gson.Gson;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the plan registration screen definition. A plan registration is a service
 * plan record, so its definition is the stored service plan definition unless one was set here.
 */
public class PlanRegistrationSpecsMeta {

    private static PlanRegistrationSpecsMeta instance = new PlanRegistrationSpecsMeta();

    public MZMetaSummary planRegistrationMetaSummeryObj;

    private PlanRegistrationSpecsMeta() {
    }

    public static PlanRegistrationSpecsMeta getPlanRegistrationSpecsInstance() {
        if (instance.planRegistrationMetaSummeryObj == null && ServicePlanSpecsMeta.getServicePlanSpecsInstance().servicePlanMetaSummeryObj != null) {
            instance.planRegistrationMetaSummeryObj = new Gson().fromJson(new Gson().toJson(ServicePlanSpecsMeta.getServicePlanSpecsInstance().servicePlanMetaSummeryObj), MZMetaSummary.class);
        }
        return instance;
    }
}
