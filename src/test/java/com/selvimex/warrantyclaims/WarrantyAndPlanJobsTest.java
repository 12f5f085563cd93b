package com.selvimex.warrantyclaims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.warrantyclaims.asynctask.WarrantyDetailsAsyncPost;
import com.selvimex.warrantyclaims.asynctask.WarrantySaveAsyncTaskPost;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import com.selvimex.warrantyclaims.fragment.WarrantyClaimsInboxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Warranty claims, service plans and AMC approvals through the app's own tasks and screens
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WarrantyAndPlanJobsTest {

    private AppCompatActivity activity;
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NetworkFactory.init(activity.getApplicationContext());
        StandIn.logIn(activity, "dealer1", "dealer1pass");
    }

    @Test
    public void aClaimIsCreatedSavedSubmittedFoundAndOpened() throws Exception {
        String customer = "Claimant" + System.nanoTime();
        JsonObject claim = item(saveClaim(newClaim(customer)));
        assertEquals("Draft", claim.get("entityStatus").getAsString());
        claim.addProperty("entityStatus", "Pending");
        claim = item(saveClaim(claim));
        assertEquals("Pending", claim.get("entityStatus").getAsString());

        final MizeResponse[] opened = new MizeResponse[1];
        new WarrantyDetailsAsyncPost(activity, claim.get("entityCode").getAsString(), new Bundle(), listener(opened))
                .executeOnExecutor(WarrantyDetailsAsyncPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals(claim.get("id").getAsString(), item(opened[0]).get("id").getAsString());
    }

    @Test
    public void theClaimsInboxOpensWithItsCardFormatAndListsTheClaims() throws Exception {
        saveClaim(newClaim("Inboxed" + System.nanoTime()));
        // the home tile selects the block before opening it
        NavMenu tile = new NavMenu();
        tile.setItemName("Warranty");
        tile.setItemSrc("SB_WARRANTY");
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(tile);
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        WarrantyClaimsSpecs.getInstance().initNewSpecs(activity, R.id.content_frame, null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WarrantyClaimsInboxFragment);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(CacheDownloadIntentService.class, started).create().startCommand(0, 1);
        }
        WarrantyClaimsInboxFragment inbox = (WarrantyClaimsInboxFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> inbox.mzInboxListView != null && inbox.mzInboxListView.getInboxListView().getAdapter() != null
                && inbox.mzInboxListView.getInboxListView().getAdapter().getCount() > 0);
        assertEquals("Claim", inbox.entityNameFromMeta);
    }

    @Test
    public void anUnknownClaimNumberIsRefusedWithTheServersMessage() throws Exception {
        final MizeResponse[] opened = new MizeResponse[1];
        new WarrantyDetailsAsyncPost(activity, "CLM-UNKNOWN", new Bundle(), listener(opened)).executeOnExecutor(WarrantyDetailsAsyncPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals("FAILURE", opened[0].getMeta().getStatus());
        assertTrue(opened[0].getMeta().getAppMessages().size() > 0);
    }

    @Test
    public void aClaimsAmountsAreRecalculatedThenItIsCopiedAndDeleted() throws Exception {
        JsonObject claim = item(saveClaim(newClaim("Recalc")));
        MizeResponse recalculated = post("/claim/recalculateAmounts", claim.toString());
        assertEquals("SUCCESS", recalculated.getMeta().getStatus());

        JsonObject copy = item(recalculated).deepCopy();
        copy.remove("id");
        copy.remove("entityCode");
        JsonObject copied = item(saveClaim(copy));
        assertTrue(!copied.get("entityCode").getAsString().equals(claim.get("entityCode").getAsString()));

        claim.addProperty("entityStatus", "Deleted");
        assertEquals("Deleted", item(saveClaim(claim)).get("entityStatus").getAsString());
    }

    @Test
    public void aServicePlanIsSavedThenOpenedById() throws Exception {
        JsonObject plan = new JsonObject();
        plan.addProperty("status", "Draft");
        plan.addProperty("type", "AMC");
        plan.addProperty("invoiceBEName", "Dealer One");
        JsonObject saved = item(post("/serviceplan", plan.toString()));
        assertTrue(saved.get("code").getAsString().length() > 0);

        final MizeResponse[] opened = new MizeResponse[1];
        Bundle args = new Bundle();
        args.putString("id", saved.get("id").getAsString());
        args.putString("URL", "/serviceplan");
        new GetDetailsAsyncPost(activity, args, listener(opened)).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals(saved.get("code").getAsString(), item(opened[0]).get("code").getAsString());
    }

    @Test
    public void twoAmcRecordsAreApprovedAtOnceWithAReason() throws Exception {
        String first = item(post("/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}")).get("id").getAsString();
        String second = item(post("/serviceplan", "{\"status\":\"Proposal\",\"type\":\"AMC\"}")).get("id").getAsString();
        JsonObject body = JsonParser.parseString("{\"entityLockInfo\":{\"holdLock\":\"Y\"},\"entityType\":\"ServiceContract\","
                + "\"entityStatus\":\"PROPOSAL_APPROVED\",\"reasons\":[{\"reasonCode\":\"OK\",\"reasonDesc\":\"Checked\"}],\"entityIds\":[\"" + first + "\",\"" + second + "\"]}").getAsJsonObject();
        assertEquals("SUCCESS", post("/bulkUpdate/save", body.toString()).getMeta().getStatus());

        final MizeResponse[] opened = new MizeResponse[1];
        Bundle args = new Bundle();
        args.putString("id", second);
        args.putString("URL", "/serviceplan");
        new GetDetailsAsyncPost(activity, args, listener(opened)).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        waitFor(() -> opened[0] != null);
        assertEquals("PROPOSAL_APPROVED", item(opened[0]).get("status").getAsString());
    }

    private JsonObject newClaim(String customer) {
        JsonObject claim = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "warranty_new_domain.json")).getAsJsonObject();
        claim.addProperty("entityType", "Claim");
        claim.addProperty("entityStatus", "Draft");
        claim.addProperty("entityCategory", "Payment");
        claim.getAsJsonObject("requester").addProperty("name", customer);
        claim.getAsJsonArray("serviceRequests").get(0).getAsJsonObject().getAsJsonArray("product").get(0).getAsJsonObject().addProperty("serialNumber", "SN-9001");
        return claim;
    }

    private MizeResponse saveClaim(JsonObject claim) throws Exception {
        final MizeResponse[] answer = new MizeResponse[1];
        new WarrantySaveAsyncTaskPost(activity, claim.toString(), new Bundle(), listener(answer)).executeOnExecutor(WarrantySaveAsyncTaskPost.THREAD_POOL);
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
