package com.selvimex.dywidgets;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date field ("date"): shows the record's date under the field's mapModalKey; a tap opens a date
 * picker and the chosen date is written back as MM-dd-yyyy.
 */
public class MZDateView extends MZTextFieldView {
    static final String FORMAT = "MM-dd-yyyy";

    public MZDateView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }

    /** The date is typed only through the picker. */
    @Override
    void prepareValue(EditText valueEditText) {
        valueEditText.setFocusable(false);
    }

    /** A tap opens the date picker. */
    @Override
    void followEdits() {
        valueEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });
    }

    private Calendar currentValue() {
        Calendar cal = Calendar.getInstance();
        try {
            if (valueEditText.getText().length() > 0) {
                cal.setTime(new SimpleDateFormat(format(), Locale.US).parse(valueEditText.getText().toString()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    private void pickDate() {
        final Calendar cal = currentValue();
        new DatePickerDialog(mzContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                cal.set(year, month, dayOfMonth);
                onDatePicked(cal);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The pattern the value is shown and stored in. */
    String format() {
        return FORMAT;
    }

    /** A picked date is stored as it is. */
    void onDatePicked(Calendar cal) {
        setDate(cal);
    }

    void setDate(Calendar cal) {
        String text = new SimpleDateFormat(format(), Locale.US).format(cal.getTime());
        valueEditText.setText(text);
        domUtils = writeValue(mzContext, getMapModalKey(fieldObj), text, domUtils);
    }
}
