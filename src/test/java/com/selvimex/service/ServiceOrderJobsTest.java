package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.print.PdfDownloadAsyncTaskListener;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.common.EntityLockListener;
import com.selvimex.domain.FileAttachment;
import com.selvimex.service.serviceorder.asynctask.PdfDownloadAsyncTaskPost;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.PerformEntityLock;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.common.SBNavUtils;
import com.selvimex.common.ServiceOrderSaveAsyncTaskPost;
import com.selvimex.common.TechnicianActivitySaveAsync;
import com.selvimex.domain.MizeResponse;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.service.serviceorder.activity.SOReportTimeActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrderGlobalSearchActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.service.serviceorder.asynctask.SOCreateInspAsyncTaskPost;
import com.selvimex.service.serviceorder.asynctask.ServiceOrderDetailsAsyncPost;
import com.selvimex.service.servicequote.asynctask.ServiceQuoteDetailsAsyncPost;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The service order and quote jobs through the app's own tasks and screens against the backend
 * stand-in: create/save, open, find, validate and complete, report time, inspection, quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderJobsTest {

    private GlobalSearchResultDisplayActivity activity;
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class).setup().get();
        NetworkFactory.init(activity.getApplicationContext());
        StandIn.logIn(activity, "dealer1", "dealer1pass");
    }

    @Test
    public void createSaveOpenAndFindAnOrder() throws Exception {
        String customer = "Ravi" + System.nanoTime();
        MizeResponse saved = save(newEntity("ServiceOrder", customer, "SN-7001"));
        assertEquals("SUCCESS", saved.getMeta().getStatus());
        JsonObject order = item(saved);
        String id = order.get("id").getAsString();

        final MizeResponse[] opened = new MizeResponse[1];
        new ServiceOrderDetailsAsyncPost(activity, id, new Bundle(), new ProgressAsyncTaskListener() {
            public void OnTaskStarted() { }
            public void OnTaskInProgress(int progress) { }
            public void OnTaskCompleted(MizeResponse response, ProgressDialog dialog) { opened[0] = response; }
        }).executeOnExecutor(ServiceOrderDetailsAsyncPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals(order.get("entityCode").getAsString(), item(opened[0]).get("entityCode").getAsString());

        ServiceOrderGlobalSearchActivity search = Robolectric.buildActivity(ServiceOrderGlobalSearchActivity.class,
                new android.content.Intent(activity, ServiceOrderGlobalSearchActivity.class).putExtra("entityName", "ServiceOrder")).setup().get();
        assertEquals(1, searchRows(search, customer));
    }

    @Test
    public void validateRefusesAMissingFieldThenTheOrderIsCompleted() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Meena", "")));
        MizeResponse refused = post("/serviceorder/validate", order.toString());
        assertEquals("FAILURE", refused.getMeta().getStatus());
        assertTrue(refused.getMeta().getAppMessages().get(0).getShortDesc().contains("Serial number"));

        order.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", "SN-7002");
        assertEquals("SUCCESS", post("/serviceorder/validate", order.toString()).getMeta().getStatus());
        order.addProperty("entityStatus", "Submitted");
        order = item(save(order));
        order.addProperty("entityStatus", "Completed");
        assertEquals("Completed", item(save(order)).get("entityStatus").getAsString());
    }

    @Test
    public void timeIsReportedFromTheOverviewsReportTimeScreen() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Suresh", "SN-7007")));
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        ServiceSpecs.getInstance().initServiceSpecs(activity, R.id.content_frame, null, null, "SB_SERVICE");
        waitFor(() -> activity.findViewById(R.id.ov_listview) != null);
        ListView overview = activity.findViewById(R.id.ov_listview);
        for (int i = 0; i < overview.getAdapter().getCount(); i++)
            clickText(overview.getAdapter().getView(i, null, overview), "Report Time");
        android.content.Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        SOReportTimeActivity screen = Robolectric.buildActivity(SOReportTimeActivity.class, launched).setup().get();

        JsonObject time = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        time.addProperty("entityCode", order.get("entityCode").getAsString());
        time.addProperty("type", "Travel");
        time.addProperty("scheduleCode", "SCH-1");
        JsonObject technician = new JsonObject();
        technician.addProperty("code", "tech1");
        time.add("resourceDefinition", technician);
        screen.updateAndReloadUI(time.toString(), null, 0);
        shadowOf(screen).clickMenuItem(R.id.mode_save);
        waitFor(() -> JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().has("id"));

        String id = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject().get("id").getAsString();
        JsonObject stored = JsonParser.parseString(ServiceManager.getInstance().getNetworkResponse("/resourceActivity?id=" + id, "GET", null, null).getData())
                .getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(order.get("entityCode").getAsString(), stored.get("entityCode").getAsString());
        assertEquals("tech1", stored.getAsJsonObject("resourceDefinition").get("code").getAsString());
    }

    @Test
    public void anInspectionIsCreatedFromTheOrderScreen() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Farhan", "SN-7008")));
        String id = order.get("id").getAsString();
        new SBNavUtils().openItemFromSB(activity, "SERVICE_ORDER", id, 0, "Draft");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_create_insp);

        final JsonObject[] link = new JsonObject[1];
        waitFor(() -> (link[0] = relation(id, "InspectionForm")) != null);
        String form = ServiceManager.getInstance().getNetworkResponse("/inspectionForm?id=" + link[0].get("entityId").getAsString(), "GET", null, null).getData();
        assertEquals("SUCCESS", JsonParser.parseString(form).getAsJsonObject().getAsJsonObject("meta").get("status").getAsString());
    }

    @Test
    public void aQuoteIsCreatedSavedAndFound() throws Exception {
        String customer = "Lakshmi" + System.nanoTime();
        JsonObject quote = item(save(newEntity("ServiceQuote", customer, "SN-7004")));
        final MizeResponse[] opened = new MizeResponse[1];
        new ServiceQuoteDetailsAsyncPost(activity, quote.get("id").getAsString(), new Bundle(), listener(opened)).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals("ServiceQuote", item(opened[0]).get("entityType").getAsString());

        GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SERVICE_QUOTE";
        assertEquals(1, searchRows(activity, customer));
    }

    @Test
    public void anOrderIsPrintedAsAPdf() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Divya", "SN-7006")));
        Bundle args = new Bundle();
        args.putString("entityId", order.get("id").getAsString());
        args.putString("entityType", "ServiceOrder");
        args.putString("serviceUrl", "/generate/pdf");
        final MizeResponse[] generated = new MizeResponse[1];
        new PdfDownloadAsyncTaskPost(activity, args, new PdfDownloadAsyncTaskListener() {
            public void onDownloadCompleted(MizeResponse response) { generated[0] = response; }
        }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> generated[0] != null);
        JsonObject pdf = item(generated[0]);
        FileAttachment file = new BitmapManager(activity).downloadBitmap(pdf.get("generatedPdfName").getAsString(), pdf.get("pdfName").getAsString());
        assertTrue(new String(file.getInputStream(), 0, 5).startsWith("%PDF"));
    }

    @Test
    public void aLockedOrderIsRefusedToAnotherUser() throws Exception {
        JsonObject order = item(save(newEntity("ServiceOrder", "Kiran", "SN-7005")));
        final String[] result = new String[2];
        EntityLockListener listener = new EntityLockListener() {
            public void onLockSuccess(EntityLock lock) { result[0] = lock.getLockToken(); }
            public void onLockFailure(String message) { result[1] = message; }
        };
        PerformEntityLock.getInstance().acquireLock(activity, order.get("id").getAsString(), "ServiceOrder", order.get("entityCode").getAsString(), "Draft", listener);
        waitFor(() -> result[0] != null);

        ServiceManager.getInstance().getNetworkResponse("/login", "POST", null, "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
        PerformEntityLock.getInstance().acquireLock(activity, order.get("id").getAsString(), "ServiceOrder", order.get("entityCode").getAsString(), "Draft", listener);
        waitFor(() -> result[1] != null);
        assertTrue(result[1].contains("locked"));
    }

    private JsonObject newEntity(String type, String customer, String serial) {
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", type);
        entity.getAsJsonObject("requester").addProperty("name", customer);
        entity.getAsJsonObject("requester").getAsJsonObject("contact").addProperty("phone", "+919800000001");
        entity.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", serial);
        return entity;
    }

    private MizeResponse save(JsonObject entity) throws Exception {
        final MizeResponse[] answer = new MizeResponse[1];
        new ServiceOrderSaveAsyncTaskPost(activity, entity.toString(), new Bundle(), listener(answer)).executeOnExecutor(ServiceOrderSaveAsyncTaskPost.THREAD_POOL);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private MizeResponse post(String url, String body) throws Exception {
        final MizeResponse[] answer = new MizeResponse[1];
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("postString", body);
        new GenericPostDataAsyncTaskPost(activity, args, listener(answer)).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private int searchRows(GlobalSearchResultDisplayActivity screen, String words) throws Exception {
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(words);
        final ListView list = (ListView) root.getChildAt(3);
        root.getChildAt(1).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    private static JsonObject relation(String orderId, String type) {
        String stored = ServiceManager.getInstance().getNetworkResponse("/serviceorder?id=" + orderId, "GET", null, null).getData();
        JsonObject order = JsonParser.parseString(stored).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        for (com.google.gson.JsonElement r : order.has("entityRelationList") ? order.getAsJsonArray("entityRelationList") : new com.google.gson.JsonArray())
            if (type.equals(r.getAsJsonObject().get("entityType").getAsString()))
                return r.getAsJsonObject();
        return null;
    }

    private static void clickText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    private JsonObject item(MizeResponse response) {
        return JsonParser.parseString(gson.toJson(response.getItems().get(0))).getAsJsonObject();
    }

    private static AsyncTaskListener listener(final MizeResponse[] answer) {
        return new AsyncTaskListener() {
            public void OnTaskStarted() { }
            public void OnTaskInProgress(int progress) { }
            public void OnTaskCompleted(MizeResponse response) { answer[0] = response; }
        };
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
