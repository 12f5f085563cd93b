package com.selvimex.parts.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;
import com.selvimex.parts.PartsSpecs;

/**
 * Parts overview: one button per parts module (Parts Order, Parts Catalog, Returns); each opens
 * its module through PartsSpecs in the same container.
 */
public class PartsOverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parts_overview, container, false);
        view.findViewById(R.id.btn_parts_order).setOnClickListener(v -> openModule("Parts Order"));
        view.findViewById(R.id.btn_parts_catalog).setOnClickListener(v -> openModule("Parts Catalog"));
        view.findViewById(R.id.btn_parts_returns).setOnClickListener(v -> openModule("Returns"));
        return view;
    }

    private void openModule(String moduleName) {
        PartsSpecs partsSpecs = PartsSpecs.getInstance();
        partsSpecs.initPartsSpecs(partsSpecs.getActivityInstance(), partsSpecs.getContainerID(), null,
                partsSpecs.mLeftDrawerList, moduleName, getArguments() != null ? getArguments() : new Bundle());
    }
}
