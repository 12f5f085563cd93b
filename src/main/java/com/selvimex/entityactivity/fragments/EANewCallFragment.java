/*
 * Builds a two-field call form and copies it into the activity: the phone number into the note and
 * the call notes into the description. Only the notes are required. showActivity adds nothing to
 * the form.
 */
package com.selvimex.entityactivity.fragments;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvimex.domain.common.EntityActivity;

/**
 * Logs a call made for the entity: the number called and what was said.
 */
public class EANewCallFragment extends EAActivityFormFragment {

    private EditText edtNumber;
    private EditText edtNotes;

    @Override
    protected String getActivityType() {
        return "Call";
    }

    @Override
    protected void buildForm(LinearLayout form) {
        edtNumber = addField(form, "Phone number");
        edtNotes = addField(form, "Call notes");
    }

    @Override
    protected String fillActivity(EntityActivity entityActivity) {
        // A non-null return carries the reason the form is incomplete; null means the activity was
        // filled. The number may stay empty.
        if (edtNotes.getText().toString().trim().isEmpty())
            return "Please enter the call notes";
        // Both values are trimmed, so " 555 " is stored as "555".
        entityActivity.setNote(edtNumber.getText().toString().trim());
        entityActivity.setDescription(edtNotes.getText().toString().trim());
        return null;
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
    }
}
