package com.selvimex.standin;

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
}
