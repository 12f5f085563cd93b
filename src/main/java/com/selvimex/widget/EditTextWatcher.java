package com.selvimex.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an EditText and hands its text to the listener once the user has stopped typing for
 * delayMillis; every new keystroke restarts the wait. With immediate=true the listener is told at
 * once. A null listener only attaches the watcher.
 */
public class EditTextWatcher implements TextWatcher {
    private final EditText editText;
    private final EditTextChangeListener listener;
    private final int delayMillis;
    private final boolean immediate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.OnEditTextChanged(editText.getText().toString());
            }
        }
    };

    public EditTextWatcher(Context context, EditText editText, EditTextChangeListener listener, int delayMillis, boolean immediate) {
        this.editText = editText;
        this.listener = listener;
        this.delayMillis = delayMillis;
        this.immediate = immediate;
        if (editText != null) {
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(notifyTask);
        if (immediate || delayMillis <= 0) {
            notifyTask.run();
        } else {
            handler.postDelayed(notifyTask, delayMillis);
        }
    }
}
