package com.selvimex.partinformation.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.partinformation.activity.PartInformationActivity;
import com.selvimex.partscatalog.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One section of the part information (price, attributes, kit items, related items): a header
 * with the section's name and arrows to the previous and next sections, and the section's rows
 * read from the part (the "partObj" extra).
 */
public abstract class PartInfoSectionFragment extends Fragment {

    protected ListView listView;

    /** The section's name. */
    abstract int title();

    /** The section's rows, from the part's JSON. */
    abstract List<String> rows(JSONObject part) throws JSONException;

    /** The section the left arrow opens; null hides the arrow. */
    abstract Fragment previous();

    /** The section the right arrow opens; null hides the arrow. */
    abstract Fragment next();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partinfo_section, container, false);
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf");
        View header = inflater.inflate(R.layout.partinfo_section_layout, null);
        ((TextView) header.findViewById(R.id.txt_section_header)).setText(title());
        setArrow((TextView) header.findViewById(R.id.txt_reg_section_leftarrow), previous(), typeFace);
        setArrow((TextView) header.findViewById(R.id.txt_reg_section_rightarrow), next(), typeFace);
        ((LinearLayout) rootView.findViewById(R.id.ll_header)).addView(header);
        listView = (ListView) rootView.findViewById(R.id.list_partinfo_section);
        try {
            String partJson = getActivity().getIntent().getStringExtra("partObj");
            List<String> rows = rows(new JSONObject(partJson != null ? partJson : "{}"));
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void setArrow(TextView arrow, final Fragment target, Typeface typeFace) {
        arrow.setTypeface(typeFace);
        if (target == null) {
            arrow.setVisibility(View.GONE);
            return;
        }
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartInformationActivity.getInstance().moveToSumaryFragment(target);
            }
        });
    }

    /** The part JSON of this screen, as the intent carries it. */
    String partJson() {
        return ((AppCompatActivity) getActivity()).getIntent().getStringExtra("partObj");
    }
}
