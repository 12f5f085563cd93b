package com.selvimex.registration.meta.common;

import android.app.Activity;

import com.selvimex.serviceplan.meta.common.ServicePlanMetaUtils;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Fits the product registration screen definition to a registration, the same way the service
 * plan definition is fitted to a plan (getUpdSGArr gives the groups).
 */
public class RegistrationMetaUtils extends ServicePlanMetaUtils {

    // The registration screen passes itself for its BlueStar tenant; the fitting is the same.
    public void updateMetaTemplate(String domainJson, MZMetaSummary metaSummary, Activity activity) {
        updateMetaTemplate(domainJson, metaSummary);
    }
}
