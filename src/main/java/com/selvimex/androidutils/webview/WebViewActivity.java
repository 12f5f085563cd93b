package com.selvimex.androidutils.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page titled WEBVIEW_TITLE: ACCESS_URL, or BASE_URL when ACCESS_URL is empty (the
 * campaign page). CONTENT_TYPE "pdf" opens the document through the Google Docs viewer.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("WEBVIEW_TITLE"));
        String url = getIntent().getStringExtra("ACCESS_URL");
        if (url == null || url.isEmpty())
            url = getIntent().getStringExtra("BASE_URL");
        if ("pdf".equalsIgnoreCase(getIntent().getStringExtra("CONTENT_TYPE")))
            url = "https://docs.google.com/viewer?url=" + url;
        if (url != null)
            webView.loadUrl(url);
    }
}
