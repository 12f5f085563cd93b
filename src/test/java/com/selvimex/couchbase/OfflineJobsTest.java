/*
 * Robolectric tests that drive the app's offline work end to end: records are kept on the device
 * in Couchbase, edited or created with the network off, and checked on the server once the network
 * returns. Most tests reset the CouchbaseHandler's database-created flag, sign in through a
 * StandIn shell and poll with waitFor until that flag is set again, so later steps see the new
 * user's database. The network is switched by changing the shadow ConnectivityManager's active
 * network and then calling ConnectivityReceiver.onReceive directly. Started services are run by
 * hand, and waitFor polls until the server or the local document shows the expected state. The
 * helpers download, connectivity and requesterOnServer rely on the activity field that setUp
 * builds, so setUp must run before any of them.
 */
package com.selvimex.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.bluestar.R;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.androidutils.offline.MasterDataSearchResultsActivity;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.fragment.SBDownloadsFragment;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.channelconnect.receivers.ConnectivityReceiver;
import androidx.appcompat.app.AppCompatActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.service.ServiceActionHandler;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.service.servicequote.activity.ServiceQuote_template_so_activity;
import com.selvimex.dywidgets.ReasonsActivity;
import com.selvimex.registration.fragment.RegistrationWorkQueueFragment;
import com.selvimex.registration.meta.activity.RegistrationTemplateActivity;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.support.fragment.SupportInboxFragmentMeta;
import com.selvimex.support.meta.activity.SupportTemplateActivity;
import com.selvimex.syncengine.OfflineSyncIntentService;
import com.selvimex.syncengine.UploadAttachmentService;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Offline records through the app's own classes against the backend stand-in: the Couchbase
 * database is created and its views built, a service order is downloaded for offline, edited with
 * the network off (SyncReady) and synced by ConnectivityReceiver when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    /**
     * Host activity signed in as tech1 in setUp. The download and connectivity helpers always go
     * through it, even in tests that also build their own shell, so downloads and network switches
     * share its context.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The session is held in a static field, so it is cleared first; otherwise the sign-in
        // below could pick up the previous test's user.
        CommonUtilities.userSessionInfo = null;
        activity = StandIn.host(AppCompatActivity.class, "tech1", "tech1pass");
        // the splash hands the shell to the screens that use MainActivity's instance
        MainActivity.getMainActivityInstance().setActivity(activity);
        // The user's offline store is opened before any test downloads a record into it.
        StandIn.openOfflineStore(activity, "tech1");
    }

    @After
    public void tearDown() throws Exception {
        // Work started by the test is allowed to finish first, so nothing still running reads the
        // branding configuration after it is cleared below.
        StandIn.settle();
        // The branding singleton outlives the test, so its config source is reset to keep the next
        // test from inheriting it.
        CXBranding.getInstance().setCxCloudConfigSource(null);
    }

    @Test
    public void aServiceOrderEditedOfflineIsSyncedWhenTheNetworkReturns() throws Exception {
        // The order template is loaded from the app's assets. The requester gets a known value, so
        // the server check can tell whether the offline edit arrived.
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", "ServiceOrder");
        entity.getAsJsonObject("requester").addProperty("name", "Offline Before");
        // item() takes the saved record out of the save response. Its entityCode keys the local
        // Couchbase document, and its id is what requesterOnServer asks the server for.
        JsonObject order = item(StandIn.send("/serviceorder/save", entity.toString()));
        String code = order.get("entityCode").getAsString();

        // Right after the download the local copy matches the server, so SyncReady must be false.
        download(order);
        Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER");
        assertNotNull(doc);
        assertFalse((Boolean) doc.getProperty("SyncReady"));

        // network off: the edit is kept on the device and marked ready to sync
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null. The original network was
        // saved just above so it can be restored later.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        JsonObject edited = JsonParser.parseString((String) doc.getProperty("entityData")).getAsJsonObject();
        edited.getAsJsonObject("requester").addProperty("name", "Offline After");
        // The edit goes through the app's own save path, under the order's code in the
        // SB_SERVICE_ORDER collection.
        ServiceActionHandler.getInstance().saveOrUpdateRecord(activity, code, "SB_SERVICE_ORDER", edited.toString());
        // The document is read again so the SyncReady update applies to the copy the save just
        // wrote, not to the one read before it.
        doc = CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER");
        // SyncReady is set explicitly, so the record qualifies for sync whatever the offline save
        // itself stored.
        CouchbaseHandler.getInstance().getCouchDBManager().updateRecord(doc, "SyncReady", true);
        // This broadcast comes while there is still no network. The server keeping "Offline
        // Before" shows the receiver sent nothing while offline.
        new ConnectivityReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Offline Before", requesterOnServer(order));

        // network back: the receiver sends the record through OfflineSyncIntentService
        network(activity, online);
        // Every started service is drained in order until one carries the order save path in its
        // URL extra; other services started alongside it are skipped. If none matches, sync ends
        // null and the assertion below fails.
        Intent sync = shadowOf(activity.getApplication()).getNextStartedService();
        while (sync != null && !"/serviceorder/save".equals(sync.getStringExtra("URL"))) {
            sync = shadowOf(activity.getApplication()).getNextStartedService();
        }
        assertNotNull(sync);
        // The intent service is built from the very intent the receiver started, so it gets the
        // same extras the app would pass.
        OfflineSyncIntentService service = Robolectric.buildIntentService(OfflineSyncIntentService.class, sync).create().get();
        // The framework would call onHandleIntent on the service's worker thread. Here it is
        // looked up by reflection and called directly, so the sync runs now on the test thread.
        Method handle = OfflineSyncIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sync);
        // SyncReady going back to false on the local document marks the end of the sync. Only then
        // is the server read.
        waitFor(() -> !(Boolean) CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER").getProperty("SyncReady"));
        assertEquals("Offline After", requesterOnServer(order));
    }

    @Test
    public void afterLoggingInAgainAManualPulledFromTheServerOpensFromItsDownloadsRow() throws Exception {
        // the user's CouchDB (baseInstance_login_tenant_businessEntity) holds only what this test keeps there, not other tests' offline records
        String db = "bluestar_dealer1_1_dlr100";
        // The user's remote CouchDB database is deleted over HTTP, so replication brings back only
        // what this test stores there. getResponseCode forces the request out; its status is
        // ignored, so a database that does not exist does not fail the test.
        java.net.HttpURLConnection drop = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/couchdb/" + db).openConnection();
        drop.setRequestMethod("DELETE");
        drop.getResponseCode();
        // Resetting the flag makes the waitFor below wait for this login's database rather than
        // pass at once on a flag left true by an earlier test.
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // an order kept on this device for offline work
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(shell, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", "ServiceOrder");
        // One order is downloaded, so the device already holds offline data before the logout.
        download(item(StandIn.send("/serviceorder/save", entity.toString())));
        // a manual the user kept for offline on another device: its document in the user's CouchDB
        assertEquals(db, CouchbaseHandler.getInstance().getCouchDatabase().getName());
        // A knowledge document as the app would keep it. The last segment of its accessURL,
        // relay.html, is the file name the final assertions expect in the output directory.
        JsonObject manual = new JsonObject();
        manual.addProperty("docType", "Knowledge");
        manual.addProperty("id", "relay");
        manual.addProperty("type", "Knowledge");
        manual.addProperty("title", "Compressor relay replacement");
        manual.addProperty("accessURL", "/knowledge/docs/relay.html");
        manual.addProperty("contentType", "text/html");
        manual.add("folders", JsonParser.parseString("[\"Blue Star\"]"));
        // Its id, relay, is both the CouchDB document id and the id the later lookups use in
        // sb_knowledge_center.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/couchdb/" + db + "/relay").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(manual.toString().getBytes("UTF-8"));
        // 201 means the document was created. It must be new, since the database was just dropped.
        assertEquals(201, put.getResponseCode());

        // The drawer's Logout item is clicked the way a user would.
        NavigationMenuHelper.getInstance().Logout.performClick();
        // the user logs in again once the logout (and what the first login started) is over
        StandIn.settle();
        // The second sign-in replicates the user's database again, bringing down the relay
        // document stored remotely.
        StandIn.signIn(shell, "dealer1", "dealer1pass");
        // Each poll runs the services started so far. The test waits until the replicated document
        // exists locally and carries an offlineFileUrl.
        waitFor(() -> {
            StandIn.runStartedServices();
            Document kept = CouchbaseHandler.getInstance().getDocumentIfExist("relay", "sb_knowledge_center");
            return kept != null && kept.getProperty("offlineFileUrl") != null;
        });

        // the drawer's Downloads, its Knowledge Center row, the manual's row opens the kept page
        StandIn.openDownloads(shell, "Knowledge Center");
        // The fragment shown after opening the Knowledge Center row is searched for its first
        // ListView.
        ListView kept = StandIn.firstView(StandIn.shown(shell).getView(), ListView.class);
        int mine = 0;
        while (!String.valueOf(kept.getAdapter().getItem(mine)).endsWith("Compressor relay replacement")) mine++;
        // The click uses the found position for both position and id.
        kept.performItemClick(null, mine, mine);
        assertEquals("file://" + CouchbaseHandler.getInstance().getOutputDirectoryPath("Knowledge", "relay", shell) + "relay.html",
                nextStarted(shell).getStringExtra("ACCESS_URL"));
        // The page file must really exist on disk at that path.
        assertTrue(new File(CouchbaseHandler.getInstance().getOutputDirectoryPath("Knowledge", "relay", shell), "relay.html").isFile());
    }

    @Test
    public void anAttachmentAddedOfflineIsUploadedByTheServiceWhenTheNetworkReturns() throws Exception {
        // The flag is reset so the waitFor two lines down waits for this shell's database.
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // an order made offline with a picture attached, kept ready to sync
        File picture = new File(shell.getFilesDir(), "meter.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(shell, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", "ServiceOrder");
        entity.getAsJsonObject("requester").addProperty("name", "Wrenchless Meter");
        // The attachment's url is the absolute local path of that file, which is how a picture
        // added offline points at its data.
        entity.add("attachments", JsonParser.parseString("[{\"name\":\"meter.png\",\"url\":\"" + picture.getPath() + "\"}]"));
        // The offline record is built by hand: isNewForm true and SyncReady true make it a new
        // record made offline and waiting to sync, under a device id OFFLINE-1.
        java.util.Map<String, Object> doc = new java.util.HashMap<>();
        doc.put("id", "OFFLINE-1");
        doc.put("entityData", entity.toString());
        doc.put("entityMeta", "");
        doc.put("isNewForm", true);
        doc.put("SyncReady", true);
        CouchbaseHandler.getInstance().createOfflineDocument(shell, "SB_SERVICE_ORDER", doc);

        // the network drops and returns (the receiver only syncs on the first broadcast after an outage)
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // The network goes to none and then back, giving the receiver the two broadcasts of an
        // outage and its end.
        network(shell, null);
        network(shell, online);
        // peek leaves the intent in the queue, so runStartedServices below still runs it. The
        // first started service must be the attachment upload.
        Intent upload = shadowOf(shell.getApplication()).peekNextStartedService();
        assertEquals(UploadAttachmentService.class.getName(), upload.getComponent().getClassName());
        // A generic search for orders whose search text holds the unique requester word, asking
        // only for master_Id in the result.
        String search = "{\"entityName\":\"ServiceOrder\",\"attributes\":[{\"name\":\"search_text\",\"value\":\"Wrenchless\"}],\"resultDefn\":{\"attributes\":[{\"name\":\"master_Id\"}]}}";
        // Each poll runs the started services. Exactly one hit means the offline record reached
        // the server once and was not saved twice.
        waitFor(() -> {
            StandIn.runStartedServices();
            return JsonParser.parseString(StandIn.send("/generic/searchResults", search)).getAsJsonObject().getAsJsonArray("items").size() == 1;
        });
        // The single hit's master_Id value is the server id used to retrieve the full saved order.
        JsonObject saved = StandIn.stored("/serviceorder/retrieve?id=" + item(StandIn.send("/generic/searchResults", search)).getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString());
        JsonObject attachment = saved.getAsJsonArray("attachments").get(0).getAsJsonObject();
        // On the server the attachment's name holds the device path, and its url holds the name
        // the server generated, which the next request uses.
        assertEquals(picture.getPath(), attachment.get("name").getAsString());
        // the server keeps the uploaded picture under the name it gave it
        assertTrue(ServiceManager.getInstance().getNetworkResponse("/attachment/file?fileName=meter.png&generatedFileName="
                + attachment.get("url").getAsString(), "GET", null, null).getData().length() > 0);
    }

    @Test
    public void masterDataDownloadedFromTheMenuAnswersAnOrdersLookupWithTheNetworkOff() throws Exception {
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // an order being worked on, opened from the inbox
        JsonObject saved = StandIn.savedOrder(shell);
        ServiceOrder_template_so order = StandIn.openOrderFromInbox(shell, saved.get("entityCode").getAsString());
        // The pager needs more than two pages before page 1 is selected, and the lookup field is
        // only looked for once that page has been built.
        waitFor(() -> order.content_frag_pager.getAdapter() != null && order.content_frag_pager.getAdapter().getCount() > 2);
        order.content_frag_pager.setCurrentItem(1, false);
        waitFor(() -> StandIn.fieldView(order.getWindow().getDecorView(), "providerLookup") != null);

        // the home's Master Data tile lists the business entities; two are kept for offline lookups
        shell.moveToFragment(shell.getHomeFragment());
        // Idling the main looper runs the pending fragment change before the tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.tapTile(shell, "SB_OFFLINE_DWNLDS");
        // Tapping the tile starts MasterDataSearchResultsActivity; it is built from the intent the
        // shell started.
        AppCompatActivity masterData = Robolectric.buildActivity(MasterDataSearchResultsActivity.class, nextStarted(shell)).setup().get();
        ListView records = masterData.findViewById(R.id.lv_form_def);
        // More than two records must be listed, so keeping the first two leaves at least one out.
        // The lookup listing exactly two then shows that only kept records answer it.
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > 2);
        // A TreeSet makes the comparison with the lookup's results independent of order. Each code
        // is read with its "Code : " prefix removed.
        java.util.Set<String> kept = new java.util.TreeSet<>();
        for (int i = 0; i < 2; i++) {
            View view = records.getAdapter().getView(i, null, records);
            kept.add(((TextView) view.findViewById(R.id.txt_code_value)).getText().toString().replace("Code : ", ""));
            view.findViewById(R.id.txt_download).performClick();
        }
        // Both downloads have finished once the handler holds two BusinessEntity documents.
        waitFor(() -> MasterDataDownloadHandler.getInstance().getDocuments(masterData, "BusinessEntity").size() == 2);

        // with the network off the order's provider lookup lists the kept records
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Typing "Service" and sending the search action starts the lookup screen for a result.
        EditText provider = StandIn.firstView(StandIn.fieldView(order.getWindow().getDecorView(), "providerLookup"), EditText.class);
        provider.setText("Service");
        provider.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LookupSearchResultDisplayActivity lookup = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class,
                shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
        ListView found = StandIn.firstView(lookup.findViewById(android.R.id.content), ListView.class);
        // Exactly two results are expected: the two kept records.
        waitFor(() -> found.getAdapter().getCount() == 2);
        java.util.Set<String> listed = new java.util.TreeSet<>();
        // The first word of each result's text is compared with the codes kept from the master
        // data list.
        for (int i = 0; i < 2; i++)
            listed.add(String.valueOf(found.getAdapter().getItem(i)).split(" ")[0]);
        assertEquals(kept, listed);
    }

    /**
     * Native graphics mode makes Robolectric really draw views, so the icon pixel check below sees
     * the colours that were drawn.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theDownloadsHubCountsAnOrderThatIsThenDeletedByLongPress() throws Exception {
        // the shell's home sets up the user's database after the login
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("tech1", "tech1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // The order template is read through the setUp activity, since asset access needs only a
        // context.
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "service_order_new.json")).getAsJsonObject();
        entity.addProperty("entityType", "ServiceOrder");
        JsonObject order = item(StandIn.send("/serviceorder/save", entity.toString()));
        download(order);
        // The count is taken after the download, so it includes this order as well as any kept
        // earlier.
        int stored = CouchbaseHandler.getInstance().getSBDocuments("sb_service_order").size();

        // the drawer's Downloads item
        NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
        // The profile menu is searched for the item whose source is sb_downloads, and that item is
        // opened as the drawer would open it.
        for (com.selvimex.domain.common.NavMenu item : drawer.navObj.getProfile())
            if ("sb_downloads".equals(item.getItemSrc()))
                drawer.openItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIn.shown(shell) instanceof SBDownloadsFragment);
        ListView hub = shell.findViewById(R.id.sb_listview);
        // each drawn row's icon: its white glyph on a coloured square, not on the white row
        assertTrue(hub.getChildCount() > 0);
        // Each drawn row's icon frame is drawn onto a white bitmap. createBitmap rejects a zero
        // width or height, so a frame that has not been laid out also fails here.
        for (int i = 0; i < hub.getChildCount(); i++) {
            View icon = hub.getChildAt(i).findViewById(R.id.Sb_icon_frame);
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            drawn.eraseColor(android.graphics.Color.WHITE);
            icon.draw(new android.graphics.Canvas(drawn));
            // The pixel at x 1, one row above the bottom, sits inside the coloured square. If it
            // stays white, the glyph was drawn on nothing.
            assertTrue(drawn.getPixel(1, icon.getHeight() - 2) != android.graphics.Color.WHITE);
        }
        int row = 0;
        while (!"Service Orders".equals(hub.getAdapter().getItem(row))) row++;
        View view = hub.getAdapter().getView(row, null, hub);
        // The hub row's label is "Records : " followed by the stored count; for example, 3 kept
        // orders shows "Records : 3".
        assertEquals("Records : " + stored, ((TextView) view.findViewById(R.id.memory_used)).getText().toString());

        // Clicking the row opens the records list, which must show every stored order.
        hub.performItemClick(view, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        ListView records = shell.findViewById(R.id.listViewResults);
        assertEquals(stored, records.getAdapter().getCount());
        // A long press on the first record opens its menu; item 1 of that menu deletes the record.
        records.getOnItemLongClickListener().onItemLongClick(records, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The deletion removes the local document, and the header drops the count without a colon:
        // 3 becomes "Records 2".
        assertEquals(stored - 1, CouchbaseHandler.getInstance().getSBDocuments("sb_service_order").size());
        assertEquals("Records " + (stored - 1), ((TextView) shell.findViewById(R.id.txt_no_of_records)).getText().toString());
    }

    @Test
    public void heldSidewaysEachDownloadsRowOpensItsOwnRecordsAfterComingBackFromABottomRow() throws Exception {
        // The landscape qualifier is set before the shell is built, so the hub is laid out
        // sideways from the start.
        RuntimeEnvironment.setQualifiers("+land");
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        StandIn.downloadsHub(shell);
        // sideways the list draws a few of its rows: scrolled down to Warranty Claims, opened and left with back, then the others
        for (String row : new String[] {"Warranty Claims", "Warranty Claims", "Support Requests", "Service Quotes", "Service Orders"}) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView hub = shell.findViewById(R.id.sb_listview);
            int position = 0;
            while (!row.equals(hub.getAdapter().getItem(position))) position++;
            // setSelection scrolls the row into view, and the idle after it lays the list out so
            // the row has a child view.
            hub.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            // Fewer children than items means the list recycles row views. That recycling is what
            // could carry one row's content into another.
            assertTrue(hub.getChildCount() < hub.getAdapter().getCount());
            // A child's index is the row's position minus the first visible position. For example,
            // with position 6 and first visible 4, the child is number 2.
            View drawn = hub.getChildAt(position - hub.getFirstVisiblePosition());
            hub.performItemClick(drawn, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            // the records screen of this row, under this row's icon
            assertEquals(row, ((TextView) shell.findViewById(R.id.txt_sb_name)).getText().toString());
            // The records screen's header icon must match the glyph of the row that was tapped, so
            // a recycled row cannot open with another row's icon.
            assertEquals(((TextView) drawn.findViewById(R.id.sb_font_icon)).getText().toString(), ((TextView) shell.findViewById(R.id.txt_sb_img)).getText().toString());
            // Going back returns to the hub before the next row is looked up again.
            shell.onBackPressed();
        }
    }

    @Test
    public void eachSupportRequestKeptForOfflineOpensItselfFromDownloadsOnlineAndOffline() throws Exception {
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // Three support requests are saved. Only the first two are kept for offline; the third is
        // opened from the inbox in between checks.
        String[] saved = new String[3];
        for (int i = 0; i < 3; i++)
            saved[i] = item(StandIn.send("/supportrequest/save", "{\"entityType\":\"SupportRequest\",\"entityCategory\":\"ProductSupport\",\"entityStatus\":\"Draft\","
                    + "\"requester\":{\"name\":\"Kept " + i + "\"},\"serviceRequests\":[{\"complaintDescription\":\"Kept\",\"product\":[],\"parts\":[]}]}")).get("entityCode").getAsString();
        String[] kept = {saved[0], saved[1]};
        // each kept with a long press on its support inbox card, Download for Offline
        StandIn.tapTile(shell, "SB_SUPPORT_MAIN");
        // The test waits until the inbox fragment is shown and its list view exists before reading
        // its cards.
        waitFor(() -> StandIn.shown(shell) instanceof SupportInboxFragmentMeta && ((SupportInboxFragmentMeta) StandIn.shown(shell)).mzInboxListView != null);
        SupportInboxFragmentMeta inbox = (SupportInboxFragmentMeta) StandIn.shown(shell);
        ListView cards = inbox.mzInboxListView.getInboxListView();
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        for (String code : kept) {
            // Each kept request's card is found by its code. The long press opens the card menu,
            // whose item 0 downloads the record.
            int row = StandIn.cardPosition(cards, code);
            cards.getOnItemLongClickListener().onItemLongClick(cards, null, row, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // Each download is waited for before the next long press, so the two downloads do not
            // overlap.
            waitFor(() -> CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SUPPORT") != null);
        }
        // first thing after login each opens itself from Downloads; so after another request was opened from the inbox; so with the network off
        for (String code : kept)
            assertSupportScreen(shell, code);
        // The test returns to home and idles, so the inbox opens from a settled shell.
        shell.moveToFragment(shell.getHomeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.openFromInbox(shell, "SB_SUPPORT_MAIN", null, saved[2]);
        // The third request's screen is built and closed; the kept requests must then still open
        // as themselves and not as this one.
        Robolectric.buildActivity(SupportTemplateActivity.class, nextStarted(shell)).setup().get().finish();
        for (String code : kept)
            assertSupportScreen(shell, code);
        // Going offline goes through the receiver, so the last round opens the kept requests the
        // way the app does with no network.
        network(shell, null);
        for (String code : kept)
            assertSupportScreen(shell, code);
    }

    /** Opens the support request from the drawer's Downloads: its screen shows its own number. */
    private void assertSupportScreen(CxCloudActivity shell, String code) throws Exception {
        // The helper returns the intent that Downloads starts for this code. The screen is built
        // visible, so its texts are laid out.
        SupportTemplateActivity screen = Robolectric.buildActivity(SupportTemplateActivity.class, StandIn.openFromDownloads(shell, "Support Requests", code)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // entityId must be the requested code. The next check also looks for the code among the
        // screen's shown texts, printing them on failure.
        assertEquals(code, screen.entityId);
        assertTrue(StandIn.texts(screen.getWindow().getDecorView()).toString(), StandIn.texts(screen.getWindow().getDecorView()).contains(code));
        // Finishing the screen keeps it from staying in place under the next opening.
        screen.finish();
    }

    @Test
    public void sidewaysAndUprightEachDownloadsRowShowsItsOwnCountsAfterAScrollDownAndBack() throws Exception {
        // The test starts sideways, so the first downloads below run in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // two orders, two quotes and a claim kept for offline
        for (String[] kept : new String[][] {{"ServiceOrder", "serviceorder", "SB_SERVICE_ORDER"}, {"ServiceOrder", "serviceorder", "SB_SERVICE_ORDER"},
                {"ServiceQuote", "servicequote", "SB_SERVICE_QUOTE"}, {"ServiceQuote", "servicequote", "SB_SERVICE_QUOTE"}, {"Claim", "claim", "SB_WARRANTY"}}) {
            // Each record is made from the order template with its entityType swapped. It is saved
            // through its own save path and kept in its own collection: two orders, two quotes and
            // one claim.
            JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(shell, "service_order_new.json")).getAsJsonObject();
            entity.addProperty("entityType", kept[0]);
            download(item(StandIn.send("/" + kept[1] + "/save", entity.toString())), kept[2]);
        }
        // held sideways, then upright: the drawer's Downloads
        for (String turn : new String[] {"+land", "+port"}) {
            // Changing the qualifiers alone does not resize an existing window.
            // callDispatchResized on the window's root shadow passes the new size to the shell.
            RuntimeEnvironment.setQualifiers(turn);
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(shell.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
            // The hub is opened again after each turn, so it is laid out at the new size.
            ListView hub = StandIn.downloadsHub(shell);
            // Fewer children than items means the drag below recycles row views.
            assertTrue(hub.getChildCount() < hub.getAdapter().getCount());
            // one drag to the bottom and back: each drawn row shows what a row drawn for it alone shows
            while (hub.canScrollList(1)) hub.scrollListBy(20);
            while (hub.canScrollList(-1)) hub.scrollListBy(-20);
            // After dragging back to the top, the first drawn child is item 0. That lets child i
            // be compared with a view built fresh for item i.
            shadowOf(Looper.getMainLooper()).idle();
            // A row built alone by getView and the drawn, recycled row must show the same visible
            // texts in the same order.
            for (int i = 0; i < hub.getChildCount(); i++)
                assertEquals(shownTexts(hub.getAdapter().getView(i, null, hub)), shownTexts(hub.getChildAt(i)));
        }
    }

    /** The texts of the views of this row the user sees, in order. */
    private static java.util.List<String> shownTexts(View view) {
        // The walk is depth first: a view's own text comes before its children's texts.
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Only a VISIBLE view adds text. An invisible or gone group adds nothing, not even its
        // children.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // The visibility check in the loop condition stops the walk from going into hidden groups.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
            texts.addAll(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void theCacheServiceDownloadsTheUsersLocalesAndCatalogs() throws Exception {
        // the login on the shell starts the cache downloads (a fresh start: no localized texts' database)
        CxCloudActivity shell = StandIn.loggedInShell("tech1", "tech1pass");
        // The signed-in user's id is the key the stored locales are looked up under.
        String user = CommonUtilities.getInstance().getUserSessionInfo(shell).getId();
        // read through the app's own store: a second helper opening the new database beside it may create its tables twice
        waitFor(() -> {
            // Each poll runs the started services. The app's datasource can be null until the
            // localization helper has opened it.
            StandIn.runStartedServices();
            DataSource store = LocalizationHelper.getInstance().datasource;
            // The cache is ready once the user's locales exist and exactly one Priority catalog is
            // stored.
            return store != null && store.getUserLocales(user) != null && store.getCatalogs(shell, "Priority").size() == 1;
        });
        DataSource stored = LocalizationHelper.getInstance().datasource;
        // The stored locales are JSON text, so checking for a languageCode entry of hi shows that
        // the user's locale list was saved.
        assertTrue(stored.getUserLocales(user).contains("\"languageCode\":\"hi\""));
        // The first ServiceRequestType catalog must carry three cached entries.
        assertEquals(3, stored.getCatalogs(activity, "ServiceRequestType").get(0).getCatalogEntryCaches().size());
    }

    @Test
    public void eachCacheDownloadAnswersTheListenerItWasStartedWith() throws Exception {
        // two blocks' definitions asked at once, as a tile tapped while other downloads run
        java.util.List<String> orders = new java.util.concurrent.CopyOnWriteArrayList<>(), claims = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each download gets its own receiver, so a result delivered to the wrong listener shows
        // up in the wrong list. Copy-on-write lists accept adds from other threads while the test
        // reads them.
        CacheHandler.getInstance().downloadCompleteSOMeta(activity, true, answers(orders));
        CacheHandler.getInstance().downloadCompleteClaimMeta(activity, true, answers(claims));
        // the app's one cache service takes every start, as Android keeps one instance of a started service
        org.robolectric.android.controller.ServiceController<CacheDownloadIntentService> service = null;
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null)
            service = (service == null ? Robolectric.buildService(CacheDownloadIntentService.class, started).create() : service.withIntent(started)).startCommand(0, 1);
        // Six results are expected, three for each download.
        waitFor(() -> orders.size() + claims.size() == 6);
        // Each listener must hold only its own request's name: three SERVICE_ORDER results for the
        // orders and three SB_WARRANTY results for the claims.
        assertEquals(java.util.Collections.nCopies(3, "SERVICE_ORDER"), orders);
        assertEquals(java.util.Collections.nCopies(3, "SB_WARRANTY"), claims);
    }

    /** A listener keeping the request names of the results it gets. */
    private static android.os.ResultReceiver answers(java.util.List<String> names) {
        // With a null handler, ResultReceiver calls onReceiveResult on whatever thread sends the
        // result.
        return new android.os.ResultReceiver(null) {
            protected void onReceiveResult(int resultCode, android.os.Bundle result) {
                // Only results with this code are recorded; every other code is ignored.
                if (resultCode == 4321)
                    names.add(result.getString("REQUEST_NAME"));
            }
        };
    }

    @Test
    public void anOrderOpenedFromDownloadsAndSavedWithTheNetworkOffIsSyncedWhenItReturns() throws Exception {
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        // The shell is prepared the same way as in the lookup test before the orders are used.
        StandIn.blueStar(shell);
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // The saved order's entityCode names the local document; its id is what the server checks
        // use.
        JsonObject order = StandIn.savedOrder(shell);
        String code = order.get("entityCode").getAsString();
        // opened once online (its screen's definition is kept on the device), then downloaded
        StandIn.openOrderFromInbox(shell, code).finish();
        download(order);

        // network off: the order opened from Downloads, and the tenant's Save keeps the edit on the device, ready to sync
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // Going offline goes through the receiver, so the app sees the same broadcast it would get
        // when the network drops.
        network(shell, null);
        // Downloads returns the intent for this order, and the order screen is built from it with
        // no network.
        ServiceOrder_template_so screen = Robolectric.buildActivity(ServiceOrder_template_so.class, StandIn.openFromDownloads(shell, "Service Orders", code)).setup().get();
        // two pictures added through the order's Attachments field
        waitFor(() -> screen.content_frag_pager.getAdapter() != null && screen.content_frag_pager.getAdapter().getCount() > 1);
        screen.content_frag_pager.setCurrentItem(1, false);
        com.selvimex.androidutils.attachments.RecordAttachmentsActivity attachments = StandIn.openAttachments(screen, "Attachments");
        // Two pictures are added through the attachments screen, and handBack returns its result
        // to the order screen.
        StandIn.addPicture(attachments, "meter");
        StandIn.addPicture(attachments, "panel");
        StandIn.handBack(screen, attachments);
        // The requester is changed in the screen's domain JSON itself rather than through a field.
        // Writing the string back means Save stores the edited name.
        JsonObject edited = JsonParser.parseString(screen.domObjJSonString).getAsJsonObject();
        edited.getAsJsonObject("requester").addProperty("name", "Saved Offline");
        screen.domObjJSonString = edited.toString();
        // The Save menu item is tapped while offline, so the record must end up local and marked
        // ready to sync.
        StandIn.tapShown(screen, R.id.menu_save);
        Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(code, "SB_SERVICE_ORDER");
        assertTrue((Boolean) doc.getProperty("SyncReady"));
        assertTrue(((String) doc.getProperty("entityData")).contains("Saved Offline"));

        // network back: the order's own save receives it
        network(shell, online);
        // Each poll runs the started services until the server's requester is the name saved
        // offline.
        waitFor(() -> {
            StandIn.runStartedServices();
            return "Saved Offline".equals(requesterOnServer(order));
        });
        // with the pictures, each kept by the server under the name it gave it
        com.google.gson.JsonArray kept = StandIn.stored("/serviceorder/retrieve?id=" + order.get("id").getAsString()).getAsJsonArray("attachments");
        assertEquals(2, kept.size());
        for (com.google.gson.JsonElement attachment : kept)
            assertTrue(ServiceManager.getInstance().getNetworkResponse("/attachment/file?fileName=picture.png&generatedFileName="
                    + attachment.getAsJsonObject().get("url").getAsString(), "GET", null, null).getData().length() > 0);
    }

    @Test
    public void aClaimMadeOfflineAndSavedOnlineFromDownloadsGetsTheServersNumber() throws Exception {
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // the warranty tile's New, saved with the network off: kept on the device as a new claim under a number of its own
        StandIn.tapTile(shell, "SB_WARRANTY");
        StandIn.settleTile(shell);
        StandIn.tapAction(shell, "New");
        // The services started so far are run before the new claim screen's intent is taken.
        StandIn.runStartedServices();
        // The claim screen's intent is captured while still online; only the save below happens
        // with no network.
        Intent started = nextStarted(shell);
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        network(shell, null);
        // Saving with no network keeps the claim on the device as a new record.
        StandIn.tapShown(Robolectric.buildActivity(WarrantyClaims_template_activity.class, started).setup().get(), com.selvimex.androidutils.R.id.mode_save);
        // The claim is found by isNewForm. If several documents have it, the last one listed wins.
        String kept = null;
        for (Document doc : CouchbaseHandler.getInstance().getSBDocuments("SB_WARRANTY"))
            if (Boolean.TRUE.equals(doc.getProperty("isNewForm")))
                kept = (String) doc.getProperty("id");
        assertNotNull(kept);

        // network back: the claim opened from Downloads and saved is numbered by the server
        Intent opened = StandIn.openFromDownloads(shell, "Warranty Claims", kept);
        network(shell, online);
        WarrantyClaims_template_activity claim = Robolectric.buildActivity(WarrantyClaims_template_activity.class, opened).setup().get();
        StandIn.tapShown(claim, com.selvimex.androidutils.R.id.mode_save);
        // After the save, the next started screen carries the claim in DOMAIN_OBJECT. Its
        // entityCode must be the server's CL- number, not the device's own.
        String code = JsonParser.parseString(nextStarted(claim).getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().get("entityCode").getAsString();
        assertTrue(code, code.startsWith("CL-"));
    }

    @Test
    public void anOrderOpenedFromDownloadsAfterAQuoteARegistrationAndAReasonsScreenIsItselfAndItsOfflineEditIsSynced() throws Exception {
        CouchbaseHandler.getInstance().setDataBaseCreated(false);
        CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        // Server record 501 is downloaded; its code SO-501 is what the later checks open.
        download(StandIn.stored("/serviceorder/retrieve?id=501"));
        // a quote (kept for offline too) opened from the quote inbox
        JsonObject entity = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(shell, "service_order_new.json")).getAsJsonObject();
        // A quote is made from the order template by changing its type, saved, then kept in the
        // quote collection.
        entity.addProperty("entityType", "ServiceQuote");
        entity.getAsJsonObject("requester").addProperty("name", "Vani Quote");
        JsonObject quote = item(StandIn.send("/servicequote/save", entity.toString()));
        download(quote, "SB_SERVICE_QUOTE");
        // The quote is opened from its inbox and its screen built and closed. The order must still
        // open as itself afterwards.
        StandIn.openFromInbox(shell, "SB_SERVICE", 1, quote.get("entityCode").getAsString());
        Robolectric.buildActivity(ServiceQuote_template_so_activity.class, nextStarted(shell)).setup().get().finish();
        assertOwnScreen(shell, "Service Orders", "SO-501", "Allocated");
        // a new registration (Registration tile, +), left with back
        shell.moveToFragment(shell.getHomeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        // The registration tile is tapped; the test waits for its work queue fragment and its view
        // before pressing the add button.
        StandIn.tapTile(shell, "SB_REGISTRATION");
        waitFor(() -> StandIn.shown(shell) instanceof RegistrationWorkQueueFragment && StandIn.shown(shell).getView() != null);
        StandIn.shown(shell).getView().findViewById(com.selvimex.components.R.id.fab).performClick();
        // The new registration screen is built and left with back.
        Robolectric.buildActivity(RegistrationTemplateActivity.class, nextStarted(shell)).setup().get().onBackPressed();
        assertOwnScreen(shell, "Service Orders", "SO-501", "Allocated");
        // another order's Cancel: its reasons screen, left with back
        shell.moveToFragment(shell.getHomeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        // The same template JSON is reused as a new order in Dispatched status, saved and opened,
        // so its Cancel can be tapped.
        entity.addProperty("entityType", "ServiceOrder");
        entity.addProperty("entityStatus", "Dispatched");
        entity.getAsJsonObject("requester").addProperty("name", "Chetan Other");
        ServiceOrder_template_so other = StandIn.openOrderFromInbox(shell, item(StandIn.send("/serviceorder/save", entity.toString())).get("entityCode").getAsString());
        StandIn.tapShown(other, R.id.menu_cancel);
        // Cancel starts the reasons screen for a result; it is left with back and the order screen
        // is closed.
        Robolectric.buildActivity(ReasonsActivity.class, shadowOf(other).getNextStartedActivityForResult().intent).setup().get().onBackPressed();
        other.finish();
        // After all those screens, the quote and order 501 must each open with their own code and
        // status. The returned order screen is used for the offline edit.
        assertOwnScreen(shell, "Service Quotes", quote.get("entityCode").getAsString(), "Draft");
        ServiceOrder_template_so screen = assertOwnScreen(shell, "Service Orders", "SO-501", "Allocated");

        // network off: an e-mail typed on its Customer page and saved on the device
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        // Going offline goes through the receiver before the field is typed in.
        network(shell, null);
        // The typed address goes into the customerEmail field's text box, and Save must store it
        // in the local document marked ready to sync.
        StandIn.firstView(StandIn.fieldView(screen.getWindow().getDecorView(), "customerEmail"), EditText.class).setText("asha.rao@example.in");
        StandIn.tapShown(screen, R.id.menu_save);
        Document doc = CouchbaseHandler.getInstance().getDocumentIfExist("SO-501", "SB_SERVICE_ORDER");
        assertTrue((Boolean) doc.getProperty("SyncReady") && ((String) doc.getProperty("entityData")).contains("asha.rao@example.in"));
        // network back: the stand-in's SO-501 has it
        network(shell, online);
        // Each poll runs the started services until server record 501 contains the typed address.
        waitFor(() -> {
            StandIn.runStartedServices();
            return StandIn.stored("/serviceorder/retrieve?id=501").toString().contains("asha.rao@example.in");
        });
    }

    /** Opens the record from the drawer's Downloads: its own order pages, with its number and status on them and its customer above. */
    private ServiceOrder_template_so assertOwnScreen(CxCloudActivity shell, String hubRow, String code, String status) throws Exception {
        // The intent comes from the hub row named by the caller, so the same helper checks orders
        // and quotes.
        Intent opened = StandIn.openFromDownloads(shell, hubRow, code);
        @SuppressWarnings("unchecked")
        ServiceOrder_template_so screen = Robolectric.buildActivity((Class<ServiceOrder_template_so>) Class.forName(opened.getComponent().getClassName()), opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> shown = StandIn.texts(screen.getWindow().getDecorView());
        // The shown texts must include the code, the status and the Customer Name and Serial
        // Number labels; they are printed if the check fails.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(code, status, "Customer Name", "Serial Number")));
        // The customer name shown must equal the requester name in the intent's DOMAIN_OBJECT, so
        // the screen shows the record it was opened with.
        assertEquals(JsonParser.parseString(opened.getStringExtra("DOMAIN_OBJECT")).getAsJsonObject().getAsJsonObject("requester").get("name").getAsString(),
                ((TextView) screen.findViewById(R.id.customerNameTxt)).getText().toString());
        return screen;
    }

    private void download(JsonObject order) throws InterruptedException {
        // Orders use the SB_SERVICE_ORDER collection when no collection is named.
        download(order, "SB_SERVICE_ORDER");
    }

    private void download(JsonObject order, String sb) throws InterruptedException {
        // A one-element array is a mutable holder the anonymous listener can write to. It stays
        // null until completion, which is what waitFor polls for.
        final Boolean[] downloaded = new Boolean[1];
        // The record is downloaded by its server id into the given collection, always through the
        // setUp activity.
        MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, order.get("id").getAsString(), sb, new DownloadListener() {
            public void onDownloadStarted() { }
            public void onDownloadProgress(Integer progress) { }
            // The completion callback records the success flag; a false result fails the assertion
            // below.
            public boolean onDownloadCompleted(boolean success, Object result) { downloaded[0] = success; return success; }
        }, false);
        waitFor(() -> downloaded[0] != null);
        assertTrue(downloaded[0]);
    }

    private String requesterOnServer(JsonObject order) {
        // The retrieve request takes the server id as its id query parameter.
        java.util.Map<String, String> query = new java.util.HashMap<>();
        query.put("id", order.get("id").getAsString());
        // item() takes the record out of the response, and the requester's name is read from it.
        return item(ServiceManager.getInstance().getNetworkResponse("/serviceorder/retrieve", "GET", query, null).getData())
                .getAsJsonObject("requester").get("name").getAsString();
    }

    /** Makes this network the active one (null: none) and tells the app's connectivity receiver, as Android's broadcast does. */
    private void network(Context context, NetworkInfo network) {
        // shadowOf gives the Robolectric shadow; its setActiveNetworkInfo changes what
        // getActiveNetworkInfo returns to the app.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // A new receiver instance is used for each call.
        new ConnectivityReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private ConnectivityManager connectivity() {
        // Every test switches the network through this one manager, taken from the setUp activity.
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
