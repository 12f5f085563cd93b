package com.selvimex.parts.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;
import com.selvimex.parts.PartsSpecs;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;

/**
 * Parts overview: one button per parts module (Parts Order, Parts Catalog, Returns); each opens
 * its module in the same container (Parts Order and Returns through PartsSpecs, the catalog through
 * PartsCatalogSpecs).
 */
public class PartsOverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parts_overview, container, false);
        view.findViewById(R.id.btn_parts_order).setOnClickListener(v -> openModule("Parts Order"));
        // PartsSpecs opens this overview again for "Parts Catalog" (FEATURE_OVERVIEW): the catalog's own screen is opened instead.
        view.findViewById(R.id.btn_parts_catalog).setOnClickListener(v -> PartsCatalogSpecs.getInstance().initPartsCatalogSpecs(
                PartsSpecs.getInstance().getActivityInstance(), PartsSpecs.getInstance().getContainerID(), null, PartsSpecs.getInstance().mLeftDrawerList, null));
        view.findViewById(R.id.btn_parts_returns).setOnClickListener(v -> openModule("Returns"));
        return view;
    }

    private void openModule(String moduleName) {
        PartsSpecs partsSpecs = PartsSpecs.getInstance();
        partsSpecs.initPartsSpecs(partsSpecs.getActivityInstance(), partsSpecs.getContainerID(), null,
                partsSpecs.mLeftDrawerList, moduleName, getArguments() != null ? getArguments() : new Bundle());
    }
}
