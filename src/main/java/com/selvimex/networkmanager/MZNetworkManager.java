package com.selvimex.networkmanager;

import android.content.Context;

import java.io.InputStream;

/**
 * Sends an MZNetworkRequest to the backend and returns its MZNetworkResponse.
 */
public interface MZNetworkManager {

    void init(InputStream inputStream, Context context);

    MZNetworkResponse processRequest(MZNetworkRequest networkRequest);

    MZNetworkResponse processRequest(MZNetworkRequest networkRequest, boolean saveCookies);

    MZNetworkProperties getNetworkProperties();

    Boolean isNetworkReachable();
}
