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
import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the service plan screens; init opens
 * the service plan inbox in the container.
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

    // The inbox reads its options from the bundle, and its card format from the inbox definition
    // of SB_NAME (sb_name + URL). The plan screens need the definition and branding: they are
    // downloaded when not stored yet.
    public void initServicePlanSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        Bundle args = new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", Constants.SB_SERVICE_PLAN_WQ_ENTITY_NAME);
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        if (!loadStoredMeta(activityInstance))
            CacheHandler.getInstance().downloadCompleteSRVCPLN_Meta(activityInstance, false, onEachAnswer(() -> loadStoredMeta(activityInstance)));
        openScreen(activityInstance, "com.selvimex.serviceplan.meta.fragment.ServicePlanInboxFragment", args);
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
