/*
 * Tests offline use of inspections from the signed-in shell: downloading a form into the device
 * store, opening it from the drawer's Downloads list, filling it in while offline, and sending it
 * with Sync all or a row's sync icon. Network state is faked twice over: the ConnectivityManager
 * shadow and NetworkDetector's static flags are set together. network() also broadcasts the change
 * so the shell's receiver reacts. Forms are seeded on the backend through saved(), put into the
 * device store with MainActivity.saveFormToDB, and read back from the backend with retrieve.
 * Background work is driven by hand with runStartedServices and looper idling inside waitFor
 * polls.
 */
package com.selvimex.pdi;

import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.NetworkDetector;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.inspection.InspectionForm;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;

/**
 * Inspections kept for offline use, from the app's shell: a technician downloads one from the
 * Inspection queue, finds it in the Downloads hub's inspection list, fills it in with the network
 * off, and it is sent when the network returns; Downloads' Sync all sends the forms changed
 * offline with their pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionOfflineJobsTest {

    /**
     * Logged in again for each test; the helpers below build their views and broadcasts from it.
     */
    private CxCloudActivity shell;

    @Before
    public void setUp() throws Exception {
        // The static session is cleared so that the login in this test starts from scratch.
        CommonUtilities.userSessionInfo = null;
        // the device has free storage (the download asks for some)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // on Wi-Fi (over a cellular connection downloads and syncs ask the user first)
        wifi(RuntimeEnvironment.getApplication(), true);
        // tech1's shell offers the Inspection queue and the drawer's Downloads item that the tests
        // use.
        shell = InspectionShell.logIn("tech1", "tech1pass");
    }

    @After
    public void tearDown() throws Exception {
        // Pending tasks are let finish so none of them answers into the next test's screens.
        StandIn.settle();
    }

    @Test
    public void anInspectionDownloadedFromTheQueueIsFilledInOfflineFromDownloadsAndSentOnReconnect() throws Exception {
        InspectionForm form = saved("SN-9130");
        WorkQueueFragmentMeta queue = InspectionShell.openInspections(shell);
        // The card's download icon keeps the form on the device. The wait ends once the device
        // store holds a document whose id is the form's id.
        card(queue, form.getInspectionCode()).findViewById(R.id.card_offline_download_icon).performClick();
        waitFor(() -> MainActivity.getMainActivityInstance().getDocument(form.getId().toString()) != null);
        // no dialog the download showed is left showing once it ends
        shadowOf(Looper.getMainLooper()).idle();
        // Only dialogs still showing are counted; ones that were shown and dismissed do not break
        // the assertion.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // the queue opened again shows the form kept on the device
        shell.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView icon = card(InspectionShell.openInspections(shell), form.getInspectionCode()).findViewById(R.id.card_offline_download_icon);
        assertEquals(shell.getString(R.string.ICON_DOWNLOAD_DONE), icon.getText().toString());

        // the drawer's Downloads lists the inspections kept on the device
        ListView kept = downloads();
        int row = 0;
        while (!form.getId().equals(((InspectionForm[]) kept.getAdapter().getItem(row))[0].getId())) row++;
        assertEquals(form.getInspectionCode(), ((TextView) kept.getAdapter().getView(row, null, kept).findViewById(R.id.tv_home_itemvalue)).getText().toString());

        // the network goes: the kept form opens and its change stays on the device
        network(false);
        // With the network off, the row opens InspectionFormActivity, which is built by hand from
        // the intent the shell fired.
        kept.performItemClick(null, row, row);
        Intent opened = InspectionShell.started(shell, InspectionFormActivity.class);
        InspectionFormActivity sections = Robolectric.buildActivity(InspectionFormActivity.class, opened).setup().get();
        // ExpandableListFragment is a static singleton that can still hold a fragment from an
        // earlier screen, so the wait also requires it to belong to this activity and to have a
        // view.
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == sections
                && ExpandableListFragment.getInstance().getView() != null);
        // Section 0 of group 0 holds paintNotes; the field's EditText is child 1 of the layout
        // kept in FormFragment.resultLayout.
        ExpandableListFragment.getInstance().openSection(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) FormFragment.resultLayout.get("paintNotes").getChildAt(1)).setText("Filled in offline");
        // the answer is kept once the user stops typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "Filled in offline".equals(paintNotes(MainActivity.getMainActivityInstance().getInspectionForm())));
        // Saving while offline marks the device document SyncReady instead of sending it. The
        // local copy then has the new value and the backend does not.
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
        waitFor(() -> Boolean.TRUE.equals(MainActivity.getMainActivityInstance().getDocument(form.getId().toString()).getProperty("SyncReady")));
        assertEquals("Filled in offline", paintNotes(MainActivity.getMainActivityInstance().getForm(form.getId().toString())[0]));
        assertNotEquals("Filled in offline", paintNotes(retrieve(form.getId())));

        // back on Wi-Fi the change is sent
        network(true);
        waitFor(() -> {
            runStartedServices();
            return "Filled in offline".equals(paintNotes(retrieve(form.getId())));
        });
    }

    @Test
    public void aFormKeptWithoutErrorSeverityShowsItsOwnRowInDownloadsWithNoDateFormatsKept() throws Exception {
        // kept on the device, not yet checked for errors, last changed at this time
        InspectionForm form = saved("SN-9135");
        // errorSeverity is cleared and updatedDate is set in a slash format, so the row must show
        // both without error data or a kept date format.
        form.setErrorSeverity(null);
        form.setUpdatedDate("06/01/2024 10:15:00");
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // The form goes into the device store directly, with the true flag, as a download would
        // leave it.
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, true);
        // no date formats kept for the user (the login's app-data download is let end first)
        waitFor(() -> {
            runStartedServices();
            return !CommonUtilities.getInstance().getPreference(shell, "DATE_FORMATS").isEmpty();
        });
        CommonUtilities.getInstance().savePreference(shell, "DATE_FORMATS", "");

        ListView kept = downloads();
        View row = kept.getAdapter().getView(row(kept, form), null, kept);
        assertEquals(form.getInspectionCode(), ((TextView) row.findViewById(R.id.tv_home_itemvalue)).getText().toString());
        assertEquals("SN-9135", ((TextView) row.findViewById(R.id.tv_home_serialvalue)).getText().toString());
        // With no formats kept, the modified date is shown with slashes turned into dashes and the
        // time left unchanged.
        assertEquals("06-01-2024 10:15:00", ((TextView) row.findViewById(R.id.tv_home_modifieddatevalue)).getText().toString());
    }

    @Test
    public void syncAllUnderDownloadsSendsAFormChangedOfflineWithItsPicture() throws Exception {
        // kept on the device as downloaded
        InspectionForm form = saved("SN-9131");
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // The form is kept on the device with the true flag, as if it had been downloaded, without
        // going through the queue.
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, true);

        // the network goes: the kept form opens from Downloads; a picture and a signature are added in section Evidence
        ListView kept = downloads();
        network(false);
        kept.performItemClick(null, row(kept, form), row(kept, form));
        // The ActivityController is kept, not just the activity, so that answer() can pause and
        // resume the screen around each returned result.
        ActivityController<InspectionFormActivity> screen = Robolectric.buildActivity(InspectionFormActivity.class,
                InspectionShell.started(shell, InspectionFormActivity.class)).setup();
        waitFor(() -> ExpandableListFragment.getInstance() != null && ExpandableListFragment.getInstance().getActivity() == screen.get()
                && ExpandableListFragment.getInstance().getView() != null);
        // section Dimensions: the area is worked out from length and width and kept
        ExpandableListFragment.getInstance().openSection(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) FormFragment.resultLayout.get("length").getChildAt(1)).setText("2");
        ((EditText) FormFragment.resultLayout.get("width").getChildAt(1)).setText("3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "6".equals(FormFragment.getAliasKeyValueFromMap("area")));
        // Back returns to the section list so that another section can be opened.
        screen.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Group 1, section 2 is Evidence: question 0 takes a photo and question 1 a signature.
        ExpandableListFragment.getInstance().openSection(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The file name includes the form id, so pictures from different tests do not share a
        // file.
        File picked = new File(shell.getCacheDir(), "unit-" + form.getId() + ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // tap finds the control by its exact text inside the first attachment layout; the Sign
        // control is found under that layout's parent instead.
        tap(FormFragment.attachmentLayout.get(0), "Add picture");
        answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> FormFragment.imagesLayout.get(0).getChildCount() == 1);
        tap((View) FormFragment.attachmentLayout.get(0).getParent(), "Sign");
        // The pad's intent is peeked, not consumed, so that answer() can still take the same
        // request when it hands the result back.
        MZSignatureActivity pad = Robolectric.buildActivity(MZSignatureActivity.class,
                shadowOf(screen.get()).peekNextStartedActivityForResult().intent).setup().get();
        // The nested view clicked here ends the pad with a result, which answer() then hands to
        // the form screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        answer(screen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        // The wait ends once the signature question's attachments are set, so the save below
        // includes both answers.
        waitFor(() -> evidence(MainActivity.getMainActivityInstance().getInspectionForm(), 1).getAttachments() != null);
        FormDefinitionFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.saveItem));
        waitFor(() -> Boolean.TRUE.equals(MainActivity.getMainActivityInstance().getDocument(form.getId().toString()).getProperty("SyncReady")));
        // offline both are kept on the device, not yet uploaded (no url), for the sync
        InspectionForm offline = MainActivity.getMainActivityInstance().getForm(form.getId().toString())[0];
        // For each Evidence question, the kept attachment has no url yet but its file exists in
        // the app's files directory under the attachment's name, ready for the sync to upload.
        for (int question = 0; question < 2; question++) {
            assertNull(evidence(offline, question).getAttachments().get(0).getUrl());
            assertTrue(new File(shell.getFilesDir(), evidence(offline, question).getAttachments().get(0).getName()).exists());
        }

        kept = downloads();
        // A row with changes waiting to be sent shows the sync_h drawable as its status icon.
        ImageView status = kept.getAdapter().getView(row(kept, form), null, kept).findViewById(R.id.img_Status);
        assertEquals(R.drawable.sync_h, shadowOf(status.getDrawable()).getCreatedFromResId());

        // back on Wi-Fi, Sync all sends the form with its picture and signature uploaded
        wifi(shell, true);
        // Menu item 1 is Sync all. Each poll runs the started upload and sync services until both
        // Evidence attachments on the backend carry a url.
        shadowOf(shell).clickMenuItem(1);
        waitFor(() -> {
            runStartedServices();
            InspectionForm stored = retrieve(form.getId());
            return evidence(stored, 0).getAttachments() != null && evidence(stored, 0).getAttachments().get(0).getUrl() != null
                    && evidence(stored, 1).getAttachments() != null && evidence(stored, 1).getAttachments().get(0).getUrl() != null;
        });
        // The uploaded photo keeps the picked file's name.
        assertEquals(picked.getName(), evidence(retrieve(form.getId()), 0).getAttachments().get(0).getName());
        // The worked-out area reaches the backend as 6, in group 0, section 1, field 2.
        assertEquals("6", retrieve(form.getId()).getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(1).getFields().get(2).getValue());
    }

    @Test
    public void syncAllSendsANewFormFilledInOfflineAndRemovesItsOwnCopyOnly() throws Exception {
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // two new inspections filled in offline: the first not yet marked to send, the second to send
        for (int i = 1; i <= 2; i++)
            MainActivity.getMainActivityInstance().saveOfflineInspectionFormToDB("offline-" + i, new InspectionForm[]{new Gson().fromJson(
                    "{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\",\"formCategory\":\"InspectionForm\",\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\","
                    + "\"equipmentSerial\":\"SN-914" + i + "\"}],\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PDI-STD\"}}}", InspectionForm.class)}, true, i == 1);

        // Downloads is opened first because Sync all is an item of its menu.
        downloads();
        shadowOf(shell).clickMenuItem(1);
        // The wait ends as soon as either document is gone; the asserts then require offline-2 to
        // have been removed while offline-1 is still kept.
        waitFor(() -> MainActivity.getMainActivityInstance().getDocument("offline-1") == null
                || MainActivity.getMainActivityInstance().getDocument("offline-2") == null);
        assertNull(MainActivity.getMainActivityInstance().getDocument("offline-2"));
        assertNotNull(MainActivity.getMainActivityInstance().getDocument("offline-1"));
    }

    @Test
    public void syncAllAsksOnceAfterTheFormsKeptOnTheDevice() throws Exception {
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // Two kept forms give Sync all more than one form to send in the same run.
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{saved("SN-9143")}, true);
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{saved("SN-9144")}, true);

        downloads();
        shadowOf(shell).clickMenuItem(1);
        StandIn.settle();
        // Shown dialogs are filtered to those whose txtLoading reads "Syncing...". Exactly one
        // must remain after settle, however many forms were sent.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.txtLoading) != null
                && "Syncing...".equals(((TextView) dialog.findViewById(R.id.txtLoading)).getText().toString())).distinct().count());
    }

    @Test
    public void theSyncIconOfAFormsRowInDownloadsSendsTheFormChangedOffline() throws Exception {
        InspectionForm form = saved("SN-9132");
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // kept on the device with a change made offline, not yet sent
        paintNotesField(form).setValue("Changed offline");
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, false);

        ListView kept = downloads();
        View row = kept.getAdapter().getView(row(kept, form), null, kept);
        // The status icon sends only this row's form. The spinner becomes visible at once, before
        // any service runs.
        row.findViewById(R.id.img_Status).performClick();
        // the icon gives way to the spinner while the form is sent, and comes back after
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_Status).getVisibility());
        // The poll waits for both the backend value and the spinner to be hidden again; the icon
        // is then checked to be visible once more.
        waitFor(() -> {
            runStartedServices();
            return "Changed offline".equals(paintNotes(retrieve(form.getId())))
                    && row.findViewById(R.id.progress_Status).getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_Status).getVisibility());
    }

    @Test
    public void theSyncIconUploadsAPictureOfTheQuestionAfterTheAccessoriesGroup() throws Exception {
        InspectionForm form = saved("SN-9145");
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // kept on the device with a picture taken offline on the tow hitch, after the Accessories group's questions
        File picture = new File(shell.getFilesDir(), "tow-" + form.getId() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Attachments taken = new Attachments();
        taken.setName(picture.getName());
        // Only a name is set on the attachment; the sync has to upload the file and give it a url.
        tow(form).setAttachments(new ArrayList<>(java.util.List.of(taken)));
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, false);

        ListView kept = downloads();
        kept.getAdapter().getView(row(kept, form), null, kept).findViewById(R.id.img_Status).performClick();
        waitFor(() -> {
            runStartedServices();
            // tow reads group 1, section 1, field 1, past the Accessories group's questions, so
            // the upload has to reach a field at that position.
            return tow(retrieve(form.getId())).getAttachments() != null;
        });
        assertNotNull(tow(retrieve(form.getId())).getAttachments().get(0).getUrl());
    }

    @Test
    public void theSyncIconSendsAFormChangedOfflineWhosePictureIsNoLongerOnTheDevice() throws Exception {
        InspectionForm form = saved("SN-9146");
        StandIn.openOfflineStore(shell, "tech1");
        InspectionSpecs.getInstance().selectedSrc = "SB_INSPECTION";
        // kept on the device with a change made offline and a picture whose file has since gone
        paintNotesField(form).setValue("Changed offline");
        // The attachment names a file that is never written, so the sync finds no file to upload
        // for it.
        Attachments gone = new Attachments();
        gone.setName("gone-" + form.getId() + ".png");
        evidence(form, 0).setAttachments(new ArrayList<>(java.util.List.of(gone)));
        MainActivity.getMainActivityInstance().saveFormToDB(new InspectionForm[]{form}, false);

        ListView kept = downloads();
        kept.getAdapter().getView(row(kept, form), null, kept).findViewById(R.id.img_Status).performClick();
        // The change still has to reach the backend even though the missing picture cannot be
        // uploaded.
        waitFor(() -> {
            runStartedServices();
            return "Changed offline".equals(paintNotes(retrieve(form.getId())));
        });
    }

    @Test
    public void aDownloadRefusedForLowStorageLeavesTheRowsDownloadIconToTryAgain() throws Exception {
        InspectionForm form = saved("SN-9133");
        WorkQueueFragmentMeta queue = InspectionShell.openInspections(shell);
        // the device has less free storage than a download asks for
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        View card = card(queue, form.getInspectionCode());
        card.findViewById(R.id.card_offline_download_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal shows the deleteSavedPDI message. The icon stays visible and the progress
        // view does not show, so the user can try again.
        assertEquals(shell.getString(R.string.deleteSavedPDI), InspectionShell.message());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_offline_download_icon).getVisibility());
        assertNotEquals(View.VISIBLE, card.findViewById(R.id.card_offline_download_progress).getVisibility());
    }

    /** The row of this form in the Downloads list of inspections. */
    private static int row(ListView kept, InspectionForm form) {
        // Scans rows in order and returns the first whose form id matches; there is no upper bound
        // on the index, so the form must be in the list.
        int row = 0;
        while (!form.getId().equals(((InspectionForm[]) kept.getAdapter().getItem(row))[0].getId())) row++;
        return row;
    }

    /** Taps the view under this one showing just this text. */
    private static void tap(View under, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text containing the given string regardless of case, so
        // removeIf keeps only exact matches and the assert requires exactly one.
        under.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !text.equals(((TextView) view).getText().toString()));
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands this result back to the form page for the screen it started last. */
    private static void answer(ActivityController<InspectionFormActivity> screen, int resultCode, Intent data) {
        // The last request started for a result is taken before the screen is stopped, so its
        // intent can be matched with the answer.
        ShadowActivity.IntentForResult started = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The screen is stopped and then restarted around receiveResult, so the result arrives in
        // the lifecycle order it would have after returning from another app.
        screen.pause().stop();
        shadowOf(screen.get()).receiveResult(started.intent, resultCode, data);
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's Downloads, its Inspections: the list of the inspections kept on the device. */
    private ListView downloads() {
        // The drawer item whose itemSrc is sb_downloads is opened, and the looper is idled so that
        // its fragment is shown.
        NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
        for (NavMenu menu : drawer.navObj.getProfile())
            if ("sb_downloads".equals(menu.getItemSrc()))
                drawer.openItem(menu);
        shadowOf(Looper.getMainLooper()).idle();
        ListView hub = shell.findViewById(R.id.sb_listview);
        int block = 0;
        while (!"Inspections".equals(hub.getAdapter().getItem(block))) block++;
        hub.performItemClick(hub.getAdapter().getView(block, null, hub), block, block);
        shadowOf(Looper.getMainLooper()).idle();
        // The content_frame fragment's root view is itself the ListView of kept forms.
        return (ListView) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The network goes or comes back (on Wi-Fi), as the shell's connectivity receiver hears it. */
    private void network(boolean connected) throws Exception {
        // connectivityReceiver is private to ChannelConnectActivity and read by reflection. The
        // test waits until it is registered, or the broadcast below would go unheard.
        Field receiver = ChannelConnectActivity.class.getDeclaredField("connectivityReceiver");
        receiver.setAccessible(true);
        waitFor(() -> {
            try {
                return receiver.get(shell) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        wifi(shell, connected);
        // The broadcast lets the receiver read the new state set just above; idling runs its
        // handler before the caller continues.
        shell.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device is on Wi-Fi or has no network, as the connection follower (NetworkDetector) reads it. */
    private static void wifi(Context context, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo stands for online and null for no network.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // NetworkDetector's static flags are set alongside the shadow, so that code reading either
        // one sees the same state.
        NetworkDetector.isOnline = connected;
        NetworkDetector.isWifi = connected;
    }

    /** The queue's card of the inspection with this number, as the list draws it. */
    private View card(WorkQueueFragmentMeta queue, String code) {
        // Scans each inbox row's attributes for a value equal to the inspection code and returns
        // the adapter's view for the first row found.
        for (int i = 0; i < queue.mzInboxListView.inboxHomeList.size(); i++)
            for (Attributes a : queue.mzInboxListView.inboxHomeList.get(i).getAttributes())
                if (code.equals(a.getValue()))
                    return queue.mzInboxListView.adapter.getView(i, null, new FrameLayout(shell));
        throw new AssertionError("no card " + code);
    }

    /** A draft pre-delivery inspection of this serial on the stand-in. */
    private static InspectionForm saved(String serial) {
        // Saves a Draft PDI with one TX-200 equipment of this serial and a PDI-STD form at
        // progress 0, and maps the saved record onto InspectionForm.
        return new Gson().fromJson(item(StandIn.send("/inspectionForm/save", "{\"inspectionType\":\"PDI\",\"inspectionStatus\":\"Draft\","
                + "\"formCategory\":\"InspectionForm\",\"inspectionEquipments\":[{\"equipmentModel\":\"TX-200\",\"equipmentSerial\":\"" + serial + "\"}],"
                + "\"formInstance\":{\"progress\":0,\"formDefinition\":{\"formCode\":\"PDI-STD\"}}}")), InspectionForm.class);
    }

    private static InspectionForm retrieve(Long id) {
        // Reads the stored record through StandIn.stored, with the id passed as a query parameter,
        // and maps it with Gson.
        return new Gson().fromJson(StandIn.stored("/inspectionForm/retrieve?id=" + id), InspectionForm.class);
    }

    private static String paintNotes(InspectionForm form) {
        return paintNotesField(form).getValue();
    }

    private static com.selvimex.domain.form.Field paintNotesField(InspectionForm form) {
        // paintNotes is the first field of the first section of the first section group.
        return form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(0).getSections().get(0).getFields().get(0);
    }

    /** The tow hitch question of section Accessories, after the group of accessories. */
    private static com.selvimex.domain.form.Field tow(InspectionForm form) {
        return form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(1).getSections().get(1).getFields().get(1);
    }

    /** The question at this position of section Evidence (0: photo, 1: signature). */
    private static com.selvimex.domain.form.Field evidence(InspectionForm form, int position) {
        return form.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(1).getSections().get(2).getFields().get(position);
    }
}
