/*
 * Drives the status-bar notification for a download run by a Service under a single notification
 * id. notifySaveStarted installs an indeterminate, ongoing notification and makes the service
 * foreground. updateProgress and updateText modify whichever builder the last notify call
 * installed and repost it under the same id. notifyFinished and notifyFailure replace the builder
 * with a final, non-ongoing notification.
 */
package com.selvimex.androidutils.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.selvimex.androidutils.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper{

    /**
     * Every post and the foreground call use this id, so each update replaces the previous
     * notification instead of adding one.
     */
    private int NOTIFICATION_ID = -1;

    private Service context;
    private boolean hasCancelAllAction;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    Bitmap notificationIcon;
    public NotificationHelper(DownloadService context, String ticker, int id) {
        this.hasCancelAllAction = false;
        this.context = context;
        this.NOTIFICATION_ID = id;

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Notification object creating...NOTIFICATION_ID "+NOTIFICATION_ID);
        builder = new Notification.Builder(context);

    }

    /**
     * Opens an HTTP connection to src and decodes the response body as a bitmap. It returns null
     * on an IO error, and BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            System.out.println("geting ICON----...");
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    public void notifySaveStarted() {

        this.builder = new Notification.Builder(context);
        this.builder.setTicker("Saving page...")
                .setContentTitle("Saving page...")
                .setContentText("Save in progress")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 1, true)
                .setOnlyAlertOnce(true)
                .setOngoing(true);


        // Putting the service in the foreground uses this notification as its persistent status
        // entry.
        context.startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Maps to setProgress(max, progress, indeterminate): with total 200 and percentage 50 the bar
     * is a quarter full.
     */
    public void updateProgress(int percentage, int total, boolean indeterminate) {
        builder.setProgress(total, percentage, indeterminate);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void updateText(String title, String text, int percentage) {
        if (title != null)
            builder.setContentTitle(title);
        if (text != null) {
            builder.setContentText(text);

        }
        // The value is shown as the notification's number, not as progress.
        builder.setNumber(percentage);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void notifyFinished(String savedFileName) {
        this.builder = new Notification.Builder(context);
        this.builder
                .setTicker("Save completed: " + savedFileName)
                .setContentTitle("Download Finished")
                .setContentText(savedFileName)
                .setSmallIcon(R.drawable.save)
                .setProgress(0, 0, false)
                .setOnlyAlertOnce(false)
                .setOngoing(false);
        Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.save)).getBitmap();
        builder.setLargeIcon(icon);
        // Stopping the foreground state with true removes its notification first, so the finished
        // notification posted next stays.
        context.stopForeground(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }




    public void notifyFailure(String url) {
        Log.w("NotificationHandler", "notifyFailure called");
        this.builder = new Notification.Builder(context);
        this.builder.setTicker("Error, page not saved: " + url)
                .setContentTitle("Error, while downloading web page")
                .setContentText(url)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setSmallIcon(android.R.drawable.stat_sys_warning);
        // Passing false keeps the current notification while leaving the foreground state, and the
        // failure notice then replaces it under the same id.
        context.stopForeground(false);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
