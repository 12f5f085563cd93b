/*
 * Shows the substitute held in PartRelatedPartsubstDetails in the same part_substitute_row layout
 * the list uses. It fills in the substitute's code and the original and substituted part codes
 * joined by an arrow.
 */
package com.selvimex.partinformation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.domain.part.Part;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;
import com.selvimex.partscatalog.R;

/**
 * The substitute in one card: its code and "original part -> substituted part".
 */
public class PartRltdPartSubstituteViewSummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.part_substitute_row, container, false);
        PartSubstitute partSubstitute = PartRelatedPartsubstDetails.getInstance().getPartSubstitute();
        // With no substitute stored, the row is left as inflated.
        if (partSubstitute != null) {
            ((TextView) rootView.findViewById(R.id.txt_subst_code)).setText(partSubstitute.getCode());
            ((TextView) rootView.findViewById(R.id.txt_subst_part)).setText(
                    code(partSubstitute.getOriginalPart()) + " -> " + code(partSubstitute.getSubstitutedPart()));
        }
        return rootView;
    }

    private String code(Part part) {
        // A null part or code gives "", so original A-1 with no substituted part shows "A-1 -> ".
        return part != null && part.getCode() != null ? part.getCode() : "";
    }
}
