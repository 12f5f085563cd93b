/*
 * Shows the kinds of related items for the current part. It reuses the section header and list
 * from PartInfoSectionFragment, then replaces the list's empty adapter with a PartInfoListAdapter
 * built from SECTIONS and the part_code extra. It is the last section: the right arrow is hidden
 * and the left one returns to substitutes.
 */
package com.selvimex.partinformation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.partinformation.adapter.PartInfoListAdapter;
import com.selvimex.partinformation.common.PartInfoDomain;
import com.selvimex.partscatalog.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The part's related items (kits, serials, substitutes, components, where used), each with the
 * number of items the server holds.
 */
public class PartRltdPartKitFragment extends PartInfoSectionFragment {

    /**
     * Each pair is a key and its display name; the array order becomes the row order.
     */
    private static final String[][] SECTIONS = {{"PRTRLTDKIT", "Part Kits"}, {"PRTRLTDSERIAL", "Part Serials"},
            {"PRTRLTDSUBST", "Part Substitutes"}, {"PRTRLTDCMPNT", "Part Components"}, {"PRTRLTDWHRUSE", "Where Used"}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class has already set an adapter over the empty rows() list. The adapter set
        // below replaces it, so it must come after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // LinkedHashMap keeps the keys in SECTIONS order.
        LinkedHashMap<String, String> sectionOrder = new LinkedHashMap<String, String>();
        ArrayList<PartInfoDomain> partInfoList = new ArrayList<PartInfoDomain>();
        for (String[] section : SECTIONS) {
            sectionOrder.put(section[0], section[1]);
            // Every row is marked to show its item count.
            partInfoList.add(new PartInfoDomain(section[1], section[0], true));
        }
        String partCode = getActivity().getIntent().getStringExtra("part_code");
        listView.setAdapter(new PartInfoListAdapter((AppCompatActivity) getActivity(), partCode, sectionOrder, partInfoList));
        return rootView;
    }

    @Override
    int title() {
        return R.string.partinfo_related;
    }

    @Override
    List<String> rows(JSONObject part) {
        return new ArrayList<String>();
    }

    @Override
    Fragment previous() {
        return new PartSubstituteFragment();
    }

    @Override
    Fragment next() {
        // Returning null hides the right arrow and ends the section chain here.
        return null;
    }
}
