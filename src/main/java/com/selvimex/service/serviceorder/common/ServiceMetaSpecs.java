package com.selvimex.service.serviceorder.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.cache.CacheHandler;
import com.selvimex.common.ModuleSpecs;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

/**
 * The service order definition and branding (stored under SERVICE_ORDER) that the service order
 * and service quote singletons keep: a quote is edited on the service order screen.
 */
public abstract class ServiceMetaSpecs extends ModuleSpecs {

    // The service order definition (and compStyle its branding), once downloaded
    // (downloadRequiredMetaData) or found stored (isCacheAvailable).
    public MZMetaSummary serviceOrderMetaSummeryObj;

    // True when the service order definition and branding are stored; they are then kept here too.
    public boolean isCacheAvailable() {
        return loadStoredMeta(activityInstance);
    }

    // The screens opened from the inbox need the definition and branding: downloads them when
    // they are not stored yet.
    protected void loadOrDownloadMeta() {
        if (!isCacheAvailable()) {
            final AppCompatActivity activity = activityInstance;
            CacheHandler.getInstance().downloadCompleteSOMeta(activity, false, onEachAnswer(() -> loadStoredMeta(activity)));
        }
    }

    private boolean loadStoredMeta(Context context) {
        if (context == null)
            return false;
        MZMetaSummary meta = stored(context, "SERVICE_ORDER", "_META_JSON", MZMetaSummary.class);
        ComponentStyle style = stored(context, "SERVICE_ORDER", "_COMP_STYLE", ComponentStyle.class);
        if (meta == null || style == null)
            return false;
        serviceOrderMetaSummeryObj = meta;
        compStyle = style;
        return true;
    }

    // Downloads the service order definition, inbox format and branding, then tells the listener
    // whether the definition is now stored.
    public void downloadRequiredMetaData(final AppCompatActivity activity, Bundle args, final DownloadListener listener) {
        listener.onDownloadStarted();
        CacheHandler.getInstance().downloadCompleteSOMeta(activity, false, metaAnswers(listener, () -> loadStoredMeta(activity)));
    }
}
