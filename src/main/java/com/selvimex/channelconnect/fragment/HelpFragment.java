/*
 * Shows help pages in a WebView. onCreateView sets up the view, its cookies and a MyView client.
 * When the network is up, it runs GetHelpUrlAysncTask and loads the page its callback picks. The
 * fragment shares cookieManager, cookieString and helpHost with MyView. helpHost is only set once
 * the task returns a URL, so isHelpHost is false before that. With FEATURE_AGCO_CLIENT the
 * returned URL is loaded, and PDFs are wrapped in the Google Docs viewer; otherwise the fixed
 * customerCentralURL is loaded.
 */
package com.selvimex.channelconnect.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.channelconnect.asynctaskpost.GetHelpUrlAysncTask;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class HelpFragment extends Fragment implements Constants{

    public View v;
    TextView txtLoading;
    private WebView mWebView = null;
    /**
     * Page loaded when the client does not include FEATURE_AGCO_CLIENT.
     */
    private String customerCentralURL = "https://help.example/docs/help/central/!SSL!/Responsive_HTML5/What_is_Central.htm";
    private String agco_help_URL = "https://content.example/docs/help/dealer/%21SSL%21/Responsive_HTML5/index.htm";
    final CookieManager cookieManager = CookieManager.getInstance();
    /**
     * App cookie read in onCreateView and set again on each help-host URL by the task callback and
     * by MyView.
     */
    String cookieString;
    Map<String, String> cookieMap;
    /**
     * Host of the URL returned by the task; it stays null until the callback runs.
     */
    private String helpHost;

    private boolean isHelpHost(String url) {
        if (url == null || helpHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(helpHost);
    }

    public void onAttach(AppCompatActivity activity) {

        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = (RelativeLayout) inflater.inflate(R.layout.help_view,
                container, false);
        // Uses the localized "Help" label when one exists, else the literal "Help".
        if (LocalizationHelper.getInstance().getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_Help))!=null)
            ProfileNewActivity.text_actionbar_title.setText(LocalizationHelper.getInstance().getLabelDisplayValue(ChannelConnectActivity.getInstance().getResources().getString(R.string.Label_Help)));
        else
            ProfileNewActivity.text_actionbar_title.setText("Help");

        mWebView = (WebView) view.findViewById(R.id.helpView);
        txtLoading=(TextView) view.findViewById(R.id.txtLoading);


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The cookie store accepts cookies and drops session cookies before the app cookie is read
        // and synced, so the cookie set later comes from getAppCookie.
        CookieSyncManager.createInstance((AppCompatActivity)getActivity());
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieString=CommonUtilities.getInstance().getAppCookie((AppCompatActivity)getActivity());
        CookieSyncManager.getInstance().sync();
        cookieMap = new HashMap<>();
        cookieMap.put("Cookie", cookieString);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.getSettings().setBuiltInZoomControls(true);
        // The client must be in place before any loadUrl so that cookie handling and PDF redirects
        // apply from the first page.
        mWebView.setWebViewClient(new MyView());

        // Without a connection no task runs and nothing is loaded, so the loading label stays
        // visible.
        if (ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance())) {

            GetHelpUrlAysncTask helpUrlAysncTask = new GetHelpUrlAysncTask(MainActivity.getInstance()) {

                @Override
                public void onPostExecute(final String result) {
                    // A null or empty result leaves the WebView unloaded.
                    if (mReturnString != null && !mReturnString.equals("")) {
                        Log.e("onPostExecute", "onPostExecute method");
                        String url = mReturnString;
                        try {
                            if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")){
                                // strip the surrounding quotes from the returned URL
                                if(url.startsWith("\"")) {
                                    url = url.substring(1, url.length() - 1);
                                }
                                // helpHost is recorded before loading so that MyView can attach
                                // the cookie to every later request on that host.
                                helpHost = Uri.parse(url).getHost();
                                cookieManager.setCookie(url, cookieString);
                                if(url!=null && url.contains(".pdf")) {
                                    // The PDF URL is encoded so its own query string stays inside
                                    // the viewer's url parameter.
                                    mWebView.loadUrl("https://docs.google.com/viewer?url="+Uri.encode(url));
                                }else{
                                    mWebView.loadUrl(url);
                                }
                            }else {
                                mWebView.loadUrl(customerCentralURL);
                            }

                        } catch (Exception ex) {
                            // Any failure while choosing or loading the URL is only logged; the
                            // view stays as it was.
                            Log.e("onPostExecute", ex.getMessage());
                        }
                    }

                };

            };
            // The task runs on MizeAsyncTask.THREAD_POOL, and the page is loaded from
            // onPostExecute.
            helpUrlAysncTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL, new Void[0]);

        }

        return view;

    }

    /**
     * The view must be focusable and focused to receive key events. Back on key-up finishes the
     * host activity; every other key returns false so normal handling continues.
     */
    public void addBackKeyListener(View view) {

        view.setFocusableInTouchMode(true);

        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK

                        && event.getAction() == KeyEvent.ACTION_UP) {

                    getActivity().finish();

                    return true;

                }

                return false;

            }

        });

    }

    /**
     * Client shared by all loads in this fragment; it adds the cookie for the help host and routes
     * PDFs through the viewer.
     */
    private class MyView extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            if (isHelpHost(url)) {
                cookieManager.setCookie(url, cookieString);
            }
            // PDFs are shown through the Google Docs viewer
            if (url != null && url.contains(".pdf")) {
                // S3 PDF links are passed through getEncodedURL before wrapping.
                if(url.contains("s3.amazonaws.com") && !url.contains("docs.google.com/viewer?url")){
                    url = CommonUtilities.getInstance().getEncodedURL(url);
                }
                // The viewer page's own requests contain ".pdf" in their query. Skipping URLs that
                // already hold the viewer prefix stops them from being wrapped again in a loop.
                if(!url.contains("docs.google.com/viewer?url")){
                    try {
                        // Pauses the calling thread for one second before redirecting; any
                        // exception from the sleep is ignored.
                        Thread.sleep(1000);
                    }catch (Exception e){

                    }
                    view.loadUrl("https://docs.google.com/viewer?url="+url);
                }

            }
            // The superclass receives the URL after any S3 encoding.
            super.onLoadResource(view, url);
        }

        @Override

        public void onPageFinished(WebView view, final String url) {

            super.onPageFinished(view, url);

            // Hides the loading label after each finished page, including redirects.
            txtLoading.setVisibility(View.GONE);

        }

        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The cookie is set before loading, so a navigation within the help host carries it.
            // The PDF URL here is wrapped without encoding, unlike in onCreateView.
            if (isHelpHost(url)) {
                cookieManager.setCookie(url, cookieString);
            }
            if (url != null && url.contains(".pdf")) {
                view.loadUrl("https://docs.google.com/viewer?url=" + url);
            }else{
                view.loadUrl(url);
            }
            return false;

        }

    }
}
