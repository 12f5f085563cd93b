package com.selvimex.pdi.form;

import android.content.Context;
import android.widget.EditText;

import com.selvimex.domain.form.Field;

/**
 * A lookup question: its value is the code picked in the lookup search (the page's
 * onActivityResult hands it over with setValue).
 */
public class FormLookupSearch extends FormWidget {

    private Field field;
    private EditText input;

    public FormLookupSearch(Context context, String label, Field field) {
        super(context, label);
        this.field = field;
        input = new EditText(context);
        input.setHint(label);
        input.setText(field.getValue());
        _layout.addView(input);
    }

    @Override
    public void setValue(String value) {
        field.setValue(value);
        input.setText(value);
    }
}
