package com.selvimex.pdi.form;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the inspection form widgets: each one builds its label, input and validation label
 * into _layout, which the form adds to the section's page.
 */
public abstract class FormWidget {

    protected LinearLayout _layout;
    protected String _labelText;

    public FormWidget(Context context, String label) {
        _labelText = label;
        _layout = new LinearLayout(context);
        _layout.setOrientation(LinearLayout.VERTICAL);
        _layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public LinearLayout getLayout() {
        return _layout;
    }

    /** The entered answer; widgets without a single input give null. */
    public String getValue() {
        return null;
    }

    public void setValue(String value) {
    }

    public void setHint(String hint) {
    }
}
