/*
 * Calls the listener's started method synchronously, then posts the body through PushRequestTask
 * on the thread pool. The completed callback runs on the main thread once the task finishes.
 */
package com.selvimex.pushnotification;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selvimex.domain.MizeResponse;

/**
 * Removes the device's push token from the server at logout:
 * POST PUSH_NOTIFICATION_DEVICE_DE_REGISTER {deviceToken, deviceId, platform}.
 */
public class ServerDeRegistration {

    private final ServerDeRegistrationListener listener;

    public ServerDeRegistration(ServerDeRegistrationListener listener) {
        this.listener = listener;
    }

    public void deRegisterTokenWithServer(Context context, String deviceToken, String deviceId, String platform) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", deviceToken);
        body.addProperty("deviceId", deviceId);
        body.addProperty("platform", platform);
        // Started is reported on the calling thread before the request is queued.
        listener.onServerDeRegistrationStarted();
        new PushRequestTask(context, "PUSH_NOTIFICATION_DEVICE_DE_REGISTER", body.toString()) {
            @Override
            public void onDone(MizeResponse mizeResponse) {
                // On failure the listener receives null instead of a response.
                listener.onServerDeRegistrationCompleted(mizeResponse);
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
