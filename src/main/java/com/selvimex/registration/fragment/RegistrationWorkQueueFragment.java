package com.selvimex.registration.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.SBNavUtils;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.registration.meta.common.RegistrationMetaUtils;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * The product registration inbox: lists the registrations (inbox definition of SB_REGISTRATION),
 * opens one in the registration screen and starts a new one.
 */
public class RegistrationWorkQueueFragment extends MZInboxFragment {

    static final String SB_NAME = "SB_REGISTRATION";

    // Opens the registration of the card (master_Id) with its status (master_StatusCode).
    @Override
    public void getDetails(HomeList item) {
        new SBNavUtils().openItemFromSB((AppCompatActivity) getActivity(), SB_NAME, getAttribute(item, "master_Id"), 0, getAttribute(item, "master_StatusCode"));
    }

    // A new Draft registration (product_registration_domain.json) in the registration screen (IS_NEW gives
    // MODE 5; the MODE extra, 4, is what the screen restarted after a save or register keeps).
    @Override
    protected void launchNew() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        String registrationJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "product_registration_domain.json");
        OfflineDataHelper helper = new OfflineDataHelper();
        String storageName = Utils.getInstance().getMetaStorageName(activity, SB_NAME);
        RegistrationMetaUtils utils = new RegistrationMetaUtils();
        utils.updateMetaTemplate(registrationJson, new Gson().fromJson(helper.getEntityFromDB(activity, storageName + "_META_JSON"), MZMetaSummary.class));
        MZDataController.getInstance().setDomObjJSonString(registrationJson);
        MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(utils.getUpdSGArr()));
        Bundle extras = new Bundle();
        extras.putInt("MODE", Constants.EDIT_MODE_CONSTATNT);
        extras.putBoolean("IS_NEW", true);
        extras.putString("BRANDING_JSON", helper.getEntityFromDB(activity, storageName + "_COMP_STYLE"));
        extras.putString("TEMPLATE_JSON_OBJ", registrationJson);
        extras.putString("STATUS_CODE", "Draft");
        new SBNavUtils().openNewActivity(activity, SB_NAME, extras);
    }

    // The shared keyword search on registrations; a found one opens as from the inbox.
    @Override
    protected void launchGlobalSearch() {
        GlobalSearchResultDisplayActivity.smartBlockToSearch = SB_NAME;
        Intent intent = new Intent(getActivity(), GlobalSearchResultDisplayActivity.class);
        intent.putExtra("selectedSmartBlock", SB_NAME);
        intent.putExtra("type_of_search", "global_search");
        startActivity(intent);
    }

    @Override
    protected void showEntityOptions(HomeList item, int post) {
    }

    private String getAttribute(HomeList item, String name) {
        if (item != null && item.getAttributes() != null) {
            for (Attributes attribute : item.getAttributes()) {
                if (name.equalsIgnoreCase(attribute.getName())) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }
}
