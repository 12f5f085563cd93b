package com.selvimex.support.common;

/**
 * Flags shared by the support screens: whether a record opens for editing, and whether the inbox
 * shows the user's own incidents (true) or the organisation's.
 */
public class SupportConstants {
    public static boolean IS_IN_EDIT_MODE = false;
    public static boolean isMyIncidentsSlected = true;
}
