package com.selvimex.support.meta.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GetElasticRespAsyncTask;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.support.common.SupportTypeSpecs;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.uimodel.MZMetaSummary;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Singleton holding the activity, container, drawer and support type of the meta-driven support
 * request screens; init opens the support inbox for that type.
 */
public class SupportSpecsMeta extends SupportTypeSpecs {

    private static final String FIRST_SCREEN = "com.selvimex.support.fragment.SupportInboxFragmentMeta";

    private static SupportSpecsMeta instance = new SupportSpecsMeta();

    // The support screen definition of supportTypeSrc, as stored by processRequiredMeta (branding: compStyle).
    public MZMetaSummary supportMetaSummeryObj;

    private SupportSpecsMeta() {
    }

    public static SupportSpecsMeta getInstance() {
        return instance;
    }

    public void initSupportSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, int supportType) {
        setSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList);
        setSupportType(activityInstance, supportType);
        Bundle data = new Bundle();
        data.putString("SB_NAME", supportTypeSrc);
        data.putString("sb_name", supportTypeSrc);
        boolean isStored = loadStoredMeta(activityInstance, supportTypeSrc);
        final Fragment inbox = openScreen(activityInstance, FIRST_SCREEN, data);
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
        MZMetaSummary meta = storedMeta(context, sbName);
        if (meta == null)
            return false;
        supportMetaSummeryObj = meta;
        return true;
    }
}
