package com.selvimex.dywidgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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
 * A meta-form field shown as a labelled text box: the record's value under the field's
 * mapModalKey, its error message, and every edit written back into the host's domain JSON. The
 * field types that are typed as plain text share it.
 */
public class MZTextFieldView extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    LayoutInflater mzInflater;
    EditText valueEditText;
    TextView lableText;
    TextView errorText;

    public MZTextFieldView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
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
        prepareValue(valueEditText);
        if (isReadOnly(mzContext, fieldObj)) {
            valueEditText.setEnabled(false);
        } else {
            followEdits();
        }
        return v;
    }

    /** Before edits are followed: a field type that takes numbers sets its input type here. */
    void prepareValue(EditText valueEditText) {
    }

    /** An editable field writes every edit back into the host's domain JSON. */
    void followEdits() {
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                domUtils = writeValue(mzContext, getMapModalKey(fieldObj), s.toString(), domUtils);
            }
        });
    }
}
