package com.selvimex.serviceplan.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.ModuleSpecs;

/**
 * Singleton holding the activity and container of the service plan (AMC) screens: the AMC
 * approval inbox and the plan view pages, which open each other in that container.
 */
public class ServicePlanSpecs extends ModuleSpecs {

    private static ServicePlanSpecs instance = new ServicePlanSpecs();

    public static String SB_NAME = "SERVICE_PLAN";

    private ServicePlanSpecs() {
    }

    public static ServicePlanSpecs getServicePlanSpecsInstance() {
        return instance;
    }

    // Opens the AMC approval inbox in the container; the bundle gives its sb_name and URL.
    public void initServicePlanSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        this.activityInstance = activityInstance;
        this.container_ID = container_ID;
        openScreen(activityInstance, "com.selvimex.serviceplan.fragment.AMCInboxFragment", data);
    }
}
