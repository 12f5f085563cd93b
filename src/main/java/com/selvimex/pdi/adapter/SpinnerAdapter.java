package com.selvimex.pdi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The questions of a form page for the question picker: each question's label, shown in red when
 * its status is "true" (the question has a validation error).
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private final String[] status;

    public SpinnerAdapter(Context context, String[] questions, String[] status) {
        super(context, android.R.layout.simple_spinner_item, questions);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.status = status;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor("true".equals(status[position]) ? Color.RED : Color.BLACK);
        return view;
    }
}
