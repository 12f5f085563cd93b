package com.selvimex.entityactivity.fragments;

import com.selvimex.domain.common.EntityActivity;

/**
 * Shows a print activity of the entity: what was printed.
 */
public class EAPrintFragment extends EAActivityFormFragment {

    @Override
    protected String getActivityType() {
        return "Print";
    }

    @Override
    protected void showActivity(EntityActivity entityActivity) {
        addText("Description", entityActivity.getDescription());
    }
}
