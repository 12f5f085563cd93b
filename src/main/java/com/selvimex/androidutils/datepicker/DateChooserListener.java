package com.selvimex.androidutils.datepicker;

/**
 * Told the date picked in SelectDateFragment, formatted for the user's locale.
 */
public interface DateChooserListener {
    void setSelectedDateFromDateFragment(String selectedDate);
}
