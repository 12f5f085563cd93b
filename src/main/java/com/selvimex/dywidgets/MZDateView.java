package com.selvimex.dywidgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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
 * Date field ("date"): shows the record's date under the field's mapModalKey; a tap opens a date
 * picker and the chosen date is written back as MM-dd-yyyy.
 */
public class MZDateView extends MZDynamicView {
    static final String FORMAT = "MM-dd-yyyy";
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    LayoutInflater mzInflater;
    EditText valueEditText;
    TextView lableText;
    TextView errorText;

    public MZDateView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.mzInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
