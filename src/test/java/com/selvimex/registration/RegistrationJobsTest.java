/*
 * Robolectric tests for product registration screens, checked against the server that StandIn's
 * post and send reach. setUp logs dealer1 in on a host activity, applies blueStar and downloads
 * the app cache and registration metadata, then waits for the stored app properties. The tests
 * seed records by posting to /product/registration and open a screen from the shell's registration
 * tile or from an inbox placed in the host by RegistrationSpecsMeta. They then edit
 * domObjJSonString directly or through fields and invoke menu items, and confirm results with
 * search and retrieve. Serial numbers include System.nanoTime so each search matches only its own
 * test's record. Tenant-specific tests reset the CXBranding config source in finally blocks.
 */
package com.selvimex.registration;

import static com.selvimex.standin.StandIn.blueStar;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.post;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.selectTile;
import static com.selvimex.standin.StandIn.send;
import static com.selvimex.standin.StandIn.tapTile;
import static com.selvimex.standin.StandIn.stored;
import static com.selvimex.standin.StandIn.verifyOtp;
import static com.selvimex.standin.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.common.AppDataHolder;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.registration.fragment.RegistrationWorkQueueFragment;
import com.selvimex.registration.meta.activity.RegistrationTemplateActivity;
import com.selvimex.registration.meta.common.RegistrationSpecsMeta;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Product registration through the home tile's path: RegistrationSpecsMeta opens the registration
 * inbox, which lists the stand-in's registrations and opens one in RegistrationTemplateActivity;
 * the screen saves and submits to /product/registration.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Host activity from StandIn.host; openInbox places the inbox in it, so screens opened there
     * are started from it.
     */
    private AppCompatActivity activity;
    /**
     * Set only by newFromShell and openFromShell; the inbox test and the copy test read the shell
     * those helpers last built.
     */
    private CxCloudActivity shell;
    /**
     * Container into which RegistrationSpecsMeta puts the inbox and from which openInbox reads it
     * back.
     */
    private final int container = com.selvimex.channelconnect.R.id.content_frame;

    @Before
    public void setUp() throws Exception {
        activity = StandIn.host("dealer1", "dealer1pass");
        // Applied to the host before the downloads, so the app cache and metadata fetched next are
        // those of this configuration.
        blueStar(activity);
        // the app keeps the app properties after login
        AppDataHolder.downloadCompleteAppCache(activity, new com.selvimex.channelconnect.activity.ResultReceiver(new android.os.Handler(Looper.getMainLooper())));
        // the home tile selects the block and downloads its definitions before opening it (to a listener: the cache
        // service counts a start as waiting until it answers one)
        selectTile("Registration", "SB_REGISTRATION");
        // Metadata is downloaded to a receiver whose answer is ignored; per the comment above, a
        // listener is needed for the service to count the start as waiting.
        CacheHandler.getInstance().downloadCompletePRDREG_Meta(activity, false, new android.os.ResultReceiver(null));
        // Runs the started cache service so the download actually happens inside the test.
        runStartedServices();
        // the cache service's worker keeps them a moment later: the screens read them (a submit asks them whether OTP is on)
        waitFor(() -> CommonUtilities.getInstance().getAppProperties(activity) != null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
    }

    @Test
    public void aDealerSavesANewRegistrationFromTheRegistrationTile() throws Exception {
        // The screen is built from the intent the inbox's New button started, as a dealer would
        // reach it.
        RegistrationTemplateActivity screen = Robolectric.buildActivity(RegistrationTemplateActivity.class, newFromShell()).setup().get();
        // the dealer's form asks what a Bluestar registration needs: installation date, customer ID, contact e-mail
        String form = MZDataController.getInstance().getSectionGroupArr();
        for (String key : new String[] {"\"installedDate\"", "\"customer.code\"", "\"customerBEContact.email\""})
            assertTrue(key, form.contains(key));

        // A unique serial lets search find only this test's record.
        String serial = "SN-G" + System.nanoTime();
        JsonObject typed = filled(serial);
        // Attachments are dropped from the typed data, so the Invoice attachment asserted after
        // saving can only come from the picture flow below.
        typed.remove("attachments");
        // Writing domObjJSonString fills the form's data without typing into every field.
        screen.domObjJSonString = typed.toString();
        // the invoice is added (a picture, edited and uploaded) through the Product page's Invoice field
        screen.content_frag_pager.setCurrentItem(1, false);
        com.selvimex.androidutils.attachments.RecordAttachmentsActivity invoice = StandIn.openAttachments(screen, "Invoice");
        StandIn.addPicture(invoice, "invoice");
        StandIn.handBack(screen, invoice);
        // the customer is picked through the form's customer field
        screen.content_frag_pager.setCurrentItem(2, false);
        // Idling lays out page 2's fields before pickCustomer looks for the customer field.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.pickCustomer(screen, "Kulkarni");
        // The pick is applied asynchronously; the wait polls the domain JSON for the picked
        // customer's code.
        waitFor(() -> screen.domObjJSonString.contains("CUST200"));
        // the page shows the picked customer's ID and name; the e-mail typed next, a moment later, keeps the pick
        assertTrue(StandIn.texts(screen.content_frag_pager).containsAll(java.util.Arrays.asList("CUST200", "Asha Kulkarni")));
        StandIn.firstView(StandIn.fieldView(screen.content_frag_pager, "customerEmail"), android.widget.EditText.class).setText("asha@example.com");
        // Two seconds of idle time let delayed field updates run, so the typed e-mail and the pick
        // are both in the data before save.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // clickMenuItem returns true only when the screen handled the save item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.registration_save));
        // Save is asynchronous; polling the server by serial waits for the record to appear.
        waitFor(() -> search(serial) != null);
        assertEquals("Draft", search(serial).get("statusCode").getAsString());
        JsonObject saved = retrieve(search(serial).get("id").getAsString());
        // The installation date comes from filled and reaches the server unchanged.
        assertEquals("2026-12-02", saved.get("installedDate").getAsString());
        assertEquals("CUST200", saved.getAsJsonObject("customer").get("code").getAsString());
        assertEquals("Invoice", saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());
        // Ok on the saved message returns to the registration, headed with its number and status
        waitFor(() -> "Registration saved successfully".equals(StandIn.dialogMessage()));
        // Confirming the saved message starts a fresh registration screen; nextRegistrationScreen
        // skips screens the picture steps started earlier.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegistrationTemplateActivity again = Robolectric.buildActivity(RegistrationTemplateActivity.class, nextRegistrationScreen(screen)).setup().visible().get();
        // The header is the record code and status joined by a space, polled until the reopened
        // screen has loaded the record.
        waitFor(() -> (saved.get("code").getAsString() + " Draft").equals(header(again)));
    }

    @Test
    public void aRegistrationIsFoundFromTheInboxSearchAndOpened() throws Exception {
        String serial = "SN-F" + System.nanoTime();
        // Seeds a record by posting directly and keeps the code the server assigned for the final
        // comparison.
        String code = item(post(activity, "/product/registration", filled(serial).toString())).get("code").getAsString();
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_REGISTRATION");
        // Waits until the tile has shown the inbox and its search icon exists, since the icon is
        // created after the fragment.
        waitFor(() -> StandIn.shown(shell) instanceof RegistrationWorkQueueFragment && ((RegistrationWorkQueueFragment) StandIn.shown(shell)).globalSearchIcon != null);
        ((RegistrationWorkQueueFragment) StandIn.shown(shell)).globalSearchIcon.performClick();
        // The search screen is built from the intent the icon started on the shell.
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(shell)).setup().get();
        android.widget.ListView found = StandIn.searchResults(search, serial);
        // The unique serial yields exactly one result row.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // peek waits without consuming; the next line then consumes the same intent and reads its
        // DOMAIN_OBJECT.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals(code, JsonParser.parseString(shadowOf(search).getNextStartedActivity().getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void theInboxListsARegistrationAndOpensItThenItIsSaved() throws Exception {
        String serial = "SN-R" + System.nanoTime();
        // Seeds the record; its id is used to read it back from the server after the edit.
        JsonObject saved = item(post(activity, "/product/registration", filled(serial).toString()));
        String code = saved.get("code").getAsString();

        // openFromShell also sets the shell field, whose inbox is scrolled at the end of this
        // test.
        RegistrationTemplateActivity screen = openFromShell(code);
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        assertEquals(code, edited.get("code").getAsString());
        // Renames the customer in the loaded data; saving must send the changed name.
        edited.getAsJsonObject("customer").addProperty("name", "Renamed");
        screen.domObjJSonString = edited.toString();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.registration_save));
        // Polls the stored record until the save has reached the server with the new name.
        waitFor(() -> "Renamed".equals(retrieve(saved.get("id").getAsString()).getAsJsonObject("customer").get("name").getAsString()));

        // the seeded REG-700 (records/registration.json, bought on 15 Jan 2026), on a later page of the inbox when newer
        // ones came first (scrolled to its end, the inbox fetches its next page), reads its purchase date
        RegistrationWorkQueueFragment inbox = (RegistrationWorkQueueFragment) StandIn.shown(shell);
        // The inbox's underlying ListView; scrolling it to the last row is what makes the inbox
        // fetch its next page.
        android.widget.ListView rows = inbox.mzInboxListView.getInboxListView();
        // Each pass either finds REG-700 or scrolls to the last loaded row and idles a second for
        // the next page, until waitFor gives up.
        waitFor(() -> {
            if (find(inbox, "REG-700") != null) return true;
            rows.smoothScrollToPosition(rows.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return false;
        });
        // Collects the texts of REG-700's card to check how its purchase date is displayed.
        java.util.List<String> row = StandIn.texts(StandIn.card(rows, "REG-700"));
        // The row shows the purchase date with an abbreviated month, a two-digit year and a time
        // of day.
        assertTrue(row.toString(), row.toString().contains("15 Jan 26 12:00 AM"));
    }

    @Test
    public void aDealersNewRegistrationsPagesSwipeThroughToTheLast() throws Exception {
        // Built visible so that the pager lays out its pages as the user would see them.
        RegistrationTemplateActivity screen = Robolectric.buildActivity(RegistrationTemplateActivity.class, newFromShell()).setup().visible().get();
        // no Activity page before it is saved
        int pages = screen.content_frag_pager.getAdapter().getCount();
        // Moves to each page from 1 to the last, idling each time so the page's fragment is built;
        // a page failing to build would surface here.
        for (int page = 1; page < pages; page++) {
            screen.content_frag_pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last index is pages minus one, for example 4 pages end at index 3.
        assertEquals(pages - 1, screen.content_frag_pager.getCurrentItem());
    }

    @Test
    public void aNewRegistrationIsSubmittedAndRegistered() throws Exception {
        // The inbox lives in the host activity, so the New button starts its screen from there.
        RegistrationWorkQueueFragment inbox = openInbox();
        inbox.getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        Intent started = nextStarted(activity);
        // IS_NEW marks the started screen as creating a record rather than opening one.
        assertTrue(started.getBooleanExtra("IS_NEW", false));
        RegistrationTemplateActivity screen = Robolectric.buildActivity(RegistrationTemplateActivity.class, started).setup().get();

        String serial = "SN-N" + System.nanoTime();
        // The complete data from filled lets submit pass the form check.
        screen.domObjJSonString = filled(serial).toString();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.register_submit));
        waitFor(() -> search(serial) != null);
        // A submit stores the record directly as Registered, not as Draft.
        assertEquals("Registered", search(serial).get("statusCode").getAsString());
    }

    @Test
    public void aDraftRegistrationIsDeletedAfterConfirmation() throws Exception {
        String serial = "SN-D" + System.nanoTime();
        // Seeded as Draft by filled, the status that offers delete.
        post(activity, "/product/registration", filled(serial).toString());
        RegistrationTemplateActivity screen = openFromInbox(search(serial).get("code").getAsString());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.register_delete));
        // Delete asks for confirmation; only the dialog's positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until search by serial no longer finds the record.
        waitFor(() -> search(serial) == null);
    }

    @Test
    public void aRegistrationWithoutCustomerAndInstallationIsNotSaved() throws Exception {
        RegistrationWorkQueueFragment inbox = openInbox();
        inbox.getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        // The screen for a new record, started from the host by the inbox's New button.
        RegistrationTemplateActivity screen = Robolectric.buildActivity(RegistrationTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        // Saving an empty new registration must be refused and leave errors keyed by field.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.registration_save));
        // Idling runs the validation posted by the save.
        shadowOf(Looper.getMainLooper()).idle();
        // Error keys use underscores where the data paths use dots, for example customer_code for
        // customer.code.
        assertTrue(screen.getErrorMsgMap().keySet().containsAll(java.util.Arrays.asList("installedDate", "customer_code", "customerBEContact")));
        // The missing invoice is reported inside the serial number's error, appended after a line
        // break.
        assertTrue(screen.getErrorMsgMap().get("productSerial_serialNumber").getShortDesc().endsWith("\nAttachment is required"));
        // the refusal shows on the Product page's Invoice field
        screen.content_frag_pager.setCurrentItem(1, false);
        // The refusal must also be visible on the Product page, shown once that page is current.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "Attachment is required"));
    }

    @Test
    public void aRegisteredProductShowsItsStatusActionsAndIsMarkedStolen() throws Exception {
        String serial = "SN-S" + System.nanoTime();
        // registered seeds a Registered record, the status that offers these four actions.
        RegistrationTemplateActivity screen = openFromShell(registered(serial));
        // shown inflates a fresh menu for each item and checks its visibility.
        for (int item : new int[] {R.id.register_stolen, R.id.register_replace, R.id.register_transfer, R.id.register_reopen})
            assertTrue(shown(screen, item));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.register_stolen));
        // Confirms the stolen action; the status change is then polled on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Stolen".equals(search(serial).get("statusCode").getAsString()));
    }

    @Test
    public void forCsmdARegisteredProductIsReopenedPastTheFormCheck() throws Exception {
        // a csmd reopen of a Registered record is sent even with the form incomplete (here no brand)
        try {
            String serial = "SN-RO" + System.nanoTime();
            JsonObject registered = filled(serial);
            registered.addProperty("statusCode", "Registered");
            // Without brandCode the form check would refuse a normal submit, so the reopen must go
            // past it.
            registered.getAsJsonObject("productSerial").remove("brandCode");
            post(activity, "/product/registration", registered.toString());
            // Opens the record with the tenant code set to csmd on the shell's cloud config.
            RegistrationTemplateActivity screen = openFromShell(search(serial).get("code").getAsString(), "csmd");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.register_reopen));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A reopen moves the Registered record to Pending.
            waitFor(() -> "Pending".equals(search(serial).get("statusCode").getAsString()));
        } finally {
            // Clears the config source so the tenant set here does not carry into later tests
            // through the CXBranding singleton.
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
    }

    @Test
    public void aRegisteredProductIsTransferredIntoANewDraftAndSaved() throws Exception {
        // the Bluestar app transfers without asking
        try {
            String serial = "SN-T" + System.nanoTime();
            // Opened under the BLUESTAR tenant, whose transfer starts the new screen without a
            // confirmation dialog.
            RegistrationTemplateActivity screen = openFromShell(registered(serial), "BLUESTAR");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.register_transfer));
            // The transfer's data goes to the new screen as DOMAIN_OBJECT.
            Intent transferred = nextStarted(screen);
            JsonObject transfer = JsonParser.parseString(transferred.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
            assertEquals("Transfer", transfer.get("registrationType").getAsString());
            // Without id and code, saving the transfer creates a new record instead of changing
            // the registered one.
            assertTrue(!transfer.has("id") && !transfer.has("code"));

            // the transfer, given its invoice again, is saved as a Draft, and Ok on the saved message returns to it
            RegistrationTemplateActivity transferScreen = Robolectric.buildActivity(RegistrationTemplateActivity.class, transferred).setup().get();
            // Page 1 holds the Invoice field, which the transfer has to be given again.
            transferScreen.content_frag_pager.setCurrentItem(1, false);
            com.selvimex.androidutils.attachments.RecordAttachmentsActivity invoice = StandIn.openAttachments(transferScreen, "Invoice");
            StandIn.addPicture(invoice, "invoice");
            StandIn.handBack(transferScreen, invoice);
            assertTrue(shadowOf(transferScreen).clickMenuItem(R.id.registration_save));
            waitFor(() -> "Registration saved successfully".equals(StandIn.dialogMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Skips screens started by the picture steps and takes the registration screen started
            // after Ok.
            Intent reopened = nextRegistrationScreen(transferScreen);
            // The reopened intent carries the saved record, whose id reads it back from the
            // server.
            JsonObject saved = retrieve(JsonParser.parseString(reopened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("id").getAsString());
            assertEquals("Draft", saved.get("statusCode").getAsString());
            RegistrationTemplateActivity again = Robolectric.buildActivity(RegistrationTemplateActivity.class, reopened).setup().visible().get();
            // The reopened screen heads the transfer with its new code and Draft.
            waitFor(() -> (saved.get("code").getAsString() + " Draft").equals(header(again)));
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
    }

    @Test
    public void aRegistrationIsCopiedIntoANewScreen() throws Exception {
        try {
            RegistrationTemplateActivity screen = openFromShell(registered("SN-C" + System.nanoTime()), "BLUESTAR");
            // The copy menu item starts the copy on the screen and finishes the original.
            assertTrue(shadowOf(screen).clickMenuItem(R.id.register_copy));
            // The copy starts from the original screen, while the shell must start nothing else.
            Intent copy = nextStarted(screen);
            // only the copy is started: no bare screen without extras
            assertEquals(null, shadowOf(shell).getNextStartedActivity());
            RegistrationTemplateActivity copyScreen = Robolectric.buildActivity(RegistrationTemplateActivity.class, copy).setup().get();
            assertEquals(5, copyScreen.MODE);
            assertTrue(copy.getBooleanExtra("IS_NEW", false));
            JsonObject copied = JsonParser.parseString(copy.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
            assertEquals("Kiran", copied.getAsJsonObject("customer").get("name").getAsString());
            // The copy keeps customer data but drops the id and the serial number, so it saves as
            // a new record.
            assertTrue(!copied.has("id") && !copied.getAsJsonObject("productSerial").has("serialNumber"));
            // The original screen finishes once the copy is started.
            assertTrue(screen.isFinishing());

            // the copy leaves out the serial, the installation date and the invoice: the dealer gives them again and saves
            android.widget.EditText[] installed = new android.widget.EditText[1];
            // The field is looked up inside the lambda and stored in the holder, so waiting ends
            // once the form has built it.
            waitFor(() -> (installed[0] = editTextOf(fieldView(copyScreen.getWindow().getDecorView(), "installedDate"))) != null);
            installed[0].performClick();
            // Clicking the field opens a DatePickerDialog; the latest dialog is that picker.
            android.app.DatePickerDialog picking = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, so 11 selects the twelfth month.
            picking.updateDate(2026, 11, 3);
            picking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The serial field is on page 1, the same page as the Invoice field.
            copyScreen.content_frag_pager.setCurrentItem(1, false);
            String serial = "SN-CC" + System.nanoTime();
            android.widget.EditText[] serialField = new android.widget.EditText[1];
            waitFor(() -> (serialField[0] = editTextOf(fieldView(copyScreen.getWindow().getDecorView(), "serialNumber"))) != null);
            serialField[0].setText(serial);
            com.selvimex.androidutils.attachments.RecordAttachmentsActivity invoice = StandIn.openAttachments(copyScreen, "Invoice");
            StandIn.addPicture(invoice, "invoice");
            StandIn.handBack(copyScreen, invoice);
            // Saves once the date, serial and invoice are all given again.
            assertTrue(shadowOf(copyScreen).clickMenuItem(R.id.registration_save));
            waitFor(() -> search(serial) != null);
            JsonObject saved = retrieve(search(serial).get("id").getAsString());
            assertEquals("Invoice", saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());
            // The date picked in the dialog reached the stored record.
            assertTrue(saved.has("installedDate"));
            assertEquals("Draft", saved.get("statusCode").getAsString());

            // Ok on the saved message returns to the copy, headed with its number as a Draft; it is registered from there
            waitFor(() -> "Registration saved successfully".equals(StandIn.dialogMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RegistrationTemplateActivity again = Robolectric.buildActivity(RegistrationTemplateActivity.class, nextRegistrationScreen(copyScreen)).setup().visible().get();
            waitFor(() -> (saved.get("code").getAsString() + " Draft").equals(header(again)));
            // Submitting from the reopened Draft registers it, polled on the server and then
            // confirmed by its message.
            assertTrue(shadowOf(again).clickMenuItem(R.id.register_submit));
            waitFor(() -> "Registered".equals(search(serial).get("statusCode").getAsString()));
            waitFor(() -> "Registered successfully".equals(StandIn.dialogMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Ok on the registered message starts the screen again, now headed Registered.
            RegistrationTemplateActivity registered = Robolectric.buildActivity(RegistrationTemplateActivity.class, nextRegistrationScreen(again)).setup().visible().get();
            waitFor(() -> (saved.get("code").getAsString() + " Registered").equals(header(registered)));
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
    }

    @Test
    public void aRegistrationIsPrintedToAPdf() throws Exception {
        String serial = "SN-P" + System.nanoTime();
        RegistrationTemplateActivity screen = openFromShell(registered(serial));
        assertTrue(shown(screen, R.id.register_print_pdf));
        // The print item's handled result is not checked; the file appearing is the test.
        shadowOf(screen).clickMenuItem(R.id.register_print_pdf);
        // The PDF is written to the screen's files directory under the record code with .pdf
        // appended.
        File pdf = new File(screen.getFilesDir(), search(serial).get("code").getAsString() + ".pdf");
        waitFor(pdf::exists);
        // ISO-8859-1 maps each byte to one character, so the file's first bytes can be compared
        // with the %PDF signature.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void aRegistrationIsEMailedFromItsScreen() throws Exception {
        // e-mail is offered to the csmd tenant only
        try {
            String serial = "SN-E" + System.nanoTime();
            RegistrationTemplateActivity screen = openFromShell(registered(serial), "csmd");
            // Under the csmd tenant the e-mail item is visible.
            assertTrue(shown(screen, R.id.register_email));
            shadowOf(screen).clickMenuItem(R.id.register_email);
            // E-mail opens EntityActivity in new mode for this ProductRegistration's id.
            Intent email = shadowOf(screen).getNextStartedActivity();
            assertEquals(EntityActivity.class.getName(), email.getComponent().getClassName());
            assertEquals("ProductRegistration", email.getStringExtra("entityType"));
            assertEquals(search(serial).get("id").getAsString(), email.getStringExtra("entityId"));
            assertEquals("new", email.getStringExtra("ACTIVITY_TYPE_MODE"));

            // the e-mail screen sends and keeps the e-mail on the registration
            EntityActivity compose = Robolectric.buildActivity(EntityActivity.class, email).setup().get();
            // Idling lets the compose screen build its fields before they are typed into.
            shadowOf(Looper.getMainLooper()).idle();
            ((android.widget.EditText) compose.findViewById(R.id.edt_activity_email_to)).setText("kiran@example.com");
            ((android.widget.EditText) compose.findViewById(R.id.edt_activity_email_subject)).setText("Your registration");
            ((android.widget.EditText) compose.findViewById(R.id.edt_activity_email_compose)).setText("Registered");
            // Clicking txt_attachment_icon sends the e-mail; the screen finishes when the send is
            // done.
            compose.txt_attachment_icon.performClick();
            waitFor(compose::isFinishing);
            String id = search(serial).get("id").getAsString();
            // StandIn.answer waits for the listener's response to the list request for this
            // registration's Email activities.
            com.selvimex.domain.MizeResponse sent = StandIn.answer(listener -> com.selvimex.entityactivity.EntityActivityHandler.getInstance()
                    .retrieveEntityActivityList(compose, id, "ProductRegistration", "Email", "", listener, true, 1));
            // Exactly one Email activity is kept on the registration.
            assertEquals(1, sent.getItems().size());
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
    }

    @Test
    public void withOtpOnASubmitNeedsAVerifiedNumberAndTheCustomersFeedback() throws Exception {
        // OTP is switched on by the client property the screen reads; the served app properties lack it
        waitFor(() -> CommonUtilities.getInstance().getAppProperties(activity) != null);
        org.json.JSONObject properties = CommonUtilities.getInstance().getAppProperties(activity);
        // Turns OTP on in clientProperties; the screen checks this property on submit.
        properties.getJSONObject("clientProperties").put("enableOTPForSOSchedule", "Yes");
        // Saved back under app_properties, where getAppProperties reads it on the next call.
        CommonUtilities.getInstance().savePreference(activity, "app_properties", properties.toString());
        RegistrationWorkQueueFragment inbox = openInbox();
        inbox.getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        RegistrationTemplateActivity screen = Robolectric.buildActivity(RegistrationTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String serial = "SN-O" + System.nanoTime();
        JsonObject registration = filled(serial);
        // Extension values and a CustomerSignature attachment make up the customer's feedback that
        // this submit requires with OTP on.
        registration.add("extension", JsonParser.parseString("{\"extn01Long\":4,\"extn14Value\":\"Installed well\"}"));
        registration.getAsJsonArray("attachments").add(JsonParser.parseString("{\"type\":\"CustomerSignature\",\"name\":\"sign.jpg\"}"));
        screen.domObjJSonString = registration.toString();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.register_submit));
        final Intent[] otp = new Intent[1];
        // Drains every screen started for a result until the OTP screen's intent appears.
        waitFor(() -> {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; )
                if (OTPNewActivity.class.getName().equals(started.intent.getComponent().getClassName()))
                    otp[0] = started.intent;
            return otp[0] != null;
        });
        // Until the number is verified, the submit leaves the record as Draft.
        assertEquals("Draft", search(serial).get("statusCode").getAsString());
        OTPNewActivity verify = Robolectric.buildActivity(OTPNewActivity.class, otp[0]).setup().get();
        // Verifies the number on the OTP screen, which then sets its result intent.
        verifyOtp(verify, "9876509012");
        // Hands the OTP screen's result back to the registration screen as onActivityResult would
        // receive it.
        shadowOf(screen).receiveResult(otp[0], Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        ShadowDialog.getLatestDialog().findViewById(26).performClick();
        // After the verified submit goes through, the record becomes Registered.
        waitFor(() -> "Registered".equals(search(serial).get("statusCode").getAsString()));
        JsonObject stored = retrieve(search(serial).get("id").getAsString());
        // The verified number is kept on the customer's extn03Value with a prefix added before the
        // typed digits.
        assertEquals("+919876509012", stored.getAsJsonObject("customer").getAsJsonObject("extension").get("extn03Value").getAsString());
    }

    /** A product's registration saved as Registered on the stand-in; its code. */
    private String registered(String serial) throws Exception {
        // Starts from filled and changes only the status, so the record stays complete.
        JsonObject registered = filled(serial);
        registered.addProperty("statusCode", "Registered");
        post(activity, "/product/registration", registered.toString());
        // Looks the record up by serial, since the code is assigned by the server.
        return search(serial).get("code").getAsString();
    }

    /** The screen started by the New button of the inbox the registration tile shows dealer1 in the app's shell. */
    private Intent newFromShell() throws Exception {
        // A fresh shell is logged in and kept in the field for later checks on it.
        shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_REGISTRATION");
        // The inbox's view exists only after the fragment is created, so the New button can be
        // clicked only then.
        waitFor(() -> StandIn.shown(shell) instanceof RegistrationWorkQueueFragment && StandIn.shown(shell).getView() != null);
        StandIn.shown(shell).getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        // The screen's intent is the next one the shell started.
        return nextStarted(shell);
    }

    /** The registration opened from the inbox the registration tile shows in the app's shell, as a tap on its row does. */
    private RegistrationTemplateActivity openFromShell(String code) throws Exception {
        // A null tenant leaves the cloud config as StandIn.shell set it.
        return openFromShell(code, null);
    }

    /** As openFromShell, the user logged in to the app built for this tenant (the app's cloud config with that tenant code, as its splash sets it). */
    private RegistrationTemplateActivity openFromShell(String code, String tenant) throws Exception {
        shell = StandIn.shell("dealer1", "dealer1pass");
        if (tenant != null) {
            // blueStar is applied to the shell before the tenant code, so the tenant code is set
            // on the cloud config source blueStar applied.
            blueStar(shell);
            CXBranding.getInstance().getCxCloudConfigSource().setTenantCode(tenant);
        }
        tapTile(shell, "SB_REGISTRATION");
        // Lets the tile's pending work finish before waiting for the inbox.
        StandIn.settleTile(shell);
        // Waits until the inbox's list view exists, since find reads its home list.
        waitFor(() -> StandIn.shown(shell) instanceof RegistrationWorkQueueFragment && ((RegistrationWorkQueueFragment) StandIn.shown(shell)).mzInboxListView != null);
        RegistrationWorkQueueFragment inbox = (RegistrationWorkQueueFragment) StandIn.shown(shell);
        // Rows load asynchronously; polling until the row with this code appears.
        waitFor(() -> find(inbox, code) != null);
        // getDetails opens the row's record as a tap on it would, starting the screen from the
        // shell.
        inbox.getDetails(find(inbox, code));
        return Robolectric.buildActivity(RegistrationTemplateActivity.class, nextStarted(shell)).setup().get();
    }

    /** The view of the form field with this alias under this view, null when there is none. */
    private static android.view.View fieldView(android.view.View view, String alias) {
        // A field view carries its MZMetaField as its tag; the alias compared is the meta field's,
        // not the view id.
        if (view.getTag() instanceof com.selvimex.uimodel.MZMetaField && alias.equals(((com.selvimex.uimodel.MZMetaField) view.getTag()).getAlias()))
            return view;
        // Depth-first search: children are searched in order, and the first match found is
        // returned.
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = fieldView(((android.view.ViewGroup) view).getChildAt(i), alias);
                if (found != null) return found;
            }
        return null;
    }

    private static android.widget.EditText editTextOf(android.view.View view) {
        // A null view is neither EditText nor ViewGroup, so null passes straight through and lets
        // callers chain fieldView's null result.
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editTextOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Whether a text view under this view shows these words. */
    private static boolean shows(android.view.View view, String words) {
        // isShown skips hidden text, so only visible words count; the text only needs to contain
        // the words.
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().contains(words))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), words))
                    return true;
        return false;
    }

    private static boolean shown(RegistrationTemplateActivity screen, int item) {
        // A fresh menu lets onCreateOptionsMenu be run outside the action bar.
        Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        // The result reflects only what onCreateOptionsMenu sets; an item not in the menu would
        // make findItem return null.
        return menu.findItem(item).isVisible();
    }

    private RegistrationTemplateActivity openFromInbox(String code) throws Exception {
        // The inbox is placed in the host activity, so the opened screen is started from that
        // activity.
        RegistrationWorkQueueFragment inbox = openInbox();
        waitFor(() -> find(inbox, code) != null);
        // Opens the row as a tap would; the screen's intent is the next the host started.
        inbox.getDetails(find(inbox, code));
        return Robolectric.buildActivity(RegistrationTemplateActivity.class, nextStarted(activity)).setup().get();
    }

    private RegistrationWorkQueueFragment openInbox() throws Exception {
        // Places the inbox into container on the host with no further options.
        RegistrationSpecsMeta.getInstance().initRegistrationSpecs(activity, container, null, null);
        // Executes the pending fragment transaction so findFragmentById can find the inbox
        // immediately.
        activity.getSupportFragmentManager().executePendingTransactions();
        RegistrationWorkQueueFragment inbox = (RegistrationWorkQueueFragment) activity.getSupportFragmentManager().findFragmentById(container);
        // The inbox list view is created asynchronously; find would fail before it exists.
        waitFor(() -> inbox.mzInboxListView != null);
        return inbox;
    }

    private static HomeList find(RegistrationWorkQueueFragment inbox, String code) {
        // Before the first page loads the home list is null; returning null lets the waiting
        // callers keep polling.
        if (inbox.mzInboxListView.getHomeList() == null)
            return null;
        // Matches a row by its master_Code attribute equal to the code.
        for (HomeList item : inbox.mzInboxListView.getHomeList())
            for (Attributes attribute : item.getAttributes())
                if ("master_Code".equals(attribute.getName()) && code.equals(attribute.getValue()))
                    return item;
        return null;
    }

    private static JsonObject filled(String serial) {
        // A complete Draft registration with every field the save validation names, including an
        // Invoice attachment entry.
        JsonObject registration = JsonParser.parseString("{\"statusCode\":\"Draft\",\"registrationType\":\"New\",\"purchaseDate\":\"2026-12-01\","
                + "\"installedDate\":\"2026-12-02\",\"invoiceBETypeCode\":\"Dealer\",\"invoiceBECode\":\"D1\",\"customer\":{\"code\":\"C100\",\"name\":\"Kiran\"},"
                + "\"customerBEContact\":{\"email\":\"kiran@example.com\"},\"attachments\":[{\"type\":\"Invoice\"}],"
                + "\"productSerial\":{\"brandCode\":\"BS\",\"model\":\"AC1500\"}}").getAsJsonObject();
        // The serial is the only varying value, so records from different tests never match each
        // other's searches.
        registration.getAsJsonObject("productSerial").addProperty("serialNumber", serial);
        return registration;
    }

    /** The registration screen started next, the screens the invoice's picture steps started before it passed over. */
    private static Intent nextRegistrationScreen(Activity screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // The found[0] == null guard stops draining once the registration screen is found,
            // leaving later intents unconsumed.
            for (Intent started; found[0] == null && (started = shadowOf(screen).getNextStartedActivity()) != null; )
                if (started.getComponent() != null && RegistrationTemplateActivity.class.getName().equals(started.getComponent().getClassName()))
                    found[0] = started;
            return found[0] != null;
        });
        return found[0];
    }

    /** The record's number and status as the screen's section page heads it. */
    private static String header(Activity screen) {
        // Joins the number text and status text with one space, for example a code and Draft.
        return ((android.widget.TextView) screen.findViewById(R.id.entity_id_text)).getText() + " " + ((android.widget.TextView) screen.findViewById(R.id.entity_status_text)).getText();
    }

    private static JsonObject retrieve(String id) {
        // Reads the stored record by id through StandIn.stored.
        return stored("/product/registration?id=" + id);
    }

    private static JsonObject search(String serial) {
        // EQ search on master_SerialNumber for ProductRegistration with pageSize 0.
        String body = "{\"entityName\":\"ProductRegistration\",\"pageIndex\":1,\"pageSize\":0,\"attributes\":[{\"name\":\"master_SerialNumber\",\"value\":\"" + serial + "\",\"condition\":\"EQ\"}]}";
        JsonObject found = JsonParser.parseString(send("/product/registration/search", body)).getAsJsonObject();
        // Returns the first item, or null when nothing matches, which the delete test waits for.
        return found.getAsJsonArray("items").size() == 0 ? null : found.getAsJsonArray("items").get(0).getAsJsonObject();
    }
}
