/*
 * Drives CxCloudActivity under Robolectric from its login screen through real clicks, with StandIn
 * started before the shell is built and used to read or change its data through send. setUp clears
 * the statics that carry a session, a tenant config source and role features, so each test starts
 * at the login screen. Tests log in through submitLogIn or logIn, then check the content frame
 * through contentFragment and the screens the shell started through Robolectric's shadow queue.
 * idle runs the main looper so that posted fragment transactions and view updates land before each
 * assert; waitFor polls for anything slower.
 */
package com.selvimex.channelconnect.fragment;

import static com.selvimex.standin.StandIn.send;
import static com.selvimex.standin.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.bluestar.R;
import com.selvimex.channelconnect.activity.InboxActivity;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.channelconnect.products.ProductInformationActivity;
import com.selvimex.channelconnect.receivers.GCMNotificationReceiver;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.cxcloud.fragment.CXCloudLoginFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productinformation.activity.ProductInformationSearchActivity;
import com.selvimex.pushnotification.NotificationsFragment;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The shell's jobs from the login screen on: the company user's upgraded home (pager, bottom bar,
 * global inbox chooser, update check), the profile's Save and Feedback, Contact Us, the action
 * bar's Notifications, a notification tapped with the app in front, a picked product's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Kept beside the activity so a test can deliver a new intent to this same instance through
     * newIntent, as a single-top shell receives it.
     */
    private ActivityController<CxCloudActivity> controller;
    /**
     * The shell under test; every helper below reads its views and fragments from it.
     */
    private CxCloudActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before anything reads a preference or sends a request, so the shell built below
        // works against it from its first screen.
        StandIn.start();
        // the shell starts without a splash, no session; features are read again from access_control.json
        CXBranding.getInstance().setCxCloudConfigSource(null);
        CommonUtilities.userSessionInfo = null;
        AccessControlManager.rolePreferences = null;
        // The empty feature name is used only for the loading side effect; the result is
        // discarded, and the call comes before the activity is built so the shell reads the
        // features loaded here.
        AccessControlManager.getInstance().isFeatureIncluded(RuntimeEnvironment.getApplication(), "");
        // setup() runs create, start and resume; visible() attaches the window, so views are
        // measured and laid out and isShown can be true.
        controller = Robolectric.buildActivity(CxCloudActivity.class).setup().visible();
        activity = controller.get();
        // Runs what the shell posted while starting, so the login fragment is in place before a
        // test types into it.
        idle();
    }

    /**
     * JUnit runs this after each test, also when the test has failed.
     */
    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
    }

    /**
     * Native graphics mode makes Robolectric measure text with real fonts, which getLineCount
     * below depends on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCompanyUserReachesTheUpgradedHomeWithItsBottomBarAndGlobalInbox() throws Exception {
        // submitLogIn and not logIn, because logIn also accepts a plain HomeFragment while this
        // user must land on CustomHomeFragment.
        submitLogIn("company1", "company1pass");
        // A grid with items means the home has finished loading its tiles before the pager and
        // bars are inspected.
        waitFor(() -> contentFragment() instanceof CustomHomeFragment && activity.findViewById(R.id.homegridview) != null
                && ((GridView) activity.findViewById(R.id.homegridview)).getCount() > 0);

        // Bluestar's pager holds the grid only
        CustomHomeFragment home = (CustomHomeFragment) contentFragment();
        // One page in the pager adapter: the grid page and no others.
        assertEquals(1, home.viewPager.getAdapter().getCount());
        // The pager's fragment is a child of the home, so it is looked up in the home's child
        // fragment manager and not the activity's.
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // the menu's bell, inbox and cart items show their icons; the calendar is a technician's
        waitFor(() -> activity.bottomBarLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.notification_view.getVisibility());
        assertEquals(View.VISIBLE, activity.bottom_bar_global_Inbox.getVisibility());
        assertEquals(View.VISIBLE, activity.bottom_bar_cart_view.getVisibility());
        // GONE, not INVISIBLE: the calendar takes no room on this user's bar.
        assertEquals(View.GONE, activity.bottom_bar_calendar_icon.getVisibility());
        // their labels in the title's colour on the bar, each on one line (text measured as drawn)
        assertEquals(activity.txtActionBarTitleView.getCurrentTextColor(), activity.bottom_bar_global_Inbox.getCurrentTextColor());
        // Lets the pending layout pass finish, so the label's line count below is of the measured
        // text.
        idle();
        assertEquals(1, activity.notification_view.getLineCount());

        // The inbox item starts InboxActivity for a result; getNextStartedActivityForResult takes
        // that intent off the shadow's queue.
        activity.bottom_bar_global_Inbox.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InboxActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(InboxActivity.INBOX_REQUESTCODE, chooser.requestCode);

        // the cart icon opens the cart as the bar's Cart does
        activity.bottom_bar_cart_view.performClick();
        ShadowActivity.IntentForResult cart = shadowOf(activity).getNextStartedActivityForResult();
        activity.cartIcon.performClick();
        ShadowActivity.IntentForResult items = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(cart.intent.getComponent(), items.intent.getComponent());
        assertEquals(cart.requestCode, items.requestCode);
        // Home shows the home screen again
        activity.notification_view.performClick();
        idle();
        assertTrue(contentFragment() instanceof NotificationsFragment);
        activity.bottom_bar_homeIcon.performClick();
        idle();
        assertTrue(contentFragment() instanceof CustomHomeFragment);
    }

    @Test
    public void theCompanyUsersDrawerOffersItsHomeTilesAndARowTappedOpensItsScreen() throws Exception {
        // logIn returns with the home grid filled, which the drawer's rows are compared with
        // below.
        logIn("company1", "company1pass");
        // the action bar's menu icon opens the drawer, whose list was made before the login
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_left_nav_menu).performClick();
        idle();
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer_list);
        // The group must be expanded before its children get flat list positions and views.
        drawer.expandGroup(0);
        idle();
        // its rows are the home grid's tiles: not the technician's Calendar, which has no tile here
        ArrayList<String> rows = new ArrayList<>();
        // Each child of group 0 is a map whose "name" entry is the row's label; group 0 is the
        // drawer's only group read here.
        for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(0); c++)
            rows.add(((java.util.Map<?, ?>) drawer.getExpandableListAdapter().getChild(0, c)).get("name").toString());
        assertEquals(((GridView) activity.findViewById(R.id.homegridview)).getCount(), rows.size());
        // rows.toString() is the failure message, so a failing run prints the row labels it found.
        assertTrue(rows.toString(), !rows.contains("Calendar") && rows.contains("Products"));

        // A flat position counts the group header first: with group 0 expanded at the top, child k
        // sits at k + 1, so a Products child at index 2 is clicked at flat position 3.
        int row = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, rows.indexOf("Products")));
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // Started services are run on each poll because the row's screen may open only after work
        // the tap started; peek leaves the intent queued for the next line to take.
        waitFor(() -> {
            StandIn.runStartedServices();
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(ProductInformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCompanyUsersFirstHomeOffersTheNewerVersionAndUpdateNowLogsOutToTheStore() throws Exception {
        // an earlier start stored the installed version code (1); the check runs from then on
        CommonUtilities.getInstance().saveAppVersionCode(activity);
        submitLogIn("company1", "company1pass");
        // Waits for a dialog holding btnUpdateNow, since a progress or other dialog can be the
        // latest one while the check is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateNow) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the newer version the check found.
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.txtVersionNoVal)).getText().toString());
        // optional: no exit
        assertEquals(View.GONE, dialog.findViewById(R.id.btnexit).getVisibility());
        // With the hint also GONE, the update is shown as optional: the user may dismiss it.
        assertEquals(View.GONE, dialog.findViewById(R.id.txtMandatoryHint).getVisibility());

        dialog.findViewById(R.id.btnUpdateNow).performClick();
        // The login fragment back in the content frame shows the logout has run.
        waitFor(() -> contentFragment() instanceof CXCloudLoginFragment);
        Intent started;
        String opened = null;
        // Drains every started screen and keeps the data of the last ACTION_VIEW intent, since
        // logging out can start other screens first; opened stays null if no view intent was
        // started, which fails the assert.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null)
            opened = Intent.ACTION_VIEW.equals(started.getAction()) ? started.getDataString() : opened;
        // The store page expected is the details page for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.selvimex.bluestar", opened);
    }

    @Test
    public void theProfilesVisibleSaveKeepsTheChosenLocaleAndApplyKeepsTheTransientOne() throws Exception {
        logIn("company1", "company1pass");
        // Read before the test changes it, so the last line can put the transient locale back for
        // later logins.
        JsonObject transientBefore = user(3).getAsJsonObject("transientLocale");
        ProfileNewActivity profile = openProfile(R.id.txtUserProfile);
        TextView email = profile.findViewById(R.id.txtEmailValue);
        // The profile fills its values after loading the user, so the email text being non-empty
        // means the form is ready.
        waitFor(() -> email.getText().length() > 0);
        // each caption reads apart from its value
        for (int[] row : new int[][]{{R.id.txtUserIdTitle, R.id.txtUserIdValue}, {R.id.txtEmailTitle, R.id.txtEmailValue}, {R.id.txtOrgTitle, R.id.txtOrgValue},
                {R.id.txtOrgTypeTitle, R.id.txtOrgTypeValue}, {R.id.txtEmailOptTitle, R.id.txtEmailOptValue}})
            assertTrue(profile.findViewById(row[1]).getLeft() > profile.findViewById(row[0]).getRight());
        // the user's brands are listed, the default one chosen
        Spinner brands = profile.findViewById(R.id.spinnerBrand);
        // Two brands, and the second entry is a non-default one, so the default being selected is
        // not just position 0 by chance of a one-item list.
        assertEquals(2, brands.getCount());
        assertEquals("Blue Star Commercial", brands.getItemAtPosition(1));
        assertEquals("Blue Star", brands.getSelectedItem());

        Spinner locales = profile.findViewById(R.id.spinnerLocale);
        // Position 1 so the saved locale differs from the first entry; idle lets the spinner's
        // selection listener run before Save is pressed.
        locales.setSelection(1);
        idle();
        View save = profile.getWindow().getDecorView().findViewById(R.id.btn_save);
        save.performClick();
        waitFor(() -> "Saved Successfully".equals(StandIn.dialogMessage()));
        // The user record as stored after Save, read fresh through user(3).
        JsonObject locale = user(3).getAsJsonObject("userProfile").getAsJsonObject("locale");
        // The stored locale's name must match the spinner's visible choice.
        assertEquals(locales.getSelectedItem(), locale.get("name").getAsString());
        // and kept as the app's permanent locale
        assertEquals(locale.get("languageCode").getAsString(), CommonUtilities.getInstance().getPreference(profile, "LANG_CODE"));

        // Apply sends the transient locale's id; the stand-in keeps the locale it names
        Spinner transientLocales = profile.findViewById(R.id.spinnerTransientLocale);
        transientLocales.setSelection(1);
        // and a brand chosen is kept with it
        brands.setSelection(1);
        idle();
        // Apply is an options menu item, so it is clicked through the shadow's menu rather than a
        // view.
        shadowOf(profile).clickMenuItem(R.id.applyItem);
        waitFor(() -> "Applied Successfully".equals(StandIn.dialogMessage()));
        // The transient locale stored is the one the second spinner names.
        assertEquals(transientLocales.getSelectedItem(), user(3).getAsJsonObject("transientLocale").get("name").getAsString());
        // The chosen brand is kept by its code, not by the label the spinner shows.
        assertEquals("BSCOMM", user(3).getAsJsonObject("transientBrand").get("code").getAsString());
        // the labels of later logins stay as they were, with the default brand
        send("/user/transient", "{\"transientLocale\":" + transientBefore + ",\"transientBrand\":\"Blue Star\"}");
    }

    @Test
    public void feedbackSentFromItsScreenIsStored() throws Exception {
        logIn("dealer1", "dealer1pass");
        ProfileNewActivity profile = openProfile(R.id.txtFeedback);
        // Opening the Feedback item must put UserFeedbackFragment in the profile's content frame.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content_frame_new_profile) instanceof UserFeedbackFragment);
        View save = profile.getWindow().getDecorView().findViewById(R.id.btn_save);

        // nothing typed: nothing is sent
        save.performClick();
        // The error view visible after an empty Save is how the screen refuses it.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.errMsgFeedbackTextView).getVisibility());

        // nanoTime makes the text unique, so the search below finds this run's entry among entries
        // stored by earlier runs.
        String text = "The job list is clear " + System.nanoTime();
        ((EditText) profile.findViewById(R.id.feedbackEditText)).setText(text);
        save.performClick();
        waitFor(() -> "Thank you for your feedback".equals(StandIn.dialogMessage()));

        // An empty filter body returns every stored feedback entry under "items".
        JsonArray stored = JsonParser.parseString(send("/feedbackForm/search", "{}")).getAsJsonObject().getAsJsonArray("items");
        JsonObject request = null;
        // Keeps the last entry whose comments equal this run's text; if none matches, request
        // stays null and the asserts below fail.
        for (int i = 0; i < stored.size(); i++) {
            JsonObject kept = stored.get(i).getAsJsonObject().getAsJsonObject("request");
            request = text.equals(kept.get("comments").getAsString()) ? kept : request;
        }
        assertEquals("Feedback", request.get("type").getAsString());
        assertEquals("dealer1", request.get("loginId").getAsString());
        // The stored entry carries the user's login id and organisation code, not just the text.
        assertEquals("DLR100", request.get("orgCode").getAsString());
    }

    @Test
    public void contactUsShowsTheSupportAddressAndMailsIt() throws Exception {
        logIn("dealer1", "dealer1pass");
        // Moves straight to the help options rather than through a menu; idle runs the fragment
        // transaction.
        activity.moveToFragment(new HelpOptionsFragment());
        idle();
        activity.findViewById(R.id.layout_contact_us).performClick();
        idle();

        assertTrue(contentFragment() instanceof ContactUsFragment);
        // The Contact Us fragment's root view is itself the TextView holding the support address.
        TextView address = (TextView) contentFragment().getView();
        assertEquals("support@localhost", address.getText().toString());
        address.performClick();
        // Tapping the address starts a mail intent whose data is a mailto URI of that same
        // address.
        assertEquals("mailto:support@localhost", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theActionBarsNotificationsItemOpensTheNotificationsList() throws Exception {
        logIn("dealer1", "dealer1pass");
        // Notifications is an action bar menu item, so it is clicked through the shadow's menu.
        shadowOf(activity).clickMenuItem(R.id.ll_notify);
        idle();

        assertTrue(contentFragment() instanceof NotificationsFragment);
    }

    @Test
    public void theFirstHomeAfterLoginShowsTheUnreadCountOnceTheAppDataIsIn() throws Exception {
        // Prepared before the shell's login, so the assignment below is stored before the home
        // asks for the count.
        StandIn.app("dealer1", "dealer1pass");
        // Adds an assignment for dealer1, so the count read next includes it.
        send("/entityActivity/save", "{\"type\":\"Assignment\",\"entityType\":\"ServiceOrder\",\"entityCode\":\"SO-501\",\"assigneeCode\":\"dealer1\",\"description\":\"Assigned to you\"}");
        // The expected badge text is the count's meta.totalRecords, turned into a string to
        // compare with the TextView.
        String count = String.valueOf(JsonParser.parseString(send("/notification/count", "{}")).getAsJsonObject()
                .getAsJsonObject("meta").get("totalRecords").getAsLong());
        submitLogIn("dealer1", "dealer1pass");

        // the first home of this version downloads the app data, enableAlerts among it
        waitFor(() -> {
            // Started services are run on each poll, since the download the comment above names
            // runs through them; the badge must show the count and be visible.
            StandIn.runStartedServices();
            return count.equals(activity.txt_notification_badge.getText().toString()) && activity.txt_notification_badge.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aNotificationTappedWithTheAppInFrontOpensItsRecord() throws Exception {
        logIn("dealer1", "dealer1pass");
        // a service order of the stand-in's data
        JsonObject order = StandIn.stored("/serviceorder/retrieve?id=501");
        // The id is both the entity id put in the push and the request code the pending intent is
        // looked up by below.
        String id = order.get("id").getAsString();
        // the push arrives while the app is in the background: it posts a notification
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app read as not in front when the push arrives.
        shadowOf(manager).setProcesses(new ArrayList<>());
        // The package is set so the broadcast goes only to the app's own receiver; the extras name
        // the entity the notification leads to.
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "New job").putExtra("entityType", "ServiceOrder")
                .putExtra("entityId", id).putExtra("entityCode", order.get("entityCode").getAsString()));
        idle();
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) ;
        // it is tapped once the app is in front again
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, new String[] {activity.getPackageName()});
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(java.util.Collections.singletonList(front));

        // FLAG_NO_CREATE returns the pending intent already registered under this request code or
        // null; send() on null would throw, so this proves the notification's intent exists keyed
        // by the order's id.
        PendingIntent.getBroadcast(activity, Integer.parseInt(id), new Intent(activity, GCMNotificationReceiver.class)
                .setAction("HANDLE_FOREGROUND_MODE"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE).send();
        idle();
        Intent tapped = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The tap's intent resolves to the shell itself rather than to the record's screen.
        assertEquals(CxCloudActivity.class.getName(), activity.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);

        // the shell in front takes it (single top) and its home opens the record
        controller.newIntent(tapped);
        // A one-element array so the lambda can keep the intent it finds.
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Other started screens are consumed and skipped; only the service order view action
            // ends the wait.
            if (next != null && "com.selvimex.activity_service_order_view_template_so".equals(next.getAction())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        // The shared data controller holds the domain of the order with the pushed id, which the
        // opened screen reads.
        assertEquals(id, JsonParser.parseString(MZDataController.getInstance().getServiceOrderDomain()).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aProductPickedInTheProductInformationSearchOpensItsDetails() throws Exception {
        logIn("dealer1", "dealer1pass");
        GridView grid = activity.findViewById(R.id.homegridview);
        // Stays -1 if no tile carries the tag, and getView at that position then fails the test.
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            // Each tile's view is built afresh from the adapter and identified by its tag, not by
            // its label.
            if ("SB_PRODUCT_INFORMATION".equals(grid.getAdapter().getView(i, null, grid).getTag())) position = i;
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        final ShadowActivity.IntentForResult[] search = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            StandIn.runStartedServices();
            // Keeps the first intent found, so later polls do not replace it with another screen.
            search[0] = search[0] != null ? search[0] : shadowOf(activity).getNextStartedActivityForResult();
            return search[0] != null;
        });
        // The request code the shell starts the product search with.
        assertEquals(3456, search[0].requestCode);

        // Built from the intent the shell sent, so the search sees the extras the shell passed.
        ProductInformationSearchActivity products = Robolectric.buildActivity(ProductInformationSearchActivity.class, search[0].intent).setup().visible().get();
        ((EditText) products.findViewById(R.id.product_search_keyword)).setText("AC-1500");
        products.findViewById(R.id.product_search_button).performClick();
        ListView results = products.findViewById(R.id.product_search_results);
        waitFor(() -> results.getAdapter() != null && results.getCount() > 0);
        // A null view is allowed: the tap on the first result sets the activity's result.
        results.performItemClick(null, 0, 0);
        // Hands the search's result code and intent back to the shell, as the framework would when
        // the search finishes.
        shadowOf(activity).receiveResult(search[0].intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), activity.getPackageManager().resolveActivity(details, 0).activityInfo.name);
        // The details intent carries the picked product as JSON under JSON_STRING.
        assertEquals("AC-1500", JsonParser.parseString(details.getStringExtra("JSON_STRING")).getAsJsonObject().get("model").getAsString());
        // of the stand-in's products (AC-1500, WC-200) it shows the picked one
        ProductInformationActivity shown = Robolectric.buildActivity(ProductInformationActivity.class, details).setup().visible().get();
        ListView rows = shown.findViewById(R.id.product_info_list);
        waitFor(() -> rows.getAdapter() != null);
        // One row: the picked product only.
        assertEquals(1, rows.getAdapter().getCount());
    }

    /** The user as the stand-in keeps it. */
    private static JsonObject user(int id) {
        // A GET through ServiceManager directly, outside any screen; its data is JSON whose
        // "items" array holds the user.
        String cached = ServiceManager.getInstance().getNetworkResponse("/user/cached?id=" + id, "GET", null, null).getData();
        // Takes the first item; an empty array throws, failing the test.
        return JsonParser.parseString(cached).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** Profile menu → the item's profile screen. */
    private ProfileNewActivity openProfile(int itemId) {
        activity.moveToFragment(new ProfileListFragment());
        idle();
        activity.findViewById(itemId).performClick();
        // The intent the menu item started; building the profile from it passes the same extras
        // the app would.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class, intent).setup().visible().get();
        idle();
        return profile;
    }

    /**
     * Accepts either home fragment, since the users differ in which one they get; the grid must
     * have tiles before returning.
     */
    private void logIn(String userId, String password) throws InterruptedException {
        submitLogIn(userId, password);
        waitFor(() -> (contentFragment() instanceof HomeFragment || contentFragment() instanceof CustomHomeFragment)
                && activity.findViewById(R.id.homegridview) != null && ((GridView) activity.findViewById(R.id.homegridview)).getCount() > 0);
        // Runs services the home started and flushes the looper, so the tests begin with the
        // home's follow-up work done.
        StandIn.runStartedServices();
        idle();
    }

    private void submitLogIn(String userId, String password) throws InterruptedException {
        // The login fields appear after the shell's start-up work, so this waits for them; the
        // method does not wait for the login result.
        waitFor(() -> activity.findViewById(R.id.et_login_user_id) != null);
        ((EditText) activity.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private Fragment contentFragment() {
        // Null when nothing sits in the content frame; the callers' instanceof checks are false
        // for null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void idle() {
        // Runs the main looper's tasks that are due now; delayed tasks stay queued, which is why
        // slower results are polled with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
