package com.selvimex.entityactivity.fragments;

import com.selvimex.domain.common.EntityActivity;

/**
 * Shows a recorded text message: the number and the message.
 */
public class EAViewTextFragment extends EAActivityFormFragment {

    @Override
    protected String getActivityType() {
        return "Text";
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
        addText("To", entityActivity.getNote());
        addText("Message", entityActivity.getDescription());
    }
}
