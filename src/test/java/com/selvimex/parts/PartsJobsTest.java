/*
 * Runs parts work end to end through the app's real activities and fragments under Robolectric.
 * setUp logs a dealer in through StandIn, and tearDown waits out pending tasks and clears the
 * cached role preferences. Robolectric only records the activities a screen starts, so most tests
 * open the shell, tap a home tile and build each next screen from the intent the previous one
 * started. Asynchronous answers are awaited with waitFor, and the meta downloads the screens start
 * as services are run by hand. Record screens are checked through the JSON in their
 * domObjJSonString and against what the server stored.
 */
package com.selvimex.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.dialogMessage;
import static com.selvimex.standin.StandIn.fillLine;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.selectTile;
import static com.selvimex.standin.StandIn.texts;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.cache.CacheHandler;
import com.selvimex.offlinedataapi.OfflineDataModel;
import com.selvimex.parts.common.PartsOverviewFragment;
import com.selvimex.partsorder.activity.PartsOrderViewActivity;
import com.selvimex.partsorder.activity.PartsOrderGlobalSearchResultsActivity;
import com.selvimex.partsorder.activity.PartsOrder_template_so;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.partreturns.activity.PartsReturnsViewActivity;
import com.selvimex.partreturns.activity.PartsReturns_template_so;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.schematics.activity.SchematicsGlobalResultDisplayActivity;
import com.selvimex.schematics.fragments.SchematicsGetStartedFragment;
import com.selvimex.components.parts.MZPartsGetStartedFragment;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.NewShipmentActivity;
import com.selvimex.partinformation.activity.PartInformationActivity;
import com.selvimex.partinformation.activity.PartRltdPartKitNewActivity;
import com.selvimex.partinformation.activity.PartRltdPartSerialNewEditActivity;
import com.selvimex.partinformation.activity.PartRltdPartSubstNewActivity;
import com.selvimex.partinformation.activity.PartRltdPartSubstituteViewActivity;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;
import com.selvimex.partinformation.fragments.PartRltdPartKitFragment;
import com.selvimex.partinformation.fragments.PartRltdSubstituteViewFragment;
import com.selvimex.partinformation.fragments.PartSubstituteFragment;
import com.selvimex.partreturns.fragments.PartsReturnsInboxFragment;
import com.selvimex.partscatalog.R;
import com.selvimex.partscatalog.activity.PartsCatalogGlobalResultDisplayActivity;
import com.selvimex.partsorder.fragments.PartsOrderInboxFragment;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.androidutils.cart.CartActivity;
import com.selvimex.androidutils.cart.CartItemsViewAdapter;
import com.selvimex.androidutils.cart.PickListDetails;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.channelconnect.activity.EnhancedSchematicsActivity;
import com.selvimex.channelconnect.products.ProductInformationActivity;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.support.fragment.SupportInboxFragmentMeta;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.uimodel.MZMetaField;

import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.cxcloud.CxCloudActivity;

import java.util.ArrayList;
import java.util.List;

