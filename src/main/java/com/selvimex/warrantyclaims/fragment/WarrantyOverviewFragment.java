/*
 * Handles the warranty smartblox overview and routes its New, Inbox and Search actions. For New,
 * it launches a Draft claim at once if cached META_JSON exists. Otherwise it downloads the
 * metadata first, then launches on success or shows the offline-meta dialog. launchNew builds the
 * draft the same way the inbox does. Here the meta and branding JSON come from the offline
 * database, keyed by the SB_WARRANTY storage name. Search opens the global search only when the
 * feature is enabled.
 */
package com.selvimex.warrantyclaims.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.Constants;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.SBOverviewFragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;

import java.util.Date;

public class WarrantyOverviewFragment extends SBOverviewFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set before the view is created; the value is assigned before
        // super.onCreateView runs.
        selectedSB = getArguments().getString("selected_smartBlox_src");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActionItemClicked(final String SMARTBLOX_NAME,String action) {
        // Actions are matched ignoring case; any other action does nothing.
        if(action.equalsIgnoreCase("New")){
            Bundle bundle = new Bundle();
            bundle.putString("OVERVIEW_NEW", "NEW");
            checkMetaNlaunchNew(SMARTBLOX_NAME);
        }else if(action.equalsIgnoreCase("Inbox")){
            // Inbox reinitializes the specs with the main activity and container id, passing null
            // as the third argument.
            WarrantyClaimsSpecs.getInstance().initNewSpecs(WarrantyClaimsSpecs.getInstance().getMainActivityInstance(),WarrantyClaimsSpecs.getInstance().getContainer_ID(),null );
        }else if (action.equalsIgnoreCase("Search")) {
            launchGlobalSearch(SMARTBLOX_NAME);
        }

    }

    private void checkMetaNlaunchNew(final String SMARTBLOX_NAME) {
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public boolean onDownloadCompleted(boolean success, Object data) {
                // Success opens the new claim; failure shows the offline-meta dialog. The listener
                // always returns false.
                if(success)
                    launchNew(SMARTBLOX_NAME);
                else
                    showOfflineMetaNotAvailableDialog();

                return false;
            }

            @Override
            public void onDownloadProgress(Integer progress) {
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("OVERVIEW_NEW","NEW");
        // With cached META_JSON, the claim opens right away and the download listener is never
        // used.
        boolean isCachedDataAvailable = WarrantyClaimsSpecs.getInstance().checkForCachedData("META_JSON");
        if(isCachedDataAvailable) {
            launchNew(SMARTBLOX_NAME);
        }
        else {
            // The bundle carries OVERVIEW_NEW = NEW into the metadata download.
            WarrantyClaimsSpecs.getInstance().downloadMetaData((AppCompatActivity) getActivity(), bundle, listener);
        }


    }

    protected void launchNew(String SMARTBLOX_NAME) {
        String tempJsonObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_domain.json");
        String domainJsonobj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_new_domain.json");
        ServiceEntity entity = new Gson().fromJson(domainJsonobj, ServiceEntity.class);
        entity.setEntityType("Claim");
        entity.setEntityStatus("Draft");
        entity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
        entity.setEntityCategory("Payment");
        ServiceEntityRequester serviceEntityRequester = entity.getRequester();
        serviceEntityRequester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
        serviceEntityRequester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
        BusinessEntityAddress address = CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getAddresses().get(0);
        serviceEntityRequester.setAddress(address.getEntityAddress());
        entity.setRequester(serviceEntityRequester);
        String jsonDomain = new Gson().toJson(entity).toString();
        // Keys are the SB_WARRANTY meta storage name plus "_META_JSON" or "_COMP_STYLE".
        String metaJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_WARRANTY")+"_META_JSON");
        String compStyleJson = new OfflineDataHelper().getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(), "SB_WARRANTY")+"_COMP_STYLE");


            // Launch failures are printed and not rethrown.
            try {
                Intent addIntent = new Intent((AppCompatActivity) getActivity(), WarrantyClaims_template_activity.class);
                addIntent.putExtra("DOMAIN_OBJECT", jsonDomain);
                addIntent.putExtra("META_JSON", metaJson);
                addIntent.putExtra("BRANDING_JSON", compStyleJson);
                addIntent.putExtra("TEMPLATE_JSON_OBJ", tempJsonObj);
                addIntent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
                addIntent.putExtra("SB_NAME", "SB_WARRANTY");
                addIntent.putExtra("IS_NEW", true);
                addIntent.putExtra("STATUS_CODE", entity.getEntityStatus());
                getActivity().startActivity(addIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void launchGlobalSearch(final String SMARTBLOX_NAME) {
        // Without the feature nothing happens. The name is uppercased, e.g. "sb_warranty" becomes
        // "SB_WARRANTY".
        if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
            Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("selectedSmartBlock", SMARTBLOX_NAME.toUpperCase());
            bundle.putString("type_of_search", "global_search");
            intent.putExtras(bundle);
            GlobalSearchResultDisplayActivity.smartBlockToSearch = SMARTBLOX_NAME.toUpperCase();
            startActivity(intent);
        }

    }
}
