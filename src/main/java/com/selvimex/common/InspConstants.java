package com.selvimex.common;

/**
 * How the inspection summary screen was opened: for a new inspection, to edit a stored one, as a
 * copy, or from another inspection. The screens set these before opening it.
 */
public class InspConstants {

    public static boolean IS_IT_NEW_INSPECTION = false;
    public static boolean IS_IT_IN_EDIT_MODE = false;
    public static boolean IS_IT_IN_COPY_MODE = false;
    public static boolean IS_IT_FROM_OTHER_INSPECTION = false;
}
