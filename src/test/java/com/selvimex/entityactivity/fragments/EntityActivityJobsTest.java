package com.selvimex.entityactivity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.entityactivity.activity.EAViewAssignFragment;
import com.selvimex.entityactivity.activity.EmailTemplatesActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.HotSpotActionAsyncTask;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * The activity timeline of a service order, its e-mails, comments, calls, tags and deletes,
 * through the app's screens and tasks against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityActivityJobsTest {

    private final String entityId = String.valueOf(System.nanoTime() % 1000000000L);
    private final String entityCode = "SO-" + entityId;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        login("dealer1", "dealer1pass");
    }

    private static void login(String loginId, String password) {
        StandIn.logIn(RuntimeEnvironment.getApplication(), loginId, password);
    }

    @Test
    public void commentAndCallShowInTheTimelineAndOneIsTaggedAndDeleted() throws Exception {
        addActivity("comment", "Customer asked for a visit");
        addActivity("call", "Called back about the visit");

        EntityActivity timeline = open(extras(null, null));
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        String newest = fragment.entityActivitySearchFieldsList.get(0).getEntityTypeId();
        assertEquals("Call", fragment.entityActivitySearchFieldsList.get(0).getActivityType());

        Bundle tag = new Bundle();
        tag.putString("postString", "{\"id\":" + newest + ",\"action\":\"Tag\",\"accessDetails\":[{\"hotSpot\":\"Service\"}]}");
        tag.putString("service_url", "/entityActivity/tag");
        MizeResponse[] tagged = new MizeResponse[1];
        new HotSpotActionAsyncTask(timeline, tag, listener(tagged)).execute();
        waitFor(() -> tagged[0] != null);
        assertEquals("{Service}", item(tagged[0]).get("participantHotSpots").getAsString());

        Bundle delete = new Bundle();
        delete.putString("postString", "{\"id\":" + newest + "}");
        MizeResponse[] deleted = new MizeResponse[1];
        EntityActivityHandler.getInstance().deleteEntityActivity(timeline, delete, listener(deleted), true);
        waitFor(() -> deleted[0] != null);
        MizeResponse[] left = new MizeResponse[1];
        EntityActivityHandler.getInstance().retrieveEntityActivityList(timeline, entityId, "ServiceOrder", "", "", listener(left), true, 1);
        waitFor(() -> left[0] != null);
        assertEquals(1, left[0].getItems().size());
    }

    @Test
    public void anEmailFromTheTemplateIsSentAndOneWithoutRecipientIsRefused() throws Exception {
        EntityActivity screen = open(extras("email", "new"));
        View templates = screen.findViewById(R.id.ll_email_templates);
        waitFor(() -> {
            templates.performClick();
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult picking = shadowOf(screen).getNextStartedActivityForResult();
        EmailTemplatesActivity picker = Robolectric.buildActivity(EmailTemplatesActivity.class, picking.intent).setup().get();
        ListView codes = picker.findViewById(R.id.listview_templates);
        codes.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final EditText subject = screen.findViewById(R.id.edt_activity_email_subject);
        waitFor(() -> "Your service order".equals(subject.getText().toString()));
        EditText to = screen.findViewById(R.id.edt_activity_email_to);

        to.setText("");
        screen.txt_attachment_icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.EMAIL_TO_FAILED), shadowOf(refused).getMessage().toString());

        to.setText("customer@example.com");
        screen.txt_attachment_icon.performClick();
        waitFor(screen::isFinishing);
        MizeResponse[] list = new MizeResponse[1];
        EntityActivityHandler.getInstance().retrieveEntityActivityList(screen, entityId, "ServiceOrder", "Email", "", listener(list), true, 1);
        waitFor(() -> list[0] != null);
        assertEquals(1, list[0].getItems().size());
    }

    @Test
    public void aCompanyUserAssignsTheOrderToAGroupAndViewsItFromTheTimeline() throws Exception {
        login("company1", "company1pass");
        android.app.Application app = RuntimeEnvironment.getApplication();
        String catalogs = ServiceManager.getInstance().getNetworkResponse("/catalog/retrieve", "POST", null,
                "{\"catalogNames\":[\"WorkQueueAssigneeType\",\"WQBusinessEntityType\",\"ActivityPriority\",\"ActivitySubType\"]}").getData();
        LocalizationHelper.getInstance().datasource = new DataSource(app);
        LocalizationHelper.getInstance().datasource.setLocaleCatalogs(new Gson().fromJson(
                JsonParser.parseString(catalogs).getAsJsonObject().get("items"), CatalogItem[].class), app);
        NavMenu tile = new NavMenu();
        tile.setItemSrc("SERVICE_ORDER");
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(tile);

        EntityActivity screen = open(extras("assign", "new"));
        final Spinner groups = screen.findViewById(R.id.et_assignee_no);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((Spinner) screen.findViewById(R.id.et_assignee_type)).setSelection(2);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_dd).getVisibility() == View.VISIBLE);
        groups.setSelection(1);
        ((EditText) screen.findViewById(R.id.et_description)).setText("Needs a second visit");
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Saved Successfully".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        EntityActivity timeline = open(extras(null, null));
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Assign", ((EASearchResultFragment) fragment(timeline)).entityActivitySearchFieldsList.get(0).getActivityType());
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_view_results_list_item).performClick();
        Intent viewing = shadowOf(timeline).getNextStartedActivity();
        EntityActivity view = Robolectric.buildActivity(EntityActivity.class, viewing).setup().get();
        final TextView assignee = view.findViewById(R.id.ea_assignee_no_value);
        waitFor(() -> "Field Support".equals(assignee.getText().toString()));
        assertTrue(fragment(view) instanceof EAViewAssignFragment);
        assertEquals("Group", ((TextView) view.findViewById(R.id.ea_assignee_type_value)).getText().toString());
    }

    private void addActivity(String type, String text) throws Exception {
        EntityActivity screen = open(extras(type, "new"));
        View form = fragment(screen).getView();
        ViewGroup fields = (ViewGroup) ((ViewGroup) form).getChildAt(0);
        ((EditText) fields.getChildAt(fields.getChildCount() - 2)).setText(text);
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        waitFor(screen::isFinishing);
    }

    private Bundle extras(String type, String mode) {
        Bundle b = new Bundle();
        if (type != null) {
            b.putString("ACTIVITY_TYPE_NAME", type);
            b.putString("ACTIVITY_TYPE_MODE", mode);
        } else {
            b.putBoolean("IS_FROM_INBOX", true);
        }
        b.putString("entityId", entityId);
        b.putString("entityCode", entityCode);
        b.putString("entityType", "ServiceOrder");
        b.putString("searchEntityType", "ServiceOrder");
        return b;
    }

    private EntityActivity open(Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntityActivity.class).putExtras(extras);
        EntityActivity screen = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment fragment(EntityActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_entity_activity);
    }

    private static AsyncTaskListener listener(final MizeResponse[] answer) {
        return new AsyncTaskListener() {
            public void OnTaskStarted() { }
            public void OnTaskInProgress(int progress) { }
            public void OnTaskCompleted(MizeResponse response) { answer[0] = response; }
        };
    }

    private static JsonObject item(MizeResponse response) {
        return JsonParser.parseString(new Gson().toJson(response.getItems().get(0))).getAsJsonObject();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
