package com.selvimex.dywidgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time field ("datetime"): a tap opens a date picker, then a time picker, and the result
 * is written back as MM-dd-yyyy HH:mm:ss. The section page calls updateModelKeyField after drawing
 * so that the shown text matches the record.
 */
public class MZDateTimeView extends MZDynamicView {
    static final String FORMAT = "MM-dd-yyyy HH:mm:ss";
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    LayoutInflater mzInflater;
    EditText valueEditText;
    TextView lableText;
    TextView errorText;

    public MZDateTimeView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.mzInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (activity instanceof MZBaseDyActivity) {
            ((MZBaseDyActivity) activity).mzDateTimeView = this;
        }
    }

    public MZDateTimeView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container) {
        this(activity, fieldObj, domUtils);
    }

    @Override
    public View getView(int idNum) throws UIException {
        View v = mzInflater.inflate(R.layout.mz_field_layout, null);
        v.setId(idNum);
        lableText = (TextView) v.findViewById(R.id.mz_field_label);
        valueEditText = (EditText) v.findViewById(R.id.mz_field_value);
        valueEditText.setId(idNum + 1);
        errorText = (TextView) v.findViewById(R.id.mz_field_error);
        lableText.setText(getLabelText(fieldObj));
        v.findViewById(R.id.mz_field_mandatory).setVisibility(isRequired(fieldObj) ? View.VISIBLE : View.GONE);
        String value = domUtils != null ? domUtils.getValue(getMapModalKey(fieldObj)) : null;
        valueEditText.setText(value != null && !value.equalsIgnoreCase("null") ? value : "");
        showError(mzContext, fieldObj, errorText);
        valueEditText.setFocusable(false);
        if (isReadOnly(mzContext, fieldObj)) {
            valueEditText.setEnabled(false);
        } else {
            valueEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickDate();
                }
            });
        }
        return v;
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

    private Calendar currentValue() {
        Calendar cal = Calendar.getInstance();
        try {
            if (valueEditText.getText().length() > 0) {
                cal.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(valueEditText.getText().toString()));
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
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    void setDate(Calendar cal) {
        String text = new SimpleDateFormat(FORMAT, Locale.US).format(cal.getTime());
        valueEditText.setText(text);
        domUtils = writeValue(mzContext, getMapModalKey(fieldObj), text, domUtils);
    }
}
