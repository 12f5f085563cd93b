/*
 * All the work happens in onCreate, so the fragment has no view of its own. It builds the draft
 * JSON, fits the support screen definition to it and hands both to MZDataController. It then
 * launches SupportTemplateActivity and pops itself.
 */
package com.selvimex.support.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.CommonUtilities;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.support.common.SupportMetaUtils;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import java.util.Date;

/**
 * New support request: a Draft request of the current support type, made from
 * support_service_entity_domain.json, opens in the support screen (MODE 5); this step then leaves
 * the back stack, so back from the screen returns to the inbox.
 */
public class SupportNewFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw asset text is also sent as TEMPLATE_JSON_OBJ, unchanged by the edits below.
        String template = CommonUtilities.getInstance().getJsonFromLoaddedAssets(getActivity(), "support_service_entity_domain.json");
        ServiceEntity serviceEntity = new Gson().fromJson(template, ServiceEntity.class);
        // The category is taken from the support type held by SupportSpecsMeta.
        serviceEntity.setEntityCategory(SupportSpecsMeta.getInstance().getSupportType());
        serviceEntity.setEntityStatus("Draft");
        // The creation date is formatted with the locale's date format from DateFormatManager.
        serviceEntity.setCreatedDate(DateFormatManager.getDateFormatForLocale(getActivity()).format(new Date()));
        String json = new Gson().toJson(serviceEntity);
        SupportMetaUtils supportMetaUtils = new SupportMetaUtils();
        // Must run before getUpdSGArr, which returns the groups fitted to this JSON;
        // supportMetaSummeryObj must already be loaded.
        supportMetaUtils.updateMetaTemplate(json, SupportSpecsMeta.getInstance().supportMetaSummeryObj);
        // The record and its groups reach the template activity through the MZDataController
        // singleton, not through intent extras.
        MZDataController.getInstance().setDomObjJSonString(json);
        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(supportMetaUtils.getUpdSGArr()));
        Intent intent = new Intent(getActivity(), SupportTemplateActivity.class);
        // compStyle is serialised as the branding the screen reads.
        intent.putExtra("BRANDING_JSON", new Gson().toJson(SupportSpecsMeta.getInstance().compStyle));
        intent.putExtra("sb_name", SupportSpecsMeta.getInstance().supportTypeSrc);
        intent.putExtra("MODE", Constants.NEW_MODE_CONSTATNT);
        intent.putExtra("IS_NEW", true);
        intent.putExtra("TEMPLATE_JSON_OBJ", template);
        // Always Draft here, as set above.
        intent.putExtra("STATUS_CODE", serviceEntity.getEntityStatus());
        startActivity(intent);
        // Popping is done in onCreate right after startActivity, so this step never stays on the
        // stack.
        getParentFragmentManager().popBackStack();
    }
}
