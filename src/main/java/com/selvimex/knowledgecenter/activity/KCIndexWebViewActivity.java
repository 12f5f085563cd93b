/*
 * Builds its screen in code: a topic spinner, a Download button and a WebView that fills the rest.
 * The topic list is a JSON array of strings. currentUrl tracks the topic on show: a spinner choice
 * changes it, and Download saves its page. Every load strips the _ref_ suffix through pageOf and
 * sets the app cookie for that page before loading.
 */
package com.selvimex.knowledgecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.offline.DownloadHtmlManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.knowledgecenter.fragment.KCSummeryListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a knowledge-centre document: opens "inner_url" (with the session cookie) under "title";
 * the document's other topic pages (extra LIST_OF_URLS, else KCSummeryListFragment.LIST_OF_URLS)
 * can be picked above it, and Download keeps the page shown, with its linked files, for offline
 * reading (DownloadHtmlManager -> DownloadService), in the folder of the smart block.
 */
public class KCIndexWebViewActivity extends AppCompatActivity {

    WebView webView;
    String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");
        setTitle(title);
        currentUrl = getIntent().getStringExtra("inner_url");
        // The extra wins over the static list in KCSummeryListFragment; with neither, the spinner
        // is empty.
        String urlsJson = getIntent().getStringExtra("LIST_OF_URLS") != null ? getIntent().getStringExtra("LIST_OF_URLS") : KCSummeryListFragment.LIST_OF_URLS;
        final List<String> urls = new ArrayList<String>();
        if (urlsJson != null)
            urls.addAll(Arrays.asList(new Gson().fromJson(urlsJson, String[].class)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Spinner topics = new Spinner(this);
        // The spinner entries show the raw topic URLs.
        topics.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, urls));
        Button download = new Button(this);
        download.setText("Download");
        webView = new WebView(this);
        // JavaScript is enabled, and a plain WebViewClient keeps link navigation inside this
        // WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        root.addView(topics);
        root.addView(download);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Index 0 is the spinner's default anyway, so only later positions need setting. A URL not
        // in the list (-1) leaves the first entry selected.
        if (urls.indexOf(currentUrl) > 0)
            topics.setSelection(urls.indexOf(currentUrl));
        topics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The initial selection also reaches this listener. The check stops it from
                // reloading the page already requested, but a shown URL that is missing from the
                // list gets replaced by the first entry.
                if (!urls.get(position).equals(currentUrl)) {
                    currentUrl = urls.get(position);
                    load(currentUrl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is saved under the knowledge-centre smart block's name, or under
                // "Knowledge" when none is set.
                String folder = KnowledgeCenterSpecs.getInstance().getSmartBlockName() != null ? KnowledgeCenterSpecs.getInstance().getSmartBlockName() : "Knowledge";
                // The page URL, without its _ref_ suffix, is passed twice, with text/html as the
                // content type.
                DownloadHtmlManager.getInstance().download(KCIndexWebViewActivity.this, title, "Knowledge", pageOf(currentUrl), pageOf(currentUrl), folder,
                        "text/html", null, null, null, new DownloadListener() {
                            @Override
                            public void onDownloadStarted() {
                            }

                            @Override
                            public void onDownloadProgress(Integer progress) {
                            }

                            @Override
                            public boolean onDownloadCompleted(boolean success, Object result) {
                                Toast.makeText(KCIndexWebViewActivity.this, success ? "Downloaded for offline" : "Download failed", Toast.LENGTH_SHORT).show();
                                // Tells the user the outcome either way and returns whether the
                                // download succeeded.
                                return success;
                            }
                        });
            }
        });
        // Without inner_url, nothing loads until a topic is picked.
        if (currentUrl != null)
            load(currentUrl);
    }

    private void load(String topic) {
        String url = pageOf(topic);
        // The cookie is set for the exact page URL before loading, so the session goes with the
        // request.
        CookieManager.getInstance().setCookie(url, CommonUtilities.getInstance().getAppCookie(this));
        webView.loadUrl(url);
    }

    /** The page of a topic: the index marks each of its links as the page's URL + "_ref_" + the link's position. */
    private static String pageOf(String topic) {
        // e.g. ".../guide.html_ref_3" becomes ".../guide.html"; a topic without the suffix comes
        // back unchanged.
        return topic.replaceAll("_ref_\\d+$", "");
    }
}
