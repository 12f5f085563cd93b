package com.selvimex.serviceplan.meta.common;

/**
 * Fits the plan registration screen definition to a registration, the same way the service plan
 * definition is fitted to a plan (getUpdSGArr gives the groups).
 */
public class PlanRegistrationMetaUtils extends ServicePlanMetaUtils {
}
