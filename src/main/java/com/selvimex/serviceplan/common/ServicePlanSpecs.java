package com.selvimex.serviceplan.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.actionbar.NavigationHandler;

/**
 * Singleton holding the activity and container of the service plan (AMC) screens: the AMC
 * approval inbox and the plan view pages, which open each other in that container.
 */
public class ServicePlanSpecs {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build.
    private static final String FIRST_SCREEN = "com.selvimex.serviceplan.fragment.AMCInboxFragment";

    private static ServicePlanSpecs instance = new ServicePlanSpecs();

    public AppCompatActivity activityInstance = null;
    public int container_ID = 0;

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
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), data != null ? data : new Bundle());
    }

    public int getContainerID() {
        return container_ID;
    }
}
