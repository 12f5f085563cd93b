package com.selvimex.serviceplan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A spinner that tells its listener of every item the user picks, also of the one already
 * selected (a plain Spinner's listener hears only changes).
 */
public class ActionBarSpinner extends Spinner {

    private AdapterView.OnItemSelectedListener listener;

    public ActionBarSpinner(Context context) {
        super(context);
    }

    public ActionBarSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // The spinner's popup calls this for every pick, also of the item already selected.
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null)
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
