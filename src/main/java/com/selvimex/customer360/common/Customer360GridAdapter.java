/*
 * Adapter over a list of grid items that builds each tile in code: a vertical LinearLayout holding
 * an icon TextView, set in a font loaded once from assets, above a label TextView. The label
 * prefers the localised value of the item's label code and otherwise shows the item's default
 * label. Item ids are simply positions.
 */
package com.selvimex.customer360.common;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.localization.LocalizationHelper;

import java.util.ArrayList;

/**
 * The Customer 360 tiles: icon glyph (ccmize font) above the localised label; a tile opens the
 * customer's records of its kind (see Customer360ViewFragment.launchSelectedSB).
 */
public class Customer360GridAdapter extends BaseAdapter {
    private final AppCompatActivity activity;
    private final ArrayList<CustomerPanelGridItem> items;
    private final String customerRef;
    private final Typeface typeFace;

    public Customer360GridAdapter(AppCompatActivity activity, ArrayList<CustomerPanelGridItem> items, String customerRef) {
        this.activity = activity;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.items = items != null ? items : new ArrayList<CustomerPanelGridItem>();
        this.customerRef = customerRef;
        // Loaded once here so every tile shares one Typeface rather than reading the asset on each
        // getView.
        this.typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/ccmize.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay meaningful while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerPanelGridItem item = items.get(position);
        // A fresh tile is built on every call and convertView is not reused, so nothing from a
        // recycled view carries over to another position.
        LinearLayout tile = new LinearLayout(activity);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, not density-independent units.
        tile.setPadding(8, 16, 8, 16);
        TextView icon = new TextView(activity);
        icon.setTypeface(typeFace);
        // The one-argument setTextSize is in scaled pixels (sp).
        icon.setTextSize(24);
        icon.setGravity(Gravity.CENTER);
        // A null glyph gives an empty icon instead of the text "null".
        icon.setText(item.getItemIcon() != null ? item.getItemIcon() : "");
        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        // A translation is only requested when a label code exists. If there is no code, or the
        // lookup returns null, the default label is shown instead.
        String localised = item.getItemLabelCode() != null ? LocalizationHelper.getInstance().getLabelDisplayValue(item.getItemLabelCode()) : null;
        label.setText(localised != null ? localised : item.getItemDefaultLabel());
        tile.addView(icon);
        tile.addView(label);
        return tile;
    }
}
