/*
 * Lists the parts a kit is made of, taken from the kitItems array. Its left arrow goes back to
 * attributes or price, and its right arrow goes on to substitutes.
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
 * The parts a kit is made of, one "code x quantity" row each.
 */
public class PartKitItemsFragment extends PartInfoSectionFragment {

    @Override
    int title() {
        return R.string.partinfo_kititems;
    }

    @Override
    List<String> rows(JSONObject part) {
        List<String> rows = new ArrayList<String>();
        JSONArray items = part.optJSONArray("kitItems");
        // Each entry gives code and quantity, so {"code":"P-110","quantity":2} becomes "P-110 x
        // 2"; missing fields show as empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            rows.add(item.optString("code") + " x " + item.optString("quantity"));
        }
        return rows;
    }

    @Override
    Fragment previous() {
        // Back goes to attributes only when the part has any, the mirror of the price section's
        // forward choice.
        if (new CheckNavigation().checkForPartAttribute(partJson()))
            return new PartAttributeFragment();
        return new PartPriceFragment();
    }

    @Override
    Fragment next() {
        return new PartSubstituteFragment();
    }
}
