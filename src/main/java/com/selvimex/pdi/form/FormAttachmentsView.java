package com.selvimex.pdi.form;

import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Attachments question of an inspection form: the state the form pages share while pictures are
 * taken or picked.
 */
public class FormAttachmentsView {

    public static boolean isHidden = false;
    /** Set while the camera is open, so the network-return broadcast does not reload the page. */
    public static boolean isCameraSelected = false;
    /** Set while a picked picture comes back, so resuming the page keeps its widgets. */
    public static boolean isOnActivityResultCalled = false;
    public static boolean isRemoveAllWidgets = false;
    public static Map<Integer, LinearLayout> sectionImagesLayout = new HashMap<Integer, LinearLayout>();
}
