package com.selvimex.pdi.form;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import com.selvimex.pdi.fragment.FormDefinitionFragment;

/**
 * The question picker of a form page: choosing the question already shown is reported to the
 * listener as well (a plain Spinner stays silent then), so the page can show it again.
 */
public class MySpinner extends AppCompatSpinner {

    private FormDefinitionFragment fragment;

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page the picker belongs to. */
    public void setFragment(FormDefinitionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
