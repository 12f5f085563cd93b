package com.selvimex.dywidgets;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Read-only field ("label", "instruction" and unknown types): the label and the record's value
 * under the field's mapModalKey, if any.
 */
public class MZLabel extends MZTextFieldView {

    public MZLabel(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }

    /** The value is shown as plain text, and not at all when there is none. */
    @Override
    void prepareValue(EditText valueEditText) {
        valueEditText.setEnabled(false);
        valueEditText.setBackground(null);
        if (valueEditText.getText().length() == 0) {
            valueEditText.setVisibility(View.GONE);
        }
    }

    /** A label takes no edits. */
    @Override
    void followEdits() {
    }
}
