package com.selvimex.androidutils.genericform;

/**
 * Settings of the generic (VOC) forms module; the last one created is the module's instance.
 */
public class VOCMainActivity {

    private static VOCMainActivity mainActivity = null;

    /**
     * "true" when the forms ask their questions one at a time (from the branding).
     */
    public String isSingleQuestion = "false";

    public VOCMainActivity() {
        mainActivity = this;
    }

    public static VOCMainActivity getMainActivityInstance() {
        if (mainActivity == null) {
            mainActivity = new VOCMainActivity();
        }
        return mainActivity;
    }
}
