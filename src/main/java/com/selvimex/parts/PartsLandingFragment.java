/*
 * Inflates the parts overview layout and wires its three buttons. Each button hands the activity,
 * container id and drawer list kept by the PartsSpecs singleton to one module singleton's init,
 * always with a null drawer layout.
 */
package com.selvimex.parts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;
import com.selvimex.partreturns.common.PartsReturnsSpecs;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.partsorder.common.PartsOrderSpecs;

/**
 * Landing screen of the parts modules in the new UI: the buttons open Parts Order, Parts Catalog
 * or Returns in the PartsSpecs container, handing on this fragment's bundle (SB_NAME, URL ...).
 */
public class PartsLandingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parts_overview, container, false);
        // getArguments() is null when the fragment was created without arguments. The empty Bundle
        // stands in for it. On its inbox path, Parts Order's init (through PartsInboxSpecs) writes
        // sb_name, URL and, if absent, entityName into this same Bundle, so those keys stay in it
        // for later clicks.
        final Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        final PartsSpecs partsSpecs = PartsSpecs.getInstance();
        // If no definition is stored for PURCHASE_ORDER, PartsOrderSpecs downloads it first and
        // repeats this same init once it is stored.
        view.findViewById(R.id.btn_parts_order).setOnClickListener(v ->
                PartsOrderSpecs.getInstance().initPartsOrderSpecs(partsSpecs.getActivityInstance(), partsSpecs.getContainerID(),
                        null, partsSpecs.mLeftDrawerList, bundle));
        // Passes null rather than the bundle, so PartsCatalogSpecs builds a fresh Bundle holding
        // only sb_name SB_PARTS_CATALOG.
        view.findViewById(R.id.btn_parts_catalog).setOnClickListener(v ->
                PartsCatalogSpecs.getInstance().initPartsCatalogSpecs(partsSpecs.getActivityInstance(), partsSpecs.getContainerID(),
                        null, partsSpecs.mLeftDrawerList, null));
        view.findViewById(R.id.btn_parts_returns).setOnClickListener(v ->
                PartsReturnsSpecs.getInstance().initPartsReturnsSpecs(partsSpecs.getActivityInstance(), partsSpecs.getContainerID(),
                        null, partsSpecs.mLeftDrawerList, bundle));
        return view;
    }
}
