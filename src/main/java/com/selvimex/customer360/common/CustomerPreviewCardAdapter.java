/*
 * Uses the platform's single-text row layout: the base ArrayAdapter inflates or recycles each row,
 * and getView then overwrites its text with a "label: value" line.
 */
package com.selvimex.customer360.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.localization.LocalizationHelper;

import java.util.ArrayList;

/**
 * The Customer 360 header card: one "label: value" line per card item (label localised by its
 * locale code when a label exists).
 */
public class CustomerPreviewCardAdapter extends ArrayAdapter<CustomerPanelCardItem> {

    public CustomerPreviewCardAdapter(AppCompatActivity activity, ArrayList<CustomerPanelCardItem> items) {
        super(activity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 has a TextView as its root, which is why the cast holds.
        TextView view = (TextView) super.getView(position, convertView, parent);
        CustomerPanelCardItem item = getItem(position);
        String label = LocalizationHelper.getInstance().getLabelDisplayValue(item.getNameLocaleCode());
        // Example: lookup returns null, name "Phone", value null, giving "Phone: ". The lookup is
        // called even when the locale code is null.
        view.setText((label != null ? label : item.getName()) + ": " + (item.getValue() != null ? item.getValue() : ""));
        return view;
    }
}
