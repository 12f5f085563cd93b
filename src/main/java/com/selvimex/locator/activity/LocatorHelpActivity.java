package com.selvimex.locator.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.channelconnect.asynctaskpost.GetHelpUrlAysncTask;

/**
 * The locator's help: the help document the server names (GetHelpUrlAysncTask) in a web view; a
 * PDF goes through the Google Docs viewer, as the profile help does.
 */
public class LocatorHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        new GetHelpUrlAysncTask(this) {
            @Override
            public void onPostExecute(String result) {
                if (mReturnString != null && !mReturnString.isEmpty()) {
                    String url = mReturnString.startsWith("\"") ? mReturnString.substring(1, mReturnString.length() - 1) : mReturnString;
                    webView.loadUrl(url.contains(".pdf") ? "https://docs.google.com/viewer?url=" + Uri.encode(url) : url);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
