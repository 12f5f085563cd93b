package com.selvimex.dywidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The spinner of a catalog field (mzcatalog layout); a tap on the field row opens it.
 * setSelection(position, animate, silent) selects an item without telling the item-selected
 * listener: a value restored from the record must not be written back as if the user chose it.
 */
public class MZTouchSpinner extends AppCompatSpinner {
    private OnItemSelectedListener userListener;
    private int silentPosition = AdapterView.INVALID_POSITION;

    public MZTouchSpinner(Context context) {
        super(context);
    }

    public MZTouchSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MZTouchSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelection(int position, boolean animate, boolean silent) {
        silentPosition = silent ? position : AdapterView.INVALID_POSITION;
        super.setSelection(position, animate);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        userListener = listener;
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == silentPosition) {
                    silentPosition = AdapterView.INVALID_POSITION;
                    return;
                }
                silentPosition = AdapterView.INVALID_POSITION;
                userListener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                userListener.onNothingSelected(parent);
            }
        });
    }
}
