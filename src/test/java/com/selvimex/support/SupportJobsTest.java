/*
 * Robolectric tests that drive support requests through the app's screens against the backend
 * reached through the StandIn helpers. Most tests seed a record with save, which posts to
 * /supportrequest/save. They then open the record either through openInbox and openScreen on the
 * host activity or through openFromShell via the shell's home tile. Next they act on
 * SupportTemplateActivity's menu, form buttons or JSON, and finally read the stored record back
 * with retrieve or search inside waitFor. setUp gives every test a logged-in host with the Support
 * tile selected, and tearDown settles pending work. Screens started for a result get their answer
 * through receiveResult, and formButton and shows walk the view tree breadth first to find what to
 * click or read.
 */
package com.selvimex.support;

import static com.selvimex.standin.StandIn.blueStar;
import static com.selvimex.standin.StandIn.dialogMessage;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.openOfflineStore;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.selectTile;
import static com.selvimex.standin.StandIn.send;
import static com.selvimex.standin.StandIn.shown;
import static com.selvimex.standin.StandIn.tapTile;
import static com.selvimex.standin.StandIn.stored;
import static com.selvimex.standin.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.SBNavUtils;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.components.globalsearch.MZGlobalSearchActivity;
import com.selvimex.dywidgets.ImportItemsActivity;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.standin.StandIn;
import com.selvimex.support.fragment.SupportInboxFragmentMeta;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import com.google.gson.Gson;
import com.selvimex.androidutils.cart.CartActionHandler;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.OfflineRecordsSyncHelper;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.syncengine.OfflineSyncIntentService;
import com.selvimex.uimodel.MZMetaField;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Support requests through the home tile's path: SupportSpecsMeta fetches the support definitions
 * and opens the support inbox, which lists the stand-in's requests and opens one in
 * SupportTemplateActivity; the screen saves and submits to /supportrequest/save.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * The logged-in host from StandIn.host. openInbox places the inbox into its container, and
     * several tests read the activities it starts.
     */
    private AppCompatActivity activity;
    /**
     * The frame id from another module's R class. openInbox passes it to initSupportSpecs and then
     * looks the inbox fragment up under it.
     */
    private final int container = com.selvimex.channelconnect.R.id.content_frame;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with its own logged-in host and the Support
        // tile selected.
        activity = StandIn.host("dealer1", "dealer1pass");
        selectTile("Support", "SB_SUPPORT_MAIN");
    }

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
    }

    @Test
    public void aSubmittedRequestIsMadeIntoAnInspectionFromTheSupportTile() throws Exception {
        // Pending status: the inspection action is checked on an already submitted request.
        JsonObject saved = save(request("Inspect me", "Pending"));
        // The entityCode from the save's answer is what find matches against each inbox item's
        // master_EntityCode attribute.
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        // offered builds the menu afresh, so this checks the visibility that onCreateOptionsMenu
        // gives a Pending request.
        assertTrue(offered(screen, R.id.support_create_inspection));
        shadowOf(screen).clickMenuItem(R.id.support_create_inspection);
        // The request gets an entityRelationList only once something has been made from it, so
        // this waits for the menu action's background work.
        waitFor(() -> retrieve(saved.get("id").getAsString()).has("entityRelationList"));
        // Only the first relation is read, since the request was just saved and has been made into
        // one document.
        JsonObject relation = retrieve(saved.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject();
        assertEquals("InspectionForm", relation.get("entityType").getAsString());
        // the request's link opens the inspection: of the request's customer and product, with its form's sections
        com.selvimex.standin.StandIn.assertInspectionOpens(activity, relation.get("entityId").getAsString(), "Asha", "SN-S1");
    }

    @Test
    public void aSubmittedRequestIsPrintedFromTheSupportTile() throws Exception {
        String code = save(request("Print submitted", "Pending")).get("entityCode").getAsString();
        SupportTemplateActivity screen = openFromShell(code);
        assertTrue(offered(screen, R.id.support_print_pdf));
        shadowOf(screen).clickMenuItem(R.id.support_print_pdf);
        // The PDF is expected in the screen's files directory, named by the request's code.
        File pdf = new File(screen.getFilesDir(), code + ".pdf");
        waitFor(pdf::exists);
        // ISO-8859-1 maps each byte to one char, so the %PDF header compares exactly whatever
        // binary data follows it.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void theRequestFormsPartsButtonsReachTheirScreens() throws Exception {
        SupportTemplateActivity screen = openFromShell(save(request("Buttons", "Draft")).get("entityCode").getAsString());
        formButton(screen, "PartsCatalog").performClick();
        // getNextStartedActivityForResult also removes the start from the queue, so each later
        // assertion sees only the next button's start.
        assertEquals(PartsCatalogGlobalResultDisplayActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        formButton(screen, "CSV").performClick();
        // The CSV button starts a chooser, which has no component, so it is checked by its action
        // instead.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        formButton(screen, "Picklist").performClick();
        assertEquals(MZGlobalSearchActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // One part, FLT-200, quantity 1; saveToCart with "add" places it in the cart that the
        // ShoppingCart button then reads.
        PickListTemp cart = new Gson().fromJson("{\"listItems\":[{\"itemType\":\"Part\",\"partQty\":1,\"amount\":{\"requestedAmount\":\"40\"},"
                + "\"part\":{\"id\":7,\"code\":\"FLT-200\",\"type\":\"Standard\",\"isKit\":\"N\",\"partIntl\":[{\"name\":\"Filter\"}]}}]}", PickListTemp.class);
        CartActionHandler.getInstance().saveToCart(cart, screen, "add");
        formButton(screen, "ShoppingCart").performClick();
        // shows matches a visible TextView's whole text, so the part code must be shown as its own
        // label on the screen.
        waitFor(() -> shows(screen, "FLT-200"));
    }

    @Test
    public void theInboxListsARequestAndOpensItThenItIsSaved() throws Exception {
        // The nanoTime suffix keeps the complaint unique even when the backend still holds records
        // from earlier runs.
        String complaint = "Hum " + System.nanoTime();
        JsonObject saved = save(request(complaint, "Draft"));
        String code = saved.get("entityCode").getAsString();

        SupportInboxFragmentMeta inbox = openInbox();
        // The inbox fills asynchronously; find returns null until the list is loaded and holds
        // this code.
        waitFor(() -> find(inbox, code) != null);
        // getDetails does what a tap on the card does and starts the detail screen from the host.
        inbox.getDetails(find(inbox, code));
        Intent opened = nextStarted(activity);
        assertEquals(SupportTemplateActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the started intent as the system would build it; setup without visible is
        // enough to read its fields.
        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, opened).setup().get();
        assertEquals(code, screen.entityId);
        // domObjJSonString is the JSON the screen saves, so editing it changes what the save sends
        // without typing into the form.
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        edited.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", "Rattle");
        screen.domObjJSonString = edited.toString();
        // clickMenuItem returns true only when the menu item was found and handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        // The save runs in the background, so this polls the stored record until its complaint
        // reads Rattle.
        waitFor(() -> "Rattle".equals(complaintOf(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void aSavedRequestIsFoundByItsCustomersNameFromTheSupportInboxAndOpened() throws Exception {
        // A unique customer name makes the global search below return exactly one hit.
        String customer = "Kapoor Mart " + System.nanoTime();
        JsonObject request = request("Search me", "Draft");
        request.getAsJsonObject("requester").addProperty("name", customer);
        save(request);
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        blueStar(shell);
        tapTile(shell, "SB_SUPPORT_MAIN");
        shell.invalidateOptionsMenu();
        // globalSearchIcon is null until the inbox fragment is shown and its search icon is set,
        // so the click waits for both.
        waitFor(() -> shown(shell) instanceof SupportInboxFragmentMeta && ((SupportInboxFragmentMeta) shown(shell)).globalSearchIcon != null);
        ((SupportInboxFragmentMeta) shown(shell)).globalSearchIcon.performClick();
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, nextStarted(shell)).setup().get();
        ListView found = StandIn.searchResults(search, customer);
        // Exactly one row, since no other record carries the unique name.
        assertEquals(1, found.getAdapter().getCount());
        // performItemClick with a null view runs the list's click listener for the first row, as a
        // tap would.
        found.performItemClick(null, 0, 0);
        assertEquals(SupportTemplateActivity.class.getName(), nextStarted(search).getComponent().getClassName());
    }

    @Test
    public void aNewRequestIsSubmitted() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        tapTile(shell, "SB_SUPPORT_MAIN");
        // A non-null mzInboxListView marks the inbox as ready before its floating button is used.
        waitFor(() -> shown(shell) instanceof SupportInboxFragmentMeta && ((SupportInboxFragmentMeta) shown(shell)).mzInboxListView != null);
        shown(shell).getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        Intent started = nextStarted(shell);
        // IS_NEW true tells the screen to open a blank request instead of one from the list.
        assertTrue(started.getBooleanExtra("IS_NEW", false));
        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, started).setup().get();
        JsonObject draft = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        assertEquals("ProductSupport", draft.get("entityCategory").getAsString());

        String complaint = "Leak " + System.nanoTime();
        draft.getAsJsonObject("requester").addProperty("name", "Asha");
        draft.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", complaint);
        // The edits are written back before the customer pick, so the pick changes this draft and
        // does not replace it.
        screen.domObjJSonString = draft.toString();
        // the customer is picked through the form's customer field
        StandIn.pickCustomer(screen, "Kulkarni");
        // The picked customer's code, CUST200, appears in the screen's JSON only after the pick's
        // lookup has answered.
        waitFor(() -> screen.domObjJSonString.contains("CUST200"));
        // the serial number typed next, a moment later, keeps the pick
        StandIn.firstView(StandIn.fieldView(screen.getWindow().getDecorView(), "serialNumber"), EditText.class).setText("SN-S2");
        // Two seconds of looper time let any delayed work from the pick and the typing run before
        // the submit, and the assertions below then check that the customer code survived.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_submit));
        // search matches the complaint exactly with the EQ condition, so the unique complaint
        // finds only this record.
        waitFor(() -> search(complaint) != null);
        assertEquals("Pending", search(complaint).get("entityStatus").getAsString());
        // The full record is fetched by the found id to read the requester's code saved on submit.
        assertEquals("CUST200", retrieve(search(complaint).get("id").getAsString()).getAsJsonObject("requester").get("code").getAsString());
    }

    @Test
    public void anUnknownRequestShowsTheServersMessage() throws Exception {
        SupportInboxFragmentMeta inbox = openInbox();
        // tile builds an item carrying only master_Id, with an id the backend has no request for.
        inbox.getDetails(tile("987654321"));
        // dialogMessage reads the latest dialog's text, which carries the server's error.
        waitFor(() -> dialogMessage().startsWith("No supportrequest"));
    }

    @Test
    public void aRequestSubmittedFromTheSupportTileIsMadeIntoAServiceOrderThatOpensInItsScreen() throws Exception {
        JsonObject saved = save(request("No cooling", "Draft"));
        // the order is made a moment (over a second) after the request
        Thread.sleep(1100);
        // The request is submitted first, and the service order action is checked on the screen
        // that reopens after the submit.
        SupportTemplateActivity screen = submitFromShell(saved.get("entityCode").getAsString());
        assertTrue(offered(screen, R.id.support_create_so));
        shadowOf(screen).clickMenuItem(R.id.support_create_so);
        // Making the order restarts the screen; the intent is taken here and is used below to
        // reopen the request.
        Intent reopen = nextStarted(screen);
        // Read without waiting, so the relation is already stored by the time the restart is
        // queued.
        JsonObject relation = retrieve(saved.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject();
        assertEquals("ServiceOrder", relation.get("entityType").getAsString());

        // the screen reopens on the request; its related-entity field lists the order, whose tap (bluestar) opens it
        SupportTemplateActivity reopened = Robolectric.buildActivity(SupportTemplateActivity.class, reopen).setup().get();
        blueStar(activity);
        Intent opened;
        try {
            // listViewResults is the related-entity list; its adapter is set once the related
            // documents have loaded.
            ListView related = reopened.findViewById(com.selvimex.androidutils.R.id.listViewResults);
            waitFor(() -> related.getAdapter() != null);
            related.performItemClick(null, 0, 0);
            opened = nextStarted(reopened);
        } finally {
            // Clearing the config in finally keeps later tests from seeing it even when the tap
            // fails.
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
        ServiceOrder_template_so order = Robolectric.buildActivity(ServiceOrder_template_so.class, opened).setup().get();
        // The order screen opens on the order that the request's relation names, matched by
        // entityCode.
        assertEquals(relation.get("entityCode").getAsString(), JsonParser.parseString(order.domObjJSonString).getAsJsonObject().get("entityCode").getAsString());
        // it carries its own Created, later than the request's
        assertMadeLater(saved, "serviceorder");
    }

    @Test
    public void aRequestSubmittedFromTheSupportTileIsMadeIntoAServiceQuote() throws Exception {
        JsonObject saved = save(request("Quote me", "Draft"));
        SupportTemplateActivity screen = submitFromShell(saved.get("entityCode").getAsString());
        assertTrue(offered(screen, R.id.support_create_sq));
        shadowOf(screen).clickMenuItem(R.id.support_create_sq);
        // relatedType waits for the relation before reading it, unlike the direct read in the
        // service order test.
        assertEquals("ServiceQuote", relatedType(saved));
    }

    @Test
    public void aRequestSentBackForInformationIsMadeIntoAClaimFromTheSupportTile() throws Exception {
        // NeedInfo is the status from which a claim is offered; the sleep that follows serves the
        // same timestamp check as in the service order test.
        JsonObject saved = save(request("Claim me", "NeedInfo"));
        Thread.sleep(1100);
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        assertTrue(offered(screen, R.id.support_create_claim));
        shadowOf(screen).clickMenuItem(R.id.support_create_claim);
        assertEquals("Claim", relatedType(saved));
        assertMadeLater(saved, "claim");
    }

    @Test
    public void aRequestsUnorderedPartIsMadeIntoAPartsOrderFromTheSupportTile() throws Exception {
        // withPart with "N" adds one part not marked for return, which the parts order action
        // works on.
        JsonObject saved = save(withPart(request("Order parts", "Draft"), "N"));
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        assertTrue(offered(screen, R.id.support_create_po));
        shadowOf(screen).clickMenuItem(R.id.support_create_po);
        assertEquals("PartsOrder", relatedType(saved));
    }

    @Test
    public void aRequestsPartMarkedForReturnIsMadeIntoAPartsReturnFromTheSupportTile() throws Exception {
        // Both parts are "N", so nothing is marked for return yet and the return action must be
        // hidden.
        JsonObject saved = save(withPart(withPart(request("Return parts", "Draft"), "N"), "N"));
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        assertTrue(!offered(screen, R.id.support_create_return));
        // the first part's card on the Parts page opens its fields: it is marked for return and the request saved
        View[] card = new View[1];
        // Each poll runs the services the screen has started so its Parts page can fill;
        // findViewById returns the first card in the tree.
        waitFor(() -> { runStartedServices(); return (card[0] = screen.getWindow().getDecorView().findViewById(com.selvimex.androidutils.R.id.fgContainerLayout)) != null; });
        card[0].performClick();
        // The latest dialog is the first part's field dialog that the card click opened.
        android.app.Dialog fields = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CheckBox isReturn = checkBox(fields.getWindow().getDecorView());
        // The click turns the box from unchecked to checked, so the part is saved as Y.
        isReturn.performClick();
        fields.dismiss();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        // The save restarts the screen; the new one is built visible from that intent, and its
        // menu is then checked again.
        SupportTemplateActivity again = Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(screen)).setup().visible().get();
        // Only the first part was marked, so it reads Y while the second stays N.
        assertEquals("Y", retrieve(saved.get("id").getAsString()).getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject().get("isReturn").getAsString());
        assertTrue(offered(again, R.id.support_create_return));
        shadowOf(again).clickMenuItem(R.id.support_create_return);
        assertEquals("PartsReturn", relatedType(saved));
        // the return holds the marked part only
        String made = retrieve(saved.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject().get("entityId").getAsString();
        // The parts return is fetched by the entityId of the request's first relation.
        JsonObject partsReturn = stored("/partsreturn/retrieve?id=" + made);
        // One line out of the request's two parts, since only the first part was marked.
        assertEquals(1, partsReturn.getAsJsonArray("orderItems").size());
        // it starts as the app's New starts a return (Request Type Return), with when it was made
        assertTrue(partsReturn.toString(), partsReturn.toString().contains("\"requestType\":\"Return\"") && partsReturn.has("createdDate"));
    }

    @Test
    public void aPartsReturnMarkTakenOffInItsFieldsIsSavedAsNotForReturn() throws Exception {
        // The part starts marked "Y", so its check box should open checked.
        JsonObject saved = save(withPart(request("Keep parts", "Draft"), "Y"));
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        View[] card = new View[1];
        waitFor(() -> { runStartedServices(); return (card[0] = screen.getWindow().getDecorView().findViewById(com.selvimex.androidutils.R.id.fgContainerLayout)) != null; });
        card[0].performClick();
        android.app.Dialog fields = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CheckBox isReturn = checkBox(fields.getWindow().getDecorView());
        assertTrue(isReturn.isChecked());
        isReturn.performClick();
        fields.dismiss();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        // the save reopens the request
        nextStarted(screen);
        assertEquals("N", retrieve(saved.get("id").getAsString()).getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject().get("isReturn").getAsString());
    }

    @Test
    public void aTechniciansRequestDetailsOfferThePreviousAndNextButtonsOfItsTwoPages() throws Exception {
        JsonObject saved = save(request("Two pages", "Draft"));
        // Opened as the technician user, whose form is checked to have two pages.
        SupportTemplateActivity screen = openFromShell("tech1", "tech1pass", saved.get("entityCode").getAsString());
        View[] buttons = new View[1];
        // sectionButtons stays null until the first page's fragment has a view, so the services
        // are run on each poll.
        waitFor(() -> { runStartedServices(); return (buttons[0] = sectionButtons(screen)) != null; });
        assertEquals(View.VISIBLE, buttons[0].getVisibility());
    }

    @Test
    public void aSubmitWithTheComplaintEmptyIsRefusedWithTheServersMessage() throws Exception {
        // An empty complaint, which the server refuses when the request is submitted.
        JsonObject saved = save(request("", "Draft"));
        SupportTemplateActivity screen = openScreen(saved.get("entityCode").getAsString());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_submit));
        waitFor(() -> dialogMessage().startsWith("Complaint is required"));
        // The screen keeps the server's error under the field's path, so the form can mark the
        // complaint field.
        assertNotNull(screen.getErrorMsgMap().get("serviceRequests[0].complaintDescription"));
        // A refused submit leaves the stored status as it was.
        assertEquals("Draft", retrieve(saved.get("id").getAsString()).get("entityStatus").getAsString());
    }

    @Test
    public void aRequestIsPrintedToAPdf() throws Exception {
        // An Open request printed by way of the host's inbox, in contrast to the shell path used
        // by the earlier print test.
        JsonObject saved = save(request("Print me", "Open"));
        String code = saved.get("entityCode").getAsString();
        SupportTemplateActivity screen = openScreen(code);
        shadowOf(screen).clickMenuItem(R.id.support_print_pdf);
        File pdf = new File(screen.getFilesDir(), code + ".pdf");
        waitFor(pdf::exists);
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void theCartIsCheckedOutIntoTheRequestsParts() throws Exception {
        JsonObject saved = save(request("Needs parts", "Draft"));
        SupportTemplateActivity screen = openScreen(saved.get("entityCode").getAsString());
        PickListTemp cart = new Gson().fromJson("{\"listItems\":[{\"itemType\":\"Part\",\"partQty\":2,\"amount\":{\"requestedAmount\":\"40\"},"
                + "\"part\":{\"id\":7,\"code\":\"FLT-100\",\"type\":\"Standard\",\"isKit\":\"N\",\"partIntl\":[{\"name\":\"Filter\"}]}}]}", PickListTemp.class);
        CartActionHandler.getInstance().saveToCart(cart, screen, "add");
        // button builds an unattached view whose tags carry the action and the target list;
        // performButtonClick reads them as it would for a form button.
        screen.performButtonClick(button(screen, "ShoppingCart", "serviceRequests[0].parts"));
        waitFor(() -> screen.domObjJSonString.contains("FLT-100"));
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        // The cart line's partQty of 2 becomes the request part's requestedQty.
        assertEquals("2", part.getAsJsonObject("partAmount").get("requestedQty").getAsString());
    }

    @Test
    public void anEmptyCartIsNotCheckedOut() throws Exception {
        JsonObject saved = save(request("Empty cart", "Draft"));
        SupportTemplateActivity screen = openScreen(saved.get("entityCode").getAsString());
        // A PickListTemp with no items, so the cart is empty when it is checked out.
        CartActionHandler.getInstance().saveToCart(new PickListTemp(), screen, "add");
        screen.performButtonClick(button(screen, "ShoppingCart", "serviceRequests[0].parts"));
        waitFor(() -> dialogMessage().startsWith("Nothing to save"));
    }

    @Test
    public void aRequestEditedOfflineIsSynced() throws Exception {
        JsonObject saved = save(request("Before sync", "Draft"));
        // Opens the user's local database before the document is written into it.
        openOfflineStore(activity, "dealer1");
        JsonObject edited = saved.deepCopy();
        edited.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", "After sync");
        // The offline document is keyed by the entity code, carries the edited request as
        // entityData, and is marked as an existing record ready to sync.
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", saved.get("entityCode").getAsString());
        doc.put("entityData", edited.toString());
        doc.put("entityMeta", "");
        doc.put("isNewForm", false);
        doc.put("SyncReady", true);
        CouchbaseHandler.getInstance().createOfflineDocument(activity, "SB_SUPPORT", doc);
        // the offline folders' views are built once the database is opened
        waitFor(() -> !CouchbaseHandler.getInstance().getSBDocuments("SB_SUPPORT").isEmpty());

        // The helper queues service starts; the loop below takes only the one that posts to the
        // save URL.
        new OfflineRecordsSyncHelper().startSyncingSupportOfflineDocs(activity, "SB_SUPPORT");
        Intent sync = shadowOf(activity.getApplication()).getNextStartedService();
        // Skips other queued services; sync ends up null when none carries this URL.
        while (sync != null && !"/supportrequest/save".equals(sync.getStringExtra("URL")))
            sync = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull(sync);
        OfflineSyncIntentService service = Robolectric.buildIntentService(OfflineSyncIntentService.class, sync).create().get();
        // onHandleIntent is protected, so reflection is used; the call runs the sync on the test's
        // thread.
        Method handle = OfflineSyncIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sync);
        waitFor(() -> "After sync".equals(complaintOf(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void aPickListIsFoundAndItsPartsArePricedIntoTheRequest() throws Exception {
        SupportTemplateActivity screen = openScreen(save(request("Pick list", "Draft")).get("entityCode").getAsString());
        screen.performButtonClick(button(screen, "Picklist", "serviceRequests[0].parts"));
        // The Picklist button starts MZGlobalSearchActivity for a result, and this intent is
        // passed back with the result below.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        MZGlobalSearchActivity search = Robolectric.buildActivity(MZGlobalSearchActivity.class, pick).setup().get();
        EditText keyword = search.getSupportActionBar().getCustomView().findViewById(com.selvimex.components.R.id.searchfield);
        keyword.setText("service kit");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key on the keyword
        // field.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the result list exists, has an adapter and holds exactly one hit for the
        // keyword.
        waitFor(() -> search.findViewById(com.selvimex.components.R.id.globalSearchListView) != null
                && ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).getAdapter() != null
                && ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).getAdapter().getCount() == 1);
        ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).performItemClick(null, 0, 0);

        // The picked list comes back as a string under item_selected, which must name PL-100.
        String picked = shadowOf(search).getResultIntent().getStringExtra("item_selected");
        assertTrue(picked, picked.contains("PL-100"));
        shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Runs the services the result started, which put the list's parts and their prices into
        // the request.
        runStartedServices();
        waitFor(() -> screen.domObjJSonString.contains("P-300"));
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        // The first part's totalAmount after pricing, formatted with two decimals.
        assertEquals("25.00", part.getAsJsonObject("partAmount").get("totalAmount").getAsString());
    }

    @Test
    public void thePartsOfAPartsOrderAreImportedIntoTheRequest() throws Exception {
        // the dealer's order and return as their New screens save them: each line's part by its code only
        String order = newOrder("partsorder", "[{\"part\":{\"code\":\"P-100\"},\"requestedQuantity\":\"2\"},{\"part\":{\"code\":\"P-200\"},\"requestedQuantity\":\"1\"}]");
        // Each line names only its part code, as the New screens save them, and newOrder returns
        // the saved record's number.
        String back = newOrder("partsreturn", "[{\"part\":{\"code\":\"P-300\"},\"requestedQuantity\":\"3\"}]");
        // the order's first line and the return's line are given other parts on their screens and saved: each reopens named as its new part
        assertEquals("Pump seal kit, revised", changeLine("SB_PARTS_ORDER", order, "P-110", "2"));
        assertEquals("Pump seal kit, heavy duty", changeLine("SB_RETURNS", back, "P-120", "1"));
        JsonObject saved = save(request("Import order", "Draft"));
        SupportTemplateActivity screen = openFromShell(saved.get("entityCode").getAsString());
        // importFrom picks the order by its number from the import list.
        importFrom(screen, "Order", order);
        // 31.00 is the amount of P-200, so the wait ends once the imported lines are shown.
        waitFor(() -> shows(screen, "31.00"));
        // parts formats each part as code, name and amount, so the changed first line shows up as
        // P-110 with its new name.
        assertEquals("[P-110 Pump seal kit, revised 26.50, P-200 Compressor relay 31.00]", parts(JsonParser.parseString(screen.domObjJSonString).getAsJsonObject()));
        importFrom(screen, "Return", back);
        waitFor(() -> shows(screen, "18.40"));
        String all = "[P-110 Pump seal kit, revised 26.50, P-200 Compressor relay 31.00, P-120 Pump seal kit, heavy duty 18.40]";
        assertEquals(all, parts(JsonParser.parseString(screen.domObjJSonString).getAsJsonObject()));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        // The save is polled until the stored parts list all three lines in the same order.
        waitFor(() -> all.equals(parts(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void theEdaxTenantOpensTheEditScreenWhereTheRequestIsSaved() throws Exception {
        JsonObject saved = save(request("Edax hum", "Draft"));
        CXCloudConfigSource config = new CXCloudConfigSource();
        // This tenant code makes openItemFromSB open the edit screen by way of the meta path.
        config.setTenantCode("edax");
        CXBranding.getInstance().setCxCloudConfigSource(config);
        try {
            new SBNavUtils().openItemFromSB(activity, "SB_SUPPORT", saved.get("id").getAsString(), 0, "Draft");
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Resolved through the package manager, since the started intent need not name the class
        // directly.
        assertEquals(SupportTemplateActivity.class.getName(), activity.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        // The screen finds the record by the request's id, passed in the bundle as supportNumber.
        assertEquals(saved.get("id").getAsString(), edit.getBundleExtra("supViewBundle").getString("supportNumber"));
        // the edit screen shows the record the meta path (SUPPORT_WITH_META) has just fetched
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, edit).setup().get();
        assertEquals(saved.get("entityCode").getAsString(), screen.entityId);
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        edited.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", "Edax rattle");
        screen.domObjJSonString = edited.toString();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        waitFor(() -> "Edax rattle".equals(complaintOf(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void thePartsOfACsvFileAreImportedIntoTheRequestAndShowOnItsPartsPage() throws Exception {
        SupportTemplateActivity screen = openFromShell(save(request("Import csv", "Draft")).get("entityCode").getAsString());
        // A CSV file in the cache directory with a header and one line: P-200, quantity 2.
        File csv = new File(screen.getCacheDir(), "parts.csv");
        java.nio.file.Files.write(csv.toPath(), "partCode,qty\nP-200,2\n".getBytes("UTF-8"));
        formButton(screen, "CSV").performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's Uri as data, as the chooser would send it back.
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(csv)));
        waitFor(() -> { runStartedServices(); return shows(screen, "P-200"); });
        // 62.00 is 2 × 31.00, the amount of P-200 seen in the order import test.
        assertTrue(shows(screen, "62.00"));
    }

    // A parts order or return (partsorder, partsreturn) of the dealer with these lines, saved as its New screen saves it; its number.
    private String newOrder(String type, String lines) throws Exception {
        // Loads the app's asset template, for example newpartsorder_domain.json for partsorder,
        // and replaces its requester and orderItems.
        JsonObject order = JsonParser.parseString(com.selvimex.CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "new" + type + "_domain.json")).getAsJsonObject();
        order.add("requester", JsonParser.parseString("{\"beCode\":\"DLR100\"}"));
        order.add("orderItems", JsonParser.parseString(lines));
        // item reads the saved record from the post's answer; its code is the number used to find
        // it later.
        return item(StandIn.post(activity, "/" + type + "/save", order.toString())).get("code").getAsString();
    }

    // Opens the order or return of this number from its tile's inbox in the shell, gives its first line this part and quantity in the
    // line's dialog on its lines page, saves it and opens it again from the inbox of the app started again: the Part Name the reopened line's dialog shows.
    private static String changeLine(String tile, String number, String part, String quantity) throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.openFromInbox(shell, tile, null, number);
        com.selvimex.dywidgets.MZBaseDyActivity record = lines(nextStarted(shell));
        StandIn.fillLine(record, 0, part, quantity);
        assertTrue(shadowOf(record).clickMenuItem(R.id.mode_save));
        // The save's dialog reads the number, then " saved" and a newline.
        waitFor(() -> (number + " saved\n").equals(dialogMessage()));
        // A new shell reopens the record, so the values come from the server and not from the old
        // screen.
        CxCloudActivity again = StandIn.shell("dealer1", "dealer1pass");
        StandIn.openFromInbox(again, tile, null, number);
        com.selvimex.dywidgets.MZBaseDyActivity reopened = lines(nextStarted(again));
        java.util.List<View> shown = StandIn.lineFields(reopened, 0);
        assertEquals(part, ((EditText) shown.get(0)).getText().toString());
        // Field 1 of the line's dialog is the Part Name, which the caller compares with the new
        // part's name.
        return ((EditText) shown.get(1)).getText().toString();
    }

    // The order's or return's screen an intent names, started as the system does, on its lines page.
    private static com.selvimex.dywidgets.MZBaseDyActivity lines(Intent intent) throws Exception {
        com.selvimex.dywidgets.MZBaseDyActivity record = (com.selvimex.dywidgets.MZBaseDyActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup().visible().get();
        // Index 1 of the pager is the lines page; idling lets the pager attach it.
        record.content_frag_pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return record;
    }

    // Taps the Parts page's button of this action (Order, Return), picks the record of this number in the list it opens and hands its lines back.
    private static void importFrom(SupportTemplateActivity screen, String action, String number) throws Exception {
        formButton(screen, action).performClick();
        Intent importer = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImportItemsActivity records = Robolectric.buildActivity(ImportItemsActivity.class, importer).setup().get();
        // The importer's list is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) records.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int row = 0;
        // Scans from row 0 until an item equals the number, so the number must be among the listed
        // records.
        while (!number.equals(list.getAdapter().getItem(row)))
            row++;
        list.performItemClick(null, row, row);
        // The importer finishes itself after the pick, and only then are its result code and
        // intent read.
        waitFor(records::isFinishing);
        shadowOf(screen).receiveResult(importer, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
        // Runs the services the import started, which add the lines to the request.
        runStartedServices();
    }

    // The request's parts: code, name and amount of each.
    private static String parts(JsonObject request) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement p : request.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("parts"))
            parts.add(p.getAsJsonObject().get("partCode") + " " + p.getAsJsonObject().get("partName") + " " + p.getAsJsonObject().getAsJsonObject("partAmount").get("totalAmount"));
        // get() returns JSON elements whose strings print quoted, so the quotes are removed; for
        // example, "P-110" "Pump seal kit, revised" "26.50" becomes P-110 Pump seal kit, revised
        // 26.50.
        return parts.toString().replace("\"", "");
    }

    // The request opened from the inbox, as a tap on its card does.
    private SupportTemplateActivity openScreen(String code) throws Exception {
        SupportInboxFragmentMeta inbox = openInbox();
        waitFor(() -> find(inbox, code) != null);
        inbox.getDetails(find(inbox, code));
        // Built without visible, as the host-path tests only read and change its JSON and menu.
        return Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(activity)).setup().get();
    }

    // The request opened from the support inbox the home tile shows in the app's shell.
    private SupportTemplateActivity openFromShell(String code) throws Exception {
        // The dealer login used by most tests.
        return openFromShell("dealer1", "dealer1pass", code);
    }

    private SupportTemplateActivity openFromShell(String user, String password, String code) throws Exception {
        CxCloudActivity shell = StandIn.shell(user, password);
        tapTile(shell, "SB_SUPPORT_MAIN");
        waitFor(() -> shown(shell) instanceof SupportInboxFragmentMeta && ((SupportInboxFragmentMeta) shown(shell)).mzInboxListView != null);
        SupportInboxFragmentMeta inbox = (SupportInboxFragmentMeta) shown(shell);
        waitFor(() -> find(inbox, code) != null);
        inbox.getDetails(find(inbox, code));
        // Built visible so the pages and menu of the shell-opened screen are laid out.
        return Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(shell)).setup().visible().get();
    }

    // The request opened from the shell's support inbox, submitted from its screen and shown again as the submit leaves it.
    private SupportTemplateActivity submitFromShell(String code) throws Exception {
        SupportTemplateActivity screen = openFromShell(code);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_submit));
        // The submit restarts the screen, and the new one is built visible from that intent.
        return Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(screen)).setup().visible().get();
    }

    // The type of the document the stand-in relates to the request once it is made from it.
    private static String relatedType(JsonObject request) throws Exception {
        // The relation list appears only once the menu action has made the document.
        waitFor(() -> retrieve(request.get("id").getAsString()).has("entityRelationList"));
        return retrieve(request.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject().get("entityType").getAsString();
    }

    // The record made from the request carries its own Created stamp, later than the request's.
    private static void assertMadeLater(JsonObject request, String type) throws Exception {
        String made = retrieve(request.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject().get("entityId").getAsString();
        // The made record is fetched from its type's retrieve path, for example /claim/retrieve.
        String requestCreated = request.get("createdDate").getAsString(), madeCreated = stored("/" + type + "/retrieve?id=" + made).get("createdDate").getAsString();
        // Locale.US fixes the month abbreviations. With whole seconds, two stamps in the same
        // second are not after each other, so the assertion fails.
        java.text.SimpleDateFormat form = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", java.util.Locale.US);
        assertTrue(madeCreated + " after " + requestCreated, form.parse(madeCreated).after(form.parse(requestCreated)));
    }

    private static JsonObject withPart(JsonObject request, String isReturn) {
        // Appends one FLT-200 part with quantity 1 and the given return mark.
        request.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("parts")
                .add(JsonParser.parseString("{\"partCode\":\"FLT-200\",\"partName\":\"Filter\",\"isReturn\":\"" + isReturn + "\",\"partAmount\":{\"requestedQty\":\"1\"}}"));
        return request;
    }

    // The previous / next bar of the first of the request's two pages, once shown.
    private static View sectionButtons(SupportTemplateActivity screen) {
        // Looks for the section fragment that has a view and arguments marking it as page 0 of a
        // two-page form.
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof com.selvimex.dywidgets.MZSectionFragment && f.getView() != null && f.getArguments() != null
                    && f.getArguments().getInt("SECTION_TOTAL_COUNT") == 2 && f.getArguments().getInt("SECTION_INDEX") == 0)
                return f.getView().findViewById(com.selvimex.androidutils.R.id.bottomButtonsLayout);
        return null;
    }

    // The first check box under this view.
    private static android.widget.CheckBox checkBox(View view) {
        // Depth first; a check box is returned itself, and otherwise the first match among its
        // children wins.
        if (view instanceof android.widget.CheckBox)
            return (android.widget.CheckBox) view;
        for (int c = 0; view instanceof android.view.ViewGroup && c < ((android.view.ViewGroup) view).getChildCount(); c++)
            if (checkBox(((android.view.ViewGroup) view).getChildAt(c)) != null)
                return checkBox(((android.view.ViewGroup) view).getChildAt(c));
        return null;
    }

    // Whether the screen's menu offers this action.
    private static boolean offered(SupportTemplateActivity screen, int item) {
        // The menu of an unshown PopupMenu starts empty and is filled by the screen's own
        // onCreateOptionsMenu.
        android.view.Menu menu = new android.widget.PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(item).isVisible();
    }

    // The button of the shown form that carries this action.
    private static View formButton(SupportTemplateActivity screen, String action) {
        java.util.List<View> views = new java.util.ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        // Breadth first: children are appended while the list is read, and the index loop reaches
        // them as it goes.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Form buttons carry their action under the mzbtn tag key.
            if (action.equals(view.getTag(com.selvimex.androidutils.R.id.mzbtn)))
                return view;
            for (int c = 0; view instanceof android.view.ViewGroup && c < ((android.view.ViewGroup) view).getChildCount(); c++)
                views.add(((android.view.ViewGroup) view).getChildAt(c));
        }
        // The AssertionError fails the test when no view carries the action.
        throw new AssertionError("no button " + action);
    }

    // Whether a text of the screen's pages (its shown views) reads this.
    private static boolean shows(SupportTemplateActivity screen, String text) {
        java.util.List<View> views = new java.util.ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // isShown requires the view and all its ancestors to be visible, and contentEquals
            // compares the whole text.
            if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText()))
                return true;
            for (int c = 0; view instanceof android.view.ViewGroup && c < ((android.view.ViewGroup) view).getChildCount(); c++)
                views.add(((android.view.ViewGroup) view).getChildAt(c));
        }
        return false;
    }

    // A section button of the form: its field, action and target list.
    private static View button(SupportTemplateActivity screen, String action, String modalKey) {
        View button = new View(screen);
        // The default tag is a meta field with a label named Go, for code that reads the button's
        // label.
        button.setTag(new Gson().fromJson("{\"label\":{\"intl\":[{\"name\":\"Go\"}]}}", MZMetaField.class));
        button.setTag(com.selvimex.androidutils.R.id.mzbtn, action);
        button.setTag(com.selvimex.androidutils.R.id.mzbtn_parent_layout, modalKey);
        return button;
    }

    private SupportInboxFragmentMeta openInbox() throws Exception {
        // initSupportSpecs fetches the support definitions and then shows the inbox in the
        // container.
        SupportSpecsMeta.getInstance().initSupportSpecs(activity, container, null, null, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) instanceof SupportInboxFragmentMeta);
        SupportInboxFragmentMeta inbox = (SupportInboxFragmentMeta) activity.getSupportFragmentManager().findFragmentById(container);
        waitFor(() -> inbox.mzInboxListView != null);
        // A non-null summary object shows that the definitions were fetched.
        assertNotNull(SupportSpecsMeta.getInstance().supportMetaSummeryObj);
        return inbox;
    }

    private static HomeList find(SupportInboxFragmentMeta inbox, String code) {
        // The list has no items before it first loads, and null here keeps the waits polling.
        if (inbox.mzInboxListView.getHomeList() == null)
            return null;
        for (HomeList item : inbox.mzInboxListView.getHomeList())
            for (Attributes attribute : item.getAttributes())
                if ("master_EntityCode".equals(attribute.getName()) && code.equals(attribute.getValue()))
                    return item;
        return null;
    }

    private static HomeList tile(String id) {
        // The item carries only a master_Id attribute, which getDetails uses to look the request
        // up.
        Attributes attribute = new Attributes();
        attribute.setName("master_Id");
        attribute.setValue(id);
        HomeList item = new HomeList();
        item.setAttributes(new Attributes[]{attribute});
        return item;
    }

    private static JsonObject request(String complaint, String status) {
        // One service request with one product (serial SN-S1, model AC1500), no parts, and a
        // Customer requester.
        return JsonParser.parseString("{\"entityType\":\"SupportRequest\",\"entityCategory\":\"ProductSupport\",\"entityStatus\":\"" + status + "\","
                + "\"requester\":{\"typeCode\":\"Customer\",\"name\":\"Asha\"},\"serviceRequests\":[{\"complaintDescription\":\"" + complaint + "\","
                + "\"product\":[{\"productSource\":\"\",\"serialNumber\":\"SN-S1\",\"model\":\"AC1500\"}],\"parts\":[]}]}").getAsJsonObject();
    }

    private static String complaintOf(JsonObject request) {
        return request.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().get("complaintDescription").getAsString();
    }

    private static JsonObject save(JsonObject request) {
        // item reads the saved record from the answer, including the id and entityCode the tests
        // use.
        return item(send("/supportrequest/save", request.toString()));
    }

    private static JsonObject retrieve(String id) {
        return stored("/supportrequest/retrieve?id=" + id);
    }

    private static JsonObject search(String complaint) {
        // pageIndex 1 with pageSize 0, filtering on the complaint with an exact EQ condition.
        String body = "{\"entityName\":\"SupportRequestWQ\",\"pageIndex\":1,\"pageSize\":0,\"attributes\":[{\"name\":\"service_ComplaintDesc\",\"value\":\"" + complaint + "\",\"condition\":\"EQ\"}]}";
        JsonObject found = JsonParser.parseString(send("/supportrequest/search", body)).getAsJsonObject();
        // Null when no items match, which lets waitFor poll until the submit is stored.
        return found.getAsJsonArray("items").size() == 0 ? null : found.getAsJsonArray("items").get(0).getAsJsonObject();
    }
}
