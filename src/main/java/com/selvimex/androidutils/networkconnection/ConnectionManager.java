/*
 * Answers connectivity questions through one instance created when the class loads. Two checks
 * read the active network from ConnectivityManager. The GPS check either returns true or shows a
 * prompt that leads to the location settings. The dialog texts come from the caller's Bundle,
 * looked up first under the string held in a resource and then under a plain key, and no state is
 * kept between calls.
 */
package com.selvimex.androidutils.networkconnection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.selvimex.androidutils.R;

/**
 * Network and GPS state of the device.
 */
public class ConnectionManager {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return connectionManager;
    }

    private ConnectionManager() {
    }

    /**
     * True only when an active network exists and is connected; a null service or no active
     * network gives false.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Same test as isInternetAvailable, but the active network must also be Wi-Fi, so a connected
     * mobile network gives false even with Wi-Fi switched on.
     */
    public boolean isWifiEnabled(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * True when GPS is on. Otherwise shows the bundle's dialog (title, message, positive and
     * negative button; keyed by the DIALOG_*_KEY strings or "title"/"message"/"button_one"/
     * "button_two"), whose positive button opens the location settings, and returns false.
     */
    public boolean isGpsEnableDialog(final Activity activity, Bundle bundle) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager is treated as GPS being off, so the dialog is shown.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        String title = getText(activity, bundle, R.string.DIALOG_TITLE_KEY, "title");
        String message = getText(activity, bundle, R.string.DIALOG_MESSAGE_KEY, "message");
        String positive = getText(activity, bundle, R.string.DIALOG_BTN_POS_KEY, "button_one");
        String negative = getText(activity, bundle, R.string.DIALOG_BTN_NEG_KEY, "button_two");
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // By the time this runs the method has already returned false, so the
                        // caller must check again after the user comes back from settings.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(negative, null)
                .show();
        return false;
    }

    /**
     * The resource-named key wins: if the bundle holds a value under the string of
     * DIALOG_TITLE_KEY, "title" is ignored, and with neither key present the text is null. The
     * bundle itself must not be null.
     */
    private String getText(Context context, Bundle bundle, int keyResId, String plainKey) {
        String text = bundle.getString(context.getString(keyResId));
        return text != null ? text : bundle.getString(plainKey);
    }
}
