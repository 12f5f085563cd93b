package com.selvimex.androidutils.datepicker;

/**
 * Holds who is told the date picked in the open SelectDateFragment: the screen that opened the
 * picker sets dateChooserListener first.
 */
public class DateChooserManager {
    public static DateChooserListener dateChooserListener;
}
