/*
 * Displays a call activity by reading back what the call form wrote: the note as the number and
 * the description as the notes.
 */
package com.selvimex.entityactivity.fragments;

import com.selvimex.domain.common.EntityActivity;

/**
 * Shows a logged call: the number and the notes.
 */
public class EAViewCallFragment extends EAActivityFormFragment {

    @Override
    protected String getActivityType() {
        return "Call";
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
        addText("Number", entityActivity.getNote());
        addText("Notes", entityActivity.getDescription());
    }
}
