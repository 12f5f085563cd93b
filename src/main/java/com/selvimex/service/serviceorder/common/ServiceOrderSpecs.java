package com.selvimex.service.serviceorder.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import android.content.Context;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;

import java.util.Properties;

/**
 * Singleton holding the activity, container and drawer of the service order screens; each init
 * opens the service order inbox in the container.
 */
public class ServiceOrderSpecs extends ServiceMetaSpecs {

    private static final String FIRST_SCREEN = "com.selvimex.service.serviceorder.ServiceOrderInboxFragment";

    private static ServiceOrderSpecs instance = new ServiceOrderSpecs();

    public static String SB_NAME = "SERVICE_ORDER";

    private ServiceOrderSpecs() {
    }

    public static ServiceOrderSpecs getInstance() {
        return instance;
    }

    public void initServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initServiceOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openFirstScreen(data);
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewServiceOrderSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        setSpecs(activityInstance, container_ID, null, null);
        openFirstScreen(data);
    }

    // Opens the service order inbox in the container; the screen reads its options from the bundle,
    // and its card format from the inbox definition of SB_NAME (sb_name + URL).
    private void openFirstScreen(Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", "ServiceOrder");
        args.putString("URL", getInboxURL(activityInstance, SB_NAME));
        loadOrDownloadMeta();
        openScreen(activityInstance, FIRST_SCREEN, args);
    }

    // The inbox definition's URL of a module (elastic_meta_urls.properties, %IC%/%TID%/%SBN% filled).
    public static String getInboxURL(Context context, String sbName) {
        Properties urls = CommonUtilities.getInstance().getServiceProperties(context, "elastic_meta_urls.properties");
        String base = urls != null ? urls.getProperty("ELASTIC_BASE_URL", "") : "";
        String path = urls != null ? urls.getProperty("ELASTIC_INBOX_SERVICE_URL", "meta-form-inbox/inbox/_search") : "meta-form-inbox/inbox/_search";
        return (base + path).replace("%IC%", String.valueOf(Utils.geteInstallationCode(context)))
                .replace("%TID%", String.valueOf(CommonUtilities.getInstance().getTenantId(context)))
                .replace("%SBN%", sbName);
    }

    // Sets only the activity and container, for screens opened from the service overview.
    public void initCommonSOSpecs(AppCompatActivity activityInstance, int container_ID) {
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        this.container_ID = container_ID;
        this.mainContainer_ID = container_ID;
    }

    // The customers with PMS tickets (overview "PMSTickets"), one row each (PMSTicketsByCustomer, its
    // SDE / TECH form for those users), shown with the card of the Bulk CheckList customers.
    public void loadPMSTicketsCustomers(AppCompatActivity activity) {
        String group = Utils.getInstance().getGroupName(activity, "SB_INSPECTION");
        Bundle args = new Bundle();
        args.putString("sb_name", "Bulk CheckList");
        args.putString("entityName", (group.equals("SDE") ? "SDE" : group.equals("technician") ? "TECH" : "") + "PMSTicketsByCustomer");
        args.putString("URL", getInboxURL(activity, "Bulk CheckList"));
        openScreen(activity, "com.selvimex.service.serviceorder.PMSTicketsCustomerFragment", args);
    }

    // The PMS tickets of one branch (a tapped customer), listed with their inbox format.
    public void downloadPMSTicketsInboxJson(AppCompatActivity activity, String branchCode) {
        Bundle args = new Bundle();
        args.putString("sb_name", "PMSTickets");
        args.putString("entityName", "PMSTickets");
        args.putString("URL", getInboxURL(activity, "PMSTickets"));
        args.putString("id", branchCode);
        openScreen(activity, "com.selvimex.service.serviceorder.PMSTicketsInboxFragment", args);
    }
}
