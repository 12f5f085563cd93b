package com.selvimex.serviceplan.meta.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.Constants;
import com.selvimex.cache.CacheHandler;
import com.selvimex.common.ModuleSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.serviceplan.common.ServicePlanSpecs;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the service plan screens; init opens
 * the service plan overview (or inbox) in the container, whose actions open the plan inbox, the
 * plan registrations inbox and the AMC approvals.
 */
public class ServicePlanSpecsMeta extends ModuleSpecs {

    private static ServicePlanSpecsMeta instance = new ServicePlanSpecsMeta();

    public static String SB_NAME = "SERVICE_PLAN";

    // The plan screen definition, as stored by the meta download of SB_NAME (branding: compStyle).
    public MZMetaSummary servicePlanMetaSummeryObj;

    private ServicePlanSpecsMeta() {
    }

    public static ServicePlanSpecsMeta getServicePlanSpecsInstance() {
        return instance;
    }

    // Opens the plan overview (New, Inbox, plan registrations, AMC approvals) with FEATURE_OVERVIEW,
    // else the plan inbox. The plan screens need the definition and branding: they are downloaded
    // when not stored yet.
    public void initServicePlanSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        if (!loadStoredMeta(activityInstance))
            CacheHandler.getInstance().downloadCompleteSRVCPLN_Meta(activityInstance, false, onEachAnswer(() -> loadStoredMeta(activityInstance)));
        if (AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_smartBlox_src", "SB_PLAN");
            openScreen(activityInstance, "com.selvimex.serviceplan.meta.fragment.ServicePlanOverviewFragment", bundle);
        } else {
            openInbox();
        }
    }

    // The plan inbox reads its options from the bundle, and its card format from the inbox
    // definition of SB_NAME (sb_name + URL).
    public void openInbox() {
        Bundle args = new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", Constants.SB_SERVICE_PLAN_WQ_ENTITY_NAME);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        openScreen(activityInstance, "com.selvimex.serviceplan.meta.fragment.ServicePlanInboxFragment", args);
    }

    // The plan registrations inbox (SB_PLAN_REGISTRATION): the plans' card format, listing PlanRegistration.
    public void openPlanRegistrations() {
        Bundle args = new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", "PlanRegistration");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        openScreen(activityInstance, "com.selvimex.serviceplan.meta.fragment.PlanRegistrationInboxFragment", args);
    }

    // The AMC bulk approval inbox, opened by the AMC screens' Specs in this container.
    public void openAmcApprovals() {
        Bundle args = new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", Constants.SB_SERVICE_PLAN_WQ_ENTITY_NAME);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        ServicePlanSpecs.getServicePlanSpecsInstance().initServicePlanSpecs(activityInstance, container_ID, args);
    }

    // True when the plan definition is stored; it and the branding are then kept here.
    public boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        MZMetaSummary meta = storedMeta(context, SB_NAME);
        if (meta == null)
            return false;
        servicePlanMetaSummeryObj = meta;
        return true;
    }
}
