package com.selvimex.knowledgecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.nextStarted;
import static com.selvimex.standin.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.offline.DownloadService;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.assests.DashboardRecord;
import androidx.appcompat.app.AppCompatActivity;
import com.selvimex.knowledgecenter.activity.KCIndexWebViewActivity;
import com.selvimex.knowledgecenter.activity.OwnerSupportActivity;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetIndexFileAsyncTaskPost;
import com.selvimex.knowledgecenter.asynctaskpost.KCGetSummeryListAsyncTaskPost;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The knowledge centre through the app's own tasks and screens against the backend stand-in:
 * the series summary, a document listed in the index and opened, downloaded for offline with its
 * linked page, and owner support by model.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCenterJobsTest {

    private static final String BASE = "http://127.0.0.1:8765";
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = StandIn.host("tech1", "tech1pass");
        CommonUtilities.getInstance().savePreference(activity, "LOGIN_ID", "tech1");
    }

    @Test
    public void aDocumentOfASeriesIsFoundAndOpensFromTheKnowledgeCenterTile() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_KNOWLEDGE_CENTER");
        ListView series = shell.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);

        ListView documents = results(nextStarted(shell));
        // the series' publication in both its languages
        assertEquals(2, documents.getAdapter().getCount());
        documents.performItemClick(null, 0, 0);
        assertEquals(BASE + "/knowledge/docs/ac1500-install.html", nextStarted(GlobalSearchResultDisplayActivity.getInstance()).getStringExtra("inner_url"));
    }

    @Test
    public void aDocumentInTheChosenLanguageOpensFromTheLanguageDialog() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_KNOWLEDGE_CENTER");
        ListView series = shell.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        series.getAdapter().getView(0, null, series).findViewById(R.id.kc_languageIcon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languageListView) != null);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languageListView);
        assertEquals("hi", ((java.util.Map.Entry<?, ?>) languages.getAdapter().getItem(1)).getKey());
        languages.performItemClick(null, 1, 1);

        ListView documents = results(nextStarted(shell));
        assertEquals(1, documents.getAdapter().getCount());
        documents.performItemClick(null, 0, 0);
        Intent reader = nextStarted(GlobalSearchResultDisplayActivity.getInstance());
        assertEquals(KCIndexWebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(BASE + "/knowledge/docs/ac1500-install-hi.html", reader.getStringExtra("inner_url"));
    }

    /** The results screen the knowledge centre started, with the documents its search found. */
    private static ListView results(Intent started) throws InterruptedException {
        assertEquals(GlobalSearchResultDisplayActivity.class.getName(), started.getComponent().getClassName());
        GlobalSearchResultDisplayActivity screen = Robolectric.buildActivity(GlobalSearchResultDisplayActivity.class, started).setup().get();
        ListView documents = StandIn.firstView(screen.getWindow().getDecorView(), ListView.class);
        waitFor(() -> documents.getAdapter().getCount() > 0);
        return documents;
    }

    @Test
    public void aDocumentIsListedOpenedAndDownloadedWithItsLinkedPage() throws Exception {
        Bundle args = new Bundle();
        args.putString("type", "OM");
        args.putString("series_text", "");
        MizeResponse summary = StandIn.answer(listener -> new KCGetSummeryListAsyncTaskPost(activity, args, listener).executeOnExecutor(AsyncTaskManager.THREAD_POOL));
        DashboardRecord[] series = new Gson().fromJson(new Gson().toJson(summary.getItems()), DashboardRecord[].class);
        assertEquals(1, series.length);
        assertEquals("PUB-1", series[0].getPublicationID());

        Bundle filter = new Bundle();
        filter.putString("publicationID", series[0].getPublicationID());
        final String[] index = new String[1];
        new KCGetIndexFileAsyncTaskPost(activity, html -> index[0] = html, filter).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        waitFor(() -> index[0] != null);
        assertTrue(org.jsoup.Jsoup.connect(index[0]).header("Cookie", CommonUtilities.getInstance().getAppCookie(activity)).get()
                .select("li.topicref a[href]").attr("href").endsWith("/knowledge/docs/ac1500-install.html"));

        CouchDBUpdate.getInstance().UpdateCDBName(activity, "tech1_kc");
        waitFor(() -> CouchbaseHandler.getInstance().getCouchDatabase() != null);
        String page = BASE + "/knowledge/docs/ac1500-install.html";
        KCIndexWebViewActivity reader = Robolectric.buildActivity(KCIndexWebViewActivity.class,
                new Intent(activity, KCIndexWebViewActivity.class).putExtra("inner_url", page).putExtra("title", "Install")).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf((WebView) root.getChildAt(2)).getLastLoadedUrl());

        root.getChildAt(1).performClick();
        Intent download = shadowOf(reader).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File saved = CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", page.replace("/", "_"), activity);
        File linked = CouchbaseHandler.getInstance().getOutputDirectory("Knowledge", "ac1500-piping.html", activity);
        waitFor(() -> CouchbaseHandler.getInstance().getSBDocuments("sb_knowledge_center").size() > 0);
        assertTrue(new File(saved, "ac1500-install.html").isFile());
        assertTrue(linked.isDirectory());
    }

    @Test
    public void ownerSupportFindsTheDocumentsOfAModelAndOpensOne() throws Exception {
        CxCloudActivity shell = StandIn.shell("dealer1", "dealer1pass");
        StandIn.tapTile(shell, "SB_OWNER_SUPPORT");
        Intent started = nextStarted(shell);
        assertEquals(OwnerSupportActivity.class.getName(), started.getComponent().getClassName());
        OwnerSupportActivity support = Robolectric.buildActivity(OwnerSupportActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) support.findViewById(R.id.modelEditText)).setText("AC-1500");
        ((Button) support.findViewById(R.id.btn_go)).performClick();
        StandIn.runStartedServices();
        waitFor(() -> support.findViewById(R.id.owner_support_list) != null);
        ListView list = support.findViewById(R.id.owner_support_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent reader = nextStarted(support);
        assertEquals(WebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("ACCESS_URL").endsWith("/knowledge/docs/ac1500-install.html"));
    }

    @Test
    public void aSeriesLanguageIsChosenAndItsManualOpens() throws Exception {
        // the localized texts' database, which the cache downloads after login open
        LocalizationHelper.getInstance().datasource = new DataSource(activity.getApplicationContext());
        Bundle tile = new Bundle();
        tile.putString("item_src", "SB_OPERATORMANUALS");
        KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(activity, R.id.content_frame, null, null, tile);
        shadowOf(Looper.getMainLooper()).idle();
        ListView series = activity.findViewById(R.id.summeryListView);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 1);
        series.getAdapter().getView(0, null, series).findViewById(R.id.kc_languageIcon).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languageListView) != null);
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languageListView);
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("hi", ((java.util.Map.Entry<?, ?>) languages.getAdapter().getItem(1)).getKey());
        assertEquals("PUB-1", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publicationIdValue)).getText().toString());
        languages.performItemClick(null, 1, 1);
        Intent reader = nextStarted(activity);
        assertEquals(KCIndexWebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("inner_url").startsWith(BASE + "/knowledge/docs/ac1500-install-hi.html"));
    }
}
