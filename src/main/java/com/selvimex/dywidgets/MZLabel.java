package com.selvimex.dywidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Read-only field ("label", "instruction" and unknown types): the label and the record's value
 * under the field's mapModalKey, if any.
 */
public class MZLabel extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    LayoutInflater mzInflater;
    EditText valueEditText;
    TextView lableText;
    TextView errorText;

    public MZLabel(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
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
        valueEditText.setEnabled(false);
        valueEditText.setBackground(null);
        if (valueEditText.getText().length() == 0) {
            valueEditText.setVisibility(View.GONE);
        }
        return v;
    }
}
