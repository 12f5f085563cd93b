package com.selvimex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvimex.pdi.activity.MainActivity;

/**
 * Follows the device's connection: whether it is online and whether over Wi-Fi. Syncs of the
 * inspection forms ask the user first when the connection is cellular.
 */
public class NetworkDetector {

    public static boolean isFirstTimeAppLaunch = true;
    public static boolean isOnline = false;
    public static boolean isWifi = false;
    private static BroadcastReceiver receiver;

    /** Reads the current connection and keeps following its changes; online again, the forms changed offline are synced. */
    public static void startBroadcastReceiver(Context context) {
        Context appContext = context.getApplicationContext();
        update(appContext);
        // back online after the app's first launch: the forms changed offline are sent
        if (isOnline && !isFirstTimeAppLaunch && MainActivity.getInstance() != null)
            SyncHelper.syncAll(MainActivity.getInstance(), null, "auto_sync");
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    update(ctx);
                }
            };
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        isOnline = info != null && info.isConnected();
        isWifi = isOnline && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the device is online over a cellular (not Wi-Fi) connection. */
    public static boolean isCellularNetworkNotificationRequired() {
        return isOnline && !isWifi;
    }
}
