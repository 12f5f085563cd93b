/*
 * Handles three broadcast actions, acting only when the push-notification feature is included and
 * notification retrieval is allowed. An incoming push, for a logged-in user, shows a custom
 * notification when the app is in the background. In the foreground it instead plays the
 * notification sound and asks NotificationsCountTask for a fresh count. Tapping the notification
 * sends HANDLE_FOREGROUND_MODE back to this same receiver, which opens an activity with the push's
 * JSON extra and records IS_FROM_PUSH. REMOVE_NOTIFICATION cancels a notification by id, and
 * onNotificationsCountTaskCompleted updates the badge and menu.
 */
package com.selvimex.channelconnect.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.domain.MizeResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.pushnotification.domain.Extra;
import com.selvimex.pushnotification.notificationrequest.NotificationEntityName;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTask;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GCMNotificationReceiver extends BroadcastReceiver implements PushNotificationConstants, NotificationsCountTaskListener {

    @Override
    public void onReceive(final Context ctxt, Intent intent) {

        // Both checks must pass; otherwise every action, including removal and tap handling, is
        // ignored.
        if (AccessControlManager.getInstance().isFeatureIncluded(ctxt, "FEATURE_PUSH_NOTIFICATION") && AccessControlManager.getInstance().isAccessAllowed(ctxt, "NOTIFICATIONS_RETRIEVE", null, null)) {
            SharedPreferences loginPrefs = ctxt.getApplicationContext().getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
            // Defaults to false, so a missing preference is treated as logged out.
            boolean loggedIn = loginPrefs.getBoolean("LOGGEDIN", false);

            if (intent != null && intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
                if (loggedIn) {
                    customPushNotification(ctxt, intent);
                }
            }

            if (intent != null && intent.getAction().equalsIgnoreCase("REMOVE_NOTIFICATION")) {
                NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                // A missing NOTIFICATION_ID extra cancels id 0.
                nm.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
            }

            // The action set on the notification's tap intent; it decides what to open when the
            // user taps, not when the push arrives.
            if (intent != null && intent.getAction().equalsIgnoreCase("HANDLE_FOREGROUND_MODE")) {
                SharedPreferences isFromPushPrefs = ctxt.getApplicationContext().getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE);
                SharedPreferences.Editor isFromPushEditor = isFromPushPrefs.edit();
                if (Utils.getInstance().isAppInForeground(ctxt)) {
                    Intent notificationIntent = null;
                    // The target activity comes from a configured intent property; if it is null,
                    // nothing is launched and IS_FROM_PUSH is not written.
                    String appClass = Utils.getInstance().getIntentProperty(ChannelConnectActivity.getInstance(), "ACTIVITY_TO_OPEN_IF_IN_FOREGROUND");

                    if (appClass != null) {
                        notificationIntent = new Intent(appClass);
                        notificationIntent.setPackage(ChannelConnectActivity.getInstance().getPackageName());
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notificationIntent.putExtra("JSON_PUSH_EXTRA", intent.getStringExtra("JSON_PUSH_EXTRA"));
                        // commit writes synchronously, so the flag is stored before the activity
                        // is started.
                        isFromPushEditor.putBoolean("IS_FROM_PUSH", true);
                        isFromPushEditor.commit();
                        ctxt.startActivity(notificationIntent);
                    }
                } else {
                    Context context = ctxt.getApplicationContext();
                    String packageName = context.getPackageName();
                    // In the background, the app's launcher activity is started in a cleared task
                    // and receives the same JSON extra.
                    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationIntent.putExtra("JSON_PUSH_EXTRA", intent.getStringExtra("JSON_PUSH_EXTRA"));
                    isFromPushEditor.putBoolean("IS_FROM_PUSH", true);
                    isFromPushEditor.commit();

                    ctxt.startActivity(notificationIntent);
                }
            }
        }
    }


    /**
     * Reads the push's text and entity extras, then fills the custom layout and serializes the
     * entity fields to JSON. Depending on whether the app is in the foreground, it either
     * refreshes the count or posts a tappable notification.
     */
    private void customPushNotification(Context context, Intent intent) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.push_notification_custom_xml);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String message = null, customEntityType = null, entityCode = null, entityTab = null, entitySection = null, entityId = null, entityStatus = null;

        // Each extra is copied only when present; absent ones stay null and end up as null fields
        // in the Extra.
        if (intent.getStringExtra("com.urbanairship.push.ALERT") != null)
            message = intent.getStringExtra("com.urbanairship.push.ALERT");
        if (intent.getStringExtra("entityType") != null)
            customEntityType = intent.getStringExtra("entityType");
        if (intent.getStringExtra("entityId") != null)
            entityId = intent.getStringExtra("entityId");
        if (intent.getStringExtra("entityStatus") != null)
            entityStatus = intent.getStringExtra("entityStatus");
        if (intent.getStringExtra("entityCode") != null)
            entityCode = intent.getStringExtra("entityCode");
        if (intent.getStringExtra("tab") != null)
            entityTab = intent.getStringExtra("tab");
        if (intent.getStringExtra("section") != null)
            entitySection = intent.getStringExtra("section");

        contentView.setImageViewResource(R.id.image_push_notify, R.drawable.pushnotification_icon);
        if (message != null) {
            System.out.println("sam pushNotification alert : " + message);
            // The alert is parsed as HTML, so markup in the message is rendered in the
            // notification text.
            Spanned spannedText = Html.fromHtml(message);
            contentView.setTextViewText(R.id.txt_msg_push_notify, spannedText);
        }

        if (customEntityType != null) {
            // Localized title only; the raw entity type is still passed on in the extra
            String entityTypeTitle = customEntityType;
            // Matching is on the lowercased type, so "ServiceOrder" selects the service-order
            // label. "order" and "orderreturn" share no label, but "return" and "orderreturn" do;
            // unknown types keep the raw string as title.
            switch (customEntityType.toLowerCase()) {
                case "order":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCAL_LABEL_ORDERS), context.getString(R.string.label_orders));
                    break;
                case "orderreturn":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCAL_LABEL_ORDER_RETURNS), context.getString(R.string.label_returns));
                    break;
                case "inspectionform":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.Label_Inspection), context.getString(R.string.STRING_INSPECTION));
                    break;
                case "return":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LOCAL_LABEL_ORDER_RETURNS), context.getString(R.string.label_returns));
                    break;

                case "returnrequest":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LABEL_RETURN_REQUEST), context.getString(R.string.return_request));
                    break;

                case "serviceorder":
                    entityTypeTitle = LocalizationHelper.getInstance().getLocaleString(context.getString(R.string.LABEL_SERVICE_ORDER), context.getString(R.string.SERVICE_ORDER));
                    break;
            }
            contentView.setTextViewText(R.id.txt_title_push_notify, entityTypeTitle);
        } else {
            // Without an entity type, a title is set only when this client feature is included;
            // otherwise the layout's own title stays. The type stays null in the extra.
            if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
                String titleSupport = context.getResources().getString(R.string.STRING_SUPPORT);
                contentView.setTextViewText(R.id.txt_title_push_notify, titleSupport);
            }
            customEntityType = null;
        }

        // The id is the numeric entity id, for example "42" gives 42, or -1 when absent. A later
        // push for the same entity therefore replaces the earlier notification.
        int notificationId = -1;
        if (entityId != null)
            notificationId = Integer.parseInt(entityId);

        // extraData stays null if serialization throws, and the tap intent then carries no JSON
        // extra.
        String extraData = null;
        Extra extra = new Extra();
        extra.setEntityId(entityId);
        extra.setEntityStatus(entityStatus);
        extra.setEntityType(customEntityType);
        extra.setEntityCode(entityCode);
        extra.setTab(entityTab);
        extra.setSection(entitySection);

        try {
            extraData = new JSONParser<Extra>().convertDomainToJson(extra);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // In the foreground no system notification is posted; the user gets the default sound and
        // the badge count is refreshed.
        if (Utils.getInstance().isAppInForeground(context)) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationEntityName notificationEntityName = new NotificationEntityName();
            // The entity name for the count request is read from entity_names.properties under the
            // NotificationWQResultsCount key.
            String entityName = CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(), "entity_names.properties", "NotificationWQResultsCount");
            notificationEntityName.setEntityName(entityName);
            // This receiver is the listener, so the result arrives in
            // onNotificationsCountTaskCompleted.
            new NotificationsCountTask(this).getNotificationsCount(ChannelConnectActivity.getInstance(), null, notificationEntityName);

        } else {

            Notification n = null;
            // With this client feature, the notification uses a channel named after the package
            // and the custom view as its expanded content. Otherwise it uses the "default" channel
            // with the custom view as its collapsed content.
            if (AccessControlManager.getInstance().isFeatureIncluded(context, "FEATURE_TRIMBLE_CLIENT")) {
                n = new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName())
                        .setSmallIcon(R.drawable.push_small_icon)
                        .setSound(uri)
                        .setCustomBigContentView(contentView)
                        .setAutoCancel(true)
                        .build();
            } else {
                n = new NotificationCompat.Builder(context, "default")
                        .setSmallIcon(R.drawable.push_small_icon)
                        .setSound(uri)
                        .setContent(contentView)
                        .setAutoCancel(true)
                        .build();
            }

            // The tap intent targets this receiver explicitly, so the foreground check is made
            // again when the user taps.
            Intent intentSingle = new Intent(context, GCMNotificationReceiver.class);

            if (extraData != null)
                intentSingle.putExtra("JSON_PUSH_EXTRA", extraData);

            intentSingle.setAction("HANDLE_FOREGROUND_MODE");
            intentSingle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The notification id doubles as the request code. FLAG_UPDATE_CURRENT makes a repeat
            // for the same entity overwrite the stored extras, and the intent is marked immutable.
            final PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(context, notificationId, intentSingle, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Only a tap on the layout_main area of the custom view fires the broadcast; no
            // content intent is set on the builder.
            contentView.setOnClickPendingIntent(R.id.layout_main, pendingNotificationIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from Android O on; creating a channel whose id already
                // exists does not make a second one.
                NotificationChannel channel = new NotificationChannel("default", "Updates", NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
            }
            // Posting with an existing id replaces that notification instead of adding another.
            nm.notify(notificationId, n);
        }
    }

    /**
     * Formats the current time as year-month-day hours:minutes:seconds in the default locale.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public void onNotificationsCountTaskProgress() {

    }

    @Override
    public void onNotificationsCountTaskStarted() {

    }

    @Override
    public void onNotificationsCountTaskCompleted(MizeResponse response) {
        try {
            if (response != null && response.getMeta() != null && response.getMeta().getStatus() != null &&
                    response.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && response.getMeta().getTotalRecords() != null &&
                    response.getMeta().getTotalRecords() >= 0 && ChannelConnectActivity.getInstance().txt_notification_badge != null) {
                ChannelConnectActivity.getInstance().txt_notification_badge.setText(String.valueOf(response.getMeta().getTotalRecords()));
                PushNotificationHandler.getInstance().notificationsCount = String.valueOf(response.getMeta().getTotalRecords());
                NavigationMenuHelper.getInstance().mFloatingMenuAdapter.notifyDataSetChanged();
                ChannelConnectActivity.getInstance().invalidateOptionsMenu();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
