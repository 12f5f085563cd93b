/*
 * Drives the knowledge-centre, operator-manual and owner-support screens end to end under
 * Robolectric. Each test starts from a signed-in shell built by StandIn and follows each tap to
 * the Intent it starts. Shared helpers cover the repeated paths: results builds the results screen
 * from a started Intent and waits for its list, the two openTheManuals helpers reach the single
 * manuals series or its language dialog, and flagColour samples a dialog row's flag. Assertions
 * check each Intent's target class and its "inner_url" or "ACCESS_URL" extra against BASE, and
 * check the files the download path writes.
 */
package com.selvimex.knowledgecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.activity.OwnerSupportActivity;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The knowledge centre from the app's shell against the backend stand-in: a series' documents
 * found and opened (from its row and from its language dialog), a manual opened in a chosen
 * language, downloaded with its linked page and read offline from the Downloads hub, and owner
 * support by model.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCenterJobsTest {

    /**
     * Origin that expected document URLs are built from, so the URLs the app puts in its Intents
     * must start with this host and port for the equality and prefix checks to pass.
     */
    private static final String BASE = "http://127.0.0.1:8765";

    @After
    public void tearDown() throws InterruptedException {
        // no task of this test answers into the next one's screens
        StandIn.settle();
    }

    @Test
    public void aDocumentOfASeriesIsFoundAndOpensFromTheKnowledgeCenterTile() throws Exception {
        // Every test signs in as the same dealer account; the expected counts (one series, two
        // documents) are what that account sees.
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_KNOWLEDGE_CENTER");
        ListView series = shell.findViewById(R.id.summeryListView);
        // The row is clicked only once the adapter exists and holds exactly one series.
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        // The click passes a row view made by the adapter's getView; the search screen it starts
        // is read back with nextStarted.
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);

        ListView documents = results(nextStarted(shell));
        // the series' publication in both its languages
        assertEquals(2, documents.getAdapter().getCount());
        // The expected URL shows that row 0 is the page without a language suffix.
        documents.performItemClick(null, 0, 0);
        // The reader is started by the results screen, not the shell, so its Intent is taken from
        // GlobalSearchResultDisplayActivity.getInstance().
        assertEquals(BASE + "/knowledge/docs/ac1500-install.html", nextStarted(GlobalSearchResultDisplayActivity.getInstance()).getStringExtra("inner_url"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aDocumentInTheChosenLanguageIsListedWithItsTitleAndOpensFromTheLanguageDialog() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_KNOWLEDGE_CENTER");
        ListView series = shell.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        // Tapping the row's language icon instead of the row opens the language dialog rather than
        // starting the search.
        series.getAdapter().getView(0, null, series).findViewById(R.id.kc_languageIcon).performClick();
        // The dialog is reached through ShadowDialog's latest dialog, and only once its language
        // list is inflated.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languageListView) != null);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languageListView);
        // The items are Map.Entry values keyed by language code; index 1 is "hi", the row selected
        // below.
        assertEquals("hi", ((java.util.Map.Entry<?, ?>) languages.getAdapter().getItem(1)).getKey());
        // each row shows its language's flag, the two in colours apart
        waitFor(() -> {
            // Idling the main looper inside each poll lets posted work set the flag images; both
            // rows must show a bitmap (non-zero) before the colours are compared.
            shadowOf(Looper.getMainLooper()).idle();
            return flagColour(languages, 0) != 0 && flagColour(languages, 1) != 0;
        });
        // Differing top-left pixels show that each row got its own flag.
        assertTrue(flagColour(languages, 0) != flagColour(languages, 1));
        // Choosing the Hindi row starts a search in that language only, so the results hold one
        // document.
        languages.performItemClick(null, 1, 1);

        ListView documents = results(nextStarted(shell));
        assertEquals(1, documents.getAdapter().getCount());
        // the row shows the document's title
        View row = documents.getAdapter().getView(0, null, documents);
        // The title must be among the texts StandIn.texts collects from the row.
        assertTrue(StandIn.texts(row).contains("AC-1500 installation guide (Hindi)"));
        documents.performItemClick(null, 0, 0);
        Intent reader = nextStarted(GlobalSearchResultDisplayActivity.getInstance());
        assertEquals(KCIndexWebViewActivity.class.getName(), reader.getComponent().getClassName());
        // Both the reader class and the Hindi page address are checked, so a hit on the wrong
        // language fails here.
        assertEquals(BASE + "/knowledge/docs/ac1500-install-hi.html", reader.getStringExtra("inner_url"));
    }

    /** The colour the flag of this row of the language dialog shows; 0 while it shows none. */
    private static int flagColour(ListView languages, int row) {
        // getChildAt only returns rows that are already laid out, so this is null (and the result
        // 0) until the list has drawn them.
        View shown = languages.getChildAt(row);
        android.graphics.drawable.Drawable flag = shown == null ? null : ((android.widget.ImageView) shown.findViewById(R.id.lanCodeImg)).getDrawable();
        // Any drawable other than a BitmapDrawable, or none, gives 0; otherwise the result is the
        // ARGB value of pixel (0,0).
        return flag instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) flag).getBitmap().getPixel(0, 0) : 0;
    }

    /** The results screen the knowledge centre started, with the documents its search found. */
    private static ListView results(Intent started) throws InterruptedException {
        // The target class is checked before building, so a wrong Intent fails clearly instead of
        // inside setup.
        assertEquals(GlobalSearchResultDisplayActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the started Intent, which
        // holds the search it runs.
        GlobalSearchResultDisplayActivity screen = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, started).setup().get();
        // The first ListView found in the decor view's tree is taken as the results list.
        ListView documents = StandIn.firstView(screen.getWindow().getDecorView(), ListView.class);
        // The wait only ends once at least one document is listed, so an empty result fails on the
        // timeout.
        waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getCount() > 0);
        return documents;
    }

    /** Taps the operator manuals' tile and its one series. */
    private static void openTheManualsSeries(CxCloudActivity shell) throws InterruptedException {
        // Same path as the knowledge-centre test but from the manuals tile; callers read the
        // Intent it starts with nextStarted.
        StandIn.tapTile(shell, "SB_OPERATORMANUALS");
        ListView series = shell.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);
    }

    /** Taps the operator manuals' tile and its one series' language icon; the language dialog's list. */
    private static ListView openTheManualsSeriesLanguages(CxCloudActivity shell) throws InterruptedException {
        StandIn.tapTile(shell, "SB_OPERATORMANUALS");
        ListView series = shell.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        // The language icon inside the row view is clicked, not the row itself, so the dialog
        // opens instead of the manual.
        series.getAdapter().getView(0, null, series).findViewById(R.id.kc_languageIcon).performClick();

        // The list is returned only once the latest dialog holds it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languageListView) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.languageListView);
    }

    @Test
    public void aManualIsDownloadedWithItsPagesAndReadOfflineFromTheDownloadsHub() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        // The download records its document in Couchbase, and the test later counts those
        // documents, so the database must exist first.
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        openTheManualsSeries(shell);
        Intent opened = nextStarted(shell);
        assertEquals(KCIndexWebViewActivity.class.getName(), opened.getComponent().getClassName());
        String page = BASE + "/knowledge/docs/ac1500-install.html";
        // Only a prefix is checked, so anything the app appends after the page address still
        // passes.
        assertTrue(opened.getStringExtra("inner_url").startsWith(page));

        KCIndexWebViewActivity reader = Robolectric.buildActivity(KCIndexWebViewActivity.class, opened).setup().get();
        // The first Button in the reader's view tree is the download control; its click starts
        // DownloadService rather than downloading in place.
        StandIn.firstView(reader.getWindow().getDecorView(), Button.class).performClick();
        Intent download = shadowOf(reader).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The test builds DownloadService from the captured Intent and delivers one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // One stored sb_knowledge_center document marks the download as finished.
        waitFor(() -> CouchbaseHandler.getInstance().getSBDocuments("sb_knowledge_center").size() == 1);
        // the page and the page it links to, but not the relay page that page links on to
        assertTrue(new File(CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", page.replace("/", "_"), shell), "ac1500-install.html").isFile());
        assertTrue(CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", "ac1500-piping.html", shell).isDirectory());
        assertFalse(CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", "relay.html", shell).exists());

        // the drawer's Downloads, its Knowledge Center row, a document read from the device
        StandIn.openDownloads(shell, "Knowledge Center");
        // The Downloads list is the first ListView in the fragment held in content_frame.
        ListView kept = StandIn.firstView(shell.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView(), ListView.class);
        assertEquals(1, kept.getAdapter().getCount());
        kept.performItemClick(null, 0, 0);
        Intent offline = nextStarted(shell);
        assertEquals(WebViewActivity.class.getName(), offline.getComponent().getClassName());
        assertTrue(new File(offline.getStringExtra("ACCESS_URL").replace("file://", "")).isFile());
    }

    @Test
    public void aDownloadedManualKeepsItsStylesheetAsServed() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        waitFor(() -> CouchbaseHandler.getInstance().isDataBaseCreated());
        openTheManualsSeries(shell);
        KCIndexWebViewActivity reader = Robolectric.buildActivity(KCIndexWebViewActivity.class, nextStarted(shell)).setup().get();
        StandIn.firstView(reader.getWindow().getDecorView(), Button.class).performClick();
        // Same download steps as the previous test: the button's started service is built and
        // given one start command.
        Robolectric.buildService(DownloadService.class, shadowOf(reader).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> CouchbaseHandler.getInstance().getSBDocuments("sb_knowledge_center").size() == 1);

        // the page's stylesheet, kept beside it as the backend serves it, so the page reads styled offline
        String page = BASE + "/knowledge/docs/ac1500-install.html";
        File kept = new File(CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", page.replace("/", "_"), shell), "kc.css");
        // Both files are read as bytes and compared as UTF-8 text; the expected file's path is
        // relative to the test's working directory.
        assertEquals(new String(java.nio.file.Files.readAllBytes(new File("stubs/backend-data/knowledge-docs/kc.css").toPath()), "UTF-8"),
                new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8"));
    }

    @Test
    public void ownerSupportFindsTheDocumentsOfAModelAndOpensOne() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_OWNER_SUPPORT");
        Intent started = nextStarted(shell);
        assertEquals(OwnerSupportActivity.class.getName(), started.getComponent().getClassName());
        OwnerSupportActivity support = Robolectric.buildActivity(OwnerSupportActivity.class, started).setup().get();
        // Idling lets the screen's posted setup work finish before the model is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) support.findViewById(R.id.modelEditText)).setText("AC-1500");
        ((Button) support.findViewById(R.id.btn_go)).performClick();
        // The Go tap starts a service that returns the model's documents;
        // StandIn.runStartedServices runs it.
        StandIn.runStartedServices();
        // The list view only exists once the results have come back, so its existence is the
        // condition.
        waitFor(() -> support.findViewById(R.id.owner_support_list) != null);
        ListView list = support.findViewById(R.id.owner_support_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent reader = nextStarted(support);
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        // Only the document path is checked, so the URL can carry any host in front of it.
        assertTrue(reader.getStringExtra("ACCESS_URL").endsWith("/knowledge/docs/ac1500-install.html"));
    }

    @Test
    public void aSeriesLanguageIsChosenAndItsManualOpens() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        ListView languages = openTheManualsSeriesLanguages(shell);
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("hi", ((java.util.Map.Entry<?, ?>) languages.getAdapter().getItem(1)).getKey());
        // The dialog also shows the series' publication id beside the language list.
        assertEquals("PUB-1", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publicationIdValue)).getText().toString());
        languages.performItemClick(null, 1, 1);
        Intent reader = nextStarted(shell);
        assertEquals(KCIndexWebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("inner_url").startsWith(BASE + "/knowledge/docs/ac1500-install-hi.html"));
    }

    @Test
    public void aSeriesLanguageRowsOpenButtonOpensItsManual() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        ListView languages = openTheManualsSeriesLanguages(shell);
        assertEquals("hi", ((java.util.Map.Entry<?, ?>) languages.getAdapter().getItem(1)).getKey());
        // the Hindi row's Open button, not the row
        languages.getAdapter().getView(1, null, languages).findViewById(R.id.openBtn).performClick();
        Intent reader = nextStarted(shell);
        assertEquals(KCIndexWebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("inner_url").startsWith(BASE + "/knowledge/docs/ac1500-install-hi.html"));
    }
}
