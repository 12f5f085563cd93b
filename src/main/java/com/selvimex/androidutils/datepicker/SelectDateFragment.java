/*
 * Shows a date picker dialog. It starts on a date string passed in the arguments, parsed with
 * DateFormatManager's locale format, or on today if there is none, and it can block dates before
 * today. The chosen date is formatted with the same locale format and passed to
 * DateChooserManager's static listener, which must be set before the user confirms.
 */
package com.selvimex.androidutils.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.selvimex.dateformat.DateFormatManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Created along with the fragment and then reused. It supplies today's date, the minimum date
     * and the result built in onDateSet.
     */
    final Calendar calendar = Calendar.getInstance();
    boolean isLessThanCurrentDateChooser = false;
    boolean isDISABLE_LESS_THAN_CURRENT_DATE_INDATE_PICKER = false;
    private int year, month, date;



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String previousSelectedDate = "";

        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("previous_selected_date") != null) {
                previousSelectedDate = args.getString("previous_selected_date");
            } else previousSelectedDate = "";

            // The minimum-date flag is read only from this key, and it is false when the key is
            // absent.
            isLessThanCurrentDateChooser = args.getBoolean("DISABLE_LESS_THAN_CURRENT_DATE_INDICATE_PICKER");
        }


        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        date = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            if (!previousSelectedDate.isEmpty()) {
                DateFormat df = DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity());
                Date d = df.parse(previousSelectedDate);

                // Date.getYear counts years from 1900, so 1900 is added back. getMonth is
                // zero-based, which matches what DatePickerDialog expects.
                year = d.getYear() + 1900;
                month = d.getMonth();
                date = d.getDate();
            }

        } catch (Exception e) {
            // If parsing fails, the dialog falls back to the today values set above.
            e.printStackTrace();
        }


        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog((AppCompatActivity) getActivity(), this, year, month, date);

        if (isLessThanCurrentDateChooser)
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        String selectedDate = "";

        DateFormat df = DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity());
        selectedDate = df.format(calendar.getTime());
        // The listener is a static field. If it is null when a date is chosen, this call throws.
        DateChooserManager.dateChooserListener.setSelectedDateFromDateFragment(selectedDate);
    }
}
