/*
 * Application-wide startup sets up networking, a process-wide crash hook, a font override and
 * text-to-speech, then optional push take-off, and finally the local Realm store. The crash hook
 * writes a fromCrash flag to the private CrashPrefs preferences and ends the process. MultiDex is
 * installed in attachBaseContext, which runs before onCreate.
 */
package com.selvimex.channelconnect.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.voicesupport.VoiceSupport;
import com.urbanairship.UAirship;

import java.util.Locale;

public class CCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkFactory.init(getApplicationContext());

        // Replaces the default handler for every thread, so any uncaught throwable goes to
        // handleUncaughtException instead of the platform's handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/base_font.ttf");

        // Any exception from text-to-speech setup is swallowed so that push setup and Realm
        // initialisation still run.
        try{
            VoiceSupport.initTextToSpeech(this, Locale.ENGLISH); // setting locale..
        } catch (Exception e){
        }
        System.out.println("#Alex aaaaaaaaaaaa Channel Id :");

        if (AccessControlManager.getInstance().isFeatureIncluded(getApplicationContext(), "FEATURE_PUSH_NOTIFICATION")) {
            // Take-off happens only when both the push feature and the forced Urban Airship
            // feature are included.
            if (AccessControlManager.getInstance().isFeatureIncluded(getApplicationContext(), "FORCE_USE_URBAN_AIRSHIP")) {
                PushNotificationHandler.getInstance().doTakeOff(CCApplication.this);
                // The Handler is created on the main thread here; after 4000 ms it prints the
                // channel id.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("#Alex Channel Id :"+UAirship.shared().getPushManager().getChannelId());
                        UAirship.shared().getPushManager().getChannelId();
                    }
                }, 4000);
            }
        }
        SyncHandler.getInstance().initRealm(getApplicationContext());
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();

        SharedPreferences.Editor sp = getSharedPreferences("CrashPrefs", MODE_PRIVATE).edit();
        sp.putBoolean("fromCrash", true);
        // commit writes synchronously, which matters because System.exit follows at once; apply
        // would write in the background and the flag could be lost.
        sp.commit();

        // Status 1 ends the process here, so the platform's own default handler never sees the
        // throwable.
        System.exit(1);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so secondary dex files are loaded before the rest
        // of startup.
        MultiDex.install(this);
    }
}
