/*
 * Drives the inspection screens end to end under Robolectric, against a backend the tests reach
 * through StandIn, signed in as dealer1. setUp builds a host activity and points the static
 * MainActivity and InspectionSpecs singletons at it. The screens and the tests share that global
 * state, so each test sets static flags such as InspConstants.IS_IT_NEW_INSPECTION before it
 * builds a screen. A test acts through menu items and clicks, then polls with waitFor until the
 * background work lands. It then reads the record back from the backend with retrieve, so its
 * checks cover what was stored and not only what the screen shows.
 */
package com.selvimex.pdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.dialogMessage;
import static com.selvimex.standin.StandIn.fieldOf;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.common.InspConstants;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.entityactivity.fragments.EASearchResultsFragment_template_so;
import com.selvimex.pdi.activity.InspectionCopyActivity;
import com.selvimex.pdi.activity.InspectionNewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.WorkQueueFragmentMeta;
import com.selvimex.pdi.meta.activity.InspectionEditActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A new inspection through its summary screen against the backend stand-in (a saved one's record
 * screen shows its timeline in its Activity section): sections are filled
 * in and the inspection is saved (and opened again in edit mode); a saved one is copied and the
 * copy, with pictures added to its attachments (one edited first), is saved as another inspection.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionNewJobsTest {

    /**
     * Context for every test in this class; setUp replaces it before each test, and the static
     * singletons below are pointed at it.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // StandIn.host gives an activity whose session belongs to the dealer1 user. The static
        // setters that follow need this instance, so it is built first.
        host = StandIn.host(AppCompatActivity.class, "dealer1", "dealer1pass");
        // Set before any screen is built, because the tests later read the current InspectionForm
        // from this shared MainActivity instance.
        MainActivity.getMainActivityInstance().setActivity(host);
        InspectionSpecs.activityInstance = host;
        // All tests in this class work with SB_INSPECTION forms, and the screens read the source
        // from this shared field.
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
    }

    /** The role features a test switched on are not left to the next test. */
    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
        AccessControlManager.rolePreferences = null;
    }

    @Test
    public void aNewInspectionIsFilledInAndSaved() throws Exception {
        // The flag is static and is not reset by this class. It must be set before buildActivity
        // so that the screen is built for a new inspection.
        InspConstants.IS_IT_NEW_INSPECTION = true;
        InspectionNewActivity screen = Robolectric.buildActivity(InspectionNewActivity.class).setup().get();

        // section(screen, n, key) opens the summary section at list position n and returns the
        // EditText tagged with key. Here position 1 holds the type, 2 the equipment and 5 the
        // comments.
        section(screen, 1, "inspectionType").setText("Pre-delivery");
        section(screen, 2, "equipmentSerial").setText("SN-9301");
        EditText comment = section(screen, 5, "comments");
        comment.setText("Scratch on the left door");
        // The comment's parent layout ends with the control that adds the typed text to the form's
        // comment list. That list is checked below as element 0 of the stored "comments" array.
        LinearLayout page = (LinearLayout) comment.getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
        // Save goes through the backend, so the form's id stays null until the answer arrives;
        // waitFor polls the id for that reason.
        shadowOf(screen).clickMenuItem(R.id.insp_saveItem);
        waitFor(() -> MainActivity.getMainActivityInstance().getInspectionForm().getId() != null);

        InspectionForm saved = MainActivity.getMainActivityInstance().getInspectionForm();
        assertTrue(saved.getInspectionCode().startsWith("INS-"));
        // After a successful save the screen switches to edit mode and starts itself again,
        // passing the new id as the "product_id" extra.
        assertTrue(InspConstants.IS_IT_IN_EDIT_MODE);
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        assertEquals(InspectionNewActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(saved.getId().toString(), reopened.getStringExtra("product_id"));
        // Values are nested in the stored JSON: the serial is
        // inspectionEquipments[0].equipmentSerial and the comment is comments[0].comments.
        JsonObject stored = retrieve(saved.getId());
        assertEquals("Pre-delivery", stored.get("inspectionType").getAsString());
        assertEquals("SN-9301", stored.getAsJsonArray("inspectionEquipments").get(0).getAsJsonObject().get("equipmentSerial").getAsString());
        assertEquals("Scratch on the left door", stored.getAsJsonArray("comments").get(0).getAsJsonObject().get("comments").getAsString());
    }

    @Test
    public void aDealerCreatesAnInspectionFromTheQueueChoosesAFormAndInspectsIt() throws Exception {
        // Unlike the test above, this one starts from the app's shell and the Inspection work
        // queue, as a dealer would.
        CxCloudActivity shell = InspectionShell.logIn("dealer1", "dealer1pass");
        WorkQueueFragmentMeta queue = InspectionShell.openInspections(shell);
        // The queue's floating button starts a new inspection. started() returns the intent the
        // shell fired, and the screen is then built by hand from it, because Robolectric does not
        // launch activities from intents.
        queue.getView().findViewById(R.id.fab).performClick();
        Intent opened = InspectionShell.started(shell, InspectionEditActivity.class);
        InspectionShell.leave();
        assertTrue(opened.getBooleanExtra("IS_NEW", false));
        InspectionEditActivity screen = Robolectric.buildActivity(InspectionEditActivity.class, opened).setup().visible().get();

        // the summary shows its sections; the form is chosen among the forms the stand-in offers
        Spinner forms = StandIn.firstView(screen.getWindow().getDecorView(), Spinner.class);
        // The spinner is filled asynchronously, so the test waits for all three entries before it
        // reads entry 1 and selects it.
        waitFor(() -> forms.getAdapter() != null && forms.getAdapter().getCount() == 3);
        assertEquals("Pre-delivery inspection", forms.getAdapter().getItem(1));
        forms.setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before Inspect reads
        // the chosen form.
        shadowOf(Looper.getMainLooper()).idle();
        // Inspect saves the new inspection with the chosen form. The saved JSON lands in
        // MZDataController's domain-object string, which gains an "id" only once the backend has
        // answered.
        shadowOf(screen).clickMenuItem(R.id.insp_inspectItem);

        waitFor(() -> JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject().has("id"));
        JsonObject saved = JsonParser.parseString(MZDataController.getInstance().getDomObjJSonString()).getAsJsonObject();
        // The confirmation reads the generated inspection code followed by " Saved successfully".
        assertEquals(saved.get("inspectionCode").getAsString() + " Saved successfully", InspectionShell.message());
        JsonObject stored = retrieve(saved.get("id").getAsLong());
        assertEquals("Draft", stored.get("inspectionStatus").getAsString());
        // The test never enters the requestor, so code DLR100 is filled from the signed-in
        // dealer's session.
        assertEquals("DLR100", stored.getAsJsonObject("requestor").get("code").getAsString());
        JsonObject definition = stored.getAsJsonObject("formInstance").getAsJsonObject("formDefinition");
        // PDI-STD is the form code behind spinner entry 1, which shows that the selection reached
        // the stored formInstance.
        assertEquals("PDI-STD", definition.get("formCode").getAsString());
        // Ok shows the saved summary again; its print opens the inspection's PDF
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing Ok starts the summary again; the intent it fires is used to build the saved
        // screen.
        InspectionEditActivity savedScreen = Robolectric.buildActivity(InspectionEditActivity.class, InspectionShell.started(screen, InspectionEditActivity.class)).setup().visible().get();
        shadowOf(savedScreen).clickMenuItem(R.id.insp_printPdf);
        // Printing is asynchronous. The lambda peeks without consuming the started intent until an
        // ACTION_VIEW shows up, and getNextStartedActivity then takes that same intent to check
        // that its path ends in .pdf.
        waitFor(() -> {
            Intent next = shadowOf(savedScreen).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertTrue(shadowOf(savedScreen).getNextStartedActivity().getData().getPath().endsWith(".pdf"));

        // its Activity section shows the inspection's timeline
        StandIn.send("/entityActivity/save", "{\"type\":\"Comments\",\"entityType\":\"InspectionForm\",\"entityId\":" + saved.get("id").getAsString()
                + ",\"entityCode\":\"" + saved.get("inspectionCode").getAsString() + "\",\"description\":\"Checked on site\"}");
        // The pager gains pages once the inspection is saved. The Activity page is the last one,
        // so the test waits for more than two pages and then jumps to the last.
        waitFor(() -> savedScreen.content_frag_pager.getAdapter() != null && savedScreen.content_frag_pager.getAdapter().getCount() > 2);
        savedScreen.content_frag_pager.setCurrentItem(savedScreen.content_frag_pager.getAdapter().getCount() - 1, false);
        // A one-element array lets the lambda hand the found fragment out, because variables a
        // lambda captures must be effectively final.
        Fragment[] activity = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : savedScreen.getSupportFragmentManager().getFragments())
                if (f instanceof EASearchResultsFragment_template_so && f.getView() != null) activity[0] = f;
            return activity[0] != null;
        });
        ListView timeline = activity[0].getView().findViewById(R.id.list_ea_result);
        waitFor(() -> {
            // Services the screen started do not run on their own under Robolectric.
            // runStartedServices is called on each poll so that services started later also run.
            runStartedServices();
            return timeline.getAdapter() != null && timeline.getAdapter().getCount() == 1;
        });

        // back in the queue, the new inspection is listed first
        savedScreen.finish();
        // comeBack returns to the shell, whose queue reloads. The poll compares the first row's
        // master_InspectionCode with the saved code until the new inspection is on top.
        InspectionShell.comeBack();
        waitFor(() -> saved.get("inspectionCode").getAsString().equals(queue.getValueFromList(queue.mzInboxListView.inboxHomeList.get(0), "master_InspectionCode")));
        // definition was captured from the stored record earlier; its first section group must be
        // labelled "Body" in the first intl entry.
        assertEquals("Body", definition.getAsJsonObject("form").getAsJsonArray("sectionGroups").get(0).getAsJsonObject()
                .getAsJsonObject("label").getAsJsonArray("intl").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void offlineANewInspectionNeedsATypeAndAForm() {
        // A null active network makes the device offline for the screen.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InspConstants.IS_IT_NEW_INSPECTION = true;
        InspectionNewActivity screen = Robolectric.buildActivity(InspectionNewActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.insp_saveItem);

        // Validation lists each missing choice on its own line ending in \n, shows the list in a
        // dialog and saves nothing, so the id stays null.
        assertEquals("Please Select InspectionType\nPlease Select a Form\n", dialogMessage());
        assertNull(MainActivity.getMainActivityInstance().getInspectionForm().getId());
    }

    @Test
    public void aSavedInspectionIsCopiedIntoANewOne() throws Exception {
        // A Submitted Periodic inspection is created directly on the backend, so there is a saved
        // record to copy.
        String body = "{\"inspectionType\":\"Periodic\",\"inspectionStatus\":\"Submitted\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-300\",\"equipmentSerial\":\"SN-9302\"}]}";
        // item() takes the record out of the save response, and Gson maps that JSON onto
        // InspectionForm.
        JsonObject original = item(StandIn.send("/inspectionForm/save", body));
        InspectionForm form = new Gson().fromJson(original, InspectionForm.class);
        // The shared instance holds the original until copy mode replaces it with the draft
        // checked below.
        MainActivity.getMainActivityInstance().setInspectionForm(form);

        InspectionActionHandler.getInstance().openInCopyMode(form);
        // openInCopyMode starts the copy screen from the host, so its intent is taken from the
        // host's shadow.
        Intent copy = shadowOf(host).getNextStartedActivity();
        InspectionCopyActivity screen = Robolectric.buildActivity(InspectionCopyActivity.class, copy).setup().get();
        // The copy is a new Draft with no id that keeps the original's equipment (SN-9302 shows in
        // section 2).
        InspectionForm draft = MainActivity.getMainActivityInstance().getInspectionForm();
        assertNull(draft.getId());
        assertEquals("Draft", draft.getInspectionStatus());
        assertEquals("SN-9302", section(screen, 2, "equipmentSerial").getText().toString());

        // a picture the host hands back is uploaded into the copy's attachments and listed there
        Fragment attachments = shownSection(screen, 6);
        attachments.getView().findViewById(R.id.ea_fab_attachment).performClick();
        // The attachment button starts a chooser for a result; its intent is kept so the picked
        // picture can be returned to that same request.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // A real 4x4 PNG is written to the app's files directory, so the Uri handed back points at
        // a file that can be read and uploaded.
        File picture = new File(screen.getFilesDir(), "dent.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // with the tenant's image annotation on, a picked picture is edited before it is uploaded
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // With annotation on, handing back the pick starts EditImageActivity for a result instead
        // of uploading at once.
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EditImageActivity.class.getName(), editing.intent.getComponent().getClassName());
        // The editor is only created, and its result code and intent are passed back unchanged, as
        // if the user had accepted the image as it was.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, editing.intent).create().get();
        shadowOf(screen).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The list is read from the attachments fragment, whose adapter shows a row once the
        // upload has finished.
        ListView listed = attachments.getView().findViewById(R.id.ea_attachments_list);
        // the picture is uploaded by the attachment upload service
        waitFor(() -> {
            runStartedServices();
            return listed.getAdapter() != null && listed.getAdapter().getCount() == 1;
        });

        // Saving the copy creates a new record. The same id poll as in the first test waits for
        // it.
        shadowOf(screen).clickMenuItem(R.id.insp_saveItem);
        waitFor(() -> MainActivity.getMainActivityInstance().getInspectionForm().getId() != null);
        InspectionForm saved = MainActivity.getMainActivityInstance().getInspectionForm();
        // A different id shows that the copy did not overwrite the original; the original's status
        // is also checked below to be still Submitted.
        assertNotEquals(original.get("id").getAsLong(), saved.getId().longValue());
        assertEquals("Periodic", retrieve(saved.getId()).get("inspectionType").getAsString());
        assertEquals("Submitted", retrieve(original.get("id").getAsLong()).get("inspectionStatus").getAsString());
        assertEquals(1, retrieve(saved.getId()).getAsJsonArray("attachments").size());
        JsonObject attached = retrieve(saved.getId()).getAsJsonArray("attachments").get(0).getAsJsonObject();
        // The stored attachment's name is generated with a JPEG_ prefix rather than taken from
        // dent.png, and its type ties it to InspectionForm.
        assertTrue(attached.get("name").getAsString().startsWith("JPEG_"));
        assertEquals("InspectionForm", attached.get("type").getAsString());
    }

    @Test
    public void aSubmittedInspectionIsApprovedAndMadeIntoAServiceOrderAQuoteAndAClaim() throws Exception {
        String body = "{\"inspectionType\":\"Periodic\",\"inspectionStatus\":\"Submitted\",\"formCategory\":\"InspectionForm\","
                + "\"inspectionEquipments\":[{\"equipmentModel\":\"TX-300\",\"equipmentSerial\":\"SN-9303\"}]}";
        JsonObject original = item(StandIn.send("/inspectionForm/save", body));
        long id = original.get("id").getAsLong();
        // The summary screen takes the record to show from MZDataController's domain-object
        // string, so the new record is put there first.
        MZDataController.getInstance().setDomObjJSonString(original.toString());
        // no tenant config: the bluestar tenant (left by earlier tests) approves through OTP instead
        CXBranding.getInstance().setCxCloudConfigSource(null);
        // no summary fragment of an earlier screen to refresh after the save
        NavigationHandler.getInstance().setCurrentFragment(null);
        // The summary definition and branding have to be downloaded before the screen is built
        // from the template below.
        loadSummaryDefinition();
        // TEMPLATE_JSON_OBJ carries the summary layout read from the
        // inspection_summary_domain.json asset.
        Intent open = new Intent(host, InspectionEditActivity.class).putExtra("MODE", 3)
                .putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets(host, "inspection_summary_domain.json"));
        InspectionEditActivity screen = Robolectric.buildActivity(InspectionEditActivity.class, open).setup().get();

        shadowOf(screen).clickMenuItem(R.id.insp_approve);
        // Approval is checked on the backend record and polled until its status reads Approved.
        waitFor(() -> "Approved".equals(retrieve(id).get("inspectionStatus").getAsString()));
        // the approved inspection becomes a service order, a quote and a claim, each a Draft linked to it
        int[] actions = {R.id.insp_createSO, R.id.insp_createQuote, R.id.insp_createClaim};
        String[][] made = {{"ServiceOrder", "/serviceorder/retrieve"}, {"ServiceQuote", "/servicequote/retrieve"}, {"Claim", "/claim/retrieve"}};
        for (int i = 0; i < actions.length; i++) {
            String[] conversion = made[i];
            shadowOf(screen).clickMenuItem(actions[i]);
            JsonObject[] link = new JsonObject[1];
            // The assignment inside the lambda stores the link found, so it can be used after the
            // wait. Each poll retrieves the inspection again, since the link appears only once the
            // conversion is saved.
            waitFor(() -> (link[0] = linkTo(retrieve(id), conversion[0])) != null);
            // The created record is fetched by the link's entityId. The assert's message is the
            // type name, so a failure names the conversion that went wrong.
            String created = ServiceManager.getInstance().getNetworkResponse(conversion[1], "GET",
                    java.util.Collections.singletonMap("id", link[0].get("entityId").getAsString()), null).getData();
            assertEquals(conversion[0], "Draft", item(created).get("entityStatus").getAsString());
        }
    }

    /** The inspection's link to a record of this type made from it, null when none. */
    private static JsonObject linkTo(JsonObject inspection, String entityType) {
        // With no entityRelationList the method returns null. Otherwise it returns the first link
        // whose entityType matches and ignores any later ones.
        if (inspection.has("entityRelationList"))
            for (com.google.gson.JsonElement link : inspection.getAsJsonArray("entityRelationList"))
                if (entityType.equals(link.getAsJsonObject().get("entityType").getAsString()))
                    return link.getAsJsonObject();
        return null;
    }

    @Test
    public void aDealerPagesThroughANewInspectionSavesSubmitsAndApprovesItWithTheCustomersOtpAndFeedback() throws Exception {
        CxCloudActivity shell = InspectionShell.logIn("dealer1", "dealer1pass");
        // StandIn.blueStar sets the tenant whose Approve asks for the customer's OTP and feedback,
        // which the later steps depend on.
        StandIn.blueStar(shell);
        WorkQueueFragmentMeta queue = InspectionShell.openInspections(shell);
        queue.getView().findViewById(R.id.fab).performClick();
        Intent opened = InspectionShell.started(shell, InspectionEditActivity.class);
        InspectionShell.leave();
        InspectionEditActivity screen = Robolectric.buildActivity(InspectionEditActivity.class, opened).setup().visible().get();

        // Next pages through the new inspection's summary to its last page (no Activity page before it is saved)
        while (screen.getCurSelectedItem() < screen.content_frag_pager.getAdapter().getCount() - 1) {
            int page = screen.getCurSelectedItem();
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f.getArguments() != null && f.getArguments().getInt("SECTION_INDEX", -1) == page && f.getView() != null)
                    f.getView().findViewById(R.id.next_section_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page + 1, screen.getCurSelectedItem());
        }
        // tapShown taps the Save item the summary shows, and reopened() then waits for the save
        // message and returns the summary started again.
        StandIn.tapShown(screen, R.id.saveItem);
        InspectionEditActivity draft = reopened(screen, " Saved successfully");
        // The saved id is read from the screen's private inspectionForm field through fieldOf.
        long id = ((InspectionForm) fieldOf(draft, "inspectionForm")).getId();
        // a Draft is submitted, not approved
        assertFalse(StandIn.optionsMenu(draft).findItem(R.id.approve).isVisible());
        StandIn.tapShown(draft, R.id.submit);
        InspectionEditActivity submitted = reopened(draft, " Submitted successfully");

        // Approve asks the OTP the stand-in sends to the customer's number, then the customer's feedback
        StandIn.tapShown(submitted, R.id.approve);
        // Approve starts the OTP screen for a result, with the inspection's id passed as the
        // "entityId" extra.
        Intent otp = shadowOf(submitted).getNextStartedActivityForResult().intent;
        assertEquals(id, otp.getLongExtra("entityId", 0));
        OTPNewActivity verify = Robolectric.buildActivity(OTPNewActivity.class, otp).setup().get();
        // verifyOtp enters the code sent to that customer number, and the OTP screen's result is
        // handed back to the summary.
        StandIn.verifyOtp(verify, "9876505678");
        shadowOf(submitted).receiveResult(otp, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        // After OTP the summary shows a feedback dialog. The rating is stored as extn01Long and
        // the remarks as extn09Code, as the asserts below check.
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.rt_rating_user_fb)).setRating(5);
        ((EditText) feedback.findViewById(R.id.et_remarks)).setText("Checked with me");
        // The signature control starts a pad for a result. Its answer is given directly as
        // "imageBytes", and the upload fills the form's attachments, which the test waits for
        // before it saves the feedback.
        feedback.findViewById(R.id.txt_sign_edit_user_fb).performClick();
        shadowOf(submitted).receiveResult(shadowOf(submitted).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("imageBytes", StandIn.signature()));
        waitFor(() -> ((InspectionForm) fieldOf(submitted, "inspectionForm")).getAttachments() != null);
        feedback.findViewById(R.id.btn_save_user_fb).performClick();
        waitFor(() -> "Approved".equals(retrieve(id).get("inspectionStatus").getAsString()));

        JsonObject stored = retrieve(id);
        assertEquals(5, stored.getAsJsonObject("extension").get("extn01Long").getAsInt());
        assertEquals("Checked with me", stored.getAsJsonObject("extension").get("extn09Code").getAsString());
        // The customer number is stored on the requestor's extension with the +91 prefix added.
        assertEquals("+919876505678", stored.getAsJsonObject("requestor").getAsJsonObject("extension").get("extn03Value").getAsString());
        assertEquals("CustomerSignature", stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("type").getAsString());
    }

    /** Waits for the summary's message ending so, taps its Ok and gives the summary it opens again. */
    private static InspectionEditActivity reopened(InspectionEditActivity screen, String message) throws Exception {
        // The wait matches only the end of the message, because the start holds the inspection
        // code, which is not known in advance.
        waitFor(() -> InspectionShell.message().endsWith(message));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing Ok starts the summary again, and the intent it fires is turned into a new
        // visible screen for the next step.
        return Robolectric.buildActivity(InspectionEditActivity.class, InspectionShell.started(screen, InspectionEditActivity.class)).setup().visible().get();
    }

    /** Downloads the inspection summary definition and branding the way the work queue's New does. */
    private void loadSummaryDefinition() throws Exception {
        // Written by the listener on completion, so waitFor can see whether the download
        // succeeded.
        boolean[] loaded = {false};
        InspectionSpecs.getInstance().downloadRequiredMetaData(host, new Bundle(), new DownloadListener() {
            public void onDownloadStarted() {
            }

            public void onDownloadProgress(Integer progress) {
            }

            // Returning false here is all the test needs; only the success flag is used.
            public boolean onDownloadCompleted(boolean isSuccess, Object data) {
                loaded[0] = isSuccess;
                return false;
            }
        });
        // The download runs in a started service, which has to be run by hand before the flag can
        // turn true.
        runStartedServices();
        waitFor(() -> loaded[0]);
    }

    /** Opens the summary section at this position and gives its field with this key. */
    private static EditText section(InspectionNewActivity screen, int position, String fieldKey) {
        // Each field view is tagged with its field key, so findViewWithTag picks out the field,
        // which is cast to EditText.
        return (EditText) shownSection(screen, position).getView().findViewWithTag(fieldKey);
    }

    /** Opens the summary section at this position and gives the fragment it shows. */
    private static Fragment shownSection(InspectionNewActivity screen, int position) {
        // The content root's first child is a LinearLayout holding the section list at index 0 and
        // the section's fragment container at index 1.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((ExpandableListView) layout.getChildAt(0)).performItemClick(null, position, 0);
        // Idling runs the fragment transaction the click posted, so that the container then holds
        // the opened section's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(layout.getChildAt(1).getId());
    }

    private static JsonObject retrieve(long id) {
        // Reads the record through ServiceManager's GET on /inspectionForm/retrieve with the id as
        // a parameter; item() returns the record itself.
        return item(ServiceManager.getInstance().getNetworkResponse("/inspectionForm/retrieve", "GET", java.util.Collections.singletonMap("id", String.valueOf(id)), null).getData());
    }
}
