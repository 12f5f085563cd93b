package com.selvimex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.SBNavUtils;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.components.globalsearch.MZGlobalSearchActivity;
import com.selvimex.dywidgets.ImportItemsActivity;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.support.fragment.SupportInboxFragmentMeta;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.view.View;
import com.google.gson.Gson;
import com.selvimex.androidutils.cart.CartActionHandler;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.OfflineRecordsSyncHelper;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.syncengine.OfflineSyncIntentService;
import com.selvimex.uimodel.MZMetaField;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Support requests through the home tile's path: SupportSpecsMeta fetches the support definitions
 * and opens the support inbox, which lists the stand-in's requests and opens one in
 * SupportTemplateActivity; the screen saves and submits to /supportrequest/save.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    private AppCompatActivity activity;
    private final int container = com.selvimex.channelconnect.R.id.content_frame;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(container);
        activity.setContentView(frame);
        NetworkFactory.init(activity.getApplicationContext());
        StandIn.logIn(activity, "dealer1", "dealer1pass");
        // the home tile selects the block before opening it
        NavMenu tile = new NavMenu();
        tile.setItemName("Support");
        tile.setItemSrc("SB_SUPPORT_MAIN");
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(tile);
    }

    @Test
    public void theInboxListsARequestAndOpensItThenItIsSaved() throws Exception {
        String complaint = "Hum " + System.nanoTime();
        JsonObject saved = save(request(complaint, "Draft"));
        String code = saved.get("entityCode").getAsString();

        SupportInboxFragmentMeta inbox = openInbox();
        waitFor(() -> find(inbox, code) != null);
        inbox.getDetails(find(inbox, code));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportTemplateActivity.class.getName(), opened.getComponent().getClassName());

        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, opened).setup().get();
        assertEquals(code, screen.entityId);
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        edited.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", "Rattle");
        screen.domObjJSonString = edited.toString();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_save));
        waitFor(() -> "Rattle".equals(complaintOf(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void aNewRequestIsSubmitted() throws Exception {
        SupportInboxFragmentMeta inbox = openInbox();
        inbox.getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("IS_NEW", false));
        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, started).setup().get();
        JsonObject draft = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        assertEquals("ProductSupport", draft.get("entityCategory").getAsString());

        String complaint = "Leak " + System.nanoTime();
        draft.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", complaint);
        screen.domObjJSonString = draft.toString();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.support_submit));
        waitFor(() -> search(complaint) != null);
        assertEquals("Pending", search(complaint).get("entityStatus").getAsString());
    }

    @Test
    public void anUnknownRequestShowsTheServersMessage() throws Exception {
        SupportInboxFragmentMeta inbox = openInbox();
        inbox.getDetails(tile("987654321"));
        waitFor(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("No supportrequest"));
    }

    @Test
    public void anOpenRequestIsMadeIntoAServiceOrder() throws Exception {
        JsonObject saved = save(request("No cooling", "Open"));
        SupportTemplateActivity screen = openScreen(saved.get("entityCode").getAsString());
        shadowOf(screen).clickMenuItem(R.id.support_create_so);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        JsonObject relation = retrieve(saved.get("id").getAsString()).getAsJsonArray("entityRelationList").get(0).getAsJsonObject();
        assertEquals("ServiceOrder", relation.get("entityType").getAsString());
        assertEquals(relation.get("entityCode").getAsString(), retrieveFrom("/serviceorder/retrieve", relation.get("entityId").getAsString()).get("entityCode").getAsString());
    }

    @Test
    public void aRequestIsPrintedToAPdf() throws Exception {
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
        screen.performButtonClick(button(screen, "ShoppingCart", "serviceRequests[0].parts"));
        waitFor(() -> screen.domObjJSonString.contains("FLT-100"));
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        assertEquals("2", part.getAsJsonObject("partAmount").get("requestedQty").getAsString());
    }

    @Test
    public void anEmptyCartIsNotCheckedOut() throws Exception {
        JsonObject saved = save(request("Empty cart", "Draft"));
        SupportTemplateActivity screen = openScreen(saved.get("entityCode").getAsString());
        CartActionHandler.getInstance().saveToCart(new PickListTemp(), screen, "add");
        screen.performButtonClick(button(screen, "ShoppingCart", "serviceRequests[0].parts"));
        waitFor(() -> messageOf(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Nothing to save"));
    }

    @Test
    public void aRequestEditedOfflineIsSynced() throws Exception {
        JsonObject saved = save(request("Before sync", "Draft"));
        CommonUtilities.getInstance().savePreference(activity, "LOGIN_ID", "dealer1");
        CouchbaseHandler.getInstance().setCouchDatabase(null);
        CouchDBUpdate.getInstance().UpdateCDBName(activity, "dealer1_offline");
        waitFor(() -> CouchbaseHandler.getInstance().getCouchDatabase() != null);
        JsonObject edited = saved.deepCopy();
        edited.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().addProperty("complaintDescription", "After sync");
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", saved.get("entityCode").getAsString());
        doc.put("entityData", edited.toString());
        doc.put("entityMeta", "");
        doc.put("isNewForm", false);
        doc.put("SyncReady", true);
        CouchbaseHandler.getInstance().createOfflineDocument(activity, "SB_SUPPORT", doc);
        // the offline folders' views are built once the database is opened
        waitFor(() -> !CouchbaseHandler.getInstance().getSBDocuments("SB_SUPPORT").isEmpty());

        new OfflineRecordsSyncHelper().startSyncingSupportOfflineDocs(activity, "SB_SUPPORT");
        Intent sync = shadowOf(activity.getApplication()).getNextStartedService();
        while (sync != null && !"/supportrequest/save".equals(sync.getStringExtra("URL")))
            sync = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull(sync);
        OfflineSyncIntentService service = Robolectric.buildIntentService(OfflineSyncIntentService.class, sync).create().get();
        Method handle = OfflineSyncIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sync);
        waitFor(() -> "After sync".equals(complaintOf(retrieve(saved.get("id").getAsString()))));
    }

    @Test
    public void aPickListIsFoundAndItsPartsArePricedIntoTheRequest() throws Exception {
        SupportTemplateActivity screen = openScreen(save(request("Pick list", "Draft")).get("entityCode").getAsString());
        screen.performButtonClick(button(screen, "Picklist", "serviceRequests[0].parts"));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        MZGlobalSearchActivity search = Robolectric.buildActivity(MZGlobalSearchActivity.class, pick).setup().get();
        EditText keyword = search.getSupportActionBar().getCustomView().findViewById(com.selvimex.components.R.id.searchfield);
        keyword.setText("service kit");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(com.selvimex.components.R.id.globalSearchListView) != null
                && ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).getAdapter() != null
                && ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).getAdapter().getCount() == 1);
        ((ListView) search.findViewById(com.selvimex.components.R.id.globalSearchListView)).performItemClick(null, 0, 0);

        String picked = shadowOf(search).getResultIntent().getStringExtra("item_selected");
        assertTrue(picked, picked.contains("PL-100"));
        shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        runSyncService();
        waitFor(() -> screen.domObjJSonString.contains("P-300"));
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        assertEquals("25.00", part.getAsJsonObject("partAmount").get("totalAmount").getAsString());
    }

    @Test
    public void thePartsOfAPartsOrderAreImportedIntoTheRequest() throws Exception {
        String data = ServiceManager.getInstance().getNetworkResponse("/partsorder/save", "POST", null,
                "{\"status\":\"Draft\",\"orderItems\":[{\"number\":\"P-200\",\"requestedQuantity\":\"3\"}]}").getData();
        String order = JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("code").getAsString();
        SupportTemplateActivity screen = openScreen(save(request("Import order", "Draft")).get("entityCode").getAsString());
        screen.performButtonClick(button(screen, "Order", "serviceRequests[0].parts"));
        Intent importer = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImportItemsActivity orders = Robolectric.buildActivity(ImportItemsActivity.class, importer).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) orders.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int row = 0;
        while (!order.equals(list.getAdapter().getItem(row)))
            row++;
        list.performItemClick(null, row, row);
        waitFor(orders::isFinishing);

        shadowOf(screen).receiveResult(importer, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        runSyncService();
        waitFor(() -> screen.domObjJSonString.contains("93.00"));
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        assertEquals("93.00", part.getAsJsonObject("partAmount").get("totalAmount").getAsString());
    }

    @Test
    public void theEdaxTenantOpensTheEditScreenWhereTheRequestIsSaved() throws Exception {
        JsonObject saved = save(request("Edax hum", "Draft"));
        CXCloudConfigSource config = new CXCloudConfigSource();
        config.setTenantCode("edax");
        CXBranding.getInstance().setCxCloudConfigSource(config);
        try {
            new SBNavUtils().openItemFromSB(activity, "SB_SUPPORT", saved.get("id").getAsString(), 0, "Draft");
        } finally {
            CXBranding.getInstance().setCxCloudConfigSource(null);
        }
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportTemplateActivity.class.getName(), activity.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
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
    public void thePartsOfACsvFileAreImportedIntoTheRequest() throws Exception {
        SupportTemplateActivity screen = openScreen(save(request("Import csv", "Draft")).get("entityCode").getAsString());
        File csv = new File(screen.getCacheDir(), "parts.csv");
        java.nio.file.Files.write(csv.toPath(), "partCode,qty\nP-200,2\n".getBytes("UTF-8"));
        screen.performButtonClick(button(screen, "CSV", "serviceRequests[0].parts"));
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(csv)));
        waitFor(() -> { runSyncService(); return screen.domObjJSonString.contains("P-200"); });
        JsonObject part = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().getAsJsonArray("serviceRequests").get(0)
                .getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
        assertEquals("62.00", part.getAsJsonObject("partAmount").get("totalAmount").getAsString());
    }

    /** Robolectric records started services; the app's sync service (SyncHandler's posts) is run here. */
    private void runSyncService() {
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null)
            if (started.getComponent().getClassName().equals(OfflineSyncIntentService.class.getName()))
                Robolectric.buildIntentService(OfflineSyncIntentService.class, started).create().startCommand(0, 1);
    }

    // The request opened from the inbox, as a tap on its card does.
    private SupportTemplateActivity openScreen(String code) throws Exception {
        SupportInboxFragmentMeta inbox = openInbox();
        waitFor(() -> find(inbox, code) != null);
        inbox.getDetails(find(inbox, code));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SupportTemplateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    // A section button of the form: its field, action and target list.
    private static View button(SupportTemplateActivity screen, String action, String modalKey) {
        View button = new View(screen);
        button.setTag(new Gson().fromJson("{\"label\":{\"intl\":[{\"name\":\"Go\"}]}}", MZMetaField.class));
        button.setTag(com.selvimex.androidutils.R.id.mzbtn, action);
        button.setTag(com.selvimex.androidutils.R.id.mzbtn_parent_layout, modalKey);
        return button;
    }

    private static String messageOf(AlertDialog dialog) {
        return dialog != null && shadowOf(dialog).getMessage() != null ? shadowOf(dialog).getMessage().toString() : "";
    }

    private SupportInboxFragmentMeta openInbox() throws Exception {
        SupportSpecsMeta.getInstance().initSupportSpecs(activity, container, null, null, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) instanceof SupportInboxFragmentMeta);
        SupportInboxFragmentMeta inbox = (SupportInboxFragmentMeta) activity.getSupportFragmentManager().findFragmentById(container);
        waitFor(() -> inbox.mzInboxListView != null);
        assertNotNull(SupportSpecsMeta.getInstance().supportMetaSummeryObj);
        return inbox;
    }

    private static HomeList find(SupportInboxFragmentMeta inbox, String code) {
        if (inbox.mzInboxListView.getHomeList() == null)
            return null;
        for (HomeList item : inbox.mzInboxListView.getHomeList())
            for (Attributes attribute : item.getAttributes())
                if ("master_EntityCode".equals(attribute.getName()) && code.equals(attribute.getValue()))
                    return item;
        return null;
    }

    private static HomeList tile(String id) {
        Attributes attribute = new Attributes();
        attribute.setName("master_Id");
        attribute.setValue(id);
        HomeList item = new HomeList();
        item.setAttributes(new Attributes[]{attribute});
        return item;
    }

    private static JsonObject request(String complaint, String status) {
        return JsonParser.parseString("{\"entityType\":\"SupportRequest\",\"entityCategory\":\"ProductSupport\",\"entityStatus\":\"" + status + "\","
                + "\"requester\":{\"name\":\"Asha\"},\"serviceRequests\":[{\"complaintDescription\":\"" + complaint + "\","
                + "\"product\":[{\"productSource\":\"\",\"serialNumber\":\"SN-S1\",\"model\":\"AC1500\"}],\"parts\":[]}]}").getAsJsonObject();
    }

    private static String complaintOf(JsonObject request) {
        return request.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().get("complaintDescription").getAsString();
    }

    private JsonObject save(JsonObject request) {
        String data = ServiceManager.getInstance().getNetworkResponse("/supportrequest/save", "POST", null, request.toString()).getData();
        return JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    private JsonObject retrieve(String id) {
        return retrieveFrom("/supportrequest/retrieve", id);
    }

    private JsonObject retrieveFrom(String url, String id) {
        String data = ServiceManager.getInstance().getNetworkResponse(url + "?id=" + id, "GET", null, "").getData();
        return JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    private JsonObject search(String complaint) {
        String body = "{\"entityName\":\"SupportRequestWQ\",\"pageIndex\":1,\"pageSize\":0,\"attributes\":[{\"name\":\"service_ComplaintDesc\",\"value\":\"" + complaint + "\",\"condition\":\"EQ\"}]}";
        JsonObject found = JsonParser.parseString(ServiceManager.getInstance().getNetworkResponse("/supportrequest/search", "POST", null, body).getData()).getAsJsonObject();
        return found.getAsJsonArray("items").size() == 0 ? null : found.getAsJsonArray("items").get(0).getAsJsonObject();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
