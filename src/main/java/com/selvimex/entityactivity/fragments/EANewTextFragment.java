/*
 * Builds a number-and-message form for a text message. Both values are copied into the activity:
 * the number as its note and the message as its description. Both fields are required and are
 * checked in order.
 */
package com.selvimex.entityactivity.fragments;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvimex.domain.common.EntityActivity;

/**
 * Records a text message sent for the entity: the number and the message.
 */
public class EANewTextFragment extends EAActivityFormFragment {

    private EditText edtNumber;
    private EditText edtMessage;

    @Override
    protected String getActivityType() {
        return "Text";
    }

    @Override
    protected void buildForm(LinearLayout form) {
        edtNumber = addField(form, "Mobile number");
        edtMessage = addField(form, "Message");
    }

    @Override
    protected String fillActivity(EntityActivity entityActivity) {
        // The number is checked first, so when both fields are empty the user is only told about
        // the number.
        if (edtNumber.getText().toString().trim().isEmpty())
            return "Please enter the mobile number";
        if (edtMessage.getText().toString().trim().isEmpty())
            return "Please enter the message";
        // The values are trimmed again here because the checks above did not keep the trimmed
        // text.
        entityActivity.setNote(edtNumber.getText().toString().trim());
        entityActivity.setDescription(edtMessage.getText().toString().trim());
        return null;
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
    }
}
