/*
 * Drives the shell, CxCloudActivity, under Robolectric by typing into its login fields and tapping
 * tiles, drawer items and job cards. It then reads the content frame, dialogs and started intents.
 * Each test starts from a fresh shell in setUp, and tearDown leaves StandIn settled with the
 * access-control and cache flags reset. Asynchronous work is waited out with waitUntil, which
 * sleeps and advances the main looper in turn. Started services are run by runStartedServices,
 * which records their names in startedServices. Tests that save orders through StandIn delete them
 * again in a finally block.
 */
package com.selvimex.channelconnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.gpstracker.GPSTrackerService;
import com.selvimex.bluestar.R;
import com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity;
import com.selvimex.channelconnect.activity.InboxActivity;
import com.selvimex.channelconnect.calendar.CalendarActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.cxcloud.fragment.CXCloudLoginFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.schematics.common.SchematicsSpecs;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.standin.StandIn;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import com.selvimex.warrantyclaims.fragment.WarrantyOverviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Home jobs from the start: log in, the home grid and its tiles (tapped one after another), the drawer's profile, help and
 * log out, the app-update check, the upgraded home pager and bottom bar, the technician dashboard
 * and its job cards and GPS tracking, the global inbox chooser, the help viewer (against the backend stand-in) and
 * the user profile's locale save, the localized texts kept at login, a new service order's screen
 * and its reopening after the save. Change password itself: HomeJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The shell under test, which every helper reads from. A test may replace it with the shell
     * StandIn.loggedInShell returns or, after a recreate, with the rebuilt instance.
     */
    private CxCloudActivity activity;
    /**
     * Class names of the services runStartedServices ran during one test. JUnit makes a new
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> startedServices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // the shell starts without a splash: no tenant config or session left by an earlier test
        CXBranding.getInstance().setCxCloudConfigSource(null);
        CommonUtilities.userSessionInfo = null;
        // visible() attaches the window, so views are laid out and can be clicked, measured and
        // touched.
        activity = Robolectric.buildActivity(CxCloudActivity.class).setup().visible().get();
        // Lets the messages the shell posted while starting run before the test acts.
        idle();
    }

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
        // features switched on by a test are read again from access_control.json
        AccessControlManager.rolePreferences = null;
        // Only the test that sets this flag wants the cache's starts answered one by one, so it is
        // turned off for the next test.
        StandIn.cacheStartsOneByOne = false;
    }

    @Test
    public void loginShowsTheHomeGridWithItsTiles() throws Exception {
        logIn("dealer1", "dealer1pass");

        GridView grid = activity.findViewById(R.id.homegridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Tiles are named by each tile view's tag. The list itself is the failure message if
        // SB_SERVICE is missing.
        List<String> tiles = tileSources(grid);
        assertTrue(tiles.toString(), tiles.contains("SB_SERVICE"));
        assertTrue(tiles.contains("SB_WARRANTY"));
        assertTrue(tiles.contains("SB_ENHANCED_SCHEMATICS"));
        // a technician-only tile is not offered to a dealer
        assertFalse(tiles.contains("CALENDAR"));
    }

    @Test
    public void tilesTappedOneAfterAnotherEachOpenTheirOwnScreenOnce() throws Exception {
        // The shell StandIn.loggedInShell returns for company1 replaces the one built in setUp,
        // and the helpers below act on it.
        activity = StandIn.loggedInShell("company1", "company1pass");
        // Each pair holds a tile's source and the class name of the screen it must open in the
        // content frame.
        String[][] tiles = {{"SB_SERVICE", "com.selvimex.service.ServiceOverviewFragment"},
                {"SB_INSPECTION_MAIN", "com.selvimex.pdi.fragment.WorkQueueFragmentMeta"},
                {"SB_WARRANTY", WarrantyOverviewFragment.class.getName()},
                {"SB_REGISTRATION", "com.selvimex.registration.fragment.RegistrationWorkQueueFragment"}};
        // The tiles are tapped in this order from the same home, each followed by one back press.
        // A screen left behind by one tile would therefore fail the next one's check.
        for (String[] tile : tiles) {
            opensOnceAndOneBackLeavesIt(tile[0], tile[1]);
        }
    }

    @Test
    public void tilesTappedManyTimesOpenOnceAlsoWhenTheCacheWorkerAnswersEachStartBeforeTheNextComesIn() throws Exception {
        // on a device a tap's downloads reach the service one by one, and its worker may answer one before the next
        StandIn.cacheStartsOneByOne = true;
        // Three users, two rounds and three tiles make eighteen open-and-back cycles in all, each
        // with the one-by-one cache starts on.
        for (String user : new String[]{"company1", "dealer1", "tech1"}) {
            activity = StandIn.loggedInShell(user, user + "pass");
            // the first round downloads the definitions, the second takes them from the cache
            for (int round = 0; round < 2; round++) {
                opensOnceAndOneBackLeavesIt("SB_SERVICE", "com.selvimex.service.ServiceOverviewFragment");
                opensOnceAndOneBackLeavesIt("SB_WARRANTY", WarrantyOverviewFragment.class.getName());
                opensOnceAndOneBackLeavesIt("SB_REGISTRATION", "com.selvimex.registration.fragment.RegistrationWorkQueueFragment");
            }
        }
    }

    /**
     * Records the home fragment, taps the tile, waits out its downloads and checks the screen
     * class. It then presses back once and expects the home's class again. The tile's source is
     * the failure message.
     */
    private void opensOnceAndOneBackLeavesIt(String source, String screen) throws InterruptedException {
        Fragment home = contentFragment();
        tap(activity.findViewById(R.id.homegridview), source);
        // every download the tile and its screen started has answered
        StandIn.settleTile(activity);
        // If the tile had pushed its screen twice, one back would still show that screen, and the
        // last assert would catch it.
        assertEquals(screen, contentFragment().getClass().getName());
        // one back leaves it
        activity.onBackPressed();
        idle();
        // Classes are compared, not instances, so a home fragment made anew on the way back also
        // passes.
        assertEquals(source, home.getClass(), contentFragment().getClass());
    }

    @Test
    public void drawerItemsOpenWhatTheirTilesOpen() throws Exception {
        logIn("dealer1", "dealer1pass");
        NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
        drawer.mDrawerLayout.openDrawer(drawer.leftNavView);
        idle();
        assertEquals(2, drawer.mLeftDrawerList.getExpandableListAdapter().getGroupCount());
        // it offers the home grid's tiles: not the technician's Calendar
        List<String> offered = new ArrayList<>();
        for (NavMenu item : drawer.navObj.getSmartBlox()) offered.add(item.getItemSrc());
        // The drawer offers the same items as the grid's tiles, in the same order.
        assertEquals(tileSources(activity.findViewById(R.id.homegridview)), offered);

        for (NavMenu item : drawer.navObj.getSmartBlox()) {
            // Only the schematics item is opened from the drawer's list.
            if (item.getItemSrc().equals("SB_ENHANCED_SCHEMATICS")) drawer.openItem(item);
        }
        // The services the item started are run first, and the wait then checks that the
        // schematics specs hold this shell as their activity.
        runStartedServices();
        waitUntil("the schematics block to open", () -> SchematicsSpecs.getInstance().getActivityInstance() == activity);
        assertEquals("com.selvimex.schematics.fragments.SchematicsGetStartedFragment", contentFragment().getClass().getName());

        // The profile menu's first three entries open the profile list, the help options and the
        // downloads screen, in that order.
        drawer.openItem(drawer.navObj.getProfile().get(0));
        idle();
        assertTrue(contentFragment() instanceof ProfileListFragment);
        drawer.openItem(drawer.navObj.getProfile().get(1));
        idle();
        assertTrue(contentFragment() instanceof HelpOptionsFragment);
        drawer.openItem(drawer.navObj.getProfile().get(2));
        idle();
        assertTrue(contentFragment() instanceof SBDownloadsFragment);
    }

    /** The job card in this row reads its start at 12:30 PM and its end at 01:30 PM. */
    private static void assertTimes(ListView rows, int row) {
        // Builds the row's view from the adapter with no view to recycle. Only the endings are
        // checked, so any date text before the time passes, and the message shows both readings.
        View card = rows.getAdapter().getView(row, null, rows);
        String start = ((TextView) card.findViewById(R.id.textServiceStartTime)).getText().toString();
        String end = ((TextView) card.findViewById(R.id.textServiceEndTime)).getText().toString();
        assertTrue(start + " – " + end, start.endsWith(" 12:30 PM") && end.endsWith(" 01:30 PM"));
    }

    @Test
    public void aTechniciansDrawerCalendarShowsTodaysJobsAndARowOpensItsOrder() throws Exception {
        // a job of tech1 scheduled today (in his timezone) in the 12 o'clock hour
        StandIn.send("/login", "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
        // The day is formatted in the Asia/Kolkata zone, so the schedule falls on that zone's
        // today whatever zone the machine runs in.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MM-dd-yyyy", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        String today = day.format(new java.util.Date());
        // Saves an order scheduled for tech1 from 12:30 to 13:30 that day. The saved item, with
        // the entityCode it was given, is kept for the deletion in finally.
        com.google.gson.JsonObject job = StandIn.item(StandIn.send("/serviceorder/save", "{\"entityType\":\"ServiceOrder\",\"entityStatus\":\"InWork\","
                + "\"requester\":{\"code\":\"CUST-VIKRAM\",\"name\":\"Vikram Shah\",\"address\":{\"address1\":\"4 Park Street\",\"city\":\"Mumbai\",\"zip\":\"400001\"}},"
                + "\"schedules\":[{\"userId\":1,\"resourceCode\":\"TECH1\",\"status\":\"Accepted\",\"scheduleEvents\":[{\"scheduledStartDate\":\"" + today + " 12:30:00\","
                + "\"scheduledEndDate\":\"" + today + " 13:30:00\"}]}],\"serviceRequests\":[{\"requestType\":\"Repair\",\"product\":[{\"model\":\"WC-200\"}]}]}"));
        // The saved order's code is how the job list and the calendar rows are searched below.
        String code = job.get("entityCode").getAsString();
        // Everything after the save is inside try, so the order is deleted even when an assert
        // fails.
        try {
            activity = StandIn.loggedInShell("tech1", "tech1pass");
            ListView jobs = activity.findViewById(R.id.techJobsHomeListView);
            // the job list may first show the jobs kept before the download: wait for the downloaded job
            waitUntil("the technician's jobs", () -> jobs.getAdapter() != null && StandIn.rowOf(jobs, code) >= 0);
            // its card reads the hours of its schedule: 12:30 after noon
            assertTimes(jobs, StandIn.rowOf(jobs, code));
            NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
            drawer.mDrawerLayout.openDrawer(drawer.leftNavView);
            idle();
            for (NavMenu item : drawer.navObj.getSmartBlox()) {
                if (item.getItemSrc().equals("CALENDAR")) drawer.openItem(item);
            }
            // Each round runs any service started so far and then checks whether an activity was
            // started.
            waitUntil("the calendar", () -> {
                runStartedServices();
                return shadowOf(activity).peekNextStartedActivity() != null;
            });
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());

            // The calendar activity is built from the started intent, since Robolectric does not
            // launch it.
            CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().visible().get();
            ListView rows = calendar.findViewById(R.id.service_calendar_jobs);
            // rowOf gives a negative value when the code is not in the list, which the next assert
            // reports with the code.
            int row = StandIn.rowOf(rows, code);
            assertTrue(code + " on today's calendar", row >= 0);
            assertTimes(rows, row);
            // Clicks through the adapter's own view for that row, with the row as both position
            // and id.
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
            waitUntil("the row to open its order", () -> shadowOf(calendar).peekNextStartedActivity() != null);
            Intent opened = shadowOf(calendar).getNextStartedActivity();
            // The intent is resolved through the package manager, so the check holds whether it
            // names the class or only an action.
            assertEquals(ServiceOrder_template_so.class.getName(), activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
            // The order handed to the screen is the saved one: its domain JSON holds the code as a
            // quoted value.
            assertTrue(MZDataController.getInstance().getServiceOrderDomain().contains("\"" + code + "\""));
        } finally {
            // the stand-in's orders as they were for the other tests (deleting is a save with status Deleted)
            job.addProperty("entityStatus", "Deleted");
            StandIn.send("/serviceorder/save", job.toString());
        }
    }

    @Test
    public void drawerProfileOpensChangePassword() throws Exception {
        logIn("dealer1", "dealer1pass");
        ProfileNewActivity profile = openProfile("Change Password");

        // The profile screen opened from the drawer must show the change password fragment in its
        // frame.
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content_frame_new_profile) instanceof ChangePasswordFragment);
    }

    @Test
    public void changePasswordLeftBeforeTheServerAnswersDoesNotCrash() throws Exception {
        logIn("dealer1", "dealer1pass");
        activity.moveToFragment(new ProfileListFragment());
        idle();
        activity.findViewById(R.id.txtChangePassword).performClick();
        // The profile screen is built from the intent the click started. The controller is kept so
        // the screen can be torn down midway.
        ActivityController<ProfileNewActivity> controller = Robolectric.buildActivity(ProfileNewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible();
        idle();
        ProfileNewActivity profile = controller.get();
        ((EditText) profile.findViewById(R.id.currentPasswordEditText)).setText("dealer1pass");
        ((EditText) profile.findViewById(R.id.newPasswordEditText)).setText("Secret12!");
        ((EditText) profile.findViewById(R.id.confirmNewPasswordEditText)).setText("Secret12!");
        // finally restores the password even when a step inside the try throws.
        try {
            // Save sends the change, and the answer is not yet in when the screen is torn down on
            // the next line.
            shadowOf(profile).clickMenuItem(R.id.saveItem);
            // the user goes back while the request runs; its success answer comes to the closed screen
            controller.pause().stop().destroy();
            // The pending request is let finish and answer into the destroyed screen. A crash
            // while handling that answer fails the test here.
            StandIn.settle();
            idle();
        } finally {
            // the change went through: the old password comes back with the new one
            assertTrue(StandIn.send("/user/changePassword", "{\"oldPassword\":\"Secret12!\",\"password\":\"dealer1pass\",\"repeatPassword\":\"dealer1pass\"}").contains("SUCCESS"));
        }
    }

    @Test
    public void userProfileShowsTheUsersDetailsAndSavesTheChosenLocale() throws Exception {
        logIn("dealer1", "dealer1pass");
        ProfileNewActivity profile = openProfile("User Profile");
        TextView email = profile.findViewById(R.id.txtEmailValue);
        // The details arrive after a fetch, so the e-mail field is waited on before any field is
        // read.
        waitUntil("the user's e-mail to show", () -> email.getText().length() > 0);
        assertEquals("dealer1", ((TextView) profile.findViewById(R.id.txtUserIdValue)).getText().toString());
        assertEquals("dealer1@localhost", email.getText().toString());

        // the locales the cache fetched at login are offered; Save keeps the chosen one on the profile
        android.widget.Spinner locales = profile.findViewById(R.id.spinnerLocale);
        // The second locale offered is chosen, and its shown name is compared with the stored one
        // below.
        locales.setSelection(1);
        idle();
        shadowOf(profile).clickMenuItem(R.id.saveItem);
        // A ProgressDialog is also an AlertDialog, so it is excluded and the wait ends only on the
        // answer's own dialog.
        waitUntil("the save's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Saved Successfully", StandIn.dialogMessage());

        // The user record is read back from the server, and the locale name on its profile must
        // equal the spinner's chosen item.
        String cached = com.selvimex.servicemanager.ServiceManager.getInstance()
                .getNetworkResponse("/user/cached?id=2", "GET", null, null).getData();
        assertEquals(locales.getSelectedItem(), com.google.gson.JsonParser.parseString(cached).getAsJsonObject().getAsJsonArray("items")
                .get(0).getAsJsonObject().getAsJsonObject("userProfile").getAsJsonObject("locale").get("name").getAsString());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        logIn("dealer1", "dealer1pass");
        // Logout is a view field of the drawer helper and is clicked directly, without opening the
        // drawer.
        NavigationMenuHelper.getInstance().Logout.performClick();
        waitUntil("the login screen", () -> contentFragment() instanceof CXCloudLoginFragment);

        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertTrue(contentFragment() instanceof CXCloudLoginFragment);
    }

    @Test
    public void anAppBelowTheMinimumVersionMustUpdateAndUpdateLogsOutToTheStore() throws Exception {
        withFeature("FEATURE_SHOW_UPDATE_APP_DIALOG");
        // the first home stores the installed version code; the check runs from the next home on
        logIn("dealer1", "dealer1pass");
        // the installed build is older than the update record's minimum supported version (1)
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        activity.moveToFragment(activity.getHomeFragment());
        // Only a dialog holding btnUpdateNow ends the wait, so a progress dialog or other dialog
        // shown first does not.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateNow) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.txtVersionNoVal)).getText().toString());
        assertEquals(". Technician dashboard\n", ((TextView) dialog.findViewById(R.id.txtFeaturesAdded)).getText().toString());
        // For a build below the minimum version, the exit button must be visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnexit).getVisibility());

        dialog.findViewById(R.id.btnUpdateNow).performClick();
        waitUntil("the login screen", () -> contentFragment() instanceof CXCloudLoginFragment);
        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        Intent started;
        String opened = null;
        // Drains every started activity and keeps the data of the last ACTION_VIEW, so activities
        // started by the logout do not hide it.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) opened = started.getDataString();
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.selvimex.bluestar", opened);

        // The dialog's exit button still works after the update click, and it finishes the shell.
        dialog.findViewById(R.id.btnexit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGlobalInboxIconOpensTheChosenModuleAsItsTileDoes() throws Exception {
        logIn("dealer1", "dealer1pass");
        // a first tile tap fetches the inbox definitions (client meta) the chooser filters by
        tap(activity.findViewById(R.id.homegridview), "SB_ENHANCED_SCHEMATICS");
        // Leaves the schematics screen for a home before the bottom bar's inbox icon is tapped.
        activity.moveToFragment(activity.getHomeFragment());
        idle();
        activity.bottom_bar_global_Inbox.performClick();
        // The chooser is started for a result with INBOX_REQUESTCODE. Its recorded intent both
        // builds InboxActivity and hands the result back to the shell.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InboxActivity.INBOX_REQUESTCODE, chooser.requestCode);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, chooser.intent).setup().visible().get();
        ListView list = inbox.findViewById(R.id.inbox_sb_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is a map, and its itemName entry is the module name shown to the
            // user.
            names.add(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("itemName").toString());
        }
        assertTrue(names.toString(), names.contains("Warranty"));

        int position = names.indexOf("Warranty");
        // Clicking Warranty must finish the chooser with RESULT_OK, carrying the module's source
        // and name as extras.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(inbox.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(inbox).getResultCode());
        assertEquals("SB_WARRANTY", shadowOf(inbox).getResultIntent().getStringExtra("SELECTED_INBOX_SRC"));
        assertEquals("Warranty", shadowOf(inbox).getResultIntent().getStringExtra("SELECTED_INBOX_NAME"));

        // The chooser's result is given to the shell by hand, since Robolectric does not deliver
        // it when the chooser finishes.
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
        // Services are run on each round, because the module's definitions may come through them
        // before the overview shows.
        waitUntil("the warranty overview", () -> {
            runStartedServices();
            return contentFragment() instanceof WarrantyOverviewFragment;
        });
        // with overviews on, the Warranty tile opens the claims overview
        assertSame(activity, WarrantyClaimsSpecs.getInstance().getActivityInstance());
        assertTrue(contentFragment() instanceof WarrantyOverviewFragment);
    }

    @Test
    public void helpOptionsHelpShowsTheHelpDocumentOnceTheServerAnswersItsUrl() throws Exception {
        logIn("dealer1", "dealer1pass");
        // the help options of a tenant other than Bluestar/Trimble open the profile screen keyed "Help"
        activity.moveToFragment(new HelpOptionsFragment());
        idle();
        // layout_help starts the profile screen keyed Help as a separate activity, which is built
        // next from that intent.
        activity.findViewById(R.id.layout_help).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Help", intent.getStringExtra("profile_key"));
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class, intent).setup().visible().get();
        idle();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content_frame_new_profile) instanceof HelpFragment);

        WebView help = profile.findViewById(R.id.helpView);
        // The page is loaded only once the server answers its URL, so the wait is on the web
        // view's last loaded URL.
        waitUntil("the help page to load", () -> shadowOf(help).getLastLoadedUrl() != null);
        // a tenant without its own help host shows the central help page
        assertEquals("https://help.example/docs/help/central/!SSL!/Responsive_HTML5/What_is_Central.htm", shadowOf(help).getLastLoadedUrl());
        // the secure page loads no plain-http content
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, help.getSettings().getMixedContentMode());
    }

    @Test
    public void theUpgradedHomeIsAPagerOfTheGridAndTheQuickView() throws Exception {
        withFeature("FEATURE_CC_UPGRADED");
        // the Bluestar client's pager holds the grid only
        AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").remove(0);
        assertFalse(AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_BLUESTAR_CLIENT"));
        // This uses submitLogIn, not logIn, because logIn waits for a HomeFragment in the content
        // frame while the upgraded home puts CustomHomeFragment there.
        submitLogIn("dealer1", "dealer1pass");
        // The grid inside the pager must also have tiles before the pager is read.
        waitUntil("the upgraded home with its grid", () -> contentFragment() instanceof CustomHomeFragment && HomeFragment.getInstance() != null
                && ((GridView) activity.findViewById(R.id.homegridview)).getCount() > 0);

        CustomHomeFragment home = (CustomHomeFragment) contentFragment();
        // The pager has two pages: the grid and the quick view.
        assertEquals(2, home.viewPager.getAdapter().getCount());
        assertTrue(home.getChildFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // After moving to page 1 and running the looper, the pager's second child fragment is read
        // as the quick view.
        home.setCurrentFragmentVp(1);
        idle();
        Fragment quickView = home.getChildFragmentManager().getFragments().get(1);
        assertTrue(quickView instanceof CustomQuickViewFragment);
        // The quick view shows the name from the user's session.
        assertEquals(CommonUtilities.getInstance().getUserSessionInfo(activity).getName(),
                ((TextView) quickView.getView().findViewById(R.id.qv_user_name)).getText().toString());
    }

    @Test
    public void theUpgradedHomeIsDetachedWithoutACrashWhenItsActivityIsRecreated() throws Exception {
        withFeature("FEATURE_CC_UPGRADED");
        submitLogIn("dealer1", "dealer1pass");
        waitUntil("the upgraded home", () -> contentFragment() instanceof CustomHomeFragment);

        // a configuration change destroys the activity, detaching its fragments, and builds it again
        activity.recreate();
        idle();
        // The activity field still points at the destroyed instance. The rebuilt one is taken from
        // ChannelConnectActivity.getInstance, so that contentFragment reads the new shell.
        activity = (CxCloudActivity) com.selvimex.channelconnect.activity.ChannelConnectActivity.getInstance();
        // A crash while the fragments are detached would fail before this point, and here the
        // upgraded home must come back in the new instance.
        waitUntil("the upgraded home again", () -> contentFragment() instanceof CustomHomeFragment);
    }

    @Test
    public void theUpgradedBottomBarShowsTheIconsOfTheNavMenuItemsAndItsCalendarOpensTheCalendar() throws Exception {
        withFeature("FEATURE_CC_UPGRADED");
        submitLogIn("tech1", "tech1pass");
        // The cart becoming hidden is the sign that the bottom bar has been set up from the menu,
        // so the other icons are read after it.
        waitUntil("the bottom bar to hide the cart", () -> activity.bottom_bar_cart_view.getVisibility() == View.GONE);

        // the menu's CALENDAR item shows the calendar to a technician, its bell and inbox items
        // their icons; the cart needs FEATURE_SHOW_CART, which technicians do not have
        assertEquals(View.VISIBLE, activity.bottom_bar_calendar_icon.getVisibility());
        assertEquals(View.VISIBLE, activity.bottom_bar_global_Inbox.getVisibility());
        assertEquals(View.VISIBLE, activity.notification_view.getVisibility());
        assertEquals(View.GONE, activity.bottom_bar_cart_view.getVisibility());

        activity.bottom_bar_calendar_icon.performClick();
        // The calendar icon starts CalendarActivity directly, with no service to run first.
        assertEquals(CalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTechniciansDashboardListsTheJobsFetchedForThem() throws Exception {
        logIn("tech1", "tech1pass");
        // A technician's home shows the technician fragment instead of a dealer's grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.techFragmet).getVisibility());

        ListView jobs = showAllJobs();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < jobs.getCount(); i++) {
            // Each item is the adapter's cursor moved to that row, and service_order_id is read
            // from it by column name.
            Cursor job = (Cursor) jobs.getItemAtPosition(i);
            codes.add(job.getString(job.getColumnIndex("service_order_id")));
        }
        // other tests in the same run may have stored more orders on the stand-in
        assertTrue(codes.toString(), codes.containsAll(java.util.Arrays.asList("SO-501", "SO-502")));
    }

    @Test
    public void theWorkStartedChipCountsAndListsTheOrdersInWork() throws Exception {
        activity = StandIn.loggedInShell("tech1", "tech1pass");
        // the login's downloads done: a late answer would draw the home and its chips again between the count and the tap
        StandIn.settleTile(activity);
        ListView jobs = showAllJobs();
        // the chips: All, Allocated, then the orders in work
        View chip = ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.jobStatusList)).getChildAt(0)).getChildAt(2);
        String count = ((TextView) chip.findViewById(R.id.textJobsCount)).getText().toString();
        chip.performClick();
        idle();
        assertTrue(StandIn.rowOf(jobs, "SO-502") >= 0);
        // The chip's count is printed with two digits: three listed orders must read 03.
        assertEquals(String.format("%02d", jobs.getCount()), count);
    }

    /**
     * Native graphics lay the views out with real sizes and real text measurement, so the widths,
     * positions and line counts checked below have meaning.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTechniciansJobCardsIconsDialMapAndCommentAndTheCardOpensTheOrderWithItsProducts() throws Exception {
        activity = StandIn.loggedInShell("tech1", "tech1pass");
        ListView jobs = showAllJobs();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        int row = StandIn.rowOf(jobs, "SO-502");
        // the card reads its number and its status apart
        idle();
        // getChildAt takes the position among the rows now shown, hence the subtraction of the
        // first visible position. The row must be on screen.
        View card = jobs.getChildAt(row - jobs.getFirstVisiblePosition());
        // The status starts to the right of where the number ends, so the two do not overlap.
        assertTrue(card.findViewById(R.id.textSOStatus).getLeft() > card.findViewById(R.id.textSONubmer).getRight());
        // its icons show, and its start and end times read apart, each on one line
        for (int icon : new int[]{R.id.comments_icon, R.id.customer_icon, R.id.phone_icon, R.id.address_icon, R.id.txtCustomerLocator, R.id.sr_type_icon, R.id.clockInIcon, R.id.clockOutIcon}) {
            // Each icon is cast to TextView and must have both a width and some text.
            assertTrue(card.findViewById(icon).getWidth() > 0 && ((TextView) card.findViewById(icon)).getText().length() > 0);
        }
        TextView start = card.findViewById(R.id.textServiceStartTime), end = card.findViewById(R.id.textServiceEndTime);
        int[] startAt = new int[2], endAt = new int[2];
        start.getLocationInWindow(startAt);
        end.getLocationInWindow(endAt);
        // The end time must start below the start time's bottom or right of its right edge. For a
        // start at y 100 with height 40, an end at y 140 or more passes, and each time must fit on
        // one line.
        assertTrue((endAt[1] >= startAt[1] + start.getHeight() || endAt[0] >= startAt[0] + start.getWidth()) && start.getLineCount() == 1 && end.getLineCount() == 1);
        // a finger on the phone dials the customer, on the locator opens the map, on comments opens the order's comments
        fingerTap(jobs, row, R.id.phone_icon);
        Intent dial = StandIn.nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000002", dial.getDataString());
        fingerTap(jobs, row, R.id.txtCustomerLocator);
        Intent map = StandIn.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link must be a maps address that carries the customer's street.
        assertTrue(map.getDataString(), map.getDataString().contains("maps") && map.getDataString().contains("4 Park Street"));
        fingerTap(jobs, row, R.id.comments_icon);
        Intent comments = StandIn.nextStarted(activity);
        assertEquals(GlobalAttachmentsCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("SO-502", comments.getStringExtra("entityCode"));
        jobs.performItemClick(jobs.getAdapter().getView(row, null, jobs), row, row);
        // The order screen is built from the intent the card's click started.
        ServiceOrder_template_so order = Robolectric.buildActivity(ServiceOrder_template_so.class, StandIn.nextStarted(activity)).setup().get();
        // the third page, Products, shows the order's product
        order.content_frag_pager.setCurrentItem(2, false);
        // The Products page is the fragment whose SECTION_INDEX argument is 2. The wait ends when
        // its view shows both the serial number and the model.
        waitUntil("SO-502's product on its Products page", () -> order.getSupportFragmentManager().getFragments().stream().anyMatch(page -> page.getView() != null
                && page.getArguments() != null && page.getArguments().getInt("SECTION_INDEX") == 2 && StandIn.texts(page.getView()).containsAll(List.of("SN-200-07", "WC-200"))));
    }

    @Test
    public void tappingAJobCardOpensItsServiceOrder() throws Exception {
        logIn("tech1", "tech1pass");
        ListView jobs = showAllJobs();
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        // Uses the first row, whatever order it holds. Its code and status are read before the
        // click.
        Cursor job = (Cursor) jobs.getItemAtPosition(0);
        String code = job.getString(job.getColumnIndex("service_order_id"));
        String status = job.getString(job.getColumnIndex("service_status"));
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        waitUntil("the job card to open its order", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ServiceOrder_template_so.class.getName(), activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // The status the row showed is passed to the order screen as STATUS_CODE.
        assertEquals(status, opened.getStringExtra("STATUS_CODE"));
        assertTrue(MZDataController.getInstance().getServiceOrderDomain().contains("\"" + code + "\""));
    }

    @Test
    public void aTechniciansHomeStartsGpsTrackingOnceTheirJobsAreIn() throws Exception {
        // The permission and an enabled GPS provider are set before the login, so they are in
        // place when the home starts tracking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        logIn("tech1", "tech1pass");
        // Services are only recorded until runStartedServices runs them and records their names,
        // and the wait ends when the tracker service is among them.
        waitUntil("GPS tracking to start", () -> {
            runStartedServices();
            return startedServices.contains(GPSTrackerService.class.getName());
        });

        assertTrue(startedServices.toString(), startedServices.contains(GPSTrackerService.class.getName()));
    }

    @Test
    public void theLabelsMessagesAndCatalogsFetchedAtLoginAreAllKept() throws Exception {
        // the cache service's threads share the localized texts store: nothing kept by an earlier test
        LocalizationHelper.getInstance().datasource = null;
        LocalizationHelper.getInstance().labelsMap = new java.util.HashMap<>();
        LocalizationHelper.getInstance().localeMessagesMap = new java.util.HashMap<>();
        LocalizationHelper.getInstance().setCatalogsData(null);
        // The login's downloads fill the reset maps and store again, and the wait below checks
        // keys the test expects to be written last.
        logIn("dealer1", "dealer1pass");
        // each download writes its rows in the order the stand-in gives them: the last ones kept means all were
        waitUntil("the labels, messages and catalogs of the login", () -> LocalizationHelper.getInstance().labelsMap.containsKey("LBL_SERIAL_NUMBER")
                && LocalizationHelper.getInstance().localeMessagesMap.containsKey("SESSION_EXPIRED")
                && LocalizationHelper.getCatalogDisplayValue("Escalation") != null);

        assertEquals("Saved successfully", LocalizationHelper.getInstance().getLocaleMessage("SAVE_SUCCESS", "SAVE_SUCCESS"));
        assertEquals("Serial Number", LocalizationHelper.getInstance().getLocaleString("LBL_SERIAL_NUMBER", "LBL_SERIAL_NUMBER"));
        assertEquals("Session expired, please log in again", LocalizationHelper.getInstance().getLocaleMessage("SESSION_EXPIRED", "SESSION_EXPIRED"));
        assertEquals("Follow Up", LocalizationHelper.getCatalogDisplayValue("FollowUp"));
        // kept in the store too: all labels, messages and catalogs of the user's locale
        DataSource store = LocalizationHelper.getInstance().datasource;
        // The store holds exactly 4 labels, 3 messages and 19 catalogs, so none is missing and
        // none is written twice.
        assertEquals(4, store.getLocaleLabels(activity).size());
        assertEquals(3, store.getLocaleMgs(activity).size());
        assertEquals(19, store.getLocaleCatalogs(activity).size());
    }

    @Test
    public void theLocalizedTextsStoreIsNotClosedUnderAThreadStillWritingToIt() throws Exception {
        // the cache service's threads close the shared store after their writes while others still write
        DataSource store = new DataSource(activity);
        // Four hundred catalogs with one entry each give the writer enough work for the closes
        // below to land while it runs.
        CatalogItem[] catalogs = new CatalogItem[400];
        for (int i = 0; i < catalogs.length; i++) {
            catalogs[i] = new com.google.gson.Gson().fromJson("{\"catalogName\":\"C" + i + "\",\"catalogEntryCaches\":[{\"entryCode\":\"E\",\"entryName\":\"e\"}]}", CatalogItem.class);
        }
        // A one-slot array lets the lambda hand out an error from the writer thread, which on its
        // own would not fail the test.
        Throwable[] failed = new Throwable[1];
        Thread writer = new Thread(() -> {
            try {
                store.setLocaleCatalogs(catalogs, activity);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        writer.start();
        // The main thread closes the store again and again for as long as the writer is running.
        while (writer.isAlive()) {
            store.close();
        }
        // join waits for the writer and makes its failure slot visible to this thread before it is
        // read.
        writer.join();

        assertEquals(null, failed[0]);
        // After all the closes, each of the 400 catalogs must still read back from the store.
        assertEquals(400, store.getLocaleCatalogs(activity).size());
    }

    @Test
    public void aNewServiceOrderShowsItsSectionTitleReadablyAndItsFieldsOnTheScreen() throws Exception {
        ServiceOrder_template_so order = newServiceOrder();

        TextView title = order.findViewById(R.id.titleTextView);
        assertEquals("Customer", title.getText().toString());
        // The title's colour must have a contrast of at least 3 against the colour drawn behind
        // it.
        assertTrue(contrast(title.getCurrentTextColor(), groundColor(title)) >= 3);
        TextView number = order.findViewById(R.id.entity_id_text);
        assertEquals("New", number.getText().toString());
        // The new order's number reads New and must meet the same contrast against its background.
        assertTrue(contrast(number.getCurrentTextColor(), groundColor(number)) >= 3);
        // the first field of the section starts on the screen, below the header
        View field = ((android.view.ViewGroup) order.findViewById(R.id.sectionContainerLayout)).getChildAt(0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // The field's vertical middle must lie above the bottom of the window's decor view. A
        // field at y 900 with height 100 has its middle at 950, which must be below the decor's
        // height.
        assertTrue(at[1] + field.getHeight() / 2 < order.getWindow().getDecorView().getHeight());
    }

    @Test
    public void okAfterSavingANewServiceOrderReopensItOnTheSavedOrder() throws Exception {
        ServiceOrder_template_so order = newServiceOrder();
        // The dialog showing before the save is recorded, so the wait ends only on a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(order).clickMenuItem(R.id.mode_save);
        waitUntil("the save's answer", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog done = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the save's answer dialog starts the order screen again and finishes this one.
        done.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent reopen = shadowOf(order).getNextStartedActivity();
        assertTrue(order.isFinishing());
        // The reopened screen is built from the started intent. Its domain JSON and its number
        // field must both carry the saved code.
        ServiceOrder_template_so reopened = Robolectric.buildActivity(ServiceOrder_template_so.class, reopen).setup().visible().get();
        idle();
        // The saved order is read from MZDataController, where the save left its domain JSON.
        com.google.gson.JsonObject saved = com.google.gson.JsonParser.parseString(MZDataController.getInstance().getServiceOrderDomain()).getAsJsonObject();
        // The check sits inside try so the saved order is deleted again even when it fails.
        try {
            String code = saved.get("entityCode").getAsString();
            assertEquals(code, com.google.gson.JsonParser.parseString(reopened.domObjJSonString).getAsJsonObject().get("entityCode").getAsString());
            assertEquals(code, ((TextView) reopened.findViewById(R.id.entity_id_text)).getText().toString());
        } finally {
            // the stand-in's orders as they were for the other tests (deleting is a save with status Deleted)
            saved.addProperty("entityStatus", "Deleted");
            StandIn.send("/serviceorder/save", saved.toString());
        }
    }

    /** Logs in as a dealer, opens the service tile and taps New on its overview: the new order's screen. */
    private ServiceOrder_template_so newServiceOrder() throws Exception {
        logIn("dealer1", "dealer1pass");
        tap(activity.findViewById(R.id.homegridview), "SB_SERVICE");
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        ListView overview = activity.findViewById(R.id.ov_listview);
        // Clicks every text reading New in the overview's first row view.
        clickText(overview.getAdapter().getView(0, null, overview), "New");
        Intent[] started = new Intent[1];
        waitUntil("the new order's screen", () -> {
            // the order's definitions are downloaded first, through the cache service
            runStartedServices();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a DOMAIN_OBJECT extra are taken off the queue and dropped, and only
            // the order screen's intent is kept.
            if (next != null && next.getExtras() != null && next.getExtras().containsKey("DOMAIN_OBJECT")) started[0] = next;
            return started[0] != null;
        });
        assertNotNull(started[0]);
        // The new order's screen is built visible, so its views are laid out for the checks of
        // text, colour and position.
        ServiceOrder_template_so order = Robolectric.buildActivity(ServiceOrder_template_so.class, started[0]).setup().visible().get();
        idle();
        return order;
    }

    /** A finger's touch down and up at the middle of the view of this id on the list's row, given to the screen's window. */
    private void fingerTap(ListView list, int row, int id) {
        // the list scrolled so the target's line is at its top, as a user brings it into view
        list.setSelectionFromTop(row, -((View) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).getParent()).getTop());
        // The offset is minus the top of the target's parent within the row. A parent 120 px down
        // puts the row at -120, so that line sits at the list's top, and the idle lays the list
        // out again.
        idle();
        // The row is looked up again after the scroll, since the list may have rebound its
        // children.
        View target = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The target's centre in window coordinates: a view at (40, 300) sized 60 by 20 gives (70,
        // 310).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are dispatched from the decor view so
        // they reach the view under that point as a real touch would.
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Walks the view tree depth first and clicks each TextView whose text equals the given text.
     * It does not stop at the first match, and contentEquals compares styled text by its
     * characters.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The colour a view's text is drawn on: the nearest plain background behind it (the theme's light window when none). */
    private static int groundColor(View view) {
        // Walks up through the parents until one has a plain colour drawable, passing over any
        // other kind of background.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
                return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
            }
        }
        return android.graphics.Color.parseColor("#FAFAFA");
    }

    /** WCAG contrast ratio of two colours (1 to 21). */
    private static double contrast(int a, int b) {
        // Black on white gives luminances 0 and 1, so (1 + 0.05) / (0 + 0.05) = 21. Two equal
        // colours give 1.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {android.graphics.Color.red(color) / 255.0, android.graphics.Color.green(color) / 255.0, android.graphics.Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            // Each channel, scaled from 0 to 1, is made linear: small values are divided by 12.92,
            // and the rest are offset and raised to the power 2.4. A channel of 250/255 becomes
            // about 0.956.
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        // Green weighs most and blue least. A grey such as #FAFAFA has equal channels, and the
        // weights sum to 1, so its luminance is about 0.956 and white's is 1.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** Waits for the dashboard's fetch, then chooses "All" in its period dialog. */
    private ListView showAllJobs() throws InterruptedException {
        ListView jobs = activity.findViewById(R.id.techJobsHomeListView);
        // The adapter is set once the dashboard's fetch is in.
        waitUntil("the technician's jobs", () -> jobs.getAdapter() != null);
        activity.findViewById(R.id.text_date).performClick();
        idle();
        // Clicks position 2 of the period dialog's list, with no view passed.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idle();
        // the list fills once the jobs fetched for the technician are kept
        waitUntil("SO-502 among the jobs", () -> StandIn.rowOf(jobs, "SO-502") >= 0);
        return jobs;
    }

    private void withFeature(String feature) throws Exception {
        // Asking once loads the role preferences, which tearDown leaves null, so the array below
        // exists. The feature is then added to INCLUDED_FEATURES for this test only.
        AccessControlManager.getInstance().isFeatureIncluded(activity, feature);
        AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").put(feature);
    }

    private ProfileNewActivity openProfile(String item) {
        activity.moveToFragment(new ProfileListFragment());
        idle();
        // Any item other than Change Password opens the user profile row.
        int id = item.equals("Change Password") ? R.id.txtChangePassword : R.id.txtUserProfile;
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // The started intent must be keyed with the item's own text.
        assertEquals(item, intent.getStringExtra("profile_key"));
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class, intent).setup().visible().get();
        idle();
        return profile;
    }

    private void logIn(String userId, String password) throws InterruptedException {
        submitLogIn(userId, password);
        // Waits until the content frame holds a HomeFragment whose grid has at least one tile,
        // then runs the services the login started.
        waitUntil("the home grid after login", () -> contentFragment() instanceof HomeFragment && ((GridView) activity.findViewById(R.id.homegridview)).getCount() > 0);
        runStartedServices();
    }

    private void submitLogIn(String userId, String password) throws InterruptedException {
        // Waits for the login fields before typing into them. The answer to the click is not
        // waited on here, which is left to the caller.
        waitUntil("the login screen", () -> activity.findViewById(R.id.et_login_user_id) != null);
        ((EditText) activity.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private Fragment contentFragment() {
        // findFragmentById returns null when the content frame holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> tileSources(GridView grid) {
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // One entry per tile, in grid order, from each tile view's tag. A null tag reads as
            // the text null.
            sources.add(String.valueOf(grid.getAdapter().getView(i, null, grid).getTag()));
        }
        return sources;
    }

    private void tap(GridView grid, String source) throws InterruptedException {
        List<String> sources = tileSources(grid);
        // The source must be among the grid's tiles for indexOf to find its position.
        int position = sources.indexOf(source);
        View tile = grid.getAdapter().getView(position, null, grid);
        Fragment home = contentFragment();
        grid.performItemClick(tile, position, position);
        // a first tap fetches the client meta through the sync service, whose answer opens the tile
        waitUntil("the tile " + source + " to open", () -> {
            runStartedServices();
            // The wait ends once the content frame holds a fragment other than the one shown
            // before the tap.
            return contentFragment() != home;
        });
    }

    /** Runs the services the app started (the client meta sync, the cache downloads ...), keeping their names. */
    private void runStartedServices() {
        // Adds the class name of each started service to startedServices as it is run.
        StandIn.runStartedServices(started -> startedServices.add(started.getComponent().getClassName()));
    }

    private void idle() {
        // Runs the tasks queued on the main looper that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntil(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each sleeping 50 ms for background threads and advancing the main
        // looper's clock by 50 ms, about ten seconds of each. The condition is checked once more
        // after the loop, so a timeout names what was awaited.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }
}
