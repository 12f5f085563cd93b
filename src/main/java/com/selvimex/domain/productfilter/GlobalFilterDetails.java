package com.selvimex.domain.productfilter;

/**
 * Holds the product filter chosen for global search for the running app, so every search screen
 * sees the same one.
 */
public class GlobalFilterDetails {
    private static GlobalFilterDetails instance;
    private GlobalFilterModel globalFilterModel;

    public static synchronized GlobalFilterDetails getInstance() {
        if (instance == null) {
            instance = new GlobalFilterDetails();
        }
        return instance;
    }

    public GlobalFilterModel getGlobalFilterModel() {
        return globalFilterModel;
    }

    public void setGlobalFilterModel(GlobalFilterModel globalFilterModel) {
        this.globalFilterModel = globalFilterModel;
    }
}
