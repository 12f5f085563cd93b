package com.selvimex.serviceplan.adapter;

import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The section names of the plan view, one per row of the page spinner.
 */
public class ServicePlanActionBarChildSpinnerAdapter extends ArrayAdapter<String> {

    public ServicePlanActionBarChildSpinnerAdapter(AppCompatActivity activity, ArrayList<String> items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
