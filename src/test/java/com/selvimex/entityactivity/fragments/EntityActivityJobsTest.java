package com.selvimex.entityactivity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.dialogMessage;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.entityactivity.activity.EAViewAssignFragment;
import com.selvimex.entityactivity.activity.EmailTemplatesActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.entityactivity.EntityActivityHandler;
import com.selvimex.entityactivity.HotSpotActionAsyncTask;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.syncengine.OfflineSyncIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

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
        StandIn.app("dealer1", "dealer1pass");
    }

    /** The shell's tenant config, role features and tasks are not left to the next test. */
    @After
    public void tearDown() throws Exception {
        com.selvimex.androidutils.brandingmanager.CXBranding.getInstance().setCxCloudConfigSource(null);
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences = null;
        StandIn.settle();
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
        MizeResponse tagged = StandIn.answer(listener -> new HotSpotActionAsyncTask(timeline, tag, listener).execute());
        assertEquals("{Service}", item(tagged).get("participantHotSpots").getAsString());

        Bundle delete = new Bundle();
        delete.putString("postString", "{\"id\":" + newest + "}");
        StandIn.answer(listener -> EntityActivityHandler.getInstance().deleteEntityActivity(timeline, delete, listener, true));
        MizeResponse left = StandIn.answer(listener -> EntityActivityHandler.getInstance().retrieveEntityActivityList(timeline, entityId, "ServiceOrder", "", "", listener, true, 1));
        assertEquals(1, left.getItems().size());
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
        assertEquals(screen.getString(R.string.EMAIL_TO_FAILED), dialogMessage());

        to.setText("customer@example.com");
        screen.txt_attachment_icon.performClick();
        waitFor(screen::isFinishing);
        MizeResponse list = StandIn.answer(listener -> EntityActivityHandler.getInstance().retrieveEntityActivityList(screen, entityId, "ServiceOrder", "Email", "", listener, true, 1));
        assertEquals(1, list.getItems().size());

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewEmailFragment);
        assertEquals("To: customer@example.com", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void aLoggedCallIsViewedFromTheTimeline() throws Exception {
        EntityActivity screen = open(extras("call", "new"));
        ViewGroup fields = (ViewGroup) ((ViewGroup) fragment(screen).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("9820012345");
        addActivity(screen, "Customer will be home after 5");

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewCallFragment);
        assertEquals("Number: 9820012345", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals("Notes: Customer will be home after 5", ((TextView) shown.getChildAt(2)).getText().toString());
    }

    @Test
    public void aPickedPictureIsUploadedAndSavedAsAnAttachmentActivity() throws Exception {
        EntityActivity screen = open(extras("attachment", "new"));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        File picture = new File(screen.getFilesDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final ListView attachments = screen.findViewById(R.id.ea_attachments_list);
        // the picture is uploaded by the attachment upload service
        waitFor(() -> {
            StandIn.runStartedServices();
            return attachments.getAdapter() != null && attachments.getAdapter().getCount() == 2;
        });
        screen.findViewById(R.id.common_button).performClick();
        waitFor(() -> "Attachments Saved Successfully".equals(dialogMessage()));

        MizeResponse list = StandIn.answer(listener -> EntityActivityHandler.getInstance().retrieveEntityActivityList(screen, entityId, "ServiceOrder", "Attachment", "", listener, true, 1));
        String id = item(list).getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString();
        JsonObject attachment = stored(id).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("meter.png", attachment.get("name").getAsString());
    }

    @Test
    public void aCompanyUserAssignsTheOrderToAGroupAndViewsItFromTheTimeline() throws Exception {
        EntityActivity screen = openAssignAsCompanyUser();
        final Spinner groups = screen.findViewById(R.id.et_assignee_no);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((Spinner) screen.findViewById(R.id.et_assignee_type)).setSelection(2);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_dd).getVisibility() == View.VISIBLE);
        groups.setSelection(1);
        ((EditText) screen.findViewById(R.id.et_description)).setText("Needs a second visit");
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> "Saved Successfully".equals(dialogMessage()));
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

    @Test
    public void aTextWithoutNumberIsRefusedAndASentOneIsViewedFromTheTimeline() throws Exception {
        EntityActivity screen = open(extras("text", "new"));
        ViewGroup fields = (ViewGroup) ((ViewGroup) fragment(screen).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("Technician on the way");
        fields.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter the mobile number", dialogMessage());
        ((EditText) fields.getChildAt(0)).setText("9876543210");
        fields.getChildAt(2).performClick();
        waitFor(screen::isFinishing);

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewTextFragment);
        assertEquals("To: 9876543210", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals("Message: Technician on the way", ((TextView) shown.getChildAt(2)).getText().toString());
    }

    @Test
    public void aPrintOfTheOrderIsViewedFromTheTimeline() throws Exception {
        EntityActivity host = open(extras(null, null));
        Bundle print = new Bundle();
        print.putString("postString", "{\"entityId\":" + entityId + ",\"entityCode\":\"" + entityCode
                + "\",\"entityType\":\"ServiceOrder\",\"type\":\"Print\",\"description\":\"Job sheet printed\"}");
        StandIn.answer(listener -> EntityActivityHandler.getInstance().saveEntityActivity(host, print, listener, true));

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAPrintFragment);
        assertEquals("Description: Job sheet printed", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void aCommentIsSharedWithTheDealerFromItsMenu() throws Exception {
        addActivity("comment", "Parts arrived");
        CommonUtilities.getInstance().savePreference(RuntimeEnvironment.getApplication(), "app_properties",
                "{\"clientProperties\":{\"enableShareInActivity\":\"Y\"}}");
        EntityActivity timeline = open(extras(null, null));
        // the timeline fetches the share targets (hotspots) through the sync service first
        Robolectric.buildIntentService(OfflineSyncIntentService.class, shadowOf(timeline.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        String id = fragment.entityActivitySearchFieldsList.get(0).getEntityTypeId();
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_hspot_options_menu).performClick();
        fragment.ll_ea_option_share.performClick();
        assertEquals(3, fragment.ll_action_items.getChildCount());
        fragment.ll_action_items.getChildAt(1).findViewById(R.id.chk_box_participant).performClick();
        fragment.et_description.setText("For the dealer");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();

        waitFor(() -> stored(id).has("shareDetails"));
        JsonObject share = stored(id).getAsJsonArray("shareDetails").get(0).getAsJsonObject();
        assertEquals("Share", share.get("action").getAsString());
        assertEquals("For the dealer", share.get("comments").getAsString());
        assertEquals("{Dealer}", stored(id).get("participantHotSpots").getAsString());
    }

    @Test
    public void aLiveStreamOfTheOrderIsOfferedToJoinFromTheTimeline() throws Exception {
        ServiceManager.getInstance().getNetworkResponse("/live/publish", "GET",
                java.util.Collections.singletonMap("streamName", "ServiceOrder_" + entityCode + "_" + System.currentTimeMillis()), null);
        EntityActivity timeline = open(extras(null, null));
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        waitFor(() -> "Join Video".equals(fragment.txt_bottom_sheet_onvideo.getText().toString()));
    }

    @Test
    public void anOrdersTimelineOpensFromItsInboxCardAndTakesACommentFromItsNewMenu() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        JsonObject order = StandIn.savedOrder(shell);
        ListView rows = StandIn.orderInboxRows(shell);
        View card = rows.getAdapter().getView(StandIn.cardPosition(rows, order.get("entityCode").getAsString()), null, rows);

        card.findViewById(R.id.new_card_footer_action1).performClick();
        Intent started = shadowOf(shell).getNextStartedActivity();
        // the card's Activity action hands the timeline the order's id, which its new activities keep as their entity id
        assertEquals(order.get("id").getAsString(), started.getStringExtra("entityCode"));
        EntityActivity timeline = Robolectric.buildActivity(EntityActivity.class, started).setup().get();
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        fragment.fab_add_button.performClick();
        fragment.ll_bottom_sheet_comments.performClick();
        addActivity(Robolectric.buildActivity(EntityActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get(), "Customer asked for a visit");

        EntityActivity again = Robolectric.buildActivity(EntityActivity.class, started).setup().get();
        final ListView list = again.findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Comments", ((EASearchResultFragment) fragment(again)).entityActivitySearchFieldsList.get(0).getActivityType());
    }

    @Test
    public void anOrdersActivitySectionShowsItsTimeline() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        JsonObject order = StandIn.savedOrder(shell);
        StandIn.send("/entityActivity/save", "{\"type\":\"Comments\",\"entityType\":\"ServiceOrder\",\"entityId\":" + order.get("id").getAsString()
                + ",\"entityCode\":\"" + order.get("entityCode").getAsString() + "\",\"description\":\"Customer called\"}");
        ListView rows = StandIn.orderInboxRows(shell);
        int row = StandIn.cardPosition(rows, order.get("entityCode").getAsString());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = Robolectric.buildActivity(
                com.selvimex.service.serviceorder.activity.ServiceOrder_template_so.class, StandIn.nextStarted(shell)).setup().visible().get();

        waitFor(() -> screen.content_frag_pager.getAdapter() != null && screen.content_frag_pager.getAdapter().getCount() > 0);
        screen.content_frag_pager.setCurrentItem(screen.content_frag_pager.getAdapter().getCount() - 1, false);
        Fragment[] page = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof EASearchResultsFragment_template_so && f.getView() != null) page[0] = f;
            return page[0] != null;
        });
        final ListView list = page[0].getView().findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Comments", ((EASearchResultFragment) page[0]).entityActivitySearchFieldsList.get(0).getActivityType());
    }

    @Test
    public void aCompanyUserAssignsAnOrderToAGroupFromItsInboxCardsTimeline() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("company1", "company1pass");
        JsonObject order = StandIn.savedOrder(shell);
        ListView rows = StandIn.orderInboxRows(shell);
        rows.getAdapter().getView(StandIn.cardPosition(rows, order.get("entityCode").getAsString()), null, rows)
                .findViewById(R.id.new_card_footer_action1).performClick();
        EntityActivity timeline = Robolectric.buildActivity(EntityActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        fragment.fab_add_button.performClick();
        fragment.ll_bottom_sheet_Assign.performClick();
        EntityActivity screen = Robolectric.buildActivity(EntityActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final Spinner groups = screen.findViewById(R.id.et_assignee_no);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((Spinner) screen.findViewById(R.id.et_assignee_type)).setSelection(2);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_dd).getVisibility() == View.VISIBLE);
        groups.setSelection(1);
        ((EditText) screen.findViewById(R.id.et_description)).setText("Needs a second visit");
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> "Saved Successfully".equals(dialogMessage()));

        MizeResponse list = StandIn.answer(listener -> EntityActivityHandler.getInstance().retrieveEntityActivityList(screen, order.get("id").getAsString(), "ServiceOrder", "Assign", "", listener, true, 1));
        String id = item(list).getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString();
        assertEquals("Group", stored(id).get("assigneeType").getAsString());
    }

    /** Opens the timeline, taps its only row and returns the form of the screen it opens. */
    private ViewGroup viewFromTimeline() throws Exception {
        EntityActivity timeline = open(extras(null, null));
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_view_results_list_item).performClick();
        EntityActivity view = Robolectric.buildActivity(EntityActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        final ViewGroup form = (ViewGroup) ((ViewGroup) fragment(view).getView()).getChildAt(0);
        waitFor(() -> form.getChildCount() > 1);
        return form;
    }

    @Test
    public void theAssigneeIsPickedThroughTheUserAndBusinessEntityLookups() throws Exception {
        EntityActivity screen = openAssignAsCompanyUser();
        Spinner type = screen.findViewById(R.id.et_assignee_type);
        EditText assignee = screen.findViewById(R.id.et_assignee_search);
        type.setSelection(1);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_lookup).getVisibility() == View.VISIBLE);
        assignee.setText("tech1");
        assertEquals("Tech One", pickAssignee(screen));

        type.setSelection(3);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_orgnzn).getVisibility() == View.VISIBLE);
        assertEquals("", assignee.getText().toString());
        ((Spinner) screen.findViewById(R.id.et_orgzn_type)).setSelection(1);
        assignee.setText("Dealer 100");
        assertEquals("Service Dealer 100", pickAssignee(screen));
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> "Saved Successfully".equals(dialogMessage()));

        MizeResponse list = StandIn.answer(listener -> EntityActivityHandler.getInstance().retrieveEntityActivityList(screen, entityId, "ServiceOrder", "Assign", "", listener, true, 1));
        String id = item(list).getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString();
        JsonObject assigned = stored(id);
        assertEquals("BusinessEntity", assigned.get("assigneeType").getAsString());
        assertEquals("Dealer", assigned.get("assigneeSubType").getAsString());
        assertEquals("Service Dealer 100", assigned.get("assigneeCode").getAsString());
    }

    /** Taps the assignee search, picks the only record the lookup lists and returns the filled field. */
    private String pickAssignee(EntityActivity screen) throws Exception {
        screen.findViewById(R.id.txt_assignee_no_search).performClick();
        ShadowActivity.IntentForResult lookup = shadowOf(screen).getNextStartedActivityForResult();
        LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, lookup.intent).setup().get();
        final ListView rows = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(lookup.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ((EditText) screen.findViewById(R.id.et_assignee_search)).getText().toString();
    }

    /** A company user's assign screen for the order, with the assign catalogs the app keeps. */
    private EntityActivity openAssignAsCompanyUser() throws Exception {
        android.app.Application app = StandIn.app("company1", "company1pass");
        StandIn.catalogs(app, "WorkQueueAssigneeType", "WQBusinessEntityType", "ActivityPriority", "ActivitySubType");
        StandIn.selectTile(null, "SERVICE_ORDER");
        return open(extras("assign", "new"));
    }

    /** The activity as the stand-in holds it. */
    private static JsonObject stored(String id) {
        return item(ServiceManager.getInstance().getNetworkResponse("/entityActivity/retrieve", "GET", java.util.Collections.singletonMap("id", id), null).getData());
    }

    private void addActivity(String type, String text) throws Exception {
        addActivity(open(extras(type, "new")), text);
    }

    /** Fills the last field of the new-activity form and saves it. */
    private void addActivity(EntityActivity screen, String text) throws Exception {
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
}
