package com.selvimex.common;

/**
 * Notes that the app's screens are in the foreground (set when the connectivity receiver starts
 * the inspection syncing).
 */
public class MyApplication {

    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }
}
