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
import com.selvimex.entityactivity.activity.EAViewAssignFragment;
import com.selvimex.entityactivity.activity.EmailTemplatesActivity;
import com.selvimex.entityactivity.activity.EntityActivity;
import com.selvimex.servicemanager.ServiceManager;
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
import java.io.FileOutputStream;

/**
 * The activity timeline of a service order, its e-mails, comments, calls, tags and deletes,
 * through the app's screens and tasks against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityActivityJobsTest {

    /**
     * Shell activity the user is logged into. Set by card or directly by a test; used to find the
     * screen the card starts and the printed file.
     */
    private com.selvimex.cxcloud.CxCloudActivity shell;
    /**
     * The saved order as JSON. Its id and entityCode identify the card, the timeline and the
     * stored activities.
     */
    private JsonObject order;
    /** The timeline's intent, as the order card's Activity action starts it. */
    private Intent fromCard;

    @Before
    public void setUp() throws Exception {
        // The static session is cleared so a login made by an earlier test does not carry into
        // this one.
        CommonUtilities.userSessionInfo = null;
    }

    /** The shell's tenant config, role features and tasks are not left to the next test. */
    @After
    public void tearDown() throws Exception {
        com.selvimex.androidutils.brandingmanager.CXBranding.getInstance().setCxCloudConfigSource(null);
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences = null;
        StandIn.settle();
    }

    @Test
    public void anOrdersTimelineOpensFromItsInboxCardAndTakesACommentFromItsNewMenu() throws Exception {
        // Besides the screen, this call sets shell, order and fromCard, which the assertion below
        // and reopened depend on.
        EntityActivity timeline = timeline("dealer1", "dealer1pass");
        // the card's Activity action hands the timeline the order's id, which its new activities keep as their entity id
        assertEquals(order.get("id").getAsString(), fromCard.getStringExtra("entityCode"));
        // The comment sheet's form is filled in its second-to-last field and saved with its last
        // one.
        addActivity(newActivity(timeline, f -> f.ll_bottom_sheet_comments), "Customer asked for a visit");

        assertEquals("Comments", listed(reopened(1)).get(0).getActivityType());
    }

    @Test
    public void anOrdersActivitySectionShowsItsTimeline() throws Exception {
        shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        order = StandIn.savedOrder(shell);
        StandIn.send("/entityActivity/save", "{\"type\":\"Comments\",\"entityType\":\"ServiceOrder\",\"entityId\":" + order.get("id").getAsString()
                + ",\"entityCode\":\"" + order.get("entityCode").getAsString() + "\",\"description\":\"Customer called\"}");
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = StandIn.openOrderFromInbox(shell, order.get("entityCode").getAsString());

        // The pager's adapter is filled after loading, so the test waits for at least one page
        // before jumping to the last one, where this test expects the timeline fragment.
        waitFor(() -> screen.content_frag_pager.getAdapter() != null && screen.content_frag_pager.getAdapter().getCount() > 0);
        // Jumps to the last page without animation so that its fragment gets created.
        screen.content_frag_pager.setCurrentItem(screen.content_frag_pager.getAdapter().getCount() - 1, false);
        // One-element array so the lambda can hand the found fragment out.
        Fragment[] page = new Fragment[1];
        // Searches all attached fragments for the timeline one whose view exists; until both hold,
        // waiting continues.
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof EASearchResultsFragment_template_so && f.getView() != null) page[0] = f;
            return page[0] != null;
        });
        final ListView list = page[0].getView().findViewById(R.id.list_ea_result);
        // the timeline fetches the share targets (hotspots) through the sync service first
        waitFor(() -> {
            // Services the screen has started are run on every poll round, because the list only
            // fills after that work.
            StandIn.runStartedServices();
            return list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        assertEquals("Comments", ((EASearchResultFragment) page[0]).entityActivitySearchFieldsList.get(0).getActivityType());
    }

    @Test
    public void anEmailFromATemplateIsSentAndViewedFromTheTimelineAndOnesWithoutAValidRecipientAreRefused() throws Exception {
        // Opens the e-mail form from the timeline's new-activity sheet.
        EntityActivity screen = newActivity(timeline("dealer1", "dealer1pass"), f -> f.ll_bottom_sheet_email);
        View templates = screen.findViewById(R.id.ll_email_templates);
        // The tap is repeated each round until the screen has started something for a result, so a
        // tap made before the view responds is not counted as a failure.
        waitFor(() -> {
            templates.performClick();
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        // Unlike the peek above, this call takes the request out of the queue.
        ShadowActivity.IntentForResult picking = shadowOf(screen).getNextStartedActivityForResult();
        // The template picker is built from that request; tapping its first row sets its result,
        // which is then delivered back to the e-mail screen.
        EmailTemplatesActivity picker = Robolectric.buildActivity(EmailTemplatesActivity.class, picking.intent).setup().get();
        ListView codes = picker.findViewById(R.id.listview_templates);
        codes.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final EditText subject = screen.findViewById(R.id.edt_activity_email_subject);
        // The chosen template fills the subject after the result arrives, so the test waits for
        // its text "Your service order".
        waitFor(() -> "Your service order".equals(subject.getText().toString()));
        EditText to = screen.findViewById(R.id.edt_activity_email_to);

        // An empty recipient is the first refused case.
        to.setText("");
        // In these tests this icon acts as the send action: each tap checks the form and, if it
        // passes, sends.
        screen.txt_attachment_icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.EMAIL_TO_FAILED), dialogMessage());

        // an address without a full domain is refused the same way
        to.setText("asha.rao@example");
        screen.txt_attachment_icon.performClick();
        StandIn.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.EMAIL_TO_FAILED), dialogMessage());

        // a good address with an empty subject is warned about
        to.setText("customer@example.com");
        subject.setText("");
        screen.txt_attachment_icon.performClick();
        StandIn.settle();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty-subject warning is a toast, not a dialog like the recipient errors.
        assertEquals(screen.getString(R.string.EMAIL_SUBJECT_FAILED), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // and neither is sent
        com.selvimex.domain.MizeResponse sent = StandIn.answer(listener -> com.selvimex.entityactivity.EntityActivityHandler.getInstance()
                .retrieveEntityActivityList(screen, order.get("id").getAsString(), "ServiceOrder", "Email", "", listener, true, 1));
        assertEquals(0, sent.getItems().size());

        // All fields are now valid.
        subject.setText("Visit on Friday");
        // A body with an umlaut and line breaks; the view checked below must show it unchanged.
        String body = "Dear Mr. Müller,\nThe technician comes at 10.\nPlease keep the unit reachable.\nRegards, Service desk";
        ((EditText) screen.findViewById(R.id.edt_activity_email_compose)).setText(body);
        screen.txt_attachment_icon.performClick();
        // The screen finishing is the sign that the send succeeded.
        waitFor(screen::isFinishing);

        // Reopens the timeline, waits for one row and opens that row's view screen.
        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewEmailFragment);
        // Children 1 to 3 of the view form hold the labelled recipient, subject and body.
        assertEquals("To: customer@example.com", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals("Subject: Visit on Friday", ((TextView) shown.getChildAt(2)).getText().toString());
        assertEquals("Body: " + body, ((TextView) shown.getChildAt(3)).getText().toString());
    }

    @Test
    public void anEmailSentFromTheCartKeepsItsCommentAndTheUsersCommentType() throws Exception {
        EntityActivity timeline = timeline("dealer1", "dealer1pass");
        // The sheet is opened by hand here, not through newActivity, so the started intent can get
        // the IS_FROM_CART extra before the screen is built.
        EASearchResultFragment sheet = (EASearchResultFragment) fragment(timeline);
        sheet.fab_add_button.performClick();
        sheet.ll_bottom_sheet_email.performClick();
        // started drains the for-result queue, and the extra is added to the returned intent
        // before the screen is built.
        EntityActivity screen = Robolectric.buildActivity(EntityActivity.class, started(timeline).putExtra("IS_FROM_CART", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edt_activity_email_to)).setText("customer@example.com");
        ((EditText) screen.findViewById(R.id.edt_activity_email_subject)).setText("Parts ordered");
        ((EditText) screen.findViewById(R.id.edt_activity_email_compose)).setText("The parts of your order are on their way.");
        ((EditText) screen.findViewById(R.id.et_activity_email_comments)).setText("Filter on back order");
        // Sends the e-mail together with its comment field.
        screen.txt_attachment_icon.performClick();
        waitFor(screen::isFinishing);

        // The comment is kept inside the stored activity's comments array, not as an activity of
        // its own.
        JsonObject comment = stored(listed(reopened(1)).get(0).getEntityTypeId()).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("Filter on back order", comment.get("comments").getAsString());
        // For dealer1 the stored comment type is expected to be External.
        assertEquals("External", comment.get("commentType").getAsString());
    }

    @Test
    public void aCallIsLoggedFromTheTimelineAndViewed() throws Exception {
        EntityActivity screen = newActivity(timeline("dealer1", "dealer1pass"), f -> f.ll_bottom_sheet_call);
        // The call form's fields sit in the first child of the fragment's root; child 0 is the
        // number.
        ViewGroup fields = (ViewGroup) ((ViewGroup) fragment(screen).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("9820012345");
        // addActivity puts the notes in the second-to-last field and taps the last one to save.
        addActivity(screen, "Customer will be home after 5");

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewCallFragment);
        assertEquals("Number: 9820012345", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals("Notes: Customer will be home after 5", ((TextView) shown.getChildAt(2)).getText().toString());
    }

    @Test
    public void aPickedPictureIsUploadedFromTheTimelineAndSavedAsAnAttachmentActivity() throws Exception {
        // Choosing the attachments row starts a picker for a result straight away, which the next
        // line takes.
        EntityActivity screen = newActivity(timeline("dealer1", "dealer1pass"), f -> f.ll_bottom_sheet_attachments);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // A real 4 by 4 PNG is written to the app's files so the returned Uri points to a
        // decodable image.
        File picture = new File(screen.getFilesDir(), "meter.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back to the screen as the picker's OK result.
        shadowOf(screen).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the tenant's image annotation edits the picture before it is uploaded
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        // The editor is only created, and its result is passed back unchanged, so no edit is made
        // to the picture.
        android.app.Activity editor = org.robolectric.Robolectric.buildActivity(com.xinlan.imageeditlibrary.editimage.EditImageActivity.class, editing.intent).create().get();
        shadowOf(screen).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        final ListView attachments = screen.findViewById(R.id.ea_attachments_list);
        // the picture is uploaded by the attachment upload service
        waitFor(() -> {
            StandIn.runStartedServices();
            // The list has to reach two entries before the save button is tapped.
            return attachments.getAdapter() != null && attachments.getAdapter().getCount() == 2;
        });
        // Saves the uploaded attachments as an activity.
        screen.findViewById(R.id.common_button).performClick();
        waitFor(() -> "Attachments Saved Successfully".equals(dialogMessage()));

        String id = listed(reopened(1)).get(0).getEntityTypeId();
        JsonObject attachment = stored(id).getAsJsonArray("attachments").get(0).getAsJsonObject();
        // The stored name starts with JPEG_ although the picked file was meter.png, so the name is
        // not taken from the picked file.
        assertTrue(attachment.get("name").getAsString().startsWith("JPEG_"));
    }

    @Test
    public void aCompanyUserAssignsAnOrderToAGroupFromItsTimelineAndViewsTheAssignment() throws Exception {
        // company1 is used here, and the assignment runs under that user.
        EntityActivity screen = newActivity(timeline("company1", "company1pass"), f -> f.ll_bottom_sheet_Assign);
        final Spinner groups = screen.findViewById(R.id.et_assignee_no);
        // The group dropdown has to be filled with two entries before a group can be picked.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((Spinner) screen.findViewById(R.id.et_assignee_type)).setSelection(2);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_dd).getVisibility() == View.VISIBLE);
        groups.setSelection(1);
        ((EditText) screen.findViewById(R.id.et_description)).setText("Needs a second visit");
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> "Saved Successfully".equals(dialogMessage()));
        // Confirming the success dialog closes the screen, which the next wait checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        EntityActivity timeline = reopened(1);
        assertEquals("Assign", listed(timeline).get(0).getActivityType());
        assertEquals("Group", stored(listed(timeline).get(0).getEntityTypeId()).get("assigneeType").getAsString());
        ListView list = timeline.findViewById(R.id.list_ea_result);
        // A fresh row view is built for position 0, and a tap on its card starts the view screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_view_results_list_item).performClick();
        EntityActivity view = Robolectric.buildActivity(EntityActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        final TextView assignee = view.findViewById(R.id.ea_assignee_no_value);
        // The assignee's name is filled in after loading, so the test waits for it.
        waitFor(() -> "Field Support".equals(assignee.getText().toString()));
        assertTrue(fragment(view) instanceof EAViewAssignFragment);
        assertEquals("Group", ((TextView) view.findViewById(R.id.ea_assignee_type_value)).getText().toString());
    }

    @Test
    public void theAssigneeIsPickedThroughTheUserAndBusinessEntityLookups() throws Exception {
        EntityActivity screen = newActivity(timeline("company1", "company1pass"), f -> f.ll_bottom_sheet_Assign);
        Spinner type = screen.findViewById(R.id.et_assignee_type);
        EditText assignee = screen.findViewById(R.id.et_assignee_search);
        // Type position 1 shows the user lookup, where searching tech1 picks Tech One.
        type.setSelection(1);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_lookup).getVisibility() == View.VISIBLE);
        assignee.setText("tech1");
        assertEquals("Tech One", pickAssignee(screen));

        // Type position 3 shows the organization row and clears the search text, as the next
        // assertion checks.
        type.setSelection(3);
        waitFor(() -> screen.findViewById(R.id.ll_assignee_orgnzn).getVisibility() == View.VISIBLE);
        assertEquals("", assignee.getText().toString());
        ((Spinner) screen.findViewById(R.id.et_orgzn_type)).setSelection(1);
        assignee.setText("Dealer 100");
        assertEquals("Service Dealer 100", pickAssignee(screen));
        screen.findViewById(R.id.btn_assign).performClick();
        waitFor(() -> "Saved Successfully".equals(dialogMessage()));

        // The picked record shows up three ways: type BusinessEntity, subtype Dealer, and code
        // equal to the picked name.
        JsonObject assigned = stored(listed(reopened(1)).get(0).getEntityTypeId());
        assertEquals("BusinessEntity", assigned.get("assigneeType").getAsString());
        assertEquals("Dealer", assigned.get("assigneeSubType").getAsString());
        assertEquals("Service Dealer 100", assigned.get("assigneeCode").getAsString());
    }

    @Test
    public void aTextWithoutNumberIsRefusedAndASentOneIsViewedFromTheTimeline() throws Exception {
        EntityActivity screen = newActivity(timeline("dealer1", "dealer1pass"), f -> f.ll_bottom_sheet_sms);
        // In the text form, child 0 is the number, child 1 the message and child 2 the send
        // action.
        ViewGroup fields = (ViewGroup) ((ViewGroup) fragment(screen).getView()).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("Technician on the way");
        // Sending without a number shows a dialog, and the screen stays open.
        fields.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter the mobile number", dialogMessage());
        ((EditText) fields.getChildAt(0)).setText("9876543210");
        fields.getChildAt(2).performClick();
        // With a number entered, sending finishes the screen.
        waitFor(screen::isFinishing);

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAViewTextFragment);
        assertEquals("To: 9876543210", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals("Message: Technician on the way", ((TextView) shown.getChildAt(2)).getText().toString());
    }

    @Test
    public void aCommentIsTaggedSharedAndDeletedFromItsRowInTheTimeline() throws Exception {
        // Adds a comment, then reopens the timeline with that one row.
        addActivity(newActivity(timeline("dealer1", "dealer1pass"), f -> f.ll_bottom_sheet_comments), "Parts arrived");
        EntityActivity timeline = reopened(1);
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        String id = listed(timeline).get(0).getEntityTypeId();
        ListView list = timeline.findViewById(R.id.list_ea_result);

        // The row's options menu opens the tag sheet; Service is checked and the dialog's action
        // button confirms.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_hspot_options_menu).performClick();
        fragment.ll_ea_option_tag.performClick();
        participant(fragment, "Service").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        // Waits until the stored activity gains shareDetails.
        waitFor(() -> stored(id).has("shareDetails"));
        assertEquals("Tag", stored(id).getAsJsonArray("shareDetails").get(0).getAsJsonObject().get("action").getAsString());

        // Rows are rebuilt with getView before each tap, so each action starts from a fresh row
        // view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_hspot_options_menu).performClick();
        fragment.ll_ea_option_share.performClick();
        participant(fragment, "Dealer").performClick();
        fragment.et_description.setText("For the dealer");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        // A share is added after the tag, so it is expected at index 1.
        waitFor(() -> stored(id).getAsJsonArray("shareDetails").size() == 2);
        JsonObject share = stored(id).getAsJsonArray("shareDetails").get(1).getAsJsonObject();
        assertEquals("Share", share.get("action").getAsString());
        assertEquals("For the dealer", share.get("comments").getAsString());
        // The shared participant is also recorded as {Dealer} in the activity's
        // participantHotSpots text.
        assertTrue(stored(id).get("participantHotSpots").getAsString().contains("{Dealer}"));

        // Delete asks for confirmation; the positive button carries it out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt_hspot_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion is done once retrieving the id no longer returns a SUCCESS status.
        waitFor(() -> !ServiceManager.getInstance().getNetworkResponse("/entityActivity/retrieve", "GET",
                java.util.Collections.singletonMap("id", id), null).getData().contains("\"SUCCESS\""));
    }

    @Test
    public void aLiveStreamOfTheOrderIsOfferedToJoinFromTheTimeline() throws Exception {
        // Only the card is opened, so the stream can be published before the timeline starts.
        View card = card("dealer1", "dealer1pass");
        // The stream name is built from ServiceOrder, the order id and the current time; the
        // timeline's services must find it and relabel the video button Join Video.
        ServiceManager.getInstance().getNetworkResponse("/live/publish", "GET",
                java.util.Collections.singletonMap("streamName", "ServiceOrder_" + order.get("id").getAsString() + "_" + System.currentTimeMillis()), null);
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline(card));
        waitFor(() -> {
            StandIn.runStartedServices();
            return "Join Video".equals(fragment.txt_bottom_sheet_onvideo.getText().toString());
        });
    }

    @Test
    public void aPrintFromTheOrdersCardIsViewedFromItsTimeline() throws Exception {
        View card = card("dealer1", "dealer1pass");
        String code = order.get("entityCode").getAsString();
        // The card's second footer action prints the order, writing entityCode.pdf into the
        // shell's files.
        card.findViewById(R.id.new_card_footer_action2).performClick();
        File pdf = new File(shell.getFilesDir(), code + ".pdf");
        waitFor(pdf::exists);
        // The timeline opens only after the file exists; its return value is unused because
        // viewFromTimeline reopens it from fromCard.
        timeline(card);

        ViewGroup shown = viewFromTimeline();
        assertTrue(fragment((EntityActivity) shown.getContext()) instanceof EAPrintFragment);
        // The print activity's description names the printed file.
        assertEquals("Description: " + code + ".pdf printed", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    /** The order's timeline as the user opens it: logged in, a new order in the service tile's inbox, its card's Activity action. */
    private EntityActivity timeline(String loginId, String password) throws Exception {
        // card runs first and sets shell and order; the overload below then sets fromCard.
        return timeline(card(loginId, password));
    }

    /** The card of a new order in the service tile's inbox of the user logged in on the shell. */
    private View card(String loginId, String password) throws Exception {
        shell = StandIn.loggedInShell(loginId, password);
        // The order has to be saved before the card is looked up by its entityCode.
        order = StandIn.savedOrder(shell);
        return StandIn.orderCard(shell, order.get("entityCode").getAsString());
    }

    /** The timeline the card's Activity action opens. */
    private EntityActivity timeline(View card) {
        // The first footer action is the Activity action.
        card.findViewById(R.id.new_card_footer_action1).performClick();
        // Kept so reopened can build the timeline again from the same intent.
        fromCard = started(shell);
        return Robolectric.buildActivity(EntityActivity.class, fromCard).setup().get();
    }

    /** The timeline opened again from the order's card, once it lists this many activities. */
    private EntityActivity reopened(int count) throws Exception {
        EntityActivity timeline = Robolectric.buildActivity(EntityActivity.class, fromCard).setup().get();
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        waitFor(() -> {
            StandIn.runStartedServices();
            // The count has to match exactly; more rows than expected keep the wait going just
            // like fewer.
            return list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return timeline;
    }

    /** The activities the timeline lists, newest first. */
    private static java.util.List<com.selvimex.entityactivity.common.EntityActivitySearchFields> listed(EntityActivity timeline) {
        // Reads the model list the fragment keeps behind its rows.
        return ((EASearchResultFragment) fragment(timeline)).entityActivitySearchFieldsList;
    }

    /** Taps the timeline's add button and this row of its new-activity sheet, and gives the screen it opens. */
    private static EntityActivity newActivity(EntityActivity timeline, java.util.function.Function<EASearchResultFragment, View> row) {
        EASearchResultFragment fragment = (EASearchResultFragment) fragment(timeline);
        fragment.fab_add_button.performClick();
        row.apply(fragment).performClick();
        // started also drains the timeline's for-result queue before the new screen is built.
        EntityActivity screen = Robolectric.buildActivity(EntityActivity.class, started(timeline)).setup().get();
        // Drains work the new screen has posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The screen this one started last; a screen started from a fragment is also kept among those
     * started for a result, which are dropped so that the next screen's own requests come first.
     */
    private static Intent started(android.app.Activity from) {
        // Taking the intent also removes it from the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each call removes one pending for-result entry; the loop ends when none remain.
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // dropped
        }
        return intent;
    }

    /** The check box of this participant in the open tag or share sheet. */
    private static View participant(EASearchResultFragment fragment, String name) {
        for (int i = 0; i < fragment.ll_action_items.getChildCount(); i++) {
            // Each row's check box is matched on its exact text.
            TextView box = fragment.ll_action_items.getChildAt(i).findViewById(R.id.chk_box_participant);
            if (name.equals(box.getText().toString()))
                return box;
        }
        // Fails the test when no row carries that name.
        throw new AssertionError("no participant " + name);
    }

    /** Opens the timeline again, taps its only row and returns the form of the screen it opens. */
    private ViewGroup viewFromTimeline() throws Exception {
        // Expects the timeline to hold exactly one activity.
        EntityActivity timeline = reopened(1);
        final ListView list = timeline.findViewById(R.id.list_ea_result);
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_view_results_list_item).performClick();
        EntityActivity view = Robolectric.buildActivity(EntityActivity.class, shadowOf(timeline).getNextStartedActivity()).setup().get();
        final ViewGroup form = (ViewGroup) ((ViewGroup) fragment(view).getView()).getChildAt(0);
        // The form counts as ready once it has more than one child, because its value rows are
        // added after loading.
        waitFor(() -> form.getChildCount() > 1);
        return form;
    }

    /** Taps the assignee search, picks the only record the lookup lists and returns the filled field. */
    private String pickAssignee(EntityActivity screen) throws Exception {
        // The search icon starts the lookup for a result.
        screen.findViewById(R.id.txt_assignee_no_search).performClick();
        ShadowActivity.IntentForResult lookup = shadowOf(screen).getNextStartedActivityForResult();
        LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(LookupSearchResultDisplayActivity.class, lookup.intent).setup().get();
        // The lookup's list is taken as the first child of its content root.
        final ListView rows = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Exactly one match is expected before the row is picked.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // The picker's result is delivered back, filling the search field that is returned.
        shadowOf(screen).receiveResult(lookup.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ((EditText) screen.findViewById(R.id.et_assignee_search)).getText().toString();
    }

    /** The activity as the stand-in holds it. */
    private static JsonObject stored(String id) {
        // Retrieves the activity by id through the service manager and hands the response text to
        // item, whose object the tests read fields from.
        return item(ServiceManager.getInstance().getNetworkResponse("/entityActivity/retrieve", "GET", java.util.Collections.singletonMap("id", id), null).getData());
    }

    /** Fills the last field of the new-activity form and saves it. */
    private void addActivity(EntityActivity screen, String text) throws Exception {
        View form = fragment(screen).getView();
        // The form's fields are in the first child of the fragment root. The second-to-last field
        // takes the text and the last one saves, as in the comment and call forms.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form).getChildAt(0);
        ((EditText) fields.getChildAt(fields.getChildCount() - 2)).setText(text);
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        // The screen finishing marks the save as done.
        waitFor(screen::isFinishing);
    }

    private static Fragment fragment(EntityActivity screen) {
        // Looks up the fragment shown in the screen's content frame; the callers cast it to the
        // type they expect.
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_entity_activity);
    }
}
