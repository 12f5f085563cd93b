package com.selvimex.components.globalsearch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

import java.util.HashMap;
import java.util.List;

import models.InboxCardObject;

/**
 * The global search result rows: for each record, "label: value" of each result column that has
 * a label (the columns of the search definition), in the order the record gives them.
 */
public class MZSearchResultsDisplayAdapter extends ArrayAdapter<HomeList> {
    private final HashMap<String, String> labelNamesMap;
    private final InboxCardObject inboxCardObject;

    public MZSearchResultsDisplayAdapter(AppCompatActivity activity, List<HomeList> results, HashMap<String, String> labelNamesMap, InboxCardObject inboxCardObject) {
        super(activity, android.R.layout.simple_list_item_1, results);
        this.labelNamesMap = labelNamesMap;
        this.inboxCardObject = inboxCardObject;
    }

    public void updateResults(List<HomeList> results) {
        setNotifyOnChange(false);
        clear();
        addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        StringBuilder text = new StringBuilder();
        Attributes[] attributes = getItem(position).getAttributes();
        if (attributes != null) {
            for (Attributes attribute : attributes) {
                String label = labelNamesMap != null ? labelNamesMap.get(attribute.getName()) : null;
                if (label == null || attribute.getValue() == null) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(label).append(": ").append(attribute.getValue());
            }
        }
        row.setText(text.toString());
        return row;
    }
}
