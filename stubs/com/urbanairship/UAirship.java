package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Urban Airship push SDK, which no registry serves. takeOff gives the app a
 * channel id (one per installation, kept in preferences); no pushes are delivered by it.
 */
public class UAirship {

    private static UAirship airship;

    private final PushManager pushManager;

    private UAirship(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public static synchronized void takeOff(Application application) {
        if (airship == null) {
            SharedPreferences prefs = application.getSharedPreferences("com.urbanairship.standin", Context.MODE_PRIVATE);
            String channelId = prefs.getString("channel_id", null);
            if (channelId == null) {
                channelId = UUID.randomUUID().toString();
                prefs.edit().putString("channel_id", channelId).commit();
            }
            airship = new UAirship(new PushManager(channelId));
        }
    }

    public static synchronized UAirship shared() {
        if (airship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return airship;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public static class PushManager {
        private final String channelId;

        PushManager(String channelId) {
            this.channelId = channelId;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
