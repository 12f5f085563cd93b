package com.selvimex.dywidgets;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

import java.util.Calendar;

/**
 * Date and time field ("datetime"): a tap opens a date picker, then a time picker, and the result
 * is written back as MM-dd-yyyy HH:mm:ss. The section page calls updateModelKeyField after drawing
 * so that the shown text matches the record.
 */
public class MZDateTimeView extends MZDateView {
    static final String FORMAT = "MM-dd-yyyy HH:mm:ss";

    public MZDateTimeView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
        if (activity instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) activity).mzDateTimeView = this;
        }
    }

    public MZDateTimeView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container) {
        this(activity, fieldObj, domUtils);
    }

    /**
     * Shows the value the host's record holds now for this field.
     */
    public void updateModelKeyField() {
        if (valueEditText != null && mzContext instanceof MZBaseDyActivity) {
            String value = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString).getValue(getMapModalKey(fieldObj));
            valueEditText.setText(value != null && !value.equalsIgnoreCase("null") ? value : "");
        }
    }

    @Override
    String format() {
        return FORMAT;
    }

    /** After the date, the time is picked; then the whole value is stored. */
    @Override
    void onDatePicked(final Calendar cal) {
        new TimePickerDialog(mzContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                setDate(cal);
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    }
}
