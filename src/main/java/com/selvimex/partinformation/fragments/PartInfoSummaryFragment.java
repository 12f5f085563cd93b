/*
 * Builds the first section of the part information screen. It shows the part's code from the
 * part_code extra and its name from the first partIntl entry of the partObj JSON. The header's
 * left arrow is hidden because nothing comes before the summary. The right arrow and the
 * substitutes button both swap fragments through the PartInformationActivity instance: one to the
 * price section, the other to the substitutes list.
 */
package com.selvimex.partinformation.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.partinformation.activity.PartInformationActivity;
import com.selvimex.partscatalog.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary of the part opened in PartInformationActivity: its code (extra "part_code") and name
 * (the part JSON in "partObj"). The right arrow goes on to the part's price; the substitutes button
 * opens PartSubstituteFragment.
 */
public class PartInfoSummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partinfo_summary, container, false);
        // A missing part_code extra shows an empty code rather than failing.
        String partCode = getActivity().getIntent().getStringExtra("part_code");
        ((TextView) rootView.findViewById(R.id.txt_part_code)).setText(partCode != null ? partCode : "");
        ((TextView) rootView.findViewById(R.id.txt_part_name)).setText(partName(getActivity().getIntent().getStringExtra("partObj")));

        View header = inflater.inflate(R.layout.partinfo_section_layout, null);
        ((TextView) header.findViewById(R.id.txt_section_header)).setText(R.string.partinfo);
        // Hidden because the summary is the first section; the price section's left arrow leads
        // back here.
        header.findViewById(R.id.txt_reg_section_leftarrow).setVisibility(View.GONE);
        TextView rightArrow = (TextView) header.findViewById(R.id.txt_reg_section_rightarrow);
        // The arrow uses the ccmize font asset, the same one the other section headers set on
        // their arrows.
        rightArrow.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf"));
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInformationActivity.getInstance().moveToSumaryFragment(new PartPriceFragment());
            }
        });
        ((LinearLayout) rootView.findViewById(R.id.ll_header)).addView(header);

        rootView.findViewById(R.id.btn_part_substitutes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through moveToPartSubstFragment, not the moveToSumaryFragment call the
                // right arrow uses.
                PartInformationActivity.getInstance().moveToPartSubstFragment(new PartSubstituteFragment());
            }
        });
        return rootView;
    }

    // The first name of the part's partIntl list, or "".
    private String partName(String partJson) {
        try {
            JSONObject part = new JSONObject(partJson != null ? partJson : "{}");
            // No partIntl key gives "". An empty partIntl array makes getJSONObject(0) throw, and
            // the catch turns that into "" as well; missing or malformed JSON ends the same way.
            return part.has("partIntl") ? part.getJSONArray("partIntl").getJSONObject(0).optString("name") : "";
        } catch (JSONException e) {
            return "";
        }
    }
}
