package com.selvimex.partinformation.common;

/**
 * State shared by the part information screens.
 */
public class PartInfoConstants {

    /** True while a related-item screen (kit, serial, substitute, component) creates a new item; false when it edits one. */
    public static boolean IS_NEW_MODE = false;
}
