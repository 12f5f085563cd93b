/*
 * Application subclass whose startup is just the inherited CCApplication initialization.
 */
package com.selvimex.cxcloud;

import com.selvimex.channelconnect.activity.CCApplication;

public class CXApplication extends CCApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
