/*
 * Drives the attachment, signature and PDF screens end to end under Robolectric, with StandIn
 * supplying the logged-in app and the backend the screens talk to. Each test builds real
 * activities, acts through clicks and through results handed between activities by hand, then uses
 * waitFor to poll until background work lands on disk, in a view, or in the record StandIn.stored
 * returns. setUp gives every test a signature pad as its host activity, and tearDown runs after
 * each one.
 */
package com.selvimex.androidutils.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.item;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.PdfDownloadAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MZMetaSignatureView;
import com.selvimex.standin.StandIn;
import com.selvimex.uimodel.MZMetaField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Attaching a picture (upload, then full screen), a record's editable attachments (an order's
 * attachments field, Customer 360, a technician's job card), capturing a signature and generating
 * and downloading a PDF, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

    /**
     * Signature pad built fresh for each test; tests that only need an Activity or Context to
     * start things from use it as the host.
     */
    private MZSignatureActivity host;

    @Before
    public void setUp() throws Exception {
        StandIn.app("dealer1", "dealer1pass");
        // setup() takes the pad through create, start and resume, so its layout exists when tests
        // look up views in it.
        host = Robolectric.buildActivity(MZSignatureActivity.class).setup().get();
    }

    /** The shell's tenant config, role features and tasks are not left to the next test. */
    @After
    public void tearDown() throws Exception {
        // Both live in static fields, which Robolectric does not reset between tests, so they are
        // set back to null here by hand.
        com.selvimex.androidutils.brandingmanager.CXBranding.getInstance().setCxCloudConfigSource(null);
        com.selvimex.privileges.cc_privileges.AccessControlManager.rolePreferences = null;
        StandIn.settle();
    }

    /**
     * Uploads a 4x4 PNG through BitmapManager, reads the generated file name from the response's
     * first item, then opens that name full screen and waits for the file to be fetched and drawn.
     */
    @Test
    public void aPictureIsUploadedAndShownFullScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap gives a small valid PNG; PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A one-element array lets the anonymous listener store the response where the test can
        // read it, since captured locals must be effectively final.
        final MizeResponse[] uploaded = new MizeResponse[1];
        new BitmapManager(host).uploadBitmap(host, png.toByteArray(), "site", "png", new BitmapUploadListener() {
            public void onBitmapUploadTaskStarted() { }
            public void OnBitmapUploadTaskCompleted(MizeResponse response) { uploaded[0] = response; }
        });
        // The listener may fire after uploadBitmap returns, so the test polls with waitFor until
        // it has.
        waitFor(() -> uploaded[0] != null);
        // The first item is round-tripped through Gson into a JsonObject so generatedFileName can
        // be read by key without depending on the item's Java type.
        JsonObject file = JsonParser.parseString(new Gson().toJson(uploaded[0].getItems().get(0))).getAsJsonObject();
        final String generated = file.get("generatedFileName").getAsString();

        Intent full = new Intent(host, AttachmentFullScreenActivity.class).putExtra("SELECTED_IMAGE", generated);
        // SELECTED_IMAGE carries only the generated name; the viewer has to get the file itself,
        // which the next wait checks.
        final AttachmentFullScreenActivity viewer = Robolectric.buildActivity(AttachmentFullScreenActivity.class, full).setup().get();
        // Two waits in order: first the file must appear under that name in the viewer's filesDir,
        // then the ImageView must get a drawable.
        waitFor(() -> new File(viewer.getFilesDir(), generated).exists());
        waitFor(() -> viewer.imageView.getDrawable() != null);
    }

    /**
     * A name the backend does not hold must end with the label reading not found and must leave
     * the ImageView without a drawable.
     */
    @Test
    public void aMissingAttachmentIsReportedNotShown() throws Exception {
        Intent full = new Intent(host, AttachmentFullScreenActivity.class).putExtra("SELECTED_IMAGE", "no_such_file.png");
        final AttachmentFullScreenActivity viewer = Robolectric.buildActivity(AttachmentFullScreenActivity.class, full).setup().get();
        // Only the ending is checked, so the label may start with the file name or any other text.
        waitFor(() -> viewer.txtName.getText().toString().endsWith("not found"));
        assertNull(viewer.imageView.getDrawable());
    }

    /**
     * Clicking the pad's control with nothing drawn must finish the pad with RESULT_OK and an
     * imageBytes extra that decodes to a bitmap.
     */
    @Test
    public void aSignatureIsReturnedAsAnImage() {
        // Walks the pad's layout by position: the content frame's first child is the root, and the
        // second child of the root's second child is clicked; reordering the pad's layout breaks
        // this path.
        ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        byte[] jpeg = shadowOf(host).getResultIntent().getByteArrayExtra("imageBytes");
        // decodeByteArray returns null for bytes it cannot decode, so a non-null bitmap shows real
        // image data came back.
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /**
     * Opens a dynamic form whose domain object has an empty attachments array, builds a signature
     * view for a field mapped to attachments with signatureType CustomerSignature, signs on the
     * pad, and hands the pad's result back to the form.
     */
    @Test
    public void aSignatureFieldCapturesUploadsAndKeepsTheSignature() throws Exception {
        MZBaseDyActivity form = Robolectric.buildActivity(MZBaseDyActivity.class,
                new Intent().putExtra("DOMAIN_OBJECT", "{\"attachments\":[]}")).setup().get();
        MZMetaField field = new Gson().fromJson("{\"label\":{\"intl\":[{\"name\":\"Customer signature\"}]},"
                + "\"attrs\":[{\"name\":\"mapModalKey\",\"value\":\"attachments\"},{\"name\":\"signatureType\",\"value\":\"CustomerSignature\"}]}", MZMetaField.class);
        // getView(13) ties the view's ids to position 13: each child id is its base R.id plus 13,
        // as the lookups below use.
        View signature = new MZMetaSignatureView(form, field, form.domUtils).getView(13);
        signature.findViewById(R.id.txtEditSignature + 13).performClick();
        // Robolectric records the started pad without running it, so the test builds the pad
        // itself from the recorded intent.
        ShadowActivity.IntentForResult signing = shadowOf(form).getNextStartedActivityForResult();
        // The field must start the pad for result with request code 2017; receiveResult below
        // replays that same intent, so the form gets the result under that code.
        assertEquals(2017, signing.requestCode);
        MZSignatureActivity pad = Robolectric.buildActivity(MZSignatureActivity.class, signing.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // receiveResult looks up the request code recorded for the intent and calls the form's
        // onActivityResult with the pad's result code and data, in place of the system delivering
        // it.
        shadowOf(form).receiveResult(signing.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

        // The image is checked at once, while the JSON is waited for, since updating the domain
        // object may finish after the result is handled.
        assertNotNull(((ImageView) signature.findViewById(R.id.imgSignaure + 13)).getDrawable());
        waitFor(() -> form.domObjJSonString.contains("CustomerSignature"));
        // The signature must be the first entry of the formerly empty attachments array, named
        // CustomerSignatureImage.jpg and with a non-empty url.
        JsonObject kept = JsonParser.parseString(form.domObjJSonString).getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("CustomerSignatureImage.jpg", kept.get("name").getAsString());
        assertFalse(kept.get("url").getAsString().isEmpty());
    }

    /**
     * Writes a 4x4 PNG as meter.png in filesDir, reads it back through AttachmentManager, then
     * shares it and checks the send intent.
     */
    @Test
    public void aPickedPictureIsReadAndShared() throws Exception {
        File picked = new File(host.getFilesDir(), "meter.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final AttachmentDetails[] read = new AttachmentDetails[1];
        AttachmentManager.getInstance().fetchAttachment(host, Uri.fromFile(picked), new AttachmentListener() {
            public void onAttachmentFetchingStarted() { }
            public void onAttachmentFetchingCompleted(AttachmentDetails details) { read[0] = details; }
        });
        waitFor(() -> read[0] != null);
        // meter.png must come back as the name meter and the extension png, the extension kept
        // apart and without its dot.
        assertEquals("meter", read[0].getFileName());
        assertEquals("png", read[0].getFileExtension());
        assertTrue(read[0].getBytes().length > 0);

        AttachmentManager.getInstance().shareFile(host, Uri.fromFile(picked), "image/png");
        // The started intent carries the SEND intent in EXTRA_INTENT, as a chooser does, so the
        // SEND intent is read from there.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(picked), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Saves a fresh service order, runs PdfDownloadAsyncTask for it against /generate/pdf, waits
     * for the file named after its entityCode, then checks the view intent the task starts.
     */
    @Test
    public void thePdfOfAnOrderIsGeneratedAndDownloaded() throws Exception {
        // item unwraps the saved record from the save response; its id drives the request and its
        // entityCode names the file.
        JsonObject order = item(StandIn.send("/serviceorder/save", "{\"entityType\":\"ServiceOrder\"}"));
        Bundle args = new Bundle();
        args.putString("serviceUrl", "/generate/pdf");
        args.putString("entityId", order.get("id").getAsString());
        args.putString("entityType", "ServiceOrder");
        // The task's work may finish after execute returns, which the waits below allow for.
        new PdfDownloadAsyncTask(host, args).execute();
        // The file name is the order's entityCode plus .pdf; for an entityCode of SO-1 the test
        // waits for SO-1.pdf.
        final File pdf = new File(host.getFilesDir(), order.get("entityCode").getAsString() + ".pdf");
        waitFor(pdf::exists);
        assertTrue(pdf.length() > 0);

        // it is opened through the app's FileProvider, and the viewer reads the downloaded file there
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content scheme together with the read-grant flag means the viewer reaches the file
        // through the provider and not through a file path.
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The query must give a row whose DISPLAY_NAME and SIZE match the file on disk, so the Uri
        // resolves to that exact download.
        try (android.database.Cursor shared = host.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(pdf.getName(), shared.getString(shared.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), shared.getLong(shared.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }

    /**
     * Logs into the shell, saves an order, renders its inbox card and taps the footer's second
     * action, which must read Print PDF; the file it downloads must begin with %PDF.
     */
    @Test
    public void thePdfOfAnOrderIsDownloadedFromItsInboxCardsPrintAction() throws Exception {
        // The order's entityCode is used both to find its card among the inbox rows and to name
        // the expected PDF.
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        String code = StandIn.savedOrder(shell).get("entityCode").getAsString();
        android.widget.ListView rows = StandIn.orderInboxRows(shell);
        // The adapter's getView is called at the card's position with no recycled view, so the
        // card is built without scrolling the list.
        View card = rows.getAdapter().getView(StandIn.cardPosition(rows, code), null, rows);
        TextView print = card.findViewById(R.id.new_card_footer_action2);
        assertEquals("Print PDF", print.getText().toString());

        print.performClick();
        final File pdf = new File(shell.getFilesDir(), code + ".pdf");
        waitFor(pdf::exists);
        // PDF files begin with the %PDF header, so a saved body that is not a PDF, such as error
        // text, fails here.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
    }

    /**
     * Opens a saved order from the inbox on its second page, finds the Customer signature label,
     * signs on the pad, hands the result back and saves; the stored order must then name
     * CustomerSignatureImage.jpg.
     */
    @Test
    public void aSignatureIsCapturedIntoAnOrderOpenedFromItsInboxCardAndSaved() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.loggedInShell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        JsonObject order = StandIn.savedOrder(shell);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = openOnItsSecondPage(shell, order);
        TextView[] label = new TextView[1];
        // Assigning inside the lambda lets one poll both wait for the label and keep it, since the
        // page's views may appear some time after the pager turns.
        waitFor(() -> (label[0] = labelled(screen.getWindow().getDecorView(), "Customer signature")) != null);
        // Signature ids are a base id plus the field's position, so the position is recovered from
        // the label: a label id of mzSignatureLabel + 5 gives 5, and the edit button is then
        // txtEditSignature + 5.
        int position = label[0].getId() - R.id.mzSignatureLabel;

        ((View) label[0].getParent()).findViewById(R.id.txtEditSignature + position).performClick();
        ShadowActivity.IntentForResult signing = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2017, signing.requestCode);
        MZSignatureActivity pad = Robolectric.buildActivity(MZSignatureActivity.class, signing.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(signing.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        waitFor(() -> screen.domObjJSonString.contains("CustomerSignature"));
        StandIn.tapShown(screen, R.id.menu_save);

        // Saving must carry the signature into the stored order; the file name is matched as text
        // anywhere in the record's JSON.
        waitFor(() -> StandIn.stored("/serviceorder?id=" + order.get("id").getAsString()).toString().contains("CustomerSignatureImage.jpg"));
    }

    /**
     * Adds two pictures, deletes the first by long press and confirm, opens the remaining one full
     * screen, returns to the order and saves; the stored order must then hold exactly that one
     * attachment, of type Attachment.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void picturesAreAddedToAnOrdersAttachmentsEditedUploadedAndOneDeletedThenSaved() throws Exception {
        // Native graphics mode makes drawing produce real pixels, which assertShowsPlus reads;
        // this test and the next three start from StandIn.shell rather than loggedInShell.
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        JsonObject order = StandIn.savedOrder(shell);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = openOnItsSecondPage(shell, order);

        RecordAttachmentsActivity attachments = StandIn.openAttachments(screen, "Attachments");
        assertShowsPlus(attachments.findViewById(R.id.ea_fab_attachment));
        StandIn.addPicture(attachments, "meter");
        StandIn.addPicture(attachments, "panel");
        android.widget.ListView listed = attachments.findViewById(R.id.ea_attachments_list);
        // The listener is called directly with a null view at position 0, so the first row is
        // deleted without laying out list rows.
        listed.getOnItemLongClickListener().onItemLongClick(listed, null, 0, 0);
        // Confirms the delete in the latest alert dialog; the count is then polled because removal
        // may finish after the click.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listed.getAdapter().getCount() == 1);
        listed.performItemClick(null, 0, 0);
        assertEquals(AttachmentFullScreenActivity.class.getName(), shadowOf(attachments).getNextStartedActivity().getComponent().getClassName());
        StandIn.handBack(screen, attachments);
        // After hand-back the order's attachments label must show the count, Attachments (1).
        assertNotNull(labelled(screen.getWindow().getDecorView(), "Attachments (1)"));
        StandIn.tapShown(screen, R.id.menu_save);

        // The surviving row's url is read from the list adapter and must appear in the stored
        // order, tying the saved entry to the row that was not deleted.
        String url = ((com.selvimex.domain.common.EntityAttachment) listed.getAdapter().getItem(0)).getUrl();
        waitFor(() -> StandIn.stored("/serviceorder?id=" + order.get("id").getAsString()).toString().contains(url));
        com.google.gson.JsonArray kept = StandIn.stored("/serviceorder?id=" + order.get("id").getAsString()).getAsJsonArray("attachments");
        assertEquals(1, kept.size());
        assertEquals("Attachment", kept.get(0).getAsJsonObject().get("type").getAsString());
    }

    /**
     * Adds a picture, recreates the attachments activity as a configuration change would, and the
     * order must still show Attachments (1) after hand-back.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureAddedToAnOrdersAttachmentsIsKeptWhenTheScreenTurns() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        JsonObject order = StandIn.savedOrder(shell);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = openOnItsSecondPage(shell, order);

        // Only the intent of the activity openAttachments returned is reused; a new controller is
        // built from it because recreate() is called on the controller.
        Intent opened = StandIn.openAttachments(screen, "Attachments").getIntent();
        org.robolectric.android.controller.ActivityController<RecordAttachmentsActivity> attachments =
                Robolectric.buildActivity(RecordAttachmentsActivity.class, opened).setup();
        StandIn.addPicture(attachments.get(), "meter");
        // recreate destroys the activity and builds a new one through the controller, so
        // attachments.get() from here returns the new instance, which must still hold the picture.
        attachments.recreate();

        StandIn.handBack(screen, attachments.get());
        assertNotNull(labelled(screen.getWindow().getDecorView(), "Attachments (1)"));
    }

    /**
     * Puts one picture through the multi-select picker: a FileProvider Uri comes back in ClipData,
     * the picture goes on to the image editor, the editor's result is handed back, and the list
     * must reach one entry.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureChosenAloneInTheMultiSelectPickerIsEditedAndAddedToAnOrdersAttachments() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        JsonObject order = StandIn.savedOrder(shell);
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = openOnItsSecondPage(shell, order);
        RecordAttachmentsActivity attachments = StandIn.openAttachments(screen, "Attachments");

        // The picture is written under getExternalFilesDir, and getUriForFile below turns it into
        // a content Uri under the authority packageName.provider.
        File picture = new File(attachments.getExternalFilesDir(null), "panel.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = androidx.core.content.FileProvider.getUriForFile(attachments, attachments.getPackageName() + ".provider", picture);
        // the picker's provider hands out the picture's bytes (Robolectric cannot close a provider's file descriptor on Java 17)
        shadowOf(attachments.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new java.io.FileInputStream(picture);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        attachments.findViewById(R.id.ea_fab_attachment).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(attachments).getNextStartedActivityForResult();
        Intent chosen = new Intent();
        // The single Uri is returned in ClipData, the form a multi-select pick uses, with no
        // Intent data set, so the screen has to read it from the clip.
        chosen.setClipData(android.content.ClipData.newRawUri("", picked));
        shadowOf(attachments).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);

        // A picked picture must go on to the image editor activity, started for result and checked
        // by class name.
        ShadowActivity.IntentForResult editing = shadowOf(attachments).getNextStartedActivityForResult();
        assertEquals(com.xinlan.imageeditlibrary.editimage.EditImageActivity.class.getName(), editing.intent.getComponent().getClassName());
        // The editor is only taken through create, and whatever result code and intent it holds
        // then are passed back as they stand.
        Activity editor = Robolectric.buildActivity(com.xinlan.imageeditlibrary.editimage.EditImageActivity.class, editing.intent).create().get();
        shadowOf(attachments).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        android.widget.ListView listed = attachments.findViewById(R.id.ea_attachments_list);
        // Each poll first runs any started services, because Robolectric only records a started
        // service and does not run it; the adapter may still be null on early polls.
        waitFor(() -> {
            StandIn.runStartedServices();
            return listed.getAdapter() != null && listed.getAdapter().getCount() == 1;
        });
        StandIn.handBack(screen, attachments);
        assertNotNull(labelled(screen.getWindow().getDecorView(), "Attachments (1)"));
    }

    /**
     * Points a saved order's requester at a fresh customer, opens the order and its Customer 360
     * view, opens section 4, adds a picture there and deletes it; the stored customer's
     * attachments must go from 1 to 0.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureIsAddedToACustomersAttachmentsFromTheCustomer360OfAnOrderAndDeleted() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.blueStar(shell);
        // System.nanoTime in the name keeps each run's customer name distinct.
        JsonObject customer = item(StandIn.send("/businessentity/save", "{\"typeCode\":\"Customer\",\"isActive\":\"Y\",\"intl\":[{\"name\":\"Hema " + System.nanoTime() + "\"}]}"));
        JsonObject order = StandIn.savedOrder(shell);
        // The order is saved again with the new customer's code as its requester, so the order
        // opens with that customer.
        order.getAsJsonObject("requester").addProperty("code", customer.get("code").getAsString());
        StandIn.send("/serviceorder/save", order.toString());
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = StandIn.openOrderFromInbox(shell, order.get("entityCode").getAsString());
        // The icon is waited for because it may not exist right after the order screen opens.
        waitFor(() -> screen.findViewById(R.id.mzbeaddresses_show_info_icon) != null);
        screen.findViewById(R.id.mzbeaddresses_show_info_icon).performClick();
        com.selvimex.customer360.activity.Customer360ViewActivity view = Robolectric.buildActivity(
                com.selvimex.customer360.activity.Customer360ViewActivity.class, StandIn.nextStarted(screen)).setup().get();
        waitFor(() -> view.getBusinessEntityObj() != null);
        android.widget.ExpandableListView sections = view.findViewById(R.id.cust_info_lv_exp);
        // Group 4 is clicked by building its own group view and passing 4 as position and id; the
        // attachment button is then waited for.
        sections.performItemClick(sections.getExpandableListAdapter().getGroupView(4, false, null, sections), 4, 4);
        waitFor(() -> view.findViewById(R.id.ea_fab_attachment) != null);
        assertShowsPlus(view.findViewById(R.id.ea_fab_attachment));

        View shown = view.findViewById(R.id.content_frame_cust360_info);
        StandIn.addPicture(view, shown, "shopfront");
        String stored = "/businessentity/retrieve?id=" + customer.get("id").getAsString();
        // has is checked first because the stored customer may lack an attachments field before
        // the first upload, and Gson's getAsJsonArray returns null for a missing key, so size()
        // would throw.
        waitFor(() -> StandIn.stored(stored).has("attachments") && StandIn.stored(stored).getAsJsonArray("attachments").size() == 1);
        android.widget.ListView listed = shown.findViewById(R.id.ea_attachments_list);
        listed.getOnItemLongClickListener().onItemLongClick(listed, null, 0, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the size is read after the delete, since the field exists by then.
        waitFor(() -> StandIn.stored(stored).getAsJsonArray("attachments").size() == 0);
    }

    /**
     * As a technician, opens the first job's comments screen, adds a picture and deletes it,
     * checking the stored order's attachment count against the count taken before.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureIsAddedToAnOrderFromATechniciansJobCardAndDeleted() throws Exception {
        com.selvimex.cxcloud.CxCloudActivity shell = StandIn.shell("tech1", "tech1pass");
        StandIn.blueStar(shell);
        android.widget.ListView jobs = shell.findViewById(R.id.techJobsHomeListView);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0);
        android.database.Cursor job = (android.database.Cursor) jobs.getItemAtPosition(0);
        // The job row is a Cursor row, and its master_id column gives the order id used to read
        // the stored order.
        String id = job.getString(job.getColumnIndex("master_id"));
        jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.comments_icon).performClick();
        com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity screen = Robolectric.buildActivity(
                com.selvimex.channelconnect.activity.GlobalAttachmentsCommentsActivity.class, StandIn.nextStarted(shell)).setup().get();
        waitFor(() -> screen.findViewById(R.id.ea_fab_attachment) != null);
        assertShowsPlus(screen.findViewById(R.id.ea_fab_attachment));
        // The count is taken first because the order may already hold attachments or have no such
        // field, which counts as 0; with 2 already there, the add must reach 3 and the delete must
        // return to 2.
        int before = StandIn.stored("/serviceorder?id=" + id).has("attachments") ? StandIn.stored("/serviceorder?id=" + id).getAsJsonArray("attachments").size() : 0;

        StandIn.addPicture(screen, screen.getWindow().getDecorView(), "gauge");
        waitFor(() -> StandIn.stored("/serviceorder?id=" + id).has("attachments") && StandIn.stored("/serviceorder?id=" + id).getAsJsonArray("attachments").size() == before + 1);
        android.widget.ListView listed = screen.findViewById(R.id.ea_attachments_list);
        // Long-presses the row at index before, where the test expects the new picture to follow
        // the ones already there.
        listed.getOnItemLongClickListener().onItemLongClick(listed, null, before, before);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> StandIn.stored("/serviceorder?id=" + id).getAsJsonArray("attachments").size() == before);
    }

    /** Opens this order from the order inbox (as StandIn.openOrderFromInbox) and turns to its second page, its signature and attachments. */
    private static com.selvimex.service.serviceorder.activity.ServiceOrder_template_so openOnItsSecondPage(com.selvimex.cxcloud.CxCloudActivity shell, JsonObject order) throws Exception {
        com.selvimex.service.serviceorder.activity.ServiceOrder_template_so screen = StandIn.openOrderFromInbox(shell, order.get("entityCode").getAsString());
        // Waits until the pager has at least two pages, since setCurrentItem(1) on a pager with
        // fewer pages cannot reach the second.
        waitFor(() -> screen.content_frag_pager.getAdapter() != null && screen.content_frag_pager.getAdapter().getCount() > 1);
        // false turns the page without the scroll animation, so the second page is current at
        // once.
        screen.content_frag_pager.setCurrentItem(1, false);
        return screen;
    }

    /**
     * The add button as drawn on its screen (laid out at the display's size when the screen is not
     * shown) reads "+": its middle and its arms' ends in one colour, unlike the disc between the arms.
     */
    private static void assertShowsPlus(View button) {
        View screen = button.getRootView();
        // A width of 0 means the button has not been laid out, so the whole root is measured and
        // laid out at the display size; createBitmap would throw for a 0 width.
        if (button.getWidth() == 0) {
            android.util.DisplayMetrics display = button.getResources().getDisplayMetrics();
            screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        }
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new android.graphics.Canvas(drawn));
        // arm is 6 dp in pixels: at density 2.0 it is 12, so on a 56-pixel button the samples are
        // the middle (28,28), then (40,28), (28,16) and (40,40).
        int x = button.getWidth() / 2, y = button.getHeight() / 2, arm = Math.round(6 * button.getResources().getDisplayMetrics().density);
        int middle = drawn.getPixel(x, y);
        // The right and top arms must match the middle colour and the diagonal point between the
        // arms must differ, so a solid disc or a blank button fails the last check.
        assertEquals(middle, drawn.getPixel(x + arm, y));
        assertEquals(middle, drawn.getPixel(x, y - arm));
        assertTrue(middle != drawn.getPixel(x + arm, y + arm));
    }

    /** The text view under this view that shows this text, null when none does. */
    private static TextView labelled(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text held by the view still
        // matches the plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        // Searches depth-first through children in order and returns the first match, so when two
        // views match, the one earlier in the tree wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
