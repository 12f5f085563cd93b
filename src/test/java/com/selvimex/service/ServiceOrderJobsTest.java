/*
 * Drives the service order and quote workflows end to end under Robolectric. Each test logs a user
 * in and builds records from the service_order_new.json asset. It saves them through
 * ServiceOrderSaveAsyncTaskPost, then taps through the overview, the inboxes and the record
 * screens, and checks the record that StandIn.stored returns. The field activity holds the current
 * host screen: setUp sets a GlobalSearchResultDisplayActivity, and fromShell swaps in a logged-in
 * shell, so helpers such as tapOverview and openFromInbox act on whichever host is set. Screen
 * steps share one cycle: tap a control, run started services, then build the next started activity
 * from its intent; a save also closes its success dialog and builds the reopened screen. Started
 * intents queue on each shadow activity, so several steps drain that queue before reading the one
 * they need.
 */
package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.giveReason;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.listener;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.service.serviceorder.PMSTicketsCustomerFragment;
import com.selvimex.service.serviceorder.PMSTicketsInboxFragment;
import com.selvimex.service.serviceorder.ServiceOrderInboxFragment;
import com.selvimex.service.servicequote.ServiceQuoteInboxFragment;
import com.selvimex.service.servicequote.activity.ServiceQuoteGlobalSearchActivity;
import com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity;
import com.selvimex.dywidgets.MZDataController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.EntityLockListener;
import com.selvimex.androidutils.genericform.VOCFormActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.ServiceOrderSaveAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.service.serviceorder.activity.SOClokActivity;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrderDispatchActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrderGlobalSearchActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.service.serviceorder.asynctask.ServiceOrderDetailsAsyncPost;
import com.selvimex.service.servicequote.asynctask.ServiceQuoteDetailsAsyncPost;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The service order and quote jobs through the app's own tasks and screens against the backend
 * stand-in: create/save, open, find, validate and complete, report time, inspection, quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderJobsTest {

    /** The logged-in host screen; a job test sets the app's shell here (fromShell). */
    private androidx.appcompat.app.AppCompatActivity activity;

    /**
     * Runs before every test and gives each one a fresh host, so no screen or login is shared
     * between tests through the activity field.
     */
    @Before
    public void setUp() throws Exception {
        // The session is a static on CommonUtilities; clearing it keeps the previous test's user
        // from carrying into this test's login.
        CommonUtilities.userSessionInfo = null;
        // Tests that never call fromShell run every helper against this search screen. tapOverview
        // checks whether the host is a CxCloudActivity, and for any other host it mounts the
        // service specs into R.id.content_frame itself.
        activity = StandIn.host(GlobalSearchResultDisplayActivity.class, "dealer1", "dealer1pass");
    }

    /**
     * The customer name gets a System.nanoTime suffix, so the search at the end can expect exactly
     * one row even when earlier tests or runs left other orders behind.
     */
    @Test
    public void createSaveOpenAndFindAnOrder() throws Exception {
        String customer = "Ravi" + System.nanoTime();
        MizeResponse saved = save(newEntity("ServiceOrder", customer, "SN-7001"));
        assertEquals("SUCCESS", saved.getMeta().getStatus());
        // item takes the record out of the save's response; its id is what the details task needs,
        // and its entityCode is compared after reopening.
        JsonObject order = item(saved);
        String id = order.get("id").getAsString();

        // The one-slot array lets the anonymous listener hand its response back to the test
        // thread; waitFor polls until the slot is filled.
        final MizeResponse[] opened = new MizeResponse[1];
        new ServiceOrderDetailsAsyncPost(activity, id, new Bundle(), new ProgressAsyncTaskListener() {
            public void OnTaskStarted() { }
            public void OnTaskInProgress(int progress) { }
            public void OnTaskCompleted(MizeResponse response, ProgressDialog dialog) { opened[0] = response; }
        }).executeOnExecutor(ServiceOrderDetailsAsyncPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        // Opening by id must give back the same record, compared by entityCode rather than by the
        // whole JSON, which the open may enrich.
        assertEquals(order.get("entityCode").getAsString(), item(opened[0]).get("entityCode").getAsString());

        ServiceOrderInboxFragment inbox = inbox(0, ServiceOrderInboxFragment.class);
        // The inbox's search icon is read only after the options menu is rebuilt and the field
        // turns non-null, so the click below never hits a null.
        activity.invalidateOptionsMenu();
        waitFor(() -> inbox.globalSearchIcon != null);
        inbox.globalSearchIcon.performClick();
        // The click only records a started intent; Robolectric launches nothing by itself, so the
        // search screen is built from that intent.
        ServiceOrderGlobalSearchActivity search = Robolectric.buildActivity(ServiceOrderGlobalSearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, searchRows(search, customer));
    }

    /**
     * A trailing space appended to the selected instance's URL makes getDetails unable to build
     * its request; the loading dialog it opened must still close.
     */
    @Test
    public void anOrderWhoseRequestCannotBeMadeClosesItsLoadingDialog() throws Exception {
        ServiceOrderInboxFragment inbox = inbox(0, ServiceOrderInboxFragment.class);
        // the chosen instance's address came with a trailing space, so no request can be built on it
        com.selvimex.networkmanager.CXCloudSelectedInstance chosen = com.selvimex.networkmanager.CXCloudSelectedInstance.getInstance();
        String address = chosen.getSelectedInstanceBaseURL();
        chosen.setSelectedInstanceBaseURL(address + " ");
        try {
            // getDetails shows a ProgressDialog before it tries the request, so the latest dialog
            // read right after is that loading dialog.
            inbox.getDetails("1");
            android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog);
            waitFor(() -> !loading.isShowing());
        } finally {
            // CXCloudSelectedInstance is a singleton shared by every later test, so the URL is put
            // back in finally, even when an assert fails.
            chosen.setSelectedInstanceBaseURL(address);
        }
    }

    /**
     * An empty serial makes /serviceorder/validate answer FAILURE with a first message naming the
     * serial number; after the serial is set on the first product of the first service request,
     * validation passes and the order is saved twice more to reach Completed.
     */
    @Test
    public void validateRefusesAMissingFieldThenTheOrderIsCompleted() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Meena", "")));
        MizeResponse refused = StandIn.post(activity, "/serviceorder/validate", order.toString());
        assertEquals("FAILURE", refused.getMeta().getStatus());
        assertTrue(refused.getMeta().getAppMessages().get(0).getShortDesc().contains("Serial number"));

        // The serial sits at serviceRequests[0].product[0].serialNumber; the same path is used by
        // newEntity and phoneAndSerialSaved.
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", "SN-7002");
        assertEquals("SUCCESS", StandIn.post(activity, "/serviceorder/validate", order.toString()).getMeta().getStatus());
        // Each status is saved on the record the previous save returned, so the Completed save
        // carries the id and anything else the Submitted save added.
        order.addProperty("entityStatus", "Submitted");
        order = item(save(order));
        order.addProperty("entityStatus", "Completed");
        assertEquals("Completed", item(save(order)).get("entityStatus").getAsString());
    }

    /**
     * After StandIn.blueStar, the new order's menu must show Save and nothing else (checked inside
     * newOrderSavedFromTheOverview), and the record its Save creates is stored as Draft.
     */
    @Test
    public void aDealersNewOrderShowsOnlyWhatTheTenantHandlesAndItsSaveStoresIt() throws Exception {
        StandIn.blueStar(activity);
        ServiceOrder_template_so saved = newOrderSavedFromTheOverview();
        // The reopened screen holds the record as the save returned it, so its JSON carries the id
        // the backend assigned.
        String id = JsonParser.parseString(saved.domObjJSonString).getAsJsonObject().get("id").getAsString();
        assertEquals("Draft", stored(id).get("entityStatus").getAsString());
    }

    /**
     * Two New taps follow an opened order: online, the new screen must head itself New with the
     * dealer as customer; with connectivity gone, it must head itself New with the placeholder
     * customer, and its Save must land in the local Couchbase database.
     */
    @Test
    public void aNewOrderAfterAnOpenedOrderHeadsItselfNewWithAnEmptySummaryAndIsSaved() throws Exception {
        fromShell("dealer1", "dealer1pass");
        // The nanoTime suffix keeps the customer name unique, so this order's card is found by its
        // code even among many saved orders.
        String order = item(save(newEntity("ServiceOrder", "Gita" + System.nanoTime(), "SN-7061"))).get("entityCode").getAsString();
        // The opened screen's entityId equals the entity code it was opened by.
        assertEquals(order, openFromInbox(order).entityId);
        // back from the order inbox to the overview, a little later than its Inbox tap
        activity.onBackPressed();
        // The pause spaces this overview tap from the earlier Inbox tap; another test in this
        // class notes the overview takes one action tap in two seconds.
        Thread.sleep(2000);
        tapOverview(0, "New");
        // Services started by the tap run here, before the new screen is built, so its record is
        // ready when setup runs.
        runStartedServices();
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        // its summary's customer is the dealer the new order is requested by
        assertShows(screen, "New  Draft " + JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonObject("requester").get("name").getAsString());
        StandIn.tapShown(screen, R.id.menu_save);
        // The id comes from the reopened screen, which holds the saved record, not from the screen
        // whose Save was tapped.
        String id = JsonParser.parseString(reopenedAfterSave(screen).domObjJSonString).getAsJsonObject().get("id").getAsString();
        assertEquals("Draft", stored(id).get("entityStatus").getAsString());

        // network off (as the connectivity broadcast tells the app): New heads itself, not the order just saved, and its Save keeps it offline
        StandIn.openOfflineStore(activity, "dealer1");
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as no connection; the receiver is then
        // called directly with CONNECTIVITY_ACTION, so the app learns of the change at once.
        shadowOf(network).setActiveNetworkInfo(null);
        new com.selvimex.channelconnect.receivers.ConnectivityReceiver().onReceive(activity, new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(2000);
        tapOverview(0, "New");
        ServiceOrder_template_so offline = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        // Offline the summary shows the placeholder customer text, proving the screen did not
        // reuse the order saved just before.
        assertShows(offline, "New  Draft Customer Name Not Available");
        String customer = "Indu" + System.nanoTime();
        // The customer is typed by rewriting the record JSON and pushing it through
        // updateAndReloadUI, the screen's own reload path, instead of editing a field view.
        JsonObject typed = JsonParser.parseString(offline.domObjJSonString).getAsJsonObject();
        typed.getAsJsonObject("requester").addProperty("name", customer);
        offline.updateAndReloadUI(typed.toString(), null, 0);
        StandIn.tapShown(offline, R.id.menu_save);
        // The offline save's document id is not known, so every document is scanned for the unique
        // customer name in its entityData property; |= keeps kept true once any document matches.
        boolean kept = false;
        for (String doc : CouchbaseHandler.getInstance().getCouchDatabase().getAllDocIds())
            kept |= String.valueOf(CouchbaseHandler.getInstance().getCouchDatabase().getDocument(doc).getProperty("entityData")).contains(customer);
        assertTrue(kept);
    }

    /**
     * A company user's new order is saved as Draft and reopens from the inbox with Save, Assign
     * and Print; a second new order then gets its provider from the lookup's Company tab, and the
     * stored provider keeps typeCode Company.
     */
    @Test
    public void aCompanyUsersNewOrderFromTheOverviewIsSaved() throws Exception {
        fromShell("company1", "company1pass");
        tapOverview(0, "New");
        runStartedServices();
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        StandIn.tapShown(screen, R.id.menu_save);
        JsonObject saved = JsonParser.parseString(reopenedAfterSave(screen).domObjJSonString).getAsJsonObject();
        // Draft is read from the stored record by the id the reopened screen holds.
        assertEquals("Draft", stored(saved.get("id").getAsString()).get("entityStatus").getAsString());
        // saved with no provider picked, it opens from the inbox with the menu of its status
        Thread.sleep(2000);
        // The order is reopened through card 0's Inbox so the menu comes from the inbox path, not
        // from the save's reopen.
        ServiceOrder_template_so opened = openFromOverviewsInbox(0, ServiceOrderInboxFragment.class, ServiceOrder_template_so.class, saved.get("entityCode").getAsString());
        // containsAll is used, so further menu items may show without failing the test.
        assertTrue(shown(StandIn.optionsMenu(opened)).containsAll(java.util.List.of(R.id.menu_save, R.id.menu_assign, R.id.menu_print_st)));

        // a provider picked from the Service Provider lookup's Company tab is saved with its type code
        activity.onBackPressed();
        Thread.sleep(2000);
        tapOverview(0, "New");
        runStartedServices();
        ServiceOrder_template_so order = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        // The provider lookup is on the second page (index 1); the pager is turned there so that
        // page's fragment is made.
        turnTo(order, 1);
        EditText[] provider = new EditText[1];
        // The wait needs both the page view and the lookup's EditText inside its providerLookup
        // field; the found view is kept in the one-slot array for the steps below.
        waitFor(() -> page(order, 1) != null && (provider[0] = StandIn.firstView(StandIn.fieldView(page(order, 1), "providerLookup"), EditText.class)) != null);
        provider[0].setText("Service");
        // Sending IME_ACTION_SEARCH to the field, as the keyboard's search key does, is what
        // starts the lookup screen for a result.
        provider[0].onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The started-for-result request is captured so that the pick can later be delivered back
        // against the same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult choosing = shadowOf(order).getNextStartedActivityForResult();
        com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity tabs = Robolectric.buildActivity(com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity.class, choosing.intent).setup().get();
        // The result list is the first ListView under the lookup screen's content; it is read
        // before the tab tap so the wait can watch its adapter.
        ListView found = StandIn.firstView(tabs.findViewById(android.R.id.content), ListView.class);
        StandIn.tapText(tabs.findViewById(android.R.id.content), "Company");
        // The Company tab must narrow the list to exactly one row with that exact text before the
        // row is clicked.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && "CMP100  |  Bluestar Service Company".equals(found.getAdapter().getItem(0)));
        found.performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities, so the lookup's result code and
        // intent are handed to the order screen by hand.
        shadowOf(order).receiveResult(choosing.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        StandIn.tapShown(order, R.id.menu_save);
        ServiceOrder_template_so picked = reopenedAfterSave(order);
        JsonObject kept = stored(JsonParser.parseString(picked.domObjJSonString).getAsJsonObject().get("id").getAsString()).getAsJsonObject("provider");
        // code and typeCode are joined with a space so one assert checks both: CMP100 and Company.
        assertEquals("CMP100 Company", kept.get("code").getAsString() + " " + kept.get("typeCode").getAsString());
        assertTrue(shown(StandIn.optionsMenu(picked)).containsAll(java.util.List.of(R.id.menu_save, R.id.menu_assign, R.id.menu_print_st)));
    }

    /**
     * A dealer's order moves Draft, Dispatched, DispatchAccepted, InWork and Completed, each from
     * the menu and each checked on the stored record. The dispatch screen's refusals store
     * nothing, completion goes through the server's validation, the customer's OTP and the
     * feedback dialog, and the completed order prints its service ticket.
     */
    @Test
    public void aDealersOrderIsAssignedAcceptedStartedAndCompletedFromItsMenu() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        ServiceOrder_template_so screen = newOrderSavedFromTheOverview();
        String id = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsString();
        // Assign without a technician, to a dealer's code, then with a start the screen cannot read (the form it falls
        // back to): each is refused with its message under its field, nothing is stored
        ServiceOrderDispatchActivity dispatch = dispatchScreen(screen);
        // The record's JSON before any assign; it is compared as a string after each refused save
        // to prove that nothing changed on the server.
        String unassigned = stored(id).toString();
        // The first Save has no technician typed, so the refusal is read from under the technician
        // field.
        assertEquals("Technician is required", refusal(dispatch, "technician"));
        StandIn.firstView(StandIn.fieldView(dispatch.getWindow().getDecorView(), "technician"), EditText.class).setText("DEALER1");
        // DEALER1 is a dealer's code, not a technician's, so the save is refused with the code
        // named in the message.
        assertEquals("No technician has the code DEALER1", refusal(dispatch, "technician"));
        assertEquals(unassigned, stored(id).toString());
        EditText start = StandIn.firstView(StandIn.fieldView(dispatch.getWindow().getDecorView(), "start"), EditText.class);
        // The start the dispatch screen filled in is kept both to put back after the bad-format
        // try and to compare with the card's start later.
        String filled = start.getText().toString();
        StandIn.firstView(StandIn.fieldView(dispatch.getWindow().getDecorView(), "technician"), EditText.class).setText("TECH1");
        // A slash-separated value the screen cannot parse; the refusal names the dd-MMM-yyyy
        // HH:mm:ss form it expects instead.
        start.setText("12/18/2026 10:00");
        assertEquals("Start is not a date of the form dd-MMM-yyyy HH:mm:ss", refusal(dispatch, "start"));
        assertEquals(unassigned, stored(id).toString());
        // With the screen's own start back and TECH1 typed, the assign below is the first save
        // that goes through.
        StandIn.firstView(StandIn.fieldView(dispatch.getWindow().getDecorView(), "start"), EditText.class).setText(filled);
        // The dispatch screen already open is reused; assigned returns the start but its value is
        // not needed here.
        assigned(screen, dispatch, "TECH1");
        assertEquals("Dispatched", stored(id).get("entityStatus").getAsString());
        // the order drawn again and each screen it opens again on show its own pages, not the dispatch screen's
        java.util.List<String> pages = pages(screen);
        assertEquals(java.util.Arrays.asList("Customer", "Product", "Products", "Parts", "Activity"), pages);

        // Accept is tapped on the order screen itself; reopenedAfterSave then closes the saved
        // message and builds the screen the save opens again.
        StandIn.tapShown(screen, R.id.menu_accept);
        ServiceOrder_template_so accepted = reopenedAfterSave(screen);
        assertEquals("DispatchAccepted", stored(id).get("entityStatus").getAsString());
        // its card shows the start the dispatch gave TECH1's schedule
        assertEquals(card(filled), cardStart(accepted));
        assertEquals(pages, pages(accepted));
        StandIn.tapShown(accepted, R.id.menu_start_work);
        ServiceOrder_template_so working = reopenedAfterSave(accepted);
        assertEquals("InWork", stored(id).get("entityStatus").getAsString());
        assertEquals(pages, pages(working));

        // Completing needs the customer's phone and the serial saved first, so the helper saves
        // both and returns the reopened screen.
        working = phoneAndSerialSaved(working, "+919800000025", "SN-7025");
        assertEquals("+919800000025", stored(id).getAsJsonObject("requester").getAsJsonObject("contact").get("phone").getAsString());

        // completing is validated on the server, then the customer's OTP is asked
        assertTrue(shown(StandIn.optionsMenu(working)).contains(R.id.menu_print_st));
        StandIn.tapShown(working, R.id.menu_completed);
        final ServiceOrder_template_so completing = working;
        final android.content.Intent[] otp = new android.content.Intent[1];
        // Other started screens may queue ahead of the OTP screen, so the queue is drained until
        // an intent naming OTPNewActivity is found.
        waitFor(() -> {
            android.content.Intent next = shadowOf(completing).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(com.selvimex.components.otp.OTPNewActivity.class.getName()))
                otp[0] = next;
            return otp[0] != null;
        });
        // The phone list extra is checked by its string form containing the digits saved above,
        // without the country prefix.
        assertTrue(otp[0].getStringArrayListExtra("PH_NUM_LIST").toString().contains("9800000025"));

        // the customer verifies the code the stand-in sends, then rates, remarks and signs on the feedback screen
        com.selvimex.components.otp.OTPNewActivity verify = Robolectric.buildActivity(com.selvimex.components.otp.OTPNewActivity.class, otp[0]).setup().get();
        StandIn.verifyOtp(verify, "9800000025");
        // The OTP screen's result intent is delivered back to the order screen by hand; that
        // result is what opens the feedback dialog.
        shadowOf(completing).receiveResult(otp[0], android.app.Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        android.app.Dialog feedback = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.RatingBar rating = feedback.findViewById(27);
        // a touch sets the stars and tells the listener it came from the user
        rating.setRating(4);
        // The rating 4 set here is the value later read from extension.extn01Long of the stored
        // record.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        StandIn.firstView(feedback.findViewById(65), EditText.class).setText("Cooling restored");
        feedback.findViewById(R.id.txtEditSignature + 13).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signing = shadowOf(completing).getNextStartedActivityForResult();
        // The signature comes back as image bytes in the imageBytes extra, the result the signing
        // screen would return.
        shadowOf(completing).receiveResult(signing.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("imageBytes", StandIn.signature()));
        // The signature has been taken in once the record's JSON holds the CustomerSignature
        // attachment.
        waitFor(() -> completing.domObjJSonString.contains("CustomerSignature"));
        // the signing screen's start stays among the started screens: the next one is the order opened again
        while (shadowOf(completing).getNextStartedActivity() != null) { }
        feedback.findViewById(26).performClick();
        // The feedback's submission saves the order; its saved message is closed and the reopened
        // screen built.
        ServiceOrder_template_so completed = reopenedAfterSave(completing);
        JsonObject done = stored(id);
        assertEquals("Completed", done.get("entityStatus").getAsString());
        // Rating and remarks are stored on the extension's extn01Long and extn15Value fields, and
        // the signature among the attachments.
        assertEquals(4, done.getAsJsonObject("extension").get("extn01Long").getAsInt());
        assertEquals("Cooling restored", done.getAsJsonObject("extension").get("extn15Value").getAsString());
        assertTrue(done.getAsJsonArray("attachments").toString().contains("CustomerSignature"));
        assertEquals(pages, pages(completed));

        // the completed order's service ticket is printed
        StandIn.tapShown(completed, R.id.menu_print_st);
        // Printing starts a viewer intent whose MIME type must be application/pdf.
        android.content.Intent viewer = nextStarted(completed);
        assertEquals("application/pdf", viewer.getType());
    }

    /**
     * Runs in Robolectric's native graphics mode and compares laid-out window positions of the
     * summary views against the section pager.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anOpenedOrderShowsItsSummaryAboveItsSections() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        // StandIn.savedOrder gives a saved order; its card is found in the order inbox by
        // entityCode.
        String code = StandIn.savedOrder(activity).get("entityCode").getAsString();
        ListView rows = StandIn.orderInboxRows((com.selvimex.cxcloud.CxCloudActivity) activity);
        int row = StandIn.cardPosition(rows, code);
        // performItemClick gets the row's view made from the adapter, its position, and the same
        // position as its id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        // Idling the main looper lets pending layout passes run before positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the customer, the schedule and the contact icons show above the section pages without scrolling
        int[] sections = new int[2], at = new int[2];
        screen.findViewById(R.id.content_frag_pager).getLocationInWindow(sections);
        for (int id : new int[]{R.id.customerNameTxt, R.id.textEndTime, R.id.textRoundActionName3}) {
            screen.findViewById(id).getLocationInWindow(at);
            // Each view must have a height and its bottom at or above the pager's top: a view at y
            // 300 and 40 high passes when the pager starts at y 340 or lower.
            assertTrue(screen.findViewById(id).getHeight() > 0 && at[1] + screen.findViewById(id).getHeight() <= sections[1]);
        }
    }

    /**
     * The overview's Search action opens the global search, which must find the one order of this
     * unique customer.
     */
    @Test
    public void theOverviewsSearchFindsAnOrder() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String customer = "Uma" + System.nanoTime();
        save(newEntity("ServiceOrder", customer, "SN-7026"));
        tapOverview(0, "Search");
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(activity)).setup().get();
        assertEquals(1, searchRows(search, customer));
    }

    /**
     * A quote is downloaded from its inbox long-press, opened from Downloads with the network off,
     * saved locally with SyncReady set, and pushed to the server once the network returns.
     */
    @Test
    public void aQuoteDownloadedFromItsLongPressIsSavedWithTheNetworkOffAndSyncedWhenItReturns() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        JsonObject quote = item(save(newEntity("ServiceQuote", "Vani", "SN-7027")));
        String code = quote.get("entityCode").getAsString();
        // The offline store is opened before the download, which writes into it.
        StandIn.openOfflineStore(activity, "dealer1");
        ServiceQuoteInboxFragment inbox = inbox(1, ServiceQuoteInboxFragment.class);
        ListView list = inbox.mzInboxListView.getInboxListView();
        int row = StandIn.cardPosition(list, code);
        // The long-press offers a dialog whose first item downloads the quote; the wait sees the
        // quote's document under SB_SERVICE_QUOTE.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_QUOTE") != null);

        // network off: the quote opened from Downloads, and the tenant's Save keeps the edit with it
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later, the same object the
        // connectivity check read before.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        new com.selvimex.channelconnect.receivers.ConnectivityReceiver().onReceive(activity, new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // openFromDownloads gives the intent of the quote's screen as listed under Service Quotes
        // in Downloads.
        ServiceQuote_template_so_activity screen = Robolectric.buildActivity(ServiceQuote_template_so_activity.class,
                StandIn.openFromDownloads((com.selvimex.cxcloud.CxCloudActivity) activity, "Service Quotes", code)).setup().get();
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        edited.getAsJsonObject("requester").addProperty("name", "Vani Offline");
        // The edit is written straight into domObjJSonString, the JSON the screen's Save reads,
        // instead of going through updateAndReloadUI.
        screen.domObjJSonString = edited.toString();
        StandIn.tapShown(screen, R.id.menu_save);
        // SyncReady true on the local document marks the offline edit as waiting to be sent.
        assertTrue((Boolean) CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_QUOTE").getProperty("SyncReady"));

        // network back: the quote's own save receives it
        shadowOf(network).setActiveNetworkInfo(online);
        new com.selvimex.channelconnect.receivers.ConnectivityReceiver().onReceive(activity, new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        String id = quote.get("id").getAsString();
        // Each poll runs started services, so a sync started on reconnect gets its turn, then
        // reads the quote's requester name from the server.
        waitFor(() -> {
            runStartedServices();
            return "Vani Offline".equals(StandIn.stored("/servicequote?id=" + id).getAsJsonObject("requester").get("name").getAsString());
        });
    }

    /**
     * Time is reported from the overview's technician card: the screen's record is filled as JSON,
     * saved, and stored under /resourceActivity with the order's code, the technician and the
     * hours, minutes and date.
     */
    @Test
    public void timeIsReportedFromTheOverviewsReportTimeScreen() throws Exception {
        fromShell("dealer1", "dealer1pass");
        JsonObject order = item(save(newEntity("ServiceOrder", "Suresh", "SN-7007")));
        // overviewAction taps card 2 and returns the intent started for a result, which is what
        // builds the Report Time screen.
        SOReportTimeActivity screen = Robolectric.buildActivity(SOReportTimeActivity.class, overviewAction("Report Time")).setup().get();

        JsonObject time = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        time.addProperty("entityCode", order.get("entityCode").getAsString());
        time.addProperty("type", "Travel");
        time.addProperty("scheduleCode", "SCH-1");
        time.addProperty("hours", "2");
        time.addProperty("minutes", "30");
        time.addProperty("date", "12-16-2026");
        JsonObject technician = new JsonObject();
        technician.addProperty("code", "tech1");
        time.add("resourceDefinition", technician);
        // updateAndReloadUI loads the filled JSON into the screen, so its Save sends these values.
        screen.updateAndReloadUI(time.toString(), null, 0);
        shadowOf(screen).clickMenuItem(R.id.mode_save);
        // The save is done once the screen's record carries the id the server assigned.
        waitFor(() -> JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().has("id"));

        String id = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsString();
        JsonObject stored = StandIn.stored("/resourceActivity?id=" + id);
        assertEquals(order.get("entityCode").getAsString(), stored.get("entityCode").getAsString());
        assertEquals("tech1", stored.getAsJsonObject("resourceDefinition").get("code").getAsString());
        // Hours, minutes and date are joined into one string so a single assert checks all three.
        assertEquals("2:30 12-16-2026", stored.get("hours").getAsString() + ":" + stored.get("minutes").getAsString() + " " + stored.get("date").getAsString());
    }

    /**
     * A technician's time report takes him as the technician without his code being filled; the
     * stored resourceDefinition code is his.
     */
    @Test
    public void aTechnicianReportsTimeFromTheOverviewsReportTimeScreenAsHimself() throws Exception {
        // technicianOrder logs in as tech1 to read his session id for the schedule, so it runs
        // before fromShell puts up his shell.
        String code = item(save(technicianOrder("Arjun", "SN-7042", "SCH-7042"))).get("entityCode").getAsString();
        fromShell("tech1", "tech1pass");
        SOReportTimeActivity screen = Robolectric.buildActivity(SOReportTimeActivity.class, overviewAction("Report Time")).setup().get();

        // he fills SO#, Type and Schedule; the technician is himself
        JsonObject time = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        time.addProperty("entityCode", code);
        time.addProperty("type", "Travel");
        time.addProperty("scheduleCode", "SCH-7042");
        screen.updateAndReloadUI(time.toString(), null, 0);
        shadowOf(screen).clickMenuItem(R.id.mode_save);
        waitFor(() -> JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().has("id"));

        String id = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsString();
        JsonObject stored = StandIn.stored("/resourceActivity?id=" + id);
        assertEquals(code, stored.get("entityCode").getAsString());
        // Nothing set resourceDefinition here, so the upper-case TECH1 stored is the code the
        // screen filled in from the logged-in user.
        assertEquals("TECH1", stored.getAsJsonObject("resourceDefinition").get("code").getAsString());
    }

    /**
     * A Clock In saved from the overview's Clock In/Clock Out screen is then found by its order
     * code in the Report Time Search.
     */
    @Test
    public void aTechnicianClocksInFromTheOverviewAndTheTimeReportIsFound() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String code = item(save(newEntity("ServiceOrder", "Ishaan", "SN-7013"))).get("entityCode").getAsString();
        SOClokActivity screen = Robolectric.buildActivity(SOClokActivity.class, overviewAction("Clock In/Clock Out")).setup().get();
        // hasText needs the whole text of one TextView to equal Technician, not just contain it.
        assertTrue(hasText(screen.findViewById(android.R.id.content), "Technician"));
        JsonObject time = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        time.addProperty("entityCode", code);
        time.addProperty("type", "Clock In");
        time.addProperty("scheduleCode", "SCH-7013");
        // The technician is given as a parsed JSON object, the shape the screen stores in
        // resourceDefinition.
        time.add("resourceDefinition", JsonParser.parseString("{\"code\":\"tech1\"}"));
        screen.updateAndReloadUI(time.toString(), null, 0);
        shadowOf(screen).clickMenuItem(R.id.mode_save);
        waitFor(() -> JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().has("id"));

        // the overview's Report Time Search opens the global search on the time reports
        tapOverview(2, "Report Time Search");
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(activity)).setup().get();
        assertEquals(1, searchRows(search, code));
    }

    /**
     * An order's card in the inbox carries a download icon; tapping it writes the order into the
     * local store under SB_SERVICE_ORDER, with the customer in entityData.
     */
    @Test
    public void anOrderIsDownloadedForOfflineFromTheInbox() throws Exception {
        fromShell("dealer1", "dealer1pass");
        JsonObject order = item(save(newEntity("ServiceOrder", "Jaya", "SN-7014")));
        StandIn.openOfflineStore(activity, "dealer1");
        String code = order.get("entityCode").getAsString();
        // The Service tile is selected before the inbox opens, as on the device.
        StandIn.selectTile("Service", "SB_SERVICE");
        ServiceOrderInboxFragment inbox = inbox(0, ServiceOrderInboxFragment.class);
        StandIn.card(inbox.mzInboxListView.getInboxListView(), code).findViewById(R.id.card_offline_download_icon).performClick();
        waitFor(() -> CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER") != null);
        assertTrue(String.valueOf(CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER").getProperty("entityData")).contains("Jaya"));
    }

    /**
     * A quote opened from the quote inbox must be the quote whose card was tapped, matched by
     * entityCode.
     */
    @Test
    public void theQuoteInboxListsAQuoteThatOpensOnTap() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String code = item(save(newEntity("ServiceQuote", "Kavya" + System.nanoTime(), "SN-7015"))).get("entityCode").getAsString();
        ServiceQuote_template_so_activity screen = openFromOverviewsInbox(1, ServiceQuoteInboxFragment.class, ServiceQuote_template_so_activity.class, code);
        assertEquals(code, JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("entityCode").getAsString());
    }

    /**
     * A quote opened after an order must head itself with its own number, status and customer, and
     * keep them after its save.
     */
    @Test
    public void aQuoteOpenedAfterAnOrderShowsItsOwnNumberStatusAndSummaryAlsoAfterItsSave() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String customer = "Kiran" + System.nanoTime();
        String code = item(save(newEntity("ServiceQuote", customer, "SN-7030"))).get("entityCode").getAsString();
        // an order of another customer opened first (the inbox's newest: a full run saves many)
        String order = item(save(newEntity("ServiceOrder", "Vikram" + System.nanoTime(), "SN-7031"))).get("entityCode").getAsString();
        assertEquals(order, openFromInbox(order).entityId);
        // back from the order inbox to the overview, a little later than its Inbox tap
        activity.onBackPressed();
        Thread.sleep(2000);
        ServiceOrder_template_so screen = openFromOverviewsInbox(1, ServiceQuoteInboxFragment.class, ServiceQuote_template_so_activity.class, code);
        // The quote screen extends ServiceOrder_template_so, so assertShows and reopenedAfterSave
        // take it as they take an order screen.
        assertShows(screen, code + " Draft " + customer);
        StandIn.tapShown(screen, R.id.menu_save);
        assertShows(reopenedAfterSave(screen), code + " Draft " + customer);
    }

    /** The record screen's header (number, status) and summary (status badge, customer) show this quote: "code status customer". */
    private static void assertShows(ServiceOrder_template_so screen, String quote) {
        // The three parts are joined with single spaces, so the expected string is number, status
        // and customer name in that order; the second assert checks that the status badge repeats
        // the header's status.
        assertEquals(quote, screen.entityId + " " + screen.entityStatus + " " + screen.customerNameTxt.getText());
        assertEquals(screen.entityStatus, screen.soStatus.getText().toString());
    }

    /**
     * The overview's New on card 1 opens a screen whose record is typed ServiceQuote, and its Save
     * stores a quote.
     */
    @Test
    public void aQuoteIsMadeFromTheOverviewsNewAndSaved() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        tapOverview(1, "New");
        runStartedServices();
        ServiceQuote_template_so_activity screen = Robolectric.buildActivity(ServiceQuote_template_so_activity.class, nextStarted(activity)).setup().get();
        assertEquals("ServiceQuote", JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("entityType").getAsString());
        savedQuote(screen);
    }

    /**
     * After an order is cancelled with a reason, the quote's New must open the quote's five pages,
     * not ones left from the order, and the quote must save.
     */
    @Test
    public void aNewQuoteAfterAnOrderCancelledWithAReasonShowsTheQuotesPagesAndIsSaved() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        JsonObject order = newEntity("ServiceOrder", "Hema" + System.nanoTime(), "SN-7062");
        order.addProperty("entityStatus", "Dispatched");
        JsonObject saved = item(save(order));
        ServiceOrder_template_so cancelled = openFromInbox(saved.get("entityCode").getAsString());
        StandIn.tapShown(cancelled, R.id.menu_cancel);
        giveReason(cancelled, "DuplicateOrder");
        // Cancelling is done once the stored status reads Cancelled; polling covers the reason
        // screen's asynchronous save.
        waitFor(() -> "Cancelled".equals(stored(saved.get("id").getAsString()).get("entityStatus").getAsString()));
        activity.onBackPressed();
        Thread.sleep(2000);
        tapOverview(1, "New");
        runStartedServices();
        // the screens the Cancel started (reasons, the order opened again) stay among the started screens: the quote's is the last
        final android.content.Intent[] asked = new android.content.Intent[1];
        // The Cancel's own starts queue ahead of the quote's screen, so the queue is drained until
        // the intent naming the quote screen turns up.
        waitFor(() -> {
            android.content.Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ServiceQuote_template_so_activity.class.getName()))
                asked[0] = next;
            return asked[0] != null;
        });
        ServiceQuote_template_so_activity screen = Robolectric.buildActivity(ServiceQuote_template_so_activity.class, asked[0]).setup().get();
        // Quotes show the same five page names as orders, read from each page's SEL_SECTION label.
        assertEquals(java.util.Arrays.asList("Customer", "Product", "Products", "Parts", "Activity"), pages(screen));
        savedQuote(screen);
    }

    /**
     * A company user's new quote saves as a quote and appears in the quote inbox; the card lookup
     * finds it by entityCode.
     */
    @Test
    public void aCompanyUsersNewQuoteFromTheOverviewIsSavedAndItsInboxListsIt() throws Exception {
        fromShell("company1", "company1pass");
        tapOverview(1, "New");
        runStartedServices();
        ServiceQuote_template_so_activity screen = Robolectric.buildActivity(ServiceQuote_template_so_activity.class, nextStarted(activity)).setup().get();
        JsonObject quote = savedQuote(screen);
        // the overview takes one action tap in two seconds
        Thread.sleep(2000);
        // The quote inbox is loaded after the pause and searched for the saved quote's card.
        StandIn.cardPosition(inbox(1, ServiceQuoteInboxFragment.class).mzInboxListView.getInboxListView(), quote.get("entityCode").getAsString());
    }

    /**
     * The quote inbox's search icon opens the quote search, which must find the one quote of this
     * unique customer.
     */
    @Test
    public void quotesAreSearchedFromTheQuoteInbox() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String customer = "Madhu" + System.nanoTime();
        save(newEntity("ServiceQuote", customer, "SN-7017"));
        ServiceQuoteInboxFragment inbox = inbox(1, ServiceQuoteInboxFragment.class);
        activity.invalidateOptionsMenu();
        waitFor(() -> inbox.globalSearchIcon != null);
        inbox.globalSearchIcon.performClick();
        ServiceQuoteGlobalSearchActivity search = Robolectric.buildActivity(ServiceQuoteGlobalSearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, searchRows(search, customer));
    }

    /**
     * A dealer's PMS tickets for one customer are made with the overview's New and assigned, two
     * to TECH1 and one to TECH2. The customer list must show each customer once and none of the
     * extra records. Ticking tickets of two technicians is refused, while the TECH1 pair, and
     * later the TECH2 ticket alone, each become a checklist.
     */
    @Test
    public void aCustomersPmsTicketIsMadeIntoAChecklist() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        // Meera Joshi's PMS tickets: the dealer's orders made here for her with the overview's New, each of model AC-1500, two assigned to technician TECH1, one to TECH2
        String branch = "CUST-MEERA";
        // pmsTicket returns each ticket's entity code, which tick uses to find its card.
        String first = pmsTicket(branch, "SN-7018", "TECH1");
        String second = pmsTicket(branch, "SN-7019", "TECH1");
        String other = pmsTicket(branch, "SN-7020", "TECH2");
        // her other tickets, and a checklist waiting for approval: none is a row of its own
        String checklist = item(StandIn.send("/inspectionForm/save", "{\"inspectionType\":\"Checklist\",\"inspectionStatus\":\"Submitted\",\"equipmentOwner\":{\"code\":\"OWN-" + System.nanoTime() + "\",\"businessEntity\":{\"name\":\"Waiting Traders\"}}}")).get("inspectionCode").getAsString();
        // a little later than the last ticket's New
        Thread.sleep(2000);
        tapOverview(0, "PMSTickets");
        // shown waits until the customer fragment sits in the content frame and its list view
        // exists.
        PMSTicketsCustomerFragment customers = shown(PMSTicketsCustomerFragment.class);
        waitFor(() -> customers.mzInboxListView.inboxHomeList != null && !customers.mzInboxListView.inboxHomeList.isEmpty());
        // the customer list stays on top: its download's progress answers no tile
        StandIn.settleTile((com.selvimex.cxcloud.CxCloudActivity) activity);
        // Same-instance check: the fragment shown after the tile settles must still be the
        // customer list, not a screen replaced by the download's answer.
        assertTrue(customers == activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        com.selvimex.domain.home.HomeList row = null;
        java.util.Set<String> codes = new java.util.HashSet<>();
        ListView rows = customers.mzInboxListView.getInboxListView();
        // The set's add returns false on a repeat, so the assert fails if any customer code shows
        // on two rows.
        for (com.selvimex.domain.home.HomeList r : customers.mzInboxListView.inboxHomeList) {
            String code = customers.getValueFromList(r, "master_Requester_Code");
            // each row is a customer with tickets, once
            assertTrue(code, code != null && !code.isEmpty() && codes.add(code));
            // The card is made fresh from the adapter at the row's index and its texts joined into
            // one string for the contains checks.
            String card = StandIn.texts(rows.getAdapter().getView(customers.mzInboxListView.inboxHomeList.indexOf(r), null, rows)).toString();
            assertTrue(card, !card.contains(checklist) && !card.contains("Waiting Traders") && !card.contains("Checklist"));
            if (branch.equals(code))
                row = r;
        }
        assertNotNull(row);
        // the customer's row names the customer
        assertTrue(StandIn.texts(rows.getAdapter().getView(customers.mzInboxListView.inboxHomeList.indexOf(row), null, rows)).contains("Customer: Meera Joshi"));
        // getDetails on the customer's row opens that customer's ticket inbox, which must then
        // list exactly her three tickets.
        customers.getDetails(row);
        PMSTicketsInboxFragment tickets = shown(PMSTicketsInboxFragment.class);
        waitFor(() -> tickets.mzInboxListView.adapter != null && tickets.mzInboxListView.adapter.getCount() == 3);

        // tickets of two technicians are refused
        tick(tickets, first);
        tick(tickets, other);
        tickets.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.create_check_list));
        assertEquals("Criteria not matched", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the two tickets of TECH1 make one checklist, then the other ticket one of its own
        tick(tickets, other);
        tick(tickets, second);
        checklistMade(tickets, branch, "SN-7018", "SN-7019");
        // other is ticked for the second checklist, which must hold just its one serial.
        tick(tickets, other);
        checklistMade(tickets, branch, "SN-7020");
    }

    /**
     * The order screen's Create Inspection menu links an inspection form to the order; the form is
     * fetched by the linked id and must open with the order's customer and serial.
     */
    @Test
    public void anInspectionIsCreatedFromTheOrderScreen() throws Exception {
        fromShell("dealer1", "dealer1pass");
        JsonObject order = item(save(newEntity("ServiceOrder", "Farhan", "SN-7008")));
        String id = order.get("id").getAsString();
        shadowOf(openFromInbox(order.get("entityCode").getAsString())).clickMenuItem(R.id.menu_create_insp);

        final JsonObject[] link = new JsonObject[1];
        // The relation appears once the server stores the link; the one-slot array keeps the found
        // relation for the steps below.
        waitFor(() -> (link[0] = relation(id, "InspectionForm")) != null);
        // The form is fetched with a direct GET through ServiceManager and its meta status read
        // from the raw JSON.
        String form = ServiceManager.getInstance().getNetworkResponse("/inspectionForm?id=" + link[0].get("entityId").getAsString(), "GET", null, null).getData();
        assertEquals("SUCCESS", JsonParser.parseString(form).getAsJsonObject().getAsJsonObject("meta").get("status").getAsString());
        // the order's link opens the inspection: of the order's customer and product, with its form's sections
        StandIn.assertInspectionOpens(activity, link[0].get("entityId").getAsString(), "Farhan", "SN-7008");
    }

    /**
     * A quote saved and reopened by id through ServiceQuoteDetailsAsyncPost must still be a
     * ServiceQuote, and the host search screen set to the quote block must find it once.
     */
    @Test
    public void aQuoteIsCreatedSavedAndFound() throws Exception {
        String customer = "Lakshmi" + System.nanoTime();
        JsonObject quote = item(save(newEntity("ServiceQuote", customer, "SN-7004")));
        final MizeResponse[] opened = new MizeResponse[1];
        // StandIn.listener fills the array slot when the task completes; the task runs on
        // GenericPostDataAsyncTaskPost's pool.
        new ServiceQuoteDetailsAsyncPost(activity, quote.get("id").getAsString(), new Bundle(), listener(opened)).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals("ServiceQuote", item(opened[0]).get("entityType").getAsString());

        // smartBlockToSearch is a static the search screen reads; it is set to the quote block
        // before searching on the setUp host.
        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SERVICE_QUOTE";
        assertEquals(1, searchRows((GlobalSearchResultDisplayActivity) activity, customer));
    }

    /**
     * Print PDF from the order screen starts a viewer whose file, in the screen's files dir,
     * begins with the %PDF signature.
     */
    @Test
    public void anOrderIsPrintedAsAPdfFromTheOrderScreen() throws Exception {
        String id = item(save(newEntity("ServiceOrder", "Divya", "SN-7006"))).get("id").getAsString();
        ServiceOrder_template_so screen = openOrder(id);
        shadowOf(screen).clickMenuItem(R.id.mode_print_pdf);
        android.content.Intent viewer = nextStarted(screen);
        assertEquals("application/pdf", viewer.getType());
        byte[] head = new byte[4];
        // The file is found in getFilesDir under the last path segment of the viewer's URI.
        try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(screen.getFilesDir(), viewer.getData().getLastPathSegment()))) {
            in.read(head);
        }
        // The first four bytes are compared as text with %PDF, the signature every PDF file starts
        // with.
        assertEquals("%PDF", new String(head));
    }

    /**
     * dealer1's open screen holds the order's lock; a lock asked for the same order after logging
     * in as tech1 must fail with a message naming the lock.
     */
    @Test
    public void aLockedOrderIsRefusedToAnotherUser() throws Exception {
        fromShell("dealer1", "dealer1pass");
        JsonObject order = item(save(newEntity("ServiceOrder", "Kiran", "SN-7005")));
        // Slot 0 gets a lock token on success, slot 1 the failure message; the test waits only on
        // slot 1.
        final String[] result = new String[2];
        EntityLockListener listener = new EntityLockListener() {
            public void onLockSuccess(EntityLock lock) { result[0] = lock.getLockToken(); }
            public void onLockFailure(String message) { result[1] = message; }
        };
        // dealer1 opens the order for editing: the screen locks it
        ServiceOrder_template_so screen = openFromInbox(order.get("entityCode").getAsString());
        // Opening the order for editing locks it; isSelfAcquiredEntityLock turns true once the
        // screen holds the lock.
        waitFor(() -> screen.isSelfAcquiredEntityLock);

        // A direct /login as tech1 switches the session, so the lock request below is made as
        // another user.
        StandIn.send("/login", "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
        PerformEntityLock.getInstance().acquireLock(activity, order.get("id").getAsString(), "ServiceOrder", order.get("entityCode").getAsString(), "Draft", listener);
        waitFor(() -> result[1] != null);
        assertTrue(result[1].contains("locked"));
    }

    /**
     * A technician's in-work order rejected from the menu with a reason is stored as
     * DispatchRejected with that reason code first in reasons.
     */
    @Test
    public void theTechnicianRejectsAnOrderWithAReason() throws Exception {
        // technicianOrder logs in as tech1 while building the order, and fromShell then opens his
        // shell.
        JsonObject saved = item(save(technicianOrder("Anil", "SN-7010", "SCH-7010")));
        String id = saved.get("id").getAsString();
        fromShell("tech1", "tech1pass");
        StandIn.blueStar(activity);
        ServiceOrder_template_so screen = openFromInbox(saved.get("entityCode").getAsString());
        StandIn.tapShown(screen, R.id.menu_reject);
        giveReason(screen, "CustomerAbsent");
        waitFor(() -> "DispatchRejected".equals(stored(id).get("entityStatus").getAsString()));
        assertEquals("CustomerAbsent", stored(id).getAsJsonArray("reasons").get(0).getAsJsonObject().get("reasonCode").getAsString());
    }

    /**
     * A technician's overview offers Inbox, Search and PMSTickets for orders and Inbox and Search
     * for quotes, with no New; his inbox opens his order with Reject in its menu.
     */
    @Test
    public void theTechniciansOverviewOffersNoNewOrderOrQuoteAndItsInboxOpensHisOrderWithItsMenu() throws Exception {
        String code = item(save(technicianOrder("Neha", "SN-7040", "SCH-7040"))).get("entityCode").getAsString();
        fromShell("tech1", "tech1pass");
        StandIn.blueStar(activity);
        StandIn.tapHomeTile((com.selvimex.cxcloud.CxCloudActivity) activity, "SB_SERVICE");
        // a new order or quote of his would have no schedule of his, so he could only view it
        ListView overview = activity.findViewById(R.id.ov_listview);
        // Each card's texts are its title followed by each action's initial and then its title, in
        // this order.
        assertEquals(java.util.Arrays.asList("Service Order", "I", "Inbox", "S", "Search", "P", "PMSTickets"), StandIn.texts(overview.getAdapter().getView(0, null, overview)));
        assertEquals(java.util.Arrays.asList("Service Quote", "I", "Inbox", "S", "Search"), StandIn.texts(overview.getAdapter().getView(1, null, overview)));
        ServiceOrder_template_so screen = openFromOverviewsInbox(0, ServiceOrderInboxFragment.class, ServiceOrder_template_so.class, code);
        assertTrue(shown(StandIn.optionsMenu(screen)).contains(R.id.menu_reject));
    }

    /**
     * tech1 accepts an allocated order of his from its Accept button; tech2 then sees his own
     * allocated order among his assigned tickets, accepts it, and Travel puts it in work.
     */
    @Test
    public void theTechnicianAcceptsAnAllocatedOrderFromItsButton() throws Exception {
        // an allocated order, its schedule scheduled for tech1 (newest first in tech1's inbox)
        JsonObject saved = item(save(allocated(technicianOrder("Ravi", "SN-7031", "SCH-7031"))));
        fromShell("tech1", "tech1pass");
        StandIn.blueStar(activity);
        accepted(openFromInbox(saved.get("entityCode").getAsString()), saved.get("id").getAsString());

        // tech2, the dealer's other technician, logs in from the app's start: the allocated order scheduled for TECH2 is
        // on his home among his assigned tickets and in his inbox; he accepts it and sets off with Travel, which puts it in work
        JsonObject his = item(save(allocated(technicianOrder("tech2", "tech2pass", "TECH2", "Mohan", "SN-7032", "SCH-7032"))));
        String id = his.get("id").getAsString(), code = his.get("entityCode").getAsString();
        fromShell("tech2", "tech2pass");
        ListView jobs = activity.findViewById(R.id.techJobsHomeListView);
        waitFor(() -> jobs.getAdapter() != null && StandIn.rowOf(jobs, code) >= 0);
        // The heading's count must equal the rows the home list shows.
        assertEquals("Total Assigned Tickets - " + jobs.getCount(), ((TextView) activity.findViewById(R.id.text_today_jobs)).getText().toString());
        StandIn.blueStar(activity);
        ServiceOrder_template_so screen = accepted(openFromInbox(code), id);
        // Travel is one of the buttons Accept reveals; its save stores a Travel resource activity
        // and moves the schedule to Travelling.
        screen.findViewById(com.selvimex.androidutils.R.id.travel_so_btn).performClick();
        reopenedAfterSave(screen);
        assertEquals("Travel", runningActivity(id).get("type").getAsString());
        assertEquals("Travelling", stored(id).getAsJsonArray("schedules").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("InWork", stored(id).get("entityStatus").getAsString());
    }

    /** The technician's order made allocated by a dealer provider, its schedule scheduled. */
    private static JsonObject allocated(JsonObject order) {
        // The same object is changed in place and returned, so a call can wrap technicianOrder
        // inline.
        order.addProperty("entityStatus", "Allocated");
        order.getAsJsonObject("provider").addProperty("typeCode", "Dealer");
        order.getAsJsonArray("schedules").get(0).getAsJsonObject().addProperty("status", "Scheduled");
        return order;
    }

    /** The allocated order's screen offers Accept and Reject; Accept (confirmed) moves the schedule to Accepted: the screen as it opens again, Travel and Clock In in their place. */
    private static ServiceOrder_template_so accepted(ServiceOrder_template_so screen, String id) throws Exception {
        // Before Accept, the accept/reject layout shows and the accepted-options layout is gone;
        // after it, the two swap.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.acceptRejectOptionsLayout).getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.acceptedOptionsLayout).getVisibility());
        screen.findViewById(com.selvimex.androidutils.R.id.accept_so_btn).performClick();
        // Accept asks for a confirmation; its confirm button is pressed on the latest dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.selvimex.androidutils.R.id.confirmButton).performClick();
        screen = reopenedAfterSave(screen);
        assertEquals("Accepted", stored(id).getAsJsonArray("schedules").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.acceptRejectOptionsLayout).getVisibility());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.acceptedOptionsLayout).getVisibility());
        return screen;
    }

    /**
     * dealer1 logs out and in again, makes an order, assigns it to TECH1 and accepts the dispatch.
     * tech1 sees it on his home and his calendar, starts work, then steps Travel, Clock In, Break,
     * Clock In and Clock Out, each stored with its schedule status, and completion reaches the OTP
     * screen.
     */
    @Test
    public void theTechnicianTravelsClocksInTakesABreakClocksOutAndCompletesAnOrderTheDealerAssignedHim() throws Exception {
        // dealer1 logs in, logs out from the drawer and logs in again; he makes an order, assigns it to TECH1 with the
        // dates the dispatch screen fills in and accepts the dispatch from its menu (a technician's menu has no Accept of a dispatched order)
        fromShell("dealer1", "dealer1pass");
        // The app data must be in before logging out, so the date forms are there for the dispatch
        // screen after the new login.
        appDataDownloaded();
        com.selvimex.channelconnect.activity.NavigationMenuHelper.getInstance().Logout.performClick();
        StandIn.settle();
        StandIn.signIn((com.selvimex.cxcloud.CxCloudActivity) activity, "dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        ServiceOrder_template_so made = newOrderSavedFromTheOverview();
        JsonObject saved = JsonParser.parseString(made.domObjJSonString).getAsJsonObject();
        String id = saved.get("id").getAsString();
        // assigned returns the start the dispatch screen filled in; card turns it into the card's
        // pattern for the compare after Start Work.
        String card = card(assigned(made, "TECH1"));
        StandIn.tapShown(made, R.id.menu_accept);
        reopenedAfterSave(made);

        // tech1's home counts it among his assigned tickets with the seeded jobs, and his calendar lists it today
        fromShell("tech1", "tech1pass");
        String code = saved.get("entityCode").getAsString();
        ListView jobs = activity.findViewById(R.id.techJobsHomeListView);
        // The wait needs this order and the seeded SO-501 and SO-502 rows on the home list before
        // the heading's count is checked.
        waitFor(() -> jobs.getAdapter() != null && StandIn.rowOf(jobs, code) >= 0 && StandIn.rowOf(jobs, "SO-501") >= 0 && StandIn.rowOf(jobs, "SO-502") >= 0);
        assertEquals("Total Assigned Tickets - " + jobs.getCount(), ((TextView) activity.findViewById(R.id.text_today_jobs)).getText().toString());
        ((com.selvimex.cxcloud.CxCloudActivity) activity).bottom_bar_calendar_icon.performClick();
        com.selvimex.channelconnect.calendar.CalendarActivity calendar = Robolectric.buildActivity(com.selvimex.channelconnect.calendar.CalendarActivity.class, nextStarted(activity)).setup().visible().get();
        waitFor(() -> StandIn.rowOf(calendar.findViewById(R.id.service_calendar_jobs), code) >= 0);

        // tech1 opens it from his inbox and starts work from its menu: its card shows the start, Travel and Clock In show
        StandIn.blueStar(activity);
        ServiceOrder_template_so screen = openFromInbox(saved.get("entityCode").getAsString());
        StandIn.tapShown(screen, R.id.menu_start_work);
        screen = reopenedAfterSave(screen);
        assertEquals("InWork", stored(id).get("entityStatus").getAsString());
        assertEquals(card, cardStart(screen));
        String schedule = stored(id).getAsJsonArray("schedules").get(0).getAsJsonObject().get("code").getAsString();

        // each step is stored and moves the schedule to the status whose buttons the reopened screen offers
        int[] buttons = {com.selvimex.androidutils.R.id.travel_so_btn, com.selvimex.androidutils.R.id.clock_in_so_btn,
                com.selvimex.androidutils.R.id.break_so_btn, com.selvimex.androidutils.R.id.clock_in_so_btn, com.selvimex.androidutils.R.id.clock_out_so_btn};
        String[] types = {"Travel", "Clock In", "Break", "Clock In", "Clock Out"};
        String[] statuses = {"Travelling", "Clocked-In", "Break", "Clocked-In", "Clocked-out"};
        for (int i = 0; i < buttons.length; i++) {
            // types[i] is the failure message, so a hidden button names the step it belongs to.
            assertEquals(types[i], android.view.View.VISIBLE, screen.findViewById(buttons[i]).getVisibility());
            assertEquals(types[i], android.view.View.VISIBLE, screen.findViewById(R.id.acceptedOptionsLayout).getVisibility());
            screen.findViewById(buttons[i]).performClick();
            screen = reopenedAfterSave(screen);
            // The running activity is read from the server each time, with its type and schedule
            // code, after the screen has reopened from the save.
            assertEquals(types[i], runningActivity(id).get("type").getAsString());
            assertEquals(schedule, runningActivity(id).get("scheduleCode").getAsString());
            assertEquals(statuses[i], stored(id).getAsJsonArray("schedules").get(0).getAsJsonObject().get("status").getAsString());
        }
        // it is completed from the menu once the customer's phone and the serial are saved (validated, then the customer's OTP is asked)
        assertEquals("InWork", stored(id).get("entityStatus").getAsString());
        screen = phoneAndSerialSaved(screen, "+919800000031", "SN-7031");
        StandIn.tapShown(screen, R.id.menu_completed);
        // After validation passes, the next started screen must be the OTP screen.
        assertEquals(com.selvimex.components.otp.OTPNewActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    /**
     * With FEATURE_HP_CLIENT added to the role's features, Start on the order's start-work layout
     * starts a Clock In activity, and Stop on the reopened screen ends it.
     */
    @Test
    public void theTechnicianStartsAndStopsWorkFromTheOrderScreen() throws Exception {
        String id = item(save(technicianOrder("Hari", "SN-7023", "SCH-7023"))).get("id").getAsString();
        // The feature lookup runs before rolePreferences is read on the next line; tearDown sets
        // rolePreferences to null after every test.
        AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_HP_CLIENT");
        AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").put("FEATURE_HP_CLIENT");
        ServiceOrder_template_so screen = openOrder(id);
        waitFor(() -> screen.findViewById(R.id.hpStartWorkLayout).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.startbtn).performClick();
        // Start asks through a list dialog; its first item is chosen.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final JsonObject[] work = new JsonObject[1];
        waitFor(() -> (work[0] = runningActivity(id)) != null);
        assertEquals("Clock In", work[0].get("type").getAsString());

        ServiceOrder_template_so working = openOrder(id);
        waitFor(() -> working.findViewById(R.id.hpInworkOptionsLayout).getVisibility() == android.view.View.VISIBLE);
        working.findViewById(R.id.stop_btn).performClick();
        // Stop is done once the server reports no running activity for the order.
        waitFor(() -> runningActivity(id) == null);
    }

    /**
     * With FEATURE_ENABLE_CLOCK_IN_VOC_FORM included, Clock In opens a form; submitting it and
     * returning its result to the order screen starts the Clock In activity.
     */
    @Test
    public void theTechnicianFillsThePreAuditFormToClockIn() throws Exception {
        String id = item(save(technicianOrder("Indu", "SN-7024", "SCH-7024"))).get("id").getAsString();
        AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_ENABLE_CLOCK_IN_VOC_FORM");
        AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES").put("FEATURE_ENABLE_CLOCK_IN_VOC_FORM");
        ServiceOrder_template_so screen = openOrder(id);
        screen.findViewById(com.selvimex.androidutils.R.id.clock_in_so_btn).performClick();
        android.content.Intent asked = nextStarted(screen);
        VOCFormActivity form = Robolectric.buildActivity(VOCFormActivity.class, asked).setup().get();
        // The form's fields sit in the first child of the first child of the content view; its
        // last child is the control clicked to finish the form.
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        // The form's result is delivered to the order screen by hand, since Robolectric does not
        // pass it.
        shadowOf(screen).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        final JsonObject[] work = new JsonObject[1];
        waitFor(() -> (work[0] = runningActivity(id)) != null);
        assertEquals("Clock In", work[0].get("type").getAsString());
    }

    /**
     * Create PO, Create Return and Claim, each tapped on a freshly opened order screen, must each
     * add a relation of their type to the stored order.
     */
    @Test
    public void aPartsOrderAReturnAndAClaimAreMadeFromTheOrder() throws Exception {
        String id = item(save(newEntity("ServiceOrder", "Hema", "SN-7012"))).get("id").getAsString();
        shadowOf(openOrder(id)).clickMenuItem(R.id.menu_create_po);
        waitFor(() -> relation(id, "PartsOrder") != null);
        shadowOf(openOrder(id)).clickMenuItem(R.id.menu_create_return);
        waitFor(() -> relation(id, "PartsReturn") != null);
        shadowOf(openOrder(id)).clickMenuItem(R.id.menu_claim);
        // The claim waits until started services have run before its relation is polled.
        runStartedServices();
        waitFor(() -> relation(id, "Claim") != null);
    }

    /**
     * After StandIn.blueStar, an order of a Dealer requester with a Maintenance request and an
     * AC-1500 model offers Create FGR, which links a ReturnRequest and shows a message, and Create
     * Inspection, which links an InspectionForm.
     */
    @Test
    public void aReturnRequestAndAnInspectionAreMadeFromTheTenantsMenu() throws Exception {
        StandIn.blueStar(activity);
        JsonObject order = newEntity("ServiceOrder", "Hema", "SN-7028");
        order.getAsJsonObject("requester").addProperty("typeCode", "Dealer");
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("requestType", "Maintenance");
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("model", "AC-1500");
        String id = item(save(order)).get("id").getAsString();
        ServiceOrder_template_so screen = openOrder(id);
        StandIn.tapShown(screen, R.id.menu_create_fgr);
        waitFor(() -> relation(id, "ReturnRequest") != null);
        // The wait needs a showing dialog with a message that is not a ProgressDialog, which is
        // the answer of the FGR request.
        waitFor(() -> StandIn.dialogMessage().length() > 0 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        StandIn.tapShown(openOrder(id), R.id.menu_create_insp);
        waitFor(() -> relation(id, "InspectionForm") != null);
    }

    /**
     * An order whose request type is the catalog's Preventive Maintenance entry and whose provider
     * is a Dealer offers Create Inspection from its inbox screen.
     */
    @Test
    public void aPreventiveMaintenanceOrderOffersAndCreatesAnInspection() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        // the request type the user picks: the catalog's Preventive Maintenance
        String maintenance = "";
        // The ServiceRequestType catalog is read from the server and searched by entry name for
        // the entry code to put in requestType.
        for (com.google.gson.JsonElement e : item(StandIn.send("/catalog/retrieve", "{\"catalogNames\":[\"ServiceRequestType\"]}")).getAsJsonArray("catalogEntryCaches"))
            if ("Preventive Maintenance".equals(e.getAsJsonObject().get("entryName").getAsString()))
                maintenance = e.getAsJsonObject().get("entryCode").getAsString();
        JsonObject order = newEntity("ServiceOrder", "Nisha", "SN-7033");
        order.getAsJsonObject("provider").addProperty("typeCode", "Dealer");
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("requestType", maintenance);
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("model", "AC-1500");
        JsonObject saved = item(save(order));
        StandIn.tapShown(openFromInbox(saved.get("entityCode").getAsString()), R.id.menu_create_insp);
        waitFor(() -> relation(saved.get("id").getAsString(), "InspectionForm") != null);
    }

    /**
     * An in-work order gets a part added on its Parts page while the Activity page's answer is
     * still pending; the pager must stay on Parts, and the part, saved as a ship part, must become
     * a material request whose line carries the part's code and name.
     */
    @Test
    public void anInWorkOrdersShipPartIsMadeIntoAMaterialRequest() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        JsonObject order = newEntity("ServiceOrder", "Gopal", "SN-7032");
        order.addProperty("entityStatus", "InWork");
        order.getAsJsonObject("provider").addProperty("typeCode", "Dealer");
        JsonObject saved = item(save(order));
        String id = saved.get("id").getAsString();
        ServiceOrder_template_so screen = StandIn.openOrderFromInbox((com.selvimex.cxcloud.CxCloudActivity) activity, saved.get("entityCode").getAsString());

        // the Activity page is looked at (its answer still to come), then on the Parts page a part is added:
        // the pager stays on Parts and the Activity page's late answer finds its page drawn again
        int parts = partsPage(screen);
        // Turning to Activity and back starts that page's request, whose answer comes in while
        // Parts shows.
        turnTo(screen, parts + 1);
        turnTo(screen, parts);
        // The add button on the Parts page appends a part whose entry carries isShipPart, which
        // the wait looks for.
        page(screen, parts).findViewById(R.id.floatingAddSectionButton).performClick();
        waitFor(() -> screen.domObjJSonString.contains("isShipPart"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // After the late answer has been idled through, the pager must still be on Parts.
        assertEquals(parts, screen.content_frag_pager.getCurrentItem());
        runStartedServices();
        // its code and quantity are entered and it is marked to ship
        waitFor(() -> page(screen, parts) != null);
        // The page's EditTexts are collected depth-first in view order; the first holds the part
        // code and the second the quantity.
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collect(page(screen, parts), EditText.class, fields);
        fields.get(0).setText("P-200");
        fields.get(1).setText("2");
        StandIn.firstView(page(screen, parts), android.widget.CheckBox.class).performClick();
        StandIn.tapShown(screen, R.id.menu_save);
        ServiceOrder_template_so reopened = reopenedAfterSave(screen);
        JsonObject part = stored(id).getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        // Code, requested quantity and ship flag are joined so one assert checks all three, the
        // flag being Y after the check box tap.
        assertEquals("P-200 2 Y", part.get("partCode").getAsString() + " " + part.getAsJsonObject("partAmount").get("requestedQty").getAsString() + " " + part.get("isShipPart").getAsString());

        StandIn.tapShown(reopened, R.id.menu_create_mr);
        final JsonObject[] request = new JsonObject[1];
        waitFor(() -> (request[0] = relation(id, "PartsOrder")) != null);
        // its line carries the part by its code, named from the part record (the order's part line names none)
        assertTrue(StandIn.stored("/partsorder?id=" + request[0].get("entityId").getAsString()).toString().contains("\"part\":{\"code\":\"P-200\"},\"name\":\"Compressor relay\""));
    }

    /**
     * An order's schedule event, kept in the server's dd-MMM-yyyy HH:mm:ss form, must show as the
     * summary's start and end date, and the screen's calendar must use the session's time zone.
     */
    @Test
    public void anOpenedOrdersSummaryShowsItsSchedulesDates() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        // scheduled 16 Dec 2026, 09:00 to 11:00, the dates kept in the server's own form (as SO-501's)
        JsonObject order = newEntity("ServiceOrder", "Latha", "SN-7034");
        // The asset's schedules are replaced by one schedule with a single event of start and end
        // on the same day.
        order.add("schedules", JsonParser.parseString("[{\"code\":\"SCH-7034\",\"userId\":1,\"status\":\"Scheduled\",\"scheduleEvents\":"
                + "[{\"scheduledStartDate\":\"16-Dec-2026 09:00:00\",\"scheduledEndDate\":\"16-Dec-2026 11:00:00\"}]}]"));
        ServiceOrder_template_so screen = openFromInbox(item(save(order)).get("entityCode").getAsString());
        assertEquals("Wed 16, Dec 26", ((TextView) screen.findViewById(R.id.textStartDate)).getText().toString());
        assertEquals("Wed 16, Dec 26", ((TextView) screen.findViewById(R.id.textEndDate)).getText().toString());
        // the screen's calendar keeps the session's time zone
        assertEquals("Asia/Kolkata", ((java.util.Calendar) StandIn.fieldOf(screen, "calendar")).getTimeZone().getID());
    }

    /**
     * A company user's order with a product shows its serial and model on the Products page, the
     * third in the pager.
     */
    @Test
    public void aCompanyUsersOrderOpenedFromTheInboxShowsItsProductOnItsProductsPage() throws Exception {
        fromShell("company1", "company1pass");
        // an order holding a product (as SO-501), the inbox's newest
        JsonObject order = newEntity("ServiceOrder", "Asha" + System.nanoTime(), "SN-7051");
        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("model", "AC-1500");
        ServiceOrder_template_so screen = openFromInbox(item(save(order)).get("entityCode").getAsString());
        // the third page, Products, shows the order's serial and model
        turnTo(screen, 2);
        waitFor(() -> page(screen, 2) != null && StandIn.texts(page(screen, 2)).containsAll(java.util.List.of("SN-7051", "AC-1500")));
    }

    /**
     * A dispatched order cancelled from the menu with a reason is stored as Cancelled with that
     * reason code first in reasons.
     */
    @Test
    public void anOrderIsCancelledWithAReason() throws Exception {
        StandIn.blueStar(activity);
        JsonObject order = newEntity("ServiceOrder", "Chetan", "SN-7020");
        order.addProperty("entityStatus", "Dispatched");
        String id = item(save(order)).get("id").getAsString();
        ServiceOrder_template_so screen = openOrder(id);
        StandIn.tapShown(screen, R.id.menu_cancel);
        giveReason(screen, "DuplicateOrder");
        waitFor(() -> "Cancelled".equals(stored(id).get("entityStatus").getAsString()));
        assertEquals("DuplicateOrder", stored(id).getAsJsonArray("reasons").get(0).getAsJsonObject().get("reasonCode").getAsString());
    }

    /**
     * Stop Work from the order's menu with a reason stores the order as Stop Work, and its first
     * reason carries that status.
     */
    @Test
    public void theTechnicianStopsWorkWithAReason() throws Exception {
        String id = item(save(newEntity("ServiceOrder", "Bhavna", "SN-7019"))).get("id").getAsString();
        ServiceOrder_template_so screen = openOrder(id);
        shadowOf(screen).clickMenuItem(R.id.mode_stop_work);
        giveReason(screen, "PartsAwaited");
        waitFor(() -> "Stop Work".equals(stored(id).get("entityStatus").getAsString()));
        assertEquals("Stop Work", stored(id).getAsJsonArray("reasons").get(0).getAsJsonObject().get("entityStatus").getAsString());
    }

    /**
     * Assigning an order whose provider is a dealer adds a schedule in that provider's business
     * entity, with status Scheduled.
     */
    @Test
    public void anOrderIsAssignedToItsProviderOnTheDispatchScreen() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        JsonObject order = newEntity("ServiceOrder", "Deepak", "SN-7021");
        order.getAsJsonObject("provider").addProperty("code", "DLR-7021");
        order.getAsJsonObject("provider").addProperty("typeCode", "Dealer");
        String id = item(save(order)).get("id").getAsString();
        ServiceOrder_template_so screen = openOrder(id);
        assigned(screen, "TECH1");

        JsonObject shown = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        com.google.gson.JsonArray schedules = shown.getAsJsonArray("schedules");
        // The schedule the assign made is the last one in the array of the screen's record.
        JsonObject schedule = schedules.get(schedules.size() - 1).getAsJsonObject();
        assertEquals("DLR-7021", schedule.get("businessEntityCode").getAsString());
        assertEquals("Scheduled", schedule.get("status").getAsString());
    }

    /**
     * The summary's call icon starts a dial intent on the requester's phone, the one newEntity
     * sets on every record.
     */
    @Test
    public void theCustomerIsCalledFromTheOrderSummary() throws Exception {
        fromShell("dealer1", "dealer1pass");
        String code = item(save(newEntity("ServiceOrder", "Esha", "SN-7022"))).get("entityCode").getAsString();
        ServiceOrder_template_so screen = openFromInbox(code);
        // A dialer activity is registered for the dial intent of that phone, so the package
        // manager resolves it when the click starts it.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:+919800000001")), dialer);
        screen.findViewById(com.selvimex.androidutils.R.id.call_req_icon_txt).performClick();
        assertEquals("tel:+919800000001", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /**
     * Next on each page of a dealer's new order, and then of a new quote, must lead to the last
     * page, Activity.
     */
    @Test
    public void aDealersNewOrderAndNewQuotePageWithNextToTheirLastPage() throws Exception {
        fromShell("dealer1", "dealer1pass");
        StandIn.blueStar(activity);
        tapOverview(0, "New");
        runStartedServices();
        pageToTheLast(Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get());
        Thread.sleep(2000);
        tapOverview(1, "New");
        runStartedServices();
        pageToTheLast(Robolectric.buildActivity(ServiceQuote_template_so_activity.class, nextStarted(activity)).setup().visible().get());
    }

    /** Taps each page's Next until the last page (Activity) shows. */
    private static void pageToTheLast(ServiceOrder_template_so screen) throws Exception {
        waitFor(() -> screen.content_frag_pager.getAdapter() != null);
        // last is the index of the final page: five pages give last 4 and four Next taps.
        int last = screen.content_frag_pager.getAdapter().getCount() - 1;
        for (int i = 0; i < last; i++) {
            int at = i;
            // at is a final copy of i for the lambda; each page is waited for before its Next
            // button is pressed.
            waitFor(() -> page(screen, at) != null);
            page(screen, at).findViewById(R.id.next_section_btn).performClick();
            // 200 milliseconds of main-looper time let the page change and the next fragment be
            // made.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        waitFor(() -> page(screen, last) != null);
        assertEquals("Activity", pages(screen).get(last));
        assertEquals(last, screen.content_frag_pager.getCurrentItem());
    }

    /** A dealer's order made with the overview's New and the one Save its menu shows, as it opens again. */
    private ServiceOrder_template_so newOrderSavedFromTheOverview() throws Exception {
        // Taps New on card 0, builds the screen, and takes Save from a menu that must show Save
        // alone.
        tapOverview(0, "New");
        runStartedServices();
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        // singletonList makes the check exact: any other visible menu item fails it.
        assertEquals(java.util.Collections.singletonList(R.id.menu_save), shown(StandIn.optionsMenu(screen)));
        StandIn.tapShown(screen, R.id.menu_save);
        return reopenedAfterSave(screen);
    }

    /** Assign from the order's menu: the dispatch screen it opens. */
    private static ServiceOrderDispatchActivity dispatchScreen(ServiceOrder_template_so screen) throws InterruptedException {
        // The dispatch screen reads the user's date forms, so app data is downloaded first.
        appDataDownloaded();
        StandIn.tapShown(screen, R.id.menu_assign);
        // Assign starts the dispatch screen for a result; it is built from that request's intent.
        return Robolectric.buildActivity(ServiceOrderDispatchActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The app data the first login downloads for the device (its services run, as the device runs them) holds the user's date forms. */
    private static void appDataDownloaded() throws InterruptedException {
        // Polls, running started services on each pass, until the DATE_FORMATS preference is no
        // longer empty.
        waitFor(() -> {
            StandIn.runStartedServices();
            return !CommonUtilities.getInstance().getPreference(org.robolectric.RuntimeEnvironment.getApplication(), "DATE_FORMATS").isEmpty();
        });
    }

    /** Assign from the order's menu: on the dispatch screen the technician is typed and saved with the start and end the screen fills in; the start. */
    private static String assigned(ServiceOrder_template_so screen, String technician) throws Exception {
        // Opens a new dispatch screen and passes it to the three-argument form.
        return assigned(screen, dispatchScreen(screen), technician);
    }

    /**
     * Types the technician, keeps the start the screen filled in, saves, and returns the dispatch
     * screen's result to the order screen by hand; the start is returned.
     */
    private static String assigned(ServiceOrder_template_so screen, ServiceOrderDispatchActivity dispatch, String technician) throws Exception {
        android.view.View form = dispatch.getWindow().getDecorView();
        StandIn.firstView(StandIn.fieldView(form, "technician"), EditText.class).setText(technician);
        // The start is read before the save, while the dispatch screen still shows it.
        String start = StandIn.firstView(StandIn.fieldView(form, "start"), EditText.class).getText().toString();
        shadowOf(dispatch).clickMenuItem(R.id.mode_save);
        // The dispatch screen finishes once its save is done, so its result code and intent are
        // set.
        waitFor(dispatch::isFinishing);
        shadowOf(screen).receiveResult(dispatch.getIntent(), shadowOf(dispatch).getResultCode(), shadowOf(dispatch).getResultIntent());
        // the dispatch screen's start stays among the started screens: the next one is the order opened again
        shadowOf(screen).getNextStartedActivity();
        return start;
    }

    /** Save on the dispatch screen refused: its "Failed to Save" dialog closed, the message shown under the field of this alias. */
    private static String refusal(ServiceOrderDispatchActivity dispatch, String alias) throws Exception {
        // The latest alert before the save is remembered, so the wait can tell the refusal's
        // dialog from an older one.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dispatch).clickMenuItem(R.id.mode_save);
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Failed to Save", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The positive button closes the Failed to Save dialog, which brings the message under the
        // field.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The message is the mz_field_error view inside the field of this alias; it must be
        // visible, and its text is returned.
        TextView message = StandIn.fieldView(dispatch.getWindow().getDecorView(), alias).findViewById(R.id.mz_field_error);
        assertEquals(android.view.View.VISIBLE, message.getVisibility());
        return message.getText().toString();
    }

    /** A start of the user's date-time form as the order's card reads it. */
    private String card(String start) throws Exception {
        // The start is parsed with the user's default date-time form and printed with a US-locale
        // 12-hour pattern, so a start at 14:05 prints its time as 02:05 PM.
        return new java.text.SimpleDateFormat("E dd, MMM yy hh:mm a", java.util.Locale.US).format(CommonUtilities.getInstance().getDefaultDateTimeFormatOfUser(activity).parse(start));
    }

    /** The customer's phone (a text field of the order's definition) and the serial entered and saved from the menu: the screen as it opens again. */
    private static ServiceOrder_template_so phoneAndSerialSaved(ServiceOrder_template_so screen, String phone, String serial) throws Exception {
        // Phone and serial are set in the screen's record JSON, loaded with updateAndReloadUI, and
        // saved from the menu.
        JsonObject entered = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        entered.getAsJsonObject("requester").getAsJsonObject("contact").addProperty("phone", phone);
        entered.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", serial);
        screen.updateAndReloadUI(entered.toString(), null, 0);
        StandIn.tapShown(screen, R.id.menu_save);
        return reopenedAfterSave(screen);
    }

    /** The start the order's card shows: its date and time. */
    private static String cardStart(ServiceOrder_template_so screen) {
        // Date and time are joined with one space, the same shape as the pattern card prints.
        return ((TextView) screen.findViewById(R.id.textStartDate)).getText() + " " + ((TextView) screen.findViewById(R.id.textStartTime)).getText();
    }

    /** The screen as it opens again once the "saved" message of its save is closed. */
    private static ServiceOrder_template_so reopenedAfterSave(ServiceOrder_template_so screen) throws Exception {
        // The wait needs the latest alert to be showing and not a ProgressDialog, which is the
        // save's message rather than its loading dialog.
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.AlertDialog
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Pressing the message's positive button is what opens the screen again; its intent is the
        // next started one.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The reopened screen is always built as ServiceOrder_template_so, whichever screen was
        // saved.
        return Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(screen)).setup().get();
    }

    /** The ids of the menu's items that show. */
    private static java.util.List<Integer> shown(android.view.Menu menu) {
        // Only visible items are kept, in menu order; hidden items are skipped.
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                shown.add(menu.getItem(i).getItemId());
        return shown;
    }

    private JsonObject newEntity(String type, String customer, String serial) {
        // Every record starts from the service_order_new.json asset; the type, customer name,
        // phone and the first product's serial are set on it.
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", type);
        entity.getAsJsonObject("requester").addProperty("name", customer);
        entity.getAsJsonObject("requester").getAsJsonObject("contact").addProperty("phone", "+919800000001");
        entity.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", serial);
        return entity;
    }

    /** An order in work with a clocked-in schedule of the logged-in technician tech1. */
    private JsonObject technicianOrder(String customer, String serial, String scheduleCode) throws Exception {
        // The short form logs in as tech1 and gives his schedule resource code tech1 in lower
        // case.
        return technicianOrder("tech1", "tech1pass", "tech1", customer, serial, scheduleCode);
    }

    /** An order in work with a clocked-in schedule of this technician (his id, this resource code), he logged in. */
    private JsonObject technicianOrder(String loginId, String password, String resourceCode, String customer, String serial, String scheduleCode) throws Exception {
        // The technician is logged in so that his session id can go into the schedule's userId.
        StandIn.logIn(activity, loginId, password);
        JsonObject order = newEntity("ServiceOrder", customer, serial);
        order.addProperty("entityStatus", "InWork");
        JsonObject schedule = new JsonObject();
        schedule.addProperty("userId", CommonUtilities.getInstance().getUserSessionInfo(activity).getId());
        schedule.addProperty("code", scheduleCode);
        schedule.addProperty("resourceCode", resourceCode);
        schedule.addProperty("status", "Clocked-In");
        // A single empty schedule event, parsed from JSON text.
        schedule.add("scheduleEvents", JsonParser.parseString("[{}]"));
        com.google.gson.JsonArray schedules = new com.google.gson.JsonArray();
        schedules.add(schedule);
        order.add("schedules", schedules);
        return order;
    }

    /**
     * A PMS ticket of the customer as the dealer makes it: the overview's New, the customer picked, Find Model AC-1500 and
     * the serial, saved, then Assign to the technician; its number.
     */
    private String pmsTicket(String customerCode, String serial, String technician) throws Exception {
        // a little later than the overview's last tap
        Thread.sleep(2000);
        // New on card 0, with services run before the screen is built.
        tapOverview(0, "New");
        runStartedServices();
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().visible().get();
        StandIn.pickCustomer(screen, customerCode);
        // The pick is taken in once the screen's record holds the customer's code.
        waitFor(() -> screen.domObjJSonString.contains("\"code\":\"" + customerCode + "\""));
        turnTo(screen, 1);
        EditText[] model = new EditText[1];
        // The Product page is made first; the modelLookup field's EditText is kept in the one-slot
        // array.
        waitFor(() -> page(screen, 1) != null && (model[0] = StandIn.firstView(StandIn.fieldView(page(screen, 1), "modelLookup"), EditText.class)) != null);
        model[0].setText("AC-1500");
        model[0].onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The model search starts the lookup for a result, whose single row is picked and
        // delivered back by hand.
        org.robolectric.shadows.ShadowActivity.IntentForResult looking = shadowOf(screen).getNextStartedActivityForResult();
        com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity.class, looking.intent).setup().get();
        ListView found = StandIn.firstView(picker.findViewById(android.R.id.content), ListView.class);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(looking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The model is in once the record holds it, and the serial once the record contains its
        // text.
        waitFor(() -> screen.domObjJSonString.contains("\"model\":\"AC-1500\""));
        StandIn.firstView(StandIn.fieldView(page(screen, 1), "serialNumber"), EditText.class).setText(serial);
        waitFor(() -> screen.domObjJSonString.contains(serial));
        // the lookups' starts stay among the started screens: the next one is the order opened again after its save
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        StandIn.tapShown(screen, R.id.menu_save);
        ServiceOrder_template_so saved = reopenedAfterSave(screen);
        String id = JsonParser.parseString(saved.domObjJSonString).getAsJsonObject().get("id").getAsString();
        // The ticket is assigned from the reopened screen; the wait sees the technician's resource
        // code on the stored order.
        assigned(saved, technician);
        waitFor(() -> stored(id).toString().contains("\"resourceCode\":\"" + technician + "\""));
        return stored(id).get("entityCode").getAsString();
    }

    /** Ticks (or unticks) the ticket's check box on its card. */
    private void tick(PMSTicketsInboxFragment tickets, String code) {
        // Walks the ticket list by index and, where the entity code matches, makes that card fresh
        // from the adapter and clicks the view of id 1234 in it; a code not in the list clicks
        // nothing.
        for (int i = 0; i < tickets.mzInboxListView.inboxHomeList.size(); i++)
            if (code.equals(tickets.getValueFromList(tickets.mzInboxListView.inboxHomeList.get(i), "master_EntityCode")))
                tickets.mzInboxListView.adapter.getView(i, null, new android.widget.FrameLayout(activity)).findViewById(1234).performClick();
    }

    /**
     * Create Checklist on the ticked tickets: OK opens the checklist made of them with its form's sections
     * (StandIn.openedInspection), their customer and their equipment; the running hours answered on its
     * first section are saved and stored.
     */
    private void checklistMade(PMSTicketsInboxFragment tickets, String customerCode, String... serials) throws Exception {
        // Create Checklist starts services that are run before its confirmation dialog is waited
        // for and accepted.
        tickets.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.create_check_list));
        runStartedServices();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.content.Intent opened = nextStarted(activity);
        // StandIn.openedInspection builds the inspection screen from the started intent; the form
        // is then read from MainActivity's instance.
        com.selvimex.pdi.activity.InspectionFormActivity screen = StandIn.openedInspection(opened);
        com.selvimex.domain.inspection.InspectionForm form = com.selvimex.pdi.activity.MainActivity.getMainActivityInstance().getInspectionForm();
        // The product_id extra of the started intent must be the form's id.
        assertEquals(opened.getStringExtra("product_id"), String.valueOf(form.getId()));
        assertEquals("Checklist", form.getInspectionType());
        assertEquals(customerCode, form.getEquipmentOwner().getCode());
        assertEquals("Meera Joshi", form.getEquipmentOwner().getBusinessEntity().getName());
        // One equipment per serial, in the order the serials are given, each of model AC-1500.
        assertEquals(serials.length, form.getInspectionEquipments().size());
        for (int i = 0; i < serials.length; i++) {
            assertEquals("AC-1500", form.getInspectionEquipments().get(i).getEquipmentModel());
            assertEquals(serials[i], form.getInspectionEquipments().get(i).getEquipmentSerial());
        }
        // it is linked to its tickets
        assertEquals(serials.length, form.getEntityRelationList().size());
        // The first section of the first group is opened and the main looper idled so its fields
        // are drawn.
        com.selvimex.pdi.fragment.ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) com.selvimex.pdi.form.FormFragment.resultLayout.get("hours").getChildAt(1)).setText("120");
        // the answer is taken in after a pause in typing
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("120", com.selvimex.pdi.form.FormFragment.getAliasKeyValueFromMap("hours"));
        // the phone is on Wi-Fi, where a form is sent as it is saved
        com.selvimex.common.NetworkDetector.isWifi = true;
        // Save from the form definition's menu; the wait below reads the value the server stored
        // for the first field of the first section.
        com.selvimex.pdi.fragment.FormDefinitionFragment.getInstance().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.selvimex.pdi.R.id.saveItem));
        waitFor(() -> "120".equals(StandIn.stored("/inspectionForm/retrieve?id=" + form.getId()).getAsJsonObject("formInstance").getAsJsonObject("formDefinition")
                .getAsJsonObject("form").getAsJsonArray("sectionGroups").get(0).getAsJsonObject().getAsJsonArray("sections").get(0).getAsJsonObject()
                .getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString()));
        // The inspection screen is finished so the next checklist opens fresh.
        screen.finish();
    }

    private MizeResponse save(JsonObject entity) throws Exception {
        // The save task is handed to StandIn.answer with the listener it supplies; the response it
        // gives back is what this method returns.
        return StandIn.answer(listener -> new ServiceOrderSaveAsyncTaskPost(activity, entity.toString(), new Bundle(), listener).executeOnExecutor(ServiceOrderSaveAsyncTaskPost.THREAD_POOL));
    }

    private int searchRows(GlobalSearchResultDisplayActivity screen, String words) throws Exception {
        // The Service tile is selected first, so the search is made in the service block.
        StandIn.selectTile("Service", "SB_SERVICE");
        // The search layout is the content view's first child: its child 0 is the text field,
        // child 1 the button pressed, child 3 the result list.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(words);
        final ListView list = (ListView) root.getChildAt(3);
        root.getChildAt(1).performClick();
        // The wait passes once any row is there, so the count is taken as soon as results show; a
        // search with no rows keeps the wait from passing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    /** The user logs in on the app's shell; the test's screens start from there. */
    private void fromShell(String loginId, String password) throws Exception {
        // Replaces the host with a shell logged in as this user; every helper after this acts on
        // the shell.
        activity = StandIn.loggedInShell(loginId, password);
    }

    /** Opens the service overview from its tile (the shell's home tile) and taps an action of one card (0 orders, 1 quotes, 2 technician). */
    private void tapOverview(int card, String title) throws Exception {
        // On a shell the home tile opens the overview, unless the overview list is already there;
        // on any other host the service specs are mounted into content_frame directly.
        if (activity instanceof com.selvimex.cxcloud.CxCloudActivity) {
            if (activity.findViewById(R.id.ov_listview) == null)
                StandIn.tapHomeTile((com.selvimex.cxcloud.CxCloudActivity) activity, "SB_SERVICE");
        } else {
            StandIn.frame(activity);
            ServiceSpecs.getInstance().initServiceSpecs(activity, R.id.content_frame, null, null, "SB_SERVICE");
        }
        waitFor(() -> activity.findViewById(R.id.ov_listview) != null);
        ListView overview = activity.findViewById(R.id.ov_listview);
        // clickText clicks every TextView whose text equals the title within the card, not just
        // the first.
        clickText(overview.getAdapter().getView(card, null, overview), title);
    }

    private android.content.Intent overviewAction(String title) throws Exception {
        // Taps card 2's action and returns the intent it started for a result.
        tapOverview(2, title);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The overview's Inbox of a card, with its list loaded. */
    private <T extends MZInboxFragment> T inbox(int card, Class<T> type) throws Exception {
        // The card's Inbox is tapped and its fragment waited for until its list holds at least one
        // entry.
        tapOverview(card, "Inbox");
        T inbox = shown(type);
        waitFor(() -> inbox.mzInboxListView.inboxHomeList != null && !inbox.mzInboxListView.inboxHomeList.isEmpty());
        return inbox;
    }

    /** The inbox screen now in the container, once its card definition is downloaded. */
    private <T extends MZInboxFragment> T shown(Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        T inbox = type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // Services are run once the fragment is in place, and the wait then sees the inbox's list
        // view made.
        runStartedServices();
        waitFor(() -> inbox.mzInboxListView != null);
        return inbox;
    }

    /** Taps the order's card in the inbox the shell's Service tile and its overview's Inbox open. */
    private ServiceOrder_template_so openFromInbox(String code) throws Exception {
        // The order inbox rows come from the shell's Service tile and Inbox; the card is found by
        // code and clicked with its own view.
        ListView rows = StandIn.orderInboxRows((com.selvimex.cxcloud.CxCloudActivity) activity);
        int row = StandIn.cardPosition(rows, code);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().get();
    }

    /** Taps the record's card in the inbox this card of the overview opens (0 orders, 1 quotes): the record's screen. */
    private <T extends ServiceOrder_template_so> T openFromOverviewsInbox(int card, Class<? extends MZInboxFragment> inbox, Class<T> screen, String code) throws Exception {
        // Loads the chosen card's inbox, clicks the record's card, and builds the screen class
        // given from the started intent.
        ListView rows = inbox(card, inbox).mzInboxListView.getInboxListView();
        int row = StandIn.cardPosition(rows, code);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return Robolectric.buildActivity(screen, nextStarted(activity)).setup().get();
    }

    /** Saves the new quote with its menu's Save: the record the screen holds after the save, stored on the stand-in as a quote. */
    private static JsonObject savedQuote(ServiceOrder_template_so screen) throws Exception {
        // The data controller's order domain is set to null before Save, so the wait can only pass
        // on the domain the save writes.
        MZDataController.getInstance().setServiceOrderDomain(null);
        StandIn.tapShown(screen, R.id.menu_save);
        waitFor(() -> MZDataController.getInstance().getServiceOrderDomain() != null);
        JsonObject quote = JsonParser.parseString(MZDataController.getInstance().getServiceOrderDomain()).getAsJsonObject();
        // The stored record fetched from /servicequote must be typed ServiceQuote.
        assertEquals("ServiceQuote", StandIn.stored("/servicequote?id=" + quote.get("id").getAsString()).get("entityType").getAsString());
        return quote;
    }

    private ServiceOrder_template_so openOrder(String id) throws Exception {
        // Opens the order by id through SBNavUtils with status Draft, and builds the order screen
        // from the intent it starts.
        new SBNavUtils().openItemFromSB(activity, "SERVICE_ORDER", id, 0, "Draft");
        return Robolectric.buildActivity(ServiceOrder_template_so.class, nextStarted(activity)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Pending work settles first, then the branding source and the role preferences that tests
        // change are cleared.
        StandIn.settle();
        CXBranding.getInstance().setCxCloudConfigSource(null);
        AccessControlManager.rolePreferences = null;
    }

    private static JsonObject stored(String orderId) {
        // The order is read from /serviceorder by id; relation and many asserts rely on it.
        return StandIn.stored("/serviceorder?id=" + orderId);
    }

    private JsonObject runningActivity(String entityId) {
        // The request names the current session's user id and the order id; the server answers
        // with the running resource activities.
        String body = "{\"userId\":\"" + CommonUtilities.getInstance().getUserSessionInfo(activity).getId() + "\",\"entityId\":\"" + entityId + "\"}";
        JsonObject answer = JsonParser.parseString(ServiceManager.getInstance().getNetworkResponse("/resourceActivity/active", "POST", null, body).getData()).getAsJsonObject();
        // The first running activity is returned, or null when items is missing or empty.
        return answer.has("items") && answer.getAsJsonArray("items").size() > 0 ? answer.getAsJsonArray("items").get(0).getAsJsonObject() : null;
    }

    private static JsonObject relation(String orderId, String type) {
        JsonObject order = stored(orderId);
        // An order without entityRelationList is taken as having no relations; the first relation
        // of the asked type is returned, else null.
        for (com.google.gson.JsonElement r : order.has("entityRelationList") ? order.getAsJsonArray("entityRelationList") : new com.google.gson.JsonArray())
            if (type.equals(r.getAsJsonObject().get("entityType").getAsString()))
                return r.getAsJsonObject();
        return null;
    }

    /** The order screen's Parts page (the definition's group before Activity) shown; its position. */
    private static int partsPage(ServiceOrder_template_so screen) throws Exception {
        waitFor(() -> screen.content_frag_pager.getAdapter() != null);
        // Parts is the page before the last: five pages put Parts at index 3 and Activity at 4.
        int parts = screen.content_frag_pager.getAdapter().getCount() - 2;
        screen.content_frag_pager.setCurrentItem(parts, false);
        waitFor(() -> page(screen, parts) != null);
        return parts;
    }

    /** The names of the record screen's pages, in the pager's order. */
    private static java.util.List<String> pages(ServiceOrder_template_so screen) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each page's name is the first intl label of the section JSON passed to its fragment as
        // SEL_SECTION.
        androidx.fragment.app.FragmentStatePagerAdapter pager = (androidx.fragment.app.FragmentStatePagerAdapter) screen.content_frag_pager.getAdapter();
        for (int i = 0; i < pager.getCount(); i++)
            names.add(JsonParser.parseString(pager.getItem(i).getArguments().getString("SEL_SECTION")).getAsJsonObject()
                    .getAsJsonObject("label").getAsJsonArray("intl").get(0).getAsJsonObject().get("name").getAsString());
        return names;
    }

    /** The pager turned to this page, as a swipe does, once the screen has drawn it. */
    private static void turnTo(ServiceOrder_template_so screen, int position) {
        // The turn is made without smooth scrolling, then 200 milliseconds of main-looper time let
        // the page be made.
        screen.content_frag_pager.setCurrentItem(position, false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The view of the record screen's page at this position, null while it is not made. */
    private static android.view.View page(ServiceOrder_template_so screen, int position) {
        // A page is found by its SECTION_INDEX argument and only once its view exists; fragments
        // without arguments default to -1 and never match.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("SECTION_INDEX", -1) == position && f.getView() != null)
                return f.getView();
        return null;
    }

    /**
     * Walks the view tree depth-first, adding each view of the type in the order it is met.
     */
    private static <V extends android.view.View> void collect(android.view.View view, Class<V> type, java.util.List<V> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * Needs the whole text of one TextView to equal the text; it searches the tree depth-first and
     * stops at the first match.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Clicks each TextView whose text equals the text and keeps searching, so every match in the
     * tree is clicked.
     */
    private static void clickText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
    }
}
