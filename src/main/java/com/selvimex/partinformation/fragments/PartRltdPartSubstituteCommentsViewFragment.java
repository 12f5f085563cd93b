/*
 * Shows the comments of the substitute held in PartRelatedPartsubstDetails. The header's right
 * arrow is hidden. Its left arrow uses NavigationHandler to replace the content of
 * container_subsframe with PartRltdSubstituteViewFragment. The substitute must be stored in the
 * holder before this fragment is created; otherwise the text stays empty.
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

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;
import com.selvimex.partscatalog.R;

/**
 * The substitute's comments; the left arrow goes back to its details.
 */
public class PartRltdPartSubstituteCommentsViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_part_substitute_comments, container, false);
        View header = inflater.inflate(R.layout.partinfo_section_layout, null);
        ((TextView) header.findViewById(R.id.txt_section_header)).setText(R.string.partinfo_comments);
        header.findViewById(R.id.txt_reg_section_rightarrow).setVisibility(View.GONE);
        TextView leftArrow = (TextView) header.findViewById(R.id.txt_reg_section_leftarrow);
        leftArrow.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/ccmize.ttf"));
        // Each tap builds a new details fragment and begins a new transaction on the same fragment
        // manager it passes along.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHandler.getInstance().navigateToFragment(R.id.container_subsframe, getFragmentManager(),
                        getFragmentManager().beginTransaction(), new PartRltdSubstituteViewFragment());
            }
        });
        ((LinearLayout) rootView.findViewById(R.id.ll_header)).addView(header);
        // Read only when the view is built, so a substitute stored later does not update the text.
        // A null substitute or null comments show as empty.
        PartSubstitute partSubstitute = PartRelatedPartsubstDetails.getInstance().getPartSubstitute();
        ((TextView) rootView.findViewById(R.id.txt_comments)).setText(
                partSubstitute != null && partSubstitute.getComments() != null ? partSubstitute.getComments() : "");
        return rootView;
    }
}
