/*
 * Gathers helper routines for an Android app: dialogs, a Basic Authentication value built from
 * asset properties, email checks, foreground detection, a background HTTP fetch with a progress
 * dialog, bitmap letterboxing, notifications, alarms, and menu-option gating driven by a JSON
 * config plus the user's roles. Callers use one eagerly created instance, so the activity and
 * progress dialog stored by getJSONFromURL are shared by everyone, and the static authProperties
 * object is reloaded by both getBasicAuthenticationEncoding overloads. The three metadata loaders
 * fetch a search response, take the first hit's _source and store it, or parts of it, offline
 * under keys from getMetaStorageName. That method builds on getCouchDBName and getFormatedString.
 * getGroupName picks a user group by running role checks in a fixed order, where each later match
 * overwrites the earlier one.
 */
package com.selvimex.androidutils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GetElasticRespAsyncTask;
import com.selvimex.common.MZInboxDatabaseHelper;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.networkmanager.CXCloudSelectedInstance;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.web.MizeAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import models.UserSessionInfo;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Constants puts that interface's constants in scope here without qualification.
 */
public class Utils implements Constants {

    /**
     * Created when the class loads. With the private constructor, this is the only instance, so
     * instance fields such as activityInstance and prgDialog are shared by every caller of
     * getInstance.
     */
    private static Utils ourInstance = new Utils();

    private MZInboxDatabaseHelper dbHelper;

    public static Utils getInstance() {
        return ourInstance;
    }


    private Utils() {
    }

