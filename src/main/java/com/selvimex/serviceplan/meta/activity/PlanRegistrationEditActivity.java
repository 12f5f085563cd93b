package com.selvimex.serviceplan.meta.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * Shows one plan registration (opened from the plan registration inbox): the registration JSON
 * and its fitted section groups come through MZDataController. Draft and NeedInfo registrations
 * open for editing, the others for viewing.
 */
public class PlanRegistrationEditActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SERVICE_PLAN";
        String status = getIntent().getStringExtra("STATUS_CODE");
        if (getIntent().getBooleanExtra("IS_NEW", false))
            MODE = Constants.NEW_MODE_CONSTATNT;
        else
            MODE = status == null || status.equalsIgnoreCase("Draft") || status.equalsIgnoreCase("NeedInfo") ? Constants.EDIT_MODE_CONSTATNT : Constants.VIEW_MODE_CONSTATNT;
        super.onCreate(savedInstanceState);
        // The section pages are headed with the registration's number and status.
        ServicePlan registration = new Gson().fromJson(MZDataController.getInstance().getDomObjJSonString(), ServicePlan.class);
        entityId = registration.getCode();
        entityStatus = registration.getStatus();
    }
}
