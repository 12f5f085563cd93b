package com.selvimex.standin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.servicemanager.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

/**
 * The backend stand-in shared by the tests of one JVM: started once on the app's port and left
 * running, so that no test's HTTP client keeps connections to a server that was stopped.
 */
public final class StandIn {

    private static BackendServer server;

    private StandIn() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new BackendServer(new File("stubs/backend-data"), null);
        try {
            server.start(BackendServer.DEFAULT_PORT);
        } catch (BindException e) {
            // Already served on this port by the same JVM through another class loader.
        }
    }

    /** Logs the user in on the stand-in and keeps the session as the login screen does. */
    public static void logIn(Context context, String loginId, String password) {
        String login = ServiceManager.getInstance().getNetworkResponse("/login", "POST", null,
                "{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\"}").getData();
        JsonObject session = JsonParser.parseString(login).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        CommonUtilities.getInstance().savePreference(context, "USER_SESSION_INFO", session.toString());
        CommonUtilities.getInstance().savePreference(context, "LOGGEDIN", true);
    }
}
