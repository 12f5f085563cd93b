/*
 * Robolectric tests that drive push notifications through the app's real activities and receivers,
 * checking results against the server that StandIn's send reaches. setUp clears the static session
 * and logs dealer1 in, and tearDown settles pending work. The tests share static state:
 * CommonUtilities.userSessionInfo, PushNotificationHandler.notificationsCount, the
 * MZDataController singleton and the USER_PREF and NOTIFICATION_SHARED preferences. One test goes
 * from loading to home to logout. One goes from a background push broadcast to the posted
 * notification, its PendingIntent, the launch extra and the shell opening the order. The bell test
 * goes from the bell to NotificationsFragment rows and a row tap.
 */
package com.selvimex.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.send;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.bluestar.R;
import com.selvimex.channelconnect.activity.LoadingAppDataActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.receivers.GCMNotificationReceiver;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Push: the home screen registers the device and shows the unread count; a push shows a
 * notification whose tap opens the named service order; the bell lists the notifications; logout
 * de-registers the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Set in setUp by StandIn.app; the tests read its preferences and system services and send
     * broadcasts through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Cleared before logging in, so a session that an earlier test in the same JVM left in
        // this static field is not reused by StandIn.app.
        CommonUtilities.userSessionInfo = null;
        app = StandIn.app("dealer1", "dealer1pass");
    }

    @After
    public void tearDown() throws Exception {
        // Settles outstanding asynchronous work so no callback of this test lands in the next
        // test's activities or statics.
        StandIn.settle();
    }

    @Test
    public void homeRegistersTheDeviceShowsTheCountAndLogoutDeRegisters() throws Exception {
        // Seeds an Assignment for dealer1 so that the notification count is above zero, which the
        // assertion after home loads relies on.
        send("/entityActivity/save", "{\"type\":\"Assignment\",\"entityType\":\"ServiceOrder\",\"entityCode\":\"SO-1\",\"assigneeCode\":\"dealer1\",\"description\":\"Assigned to you\"}");
        // The expected count is read from meta.totalRecords and turned into a string, because
        // notificationsCount is compared as a string (for example 3 becomes "3").
        String count = String.valueOf(JsonParser.parseString(send("/notification/count", "{}")).getAsJsonObject()
                .getAsJsonObject("meta").get("totalRecords").getAsLong());

        // as after a login: the app data (properties with enableAlerts) is loaded before home
        LoadingAppDataActivity loading = Robolectric.buildActivity(LoadingAppDataActivity.class).setup().get();
        // Runs the services LoadingAppDataActivity started; the wait after it passes only once
        // that activity has finished itself.
        StandIn.runStartedServices();
        waitFor(loading::isFinishing);

        // Home is built only after the app data is loaded, so it reads enableAlerts from the
        // loaded properties when deciding to register.
        CxCloudActivity home = Robolectric.buildActivity(CxCloudActivity.class).setup().get();
        // Registration is observed only through the IS_CHANNEL_ID_REGISTERED flag in USER_PREF,
        // polled until home's asynchronous call sets it.
        waitFor(() -> app.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getBoolean("IS_CHANNEL_ID_REGISTERED", false));
        // Home's unread count must equal the server's count string read above, not just become
        // nonzero.
        waitFor(() -> count.equals(PushNotificationHandler.notificationsCount));
        assertTrue(Integer.parseInt(count) > 0);

        // The token is read before logout, so the second de-registration below targets the same
        // channel ID that home registered.
        String token = PushNotificationHandler.getInstance().getSavedUAChannelID();
        NavigationMenuHelper.getInstance().Logout.performClick();
        // Logout is done when the count is reset to "0" and the session no longer reports a login
        // for the home activity.
        waitFor(() -> "0".equals(PushNotificationHandler.notificationsCount) && !CommonUtilities.getInstance().isLogeedin(home));
        // the device's token is no longer registered: a second de-registration finds nothing
        MizeResponse[] again = new MizeResponse[1];
        // Calls ServerDeRegistration directly; only the completion callback matters, and it stores
        // the response in a one-slot array the lambda can poll.
        new ServerDeRegistration(new ServerDeRegistrationListener() {
            public void onServerDeRegistrationStarted() { }
            public void onServerDeRegistrationInProgress() { }
            public void onServerDeRegistrationCompleted(MizeResponse r) { again[0] = r; }
        }).deRegisterTokenWithServer(app, token, CommonUtilities.getDeviceUID(app), "android");
        waitFor(() -> again[0] != null);
        // FAILURE shows the server no longer knows this token, so the logout above really removed
        // it.
        assertEquals("FAILURE", again[0].getMeta().getStatus());
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheServiceOrder() throws Exception {
        // item extracts the saved record from the save response; its id also serves as the
        // notification id and the PendingIntent request code.
        JsonObject order = item(send("/serviceorder/save", "{\"entityType\":\"ServiceOrder\",\"entityStatus\":\"Open\"}"));
        String id = order.get("id").getAsString();
        // the app is in the background
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());

        // Mimics a cloud-messaging receive intent, limited by setPackage to this app's receivers,
        // with the alert text and the entity to open as extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "<b>New job</b>").putExtra("entityType", "ServiceOrder")
                .putExtra("entityId", id).putExtra("entityCode", order.get("entityCode").getAsString()));
        // Idling the main looper delivers the broadcast, so the notification exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the entity id parsed as an int, for example id "42"
        // gives notification 42.
        assertNotNull(shadowOf(manager).getNotification(Integer.parseInt(id)));

        // tapping it: the notification's broadcast starts the app with the record to open
        PendingIntent tap = PendingIntent.getBroadcast(app, Integer.parseInt(id),
                new Intent(app, GCMNotificationReceiver.class).setAction("HANDLE_FOREGROUND_MODE"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null tap proves the
        // notification registered this request code and action; sending runs the receiver's
        // foreground branch.
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the app directly; its JSON_PUSH_EXTRA must carry the order id so
        // that the shell can open it.
        Intent launch = shadowOf(app).getNextStartedActivity();
        String extra = launch.getStringExtra("JSON_PUSH_EXTRA");
        assertTrue(extra, extra.contains(id));
        // The receiver marks the launch as coming from a push; the last assertion of this test
        // shows the shell clears the flag again.
        assertTrue(app.getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE).getBoolean("IS_FROM_PUSH", false));

        // the splash hands the extra to the shell, whose home screen opens the service order
        CxCloudActivity shell = Robolectric.buildActivity(CxCloudActivity.class, new Intent(app, CxCloudActivity.class).putExtra("JSON_PUSH_EXTRA", extra)).setup().get();
        // One-slot holder so the polling lambda can keep the matching intent; other activities
        // started by the shell are drained and skipped.
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(shell).getNextStartedActivity();
            if (next != null && "com.selvimex.activity_service_order_view_template_so".equals(next.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        // the service order screen takes the opened order from MZDataController
        assertEquals(id, JsonParser.parseString(MZDataController.getInstance().getServiceOrderDomain()).getAsJsonObject().get("id").getAsString());
        // The default is true, so this passes only if the flag was explicitly stored as false
        // after the order opened, not if the key is missing.
        assertFalse(app.getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE).getBoolean("IS_FROM_PUSH", true));
    }

    @Test
    public void theBellListsTheNotificationsAndATapOpensItsRecord() throws Exception {
        // Seeds an order, then an Assignment linked to it by entityId, so that the bell list has a
        // row pointing at this order.
        JsonObject order = item(send("/serviceorder/save", "{\"entityType\":\"ServiceOrder\",\"entityStatus\":\"Open\"}"));
        String id = order.get("id").getAsString();
        send("/entityActivity/save", "{\"type\":\"Assignment\",\"entityType\":\"ServiceOrder\",\"entityId\":" + id + ",\"entityCode\":\""
                + order.get("entityCode").getAsString() + "\",\"assigneeCode\":\"dealer1\",\"description\":\"Assigned to you\"}");

        CxCloudActivity shell = Robolectric.buildActivity(CxCloudActivity.class).setup().get();
        // The bell swaps NotificationsFragment into content_frame asynchronously; the wait after
        // the click polls the fragment manager for it.
        shell.bottomBar_notification_bell_img.performClick();
        waitFor(() -> shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NotificationsFragment);
        NotificationsFragment list = (NotificationsFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Rows load asynchronously; the wait polls until a row's master_EntityId matches the
        // seeded order.
        waitFor(() -> list.rows.stream().anyMatch(r -> id.equals(r.get("master_EntityId"))));
        ListView view = (ListView) list.getView();
        // Linear scan for that row's index; the wait above guarantees a match, so the loop cannot
        // run past the end.
        int position = 0;
        while (!id.equals(list.rows.get(position).get("master_EntityId")))
            position++;
        // The row's message is the description of the seeded activity.
        assertEquals("Assigned to you", list.rows.get(position).get("master_Message"));

        // Clicks the row with a null view and the position as its id, which runs the list's item
        // click listener as a tap would.
        view.performItemClick(null, position, position);
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(shell).getNextStartedActivity();
            if (next != null && "com.selvimex.activity_service_order_view_template_so".equals(next.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        // The order the service order screen will show is taken from MZDataController, so its id
        // must be the seeded one.
        assertEquals(id, JsonParser.parseString(MZDataController.getInstance().getServiceOrderDomain()).getAsJsonObject().get("id").getAsString());
    }
}
