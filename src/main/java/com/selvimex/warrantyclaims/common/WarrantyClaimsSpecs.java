package com.selvimex.warrantyclaims.common;

import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.common.ModuleSpecs;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

/**
 * Singleton holding the activity, container and drawer of the warranty claim screens. initSpecs
 * opens the claims overview with FEATURE_OVERVIEW, else the claims inbox; initNewSpecs opens the inbox.
 */
public class WarrantyClaimsSpecs extends ModuleSpecs {

    private static final String FIRST_SCREEN = "com.selvimex.warrantyclaims.fragment.WarrantyClaimsInboxFragment";

    private static WarrantyClaimsSpecs instance = new WarrantyClaimsSpecs();

    public static String SB_NAME = "SB_WARRANTY";

    // The claim screen definition, as stored by the meta download of SB_NAME (branding: compStyle).
    public MZMetaSummary warrantySummaryMetaObj;

    private WarrantyClaimsSpecs() {
    }

    public static WarrantyClaimsSpecs getInstance() {
        return instance;
    }

    public void initSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        if (AccessControlManager.getInstance().isFeatureIncluded(activityInstance, "FEATURE_OVERVIEW")) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_smartBlox_src", SB_NAME);
            openScreen(activityInstance, "com.selvimex.warrantyclaims.fragment.WarrantyOverviewFragment", bundle);
        } else {
            openFirstScreen(null);
        }
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        setSpecs(activityInstance, container_ID, null, null);
        openFirstScreen(data);
    }

    // Opens the warranty claims inbox in the container; the screen reads its options from the bundle,
    // and its card format from the inbox definition of SB_NAME (sb_name + URL).
    private void openFirstScreen(Bundle data) {
        if (data == null)
            data = new Bundle();
        data.putString("sb_name", SB_NAME);
        data.putString("entityName", "Claim");
        data.putString("URL", ServiceOrderSpecs.getInboxURL(activityInstance, SB_NAME));
        loadStoredMeta(activityInstance);
        openScreen(activityInstance, FIRST_SCREEN, data);
    }

    // True when the stored <storage name of SB_NAME>_<storageModule> (META_JSON, COMP_STYLE ...) is
    // not empty; the definition and branding are then kept here too.
    public boolean checkForCachedData(String storageModule) {
        if (activityInstance == null)
            return false;
        String value = new OfflineDataHelper().getEntityFromDB(activityInstance, Utils.getInstance().getMetaStorageName(activityInstance, SB_NAME) + "_" + storageModule);
        if (value == null || value.isEmpty())
            return false;
        loadStoredMeta(activityInstance);
        return true;
    }

    private boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        MZMetaSummary meta = storedMeta(context, SB_NAME);
        if (meta != null)
            warrantySummaryMetaObj = meta;
        return meta != null;
    }

    // Downloads the definition, inbox format and branding of claims, then tells the listener
    // whether the definition is now stored.
    public void downloadMetaData(final AppCompatActivity activity, Bundle args, final DownloadListener listener) {
        listener.onDownloadStarted();
        CacheHandler.getInstance().downloadCompleteClaimMeta(activity, false, metaAnswers(listener, () -> loadStoredMeta(activity)));
    }
}
