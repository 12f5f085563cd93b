package com.selvimex.widget;

/**
 * Told the text of an EditText once typing has paused (see EditTextWatcher).
 */
public interface EditTextChangeListener {
    void OnEditTextChanged(String text);
}
