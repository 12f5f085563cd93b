package com.selvimex.androidutils.catalogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.catalog.CatalogEntryCaches;

import java.util.List;

/**
 * Spinner adapter over catalog entries: each row shows the entry's name; the item is the
 * CatalogEntryCaches itself, so callers read its code.
 */
public class CatalogAdapter extends BaseAdapter {
    AppCompatActivity activity;
    List<CatalogEntryCaches> entries;

    public CatalogAdapter(AppCompatActivity activity, List<CatalogEntryCaches> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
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
        CatalogEntryCaches entry = entries.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getEntryName() != null ? entry.getEntryName() : "");
        return view;
    }
}
