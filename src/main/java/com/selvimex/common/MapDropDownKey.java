package com.selvimex.common;

/**
 * One key mapping of a catalog definition (catalog-defn JSON "mapDropDownKeys"): which model
 * key the selected dropdown entry's key is written to.
 */
public class MapDropDownKey {

    private String dropDownKey;
    private String modelKey;
}