    /**
     * Creates help view in the dialog
     * @param activity
     * @param helpText
     */
    public static void showHelpDialog(final AppCompatActivity activity, final String helpText) {

        // Create typeFace for different fonts
        Typeface ccicon = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");

        // Build the dialog
        final Dialog dialog = new Dialog(activity);
        // A window feature must be requested before content is set, so this call has to stay ahead
        // of setContentView or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The layout must contain views with ids dialogHelpIcon and dialogHelpText; if either is
        // missing, findViewById returns null and the calls that follow throw NullPointerException.
        dialog.setContentView(R.layout.custom_dialog);

        TextView help_popup_icon = (TextView) dialog.findViewById(R.id.dialogHelpIcon);
        // The icon view is drawn with the font loaded from the app's assets rather than the
        // default typeface.
        help_popup_icon.setTypeface(ccicon);

        ((TextView)dialog.findViewById(R.id.dialogHelpText)).setText(helpText);
        // A transparent window background hides the default dialog frame, so only what the custom
        // layout draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shared by both overloads. Properties.load adds to the entries already present, so keys from
     * a file loaded earlier stay in the table, and a key absent from the current file can still
     * return a value from an earlier load.
     */
    static Properties authProperties = new Properties();

    /**
     * Retrieve Basic Authentication encoding from properties file
     *
     * @return
     */
    public static String getBasicAuthenticationEncoding(AppCompatActivity activityContext, String propFilename, String propertyLabel, String propertyUrl) {
        // Reads two values from the named asset properties file, joins them as "user:password" and
        // Base64-encodes the bytes. For example, username "a" and password "b" become "a:b", which
        // encodes to "YTpi".
        String userPassString = "";
        String baString = null;
        String username = "";
        String password = "";
        try {
            InputStream propStream = activityContext.getAssets().open(propFilename);
            try {
                authProperties.load(propStream);
            } finally {
                // Closing in finally releases the asset stream even when load throws partway
                // through.
                propStream.close();
            }
            // getProperty returns null for an absent key, and string concatenation then writes the
            // text "null" into the pair.
            username = authProperties.getProperty(propertyLabel);
            password = authProperties.getProperty(propertyUrl);
        } catch (IOException e) {
            Log.e("ERROR", "Failed to load auth properties : '" + propFilename + "' not found.");
            Log.e("ERROR", e.getMessage());
        }

        userPassString = username + ":" + password;
        // getBytes uses the platform default charset, UTF-8 on Android. encodeBase64 without
        // chunking returns a single line with no line breaks.
        baString = new String(Base64.encodeBase64(userPassString.getBytes()));
        return baString;
    }


    /**
     * Retrieve Basic Authentication encoding from properties file
     *
     * @return
     */
    public static String getBasicAuthenticationEncoding(Context activityContext, String propFilename, String propertyLabel, String propertyUrl) {
        // Same steps as the AppCompatActivity overload, but it accepts any Context, such as a
        // service or application context. It also reloads the shared authProperties table.
        String userPassString = "";
        String baString = null;
        String username = "";
        String password = "";
        try {
            InputStream propStream = activityContext.getAssets().open(propFilename);
            try {
                authProperties.load(propStream);
            } finally {
                propStream.close();
            }
            username = authProperties.getProperty(propertyLabel);
            password = authProperties.getProperty(propertyUrl);
        } catch (IOException e) {
            Log.e("ERROR", "Failed to load auth properties : '" + propFilename + "' not found.");
            Log.e("ERROR", e.getMessage());
        }

        userPassString = username + ":" + password;
        baString = new String(Base64.encodeBase64(userPassString.getBytes()));
        return baString;
    }

    /**
     * Extracting Installation code from property file according to the environment
     *
     * @return
     */
    public static String geteInstallationCode(Context activityContext) {
        String installationCode;
        // Reading the property first gives the variable a value even when the lookup below throws,
        // because that exception is swallowed.
        installationCode = CommonUtilities.getInstance().getPropertyValueFromProperties(activityContext, "baseurl.properties", "installation_code");

        try {
            // A selected installation code, when set, takes priority over the value from
            // baseurl.properties.
            if(CXCloudSelectedInstance.getInstance().getSelectedInstallationCode()!=null){
                installationCode = CXCloudSelectedInstance.getInstance().getSelectedInstallationCode();
            }
            else{
                installationCode = CommonUtilities.getInstance().getPropertyValueFromProperties(activityContext,"baseurl.properties","installation_code");
            }
        } catch (Exception e) {
        }



        // "dev" and "test" are matched ignoring case and surrounding spaces, and become "ccdev"
        // and "cctest". Any other value is returned as found, without trimming. If the code is
        // null at this point, trim throws NullPointerException.
        if (installationCode.trim().equalsIgnoreCase("dev")) {
            installationCode = "ccdev";
        } else if (installationCode.trim().equalsIgnoreCase("test")) {
            installationCode = "cctest";
        }
        return installationCode;

    }

    /**
     * Text comes from the bundle keys "title", "message" and "button_one". The negative button is
     * always labelled "Cancel". The dialog is built and shown on each call, so this must run on
     * the main thread.
     */
    public void showSettingsAlert(final AppCompatActivity mContext,Bundle settingsData) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle(settingsData.getString("title"));

        // Setting Dialog Message
        alertDialog
                .setMessage(settingsData.getString("message"));

        // On pressing Settings button
        alertDialog.setPositiveButton(settingsData.getString("button_one"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings screen. Starting it from the activity
                // means no FLAG_ACTIVITY_NEW_TASK is needed.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * The single-argument Resources.getColor ignores the theme and returns the packed ARGB int for
     * the color resource.
     */
    public int getColor(Context ctx, int id) {
        return ctx.getResources().getColor(id);
    }


    public boolean isValidEmail(CharSequence target) {
        // matches() requires the whole sequence to fit the platform email pattern, so surrounding
        // spaces make it fail.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isValidEmail(final String emails) {

        String[] emailArray = null;
        if(emails!=null && !emails.trim().isEmpty()){
            emailArray =  emails.split(",");
        }
        boolean flag = false;
        if (emailArray!=null && emailArray.length>0) {
            flag = true;
            for(String email: emailArray){
                // Once an entry fails, flag stays false; the loop does not stop early, so every
                // entry is still tested.
                if(!Patterns.EMAIL_ADDRESS.matcher(email.trim().replace("\n","")).matches()){
                    flag = false;
                }
            }
        }
        return flag;
    }

    public boolean isValidEmails(final String emails) {

        String email = null;
        if(emails!=null && !emails.trim().isEmpty()){
            email =  emails;
        }
        boolean flag = false;
        if (email!=null) {
            if(Patterns.EMAIL_ADDRESS.matcher(email.trim().replace("\n","")).matches()){
                    flag = true;
            }

        }
        return flag;
    }


    /**
     * Check whether the app comes foreground or background
     *
     * @param context Application context
     * @return True if foreground, False if background
     */
    public boolean isAppInForeground(final Context context){
        // execute starts the check on a worker thread, and get() blocks the caller until it
        // returns. AsyncTask.execute is meant to be called from the main thread, so the main
        // thread waits for the whole check. Any failure, including an interrupted wait, is printed
        // and gives false.
        boolean foreground = false;
        try {
            ForegroundCheckTask foreGroundChecker = new ForegroundCheckTask();
            foreground = foreGroundChecker.execute(context).get();
        } catch (Exception e) {
            System.out.println("Error in finding whether the App is in Foreground: "+e);
        }
        return foreground;
    }

    /**
     * As a non-static inner class, each task holds a reference to the enclosing Utils instance.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // The application context gives the package name and system service independent of the
            // activity or component passed in.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);

        }

        private boolean isAppOnForeground(Context context) {

            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            boolean isInForeground = false;
            // From API 21 onward, getRunningTasks only reports the caller's own tasks, so newer
            // releases check running processes instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                        .getRunningAppProcesses();
                if (appProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // Any process at foreground importance whose package list contains this
                        // app's package sets the result. The loops keep going after a match, but
                        // the result cannot go back to false.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : appProcess.pkgList) {
                                if (activeProcess.equals(context.getPackageName())) {
                                    isInForeground = true;
                                }
                            }
                        }
                    }
                }

            } else {

                // On older releases only the topmost task is fetched, and its top activity's
                // package is compared with this app's. get(0) assumes at least one task is
                // returned.
                List<ActivityManager.RunningTaskInfo> struct = activityManager.getRunningTasks(1);
                if(struct.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    isInForeground = true;
                }
            }
            return isInForeground;
        }

    }

    /**
     * To uninstall the app from user device
     *
     * @param context
     * @param appPackage
     */
    public void unInstallApp(Context context, String appPackage) {
        // ACTION_DELETE expects a "package:" URI and shows the system's uninstall confirmation. A
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, or startActivity
        // throws.
        Uri packageUri = Uri.parse("package:" + appPackage);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(uninstallIntent);
    }

    /**
     * To show attachment size warning message to user
     *
     * @param activity
     * @param fileSize
     */
    public void showAttachmentSizeWarning(AppCompatActivity activity, float fileSize){
        // The size is only reported, never compared with the 50MB limit; the caller decides when
        // to warn. A size of 52.5 prints as "52.5MB".
        AlertDialog infoDialog = CommonUtilities.getInstance().getDialog(activity,"Info");
        infoDialog.setMessage("File size should not exceed 50MB. Current file Size is "+fileSize+"MB");
        infoDialog.show();
    }

    /**
     * Overwritten on every getJSONFromURL call. Because the instance is shared, these fields
     * always hold the latest caller's activity and dialog.
     */
    AppCompatActivity activityInstance = null;
    ProgressDialog prgDialog = null;
    String server_response = null;

    /**
     * Fetches urlStr and passes the body to the listener on the main thread. A non-200 status, a
     * malformed URL or an I/O error delivers null. The activity is kept in a field of the shared
     * instance; each call keeps its own dialog and result.
     */
    public void getJSONFromURL(final AppCompatActivity activityInstance, final String urlStr, final JSONTaskListener taskCompletedListener, final boolean showProgressDialog) {
        this.activityInstance = activityInstance;
        // A new dialog is built on every call, even when showProgressDialog is false and it will
        // never be shown.
        prgDialog = configurePrgDialog(this.activityInstance);
        final ProgressDialog taskDialog = prgDialog;
        // A one-element array lets the anonymous task write its result while the local reference
        // stays final.
        final String[] taskResponse = new String[1];
        AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                URL url;
                try {
                    url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request with HttpURLConnection's defaults; no
                    // method, headers or timeouts are set here.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        taskResponse[0] = readStream(urlConnection.getInputStream());
                        // readStream returns an empty string rather than null, so logging here
                        // never receives null.
                        Log.v("JSON from SERVER", taskResponse[0]);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so the result slot
                // is cleared before any network work begins.
                taskResponse[0] = null;

                // flag value to determine whether to show the ProgressDialog while Network Operation
                if(showProgressDialog)
                {
                    if (taskDialog != null)
                        taskDialog.show();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Dismisses only a dialog this task could have shown, and only while it is still
                // on screen.
                if ((showProgressDialog) && (taskDialog != null) && (taskDialog.isShowing())) {
                    taskDialog.dismiss();
                }

                // Runs on the main thread. The listener receives null on any failure, so it has to
                // handle that case.
                taskCompletedListener.OnTaskCompleted(taskResponse[0]);
            }
        };

        // Runs on MizeAsyncTask.THREAD_POOL rather than AsyncTask's default serial executor.
        at.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /**
     * Appends each line without its line break, so a body of "a\nb" comes back as "ab". If an
     * IOException occurs mid-read, the text read so far is returned. Closing the reader also
     * closes the underlying stream.
     */
    private String readStream(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is));

            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the localized "loading" text when one is loaded, otherwise R.string.msg_loading.
     * Setting it non-cancelable keeps the back key from dismissing it, so only onPostExecute
     * removes it.
     */
    private ProgressDialog configurePrgDialog(AppCompatActivity activityInstance) {
        String localised_loadingplswait_text = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
        ProgressDialog pDialog = new ProgressDialog(activityInstance);

        if(localised_loadingplswait_text == null)
            pDialog.setMessage(activityInstance.getResources().getString(R.string.msg_loading));
        else
            pDialog.setMessage(localised_loadingplswait_text);

        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        return pDialog;
    }

    /**
     *  Method to get the Intent properties such as Android Package Name, Description etc.,
     * @param activityInstance
     * @param key
     * @return
     */
    public String getIntentProperty(final AppCompatActivity activityInstance, final String key) {
        // Loads the "intent" properties through ServiceManager and returns the value for key. The
        // result is null when the stream, the properties or the key is absent. Exceptions are
        // printed, and any other Throwable is swallowed, in both cases giving null.
        try {
            Properties servicesProperties = null;
            InputStream servicesFileStream;
            String propertyValue = null;
            try{
                servicesFileStream = ServiceManager.getInstance().loadPropertiesFile(activityInstance, "intent");
                if (servicesFileStream != null){
                    servicesProperties = ServiceManager.getInstance().getServiceProperties(servicesFileStream);
                    if (servicesProperties != null) {
                        propertyValue = servicesProperties.getProperty(key);
                    }
                }
                return propertyValue;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
        }

        return null;
    }

    // Scales the image into a targetWidth x targetHeight bitmap, keeping its ratio and centering it
    public static Bitmap scalePreserveRatio(Bitmap realImage, int targetWidth, int targetHeight) {

        // With a non-positive target or a null image, the input object itself is returned, without
        // scaling or padding.
        if (targetHeight <= 0 || targetWidth <= 0 || realImage == null) return realImage;

        int firstBitmapWidth = realImage.getWidth();
        int firstBitmapHeight = realImage.getHeight();

        // Example: a 400x200 image into 100x100 gives widthFactor 0.25 and heightFactor 0.5.
        // Fitting by width gives 100x50, which fits, so it is kept. A 200x400 image fits by width
        // to 100x200, which is too tall, so heightFactor 0.25 gives 50x100.
        float widthFactor = ((float) targetWidth) / firstBitmapWidth;
        float heightFactor = ((float) targetHeight) / firstBitmapHeight;

        // Flooring keeps each scaled side at or below the target. Width-fit is tried first.
        int scaledWidth = (int) Math.floor(firstBitmapWidth * widthFactor);
        int scaledHeight = (int) Math.floor(widthFactor * firstBitmapHeight);

        // If width-fit overflows either side, the image is fitted by height instead, so the longer
        // relative side touches the target edge.
        if (scaledWidth > targetWidth || scaledHeight > targetHeight) {
            scaledWidth = (int) Math.floor(firstBitmapWidth * heightFactor);
            scaledHeight = (int) Math.floor(firstBitmapHeight * heightFactor);
        }

        // Passing true applies filtering while scaling, which smooths the resized pixels.
        Bitmap firstStageBitmap = Bitmap.createScaledBitmap(realImage, scaledWidth, scaledHeight, true);


        // Create an empty bitmap backed by an ARGB-8888 buffer of the target size
        Bitmap background = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        // Create a canvas that wraps the bitmap
        Canvas canvas = new Canvas(background);
        Paint mPaint = new Paint();
        // The padding areas around the image remain fully transparent in the returned bitmap.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.FILL);

        // Draw the background first, before anything else
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        // Width and height ratios of inner bitmap
        float firstRatio = (float) scaledWidth / scaledHeight;
        // Comparing aspect ratios decides which side carries the padding.
        float desRatio = (float) targetWidth / targetHeight;

        float paddingHeight = 0, paddingWidth = 0;

        // A relatively wider image spans the full width, so it is centered vertically. For 400x200
        // into 100x100, the image is 100x50, paddingHeight is 25, and it is drawn at (0, 25). For
        // 200x400, it is 50x100, paddingWidth is 25, and it is drawn at (25, 0).
        if (firstRatio >= desRatio) {
            paddingHeight = (targetHeight - scaledHeight) / 2.0f;
        } else {
            paddingWidth = (targetWidth - scaledWidth) / 2.0f;
        }

        // Draw inner bitmap image over the background with padding
        canvas.drawBitmap(firstStageBitmap, paddingWidth, paddingHeight, null);

        // Return final bitmap image
        return background;
    }

    /**
     * Builds a notification that opens pIntent when tapped and disappears after the tap.
     */
    public void createNotification(Context mContext, PendingIntent pIntent, int smallIcon, String title, String msg) {
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mcBuilder = new NotificationCompat.Builder(mContext);
        mcBuilder.setAutoCancel(true);
        mcBuilder.setContentIntent(pIntent);
        mcBuilder.setSmallIcon(smallIcon);
        mcBuilder.setContentTitle(title);
        mcBuilder.setContentText(msg);
        // Every notification from this method uses the same ID, so each call replaces the previous
        // one instead of adding another.
        int NOTIFICATION_ID = 100;
        mNotifyMgr.notify(NOTIFICATION_ID, mcBuilder.build());
    }

    public void setAlarm(Context mContext, long alarmDateMs, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device. From API
        // 19 the system may defer delivery. Setting an alarm with an equal PendingIntent replaces
        // the earlier one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDateMs, pendingIntent);
    }

    public void setRepeatedAlarm(Context mContext, long alarmDateMs, long alarmInterval, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is alarmDateMs, and later ones come every alarmInterval milliseconds.
        // Like set, this has been inexact since API 19 and replaces any alarm with an equal
        // PendingIntent.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmDateMs, alarmInterval, pendingIntent);
    }

    public String getDateFromMilliseconds(long alarmDateMIllis, String mDateMode) {
        // mDateMode is a SimpleDateFormat pattern, applied in the default time zone and locale; an
        // invalid pattern throws IllegalArgumentException. For example, 90000 ms with "HH:mm" in
        // UTC gives "00:01".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mDateMode);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmDateMIllis);
        return simpleDateFormat.format(calendar.getTime());
    }


    public void copyToClipBoard(Context mContext, String strCopy) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Places the text on the clipboard as plain text with the label "text".
        ClipData clip = ClipData.newPlainText("text", strCopy);
        clipboard.setPrimaryClip(clip);
        // The context is cast to AppCompatActivity for the localized toast, so any other context
        // throws ClassCastException after the clip has already been set. getLocaleString is given
        // both a locale key and a fallback string resource.
        Toast toast = Toast.makeText(mContext, LocalizationHelper.getInstance().getLocaleString((AppCompatActivity) mContext, R.string.locale_label_copied, R.string.label_copied), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Toggles VISIBLE and GONE with an animated transition. An INVISIBLE view is left unchanged
     * but still returns true. It returns false for null arguments or when the transition call
     * throws.
     */
    public boolean collapseOrExpandView(ViewGroup parentView, View view){

        if(parentView == null || view == null) return false;

        try{

            // The transition must begin before the visibility change so it captures the starting
            // layout to animate from.
            TransitionManager.beginDelayedTransition(parentView);
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else if (view.getVisibility() == View.GONE){
                view.setVisibility(View.VISIBLE);
            }

        }catch(Exception ex){
            return false;
        }

        return true;
    }

    /**
     * Same toggle for a ViewGroup. Java picks this overload when the argument's static type is
     * ViewGroup.
     */
    public boolean collapseOrExpandView(ViewGroup parentView, ViewGroup view){

        if(view ==  null || parentView == null) return false;

        try{

            TransitionManager.beginDelayedTransition(parentView);
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            } else if (view.getVisibility() == View.GONE){
                view.setVisibility(View.VISIBLE);
            }

        }catch(Exception ex){
            return false;
        }

        return true;
    }

    /**
     * Read menu options roles json only for the csmd tenant
     * @param context
     * @return
     */
    public String getMenuOptionsRolesJson(Context context){
        // Returns the asset JSON only when the configured tenant code equals "csmd", ignoring
        // case, and context is non-null; in every other case it returns null.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().
                equalsIgnoreCase("csmd") && context != null) {

            return CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "menu_options_roles.json");
        }
        return null;
    }

    /**
     * options must be a JSON object whose sectionKey value holds an object keyed by optionKey.
     * That option object can carry the arrays "security", "security_notallowed", "entityStatus"
     * and "entityStatus_notallowed". A roles rule is checked first, then a status rule. With no
     * status arrays and a non-empty entityStatus, the two role branches return true, but the
     * branch with no role arrays returns false.
     */
    public boolean isMenuOptionEnabled(Context context, String options, String sectionKey, String optionKey, String entityStatus){
        boolean status = false;
        try {
            JSONObject menuJsonObject = new JSONObject(options);
            // getString throws JSONException for an absent section, which the catch below turns
            // into false. For a nested object, it returns the object's JSON text, which is
            // reparsed here.
            if(menuJsonObject.getString(sectionKey) != null) {
                JSONObject menuOptionEnabledStatus = new JSONObject(menuJsonObject.getString(sectionKey));

                // getJSONObject throws when optionKey is absent or not an object, so the result is
                // false.
                if(menuOptionEnabledStatus.getJSONObject(optionKey) != null) {

                    JSONObject optionStatus = menuOptionEnabledStatus.getJSONObject(optionKey);
                    if (optionStatus != null){
                        // First check the roles
                        if (optionStatus.has("security") && optionStatus.getJSONArray("security") != null && optionStatus.getJSONArray("security").length() > 0) {
                            JSONArray securityArray = optionStatus.getJSONArray("security");
                            List<String> actors = new ArrayList<>();

                            for (int i=0; i<securityArray.length(); i++) {
                                // toString on each element turns numbers or other values into role
                                // names as text.
                                actors.add(securityArray.get(i).toString());
                            }

                            // The role test passes when isUserRoleExist reports a match for the
                            // listed roles; only then is the status rule applied.
                            if(AccessControlManager.getInstance().isUserRoleExist(context,actors)){
                                // Check the entity status
                                if (entityStatus == null || entityStatus.isEmpty()) {
                                        status = true;
                                } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                    // Matching compares each array element, ignoring case. With
                                    // ["OPEN","CLOSED"], entityStatus "Open" matches, but a value
                                    // that is only part of an element does not.
                                    if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                        status = true;
                                    }
                                } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length()>0) {
                                    // Same element test, inverted: the option is enabled when
                                    // the status is not one of the not-allowed elements.
                                    if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                        status = true;
                                    }
                                }
                                else {
                                    status = true;
                                }
                            }

                        } else if (optionStatus.has("security_notallowed") && optionStatus.getJSONArray("security_notallowed") != null && optionStatus.getJSONArray("security_notallowed").length() > 0) {
                            // Inverted role rule: the option is enabled only when isUserRoleExist
                            // reports no match for these listed roles.
                            JSONArray securityArray = optionStatus.getJSONArray("security_notallowed");
                            List<String> actors = new ArrayList<>();

                            for (int i=0; i<securityArray.length(); i++) {
                                actors.add(securityArray.get(i).toString());
                            }

                            if(!AccessControlManager.getInstance().isUserRoleExist(context,actors)){
                                // Check the entity status
                                if (entityStatus == null || entityStatus.isEmpty()) {
                                    status = true;
                                } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                    if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                        status = true;
                                    }
                                } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length()>0) {
                                    if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                        status = true;
                                    }
                                }
                                else {
                                    status = true;
                                }
                            }

                        }else {

                            // Second check the entity status
                            if (entityStatus == null || entityStatus.isEmpty()) {
                                status = true;
                            } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                    status = true;
                                }
                            } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length()>0) {
                                if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                    status = true;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return status;
    }

    /**
     * optString returns "" for null elements. Every call in the shown code passes a non-empty
     * entityStatus, so empty elements never match.
     */
    private static boolean containsStatus(JSONArray statuses, String entityStatus) {
        for (int i = 0; i < statuses.length(); i++) {
            if (statuses.optString(i).equalsIgnoreCase(entityStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same rules as the other overload. When checkConnection is true and
     * isInternetAvailable reports no connection, it returns false before the JSON is parsed.
     */
    public boolean isMenuOptionEnabled(Context context,boolean checkConnection, String options, String sectionKey, String optionKey, String entityStatus){
        boolean status = false;
        try {
            if(checkConnection && !ConnectionManager.getInstance().isInternetAvailable(context)){

                return status;
            }

            JSONObject menuJsonObject = new JSONObject(options);
            if(menuJsonObject.getString(sectionKey) != null) {
                JSONObject menuOptionEnabledStatus = new JSONObject(menuJsonObject.getString(sectionKey));

                if(menuOptionEnabledStatus.getJSONObject(optionKey) != null) {

                    JSONObject optionStatus = menuOptionEnabledStatus.getJSONObject(optionKey);
                    if (optionStatus != null){
                        // First check the roles
                        if (optionStatus.has("security") && optionStatus.getJSONArray("security") != null && optionStatus.getJSONArray("security").length() > 0) {
                            JSONArray securityArray = optionStatus.getJSONArray("security");
                            List<String> actors = new ArrayList<>();

                            for (int i=0; i<securityArray.length(); i++) {
                                actors.add(securityArray.get(i).toString());
                            }

                            if(AccessControlManager.getInstance().isUserRoleExist(context,actors)){
                                // Check the entity status
                                if (entityStatus == null || entityStatus.isEmpty()) {
                                    status = true;
                                } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                    if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                        status = true;
                                    }
                                } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length()>0) {
                                    if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                        status = true;
                                    }
                                }
                                else {
                                    status = true;
                                }
                            }

                        } else if (optionStatus.has("security_notallowed") && optionStatus.getJSONArray("security_notallowed") != null && optionStatus.getJSONArray("security_notallowed").length() > 0) {
                            JSONArray securityArray = optionStatus.getJSONArray("security_notallowed");
                            List<String> actors = new ArrayList<>();

                            for (int i=0; i<securityArray.length(); i++) {
                                actors.add(securityArray.get(i).toString());
                            }

                            if(!AccessControlManager.getInstance().isUserRoleExist(context,actors)){
                                // Check the entity status
                                if (entityStatus == null || entityStatus.isEmpty()) {
                                    status = true;
                                } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                    if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                        status = true;
                                    }
                                } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length() > 0) {
                                    if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                        status = true;
                                    }
                                }
                                else {
                                    status = true;
                                }
                            }

                        }else {

                            // Second check the entity status
                            if (entityStatus == null || entityStatus.isEmpty()) {
                                status = true;
                            } else if (optionStatus.has("entityStatus") && optionStatus.getJSONArray("entityStatus") != null && optionStatus.getJSONArray("entityStatus").length()>0) {
                                if(containsStatus(optionStatus.getJSONArray("entityStatus"), entityStatus)) {
                                    status = true;
                                }
                            } else if (optionStatus.has("entityStatus_notallowed") && optionStatus.getJSONArray("entityStatus_notallowed") != null && optionStatus.getJSONArray("entityStatus_notallowed").length()>0) {
                                if(!containsStatus(optionStatus.getJSONArray("entityStatus_notallowed"), entityStatus)) {
                                    status = true;
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return status;
    }

    /**
     * Defaults to "customer". Each role check below can overwrite the result, so the last match
     * wins. For example, a SERVICE_ORDER user holding both ServiceOrder_User_Save and
     * ServiceOrder_Save ends as "company".
     */
    public String getGroupName(Context context, String entityName){
        String groupName = "customer";

        String entityRole = "Claim_User_Save";
        String company = "Claim_Save";
        String customer = "Claim_Customer_Save";

        // Unlisted entity names keep the Claim role names, which are the same as SB_WARRANTY. A
        // null entityName makes the switch throw NullPointerException.
        switch (entityName){
            case "SERVICE_ORDER":
                entityRole = "ServiceOrder_User_Save";
                company = "ServiceOrder_Save";
                customer = "ServiceOrder_Customer_Save";
                break;

            case "SERVICE_QUOTE":
                entityRole = "ServiceQuote_User_Save";
                company = "ServiceQuote_Save";
                customer = "ServiceQuote_Customer_Save";
                break;

            case "SB_WARRANTY":
                entityRole = "Claim_User_Save";
                company = "Claim_Save";
                customer = "Claim_Customer_Save";
                break;

            case "SB_REGISTRATION":
                entityRole = "ProductRegistration_User_Save";
                company = "ProductRegistration_Save";
                customer = "ProductRegistration_Customer_Save";
                break;

            case "SB_INSPECTION":
                entityRole = "InspectionForm_User_Save";
                company = "InspectionForm_Save";
                customer = "InspectionForm_Customer_Save";
                break;
        }


        // Setting "customer" again has no visible effect here, since it is already the default.
        if (CommonUtilities.getInstance().isRoleAvailable(customer,context)) {
            groupName = "customer";
        }

        if (CommonUtilities.getInstance().isRoleAvailable(entityRole,context)) {
            groupName = "dealer";
        }

        if (CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve",context)) {
            groupName = "technician";
        }
        if(CommonUtilities.getInstance().isRoleAvailable(company,context)){
            groupName = "company";
        }

        // The tenant code "csmd" plus isUserTechnician forces "technician", overriding even the
        // company role.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().
                equalsIgnoreCase("csmd") && isUserTechnician(context)) {
            groupName = "technician";
        }

        // A base URL containing "hpdemo" forces "technician", whatever roles came before.
        if (CommonUtilities.getInstance().getBaseURL(context).contains("hpdemo")) {

            groupName = "technician";
        }

        // Only for the tenant code matched by isAClient. The session type code decides among AM,
        // RM and SDE; with no match, the earlier result stands.
        if (isAClient("Bluestar")) {
            if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("AM")) {
                groupName = "AM";
            } else if ((CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                    && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("RM"))
                    || CommonUtilities.getInstance().isRoleAvailable("ManufacturingUser_FGR_Save", context)) {
                // RM is also granted by the role ManufacturingUser_FGR_Save, even when the type
                // code is null or different.
                groupName = "RM";
            } else if (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                    && (CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDE")
                    || CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("SDH"))) {
                // Both the type codes SDE and SDH map to the group "SDE".
                groupName = "SDE";
            }
        }
        return groupName;
    }

    public boolean isUserTechnician(Context context) {
        // Either signal is enough. The session type code must equal "Technician", ignoring case,
        // or the user must hold TechnicianActivity_User_Save. A null session or type code skips
        // only the first test.
        boolean isTechnician = false;
        boolean isTechnicianRole = false;
        if (CommonUtilities.getInstance().getUserSessionInfo(context) != null
                && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode() != null
                && CommonUtilities.getInstance().getUserSessionInfo(context).getTypeCode().equalsIgnoreCase("Technician")) {
            isTechnician = true;
        }

        isTechnicianRole = CommonUtilities.getInstance().isRoleAvailable("TechnicianActivity_User_Save", context);

        return isTechnician || isTechnicianRole;
    }

    //couch db naming database
    public String getCouchDBName(AppCompatActivity activity) {
        // Joins instance, login id, tenant id and business-entity code with "_". The login id and
        // code each go through getCouchDBSupportedName, and the whole string through
        // getFormatedString. The result is null when there is no session or base instance.
        String couchDBName = null;
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(activity);
        String instance = CommonUtilities.getInstance().getBaseInstance(activity);

        if (userSessionInfo != null && instance != null) {
            couchDBName = getFormatedString(instance + "_" + CommonUtilities.getInstance().getCouchDBSupportedName(userSessionInfo.getLoginId()) + "_" + userSessionInfo.getTenant().getId() + "_" + CommonUtilities.getInstance().getCouchDBSupportedName(userSessionInfo.getBusinessEntity().getCode()));
        }
        return couchDBName;
    }


    public String getCouchDBName(Context context) {
        // Same naming as the AppCompatActivity overload, for callers that only hold a Context.
        String couchDBName = null;
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(context);
        String instance = CommonUtilities.getInstance().getBaseInstance(context);

        if (userSessionInfo != null && instance != null) {
            couchDBName = getFormatedString(instance + "_" + CommonUtilities.getInstance().getCouchDBSupportedName(userSessionInfo.getLoginId()) + "_" + userSessionInfo.getTenant().getId() + "_" + CommonUtilities.getInstance().getCouchDBSupportedName(userSessionInfo.getBusinessEntity().getCode()));
        }
        return couchDBName;
    }

    public String getMetaStorageName(Context ctx, String tabId){
        // The database name is used as a prefix with no separator, so name "x" and tabId "t1" give
        // "xt1". When no name is available, the key is just tabId.
        return (getCouchDBName(ctx) != null ? getInstance().getCouchDBName(ctx) : "") + tabId;
    }


    /**
     * Each "@", "." or "-" becomes "__", literal spaces are removed and the result is lowercased.
     * For example, "My.App@X-1 b" becomes "My__App__X__1 b", then "My__App__X__1b", then
     * "my__app__x__1b". Null input returns null.
     */
    public String getFormatedString(String inputString) {

        if (inputString != null) {
            inputString = inputString.replaceAll("[@.-]", "__");
            return inputString.replaceAll("[ ]", "").toLowerCase();
        }
        return null;
    }

    public void loadSBInboxMeta(final Context context, String url, final String tabId) {
        // The context is cast to AppCompatActivity, so other context types throw
        // ClassCastException before the request starts.
        GetElasticRespAsyncTask getElasticRespAsyncTask = new GetElasticRespAsyncTask((AppCompatActivity) context, false, null) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Response", "" + s);
                try {
                    // A null response is turned into an exception so the catch below skips
                    // parsing.
                    if (s == null) throw new Exception();
                    JSONObject response = new JSONObject(s);

                    JSONObject hits = response.getJSONObject("hits");

                    if (hits != null) {
                        // A missing or non-numeric "total" becomes -1, so nothing is stored. Only
                        // a positive count reads the first hit.
                        int hitCount = hits.optInt("total", -1);
                        if (hitCount > 0) {
                            JSONArray hitsJsonArray = hits.getJSONArray("hits");
                            JSONObject sourceJson = hitsJsonArray.getJSONObject(0).getJSONObject("_source");

                            if (sourceJson.toString() != null) {
                                // The first hit's whole _source is saved under the storage name
                                // plus "_INBOX_JSON", with tabId included in the name.
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_INBOX_JSON", sourceJson.toString());

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // execute uses AsyncTask's default executor. The second argument is passed as an empty
        // string.
        getElasticRespAsyncTask.execute(url, "");
    }

    public void loadSBBrandingMeta(final Context context, String url, final String tabId) {
        // Same request and parsing steps as loadSBInboxMeta, but with different storage keys.
        GetElasticRespAsyncTask getElasticRespAsyncTask = new GetElasticRespAsyncTask((AppCompatActivity) context, false, null) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Response", "" + s);
                try {
                    if (s == null) throw new Exception();
                    JSONObject response = new JSONObject(s);

                    JSONObject hits = response.getJSONObject("hits");

                    if (hits != null) {
                        int hitCount = hits.optInt("total", -1);
                        if (hitCount > 0) {
                            JSONArray hitsJsonArray = hits.getJSONArray("hits");
                            JSONObject sourceJson = hitsJsonArray.getJSONObject(0).getJSONObject("_source");

                            // The same _source text is stored twice, under both the "_COMP_STYLE"
                            // and "_BRANDING_JSON" keys.
                            new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_COMP_STYLE", sourceJson.toString());
                            new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_BRANDING_JSON", sourceJson.toString());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getElasticRespAsyncTask.execute(url, "");
    }

    public void loadSBTransactMeta(final Context context, String url, final String tabId) {
        // Same request and parsing steps as loadSBInboxMeta, but it stores selected sections of
        // the first hit.
        GetElasticRespAsyncTask getElasticRespAsyncTask = new GetElasticRespAsyncTask((AppCompatActivity) context, false, null) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.e("Response", "" + s);
                try {
                    if (s == null) throw new Exception();
                    JSONObject response = new JSONObject(s);

                    JSONObject hits = response.getJSONObject("hits");

                    if (hits != null) {
                        int hitCount = hits.optInt("total", -1);
                        if (hitCount > 0) {
                            JSONArray hitsJsonArray = hits.getJSONArray("hits");
                            JSONObject sourceJson = hitsJsonArray.getJSONObject(0).getJSONObject("_source");

                            // Each section is stored only if present. A present section that is
                            // not a JSON object throws, and the sections after it are skipped,
                            // while those already saved remain.
                            if (sourceJson.has("meta-json"))
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_META_JSON", sourceJson.getJSONObject("meta-json").toString());
                            if (sourceJson.has("catalog-defn"))
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_CATALOG_DEFN", sourceJson.getJSONObject("catalog-defn").toString());
                            if (sourceJson.has("lookup-defn"))
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_LOOKUP_DEFN", sourceJson.getJSONObject("lookup-defn").toString());
                            if (sourceJson.has("multilookup-defn"))
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_MULTI_LOOKUP_DEFN", sourceJson.getJSONObject("multilookup-defn").toString());
                            if (sourceJson.has("genericSearch-defn"))
                                new OfflineDataHelper().saveOrUpdateEntityToDB(context, Utils.getInstance().getMetaStorageName(context, tabId) + "_GEN_SEARCH_DEFN", sourceJson.getJSONObject("genericSearch-defn").toString());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getElasticRespAsyncTask.execute(url, "");
    }

    // to check whether the given client is connected to the application
    public boolean isAClient(String clientName) {
        // Compares the configured tenant code with clientName, ignoring case. It returns false
        // when there is no config source or tenant code.
        boolean clientLoggedIn=false;
        if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
            clientLoggedIn=(CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                    && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().
                    equalsIgnoreCase(clientName));
        }
        return clientLoggedIn;
    }
}
