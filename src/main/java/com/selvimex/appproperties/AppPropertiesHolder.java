/*
 * Keeps one process-wide AppProperties object behind a singleton; getAppProperties returns null
 * until setAppProperties has been called.
 */
package com.selvimex.appproperties;

import com.selvimex.domain.clientproperties.AppProperties;

/**
 * Holds the app properties downloaded for the session (cleared on logout).
 */
public class AppPropertiesHolder {

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final AppPropertiesHolder ourInstance = new AppPropertiesHolder();
    private AppProperties appProperties;

    public static AppPropertiesHolder getInstance() {
        return ourInstance;
    }

    private AppPropertiesHolder() {
    }

    public AppProperties getAppProperties() {
        return appProperties;
    }

    public void setAppProperties(AppProperties appProperties) {
        this.appProperties = appProperties;
    }
}
