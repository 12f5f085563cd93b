/*
 * Stateless static helpers. The three showDialog overloads all end in the title-and-message one,
 * which shows a dialog with a single OK button and silently does nothing for a null or finishing
 * activity. connectionAvailable reuses that path to tell the user when the device is offline.
 */
package com.selvimex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selvimex.androidutils.networkconnection.ConnectionManager;

/**
 * Small helpers of the inspection (PDI) screens: message dialogs and toasts, connection check,
 * free storage, dp to pixels.
 */
public class MizeUtil {

    public static void showDialog(Activity activity, String message) {
        showDialog(activity, null, message);
    }

    /**
     * A null title gives a dialog with just the message; the OK button has no listener, so
     * pressing it only dismisses the dialog.
     */
    public static void showDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Both resource ids are resolved here, which needs the activity, so the null check must come
     * before getString.
     */
    public static void showDialog(Activity activity, int titleRes, int messageRes) {
        if (activity == null) {
            return;
        }
        showDialog(activity, activity.getString(titleRes), activity.getString(messageRes));
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Whether the device is online; when it is not, the user is told so in a dialog.
     */
    public static boolean connectionAvailable(Activity activity) {
        boolean available = ConnectionManager.getInstance().isInternetAvailable(activity);
        if (!available) {
            showDialog(activity, "No internet connection. Please try again when you are online.");
        }
        return available;
    }

    /** Free space of the app's storage, in megabytes. */
    public static double calucluateStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free blocks times block size gives bytes, divided by 1048576 for megabytes. Example:
        // 262144 blocks of 4096 bytes is 1073741824 bytes, which gives 1024.0.
        return (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales dp by the display density; for example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
