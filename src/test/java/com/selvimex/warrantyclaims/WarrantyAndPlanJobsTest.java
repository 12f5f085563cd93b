/*
 * Runs the warranty claim, service plan, plan registration and AMC approval flows through the
 * app's own async tasks, activities and fragments. StandIn supplies the login, the shell, the taps
 * and the server records. Each step is chained: an action on one screen starts an intent,
 * nextStarted reads that intent, and Robolectric.buildActivity turns it into the next screen. Data
 * is checked through the DOMAIN_OBJECT extra, through MZDataController's shared domain object, or
 * through stored(...) lookups. Records are created with the save tasks or StandIn.post and given
 * unique names or numbers via System.nanoTime, so a store that keeps earlier records does not
 * confuse the lookups. setUp logs in a dealer host for every test, and tearDown settles any task
 * still running.
 */
package com.selvimex.warrantyclaims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.selectTile;
import static com.selvimex.standin.StandIn.shown;
import static com.selvimex.standin.StandIn.stored;
import static com.selvimex.standin.StandIn.tapAction;
import static com.selvimex.standin.StandIn.tapTile;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.common.SBNavUtils;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.standin.StandIn;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.home.HomeList;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;
import com.selvimex.registration.fragment.RegistrationWorkQueueFragment;
import com.selvimex.registration.meta.activity.RegistrationTemplateActivity;
import com.selvimex.serviceplan.activity.ServicePlanViewActivity;
import com.selvimex.serviceplan.fragment.AMCInboxFragment;
import com.selvimex.serviceplan.fragment.ServicePlanViewAdditionalInfoFragment;
import com.selvimex.serviceplan.meta.activity.ServicePlanTemplateActivity;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.serviceplan.meta.fragment.ServicePlanInboxFragment;
import com.selvimex.serviceplan.meta.fragment.PlanRegistrationInboxFragment;
import com.selvimex.serviceplan.meta.activity.PlanRegistrationEditActivity;
import com.selvimex.warrantyclaims.activity.WarrantyClaimsEditActivity;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.partsorder.activity.PartsOrderViewActivity;
import com.selvimex.warrantyclaims.asynctask.WarrantyDetailsAsyncPost;
import com.selvimex.warrantyclaims.asynctask.WarrantySaveAsyncTaskPost;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import com.selvimex.warrantyclaims.fragment.WarrantyClaimsInboxFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Warranty claims, service plans and AMC approvals through the app's own tasks and screens
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantyAndPlanJobsTest {

    /**
     * The logged-in host activity that the tasks, direct posts and inbox fragments use as their
     * context; a new one is made before each test.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The dealer login makes the host's requests run as that dealer; tests that need a company
        // user open their own shell instead.
        activity = StandIn.host("dealer1", "dealer1pass");
    }

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
    }

    @Test
    public void aClaimIsCreatedSavedSubmittedFoundAndOpened() throws Exception {
        // The nanoTime suffix keeps the customer name unique across runs.
        String customer = "Claimant" + System.nanoTime();
        // item(...) takes the record out of the save's MizeResponse; a new claim comes back as
        // Draft.
        JsonObject claim = item(saveClaim(newClaim(customer)));
        assertEquals("Draft", claim.get("entityStatus").getAsString());
        // The same object is saved again, now carrying its id and code from the first save, so the
        // second save moves this claim to Pending instead of creating another one.
        claim.addProperty("entityStatus", "Pending");
        claim = item(saveClaim(claim));
        assertEquals("Pending", claim.get("entityStatus").getAsString());

        String code = claim.get("entityCode").getAsString();
        // StandIn.answer gives the task a listener and returns the MizeResponse that the listener
        // receives; the details are looked up by entityCode on the task's own thread pool.
        MizeResponse opened = StandIn.answer(listener -> new WarrantyDetailsAsyncPost(activity, code, new Bundle(), listener).executeOnExecutor(WarrantyDetailsAsyncPost.THREAD_POOL));
        // Looking the claim up by its code must return the same id that the save returned.
        assertEquals(claim.get("id").getAsString(), item(opened).get("id").getAsString());
    }

    @Test
    public void aDealerCreatesAClaimFromTheClaimsOverviewNewAndSavesIt() throws Exception {
        // The New intent's DOMAIN_OBJECT already carries a requester filled from the logged-in
        // dealer: code DLR100, city Pune.
        Intent started = newFromShell(StandIn.shell("dealer1", "dealer1pass"));
        JsonObject requester = JsonParser.parseString(started.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().getAsJsonObject("requester");
        assertEquals("DLR100", requester.get("code").getAsString());
        assertEquals("Pune", requester.getAsJsonObject("address").get("city").getAsString());

        WarrantyClaims_template_activity screen = Robolectric.buildActivity(WarrantyClaims_template_activity.class, started).setup().get();
        // Save from the options menu; after saving, the screen starts itself again with the saved
        // record, which the next line reads.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.mode_save));
        Intent reopened = nextStarted(screen);
        String code = JsonParser.parseString(reopened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("entityCode").getAsString();
        // The code comes from the restarted intent, since only the save gives the claim its code.
        assertEquals("Draft", stored("/claim?id=" + code).get("entityStatus").getAsString());
        // the saved claim is headed with its number and status
        WarrantyClaims_template_activity saved = Robolectric.buildActivity(WarrantyClaims_template_activity.class, reopened).setup().visible().get();
        // The header is filled only after the reopened screen loads, so the test waits for "<code>
        // Draft" instead of asserting it at once.
        waitFor(() -> (code + " Draft").equals(header(saved)));
    }

    @Test
    public void aDealersNewSavedAndReopenedClaimShowNoOrderButtons() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        WarrantyClaims_template_activity created = Robolectric.buildActivity(WarrantyClaims_template_activity.class, newFromShell(shell)).setup().get();
        // The order buttons must stay hidden at each stage: when the claim is new, after it is
        // saved, and after it is reopened from the inbox.
        showsNoOrderButtons(created);
        assertTrue(shadowOf(created).clickMenuItem(R.id.mode_save));
        Intent saved = nextStarted(created);
        showsNoOrderButtons(Robolectric.buildActivity(WarrantyClaims_template_activity.class, saved).setup().get());
        // the overview takes one action tap in two seconds of the clock (SBOverviewFragment.isAlreadyClicked): the user's time on the claim
        Thread.sleep(2000);
        tapAction(shell, "Inbox");
        // The row is found by the entityCode carried in the saved intent's DOMAIN_OBJECT.
        WarrantyClaims_template_activity reopened = openRow(shell, JsonParser.parseString(saved.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject());
        showsNoOrderButtons(reopened);
    }

    @Test
    public void aCompanyUserMakesAClaimFromTheOverviewsNewAndFindsItInItsInbox() throws Exception {
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        // The same New, save and inbox path as the dealer tests, but run as a company user.
        WarrantyClaims_template_activity created = Robolectric.buildActivity(WarrantyClaims_template_activity.class, newFromShell(shell)).setup().get();
        assertTrue(shadowOf(created).clickMenuItem(R.id.mode_save));
        JsonObject claim = JsonParser.parseString(nextStarted(created).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
        assertEquals("Draft", stored("/claim?id=" + claim.get("entityCode").getAsString()).get("entityStatus").getAsString());
        // the overview takes one action tap in two seconds
        Thread.sleep(2000);
        tapAction(shell, "Inbox");
        // The screen opened from the inbox row holds the claim in domObjJSonString, and its id
        // must match the id of the saved claim.
        assertEquals(claim.get("id").getAsString(), JsonParser.parseString(openRow(shell, claim).domObjJSonString).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void theClaimsInboxOpensWithItsCardFormatAndListsTheClaims() throws Exception {
        // The claim is saved through the host before the shell opens, so the inbox's first listing
        // can already include it.
        JsonObject claim = item(saveClaim(newClaim("Inboxed" + System.nanoTime())));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        WarrantyClaimsInboxFragment inbox = claimsInboxFromShell(shell);
        // mzInboxListView and its adapter stay null until the fragment has drawn and loaded, so
        // every part of the chain is checked before the count.
        waitFor(() -> inbox.mzInboxListView != null && inbox.mzInboxListView.getInboxListView().getAdapter() != null
                && inbox.mzInboxListView.getInboxListView().getAdapter().getCount() > 0);
        // The entity name comes from the inbox's meta, not from anything this test sets.
        assertEquals("Claim", inbox.entityNameFromMeta);
        // a tap on the claim's row opens it
        WarrantyClaims_template_activity screen = openRow(shell, claim);
        assertEquals(claim.get("id").getAsString(), JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void anUnknownClaimNumberIsRefusedWithTheServersMessage() throws Exception {
        // CLM-UNKNOWN matches no saved claim, so the answer has FAILURE status and at least one
        // message to show.
        MizeResponse opened = StandIn.answer(listener -> new WarrantyDetailsAsyncPost(activity, "CLM-UNKNOWN", new Bundle(), listener).executeOnExecutor(WarrantyDetailsAsyncPost.THREAD_POOL));
        assertEquals("FAILURE", opened.getMeta().getStatus());
        assertTrue(opened.getMeta().getAppMessages().size() > 0);
    }

    @Test
    public void aClaimsAmountsAreRecalculatedFromItsScreen() throws Exception {
        JsonObject claim = newClaim("Recalc");
        JsonObject request = claim.getAsJsonArray("serviceRequests").get(0).getAsJsonObject();
        // A part line with requested quantity 2 is added to the first service request before
        // saving.
        request.getAsJsonArray("parts").add(JsonParser.parseString("{\"partCode\":\"P-200\",\"partAmount\":{\"requestedQty\":\"2\"}}"));
        // A freight charge of 15.00 is added as well, so the expected 77.00 total includes that
        // charge.
        request.getAsJsonArray("otherCharges").add(JsonParser.parseString("{\"chargeDescription\":\"Freight\",\"chargeAmount\":{\"requestedAmount\":\"15.00\"}}"));
        WarrantyClaims_template_activity screen = openClaim(item(saveClaim(claim)));
        // This round action recalculates the amounts; the screen then restarts itself with the
        // result.
        screen.textRoundActionIcon2.performClick();
        Intent reopened = nextStarted(screen);
        // The restart must carry MODE 3, and 0 is the default, so a missing extra fails the check.
        assertEquals(3, reopened.getIntExtra("MODE", 0));
        // The recalculated total is read from totalAmount.totalAmount in the new DOMAIN_OBJECT.
        assertEquals("77.00", JsonParser.parseString(reopened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().getAsJsonObject("totalAmount").get("totalAmount").getAsString());
    }

    @Test
    public void twoAmcRecordsAreApprovedAtOnceWithAReason() throws Exception {
        String first = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}")).get("id").getAsString();
        String second = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}")).get("id").getAsString();
        // A single bulk request holds both ids in entityIds, the target status, the lock flag and
        // one reason, so both proposals change in one call.
        JsonObject body = JsonParser.parseString("{\"entityLockInfo\":{\"holdLock\":\"Y\"},\"entityType\":\"ServiceContract\","
                + "\"entityStatus\":\"PROPOSAL_APPROVED\",\"reasons\":[{\"reasonCode\":\"OK\",\"reasonDesc\":\"Checked\"}],\"entityIds\":[\"" + first + "\",\"" + second + "\"]}").getAsJsonObject();
        assertEquals("SUCCESS", StandIn.post(activity, "/bulkUpdate/save", body.toString()).getMeta().getStatus());

        Bundle args = new Bundle();
        args.putString("id", second);
        args.putString("URL", "/serviceplan");
        // The record is read back with GetDetailsAsyncPost, using the id and URL passed in args
        // and the generic task's thread pool.
        MizeResponse opened = StandIn.answer(listener -> new GetDetailsAsyncPost(activity, args, listener).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL));
        // The second id is checked, so the update must have reached beyond the first entry of the
        // list.
        assertEquals("PROPOSAL_APPROVED", item(opened).get("status").getAsString());
    }

    @Test
    public void aClaimIsCopiedFromItsScreenAsANewDraftLinkedToTheSource() throws Exception {
        JsonObject claim = item(saveClaim(newClaim("Copied")));
        WarrantyClaims_template_activity screen = openClaim(claim);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_copy));
        // The copy action starts the new screen; it is read with getNextStartedActivity.
        Intent copy = shadowOf(screen).getNextStartedActivity();
        assertTrue(copy.getBooleanExtra("IS_NEW", false));
        JsonObject draft = JsonParser.parseString(copy.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
        assertEquals("Draft", draft.get("entityStatus").getAsString());
        // The draft's first relation points back to the source claim's entityCode.
        assertEquals(claim.get("entityCode").getAsString(), draft.getAsJsonArray("entityRelationList").get(0).getAsJsonObject().get("entityCode").getAsString());
    }

    @Test
    public void aClaimIsDeletedFromItsScreenAfterConfirmation() throws Exception {
        JsonObject claim = item(saveClaim(newClaim("Deleted")));
        WarrantyClaims_template_activity screen = openClaim(claim);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_delete));
        // The confirmation dialog's positive button sends the delete; without it nothing is
        // removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restarted screen is told the new status through the STATUS_CODE extra.
        assertEquals("Deleted", nextStarted(screen).getStringExtra("STATUS_CODE"));
        // Here the stored record is looked up by its id rather than by its entityCode.
        assertEquals("Deleted", stored("/claim?id=" + claim.get("id").getAsString()).get("entityStatus").getAsString());
    }

    @Test
    public void theCallIconOfAClaimWithoutARequesterSaysThereIsNoNumber() throws Exception {
        JsonObject claim = newClaim("Nobody");
        // Without a requester the claim has no phone number, so the call icon must show a toast
        // instead of starting a call.
        claim.remove("requester");
        WarrantyClaims_template_activity screen = openClaim(item(saveClaim(claim)));
        screen.findViewById(R.id.call_req_icon_txt).performClick();
        assertEquals("Phone number is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPartsOrderIsGeneratedFromAClaimsScreen() throws Exception {
        JsonObject claim = item(saveClaim(newClaim("PartsFor")));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        // The inbox is opened first so openRow can find the claim's row in it.
        claimsInboxFromShell(shell);
        WarrantyClaims_template_activity screen = openRow(shell, claim);
        // the pages a reasons screen drawn meanwhile (an AMC approval's) leaves in the data controller
        com.selvimex.dywidgets.MZDataController.getInstance().setSectionGroupArr(
                "[{\"label\":{\"intl\":[{\"name\":\"Reasons\"}]},\"sections\":[{\"label\":{\"intl\":[{\"name\":\"Reasons\"}]}}]}]");
        // This action makes a parts order from the claim and restarts the claim screen; the order
        // comes back as the first entry of entityRelationList.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_create_warranty_po));
        Intent again = nextStarted(screen);
        JsonObject reopened = JsonParser.parseString(again.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
        assertEquals("PartsOrder", reopened.getAsJsonArray("entityRelationList").get(0).getAsJsonObject().get("entityType").getAsString());
        // the claim opens again on its own pages
        WarrantyClaims_template_activity claimAgain = Robolectric.buildActivity(WarrantyClaims_template_activity.class, again).setup().get();
        // The first screen's page count comes from the claim's own pages and must be more than the
        // one-page group set above; the reopened screen must show the same count, not the reasons
        // page left in the shared controller.
        assertTrue(screen.content_frag_pager.getAdapter().getCount() > 1);
        assertEquals(screen.content_frag_pager.getAdapter().getCount(), claimAgain.content_frag_pager.getAdapter().getCount());
    }

    @Test
    public void aDealerAddsPartsLaborAndAChargeToADraftClaimAndOrdersItsParts() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        WarrantyClaims_template_activity created = Robolectric.buildActivity(WarrantyClaims_template_activity.class, newFromShell(shell)).setup().get();
        assertTrue(shadowOf(created).clickMenuItem(R.id.mode_save));
        // The saved draft is shown (visible) so the service request card's rows can take clicks.
        WarrantyClaims_template_activity draft = Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(created)).setup().visible().get();
        // Parts "+", the Labor row and the Others row open an editor of the request's lines
        addLines(draft, R.id.addPartsLayout, new String[]{"P-200", "2"}, new String[]{"P-100", "5"});
        addLines(draft, R.id.so_sr_labor_layout, new String[]{"Diagnosis", "40.00"});
        addLines(draft, R.id.so_sr_others_layout, new String[]{"Freight", "15.00"});
        // The round action recalculates the claim from the lines just added, and the screen
        // restarts with the new amounts.
        draft.textRoundActionIcon2.performClick();
        WarrantyClaims_template_activity recalculated = Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(draft)).setup().get();
        // The three card texts in the order parts, labor, others, joined the way List.toString
        // joins them.
        assertEquals("[$124.50, $40.00, $15.00]", amounts(recalculated));
        assertTrue(shadowOf(recalculated).clickMenuItem(R.id.mode_save));
        JsonObject saved = JsonParser.parseString(nextStarted(recalculated).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();

        // the overview takes one action tap in two seconds of the clock (SBOverviewFragment.isAlreadyClicked): the user's time on the claim
        Thread.sleep(2000);
        tapAction(shell, "Inbox");
        WarrantyClaims_template_activity reopened = openRow(shell, saved);
        // The reopened claim must show the same three amounts, so they were saved and not only
        // calculated on screen.
        assertEquals("[$124.50, $40.00, $15.00]", amounts(reopened));
        assertTrue(shadowOf(reopened).clickMenuItem(R.id.menu_create_warranty_po));
        // The order's entityCode finds its inbox row and its entityId finds its stored record.
        JsonObject order = JsonParser.parseString(nextStarted(reopened).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().getAsJsonArray("entityRelationList").get(0).getAsJsonObject();

        // the dealer goes back home (the claims inbox, then the overview) and opens the made order from the Parts Order inbox:
        // it shows its dealer and each line's part, name and quantity, and is submitted
        while (shell.findViewById(R.id.homegridview) == null) {
            // Each back press is followed by idling the main looper, so the fragment change is
            // applied before the loop checks for the home grid again.
            shell.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The parts order inbox is opened with no index, and the order is found by its code.
        StandIn.openFromInbox(shell, "SB_PARTS_ORDER", null, order.get("entityCode").getAsString());
        // its row and its screen read the type the app's New gives an order (Standard) and when it was made
        assertTrue(StandIn.texts(StandIn.card(((MZInboxFragment) shown(shell)).mzInboxListView.getInboxListView(), order.get("entityCode").getAsString())).contains("Type: Standard"));
        // The order screen is built from the intent that the shell started for the tapped row.
        PartsOrderViewActivity made = Robolectric.buildActivity(PartsOrderViewActivity.class, nextStarted(shell)).setup().visible().get();
        List<String> onScreen = StandIn.texts(made.getWindow().getDecorView());
        // Joining with "|" keeps the label, marker and value next to each other, so "Order Type",
        // "*" and "Standard" can be matched as a sequence.
        String fields = String.join("|", onScreen);
        // (?s) lets ".*" run across line breaks; the Created value must start with a two-digit
        // day, a capitalised three-letter month and a four-digit year.
        assertTrue(fields, fields.contains("|Order Type| *|Standard|") && fields.matches("(?s).*\\|Created\\| \\*\\|\\d{2}-[A-Z][a-z]{2}-\\d{4} .*"));
        assertTrue(onScreen.toString(), onScreen.containsAll(Arrays.asList("Service Dealer 100", "P-200", "Compressor relay", "2", "P-100", "Pump seal kit", "5")));
        assertTrue(shadowOf(made).clickMenuItem(R.id.mode_submit));
        // Submit runs in the background, so the test waits until the screen's entityStatus becomes
        // Submitted.
        waitFor(() -> "Submitted".equals(made.entityStatus));
        // The stored order is looked up by entityId, and its status field must also read
        // Submitted.
        assertEquals("Submitted", stored("/partsorder?id=" + order.get("entityId").getAsString()).get("status").getAsString());
    }

    /** Taps this part of the claim's service request card and, in the editor it opens, adds a line per values (typed into the line's fields in order), then goes back to the claim. */
    private static void addLines(WarrantyClaims_template_activity claim, int tapped, String[]... lines) {
        // Tapping this part of the card starts the line editor for the request.
        claim.findViewById(tapped).performClick();
        Intent editing = shadowOf(claim).getNextStartedActivity();
        // The editor is built from the started intent and shown so its views can take clicks.
        MZBaseDyActivity editor = Robolectric.buildActivity(WarrantyClaimsEditActivity.class, editing).setup().visible().get();
        for (int line = 0; line < lines.length; line++) {
            // The floating button adds a new field group; idling the looper lets the group be
            // drawn before it is looked for.
            editor.findViewById(R.id.floatingAddSectionButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The new group is the line-th fgContainerLayout in view-tree order; clicking it opens
            // the group's field dialog.
            views(editor.getWindow().getDecorView(), v -> v.getId() == R.id.fgContainerLayout).get(line).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog's EditTexts are taken in tree order and each value is typed into the
            // field at the same index; more values than fields would throw
            // IndexOutOfBoundsException.
            List<View> fields = views(editor.showingFieldGroupDialog.dialog.getWindow().getDecorView(), v -> v instanceof EditText);
            for (int i = 0; i < lines[line].length; i++)
                ((TextView) fields.get(i)).setText(lines[line][i]);
            // The dialog's close icon ends editing this line before the next one is added.
            editor.showingFieldGroupDialog.dialog.findViewById(R.id.dialogCloseIcon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        editor.finish();
        // The editor's result code is handed back to the claim for the editing intent, as happens
        // when the editor returns; the data passed is null.
        shadowOf(claim).receiveResult(editing, shadowOf(editor).getResultCode(), null);
    }

    /** The parts, labor and others amounts the claim's service request card shows. */
    private static String amounts(WarrantyClaims_template_activity claim) {
        // Parts, labor and other amounts are read in that order and joined as a list string, for
        // example "[$124.50, $40.00, $15.00]".
        return Arrays.asList(((TextView) claim.findViewById(R.id.partsAmountText)).getText().toString(),
                ((TextView) claim.findViewById(R.id.laborAmountText)).getText().toString(),
                ((TextView) claim.findViewById(R.id.otherAmountText)).getText().toString()).toString();
    }

    /**
     * Collects every view in the tree that matches kind, checking each parent before its children,
     * so indexes follow layout order.
     */
    private static List<View> views(View view, Predicate<View> kind) {
        List<View> found = new ArrayList<>();
        if (kind.test(view))
            found.add(view);
        // For a view that is not a ViewGroup the loop never runs, so only the view itself is
        // tested.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found.addAll(views(((ViewGroup) view).getChildAt(i), kind));
        return found;
    }

    @Test
    public void aClaimIsPrintedAsAPdfAndOpened() throws Exception {
        JsonObject claim = item(saveClaim(newClaim("Printed")));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        claimsInboxFromShell(shell);
        WarrantyClaims_template_activity screen = openRow(shell, claim);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_print_pdf));
        Intent view = nextStarted(screen);
        // Printing hands the file to a viewer with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the viewer is handed the file kept in the app's files folder, through its provider
        assertTrue(new java.io.File(screen.getFilesDir(), view.getData().getLastPathSegment()).length() > 0);
    }

    @Test
    public void aDealerSeesTheRegisteredProductsWarrantyDetailsAndClaimsFromASavedClaim() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        // a product the dealer registers in the app (the registration tile's New): bought on 10 Mar 2026, as picked
        // on the form, of a model with 12 months' warranty (records/product.json)
        tapTile(shell, "SB_REGISTRATION");
        // The fab is looked up only once the registration work queue is shown and its view exists.
        waitFor(() -> shown(shell) instanceof RegistrationWorkQueueFragment && shown(shell).getView() != null);
        shown(shell).getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        RegistrationTemplateActivity registration = Robolectric.buildActivity(RegistrationTemplateActivity.class, nextStarted(shell)).setup().visible().get();
        // The draft is set before any field is read, so the registration has its customer, dealer
        // invoice, attachment and brand already filled.
        registration.domObjJSonString = "{\"statusCode\":\"Draft\",\"registrationType\":\"New\",\"installedDate\":\"03-12-2026\",\"invoiceBETypeCode\":\"Dealer\","
                + "\"invoiceBECode\":\"DLR100\",\"customer\":{\"code\":\"CUST200\",\"typeCode\":\"Customer\",\"name\":\"Asha Kulkarni\"},"
                + "\"customerBEContact\":{\"email\":\"asha@example.com\"},\"attachments\":[{\"type\":\"Invoice\"}],\"productSerial\":{\"brandCode\":\"BLUESTAR\"}}";
        // A one-element array lets the waitFor lambda keep the field it finds, since a lambda
        // cannot assign to a local variable.
        EditText[] purchased = new EditText[1];
        waitFor(() -> (purchased[0] = StandIn.firstView(StandIn.fieldView(registration.getWindow().getDecorView(), "purchaseDate"), EditText.class)) != null);
        purchased[0].performClick();
        android.app.DatePickerDialog picking = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 2 is the third month.
        picking.updateDate(2026, 2, 10);
        picking.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Model and serial sit on the second page, which is shown without animation.
        registration.content_frag_pager.setCurrentItem(1, false);
        String serial = "SN-W" + System.nanoTime();
        EditText[] product = new EditText[2];
        waitFor(() -> (product[0] = StandIn.firstView(StandIn.fieldView(registration.getWindow().getDecorView(), "model"), EditText.class)) != null
                && (product[1] = StandIn.firstView(StandIn.fieldView(registration.getWindow().getDecorView(), "serialNumber"), EditText.class)) != null);
        product[0].setText("AC-1500");
        product[1].setText(serial);
        // Submit registers the product, and the success message appears in a dialog.
        assertTrue(shadowOf(registration).clickMenuItem(R.id.register_submit));
        waitFor(() -> "Registered successfully".equals(StandIn.dialogMessage()));
        // Ok reopens the registered product; the dealer goes back home
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ok reopens the registration screen; the intent is taken so it is not read as the claim
        // screen later.
        assertEquals(RegistrationTemplateActivity.class.getName(), nextStarted(registration).getComponent().getClassName());
        shell.onBackPressed();
        // The back press returns the shell to its home grid, where the warranty tile's New is
        // used.
        waitFor(() -> shell.findViewById(R.id.homegridview) != null);

        WarrantyClaims_template_activity created = Robolectric.buildActivity(WarrantyClaims_template_activity.class, newFromShell(shell)).setup().visible().get();
        // the serial of the stand-in's registered product (records/registration.json)
        StandIn.firstView(StandIn.fieldView(created.getWindow().getDecorView(), "serialNumber"), EditText.class).setText("SN-REG-700");
        assertTrue(shadowOf(created).clickMenuItem(R.id.mode_save));
        WarrantyClaims_template_activity saved = Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(created)).setup().visible().get();
        // the round action labelled Warranty Details
        saved.textRoundActionIcon3.performClick();
        // The round action's lookup goes through started services, which are run here so the
        // details dialog can appear.
        runStartedServices();
        // The test waits for the details dialog, found by its claim-count view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtClaimCount) != null);
        // the product's open campaign and warranty end, and its claims: the one saved
        assertEquals(Arrays.asList("Warranty Details", "X", "Campaign", "Compressor check campaign", "Campaign ends", "06-30-2027", "Warranty ends", "01-15-2027", "Claims", "1", "Claimed total", "0.00"),
                StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // a claim on the serial of the product registered in the app: its warranty ends 12 months after its purchase
        ShadowDialog.getLatestDialog().dismiss();
        // The same two-second guard on the overview's action taps as above.
        Thread.sleep(2000);
        // New is tapped on the overview that is still shown in the shell, and the services it
        // starts are run before the claim screen is built.
        tapAction(shell, "New");
        runStartedServices();
        WarrantyClaims_template_activity claimed = Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(shell)).setup().visible().get();
        // This claim uses the serial of the product registered above, so its warranty end is
        // worked out from the date picked there.
        StandIn.firstView(StandIn.fieldView(claimed.getWindow().getDecorView(), "serialNumber"), EditText.class).setText(serial);
        assertTrue(shadowOf(claimed).clickMenuItem(R.id.mode_save));
        WarrantyClaims_template_activity savedClaim = Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(claimed)).setup().visible().get();
        savedClaim.textRoundActionIcon3.performClick();
        runStartedServices();
        // isShowing is checked because the dismissed dialog can still be the latest one until the
        // new dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.txtClaimCount) != null);
        List<String> details = StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The value right after the "Warranty ends" label is the purchase date plus the model's
        // twelve months of warranty: a year later, same month and day.
        assertEquals(details.toString(), "03-10-2027", details.get(details.indexOf("Warranty ends") + 1));
    }

    @Test
    public void theProductOfAClaimsModelIsShown() throws Exception {
        WarrantyClaims_template_activity screen = openClaim(item(saveClaim(newClaim("Product"))));
        // The model info icon starts a screen that receives the product as a JSON_STRING extra.
        screen.findViewById(R.id.modelInfoIconFrame).performClick();
        JsonObject product = JsonParser.parseString(nextStarted(screen).getStringExtra("JSON_STRING")).getAsJsonObject();
        // The product is the one for model AC-1500, which newClaim sets on every claim.
        assertEquals("Split air conditioner 1.5 t", product.get("name").getAsString());
    }

    @Test
    public void claimsAreFoundByTheirCustomerFromTheClaimsSearchAndOpen() throws Exception {
        String customer = "Searched" + System.nanoTime();
        // The customer name is unique, so the search must find exactly one claim.
        JsonObject claim = item(saveClaim(newClaim(customer)));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_WARRANTY");
        // settleTile lets the tile's overview finish loading before its Search action is tapped.
        StandIn.settleTile(shell);
        tapAction(shell, "Search");
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(shell)).setup().get();
        ListView found = StandIn.searchResults(search, customer);
        assertEquals(1, found.getAdapter().getCount());
        // the found claim's row opens the claim screen on it
        found.performItemClick(null, 0, 0);
        Intent opened = nextStarted(search);
        assertEquals(WarrantyClaims_template_activity.class.getName(), opened.getComponent().getClassName());
        // For claims the record travels in the intent's DOMAIN_OBJECT.
        assertEquals(claim.get("id").getAsString(), JsonParser.parseString(opened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void aServicePlanIsCreatedFromItsInboxSavedAndOpenedFromTheInbox() throws Exception {
        ServicePlanInboxFragment inbox = openPlanInbox();
        // The plan inbox's fab starts the new-plan screen from the host activity.
        inbox.getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        ServicePlanTemplateActivity screen = Robolectric.buildActivity(ServicePlanTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_save));
        // The plan's code is known only from the intent that the save restarts the screen with.
        String code = JsonParser.parseString(nextStarted(screen).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("code").getAsString();

        // Clearing isInboxLoaded before calling onResume makes the inbox list again, so the new
        // plan can appear in the list it waits for.
        inbox.isInboxLoaded = false;
        inbox.onResume();
        waitFor(() -> row(inbox, code) != null);
        // getDetails opens the row as a tap would; the plan's record goes through
        // MZDataController's domain object, while the status arrives in STATUS_CODE.
        inbox.getDetails(row(inbox, code));
        assertEquals("Draft", nextStarted(activity).getStringExtra("STATUS_CODE"));
        assertEquals(code, JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void aNewPlanFromThePlanOverviewIsHeadedWithItsNumberOnceSavedAndItsStatusOnceSubmitted() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_PLAN");
        StandIn.settleTile(shell);
        // The index picks among the plan overview's actions of the same name: 0 here, while the
        // AMC inbox is reached with 2.
        tapAction(shell, 0, "New");
        ServicePlanTemplateActivity screen = Robolectric.buildActivity(ServicePlanTemplateActivity.class, nextStarted(shell)).setup().visible().get();
        // Before the first save there is no number, so the header reads "New Draft".
        assertEquals("New Draft", header(screen));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_save));
        Intent reopened = nextStarted(screen);
        String code = JsonParser.parseString(reopened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("code").getAsString();
        ServicePlanTemplateActivity saved = Robolectric.buildActivity(ServicePlanTemplateActivity.class, reopened).setup().visible().get();
        // After saving, the header shows the new code and Draft; after submitting it shows the
        // code and Pending.
        waitFor(() -> (code + " Draft").equals(header(saved)));
        assertTrue(shadowOf(saved).clickMenuItem(R.id.meta_sp_submit));
        ServicePlanTemplateActivity submitted = Robolectric.buildActivity(ServicePlanTemplateActivity.class, nextStarted(saved)).setup().visible().get();
        waitFor(() -> (code + " Pending").equals(header(submitted)));
    }

    @Test
    public void aServicePlanIsSubmittedFromItsScreen() throws Exception {
        ServicePlanTemplateActivity screen = openPlan(draftPlan());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_submit));
        // Submit restarts the screen, and the plan's id is read from the new DOMAIN_OBJECT.
        String id = JsonParser.parseString(nextStarted(screen).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("id").getAsString();
        assertEquals("Pending", stored("/serviceplan?id=" + id).get("status").getAsString());
    }

    @Test
    public void aServicePlanIsCopiedIntoANewPlan() throws Exception {
        JsonObject plan = draftPlan();
        ServicePlanTemplateActivity screen = openPlan(plan);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_copy));
        // The copy opens a new screen flagged IS_NEW, and the copy's data sits in
        // MZDataController.
        assertTrue(nextStarted(screen).getBooleanExtra("IS_NEW", false));
        JsonObject copy = JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject();
        assertEquals(plan.get("reference").getAsString(), copy.get("reference").getAsString());
        // The reference is carried over but the id and code are not, so saving the copy makes a
        // new plan.
        assertTrue(!copy.has("id") && !copy.has("code"));
    }

    @Test
    public void aPlanIsFoundFromThePlanInboxSearchAndOpens() throws Exception {
        // A unique invoice number makes the search return exactly one plan.
        String invoice = "INV-S" + System.nanoTime();
        JsonObject plan = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Draft\",\"type\":\"AMC\",\"invoiceNumber\":\"" + invoice + "\"}"));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_PLAN");
        StandIn.settleTile(shell);
        tapAction(shell, 0, "Inbox");
        // Rebuilding the options menu creates the inbox's globalSearchIcon, which stays null until
        // then.
        shell.invalidateOptionsMenu();
        waitFor(() -> StandIn.shown(shell) instanceof ServicePlanInboxFragment && ((ServicePlanInboxFragment) StandIn.shown(shell)).globalSearchIcon != null);
        ((ServicePlanInboxFragment) StandIn.shown(shell)).globalSearchIcon.performClick();
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(shell)).setup().get();
        ListView found = StandIn.searchResults(search, invoice);
        assertEquals(1, found.getAdapter().getCount());
        // the found plan's row opens the plan screen on it
        found.performItemClick(null, 0, 0);
        Intent opened = nextStarted(search);
        assertEquals(ServicePlanTemplateActivity.class.getName(), opened.getComponent().getClassName());
        // For plans, the opened record is checked in MZDataController rather than in the intent.
        assertEquals(plan.get("code").getAsString(), JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void aDealerCopiesAPlanFromTheServicePlanTileSavesThePrintableCopyAndReopensIt() throws Exception {
        JsonObject plan = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Draft\",\"type\":\"AMC\",\"reference\":\"REF-C\",\"invoiceNumber\":\"INV-"
                + System.nanoTime() + "\",\"servicePlanProducts\":[{\"model\":\"AC-1500\",\"serialNumber\":\"SN-P1\"}]}"));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        // Index 0 of the plan inbox lists service plans; the plan is opened by its code.
        StandIn.openFromInbox(shell, "SB_PLAN", 0, plan.get("code").getAsString());
        ServicePlanTemplateActivity screen = Robolectric.buildActivity(ServicePlanTemplateActivity.class, nextStarted(shell)).setup().get();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_copy));
        ServicePlanTemplateActivity copy = Robolectric.buildActivity(ServicePlanTemplateActivity.class, nextStarted(screen)).setup().get();
        assertTrue(shadowOf(copy).clickMenuItem(R.id.meta_sp_save));
        Intent reopened = nextStarted(copy);
        JsonObject saved = JsonParser.parseString(reopened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject();
        // The saved copy has its own id, and its stored record keeps the status and the source's
        // product model.
        JsonObject stored = stored("/serviceplan?id=" + saved.get("id").getAsString());
        assertEquals("Draft", stored.get("status").getAsString());
        assertEquals("AC-1500", stored.getAsJsonArray("servicePlanProducts").get(0).getAsJsonObject().get("model").getAsString());

        // the saved copy reopens with its product's model, the save's message in its Info dialog, and prints
        ServicePlanTemplateActivity again = Robolectric.buildActivity(ServicePlanTemplateActivity.class, reopened).setup().get();
        // The restarted screen's dialog reads the saved code followed by "saved".
        assertEquals(saved.get("code").getAsString() + " saved", StandIn.dialogMessage().trim());
        // domObjJSonString gains entityLockInfo only once the reopened screen has loaded the
        // plan's details, so the product is read only after that.
        waitFor(() -> again.domObjJSonString.contains("entityLockInfo"));
        JsonObject product = JsonParser.parseString(again.domObjJSonString).getAsJsonObject().getAsJsonArray("servicePlanProducts").get(0).getAsJsonObject();
        assertEquals("SN-P1", product.get("serialNumber").getAsString());
        // Printing the saved copy must hand a file to a viewer, as it does for claims.
        assertTrue(shadowOf(again).clickMenuItem(R.id.meta_sp_print_pdf));
        Intent view = nextStarted(again);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void aDealerOpensAPlanRegistrationFromThePlanOverview() throws Exception {
        JsonObject registration = item(StandIn.post(activity, "/planregistration", "{\"status\":\"Draft\",\"type\":\"AMC\",\"purchaseDate\":\"2026-12-03\","
                + "\"servicePlanProducts\":[{\"model\":\"AC-1500\",\"serialNumber\":\"SN-R" + System.nanoTime() + "\"}]}"));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        // Index 1 of the plan inbox lists plan registrations, and a tapped registration opens in
        // PlanRegistrationEditActivity.
        StandIn.openFromInbox(shell, "SB_PLAN", 1, registration.get("code").getAsString());
        Intent opened = nextStarted(shell);
        assertEquals(PlanRegistrationEditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(registration.get("code").getAsString(), JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject().get("code").getAsString());
        // its pages are headed with its number and status
        PlanRegistrationEditActivity screen = Robolectric.buildActivity(PlanRegistrationEditActivity.class, opened).setup().visible().get();
        // The header waits for the registration's code and Draft, as the plan screens do.
        waitFor(() -> (registration.get("code").getAsString() + " Draft").equals(header(screen)));
    }

    @Test
    public void aDealerWhoGoesBackBeforeATappedPlanRegistrationOpensStaysOnThePlanOverview() throws Exception {
        JsonObject registration = item(StandIn.post(activity, "/planregistration", "{\"status\":\"Draft\",\"type\":\"AMC\"}"));
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.openFromInbox(shell, "SB_PLAN", 1, registration.get("code").getAsString());
        // Going back while the tapped row is still loading must stop the open.
        shell.onBackPressed();
        StandIn.settle();
        // peekNextStartedActivity leaves the queue as it is and must find no started screen.
        assertEquals(null, shadowOf(shell).peekNextStartedActivity());
    }

    @Test
    public void theCompanyApprovesTwoAmcProposalsAndSendsOneBackForInformationWithReasons() throws Exception {
        // Three proposals: two to approve and one to send back for information.
        JsonObject first = proposal(), second = proposal(), third = proposal();
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        // The inbox is opened once it lists the third proposal; it is created after the first two,
        // so they are listed by then as well.
        AMCInboxFragment inbox = amcInbox(shell, third);
        tick(inbox, first, second);
        assertTrue(inbox.onOptionsItemSelected(new RoboMenuItem(R.id.approve)));
        // The reason is chosen through the reasons screen, and only then is the bulk approval
        // sent.
        StandIn.giveReason(shell, "OK");
        // The update is applied in the background, so the test waits on the second record before
        // checking the first and its reason code.
        waitFor(() -> "PROPOSAL_APPROVED".equals(stored(plan(second)).get("status").getAsString()));
        assertEquals("PROPOSAL_APPROVED", stored(plan(first)).get("status").getAsString());
        assertEquals("OK", stored(plan(first)).getAsJsonArray("reasons").get(0).getAsJsonObject().get("reasonCode").getAsString());
        // the message closed, the selection is cleared and the inbox lists again
        waitFor(() -> StandIn.dialogMessage().startsWith("Bulk update process is initiated"));
        // Closing the message clears the selection, and amcInbox then waits until the list shows
        // the third record again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        amcInbox(shell, third);

        // With the selection cleared, only the third record is ticked for need-info.
        tick(inbox, third);
        assertTrue(inbox.onOptionsItemSelected(new RoboMenuItem(R.id.needInfo)));
        StandIn.giveReason(shell, "DOCS");
        waitFor(() -> "WIP-SME".equals(stored(plan(third)).get("status").getAsString()));
        assertEquals("DOCS", stored(plan(third)).getAsJsonArray("reasons").get(0).getAsJsonObject().get("reasonCode").getAsString());
        // The earlier approval must survive the need-info request on another record.
        assertEquals("PROPOSAL_APPROVED", stored(plan(first)).get("status").getAsString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTappedAmcRowShowsThePlansViewPages() throws Exception {
        JsonObject plan = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\",\"reference\":\"REF-AMC\"}"));
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        ListView rows = amcInbox(shell, plan).mzInboxListView.getInboxListView();
        int row = StandIn.cardPosition(rows, plan.get("code").getAsString());
        // The row's view is built from the adapter and clicked at its own position, as a tap on it
        // would be.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ServicePlanViewActivity view = Robolectric.buildActivity(ServicePlanViewActivity.class, nextStarted(shell)).setup().visible().get();
        waitFor(() -> view.getSupportFragmentManager().getFragments().size() > 0 && view.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View summary = view.getSupportFragmentManager().getFragments().get(0).getView();
        // The first child of the summary page reads "Number: " followed by the plan's code.
        assertEquals("Number: " + plan.get("code").getAsString(), ((TextView) ((android.view.ViewGroup) summary).getChildAt(0)).getText().toString());
        // Tapping the summary switches the first fragment to the additional-info page.
        summary.performClick();
        waitFor(() -> view.getSupportFragmentManager().getFragments().get(0) instanceof ServicePlanViewAdditionalInfoFragment);
        assertEquals("REF-AMC", ((TextView) view.findViewById(com.selvimex.serviceplan.R.id.referenceNoValue)).getText().toString());
        // the page's title reads on one line, its fields below it on the screen, and no other section's name shows
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = view.findViewById(com.selvimex.serviceplan.R.id.sp_txt_add_info_header);
        // The header must fit on one line.
        assertEquals(1, title.getLineCount());
        int[] at = new int[2];
        view.findViewById(com.selvimex.serviceplan.R.id.updatedDateValue).getLocationInWindow(at);
        // The field's y position in the window must be above the bottom of the decor view, so it
        // shows on the screen.
        assertTrue(at[1] < view.getWindow().getDecorView().getHeight());
        // The registration dropdown must not show on this page.
        assertTrue(!view.findViewById(com.selvimex.serviceplan.R.id.spinner_reg_dropdown).isShown());
    }

    @Test
    public void anAmcRowWhosePlanIsGoneShowsNothingOfThePlanViewedBefore() throws Exception {
        JsonObject seen = proposal(), gone = proposal();
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        // The seen plan is opened first, so its page has already been drawn once.
        amcInbox(shell, seen);
        ListView rows = amcInbox(shell, gone).mzInboxListView.getInboxListView();
        // The seen plan's page shows its number, as in the test above.
        assertEquals("Number: " + seen.get("code").getAsString(), ((TextView) viewedPage(shell, rows, seen).getChildAt(0)).getText().toString());
        // another user deleted it since the inbox listed it
        StandIn.send("/serviceplan/delete", "{\"id\":" + gone.get("id") + "}");
        // Its page must be empty rather than keep the children from the plan viewed before.
        assertEquals(0, viewedPage(shell, rows, gone).getChildCount());
    }

    /** The first page of the plan view a tap on this plan's AMC row opens. */
    private static android.view.ViewGroup viewedPage(CxCloudActivity shell, ListView rows, JsonObject plan) throws Exception {
        // The row is found by the plan's code, clicked, and the view screen it starts is built and
        // shown.
        int row = StandIn.cardPosition(rows, plan.get("code").getAsString());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ServicePlanViewActivity view = Robolectric.buildActivity(ServicePlanViewActivity.class, nextStarted(shell)).setup().visible().get();
        // The test waits until the first fragment has a view, since the page is drawn after the
        // plan loads.
        waitFor(() -> view.getSupportFragmentManager().getFragments().size() > 0 && view.getSupportFragmentManager().getFragments().get(0).getView() != null);
        return (android.view.ViewGroup) view.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void theAmcInboxShowsWhenAPlanWasPurchased() throws Exception {
        // bought on 2 Dec 2026, as the plan screen's date field writes it
        JsonObject plan = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\",\"purchaseDate\":\"12-02-2026\"}"));
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        StandIn.blueStar(shell);
        AMCInboxFragment inbox = amcInbox(shell, plan);
        StringBuilder texts = new StringBuilder();
        texts(StandIn.card(inbox.mzInboxListView.getInboxListView(), plan.get("code").getAsString()), texts);
        // The card must show that date in its own day, short month, two-digit year and time form.
        assertTrue(texts.toString(), texts.toString().contains("02 Dec 26 12:00 AM"));
    }

    @Test
    public void aServicePlanIsDeletedAfterConfirmation() throws Exception {
        JsonObject plan = draftPlan();
        ServicePlanTemplateActivity screen = openPlan(plan);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_delete));
        // Deleting needs the confirmation's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete restarts the screen only after the server answers, so the stored status is
        // checked after that start is seen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("Deleted", stored("/serviceplan?id=" + plan.get("id").getAsString()).get("status").getAsString());
    }

    @Test
    public void aServicePlanIsPrintedAsAPdfAndOpened() throws Exception {
        ServicePlanTemplateActivity screen = openPlan(draftPlan());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.meta_sp_print_pdf));
        // As with claims, printing starts ACTION_VIEW on a file kept in the files folder.
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the viewer is handed the file kept in the app's files folder, through its provider
        assertTrue(new java.io.File(screen.getFilesDir(), view.getData().getLastPathSegment()).length() > 0);
    }

    @Test
    public void amcNeedInfoAsksNothingWithoutARecordThenSendsTheSelectedTwoWithAReason() throws Exception {
        JsonObject first = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}"));
        JsonObject second = item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}"));
        StandIn.frame(activity);
        selectTile("Service Plan", "SB_SERVICE_PLAN");
        // the plan overview's AMC approvals action
        ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(activity, R.id.content_frame, null, null);
        ServicePlanSpecsMeta.getServicePlanSpecsInstance().openAmcApprovals();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AMCInboxFragment);
        runStartedServices();
        AMCInboxFragment inbox = (AMCInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The test waits until more than one row is listed, so both proposals can be ticked.
        waitFor(() -> inbox.mzInboxListView != null && inbox.mzInboxListView.inboxHomeList != null && inbox.mzInboxListView.inboxHomeList.size() > 1);

        // with no record selected the action is taken and nothing is asked (the app shows no message)
        assertTrue(inbox.onOptionsItemSelected(new RoboMenuItem(R.id.needInfo)));
        // With nothing ticked, need-info is accepted but starts nothing; peek leaves the queue as
        // it is.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        tick(inbox, first, second);
        assertTrue(inbox.onOptionsItemSelected(new RoboMenuItem(R.id.needInfo)));
        // With two ticked, need-info starts the reasons screen; getNextStartedActivity takes that
        // intent off the queue.
        assertEquals(ReasonsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The reasons screen's answer is fed straight into the fragment, with request code 2 and a
        // reasons JSON array.
        inbox.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().putExtra("reasons", "[{\"reasonCode\":\"DOCS\",\"reasonDesc\":\"Invoice missing\"}]"));
        waitFor(() -> "WIP-SME".equals(stored("/serviceplan?id=" + second.get("id").getAsString()).get("status").getAsString()));
        // Both ticked proposals move to WIP-SME from this one reason.
        assertEquals("WIP-SME", stored("/serviceplan?id=" + first.get("id").getAsString()).get("status").getAsString());
    }

    private JsonObject draftPlan() throws Exception {
        // Each draft plan gets a unique invoice number, reference REF-7 and one product of model
        // AC-1500.
        return item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Draft\",\"type\":\"AMC\",\"category\":\"ServiceContract\",\"reference\":\"REF-7\",\"invoiceNumber\":\"INV-" + System.nanoTime() + "\",\"servicePlanProducts\":[{\"model\":\"AC-1500\"}]}"));
    }

    /** The number and status the shown section page of the record screen is headed with. */
    private static String header(android.app.Activity screen) {
        // Joins the entity id text and the status text with one space, for example "New Draft" for
        // an unsaved plan.
        return ((TextView) screen.findViewById(R.id.entity_id_text)).getText() + " " + ((TextView) screen.findViewById(R.id.entity_status_text)).getText();
    }

    private JsonObject proposal() throws Exception {
        // A fresh AMC proposal posted through the host, which the AMC inbox lists.
        return item(StandIn.post(activity, "/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}"));
    }

    private static String plan(JsonObject plan) {
        // The path that stored(...) reads a plan by, built from its id.
        return "/serviceplan?id=" + plan.get("id").getAsString();
    }

    /** The AMC Approvals inbox the shell's plan tile and its overview open, once it lists this record. */
    private static AMCInboxFragment amcInbox(CxCloudActivity shell, JsonObject listed) throws Exception {
        // The tile and its Inbox action at index 2 are used only when the AMC inbox is not already
        // shown, so a second call just waits on the open inbox.
        if (!(shown(shell) instanceof AMCInboxFragment)) {
            tapTile(shell, "SB_PLAN");
            StandIn.settleTile(shell);
            tapAction(shell, 2, "Inbox");
        }
        waitFor(() -> shown(shell) instanceof AMCInboxFragment);
        AMCInboxFragment inbox = (AMCInboxFragment) shown(shell);
        // Started services are run on every poll, since the list loads through them; the code is
        // matched with its quotes in the list's JSON, so a longer code that contains it does not
        // count.
        waitFor(() -> {
            runStartedServices();
            return inbox.mzInboxListView != null && inbox.mzInboxListView.inboxHomeList != null
                    && new Gson().toJson(inbox.mzInboxListView.inboxHomeList).contains("\"" + listed.get("code").getAsString() + "\"");
        });
        return inbox;
    }

    /** Ticks the check boxes of these records' rows in the AMC inbox. */
    private static void tick(AMCInboxFragment inbox, JsonObject... records) {
        // Each row's view is built fresh from the adapter; the row's code is read from the check
        // box's tag, and only boxes whose code matches a given record are clicked.
        ListView list = inbox.mzInboxListView.getInboxListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.widget.CheckBox box = list.getAdapter().getView(i, null, list).findViewById(1234);
            String code = String.valueOf(box.getTag(R.string.check_box_id));
            for (JsonObject record : records)
                if (code.equals(record.get("code").getAsString()))
                    box.performClick();
        }
    }

    private ServicePlanInboxFragment openPlanInbox() throws Exception {
        // The tile is selected before the frame and the specs, then the inbox is opened in the
        // host's content frame.
        selectTile("Service Plan", "SB_SERVICE_PLAN");
        StandIn.frame(activity);
        ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(activity, R.id.content_frame, null, null);
        ServicePlanSpecsMeta.getServicePlanSpecsInstance().openInbox();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ServicePlanInboxFragment);
        // The inbox lists through started services, which are run once the fragment is in place.
        runStartedServices();
        ServicePlanInboxFragment inbox = (ServicePlanInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> inbox.mzInboxListView != null && inbox.mzInboxListView.inboxHomeList != null);
        return inbox;
    }

    private ServicePlanTemplateActivity openPlan(JsonObject plan) throws Exception {
        // When loadStoredMeta returns false, the plan inbox is opened first so the plan screen has
        // its meta before it is opened.
        if (!ServicePlanSpecsMeta.getServicePlanSpecsInstance().loadStoredMeta(activity))
            openPlanInbox();
        // The plan is opened by id with its current status, and the started plan screen is built
        // from the host's next intent.
        new SBNavUtils().openItemFromSB(activity, "SERVICE_PLAN", plan.get("id").getAsString(), 0, plan.get("status").getAsString());
        return Robolectric.buildActivity(ServicePlanTemplateActivity.class, nextStarted(activity)).setup().get();
    }

    private static HomeList row(MZInboxFragment inbox, String code) {
        // A row matches when its Gson JSON contains the code with its quotes; null when no row
        // matches.
        for (HomeList r : inbox.mzInboxListView.inboxHomeList)
            if (gsonText(r).contains("\"" + code + "\""))
                return r;
        return null;
    }

    private static void texts(android.view.View view, StringBuilder texts) {
        // Appends the text of every TextView, including EditTexts, followed by '|', parents before
        // children, so the joined string keeps screen order.
        if (view instanceof android.widget.TextView)
            texts.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                texts(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    private static String gsonText(Object o) {
        // Serialises any object with a new Gson, for the text searches in row.
        return new Gson().toJson(o);
    }

    /** The claims tile opens its inbox, which downloads the claim screen's definition. */
    private WarrantyClaimsInboxFragment openClaimsInbox() throws Exception {
        // The tile is selected and the frame prepared before initNewSpecs puts the inbox into the
        // content frame.
        selectTile("Warranty", "SB_WARRANTY");
        StandIn.frame(activity);
        WarrantyClaimsSpecs.getInstance().initNewSpecs(activity, R.id.content_frame, null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WarrantyClaimsInboxFragment);
        runStartedServices();
        return (WarrantyClaimsInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The new claim the warranty tile's overview starts in the app's shell with its New action. */
    private static Intent newFromShell(CxCloudActivity shell) throws InterruptedException {
        tapTile(shell, "SB_WARRANTY");
        StandIn.settleTile(shell);
        tapAction(shell, "New");
        // New goes through started services, which are run before its intent is read.
        runStartedServices();
        return nextStarted(shell);
    }

    /** The claims inbox the warranty tile's overview opens in the app's shell with its Inbox action. */
    private WarrantyClaimsInboxFragment claimsInboxFromShell(CxCloudActivity shell) throws Exception {
        tapTile(shell, "SB_WARRANTY");
        StandIn.settleTile(shell);
        // The shown fragment is returned once it is the claims inbox; its list may still be
        // loading.
        tapAction(shell, "Inbox");
        waitFor(() -> shown(shell) instanceof WarrantyClaimsInboxFragment);
        return (WarrantyClaimsInboxFragment) shown(shell);
    }

    /** The claim screen shows neither row of the order's buttons (Accept, Reject; Travel, Clock In, Break, Clock Out). */
    private static void showsNoOrderButtons(WarrantyClaims_template_activity claim) {
        // Both layouts must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, claim.findViewById(R.id.acceptRejectOptionsLayout).getVisibility());
        assertEquals(View.GONE, claim.findViewById(R.id.acceptedOptionsLayout).getVisibility());
    }

    /** The claim opened from the claims inbox shown in the shell, as a tap on its row does. */
    private WarrantyClaims_template_activity openRow(CxCloudActivity shell, JsonObject claim) throws Exception {
        // The claim is matched on its entityCode.
        String code = claim.get("entityCode").getAsString();
        // the inbox shown may be opened again by a late answer: the row is looked for in the one shown
        waitFor(() -> {
            runStartedServices();
            return shown(shell) instanceof WarrantyClaimsInboxFragment && ((MZInboxFragment) shown(shell)).mzInboxListView != null
                    && ((MZInboxFragment) shown(shell)).mzInboxListView.inboxHomeList != null && row((MZInboxFragment) shown(shell), code) != null;
        });
        ((MZInboxFragment) shown(shell)).getDetails(row((MZInboxFragment) shown(shell), code));
        return Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(shell)).setup().get();
    }

    private WarrantyClaims_template_activity openClaim(JsonObject claim) throws Exception {
        // The inbox is opened first, then the claim is opened by its entityCode and status, as an
        // item opened from the warranty tile.
        openClaimsInbox();
        new SBNavUtils().openItemFromSB(activity, "SB_WARRANTY", claim.get("entityCode").getAsString(), 0, claim.get("entityStatus").getAsString());
        return Robolectric.buildActivity(WarrantyClaims_template_activity.class, nextStarted(activity)).setup().get();
    }

    private JsonObject newClaim(String customer) {
        // The new claim starts from the warranty_new_domain.json asset, with its type, status and
        // category set here.
        JsonObject claim = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "warranty_new_domain.json")).getAsJsonObject();
        claim.addProperty("entityType", "Claim");
        claim.addProperty("entityStatus", "Draft");
        claim.addProperty("entityCategory", "Payment");
        claim.getAsJsonObject("requester").addProperty("name", customer);
        // Every new claim gets serial SN-9001 and model AC-1500 on its first product, which the
        // model lookup test depends on.
        claim.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", "SN-9001");
        claim.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("model", "AC-1500");
        return claim;
    }

    private MizeResponse saveClaim(JsonObject claim) throws Exception {
        // Saves the claim through the save task, in its JSON form, on the task's thread pool, and
        // returns the MizeResponse it answers with.
        return StandIn.answer(listener -> new WarrantySaveAsyncTaskPost(activity, claim.toString(), new Bundle(), listener).executeOnExecutor(WarrantySaveAsyncTaskPost.THREAD_POOL));
    }
}
