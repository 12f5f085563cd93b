/*
 * Subclasses supply only nameOf. The spinner's closed view and its drop-down rows both go through
 * row(), which uses the platform simple_spinner_item and simple_spinner_dropdown_item layouts.
 * Both layouts contain android.R.id.text1, which row() fills. getItem returns the T itself and the
 * item id is the position.
 */
package com.selvimex.androidutils.catalogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Spinner adapter whose rows show one name per item; the item itself is what the spinner hands back.
 */
abstract class NameSpinnerAdapter<T> extends BaseAdapter {
    AppCompatActivity activity;
    List<T> items;

    NameSpinnerAdapter(AppCompatActivity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    /** The text a row shows for the item, or null. */
    abstract String nameOf(T item);

    @Override
    public int getCount() {
        // A null list gives zero rows, so the spinner is simply empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        // A recycled row is reused as-is and only its text is replaced.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
        // A null name is shown as an empty row rather than the text "null".
        String name = nameOf(items.get(position));
        ((TextView) view.findViewById(android.R.id.text1)).setText(name != null ? name : "");
        return view;
    }
}
