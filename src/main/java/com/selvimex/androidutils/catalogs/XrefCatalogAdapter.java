package com.selvimex.androidutils.catalogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

/**
 * Spinner adapter over cross-reference results (e.g. the parent entity types of a customer type):
 * each row shows the result's name; the item is the EntityXRefResult itself.
 */
public class XrefCatalogAdapter extends BaseAdapter {
    AppCompatActivity activity;
    List<EntityXRefResult> results;

    public XrefCatalogAdapter(AppCompatActivity activity, List<EntityXRefResult> results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
        EntityXRefResult result = results.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(result.getName() != null ? result.getName() : "");
        return view;
    }
}
