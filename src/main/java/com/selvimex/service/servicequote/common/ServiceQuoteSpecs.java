package com.selvimex.service.servicequote.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.CommonUtilities;
import com.selvimex.service.serviceorder.common.ServiceMetaSpecs;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import org.json.JSONObject;

/**
 * Singleton holding the activity, container and drawer of the service quote screens; each init
 * opens the service quote inbox in the container.
 */
public class ServiceQuoteSpecs extends ServiceMetaSpecs {

    private static final String FIRST_SCREEN = "com.selvimex.service.servicequote.ServiceQuoteInboxFragment";

    private static ServiceQuoteSpecs instance = new ServiceQuoteSpecs();

    public static String SB_NAME = "SERVICE_QUOTE";

    private ServiceQuoteSpecs() {
    }

    public static ServiceQuoteSpecs getInstance() {
        return instance;
    }

    public void initServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initServiceQuoteSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        openFirstScreen(data);
    }

    // Opened from the module's overview ("Inbox"): the drawer stays as the last init left it.
    public void initNewServiceQuoteSpecs(AppCompatActivity activityInstance, int container_ID, Bundle data) {
        setSpecs(activityInstance, container_ID, null, null);
        openFirstScreen(data);
    }

    @Override
    protected void setSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        super.setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        // the quote inbox downloads its records through the order block's activity
        ServiceOrderSpecs.getInstance().activityInstance = activityInstance;
    }

    // Opens the service quote inbox in the container with the quote card format (sq_inbox_meta.json).
    private void openFirstScreen(Bundle data) {
        Bundle args = data != null ? data : new Bundle();
        args.putString("sb_name", SB_NAME);
        args.putString("entityName", "ServiceQuote");
        try {
            args.putString("LOCAL_JSON", new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activityInstance, "sq_inbox_meta.json"))
                    .getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadOrDownloadMeta();
        openScreen(activityInstance, FIRST_SCREEN, args);
    }
}
