package com.selvimex.common;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.Properties;

/**
 * Singleton holding the activity, container and drawer of the inspection / PDI form screens and
 * the tile that opened them (selectedSrc: SB_FORMS or SB_INSPECTION); init opens the inspection
 * work queue in the container.
 */
public class InspectionSpecs {

    // The work queue is made by name, so that the home screen does not need the inspection
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.pdi.fragment.WorkQueueFragmentMeta";

    private static InspectionSpecs instance = new InspectionSpecs();

    public static AppCompatActivity activityInstance = null;
    public int container_ID = 0;
    public int subContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;
    public String selectedSrc = "SB_INSPECTION";
    // The inspection summary screen definition and branding (SB_INSPECTION), once downloaded
    // (downloadRequiredMetaData) or found stored (isCacheAvailable).
    public MZMetaSummary inspectionMetaSummaryObj;
    public ComponentStyle compStyle;
    // Names the inspection screens use (asset inspection.properties: search_entity,
    // catalog_customer_type).
    public Properties entityProperties;

    private InspectionSpecs() {
    }

    public static InspectionSpecs getInstance() {
        return instance;
    }

    // parentFragment: the fragment that opens the work queue inside itself; null from home.
    public void initInspectionSpecs(Fragment parentFragment, AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout,
                                    ExpandableListView mLeftDrawerList, Bundle data, String selectedSrc) {
        InspectionSpecs.activityInstance = activityInstance;
        MainActivity.getMainActivityInstance().setActivity(activityInstance);
        this.container_ID = container_ID;
        this.subContainer_ID = container_ID;
        if (mDrawerLayout != null)
            this.mDrawerLayout = mDrawerLayout;
        if (mLeftDrawerList != null)
            this.mLeftDrawerList = mLeftDrawerList;
        this.selectedSrc = selectedSrc;
        // the queue's cards are the opened block's (SB_INSPECTION: downloaded for offline as
        // offline_sb_list.json names it), as an overview selects the block it opens, not its tile
        NavMenu block = new NavMenu();
        block.setItemSrc(selectedSrc);
        block.setItemName(CDBOfflineDataHolder.getInstance().getSelectedSBObj() != null
                ? CDBOfflineDataHolder.getInstance().getSelectedSBObj().getItemName() : null);
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(block);
        this.entityProperties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "inspection.properties");
        ActionBar actionBar = activityInstance.getSupportActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(),
                activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activityInstance.getClassLoader(), FIRST_SCREEN), inboxArgs(activityInstance, data, selectedSrc));
    }

    // The work queue lists the inspections with the inbox format of the tile's source.
    private static Bundle inboxArgs(AppCompatActivity activity, Bundle data, String selectedSrc) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", selectedSrc);
        args.putString("entityName", "InspectionForm");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activity, selectedSrc));
        return args;
    }

    // The customers with checklists to approve (drawer item "Bulk CheckList"), one row each; a
    // tapped customer's checklists open through downloadBulkCheckListInboxJson.
    public void loadBulkCheckListCustomers(AppCompatActivity activity, int container_ID) {
        InspectionSpecs.activityInstance = activity;
        MainActivity.getMainActivityInstance().setActivity(activity);
        this.container_ID = container_ID;
        this.subContainer_ID = container_ID;
        Bundle args = new Bundle();
        args.putString("sb_name", "Bulk CheckList");
        args.putString("entityName", "BulkInspectionByCustomer");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activity, "Bulk CheckList"));
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(),
                activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activity.getClassLoader(), "com.selvimex.common.BulkCheckListCustomersFragment"), args);
    }

    // The checklists of one customer (a tapped row of the bulk checklist customers), listed with
    // the inbox format of "Bulk CheckList" (entity BulkInspectionForm) so several can be approved at once.
    public void downloadBulkCheckListInboxJson(AppCompatActivity activity, String custId) {
        Bundle args = new Bundle();
        args.putString("sb_name", "Bulk CheckList");
        args.putString("entityName", "BulkInspectionForm");
        args.putString("URL", ServiceOrderSpecs.getInboxURL(activity, "Bulk CheckList"));
        args.putString("id", custId);
        NavigationHandler.getInstance().navigateToFragment(subContainer_ID != 0 ? subContainer_ID : container_ID,
                activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(),
                activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                        activity.getClassLoader(), "com.selvimex.common.BulkCheckListFragment"), args);
    }

    // True when the inspection summary definition and branding are stored; they are then kept here.
    public boolean isCacheAvailable() {
        return loadStoredMeta(activityInstance);
    }

    private boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        MZMetaSummary meta = ModuleSpecs.stored(context, "SB_INSPECTION", "_META_JSON", MZMetaSummary.class);
        ComponentStyle style = ModuleSpecs.stored(context, "SB_INSPECTION", "_COMP_STYLE", ComponentStyle.class);
        if (meta == null || style == null)
            return false;
        inspectionMetaSummaryObj = meta;
        compStyle = style;
        return true;
    }

    // Downloads the definition, inbox format and branding of SB_INSPECTION (three answers), then
    // tells the listener whether the definition is now stored.
    public void downloadRequiredMetaData(final AppCompatActivity activity, Bundle args, final DownloadListener listener) {
        listener.onDownloadStarted();
        Properties urls = CommonUtilities.getInstance().getServiceProperties(activity, "elastic_meta_urls.properties");
        String base = urls != null ? urls.getProperty("ELASTIC_BASE_URL", "") : "";
        String[] keys = {"ELASTIC_META_SERVICE_URL", "ELASTIC_INBOX_SERVICE_URL", "ELASTIC_BRANDING_URL"};
        String[] defaults = {"meta-form-metadata/metadata/_search", "meta-form-inbox/inbox/_search", "meta-form-meta-branding/meta-branding/_search"};
        ResultReceiver receiver = ModuleSpecs.metaAnswers(listener, () -> loadStoredMeta(activity));
        for (int i = 0; i < keys.length; i++) {
            String path = urls != null ? urls.getProperty(keys[i], defaults[i]) : defaults[i];
            String url = (base + path).replace("%IC%", String.valueOf(Utils.geteInstallationCode(activity)))
                    .replace("%TID%", String.valueOf(CommonUtilities.getInstance().getTenantId(activity)))
                    .replace("%SBN%", "SB_INSPECTION").replace("%FN%", "SB_INSPECTION");
            CacheHandler.getInstance().downloadSBMeta(activity, url, "SB_INSPECTION", false, receiver);
        }
    }

    public static AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public int getContainer_ID() {
        return container_ID;
    }

    // The container the work queue puts its own screens in.
    public void setSubContainer_ID(AppCompatActivity activityInstance, int subContainer_ID) {
        InspectionSpecs.activityInstance = activityInstance;
        this.subContainer_ID = subContainer_ID;
    }
}
