/*
 * Drives inspection forms end to end through the app's real activities and fragments, with forms
 * created and read back through StandIn's `/inspectionForm/save` and `/inspectionForm/retrieve`
 * calls. Each test saves a form, logs in through InspectionShell, and opens the form from the
 * queue's first row, the search results or the drawer's bulk checklist screens. It then edits
 * answers through the views that FormFragment registers by alias, and checks both the in-memory
 * form held by MainActivity and the stored form. Screens started for a result are built by hand
 * and their results are handed back with the `answer` helpers. Asynchronous work is awaited with
 * `waitFor`, which polls a condition while advancing the main looper. Static singletons such as
 * ExpandableListFragment, FormDefinitionFragment and MainActivity carry state between steps, so
 * each step re-reads them after the screen it depends on has come up.
 */
package com.selvimex.pdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static com.selvimex.standin.StandIn.fieldOf;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.runStartedServices;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.common.BulkCheckListCustomersFragment;
import com.selvimex.common.BulkCheckListFragment;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.NetworkDetector;
import com.selvimex.common.SyncHelper;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.fragment.DownloadFragment;
import com.selvimex.pdi.fragment.ExpandableListFragment;
import com.selvimex.pdi.fragment.FormDefinitionFragment;
import com.selvimex.pdi.fragment.WorkQueueFragmentMeta;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Inspection forms through the app's own screens against the backend stand-in: from the shell's
 * Inspection tile a chosen form is filled in section by section and submitted, an inspection is
 * found by the queue's search and opened, a picture and a signature are attached to their
 * questions, and a submitted form is approved with the customer's OTP, rating and signature; the drawer's Bulk CheckList approves a customer's checklists at once;
 * a section is saved, changed on the same screen and saved again. (Forms kept for offline use: InspectionOfflineJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionFormJobsTest {

    /**
     * One group Body with one section Paint holding a single text question `paintNotes`, in Draft
     * with errorSeverity 0. Tests derive other forms by replacing the literal `"Draft"` and
     * `"errorSeverity":0,` substrings, so those fragments must stay spelled exactly as they are
     * here.
     */
    private static final String FORM = "{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"errorSeverity\":0,"
            + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9101\"}],"
            + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"intls\":[{\"name\":\"Pre-delivery\"}],\"form\":{\"sectionGroups\":[{"
            + "\"label\":{\"intl\":[{\"name\":\"Body\"}]},\"sections\":[{\"label\":{\"intl\":[{\"name\":\"Paint\"}]},\"fields\":["
            + "{\"id\":1,\"alias\":\"paintNotes\",\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"Paint notes\"}]}}]}]}]}}}}";

    /**
     * Activity built in setUp and registered with MainActivity and InspectionSpecs, which code
     * under test reads through those statics.
     */
    private AppCompatActivity host;

    /**
     * MainActivity, InspectionSpecs and NetworkDetector hold static state shared across tests, so
     * each one is reset to the same host, login, source and Wi-Fi flag before every test.
     */
    @Before
    public void setUp() throws Exception {
        host = StandIn.host(AppCompatActivity.class, "tech1", "tech1pass");
        // The LOGIN_ID preference is written on the host so code that reads the logged-in user
        // from preferences finds it.
        CommonUtilities.getInstance().savePreference(host, "LOGIN_ID", "tech1");
        MainActivity.getMainActivityInstance().setActivity(host);
        InspectionSpecs.activityInstance = host;
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // Code that checks NetworkDetector.isWifi sees the device as on Wi-Fi for the whole test.
        NetworkDetector.isWifi = true;
    }

    /** No tenant config (the approval test's bluestar) and no running tasks are left to the next test. */
    @After
    public void tearDown() throws Exception {
        // The config source is cleared before StandIn.settle, so any work still settling runs
        // without the tenant config.
        com.selvimex.androidutils.brandingmanager.CXBranding.getInstance().setCxCloudConfigSource(null);
        StandIn.settle();
    }

    @Test
    public void aDealerFillsInTheChosenFormSectionBySectionFromTheQueue() throws Exception {
        // Only the formCode is given; the sections the test opens (Paint, Dimensions, Tyres) come
        // from the definition filled in for that code, not from this JSON.
        InspectionForm form = saved("{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9110\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PDI-STD\"}}}");
        // Requires the form just saved to be the queue's first row; openFromQueue asserts its id.
        Intent opened = openFromQueue(form);
        InspectionFormActivity sections = Robolectric.buildActivity(InspectionFormActivity.class, opened).setup().get();
        // getInstance is static and may still hold a fragment from an earlier screen, so the wait
        // also requires that it belongs to this activity and has a view.
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);

        // section Dimensions: once length and width are kept, the section shows and keeps the area computed from them
        ExpandableListFragment.getInstance().openSection(0, 1);
        // Opening a section posts work to the main looper; idling it makes the section's answer
        // views exist before `input` looks them up by alias.
        shadowOf(Looper.getMainLooper()).idle();
        input("length").setText("2");
        input("width").setText("3");
        // Both the on-screen box and FormFragment's alias map must show the computed area: 2 × 3
        // gives "6".
        waitFor(() -> "6".equals(input("area").getText().toString()) && "6".equals(FormFragment.getAliasKeyValueFromMap("area")));
        FormDefinitionFragment page = FormDefinitionFragment.getInstance();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
        // The save result is read from InspectionShell.message, and it must equal the app's
        // save_success string.
        waitFor(() -> sections.getString(R.string.save_success).equals(InspectionShell.message()));

        // the required paint notes of section Paint are empty: submit is refused and the saved form stays a Draft, offering Submit, not Approve
        page.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // Submit is refused while a required answer (paint notes) is empty, even though Dimensions
        // is filled in.
        waitFor(() -> "Validation errors exist. Submit is not allowed. Please review and make changes.".equals(InspectionShell.message()));
        // A fresh menu is inflated through the fragment's own onCreateOptionsMenu, so item
        // visibility reflects the form's current status.
        RoboMenu menu = new RoboMenu(sections);
        FormDefinitionFragment.getInstance().onCreateOptionsMenu(menu, sections.getMenuInflater());
        assertTrue(menu.findItem(R.id.submit).isVisible());
        assertFalse(menu.findItem(R.id.approve).isVisible());
        // Back returns from the section page to the section list, so the next openSection works on
        // the list.
        sections.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // section Tyres: its table lists its rows; a row's cells are entered on the row's page
        ExpandableListFragment.getInstance().openSection(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The table is found by its "TABLE" tag inside the layout FormFragment keeps under the
        // table's alias.
        View table = FormFragment.tableViewLayout.get("tyres").findViewWithTag("TABLE");
        assertTrue(StandIn.texts(table).contains("2 rows"));
        table.performClick();
        // getNext consumes the started intent, so the rows screen is built from exactly what the
        // table tap launched.
        Intent rows = shadowOf(sections).getNextStartedActivityForResult().intent;
        FormTableViewActivity tyres = Robolectric.buildActivity(FormTableViewActivity.class, rows).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        input("position1").setText("Front left");
        input("pressure1").setText("2.4");
        waitFor(() -> "2.4".equals(FormFragment.getAliasKeyValueFromMap("pressure1")) && "Front left".equals(FormFragment.getAliasKeyValueFromMap("position1")));
        // Back on the rows screen sets its result; Robolectric does not deliver it by itself, so
        // the next line hands it to the sections screen.
        tyres.onBackPressed();
        shadowOf(sections).receiveResult(rows, shadowOf(tyres).getResultCode(), shadowOf(tyres).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        sections.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        input("paintNotes").setText("No scratches");
        // Waits until the note reaches MainActivity's in-memory form, which submit then sends.
        waitFor(() -> "No scratches".equals(field(MainActivity.getMainActivityInstance().getInspectionForm())));
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // The stored status turns Pending only once submit has passed validation and been saved;
        // retrieve reads fresh each poll.
        waitFor(() -> "Pending".equals(retrieve(form.getId()).getInspectionStatus()));
        InspectionForm stored = retrieve(form.getId());
        assertEquals("No scratches", field(stored));
        // Group 0, section 1 is Dimensions; its third question (index 2) is the area, stored as
        // "6".
        assertEquals("6", stored.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(1).getFields().get(2).getValue());
        // Group 1, section 0, question 0 is the tyres table; its fieldList[0] is the first row,
        // whose own fields 0 and 1 are position and pressure.
        com.selvimex.domain.form.Field row = stored.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(1).getSections().get(0).getFields().get(0).getFieldList().get(0);
        assertEquals("Front left", row.getFieldList().get(0).getValue());
        assertEquals("2.4", row.getFieldList().get(1).getValue());
    }

    @Test
    public void aPictureAndTheCustomersSignatureAreAttachedToTheirQuestionsAndThePeriodicCheckIsSubmitted() throws Exception {
        InspectionForm form = saved("{\"inspectionType\":\"Periodic\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9120\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PER-CHK\"}}}");
        // A controller is kept, not just the activity, so `answer` can pause, stop and restart the
        // page around each result.
        Intent opened = openFromQueue(form);
        ActivityController<InspectionFormActivity> screen = Robolectric.buildActivity(InspectionFormActivity.class, opened).setup();
        InspectionFormActivity sections = screen.get();
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);
        // section Readings: the required running hours
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Running hours are required by the check, so they are filled in first or the later submit
        // would be refused.
        input("hours").setText("120");
        waitFor(() -> "120".equals(FormFragment.getAliasKeyValueFromMap("hours")));
        sections.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // section Sign-off: a photo and the customer's signature, which the check requires
        ExpandableListFragment.getInstance().openSection(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // A real 4 × 4 PNG is written to the app's files directory, so the picked URI points at a
        // decodable image.
        File picked = new File(sections.getFilesDir(), "unit.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // attachmentLayout.get(0) belongs to the first question of Sign-off, the photo question.
        tap(FormFragment.attachmentLayout.get(0), "Add picture");
        // RESULT_OK with the file URI as data answers the picker that "Add picture" started.
        answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // One child in the first images layout means the picked picture was added to the question.
        waitFor(() -> FormFragment.imagesLayout.get(0).getChildCount() == 1);

        // The "Sign" button sits beside the attachment layout rather than inside it, so the search
        // starts from its parent.
        tap(FormFragment.attachmentLayout.get(0).getParent(), "Sign");
        // Peek leaves the intent in the queue, so the later `answer` call can still take it with
        // getNext.
        ShadowActivity.IntentForResult signing = shadowOf(sections).peekNextStartedActivityForResult();
        MZSignatureActivity pad = Robolectric.buildActivity(MZSignatureActivity.class, signing.intent).setup().get();
        // The clicked view is found by position in the pad's layout (second child of the root,
        // then its second child), so a change in that layout moves the click.
        ViewGroup root = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        answer(screen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // Question 1 of Sign-off is the signature question; its attachments become non-null once
        // the pad's result is handled.
        waitFor(() -> signOff(MainActivity.getMainActivityInstance().getInspectionForm(), 1).getAttachments() != null);

        // the signed question counts as answered: the check is submitted
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor(() -> "Pending".equals(retrieve(form.getId()).getInspectionStatus()));
        InspectionForm stored = retrieve(form.getId());
        // After submit, the photo keeps the picked file's name, and both attachments carry a URL.
        assertEquals("unit.png", signOff(stored, 0).getAttachments().get(0).getName());
        assertNotNull(signOff(stored, 0).getAttachments().get(0).getUrl());
        assertNotNull(signOff(stored, 1).getAttachments().get(0).getUrl());
    }

    /** A table whose displayLabel attribute has no value opens its rows when tapped, with no labels asked for. */
    @Test
    public void aTableWithAnEmptyDisplayLabelOpensItsRows() throws Exception {
        InspectionForm form = saved("{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9141\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"intls\":[{\"name\":\"Pre-delivery\"}],\"form\":{\"sectionGroups\":[{"
                + "\"label\":{\"intl\":[{\"name\":\"Checks\"}]},\"sections\":[{\"label\":{\"intl\":[{\"name\":\"Tyres\"}]},\"fields\":["
                + "{\"id\":8,\"alias\":\"tyres\",\"type\":\"table\",\"label\":{\"intl\":[{\"name\":\"Tyre pressures\"}]},\"value\":\"\","
                + "\"attrs\":[{\"name\":\"tableType\",\"value\":\"blockTable\"},{\"name\":\"displayLabel\"}],"
                + "\"fieldList\":[{\"id\":15,\"alias\":\"tyresRow1\",\"type\":\"row\",\"label\":{\"intl\":[{\"name\":\"Row 1\"}]},\"value\":\"\",\"fieldList\":["
                + "{\"id\":6,\"alias\":\"position1\",\"type\":\"text\",\"label\":{\"intl\":[{\"name\":\"Position\"}]},\"value\":\"\"}]}]}]}]}]}}}}");
        InspectionFormActivity sections = sectionsFromQueue(form);
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FormFragment.tableViewLayout.get("tyres").findViewWithTag("TABLE").performClick();
        Intent rows = shadowOf(sections).getNextStartedActivityForResult().intent;
        assertEquals(FormTableViewActivity.class.getName(), rows.getComponent().getClassName());
        // The default here is true, so the assertion passes only when the extra is present and
        // explicitly false.
        assertFalse(rows.getBooleanExtra("IS_DISPLAY_LABEL", true));
    }

    /** dealer1 logs in, opens the Inspection tile's queue and taps its first row: this form. */
    @Test
    public void anInspectionIsFoundByTheQueuesSearchAndOpensAsItsRowDoes() throws Exception {
        InspectionForm form = saved("{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\",\"equipmentOwner\":{\"code\":\"CUST-ASHA\"},"
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9111\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PDI-STD\"}}}");
        // The search is reached from the Inspection tile's queue, through its global search icon.
        CxCloudActivity shell = InspectionShell.logIn("dealer1", "dealer1pass");
        InspectionShell.openInspections(shell).globalSearchIcon.performClick();
        GlobalSearchResultDisplayActivity search = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class,
                InspectionShell.started(shell, GlobalSearchResultDisplayActivity.class)).setup().get();
        // Searches by the inspection code that the save response assigned.
        ListView found = StandIn.searchResults(search, form.getInspectionCode());
        int row = 0;
        while (java.util.Arrays.stream(((HomeList) found.getAdapter().getItem(row)).getAttributes()).noneMatch(a -> form.getInspectionCode().equals(a.getValue()))) row++;
        // its card names the inspection's owner
        assertTrue(StandIn.texts(found.getAdapter().getView(row, null, found)).contains("Owner: CUST-ASHA"));

        // the found inspection opens its sections, as its row in the queue does
        found.performItemClick(null, row, row);
        Intent opened = StandIn.nextStarted(search);
        // The intent is resolved through the package manager rather than read from its component,
        // so it passes whether it names its target directly or by action.
        assertEquals(InspectionFormActivity.class.getName(), search.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // The `product_id` extra carries the form's numeric id as a string.
        assertEquals(form.getId().toString(), opened.getStringExtra("product_id"));
        InspectionFormActivity sections = Robolectric.buildActivity(InspectionFormActivity.class, opened).setup().get();
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);
        // The sections screen titles itself with the inspection code.
        assertEquals(form.getInspectionCode(), sections.getSupportActionBar().getTitle().toString());
    }

    /**
     * Logs in and opens the Inspection queue, taps row 0, and returns the intent that tap started.
     * The assertion makes the test fail here if row 0 is not the form just saved.
     */
    private static Intent openFromQueue(InspectionForm form) throws Exception {
        CxCloudActivity shell = InspectionShell.logIn("dealer1", "dealer1pass");
        WorkQueueFragmentMeta queue = InspectionShell.openInspections(shell);
        // Item click on row 0, with position and id both 0.
        queue.mzInboxListView.getInboxListView().performItemClick(null, 0, 0);
        Intent opened = InspectionShell.started(shell, InspectionFormActivity.class);
        assertEquals(form.getId().toString(), opened.getStringExtra("product_id"));
        return opened;
    }

    /** The form opened from the queue's first row, its sections listed. */
    private static InspectionFormActivity sectionsFromQueue(InspectionForm form) throws Exception {
        // Builds the sections screen from the queue's first row, then waits until the static list
        // fragment belongs to this activity.
        InspectionFormActivity sections = Robolectric.buildActivity(InspectionFormActivity.class, openFromQueue(form)).setup().get();
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);
        return sections;
    }

    /**
     * dealer1 on Bluestar opens this form from the queue on its first section and taps Approve, which asks the OTP the
     * stand-in sends to the customer's number; verified, the customer's feedback shows.
     */
    private static InspectionFormActivity approvedWithOtp(InspectionForm form) throws Exception {
        // Mirrors openFromQueue, with the tenant switch applied after login and before the queue
        // opens.
        CxCloudActivity shell = InspectionShell.logIn("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        InspectionShell.openInspections(shell).mzInboxListView.getInboxListView().performItemClick(null, 0, 0);
        Intent opened = InspectionShell.started(shell, InspectionFormActivity.class);
        assertEquals(form.getId().toString(), opened.getStringExtra("product_id"));
        InspectionFormActivity sections = Robolectric.buildActivity(InspectionFormActivity.class, opened).setup().get();
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);
        // Approve is taken from the first section's page, so that section is opened before the
        // menu item is selected.
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.approve));
        shadowOf(Looper.getMainLooper()).idle();
        // Approve starts the OTP screen for a result; it is built from that intent and verified
        // through StandIn.
        ShadowActivity.IntentForResult otp = shadowOf(sections).getNextStartedActivityForResult();
        OTPNewActivity verify = Robolectric.buildActivity(OTPNewActivity.class, otp.intent).setup().get();
        StandIn.verifyOtp(verify, "9876505678");
        // RESULT_OK and the OTP screen's own result intent are handed back, after which the
        // feedback dialog is expected to be the latest dialog.
        shadowOf(sections).receiveResult(otp.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return sections;
    }

    /** The question at this position of the periodic check's section Sign-off. */
    private static com.selvimex.domain.form.Field signOff(InspectionForm form, int position) {
        // Group 0, section 2 of the periodic check; in these tests position 0 is the photo
        // question and position 1 is the signature question.
        return form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(2).getFields().get(position);
    }

    /** Taps the view under this one showing just this text. */
    private static void tap(Object under, String text) {
        // findViewsWithText matches text that contains the search string, ignoring case. removeIf
        // then keeps only exact matches, so "Sign" does not also pick up a longer label.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        ((View) under).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !text.equals(((TextView) view).getText().toString()));
        // Exactly one match is required; the text is used as the failure message.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** The screen started for a result from the form page gives this answer; the form page is covered meanwhile. */
    private static void answer(ActivityController<InspectionFormActivity> screen, int resultCode, Intent data) {
        // Idling first lets the tap's startActivityForResult run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The page is paused and stopped before the result arrives and restarted after it, so
        // onActivityResult runs while the page is stopped and before it resumes.
        screen.pause().stop();
        shadowOf(screen.get()).receiveResult(started.intent, resultCode, data);
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A note corrected in the case of its letters alone and saved keeps the corrected note. */
    @Test
    public void aNoteCorrectedInItsCaseAloneIsSaved() throws Exception {
        InspectionForm form = saved("{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9131\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PDI-STD\"}}}");
        InspectionFormActivity sections = sectionsFromQueue(form);
        // section Paint: the notes typed, then their first letter made a capital
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        input("paintNotes").setText("no scratches");
        waitFor(() -> "no scratches".equals(field(MainActivity.getMainActivityInstance().getInspectionForm())));
        input("paintNotes").setText("No scratches");
        // Advances the looper two seconds so any delayed handling of the edit runs before save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
        waitFor(() -> sections.getString(R.string.save_success).equals(InspectionShell.message()));
        // The stored note has the capital, so the case-only change was not dropped.
        assertEquals("No scratches", field(retrieve(form.getId())));
    }

    /** The answer box of the question with this alias on the open section. */
    private static EditText input(String alias) {
        // The answer box is the child at index 1 of the layout FormFragment keeps under the alias;
        // a different layout order would make the cast fail.
        return (EditText) FormFragment.resultLayout.get(alias).getChildAt(1);
    }

    /** A section answered and saved, then changed on the same screen and saved again, holds the second answer. */
    @Test
    public void aSectionIsFilledInAndSaved() throws Exception {
        InspectionForm form = saved("{\"inspectionType\":\"Periodic\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"SN-9121\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PER-CHK\"}}}");
        InspectionFormActivity sections = sectionsFromQueue(form);
        // section Readings: the running hours
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FormDefinitionFragment page = FormDefinitionFragment.getInstance();
        // The same page saves twice without reopening; the second value 160 must replace 150 in
        // the stored form.
        for (String hours : new String[]{"150", "160"}) {
            input("hours").setText(hours);
            // `hours` is the loop variable; each pass gets a new one, so the lambda reads this
            // pass's value.
            waitFor(() -> hours.equals(FormFragment.getAliasKeyValueFromMap("hours")));
            page.onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
            // Save both posts the success message and shows a dialog; its positive button is
            // clicked so the next pass starts with no dialog open.
            waitFor(() -> sections.getString(R.string.save_success).equals(InspectionShell.message()) && ShadowDialog.getLatestDialog().isShowing());
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Group 0, section 0, question 0 is running hours; the stored value must equal this
            // pass's value.
            assertEquals(hours, retrieve(form.getId()).getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(0).getFields().get(0).getValue());
        }
    }

    @Test
    public void aSubmittedFormIsApprovedFromItsPageWithTheCustomersOtpRatingAndSignature() throws Exception {
        // FORM changed from Draft to Pending, so the page offers Approve.
        InspectionForm form = saved(FORM.replace("\"Draft\"", "\"Pending\""));
        InspectionFormActivity sections = approvedWithOtp(form);
        FormDefinitionFragment page = FormDefinitionFragment.getInstance();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.rt_rating_user_fb)).setRating(5);
        feedback.findViewById(R.id.txt_sign_edit_user_fb).performClick();
        // Clicking the signature field starts a screen for a result; its answer carries the
        // signature bytes under `imageBytes` with RESULT_OK.
        answer(sections, new Intent().putExtra("imageBytes", StandIn.signature()));
        // The page's private `inspectionForm` field is read by reflection until the signature is
        // attached to it.
        waitFor(() -> ((InspectionForm) fieldOf(page, "inspectionForm")).getAttachments() != null);
        feedback.findViewById(R.id.btn_save_user_fb).performClick();

        // The stored status turns Approved only after the feedback is saved.
        waitFor(() -> "Approved".equals(retrieve(form.getId()).getInspectionStatus()));
        JsonObject stored = StandIn.stored("/inspectionForm/retrieve?id=" + form.getId());
        // The rating of 5 is stored in extension.extn01Long.
        assertEquals(5, stored.getAsJsonObject("extension").get("extn01Long").getAsInt());
        assertEquals("CustomerSignature", stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());
    }

    /** The customer's feedback closed with its arrow, on a form with a requestor, closes and leaves the form page. */
    @Test
    public void theCustomersFeedbackIsClosedOnAFormWithARequestor() throws Exception {
        // The requestor is inserted right after errorSeverity by string replacement, so the JSON
        // stays valid.
        InspectionFormActivity sections = approvedWithOtp(saved(FORM.replace("\"Draft\"", "\"Pending\"").replace("\"errorSeverity\":0,", "\"errorSeverity\":0,\"requestor\":{\"code\":\"CUST-ASHA\"},")));
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.dialogCloseIcon_user_fb).performClick();
        assertFalse(feedback.isShowing());
        assertFalse(sections.isFinishing());
    }

    @Test
    public void twoChecklistsOfACustomerAreApprovedAtOnceWithARatingAndASignature() throws Exception {
        // A fresh owner code per run keeps this customer's row and checklists apart from anything
        // else already stored.
        String owner = "OWN-" + System.nanoTime();
        // The three checklists are identical; each gets its own id and inspection code on save.
        String checklist = "{\"inspectionType\":\"Checklist\",\"inspectionStatus\":\"Submitted\",\"equipmentOwner\":{\"code\":\"" + owner + "\",\"businessEntity\":{\"name\":\"Ann Buyer\"}}}";
        InspectionForm first = saved(checklist);
        InspectionForm second = saved(checklist);
        InspectionForm third = saved(checklist);
        // This test logs in as the technician account, not the dealer used elsewhere.
        CxCloudActivity shell = InspectionShell.logIn("tech1", "tech1pass");
        // the drawer's Bulk CheckList lists the customers with checklists to approve
        NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
        // Opens every profile item whose source is `sb_bulk_checklist` through the drawer helper,
        // as tapping it would.
        for (NavMenu item : drawer.navObj.getProfile())
            if ("sb_bulk_checklist".equals(item.getItemSrc()))
                drawer.openItem(item);
        // Each poll runs started services, since the customer list is loaded through them.
        waitFor(() -> {
            runStartedServices();
            return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BulkCheckListCustomersFragment;
        });
        BulkCheckListCustomersFragment customers = (BulkCheckListCustomersFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A one-element array lets the lambda record the matching row; a later match overwrites an
        // earlier one.
        int[] row = {-1};
        waitFor(() -> {
            runStartedServices();
            // Guards against the list view and its data not existing yet; until the owner's row is
            // found, row[0] stays -1 and polling continues.
            for (int i = 0; customers.mzInboxListView != null && customers.mzInboxListView.inboxHomeList != null && i < customers.mzInboxListView.inboxHomeList.size(); i++)
                if (owner.equals(customers.getValueFromList(customers.mzInboxListView.inboxHomeList.get(i), "master_EquipmentOwner_OwnerCode")))
                    row[0] = i;
            return row[0] >= 0;
        });
        // the customer's row names the customer, not one of the checklists
        ListView rows = customers.mzInboxListView.getInboxListView();
        java.util.List<String> card = StandIn.texts(rows.getAdapter().getView(row[0], null, rows));
        // The failure message is the whole card text.
        assertTrue(card.toString(), card.contains("Customer: Ann Buyer") && card.contains("Customer Code: " + owner));
        // The customer's card must not show the first or second checklist's code.
        assertFalse(card.toString(), card.contains(first.getInspectionCode()) || card.contains(second.getInspectionCode()));
        rows.performItemClick(null, row[0], row[0]);
        waitFor(() -> {
            runStartedServices();
            return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BulkCheckListFragment;
        });
        BulkCheckListFragment checklists = (BulkCheckListFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The customer's list must hold exactly the three checklists saved for this owner.
        waitFor(() -> checklists.mzInboxListView != null && checklists.mzInboxListView.inboxHomeList != null
                && checklists.mzInboxListView.inboxHomeList.size() == 3);
        ListView list = checklists.mzInboxListView.getInboxListView();
        // Ticks every row except the third checklist's by clicking the view with that id in each
        // row; rows are matched by inspection code, not position.
        for (int i = 0; i < 3; i++)
            if (!third.getInspectionCode().equals(checklists.getValueFromList(checklists.mzInboxListView.inboxHomeList.get(i), "master_InspectionCode")))
                list.getAdapter().getView(i, null, list).findViewById(1234).performClick();
        // The two ticked checklists are approved with rating 4 and a signature, without trying an
        // unsigned save first.
        approveTicked(shell, checklists, false);

        for (InspectionForm form : new InspectionForm[]{first, second}) {
            JsonObject stored = StandIn.stored("/inspectionForm/retrieve?id=" + form.getId());
            assertEquals("Approved", stored.get("inspectionStatus").getAsString());
            // Each approved checklist stores the rating of 4 given in approveTicked.
            assertEquals(4, stored.getAsJsonObject("extension").get("extn01Long").getAsInt());
            assertEquals("CustomerSignature", stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());
        }
        // after OK the customer's list holds only the checklist still to approve, and it is approved in turn
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The reloaded list must hold only the third checklist.
        waitFor(() -> {
            runStartedServices();
            return checklists.mzInboxListView.inboxHomeList.size() == 1
                    && third.getInspectionCode().equals(checklists.getValueFromList(checklists.mzInboxListView.inboxHomeList.get(0), "master_InspectionCode"));
        });
        // The third checklist is now row 0, so it is ticked there.
        list.getAdapter().getView(0, null, list).findViewById(1234).performClick();
        // 5 stars given, then the feedback dialog closed with its arrow: the next approval is asked for its own rating
        checklists.onOptionsItemSelected(new RoboMenuItem(R.id.bulk_checklist_approve));
        answer(shell, new Intent().putExtra("MOBILE_NUMBER", "9000000001"));
        Dialog closed = ShadowDialog.getLatestDialog();
        ((RatingBar) closed.findViewById(R.id.rt_rating_user_fb)).setRating(5);
        closed.findViewById(R.id.dialogCloseIcon_user_fb).performClick();
        assertFalse(closed.isShowing());
        // With unsignedFirst set, the refused Complete must report a missing rating, which shows
        // the 5 stars given before closing were not carried over.
        approveTicked(shell, checklists, true);
        JsonObject stored = StandIn.stored("/inspectionForm/retrieve?id=" + third.getId());
        assertEquals("Approved", stored.get("inspectionStatus").getAsString());
        // The third checklist stores 4, not the 5 given to the closed dialog.
        assertEquals(4, stored.getAsJsonObject("extension").get("extn01Long").getAsInt());
        // it carries its own signature only, not the first approval's as well
        assertEquals(1, stored.getAsJsonArray("attachments").size());
        assertNotEquals(StandIn.stored("/inspectionForm/retrieve?id=" + first.getId()).getAsJsonArray("attachments").get(0).getAsJsonObject().get("url"),
                stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("url"));
    }

    /** The customer approves the ticked checklists: OTP, the name, a rating of 4 and a signature (first tapping Complete unrated and unsigned, which is refused, when asked). */
    private static void approveTicked(CxCloudActivity shell, BulkCheckListFragment checklists, boolean unsignedFirst) throws Exception {
        checklists.onOptionsItemSelected(new RoboMenuItem(R.id.bulk_checklist_approve));
        // The OTP step is answered with a `MOBILE_NUMBER` extra and RESULT_OK, after which the
        // feedback dialog is the latest dialog.
        answer(shell, new Intent().putExtra("MOBILE_NUMBER", "9000000001"));
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.et_employeeName_value_user_fb)).setText("Ann Buyer");
        if (unsignedFirst) {
            feedback.findViewById(R.id.btn_save_user_fb).performClick();
            // The refusal lists its reasons on separate lines, in this order.
            assertEquals("Rating is required\nPlease enter Customer Signature\nPlease enter Customer remarks", StandIn.dialogMessage());
            // Dismisses the refusal so the same feedback dialog can be completed.
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ((RatingBar) feedback.findViewById(R.id.rt_rating_user_fb)).setRating(4);
        feedback.findViewById(R.id.txt_sign_edit_user_fb).performClick();
        answer(shell, new Intent().putExtra("imageBytes", StandIn.signature()));
        // Waits until the fragment's private serviceEntity, read by reflection, holds a signature
        // attachment, so Complete sees it.
        waitFor(() -> CommonUtilities.getInstance().isSignatureAttached(((ServiceEntity) fieldOf(checklists, "serviceEntity")).getAttachments()));
        feedback.findViewById(R.id.btn_save_user_fb).performClick();
        // Running started services sends the approval, so callers can read the stored forms right
        // after.
        runStartedServices();
    }

    /** Gives the screen started for a result this answer. */
    private static void answer(Activity screen, Intent data) {
        // Idling first lets the click's startActivityForResult run; unlike the controller version,
        // the screen stays resumed and the result is always RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static InspectionForm saved(String json) {
        // The posted JSON has no id or inspection code; the form returned comes from the save
        // response via StandIn.item, so it carries the assigned id and code.
        return new Gson().fromJson(item(StandIn.send("/inspectionForm/save", json)), InspectionForm.class);
    }

    private static InspectionForm retrieve(Long id) {
        // Reads the stored form on each call, so polling on it sees later saves.
        return new Gson().fromJson(StandIn.stored("/inspectionForm/retrieve?id=" + id), InspectionForm.class);
    }

    private static String field(InspectionForm form) {
        // First question of the first section of the first group: paint notes in FORM and in the
        // forms with code PDI-STD.
        return form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(0).getFields().get(0).getValue();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 800 polls, each sleeping 50 ms of real time and then advancing the main looper
        // by 50 ms, so up to about 40 seconds of each.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so the test fails unless it holds
        // now, even if the loop ran out.
        assertEquals(true, condition.getAsBoolean());
    }
}
