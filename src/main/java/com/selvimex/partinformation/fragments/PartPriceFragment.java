/*
 * Shows the part's price and unit of measure as two labeled rows, and picks the next section from
 * what the part holds.
 */
package com.selvimex.partinformation.fragments;

import androidx.fragment.app.Fragment;

import com.selvimex.partinformation.common.CheckNavigation;
import com.selvimex.partscatalog.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The part's price and unit of measure.
 */
public class PartPriceFragment extends PartInfoSectionFragment {

    @Override
    int title() {
        return R.string.partinfo_price;
    }

    @Override
    List<String> rows(JSONObject part) {
        List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.partinfo_price) + ": " + part.optString("price"));
        // optString gives an empty value when the key is absent, so both rows always appear.
        rows.add(getString(R.string.partinfo_uom) + ": " + part.optString("uom"));
        return rows;
    }

    @Override
    Fragment previous() {
        return new PartInfoSummaryFragment();
    }

    @Override
    Fragment next() {
        CheckNavigation navigation = new CheckNavigation();
        // The order tried is attributes, then kit items, then substitutes; a part with neither
        // goes straight to substitutes.
        if (navigation.checkForPartAttribute(partJson()))
            return new PartAttributeFragment();
        if (navigation.checkForPartKitItems(partJson()))
            return new PartKitItemsFragment();
        return new PartSubstituteFragment();
    }
}
