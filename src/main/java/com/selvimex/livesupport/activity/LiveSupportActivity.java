/*
 * Hosts the live-support video streaming screens and keeps their shared settings in the
 * StreamConfig singleton. onCreate applies the theme, builds a custom action bar and starts a
 * background DNS lookup that later fills StreamConfig from a properties file. It then copies
 * intent extras into StreamConfig and picks the first fragment: a publish or subscribe fragment
 * for a named video stream, a record prompt before publishing, or the stream-name screen for
 * subscribing. A static instance lets fragments and dialog callbacks call moveToFragment, which
 * swaps fragments into one container.
 */
package com.selvimex.livesupport.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.livesupport.R;
import com.selvimex.livesupport.StreamConfig;
import com.selvimex.livesupport.fragments.ConferenceFragment;
import com.selvimex.livesupport.fragments.PublishStreamFragment;
import com.selvimex.livesupport.fragments.SetStreamNameFragment;
import com.selvimex.livesupport.fragments.SubscribeStreamFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class LiveSupportActivity extends AppCompatActivity {

    public TextView text_actionbar_title, text_back_arrow_img;
    public Typeface typeFace = null;
    /**
     * Assigned in onCreate, so getInstance returns the most recently created activity, or null
     * before any onCreate has run.
     */
    private static LiveSupportActivity activityInstance = null;
    /**
     * Read from IS_FROM_ACTIVITY only when the intent carries VIDEO_STREAM_NAME; otherwise it
     * stays false.
     */
    private boolean isFromActivity;

    /**
     * Delivers the lookup result from the worker thread back to the thread that created it.
     */
    private Handler ipHandler;
    /**
     * Used as Message.what codes so handleMessage can tell a resolved address (1) from a failed
     * lookup (0).
     */
    private int IP_RETRIEV_SUCCESS = 1;
    private int IP_RETRIEV_FAILURE = 0;

    public static LiveSupportActivity getInstance() {
        return activityInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before convertDNSAndSetConfig and moveToFragment, which both reach this
        // activity through getInstance().
        activityInstance = this;

        // The theme is applied before setContentView so the layout inflates with it.
        setAppTheme();
        setContentView(R.layout.activity_live_support);
        // Loaded before createActionBar, which puts this typeface on the back-arrow glyph.
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        createActionBar();
        applyBranding();

        // Resolve the stream host to an IP address and configure the stream.
        convertDNSAndSetConfig();

        Bundle bundle = getIntent().getExtras();
        // Without extras, the publishing flag keeps whatever value the StreamConfig singleton
        // already holds.
        if (getIntent().getExtras() != null) {
            // Bundle.getBoolean yields false and getString yields null for keys that are absent.
            StreamConfig.getInstance().setLoginIdAsstreamName(getIntent().getExtras().getBoolean("LOGIN_ID_AS_STREAM_NAME"));
            StreamConfig.getInstance().setStreamName(getIntent().getExtras().getString("STREAM_NAME"));
            StreamConfig.getInstance().setPublishing(getIntent().getExtras().getBoolean("IS_PUBLISHING"));
            StreamConfig.getInstance().calledFromHandler = getIntent().getExtras().getBoolean("IS_CALLED_FROM_HANDLER");

            // A named video stream overrides STREAM_NAME and returns early, skipping both the
            // record prompt and the stream-name screen.
            if (bundle.containsKey("VIDEO_STREAM_NAME")) {
                String streamName = bundle.getString("VIDEO_STREAM_NAME");
                isFromActivity = bundle.getBoolean("IS_FROM_ACTIVITY");
                String streamType = bundle.getString("VIDEO_STREAM_TYPE");
                StreamConfig.getInstance().setStreamName(streamName);
                // Only a type equal to "Broadcast", ignoring case, publishes; any other type,
                // including null, subscribes. The whole intent bundle becomes the fragment's
                // arguments.
                if (streamType != null && streamType.equalsIgnoreCase("Broadcast")) {
                    PublishStreamFragment publishStreamFragment = new PublishStreamFragment();
                    publishStreamFragment.setArguments(bundle);
                    LiveSupportActivity.getInstance().moveToFragment(publishStreamFragment);
                } else {
                    SubscribeStreamFragment subscribeStreamFragment = new SubscribeStreamFragment();
                    subscribeStreamFragment.setArguments(bundle);
                    LiveSupportActivity.getInstance().moveToFragment(subscribeStreamFragment);
                }
                return;
            }
        }

        if (StreamConfig.getInstance().isPublishing()) {
            showRecordConfirmation();
        } else {
            StreamConfig.getInstance().setSubscribing(true);
            SetStreamNameFragment setStreamNameFragment = new SetStreamNameFragment();
            moveToFragment(setStreamNameFragment);
        }
    }

    /*
     * Resolves the configured stream host on a background thread and falls back
     * to the host name itself when it cannot be resolved.
     */
    private void convertDNSAndSetConfig() {
        // The properties are loaded here on the main thread; the handler reads them later through
        // the captured final reference.
        final Properties properties = CommonUtilities.getInstance().getServiceProperties(getInstance(), "video_stream.properties");
        final String hostUrl = properties.getProperty("stream.host.url");
        // The no-argument Handler binds to the current thread's looper, so setStreamConfig runs on
        // the main thread.
        ipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == IP_RETRIEV_SUCCESS) {
                    String ip = msg.getData().getString("IP");
                    setStreamConfig(properties, ip);
                } else if (msg.what == IP_RETRIEV_FAILURE) {
                    setStreamConfig(properties, hostUrl);
                }
            }
        };
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                InetAddress inetObj;
                try {
                    inetObj = InetAddress.getByName(hostUrl);
                    msg.what = IP_RETRIEV_SUCCESS;
                    Bundle data = new Bundle();
                    data.putString("IP", inetObj.getHostAddress());
                    msg.setData(data);
                    ipHandler.sendMessage(msg);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    msg.what = IP_RETRIEV_FAILURE;
                    ipHandler.sendMessage(msg);
                }
            }
        };
        Thread mThread = new Thread(mRunnable);
        mThread.start();
    }

    /**
     * Integer.parseInt throws NumberFormatException and Float.parseFloat throws
     * NullPointerException when a property is missing. Boolean.parseBoolean gives false for null
     * or for any text other than "true", ignoring case.
     */
    private void setStreamConfig(Properties properties, String ip) {
        StreamConfig.getInstance().setStreamHost(ip);
        StreamConfig.getInstance().setStreamContext(properties.getProperty("stream.context"));
        StreamConfig.getInstance().setStreamPort(Integer.parseInt(properties.getProperty("stream.port")));
        StreamConfig.getInstance().setStreamBufferTime(Float.parseFloat(properties.getProperty("stream.bufferTime")));
        StreamConfig.getInstance().setStreamIsVideoOn(Boolean.parseBoolean(properties.getProperty("stream.video_on")));
        StreamConfig.getInstance().setStreamIsAudioOn(Boolean.parseBoolean(properties.getProperty("stream.audio_on")));
        StreamConfig.getInstance().setStreamCameraWidth(Integer.parseInt(properties.getProperty("stream.camera_width")));
        StreamConfig.getInstance().setStreamCameraHeight(Integer.parseInt(properties.getProperty("stream.camera_height")));
        StreamConfig.getInstance().setStreamBitrate(Integer.parseInt(properties.getProperty("stream.bitrate")));
        StreamConfig.getInstance().setStreamSubscribeBufferTime(Float.parseFloat(properties.getProperty("stream.subscribeBufferTime")));
        StreamConfig.getInstance().setChatEnabled(Boolean.parseBoolean(properties.getProperty("isChatEnabled")));

    }

    private void setAppTheme() {
        CXBranding.getInstance().setAppTheme(this, R.style.LiveActionBarTheme);
    }

    /**
     * Hides the default title and home affordances and shows an inflated custom view instead.
     * Branding colours are applied to the title, the arrow and the bar background.
     */
    private ActionBar createActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.livesupport_actionbar_custom, null);
        text_actionbar_title = (TextView) view.findViewById(R.id.text_new_reg_actionbar_title);
        text_actionbar_title.setTypeface(null, Typeface.BOLD);
        text_back_arrow_img = (TextView) view.findViewById(R.id.text_registration_cross2_Image);
        text_back_arrow_img.setText(R.string.arrow_left8);


        text_back_arrow_img.setTypeface(typeFace);
        CXBranding.getInstance().setActionBarBackArrowColor(this, text_back_arrow_img);
        CXBranding.getInstance().setActionBarTitleColor(this, text_actionbar_title);
        CXBranding.getInstance().setActionBarColor(this, view);
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);


        // The arrow calls finish() directly, so onBackPressed does not run and the publishing and
        // subscribing flags are not cleared here.
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return actionBar;
    }


    private void applyBranding() {
        // This feature forces black title and arrow text, overriding the branding colours set in
        // createActionBar.
        if (AccessControlManager.getInstance().isFeatureIncluded(this, "FEATURE_AGCO_CLIENT")) {
            text_actionbar_title.setTextColor(Color.BLACK);
            text_back_arrow_img.setTextColor(Color.BLACK);
        }

    }

    /**
     * @param fragment fragment to be displayed
     */
    public void moveToFragment(Fragment fragment) {
        // Any exception from the transaction is printed and swallowed, so a failed navigation
        // leaves the current fragment on screen.
        try {
            NavigationHandler navigationHandler = NavigationHandler.getInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            navigationHandler.navigateToFragment(R.id.content_frame_live_support, fragmentManager, fragmentTransaction, fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Both flags are cleared on every back press, before deciding whether to finish.
        StreamConfig.getInstance().setSubscribing(false);
        StreamConfig.getInstance().setPublishing(false);
        // && binds tighter than ||, so the activity finishes when the publish fragment is visible
        // and calledFromHandler is true, or when the stream-name fragment is visible. Otherwise
        // the default back handling runs.
        if ((getSupportFragmentManager().findFragmentByTag("com.selvimex.livesupport.fragments.PublishStreamFragment") != null) && ((getSupportFragmentManager().findFragmentByTag("com.selvimex.livesupport.fragments.PublishStreamFragment")).isVisible())&& (StreamConfig.getInstance().calledFromHandler) || ((getSupportFragmentManager().findFragmentByTag("com.selvimex.livesupport.fragments.SetStreamNameFragment") != null) && ((getSupportFragmentManager().findFragmentByTag("com.selvimex.livesupport.fragments.SetStreamNameFragment")).isVisible()))) {
            finish();
        } else {
            super.onBackPressed();
        }
    }


    public void showRecordConfirmation() {
        // The dialog cannot be cancelled, so the user must choose Yes or No. The two buttons
        // differ only in the isRecording value they pass on.
        AlertDialog alertDialog = CommonUtilities.getInstance().getDialog(getInstance(), "Record Confirmation");
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage("Would you like to record this video call?");
        // Both listeners share this bundle and these fragment instances; only one runs, because
        // the dialog is dismissed after either choice.
        Bundle args = new Bundle();
        final PublishStreamFragment publishStreamFragment = new PublishStreamFragment();
        final ConferenceFragment conferenceFragment = new ConferenceFragment();

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    args.putBoolean("isRecording", true);
                    // With the conference feature, ConferenceFragment is shown instead of
                    // PublishStreamFragment.
                    if (AccessControlManager.getInstance().isFeatureIncluded(LiveSupportActivity.this, "FEATURE_LIVE_VIDEO_CONFERENCE")) {

                        conferenceFragment.setArguments(args);
                        LiveSupportActivity.getInstance().moveToFragment(conferenceFragment);
                    } else {

                        publishStreamFragment.setArguments(args);
                        LiveSupportActivity.getInstance().moveToFragment(publishStreamFragment);
                    }
                } finally {
                    // The finally block dismisses the dialog even if the feature check or
                    // navigation throws.
                    dialog.dismiss();
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    args.putBoolean("isRecording", false);
                    if (AccessControlManager.getInstance().isFeatureIncluded(LiveSupportActivity.this, "FEATURE_LIVE_VIDEO_CONFERENCE")) {

                        conferenceFragment.setArguments(args);
                        LiveSupportActivity.getInstance().moveToFragment(conferenceFragment);
                    } else {
                        publishStreamFragment.setArguments(args);
                        LiveSupportActivity.getInstance().moveToFragment(publishStreamFragment);
                    }
                } finally {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; it can only force portrait and never restores another
        // orientation.
        if(AccessControlManager.getInstance().isFeatureIncluded(this,"FEATURE_FORCE_ENABLE_PORTRAIT"))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
