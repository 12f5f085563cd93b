/*
 * A lazily created single instance links a text field to its close button. clearEditTextWithButton
 * sets the button's starting visibility, adds a TextWatcher that keeps the button in step with
 * each edit, and adds a click handler that empties the field. Emptying the field also fires the
 * watcher, so the button hides itself after a tap.
 */
package com.selvimex.common;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Pairs an EditText with a close button: the button shows only while the field holds text and
 * clears the field when tapped.
 */
public class EditTextClearWatcher {
    private static EditTextClearWatcher instance;

    public static EditTextClearWatcher getInstance() {
        if (instance == null) {
            instance = new EditTextClearWatcher();
        }
        return instance;
    }

    public void clearEditTextWithButton(final EditText editText, final View closeButton, Typeface typeface) {
        if (editText == null || closeButton == null) {
            return;
        }
        if (typeface != null && closeButton instanceof TextView) {
            ((TextView) closeButton).setTypeface(typeface);
        }
        // Set once here because the watcher reacts only to later edits; without this, a field
        // filled before the call would keep the button in its old state.
        closeButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }
}
