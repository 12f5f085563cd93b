package com.selvimex.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the downloads of CacheDownloadIntentService: the definitions (meta, inbox format,
 * branding) of a smart-blox, and the user's locale data (locales, labels, messages, catalogs).
 * Each download answers the given receiver; "waitingIntentCount" 0 means all are done.
 */
public class CacheHandler {

    private static CacheHandler ourInstance = new CacheHandler();

    // the downloads started for each receiver and not answered yet
    private final Map<ResultReceiver, AtomicInteger> unanswered = new WeakHashMap<>();

    public static CacheHandler getInstance() {
        return ourInstance;
    }

    private CacheHandler() {
    }

    public void downloadCompleteSOMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SERVICE_ORDER", forceDownload, receiver);
    }

    public void downloadCompleteSQMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SERVICE_QUOTE", forceDownload, receiver);
    }

    public void downloadCompleteClaimMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SB_WARRANTY", forceDownload, receiver);
    }

    public void downloadCompleteORMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SB_RETURNS", forceDownload, receiver);
    }

    public void downloadCompletePOMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "PURCHASE_ORDER", forceDownload, receiver);
    }

    public void downloadCompleteSRVCPLN_Meta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SERVICE_PLAN", forceDownload, receiver);
    }

    public void downloadCompletePRDREG_Meta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SB_REGISTRATION", forceDownload, receiver);
    }

    public void downloadCompletePRDSPMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SB_SUPPORT", forceDownload, receiver);
    }

    public void downloadCompletePRTSPMeta(Context context, boolean forceDownload, ResultReceiver receiver) {
        downloadCompleteMeta(context, "SB_PARTS_SUPPORT", forceDownload, receiver);
    }

    /**
     * Downloads the screen definition, the inbox format and the branding of sbName; the URLs
     * come from elastic_meta_urls.properties.
     */
    private void downloadCompleteMeta(Context context, String sbName, boolean forceDownload, ResultReceiver receiver) {
        Properties urls = CommonUtilities.getInstance().getServiceProperties(context, "elastic_meta_urls.properties");
        String base = urls != null ? urls.getProperty("ELASTIC_BASE_URL", "") : "";
        String[] keys = {"ELASTIC_META_SERVICE_URL", "ELASTIC_INBOX_SERVICE_URL", "ELASTIC_BRANDING_URL"};
        String[] defaults = {"meta-form-metadata/metadata/_search", "meta-form-inbox/inbox/_search", "meta-form-meta-branding/meta-branding/_search"};
        for (int i = 0; i < keys.length; i++) {
            String path = urls != null ? urls.getProperty(keys[i], defaults[i]) : defaults[i];
            downloadSBMeta(context, fillUrl(context, base + path, sbName), sbName, forceDownload, receiver);
        }
    }

    private String fillUrl(Context context, String url, String sbName) {
        Long tenantId = CommonUtilities.getInstance().getTenantId(context);
        return url.replace("%IC%", String.valueOf(Utils.geteInstallationCode(context)))
                .replace("%TID%", String.valueOf(tenantId))
                .replace("%SBN%", sbName)
                .replace("%FN%", sbName);
    }

    /** Downloads (or takes from the cache, unless forceDownload) one definition of sbName. */
    public void downloadSBMeta(Context context, String url, String sbName, boolean forceDownload, ResultReceiver receiver) {
        Bundle extras = new Bundle();
        extras.putString("REQUEST_NAME", sbName);
        extras.putString("DOWNLOAD_TYPE_NAME", "KEY_META");
        extras.putString("URL", url);
        extras.putString("sb_name", sbName);
        extras.putBoolean("FORCE_DOWNLOAD", forceDownload);
        extras.putParcelable("intent_service_listener", receiver != null ? counted(receiver) : null);
        start(context, extras);
    }

    /**
     * Counts a download of receiver as waiting before it starts, and passes the service's answers
     * on to receiver still waiting while any download started for it is unanswered: the service
     * counts a start only when it comes in, and its worker may answer the one before first.
     */
    private ResultReceiver counted(final ResultReceiver receiver) {
        final AtomicInteger unanswered = this.unanswered.computeIfAbsent(receiver, r -> new AtomicInteger());
        unanswered.incrementAndGet();
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                int waiting = resultCode == Constants.INTENT_SERVICE_RESULT_RESULT_CODE ? unanswered.decrementAndGet() : unanswered.get();
                resultData.putInt("waitingIntentCount", Math.max(waiting, resultData.getInt("waitingIntentCount")));
                receiver.send(resultCode, resultData);
            }
        };
    }

    /**
     * Downloads the user's locales, labels, messages and catalogs again for the chosen language
     * (preferences LANG_CODE and COUNTRY_CODE).
     */
    public void initializeLocalData(Context context) {
        String locale = localeBody(context);
        start(context, request("KEY_LOCALE", null));
        for (String labelType : new String[]{"labels", "messages"}) {
            Bundle extras = request("KEY_LABELS_OR_MESSAGES", locale);
            extras.putString("KEY_LABEL_TYPE", labelType);
            start(context, extras);
        }
        String catalogsJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "metacatalogs.json");
        ArrayList catalogs = catalogsJson != null ? new Gson().fromJson(catalogsJson, ArrayList.class) : new ArrayList();
        start(context, request("KEY_CATALOGS",
                new Gson().toJson(com.selvimex.androidutils.localization.LocalizationHelper.getInstance().constructCatalogs(context, catalogs))));
    }

    private String localeBody(Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("languageCode", CommonUtilities.getInstance().getPreference(context, "LANG_CODE"));
            body.put("countryCode", CommonUtilities.getInstance().getPreference(context, "COUNTRY_CODE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private Bundle request(String downloadType, String postString) {
        Bundle extras = new Bundle();
        extras.putString("REQUEST_NAME", downloadType);
        extras.putString("DOWNLOAD_TYPE_NAME", downloadType);
        // the service counts every start as waiting until it answers a listener
        extras.putParcelable("intent_service_listener", new ResultReceiver(null));
        if (postString != null) {
            extras.putString("postString", postString);
        }
        return extras;
    }

    private void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, CacheDownloadIntentService.class);
        intent.putExtras(extras);
        context.startService(intent);
    }
}
