package com.selvimex.support.meta.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import android.graphics.Typeface;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GetElasticRespAsyncTask;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Singleton holding the activity, container, drawer and support type of the meta-driven support
 * request screens; init opens the support inbox for that type.
 */
public class SupportSpecsMeta {

    // The first screen is made by name, so that the home screen does not need this block's
    // screens in the build to show its tile.
    private static final String FIRST_SCREEN = "com.selvimex.support.fragment.SupportInboxFragmentMeta";

    private static SupportSpecsMeta instance = new SupportSpecsMeta();

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;

    // 0 = product support (SB_SUPPORT), 1 = parts support (SB_PARTS_SUPPORT).
    public int supportType = 0;
    public String supportTypeSrc = "SB_SUPPORT";
    public Properties support_entities_properties;
    public Properties support_service_properties;
    public Typeface typeFace;

    // The support screen definition and branding of supportTypeSrc, as stored by processRequiredMeta.
    public MZMetaSummary supportMetaSummeryObj;
    public ComponentStyle compStyle;

    private SupportSpecsMeta() {
    }

    public static SupportSpecsMeta getInstance() {
        return instance;
    }

    public void initSupportSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, int supportType) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        this.supportType = supportType;
        this.supportTypeSrc = supportType == 1 ? "SB_PARTS_SUPPORT" : "SB_SUPPORT";
        this.typeFace = Typeface.createFromAsset(activityInstance.getAssets(), "fonts/ccmize.ttf");
        this.support_entities_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "entity_names.properties");
        this.support_service_properties = CommonUtilities.getInstance().getServiceProperties(activityInstance, "support_services.properties");
        Bundle data = new Bundle();
        data.putString("SB_NAME", supportTypeSrc);
        data.putString("sb_name", supportTypeSrc);
        boolean isStored = loadStoredMeta(activityInstance, supportTypeSrc);
        final Fragment inbox = openFirstScreen(data);
        // The inbox reads its card format from the stored definitions: when they are not stored
        // yet, they are fetched and handed to the inbox as its own download would.
        if (!isStored) {
            processRequiredMeta(new DownloadListener() {
                public void onDownloadStarted() {
                }

                public void onDownloadProgress(Integer progress) {
                }

                public boolean onDownloadCompleted(boolean isAvailable, Object result) {
                    String inboxJson = new OfflineDataHelper().getEntityFromDB(activityInstance,
                            Utils.getInstance().getMetaStorageName(activityInstance, supportTypeSrc) + "_INBOX_JSON");
                    // An inbox whose view is made after this reads the stored format itself.
                    if (inbox instanceof MZInboxFragment && inbox.getView() != null && ((MZInboxFragment) inbox).mzInboxListView == null
                            && inboxJson != null && !inboxJson.isEmpty()) {
                        ((MZInboxFragment) inbox).isInboxLoaded = true;
                        ((MZInboxFragment) inbox).strMetaFromDb = inboxJson;
                        ((MZInboxFragment) inbox).loadInboxMeta(inboxJson);
                    }
                    return isAvailable;
                }
            }, supportTypeSrc);
        }
    }

    // The entity category of the support type: "PartsSupport" for SB_PARTS_SUPPORT, else "ProductSupport".
    public String getSupportType() {
        return "SB_PARTS_SUPPORT".equalsIgnoreCase(supportTypeSrc) ? "PartsSupport" : "ProductSupport";
    }

    /**
     * Makes the inbox format, screen definition and branding of sbName available: the stored
     * ones, else (online) those of the Elastic definitions (service_order.properties URLs), stored
     * under the same names as the meta cache. Tells the listener whether the definition is there.
     */
    public void processRequiredMeta(final DownloadListener listener, final String sbName) {
        final AppCompatActivity activity = activityInstance;
        listener.onDownloadStarted();
        if (loadStoredMeta(activity, sbName) || !ConnectionManager.getInstance().isInternetAvailable(activity)) {
            listener.onDownloadCompleted(loadStoredMeta(activity, sbName), null);
            return;
        }
        Properties urls = CommonUtilities.getInstance().getServiceProperties(activity, "service_order.properties");
        String base = urls.getProperty("ELASTIC_BASE_URL", "").trim();
        String searchName = "SB_PARTS_SUPPORT".equalsIgnoreCase(sbName) ? "PartSupport" : "ProductSupport";
        final String[] keys = {"ELASTIC_INBOX_SERVICE_URL", "ELASTIC_META_SERVICE_URL", "ELASTIC_BRANDING_URL"};
        final int[] answers = {0};
        for (final String key : keys) {
            String url = base + urls.getProperty(key, "").trim()
                    .replace("%IC%", String.valueOf(Utils.geteInstallationCode(activity)))
                    .replace("%TID%", String.valueOf(CommonUtilities.getInstance().getTenantId(activity)))
                    .replace("%SBN%", searchName)
                    .replace("%FN%", CommonUtilities.getInstance().getGroupName(activity));
            new GetElasticRespAsyncTask(activity, false, null) {
                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    saveMeta(activity, sbName, key, response);
                    listener.onDownloadProgress(++answers[0] * 100 / keys.length);
                    if (answers[0] == keys.length)
                        listener.onDownloadCompleted(loadStoredMeta(activity, sbName), null);
                }
            }.execute(url, "");
        }
    }

    // Stores the first hit of one definition answer (inbox format, definition parts or branding).
    private void saveMeta(AppCompatActivity activity, String sbName, String key, String response) {
        try {
            JSONObject hits = new JSONObject(response).getJSONObject("hits");
            if (hits.optInt("total", -1) <= 0)
                return;
            JSONObject source = hits.getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
            String prefix = Utils.getInstance().getMetaStorageName(activity, sbName);
            OfflineDataHelper helper = new OfflineDataHelper();
            if (key.equals("ELASTIC_INBOX_SERVICE_URL")) {
                helper.saveOrUpdateEntityToDB(activity, prefix + "_INBOX_JSON", source.toString());
            } else if (key.equals("ELASTIC_BRANDING_URL")) {
                helper.saveOrUpdateEntityToDB(activity, prefix + "_COMP_STYLE", source.toString());
                helper.saveOrUpdateEntityToDB(activity, prefix + "_BRANDING_JSON", source.toString());
            } else {
                String[][] parts = {{"meta-json", "_META_JSON"}, {"catalog-defn", "_CATALOG_DEFN"}, {"lookup-defn", "_LOOKUP_DEFN"},
                        {"multilookup-defn", "_MULTI_LOOKUP_DEFN"}, {"genericSearch-defn", "_GEN_SEARCH_DEFN"}};
                for (String[] part : parts) {
                    if (source.has(part[0]))
                        helper.saveOrUpdateEntityToDB(activity, prefix + part[1], source.getJSONObject(part[0]).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True when the definition of sbName is stored; it and the branding are then kept here.
    private boolean loadStoredMeta(Context context, String sbName) {
        if (context == null)
            return false;
        OfflineDataHelper helper = new OfflineDataHelper();
        String meta = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, sbName) + "_META_JSON");
        String style = helper.getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, sbName) + "_COMP_STYLE");
        if (style != null && !style.isEmpty())
            compStyle = new Gson().fromJson(style, ComponentStyle.class);
        if (meta == null || meta.isEmpty())
            return false;
        supportMetaSummeryObj = new Gson().fromJson(meta, MZMetaSummary.class);
        return true;
    }

    // Keeps the screen's activity, container and drawer, and leaves the shared action bar in
    // standard mode.
    private void setSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        this.container_ID = container_ID;
        this.mainContainer_ID = container_ID;
        this.activityInstance = activityInstance;
        this.mainActivityInstance = activityInstance;
        if (mDrawerLayout != null)
            this.mDrawerLayout = mDrawerLayout;
        if (mLeftDrawerList != null)
            this.mLeftDrawerList = mLeftDrawerList;
        ActionBar actionBar = activityInstance.getSupportActionBar();
        if (actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    // Opens the support inbox in the container; the screen reads its options from the bundle.
    private Fragment openFirstScreen(Bundle data) {
        Fragment inbox = activityInstance.getSupportFragmentManager().getFragmentFactory().instantiate(
                activityInstance.getClassLoader(), FIRST_SCREEN);
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activityInstance.getSupportFragmentManager(),
                activityInstance.getSupportFragmentManager().beginTransaction(), inbox, data != null ? data : new Bundle());
        return inbox;
    }

    public AppCompatActivity getActivityInstance() {
        return activityInstance;
    }

    public AppCompatActivity getMainActivityInstance() {
        return mainActivityInstance;
    }

    public int getContainerID() {
        return container_ID;
    }

    public int getContainer_ID() {
        return container_ID;
    }

    public int getMainContainer_ID() {
        return mainContainer_ID;
    }
}
