package com.selvimex.networkmanager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands out the network manager. The application context is given once at start-up (init);
 * each call builds a manager from baseurl.properties and the selected instance of that moment.
 */
public class NetworkFactory {

    private static Context appContext;

    private NetworkFactory() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static MZNetworkManager getNetworkManager() {
        MZNetworkManager networkManager = new MZNetworkManagerImpl();
        InputStream inputStream = null;
        try {
            inputStream = appContext.getAssets().open("baseurl.properties");
            networkManager.init(inputStream, appContext);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return networkManager;
    }
}