import com.selvimex.privileges.cc_privileges.AccessControlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The parts jobs through the app's own screens against the backend stand-in: the parts order and
 * return inboxes list the saved records and open them, the part information shows a part, its
 * substitutes and related items, and a substitute is added, viewed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsJobsTest {

    /**
     * The dealer's host activity from setUp. openModule, withoutFeature and the direct
     * StandIn.post calls use it as their context.
     */
    private AppCompatActivity activity;
    /**
     * The fragment container of both the host and the shell; openRow and openModule read the shown
     * fragment from it.
     */
    private final int container = R.id.content_frame;
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        // Each test starts logged in as the dealer, and new orders and returns carry this
        // session's business entity, DLR100, as their requester.
        activity = StandIn.host("dealer1", "dealer1pass");
    }

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
        // features switched on by a test are read again from access_control.json
        AccessControlManager.rolePreferences = null;
    }

    @Test
    public void aDealerCreatesSavesAndSubmitsAnOrderWithTwoLinesAndReopensItFromTheInbox() throws Exception {
        CxCloudActivity shell = openShell();
        MZPartsGetStartedFragment getStarted = tapTile(shell, "SB_PARTS_ORDER", MZPartsGetStartedFragment.class);
        // The get-started screen's add button starts the order screen for a new record.
        getStarted.frame_layout_fab_add.performClick();
        // The order screen is built from the intent the shell recorded. visible() attaches its
        // window, so shownView can find its shown views.
        PartsOrderViewActivity orderScreen = Robolectric.buildActivity(PartsOrderViewActivity.class, nextStarted(shell)).setup().visible().get();
        // Arguments come in part and quantity pairs, so this adds two lines: P-100 with quantity 2
        // and P-200 with quantity 1.
        addLines(orderScreen, "P-100", "2", "P-200", "1");

        menu(orderScreen, R.id.mode_save);
        // The save answers asynchronously, and its dialog reads the new code followed by " saved"
        // and a newline.
        waitFor(() -> dialogMessage().endsWith(" saved\n"));
        // After the save, domObjJSonString holds the saved record, and the server-generated code
        // is read from it.
        JsonObject saved = JsonParser.parseString(orderScreen.domObjJSonString).getAsJsonObject();
        String code = saved.get("code").getAsString();
        assertEquals(code + " saved\n", dialogMessage());
        assertEquals(code, orderScreen.entityId);
        // Line order is kept: the second line sent, P-200, sits at index 1.
        assertEquals(2, saved.getAsJsonArray("orderItems").size());
        assertEquals("P-200", saved.getAsJsonArray("orderItems").get(1).getAsJsonObject().getAsJsonObject("part").get("code").getAsString());

        menu(orderScreen, R.id.mode_submit);
        // entityStatus changes only once the submit's answer arrives, so the test polls for it.
        waitFor(() -> "Submitted".equals(orderScreen.entityStatus));
        // StandIn.stored reads the record back from the server by id, which shows the Submitted
        // status was stored and not only shown.
        assertEquals("Submitted", StandIn.stored("/partsorder/retrieve?id=" + saved.get("id").getAsString()).get("status").getAsString());
        // shownView takes the first shown view with this id, skipping any hidden view that shares
        // it.
        assertEquals(code, ((TextView) shownView(orderScreen.getWindow().getDecorView(), R.id.entity_id_text)).getText().toString());

        // back in the inbox, the order is listed again from the server and opens on its saved lines
        getStarted.frame_layout_fab_inbox.performClick();
        // openRow polls until the inbox lists a row carrying the code, then opens it as a tap
        // would.
        openRow(shell, PartsOrderInboxFragment.class, code);
        // The row's open starts the record screen, and opened builds whatever class the intent
        // names.
        MZBaseDyActivity reopened = opened(nextStarted(shell));
        assertEquals(code, reopened.entityId);
        assertEquals(2, JsonParser.parseString(reopened.domObjJSonString).getAsJsonObject().getAsJsonArray("orderItems").size());
        // its Dealer names the session's business entity
        assertTrue(StandIn.texts(reopened.getWindow().getDecorView()).contains("Service Dealer 100"));
    }

    @Test
    public void aReturnRefusedWithoutLinesThenForALinesQuantityAndPartIsCorrectedOnTheFlaggedLinesAndSubmitted() throws Exception {
        CxCloudActivity shell = openShell();
        MZPartsGetStartedFragment getStarted = tapTile(shell, "SB_RETURNS", MZPartsGetStartedFragment.class);
        getStarted.frame_layout_fab_add.performClick();
        PartsReturnsViewActivity returnScreen = Robolectric.buildActivity(PartsReturnsViewActivity.class, nextStarted(shell)).setup().visible().get();
        // The first submit is sent with no lines at all; the refusal also puts orderItems into the
        // screen's error map.
        menu(returnScreen, R.id.mode_submit);
        waitFor(() -> dialogMessage().contains("required"));
        assertEquals("At least one line is required\n", dialogMessage());
        assertTrue(returnScreen.getErrorMsgMap().containsKey("orderItems"));

        addLines(returnScreen, "P-100", "", "", "3");
        menu(returnScreen, R.id.mode_submit);
        waitFor(() -> dialogMessage().contains("Line"));
        // Both line errors arrive in one message, one per line and in line order.
        assertEquals("Line 1: quantity is required\nLine 2: part is required\n", dialogMessage());
        // a tap on a flagged line's card opens it with its message
        assertTrue(fillLine(returnScreen, 0, "P-100", "1").contains("Line 1: quantity is required"));
        // The value fillLine returns holds the flagged message of the line it opened, as the
        // contains checks show. Each line then gets the field it lacked.
        assertTrue(fillLine(returnScreen, 1, "P-300", "3").contains("Line 2: part is required"));
        menu(returnScreen, R.id.mode_submit);
        // This submit passes, entityStatus becomes Submitted, and the code is then the saved
        // return's, prefixed PRT-.
        waitFor(() -> "Submitted".equals(returnScreen.entityStatus));
        String code = returnScreen.entityId;
        assertTrue(code, code.startsWith("PRT-"));
        // The passing submit also saves, so the latest dialog is the save confirmation.
        assertEquals(code + " saved\n", dialogMessage());

        getStarted.frame_layout_fab_inbox.performClick();
        openRow(shell, PartsReturnsInboxFragment.class, code);
        MZBaseDyActivity reopened = opened(nextStarted(shell));
        assertEquals("Submitted", reopened.entityStatus);
        assertEquals(2, JsonParser.parseString(reopened.domObjJSonString).getAsJsonObject().getAsJsonArray("orderItems").size());
    }

    @Test
    public void aNewOrderOpensFromTheGetStartedScreenForTheDealer() throws Exception {
        MZPartsGetStartedFragment getStarted = openModule("SB_PARTS_ORDER", "Parts Order");
        // The label reads Search followed by the module name passed to openModule.
        assertEquals("Search Parts Order", getStarted.txt_search_label.getText().toString());
        getStarted.frame_layout_fab_add.performClick();
        // The add button starts the new-order screen on the host itself, so its intent is taken
        // from activity.
        Intent opened = nextStarted(activity);
        assertEquals(PartsOrderViewActivity.class.getName(), opened.getComponent().getClassName());
        // The IS_NEW extra marks the started screen as opening a new record.
        assertTrue(opened.getBooleanExtra("IS_NEW", false));
        PartsOrderViewActivity orderScreen = Robolectric.buildActivity(PartsOrderViewActivity.class, opened).setup().get();
        JsonObject order = JsonParser.parseString(orderScreen.domObjJSonString).getAsJsonObject();
        // The new order is already filled with the dealer's entity as requester and with Draft
        // status before any save is made.
        assertEquals("DLR100", order.getAsJsonObject("requester").get("beCode").getAsString());
        assertEquals("Draft", order.get("status").getAsString());
    }

    @Test
    public void aNewOrderFromTheCartHoldsTheCartLines() throws Exception {
        // The bundle carries a cart as pick-list JSON: one part line, P-100 named Pump seal kit,
        // with quantity 2 at 12.50.
        Bundle cart = new Bundle();
        cart.putBoolean("FROM_CART", true);
        cart.putString("PICK_LIST_JSON", "{\"listItems\":[{\"itemType\":\"Part\",\"partQty\":2,\"amount\":{\"requestedAmount\":\"12.50\"},"
                + "\"part\":{\"code\":\"P-100\",\"partIntl\":[{\"name\":\"Pump seal kit\"}]}}]}");
        // The definition download starts a service that Robolectric only records;
        // runStartedServices runs it before the order screen is set up.
        CacheHandler.getInstance().downloadCompletePOMeta(activity, false, null);
        runStartedServices();
        PartsOrderSpecs.getInstance().initPartsOrderSpecs(activity, container, null, null, cart);
        Intent opened = nextStarted(activity);
        PartsOrder_template_so orderScreen = Robolectric.buildActivity(PartsOrder_template_so.class, opened).setup().get();
        // The cart's partQty of 2 becomes the line's requestedQuantity, read as the string "2",
        // and the part's first intl name becomes the line's name.
        JsonObject line = JsonParser.parseString(orderScreen.domObjJSonString).getAsJsonObject().getAsJsonArray("orderItems").get(0).getAsJsonObject();
        assertEquals("Pump seal kit", line.get("name").getAsString());
        assertEquals("2", line.get("requestedQuantity").getAsString());
    }

    @Test
    public void anOpenedOrderIsARecentOneThatOpensAgain() throws Exception {
        // The order is saved straight to the server, and item picks the saved record out of the
        // answer.
        JsonObject order = item(StandIn.post(activity, "/partsorder/save", "{\"type\":\"Standard\",\"status\":\"Draft\"}"));
        // Building the order screen on the saved record is the opening that puts it first among
        // the recents checked below.
        Robolectric.buildActivity(PartsOrder_template_so.class, new Intent(activity, PartsOrder_template_so.class)
                .putExtra("DOMAIN_OBJECT", order.toString())).setup();
        MZPartsGetStartedFragment getStarted = openModule("SB_PARTS_ORDER", "Parts Order");
        // The first child of the recents row is the latest opening, and it shows the order's code.
        TextView recent = (TextView) ((LinearLayout) getStarted.getView().findViewById(R.id.ll_recents)).getChildAt(0);
        assertEquals(order.get("code").getAsString(), recent.getText().toString());
        recent.performClick();
        Intent opened = nextStarted(activity);
        PartsOrderViewActivity orderScreen = Robolectric.buildActivity(PartsOrderViewActivity.class, opened).setup().get();
        // The reopened screen holds the same record, matched by id.
        assertEquals(order.get("id").getAsLong(), JsonParser.parseString(orderScreen.domObjJSonString).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void aRecentOrderThatIsGoneShowsTheServersMessage() throws Exception {
        MZPartsGetStartedFragment getStarted = openModule("SB_PARTS_ORDER", "Parts Order");
        // A recent of type PURCHASE_ORDER for id 999999, which no saved order has, is handed to
        // the get-started screen as a tap on it would be.
        getStarted.handleRecentsSelection(new OfflineDataModel("999999", "PURCHASE_ORDER", "VIEW", "{}", null, null));
        // the details request shows its progress dialog first, then the message dialog
        waitFor(() -> dialogMessage().contains("No partsorder with id 999999"));
    }

    @Test
    public void aNewReturnOpensFromTheGetStartedScreenForTheDealer() throws Exception {
        MZPartsGetStartedFragment getStarted = openModule("SB_RETURNS", "Returns");
        getStarted.frame_layout_fab_add.performClick();
        Intent opened = nextStarted(activity);
        assertEquals(PartsReturnsViewActivity.class.getName(), opened.getComponent().getClassName());
        PartsReturnsViewActivity returnScreen = Robolectric.buildActivity(PartsReturnsViewActivity.class, opened).setup().get();
        // A new return is filled with the dealer's entity as requester, just as a new order is.
        assertEquals("DLR100", JsonParser.parseString(returnScreen.domObjJSonString).getAsJsonObject()
                .getAsJsonObject("requester").get("beCode").getAsString());
    }

    @Test
    public void theOrderSearchFromTheGetStartedCardFindsASavedOrderAndOpensIt() throws Exception {
        // the get-started screen's own search screen (the shared global search opens instead with ENABLE_GLOBAL_SEARCH_IN_SB)
        withoutFeature("ENABLE_GLOBAL_SEARCH_IN_SB");
        // The order is saved before the shell opens, so the search can find it.
        JsonObject order = item(StandIn.post(activity, "/partsorder/save", "{\"type\":\"Standard\",\"status\":\"Draft\"}"));
        CxCloudActivity shell = openShell();
        MZPartsGetStartedFragment getStarted = tapTile(shell, "SB_PARTS_ORDER", MZPartsGetStartedFragment.class);
        // The search label opens the module's own search screen, whose intent carries the search
        // card definition as INBOX_JSON.
        getStarted.txt_search_label.performClick();
        Intent opened = nextStarted(shell);
        assertEquals(PartsOrderGlobalSearchResultsActivity.class.getName(), opened.getComponent().getClassName());
        // the search card's definition, fetched from the parts meta service the get-started screen is given as "URL"
        assertEquals("PurchaseOrderWQ", JsonParser.parseString(opened.getStringExtra("INBOX_JSON")).getAsJsonObject()
                .getAsJsonArray("cardDisplayFormat").get(0).getAsJsonObject().get("inboxEntityName").getAsString());
        // openFirstResult searches the order's code, expects exactly one hit and checks that the
        // record screen opens on the same id.
        openFirstResult(Robolectric.buildActivity(PartsOrderGlobalSearchResultsActivity.class, opened).setup().get(), order);
    }

    @Test
    public void theCompanysProductsAddedToTheCartAreListedAndCheckedOutIntoAPartsOrderThatIsSaved() throws Exception {
        // This test opens the shell as a company user instead of the dealer from setUp.
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        StandIn.blueStar(shell);
        addEachProductToTheCart(shell);
        // the bottom bar's cart, Parts Order never opened (its definitions not downloaded yet)
        shell.bottom_bar_cart_view.performClick();
        // The for-result record is kept so the cart's result can be handed back to the shell
        // below; the plain started intent is checked to name the cart.
        ShadowActivity.IntentForResult cartIntent = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(CartActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, cartIntent.intent).setup().visible().get();
        ListView lines = cart.findViewById(R.id.cart_items_list);
        // Two lines, one per product, and the second is the water cooler.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Water cooler 200 l", ((TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.txtpartName)).getText().toString());
        cart.findViewById(R.id.btn_checkout).performClick();
        // Robolectric does not return results by itself, so the cart's result code and intent are
        // delivered to the shell by hand. This is how the home screen receives the cart.
        shadowOf(shell).receiveResult(cartIntent.intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());

        // the home screen takes the cart: a new parts order holding both products opens and is saved with them
        waitFor(() -> {
            // The order definitions were never downloaded, so every poll runs the services the
            // home screen started until it starts the order screen.
            StandIn.runStartedServices();
            return shadowOf(shell).peekNextStartedActivity() != null;
        });
        MZBaseDyActivity orderScreen = opened(shadowOf(shell).getNextStartedActivity());
        // its Created time reads as the clock does, in 24-hour form
        List<String> created = texts(StandIn.fieldView(orderScreen.getWindow().getDecorView(), "createdDate"));
        // The last text of the Created field is parsed with the 24-hour pattern and US month
        // names. A 12-hour time in the afternoon parses twelve hours off, and any other layout
        // throws a ParseException.
        long shown = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", java.util.Locale.US).parse(created.get(created.size() - 1)).getTime();
        // The shown time must lie within 60000 ms of now, that is one minute either way.
        assertTrue(created.toString(), Math.abs(System.currentTimeMillis() - shown) < 60000);
        menu(orderScreen, R.id.mode_save);
        waitFor(() -> dialogMessage().endsWith(" saved\n"));
        // The lines are read from the stored record, which shows both products reached the server
        // and not only the screen.
        JsonArray saved = StandIn.stored("/partsorder/retrieve?id=" + JsonParser.parseString(orderScreen.domObjJSonString).getAsJsonObject().get("id").getAsString())
                .getAsJsonArray("orderItems");
        assertEquals(2, saved.size());
        assertEquals("WC-200", saved.get(1).getAsJsonObject().getAsJsonObject("part").get("code").getAsString());
        // the home screen emptied the cart it handed on
        ProductDetailsDataSource.getInstance().open();
        // The cart count is kept per tenant; 0 for the shell's tenant means the cart handed to the
        // order was emptied.
        assertEquals(0, ProductDetailsDataSource.getInstance().getCartCount(CommonUtilities.getInstance().getTenantCode(shell)));
    }

    @Test
    public void theCartButtonOfASupportRequestAddsTheCartsProductsToItsParts() throws Exception {
        // A PartsSupport request with one service request and an empty parts list is saved first;
        // its entityCode is what the support inbox is searched for.
        String code = item(StandIn.post(activity, "/supportrequest/save", "{\"entityType\":\"SupportRequest\",\"entityCategory\":\"PartsSupport\",\"entityStatus\":\"Draft\","
                + "\"serviceRequests\":[{\"complaintDescription\":\"Needs units\",\"parts\":[]}]}")).get("entityCode").getAsString();
        CxCloudActivity shell = openShell();
        // The cart is filled with both products before the request is opened.
        addEachProductToTheCart(shell);
        SupportTemplateActivity request = openSupportRequest(shell, code);
        // The request's Cart button copies the cart's products into the first service request's
        // parts.
        StandIn.tapText(request.getWindow().getDecorView(), "Cart");
        // The test waits until the second product's code shows up in the request's JSON, which
        // means both parts have been added.
        waitFor(() -> request.domObjJSonString.contains("WC-200"));
        JsonArray parts = JsonParser.parseString(request.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts");
        assertEquals(2, parts.size());
        // Parts follow the cart's order, so the first product listed comes first.
        assertEquals("Split air conditioner 1.5 t", parts.get(0).getAsJsonObject().get("partName").getAsString());
    }

    @Test
    public void aProductAddedAfterTheCartsLastLineWasDeletedIsInTheCart() throws Exception {
        CxCloudActivity shell = StandIn.shell("company1", "company1pass");
        StandIn.blueStar(shell);
        StandIn.tapTile(shell, "SB_PRODUCTS");
        ProductInformationActivity products = Robolectric.buildActivity(ProductInformationActivity.class, nextStarted(shell)).setup().get();
        String tenant = CommonUtilities.getInstance().getTenantCode(products);
        // The tenant's cart is emptied, so the counts below start from zero.
        products.dataSource.deleteRecord(tenant);
        ListView list = products.findViewById(R.id.product_info_list);
        // The product list fills asynchronously, and two products are expected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The first row's add view is kept so it can be tapped again after the deletion.
        View add = list.getAdapter().getView(0, null, list).findViewById(R.id.addCartLayout);
        add.performClick();
        // the cart's only line deleted
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().visible().get();
        ListView lines = cart.findViewById(R.id.cart_items_list);
        assertEquals(1, lines.getAdapter().getCount());
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.txtdelete).performClick();
        // The delete is confirmed in its alert, and idling the main looper lets the removal finish
        // before the count is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, products.dataSource.getCartCount(tenant));
        // the product added again is in the cart
        add.performClick();
        // The same add view, tapped once the cart's last line is gone, brings the count back to 1.
        assertEquals(1, products.dataSource.getCartCount(tenant));
    }

    /** The Products tile, then each listed product's Add to cart (the cart emptied first). */
    private void addEachProductToTheCart(CxCloudActivity shell) throws Exception {
        // Taps the Products tile and builds the products screen from the intent the shell
        // recorded.
        StandIn.tapTile(shell, "SB_PRODUCTS");
        ProductInformationActivity products = Robolectric.buildActivity(ProductInformationActivity.class, nextStarted(shell)).setup().get();
        // Emptying the tenant's cart first makes the line counts independent of whatever earlier
        // tests left in it.
        products.dataSource.deleteRecord(CommonUtilities.getInstance().getTenantCode(products));
        ListView list = products.findViewById(R.id.product_info_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each of the two rows' add views is clicked once, giving two lines of one unit each.
        for (int i = 0; i < 2; i++)
            list.getAdapter().getView(i, null, list).findViewById(R.id.addCartLayout).performClick();
    }

    @Test
    public void theReturnSearchFindsASavedReturnAndOpensIt() throws Exception {
        JsonObject partsReturn = item(StandIn.post(activity, "/partsreturn/save", "{\"type\":\"PartsReturn\",\"status\":\"Draft\"}"));
        CxCloudActivity shell = openShell();
        MZPartsGetStartedFragment getStarted = tapTile(shell, "SB_RETURNS", MZPartsGetStartedFragment.class);
        getStarted.txt_search_label.performClick();
        Intent opened = nextStarted(shell);
        // For returns, the search label opens the shared GlobalSearchResultDisplayActivity, built
        // here from the intent it started.
        openFirstResult(Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, opened).setup().get(), partsReturn);
    }

    @Test
    public void theSchematicsSearchFindsASchematicByKeywordAndTheViewerShowsIt() throws Exception {
        CxCloudActivity shell = openShell();
        SchematicsGetStartedFragment getStarted = tapTile(shell, "SB_ENHANCED_SCHEMATICS", SchematicsGetStartedFragment.class);
        // The keyword is typed with spaces around it; the viewer below shows it trimmed to
        // "relay".
        getStarted.searchKeyword.setText(" relay ");
        getStarted.txtSearchIcon.performClick();
        Intent opened = nextStarted(shell);
        SchematicsGlobalResultDisplayActivity search = Robolectric.buildActivity(SchematicsGlobalResultDisplayActivity.class, opened).setup().get();
        // findList takes the first ListView found depth-first in the window's tree.
        ListView results = findList((android.view.ViewGroup) search.getWindow().getDecorView());
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        // texts gives the row's texts in view order: the schematic's code, then its status.
        assertEquals("[SCH-100, Published]", texts(results.getAdapter().getView(0, null, results)).toString());

        // Clicking position 0 with no view is enough to make the search start the viewer.
        results.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertEquals(EnhancedSchematicsActivity.class.getName(), viewer.getComponent().getClassName());
        EnhancedSchematicsActivity schematic = Robolectric.buildActivity(EnhancedSchematicsActivity.class, viewer).setup().get();
        assertEquals("relay", ((TextView) schematic.findViewById(R.id.txt_schematics_search)).getText().toString());
        // The viewer loads the found schematic's document page into its web view.
        assertEquals("http://127.0.0.1:8765/knowledge/docs/sch-100.html",
                shadowOf((android.webkit.WebView) schematic.findViewById(R.id.webview_schematics)).getLastLoadedUrl());
    }

    @Test
    public void anOrderLinesPartOpensItsInformationWithItsSubstitutesAndRelatedItemsAndASerialIsAdded() throws Exception {
        CxCloudActivity shell = openShell();
        // The new-order add button is tapped directly on the fragment that tapTile returns.
        tapTile(shell, "SB_PARTS_ORDER", MZPartsGetStartedFragment.class).frame_layout_fab_add.performClick();
        PartsOrderViewActivity orderScreen = Robolectric.buildActivity(PartsOrderViewActivity.class, nextStarted(shell)).setup().visible().get();
        // A single line of P-100, so the first line card found below is that line.
        addLines(orderScreen, "P-100", "1");
        List<View> cards = new ArrayList<>();
        // Collects every view carrying the line card id, depth-first, so index 0 is the first
        // line.
        views(orderScreen.getWindow().getDecorView(), R.id.fgContainerLayout, cards);
        cards.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The line's details dialog holds a part lookup, and its info icon opens that part's
        // information screen.
        shownView(orderScreen.showingFieldGroupDialog.dialog.getWindow().getDecorView(), R.id.mzlookup_show_info_icon).performClick();
        PartInformationActivity info = partInformation(orderScreen);
        assertEquals("P-100", ((TextView) info.findViewById(R.id.txt_part_code)).getText().toString());
        assertEquals("Pump seal kit", ((TextView) info.findViewById(R.id.txt_part_name)).getText().toString());

        info.findViewById(R.id.btn_part_substitutes).performClick();
        // The substitutes button swaps the container fragment asynchronously, so the test polls
        // for PartSubstituteFragment.
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartSubstituteFragment);
        ListView substitutes = info.findViewById(R.id.listsubstitute);
        // P-100 starts with two substitutes, with SUB-1 listed first.
        assertEquals(2, substitutes.getAdapter().getCount());
        assertEquals("SUB-1", ((PartSubstitute) substitutes.getAdapter().getItem(0)).getCode());

        // the substitutes' arrow leads on to the related items: kits, serials, substitutes, components held for the part
        shownView(info.getWindow().getDecorView(), R.id.txt_reg_section_rightarrow).performClick();
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartRltdPartKitFragment);
        ListView related = info.findViewById(R.id.list_partinfo_section);
        // relatedCounts reads kits, serials, substitutes and components in row order; P-100 starts
        // at 1, 2, 2, 1.
        assertEquals("[1, 2, 2, 1]", relatedCounts(related).toString());

        // Row 1 is serials, and its add button opens the serial form.
        related.getAdapter().getView(1, null, related).findViewById(R.id.layoutadd).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(PartRltdPartSerialNewEditActivity.class.getName(), opened.getComponent().getClassName());
        PartRltdPartSerialNewEditActivity form = Robolectric.buildActivity(PartRltdPartSerialNewEditActivity.class, opened).setup().get();
        LinearLayout fields = form.findViewById(R.id.ll_fields);
        // The form's first field is filled in with the part's code, and the second takes the new
        // serial.
        assertEquals("P-100", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("PS100-0009");
        form.findViewById(R.id.btn_save).performClick();
        // The form finishes once its save is answered; after that the serial count reads 3 instead
        // of 2.
        waitFor(form::isFinishing);
        assertEquals("[1, 3, 2, 1]", relatedCounts(related).toString());
    }

    /** Switches a feature off for the user's role, as an access_control.json without it would. */
    private void withoutFeature(String feature) throws Exception {
        // Checking a feature loads AccessControlManager.rolePreferences, so the statement below
        // can edit it. The edit lasts only until tearDown sets that field back to null.
        AccessControlManager.getInstance().isFeatureIncluded(activity, feature);
        org.json.JSONArray features = AccessControlManager.rolePreferences.getJSONArray("INCLUDED_FEATURES");
        // Every matching entry is removed. The loop walks from the end so a removal never shifts
        // an index still to be checked; for example, with entries [A, F, F] and F switched off,
        // index 2 is removed, then index 1.
        for (int i = features.length() - 1; i >= 0; i--)
            if (feature.equals(features.getString(i)))
                features.remove(i);
    }

    /** The counts of the related-item rows kits, serials, substitutes and components, as their rows show them. */
    private static List<String> relatedCounts(ListView related) throws Exception {
        List<String> counts = new ArrayList<>();
        // Exactly four rows are read, in the order kits, serials, substitutes, components.
        for (int i = 0; i < 4; i++) {
            // Passing null as the view to reuse makes getView build a fresh row, which shows the
            // adapter's current data.
            TextView count = related.getAdapter().getView(i, null, related).findViewById(R.id.txtcount);
            // Counts arrive asynchronously, so each row is polled until its count text is no
            // longer empty.
            waitFor(() -> count.getText().length() > 0);
            counts.add(count.getText().toString());
        }
        return counts;
    }

    @Test
    public void aKitItemAddedFromTheRelatedItemsIsCounted() throws Exception {
        // The catalog search for "relay" opens part P-200.
        PartInformationActivity info = partInformationFromTheCatalog("relay");
        ListView related = relatedItems(info);
        // Row 0 is kits, and its add view must be visible for P-200.
        android.view.View add = related.getAdapter().getView(0, null, related).findViewById(R.id.layoutadd);
        assertEquals(android.view.View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(PartRltdPartKitNewActivity.class.getName(), opened.getComponent().getClassName());
        PartRltdPartKitNewActivity form = Robolectric.buildActivity(PartRltdPartKitNewActivity.class, opened).setup().get();
        LinearLayout fields = form.findViewById(R.id.ll_fields);
        // The kit form arrives with P-200 filled in; the next two fields take the kit item P-300
        // and the quantity 2.
        assertEquals("P-200", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("P-300");
        ((EditText) fields.getChildAt(2)).setText("2");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        // A fresh row view is built to read the count after the save; P-200's kit count then reads
        // 1.
        TextView count = related.getAdapter().getView(0, null, related).findViewById(R.id.txtcount);
        waitFor(() -> count.getText().length() > 0);
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void aSubstituteIsAddedViewedAndDeleted() throws Exception {
        PartInformationActivity info = partInformationFromTheCatalog("relay");
        ListView related = relatedItems(info);
        // Row 2 is substitutes, and its add view opens a new-substitute form.
        related.getAdapter().getView(2, null, related).findViewById(R.id.layoutadd).performClick();
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(PartRltdPartSubstNewActivity.class.getName(), opened.getComponent().getClassName());
        PartRltdPartSubstNewActivity form = Robolectric.buildActivity(PartRltdPartSubstNewActivity.class, opened).setup().get();
        LinearLayout fields = form.findViewById(R.id.ll_fields);
        // The old part P-200 is filled in already; the new part P-300 and the substitute code
        // SUB-9 are typed.
        assertEquals("P-200", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("P-300");
        ((EditText) fields.getChildAt(2)).setText("SUB-9");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        // The server's part info is read directly, so this shows P-200 now stores exactly one
        // substitute.
        JsonArray substitutes = partInfo("P-200").getAsJsonArray("partSubstitutes");
        assertEquals(1, substitutes.size());

        // the part opened again lists the new substitute; its row opens it
        PartInformationActivity again = partInformationFromTheCatalog("relay");
        again.findViewById(R.id.btn_part_substitutes).performClick();
        waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartSubstituteFragment);
        ListView listed = again.findViewById(R.id.listsubstitute);
        assertEquals(1, listed.getAdapter().getCount());
        // Tapping the listed row starts the substitute's view screen.
        listed.getAdapter().getView(0, null, listed).performClick();
        Intent viewed = shadowOf(again).getNextStartedActivity();
        assertEquals(PartRltdPartSubstituteViewActivity.class.getName(), viewed.getComponent().getClassName());
        PartRltdPartSubstituteViewActivity view = Robolectric.buildActivity(PartRltdPartSubstituteViewActivity.class, viewed).setup().get();
        // The view's fields exist only once its fragment has loaded the substitute, so the test
        // polls for them.
        waitFor(() -> view.findViewById(R.id.txtnewpartnumValue) != null);
        assertEquals("SUB-9", ((TextView) view.findViewById(R.id.txtsubstituteValue)).getText().toString());
        // the form sends the parts' codes; the view shows their names, as the parts' records hold them
        assertEquals("Compressor relay", ((TextView) view.findViewById(R.id.txtoldpartnumValue)).getText().toString());
        assertEquals("Filter drier", ((TextView) view.findViewById(R.id.txtnewpartnumValue)).getText().toString());
        Fragment details = view.getSupportFragmentManager().findFragmentById(R.id.container_subsframe);
        assertTrue(details instanceof PartRltdSubstituteViewFragment);

        // edited to a new part of a code with no part record (P-130): it is stored, and viewed, with no part's name
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        PartRltdPartSubstNewActivity edit = Robolectric.buildActivity(PartRltdPartSubstNewActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        ((EditText) ((LinearLayout) edit.findViewById(R.id.ll_fields)).getChildAt(1)).setText("P-130");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        // substituteViewed searches the catalog for "relay" again and opens row 0, the substitute
        // just edited.
        PartRltdPartSubstituteViewActivity reviewed = substituteViewed("relay", 0);
        assertEquals("", ((TextView) reviewed.findViewById(R.id.txtnewpartnumValue)).getText().toString());
        assertEquals("SUB-9", ((TextView) reviewed.findViewById(R.id.txtsubstituteValue)).getText().toString());
        assertFalse(texts(reviewed.getWindow().getDecorView()).contains("Filter drier"));
        // When no part record matches the new part's code, only that code is stored for it.
        assertEquals("{\"code\":\"P-130\"}", partInfo("P-200").getAsJsonArray("partSubstitutes").get(0).getAsJsonObject().getAsJsonObject("substitutedPart").toString());
        // The details fragment is taken from the view screen just built, not from the one used
        // before the edit.
        details = reviewed.getSupportFragmentManager().findFragmentById(R.id.container_subsframe);
        // Deletes from the details menu, then polls the server until P-200 has no substitutes
        // left.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        waitFor(() -> partInfo("P-200").getAsJsonArray("partSubstitutes").size() == 0);

        // the seeded SUB-2 edited in its family code alone keeps its new part's name (P-120's record), viewed and stored
        PartRltdPartSubstituteViewActivity seeded = substituteViewed("seal", 1);
        seeded.getSupportFragmentManager().findFragmentById(R.id.container_subsframe).onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        PartRltdPartSubstNewActivity family = Robolectric.buildActivity(PartRltdPartSubstNewActivity.class, shadowOf(seeded).getNextStartedActivity()).setup().get();
        // The edit form's fields run in the order old part, new part, substitute code, family
        // code; only the family code, field 3, is changed.
        assertEquals("[P-100, P-120, SUB-2, FAM-PS]", texts(family.findViewById(R.id.ll_fields)).subList(0, 4).toString());
        ((EditText) ((LinearLayout) family.findViewById(R.id.ll_fields)).getChildAt(3)).setText("FAM-PS2");
        family.findViewById(R.id.btn_save).performClick();
        waitFor(family::isFinishing);
        // A successful save is reported in a toast.
        assertEquals("Saved successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        PartRltdPartSubstituteViewActivity reopened = substituteViewed("seal", 1);
        assertEquals("FAM-PS2", ((TextView) reopened.findViewById(R.id.txtfamilycodeValue)).getText().toString());
        assertEquals("Pump seal kit, heavy duty", ((TextView) reopened.findViewById(R.id.txtnewpartnumValue)).getText().toString());
        // After the family-code-only edit, the stored new part still carries P-120's name in
        // partIntl.
        assertEquals("[{\"name\":\"Pump seal kit, heavy duty\"}]", partInfo("P-100").getAsJsonArray("partSubstitutes").get(1).getAsJsonObject()
                .getAsJsonObject("substitutedPart").get("partIntl").toString());
    }

    @Test
    public void aSubstituteCopiedOnOnePartAndOneAddedOnAnotherAreStoredUnderEach() throws Exception {
        // Row 0 of P-100's substitutes is SUB-1, whose new part is P-110.
        PartRltdPartSubstituteViewActivity view = substituteViewed("seal", 0);
        // The details menu's copy action opens a form filled from the viewed substitute.
        view.getSupportFragmentManager().findFragmentById(R.id.container_subsframe).onOptionsItemSelected(new RoboMenuItem(R.id.copy));
        PartRltdPartSubstNewActivity copy = Robolectric.buildActivity(PartRltdPartSubstNewActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        // The copy starts with the original's old part, new part and substitute code.
        assertEquals("[P-100, P-110, SUB-1]", texts(copy.findViewById(R.id.ll_fields)).subList(0, 3).toString());
        // its new part emptied: the copy keeps no name of SUB-1's new part
        ((EditText) ((LinearLayout) copy.findViewById(R.id.ll_fields)).getChildAt(1)).setText("");
        copy.findViewById(R.id.btn_save).performClick();
        waitFor(copy::isFinishing);

        // the + of P-200's substitutes opens an empty substitute of P-200
        PartInformationActivity relay = partInformationFromTheCatalog("relay");
        ListView related = relatedItems(relay);
        related.getAdapter().getView(2, null, related).findViewById(R.id.layoutadd).performClick();
        PartRltdPartSubstNewActivity form = Robolectric.buildActivity(PartRltdPartSubstNewActivity.class, shadowOf(relay).getNextStartedActivity()).setup().get();
        LinearLayout fields = form.findViewById(R.id.ll_fields);
        // In a fresh form only the old part, P-200, holds text.
        assertEquals("[P-200]", texts(fields).toString());
        ((EditText) fields.getChildAt(1)).setText("P-210");
        ((EditText) fields.getChildAt(2)).setText("SUB-88");
        form.findViewById(R.id.btn_save).performClick();
        waitFor(form::isFinishing);
        JsonArray p100 = partInfo("P-100").getAsJsonArray("partSubstitutes"), p200 = partInfo("P-200").getAsJsonArray("partSubstitutes");
        // The copy is taken to be P-100's substitute with the highest id.
        JsonObject copied = java.util.stream.StreamSupport.stream(p100.spliterator(), false).map(JsonElement::getAsJsonObject)
                .max(java.util.Comparator.comparingLong(o -> o.get("id").getAsLong())).get();
        // P-100 had two substitutes, so with the copy it has three.
        assertEquals(3, p100.size());
        assertEquals("SUB-1", copied.get("code").getAsString());
        // The emptied new part is stored as a part with an empty code.
        assertEquals("{\"code\":\"\"}", copied.getAsJsonObject("substitutedPart").toString());
        assertEquals(1, p200.size());
        assertEquals("SUB-88", p200.get(0).getAsJsonObject().get("code").getAsString());
        // the other tests find P-100 and P-200 with the substitutes they started with
        StandIn.send("/part/substitute/delete", "{\"id\":" + copied.get("id") + "}");
        StandIn.send("/part/substitute/delete", "{\"id\":" + p200.get(0).getAsJsonObject().get("id") + "}");
    }

    @Test
    public void theCatalogSearchFindsAPartByKeywordAndATappedPartOpensItsInformation() throws Exception {
        // the get-started screen's own search screen (the shared global search opens instead with ENABLE_GLOBAL_SEARCH_IN_SB)
        PartInformationActivity info = partInformationFromTheCatalog("relay");
        // catalogResults is the list that partInformationFromTheCatalog left behind, so this reads
        // the search results after the part has opened.
        assertEquals(1, catalogResults.getAdapter().getCount());
        // the part's card: its number and the fields Inbox_new_card.json names for parts
        assertEquals("[P-200, Name: Compressor relay, Type: Standard, Price: 31.00]", texts(catalogResults.getAdapter().getView(0, null, catalogResults)).toString());
        // The part screen's own intent is resolved to confirm which activity class it runs as.
        assertEquals(PartInformationActivity.class.getName(), info.getPackageManager().resolveActivity(info.getIntent(), 0).activityInfo.name);
        assertEquals("P-200", ((TextView) info.findViewById(R.id.txt_part_code)).getText().toString());
        assertEquals("Compressor relay", ((TextView) info.findViewById(R.id.txt_part_name)).getText().toString());
    }

    @Test
    public void aSavedOrderOpenedFromTheInboxGetsAShipmentWithItsWeightAndCarrierRatedAndConfirmed() throws Exception {
        // The order is saved with shipFrom set to DLR100 before the shipment is made.
        String code = item(StandIn.post(activity, "/partsorder/save", "{\"type\":\"Standard\",\"status\":\"Draft\",\"shipFrom\":\"DLR100\"}")).get("code").getAsString();
        CxCloudActivity shell = openShell();
        MZPartsGetStartedFragment getStarted = tapTile(shell, "SB_PARTS_ORDER", MZPartsGetStartedFragment.class);
        getStarted.frame_layout_fab_inbox.performClick();
        openRow(shell, PartsOrderInboxFragment.class, code);
        MZBaseDyActivity orderScreen = opened(nextStarted(shell));
        // The order screen's menu starts the shipment screen.
        menu(orderScreen, R.id.menu_new_shipment);
        Intent opened = nextStarted(orderScreen);
        assertEquals(NewShipmentActivity.class.getName(), opened.getComponent().getClassName());
        NewShipmentActivity shipment = Robolectric.buildActivity(NewShipmentActivity.class, opened).setup().visible().get();
        List<View> fields = new ArrayList<>();
        // Collects every edit text in the shipment's window in tree order; the first takes the
        // weight 3 and the second the carrier.
        editTexts(shipment.getWindow().getDecorView(), fields);
        ((EditText) fields.get(0)).setText("3");
        ((EditText) fields.get(1)).setText("IndiaPost");

        // Rates the shipment, and the dialog lists the carrier's service and price.
        menu(shipment, R.id.menu_calculate);
        waitFor(() -> dialogMessage().contains("IndiaPost"));
        assertEquals("IndiaPost Standard: 95.50\n", dialogMessage());
        // Confirming the shipment saves it, and the test waits for the save dialog.
        menu(shipment, R.id.menu_confirm);
        waitFor(() -> dialogMessage().endsWith("saved\n"));
    }

    @Test
    public void theProductsTileListsProductsAndAProductAddedTwiceIsOneCartLineOfTwo() throws Exception {
        CxCloudActivity shell = openShell();
        StandIn.tapTile(shell, "SB_PRODUCTS");
        Intent opened = nextStarted(shell);
        assertEquals(ProductInformationActivity.class.getName(), opened.getComponent().getClassName());
        ProductInformationActivity products = Robolectric.buildActivity(ProductInformationActivity.class, opened).setup().get();
        String tenant = CommonUtilities.getInstance().getTenantCode(products);
        products.dataSource.deleteRecord(tenant);
        ListView list = products.findViewById(R.id.product_info_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("Water cooler 200 l", ((TextView) row.findViewById(R.id.productName)).getText().toString());
        // The same product's add view is tapped twice.
        row.findViewById(R.id.addCartLayout).performClick();
        row.findViewById(R.id.addCartLayout).performClick();
        // The cart badge counts lines, not units, so two taps on one product show 1.
        assertEquals("1", ((TextView) products.findViewById(R.id.product_info_cart_count)).getText().toString());
        PickListItem line = products.dataSource.getPickList(tenant).getListItems().get(0);
        assertEquals("WC-200", line.getPart().getCode());
        // That single line holds quantity 2.
        assertEquals(2, line.getPartQty().intValue());
    }

    @Test
    public void aCartLineIsRaisedThenDeleted() throws Exception {
        // A one-line cart: P-100 at 12.50 with itemQty 2.
        PickListTemp cart = gson.fromJson("{\"listItems\":[{\"itemType\":\"Part\",\"itemQty\":2,\"amount\":{\"requestedAmount\":\"12.50\"},"
                + "\"part\":{\"code\":\"P-100\",\"partIntl\":[{\"name\":\"Pump seal kit\"}]}}]}", PickListTemp.class);
        // The shared pick list is given the same list the adapter shows, so a change made through
        // the row reaches both.
        PickListDetails.getInstance().getPickList().setListItems(cart.getListItems());
        CartItemsViewAdapter adapter = new CartItemsViewAdapter(activity, cart.getListItems());
        ListView list = new ListView(activity);
        android.view.View row = adapter.getView(0, null, list);
        assertEquals("Pump seal kit", ((TextView) row.findViewById(R.id.txtpartName)).getText().toString());
        // The add button raises the quantity by one, from 2 to 3, and the total becomes 3 × 12.50
        // = 37.5.
        row.findViewById(R.id.txtadd).performClick();
        assertEquals("3", ((EditText) row.findViewById(R.id.editvalue)).getText().toString());
        assertEquals("37.5", cart.getListItems().get(0).getAmount().getTotalAdjustedAmount());

        row.findViewById(R.id.txtdelete).performClick();
        // The delete is confirmed in its alert, and idling the main looper lets the removal reach
        // both the adapter and the stored cart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
        assertEquals(0, ProductDetailsDataSource.getInstance().getCartCount(CommonUtilities.getInstance().getTenantCode(activity)));
    }

    @Test
    public void aPartPickedFromTheCatalogJoinsTheRequestsParts() throws Exception {
        String code = item(StandIn.post(activity, "/supportrequest/save", "{\"entityType\":\"SupportRequest\",\"entityCategory\":\"PartsSupport\",\"entityStatus\":\"Draft\","
                + "\"serviceRequests\":[{\"complaintDescription\":\"Needs a relay\",\"parts\":[]}]}")).get("entityCode").getAsString();
        SupportTemplateActivity request = openSupportRequest(openShell(), code);
        // A bare view is set up as a form button. Its plain tag holds the button's meta field, and
        // two keyed tags name the PartsCatalog action and the list it fills,
        // serviceRequests[0].parts.
        android.view.View button = new android.view.View(request);
        button.setTag(gson.fromJson("{\"label\":{\"intl\":[{\"name\":\"Go\"}]}}", MZMetaField.class));
        button.setTag(R.id.mzbtn, "PartsCatalog");
        button.setTag(R.id.mzbtn_parent_layout, "serviceRequests[0].parts");
        request.performButtonClick(button);
        // The catalog is started for a result, and its intent is kept so the result can be handed
        // back.
        Intent catalogIntent = shadowOf(request).getNextStartedActivityForResult().intent;

        PartsCatalogGlobalResultDisplayActivity catalog = Robolectric.buildActivity(PartsCatalogGlobalResultDisplayActivity.class, catalogIntent).setup().get();
        catalog.search("relay");
        ListView results = findList((android.view.ViewGroup) catalog.getWindow().getDecorView());
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        waitFor(catalog::isFinishing);
        // The catalog's result is delivered to the request by hand, because Robolectric does not
        // deliver it.
        shadowOf(request).receiveResult(catalogIntent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        waitFor(() -> request.domObjJSonString.contains("P-200"));
        JsonObject part = JsonParser.parseString(request.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        // The picked part's price, 31.00, becomes the requested amount of the new part entry.
        assertEquals("31.00", part.getAsJsonObject("partAmount").get("requestedAmount").getAsString());
    }

    /** The app's shell as the logged-in dealer opens the app: CxCloudActivity with its home grid. */
    private CxCloudActivity openShell() throws Exception {
        // The branding's config source is cleared before the shell is built.
        CXBranding.getInstance().setCxCloudConfigSource(null);
        CxCloudActivity shell = Robolectric.buildActivity(CxCloudActivity.class).setup().visible().get();
        // The home grid fills asynchronously; the shell counts as ready once the grid holds at
        // least one tile.
        waitFor(() -> shell.findViewById(R.id.homegridview) != null && ((GridView) shell.findViewById(R.id.homegridview)).getCount() > 0);
        // Runs the services the shell started while it loaded.
        StandIn.runStartedServices();
        return shell;
    }

    @Test
    public void twoPartsOpenedFromTheCatalogAreItsRecentsAndARecentReopensItsPart() throws Exception {
        // Two parts are opened through the catalog: "relay" finds P-200, then "drier" finds P-300.
        partInformationFromTheCatalog("relay");
        partInformationFromTheCatalog("drier");
        MZPartsGetStartedFragment catalog = catalog();
        LinearLayout recents = catalog.getView().findViewById(R.id.ll_recents);
        assertTrue(recents.isShown());
        // each recent reads its part's code
        assertEquals("P-300", ((TextView) recents.getChildAt(0)).getText().toString());
        assertEquals("P-200", ((TextView) recents.getChildAt(1)).getText().toString());
        // The second recent reopens P-200 through the catalog's search screen.
        recents.getChildAt(1).performClick();
        PartsCatalogGlobalResultDisplayActivity recent = Robolectric.buildActivity(PartsCatalogGlobalResultDisplayActivity.class, nextStarted(catalog.getActivity())).setup().get();
        assertEquals("Compressor relay", ((TextView) partInformation(recent).findViewById(R.id.txt_part_name)).getText().toString());
    }

    /** Taps the home tile of a source and waits, running the meta downloads it starts, for its first screen. */
    private <T extends Fragment> T tapTile(CxCloudActivity shell, String source, Class<T> screen) throws Exception {
        tap(shell, source);
        // Every poll runs the meta downloads the tap started, because the tile's first screen may
        // wait on them.
        waitFor(() -> {
            StandIn.runStartedServices();
            return screen.isInstance(shell.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        });
        return screen.cast(shell.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    private static void tap(CxCloudActivity shell, String source) {
        GridView grid = shell.findViewById(R.id.homegridview);
        int position = -1;
        // The tile is matched by its view's tag against the source name; if several tiles match,
        // the last one wins.
        for (int i = 0; i < grid.getCount(); i++)
            if (source.equals(String.valueOf(grid.getAdapter().getView(i, null, grid).getTag())))
                position = i;
        // A position of -1 means no tile carries that source.
        assertTrue(source + " tile", position >= 0);
        // Clicks using the view built for that position, with the position also given as the row
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Adds lines on the record screen's lines page with its add button and fills each line's part and quantity in its details dialog. */
    private void addLines(MZBaseDyActivity screen, String... partsAndQuantities) throws Exception {
        // Page 1 of the record's pager holds the lines section with its add button.
        screen.content_frag_pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments are taken as part and quantity pairs, and an odd last argument is dropped; for
        // example, 3 arguments give 1 line.
        for (int line = 0; line < partsAndQuantities.length / 2; line++) {
            shownView(screen.getWindow().getDecorView(), R.id.floatingAddSectionButton).performClick();
            // Idling lets the new line appear before fillLine opens and fills it.
            shadowOf(Looper.getMainLooper()).idle();
            fillLine(screen, line, partsAndQuantities[2 * line], partsAndQuantities[2 * line + 1]);
        }
    }

    /**
     * Returns the first shown view with this id in depth-first order; if none is shown, the test
     * fails.
     */
    private static View shownView(View view, int id) {
        List<View> found = new ArrayList<>();
        views(view, id, found);
        for (View v : found)
            if (v.isShown())
                return v;
        throw new AssertionError("no shown view " + id);
    }

    /**
     * Walks depth-first, adding a parent before its children, so found ends up in layout order.
     */
    private static void views(View view, int id, List<View> found) {
        if (view.getId() == id)
            found.add(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                views(((android.view.ViewGroup) view).getChildAt(i), id, found);
    }

    /**
     * The same depth-first walk as views, collecting every EditText instead of one id.
     */
    private static void editTexts(View view, List<View> found) {
        if (view instanceof EditText)
            found.add(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                editTexts(((android.view.ViewGroup) view).getChildAt(i), found);
    }

    /** The record screen an intent names, started as the system does. */
    private static MZBaseDyActivity opened(Intent intent) throws Exception {
        // The class the intent names is loaded by name and built visible, then cast to the base
        // record screen.
        return (MZBaseDyActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), intent).setup().visible().get();
    }

    /** Waits for the inbox screen of the shell to list the record of a code and taps its row. */
    private void openRow(CxCloudActivity shell, Class<? extends MZInboxFragment> inboxClass, String code) throws Exception {
        // One-element arrays let the polling lambda hand out what it finds.
        final HomeList[] row = new HomeList[1];
        final MZInboxFragment[] inbox = new MZInboxFragment[1];
        waitFor(() -> {
            StandIn.runStartedServices();
            Fragment shown = shell.getSupportFragmentManager().findFragmentById(container);
            // the tile's late meta answer may open the get-started screen again over the inbox: the user taps Inbox again
            if (shown instanceof MZPartsGetStartedFragment)
                ((MZPartsGetStartedFragment) shown).frame_layout_fab_inbox.performClick();
            // A row is searched for only once the inbox fragment, its list view and its home list
            // all exist. A row matches when any attribute equals the code, and the last match
            // wins.
            if (inboxClass.isInstance(shown) && ((MZInboxFragment) shown).mzInboxListView != null && ((MZInboxFragment) shown).mzInboxListView.getHomeList() != null)
                for (HomeList homeList : ((MZInboxFragment) shown).mzInboxListView.getHomeList())
                    for (Attributes attribute : homeList.getAttributes())
                        if (code.equals(attribute.getValue())) {
                            row[0] = homeList;
                            inbox[0] = (MZInboxFragment) shown;
                        }
            return row[0] != null;
        });
        // getDetails is what a tap on the row calls, and it starts the record screen.
        inbox[0].getDetails(row[0]);
    }

    /** Picks a menu item of a record screen as the user does. */
    private static void menu(android.app.Activity screen, int item) {
        // clickMenuItem returns false when the screen has no such item, which fails the test.
        assertTrue(shadowOf(screen).clickMenuItem(item));
    }

    /** Searches a saved record's code on a search screen, taps the one result and checks its record screen opens on it. */
    private void openFirstResult(GlobalSearchResultDisplayActivity search, JsonObject saved) throws Exception {
        search.search(saved.get("code").getAsString());
        ListView results = findList((android.view.ViewGroup) search.getWindow().getDecorView());
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        // the row's card shows the record's number and status
        java.util.List<String> card = texts(results.getAdapter().getView(0, null, results));
        assertTrue(card.toString(), card.contains(saved.get("code").getAsString()) && card.contains(saved.get("status").getAsString()));
        results.performItemClick(null, 0, 0);
        Intent record = nextStarted(search);
        // The result's intent is resolved through the package manager to the activity class that
        // handles it.
        String screenClass = search.getPackageManager().resolveActivity(record, 0).activityInfo.name;
        MZBaseDyActivity screen = (MZBaseDyActivity) Robolectric.buildActivity(
                Class.forName(screenClass).asSubclass(AppCompatActivity.class), record).setup().get();
        assertEquals(saved.get("id").getAsLong(), JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsLong());
    }

    /** The support request of a code opened from the support inbox the shell's support tile shows, as a tap on its card does. */
    private SupportTemplateActivity openSupportRequest(CxCloudActivity shell, String code) throws Exception {
        // The support tile's first screen is the support inbox.
        SupportInboxFragmentMeta inbox = tapTile(shell, "SB_SUPPORT_MAIN", SupportInboxFragmentMeta.class);
        final HomeList[] row = new HomeList[1];
        waitFor(() -> {
            if (inbox.mzInboxListView != null && inbox.mzInboxListView.getHomeList() != null)
                for (HomeList item : inbox.mzInboxListView.getHomeList())
                    for (Attributes a : item.getAttributes())
                        if (code.equals(a.getValue()))
                            row[0] = item;
            return row[0] != null;
        });
        // Opens the matched row as a tap does, then builds the request screen from the intent the
        // shell recorded.
        inbox.getDetails(row[0]);
        return Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(shell)).setup().get();
    }

    /**
     * Searches children in order, depth-first, and returns the first ListView found, or null if
     * the tree has none.
     */
    private static ListView findList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView)
                return (ListView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof android.view.ViewGroup) {
                ListView found = findList((android.view.ViewGroup) group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The results of the parts catalog's search the last partInformationFromTheCatalog tapped. */
    private ListView catalogResults;

    /** Opens from the shell the part the parts catalog's search finds by a keyword: tile, catalog button, search, its first result. */
    private PartInformationActivity partInformationFromTheCatalog(String keyword) throws Exception {
        // With the global search switched off, the search label opens the catalog's own search
        // screen.
        withoutFeature("ENABLE_GLOBAL_SEARCH_IN_SB");
        MZPartsGetStartedFragment catalog = catalog();
        catalog.txt_search_label.performClick();
        PartsCatalogGlobalResultDisplayActivity search = Robolectric.buildActivity(PartsCatalogGlobalResultDisplayActivity.class, nextStarted(catalog.getActivity())).setup().visible().get();
        search.search(keyword);
        ListView results = findList((android.view.ViewGroup) search.getWindow().getDecorView());
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        // Kept in the field so the catalog search test can read the results later.
        catalogResults = results;
        results.performItemClick(null, 0, 0);
        return partInformation(search);
    }

    /** The parts catalog's get-started screen opened from the shell: its tile, then the catalog button. */
    private MZPartsGetStartedFragment catalog() throws Exception {
        // Opens a new shell each time, so every call starts from the home grid.
        CxCloudActivity shell = openShell();
        // The catalog tile first shows the parts overview, and its catalog button swaps in the
        // get-started screen.
        tapTile(shell, "SB_PARTS_CATALOG", PartsOverviewFragment.class).getView().findViewById(R.id.btn_parts_catalog).performClick();
        waitFor(() -> shell.getSupportFragmentManager().findFragmentById(container) instanceof MZPartsGetStartedFragment);
        return (MZPartsGetStartedFragment) shell.getSupportFragmentManager().findFragmentById(container);
    }

    /** The part information screen a screen opens, once its part is read. */
    private static PartInformationActivity partInformation(android.app.Activity from) throws Exception {
        // Polls, running started services, until the given screen has started another activity.
        waitFor(() -> {
            StandIn.runStartedServices();
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        PartInformationActivity info = Robolectric.buildActivity(PartInformationActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        waitFor(() -> info.findViewById(R.id.txt_part_code) != null);
        return info;
    }

    /** The substitute listed in a row for the part the catalog finds by keyword, opened from its row. */
    private PartRltdPartSubstituteViewActivity substituteViewed(String keyword, int row) throws Exception {
        // Searches the catalog for the keyword, opens the part's substitutes and views the chosen
        // row.
        PartInformationActivity info = partInformationFromTheCatalog(keyword);
        info.findViewById(R.id.btn_part_substitutes).performClick();
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartSubstituteFragment);
        ListView listed = info.findViewById(R.id.listsubstitute);
        listed.getAdapter().getView(row, null, listed).performClick();
        PartRltdPartSubstituteViewActivity view = Robolectric.buildActivity(PartRltdPartSubstituteViewActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> view.getSupportFragmentManager().findFragmentById(R.id.container_subsframe) instanceof PartRltdSubstituteViewFragment);
        return view;
    }

    /** The part's related items (kits, serials, substitutes, components), reached by the substitutes' arrow. */
    private ListView relatedItems(PartInformationActivity info) throws Exception {
        info.findViewById(R.id.btn_part_substitutes).performClick();
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartSubstituteFragment);
        shownView(info.getWindow().getDecorView(), R.id.txt_reg_section_rightarrow).performClick();
        waitFor(() -> info.getSupportFragmentManager().findFragmentById(R.id.container_frame) instanceof PartRltdPartKitFragment);
        return info.findViewById(R.id.list_partinfo_section);
    }

    /**
     * Fetches the part by code straight from the server with an empty body, so the checks do not
     * depend on any screen.
     */
    private JsonObject partInfo(String code) {
        return item(ServiceManager.getInstance().getNetworkResponse("/part/retrieveInfo", "GET", java.util.Collections.singletonMap("code", code), "").getData());
    }

    /** Opens the module as its home tile does: the tile selected, its definitions downloaded, then PartsSpecs. */
    private <T extends Fragment> T openModule(String tile, String module) throws Exception {
        selectTile(module, tile);
        // Returns need the return definitions, and every other tile gets the order definitions.
        if (tile.equals("SB_RETURNS"))
            CacheHandler.getInstance().downloadCompleteORMeta(activity, false, null);
        else
            CacheHandler.getInstance().downloadCompletePOMeta(activity, false, null);
        runStartedServices();
        PartsSpecs.getInstance().initPartsSpecs(activity, container, null, null, module, null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) != null);
        // An unchecked cast to whatever fragment type the caller expects.
        return (T) activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Robolectric records started services; the meta download service is run here. */
    private void runStartedServices() throws Exception {
        // Makes ten passes. Each takes at most one recorded service start and runs
        // CacheDownloadIntentService on it with start id i, then sleeps 25 ms and idles the main
        // looper, about a quarter of a second in all. Every recorded intent is run by this one
        // service class.
        for (int i = 0; i < 10; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null)
                Robolectric.buildService(CacheDownloadIntentService.class, started).create().startCommand(0, i);
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
