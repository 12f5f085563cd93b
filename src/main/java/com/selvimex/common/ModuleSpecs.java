package com.selvimex.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.style.ComponentStyle;
import com.selvimex.uimodel.MZMetaSummary;

import java.util.function.BooleanSupplier;

/**
 * The activity, container and drawer a module's screens use, as its Specs singleton keeps them,
 * and the steps those singletons share.
 */
public abstract class ModuleSpecs {

    public AppCompatActivity activityInstance = null, mainActivityInstance = null;
    public int container_ID = 0;
    public int mainContainer_ID = 0;
    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;
    // The module's branding, as stored by the meta download of its SB name.
    public ComponentStyle compStyle;

    // Keeps the screen's activity, container and drawer, and leaves the shared action bar in
    // standard mode.
    protected void setSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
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

    // Opens the screen fragmentClass (made by name, so that the home screen does not need the
    // module's screens in the build) in the container; the screen reads its options from args.
    protected Fragment openScreen(AppCompatActivity activity, String fragmentClass, Bundle args) {
        Fragment screen = activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                activity.getClassLoader(), fragmentClass);
        NavigationHandler.getInstance().navigateToFragment(container_ID,
                activity.getSupportFragmentManager(),
                activity.getSupportFragmentManager().beginTransaction(), screen, args != null ? args : new Bundle());
        return screen;
    }

    // The stored <storage name of sbName><part> (_META_JSON, _COMP_STYLE ...) read as type; null
    // when not stored.
    protected static <T> T stored(Context context, String sbName, String part, Class<T> type) {
        String json = new OfflineDataHelper().getEntityFromDB(context, Utils.getInstance().getMetaStorageName(context, sbName) + part);
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, type);
    }

    // The stored screen definition of sbName, null when not stored; its stored branding, when
    // there is one, is kept in compStyle.
    protected MZMetaSummary storedMeta(Context context, String sbName) {
        ComponentStyle style = stored(context, sbName, "_COMP_STYLE", ComponentStyle.class);
        if (style != null)
            compStyle = style;
        return stored(context, sbName, "_META_JSON", MZMetaSummary.class);
    }

    // Counts the three answers of a meta download (definition, inbox format, branding) as progress,
    // then tells the listener whether the definition is now stored.
    protected static ResultReceiver metaAnswers(final DownloadListener listener, final BooleanSupplier isStored) {
        return new ResultReceiver(new Handler()) {
            int answers = 0;

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers++;
                listener.onDownloadProgress(answers * 100 / 3);
                if (answers == 3)
                    listener.onDownloadCompleted(isStored.getAsBoolean(), null);
            }
        };
    }

    // Runs load on each answer of a meta download.
    protected static ResultReceiver onEachAnswer(final Runnable load) {
        return new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                load.run();
            }
        };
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
