package com.selvimex.pdi.form;

/**
 * Dropdown question of an inspection form.
 */
public class FormSpinner {

    /** Cleared before a table's fields are shown again, so no dropdown stays hidden. */
    public static boolean isHidden = false;
}
