package com.selvimex.pdi.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * State of the inspection (PDI) module: the screen that hosts it and its settings. The last one
 * created is the module's instance.
 */
public class MainActivity {

    private static MainActivity mainActivity = null;

    private static AppCompatActivity activity = null;

    /**
     * "true" when registration asks its questions one at a time (from the branding).
     */
    public String isSingleQuestion = "false";

    public MainActivity() {
        mainActivity = this;
    }

    public static MainActivity getMainActivityInstance() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }

    /**
     * The screen the inspection module runs in.
     */
    public static AppCompatActivity getInstance() {
        return activity;
    }

    public void setActivity(AppCompatActivity activity) {
        MainActivity.activity = activity;
    }
}
