/*
 * Lists the part's attributes as "name: value" rows. In the section chain it sits between the
 * price section and either the kit items or the substitutes.
 */
package com.selvimex.partinformation.fragments;

import androidx.fragment.app.Fragment;

import com.selvimex.partinformation.common.CheckNavigation;
import com.selvimex.partscatalog.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The part's attributes, one "name: value" row each.
 */
public class PartAttributeFragment extends PartInfoSectionFragment {

    @Override
    int title() {
        return R.string.partinfo_attributes;
    }

    @Override
    List<String> rows(JSONObject part) {
        List<String> rows = new ArrayList<String>();
        JSONArray attributes = part.optJSONArray("attributes");
        // A missing attributes array gives no rows, and a missing name or value shows as empty:
        // {"name":"Color"} gives "Color: ".
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            JSONObject attribute = attributes.optJSONObject(i);
            rows.add(attribute.optString("name") + ": " + attribute.optString("value"));
        }
        return rows;
    }

    @Override
    Fragment previous() {
        return new PartPriceFragment();
    }

    @Override
    Fragment next() {
        // Kit items are skipped when the part has none, so the arrow goes straight to substitutes.
        if (new CheckNavigation().checkForPartKitItems(partJson()))
            return new PartKitItemsFragment();
        return new PartSubstituteFragment();
    }
}
