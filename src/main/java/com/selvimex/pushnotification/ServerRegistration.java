/*
 * Registers a push token with the server for the signed-in user. The token, device id and platform
 * go into a JSON body, the listener is told the request has started, and the body is posted on a
 * background PushRequestTask. The server's answer goes to the listener's completed callback.
 */
package com.selvimex.pushnotification;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selvimex.domain.MizeResponse;

/**
 * Registers the device's push token (GCM id or Urban Airship channel) for the logged-in user:
 * POST PUSH_NOTIFICATION_DEVICE_REGISTER {deviceToken, deviceId, platform}.
 */
public class ServerRegistration {

    private final ServerRegistrationListener listener;

    public ServerRegistration(ServerRegistrationListener listener) {
        this.listener = listener;
    }

    public void registerTokenWithServer(Context context, String deviceToken, String deviceId, String platform) {
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", deviceToken);
        body.addProperty("deviceId", deviceId);
        body.addProperty("platform", platform);
        // Started fires on the calling thread before the request is queued; this class never calls
        // onServerRegistrationInProgress.
        listener.onServerRegistrationStarted();
        // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new PushRequestTask(context, "PUSH_NOTIFICATION_DEVICE_REGISTER", body.toString()) {
            @Override
            public void onDone(MizeResponse mizeResponse) {
                listener.onServerRegistrationCompleted(mizeResponse);
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
