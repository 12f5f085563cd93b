package com.selvimex.partinformation.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.activity.PartRltdPartSubstituteViewActivity;
import com.selvimex.partinformation.common.PartActionHandler;
import com.selvimex.partinformation.common.PartRelatedPartsubstDetails;
import com.selvimex.partscatalog.R;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;

/**
 * PartRltdSubstituteViewFragment class used to display partRltd PartSubstitute Details
 */
public class PartRltdSubstituteViewFragment extends Fragment {

    /** TextView for LeftNavigation Arrow */
    private TextView leftArrow;

    /** TextView for RightNavigation Arrow */
    private TextView rightArrow;

    /** TextView for small dot with currentTab active color */
    private TextView circle_Indicator1;

    /** TextView for small dot with currentTab faded color */
    private TextView circle_Indicator2;

    /** TextView for small dot with currentTab faded color */
    private TextView circle_Indicator3;

    /** TextView for small dot with currentTab faded color */
    private TextView circle_Indicator4;

    /** TextView for small dot with currentTab faded color */
    private TextView circle_Indicator5;

    /** LinearLayout holds headerLayout */
    private LinearLayout ll_header;

    /** TextView holds currentTab Title */
    private TextView prodInfoHeaderTxt;

    /** Typeface Globel Variable Declaration */
    Typeface typeFace;

    /** Holds oldpartnum values from the partSubstitute Asset **/
    private TextView txtoldpartnumValue;

    /** Holds newpartnum values from the partSubstitute Asset **/
    private TextView txtnewpartnumValue;

    /** Holds familycode values from the partSubstitute Asset **/
    private TextView txtfamilycodeValue;

    /** Holds substituteValue from the partSubstitute Asset **/
    private TextView txtsubstituteValue;

    /** Holds substitutedateValue from the partSubstitute Asset **/
    private TextView txtsubstitutedateValue;

    /** Holds enddate value from the partSubstitute Asset **/
    private TextView txtenddateValue;

    /** Holds sequencenumValue value from the partSubstitute Asset **/
    private TextView txtsequencenumValue;

    /** PartSubstitute is a Contract to PartSubstitute domain. */
    PartSubstitute partSubstitute;

    /**textview for oldpartnum  **/
    private TextView txtoldpartnum;

    /**textview for newpartnum  **/
    private TextView txtnewpartnum;

    /**textview for familycode  **/
    private TextView txtfamilycode;

    /**textview for substitutecode  **/
    private TextView substitutcode;

    /**textview for substdate  **/
    private TextView substitutedate;

    /**textview for endDate  **/
    private TextView txtenddate;

    /**textview for sequencenum  **/
    private TextView sequencenum;

    /** LinearLayout for old part numer in PartSubstitute view **/
    private LinearLayout layout_oldpart;

    /** LinearLayout for new part num in PartSubstitute view **/
    private LinearLayout layout_newpart;

    /** LinearLayout for familycode in PartSubstitute view **/
    private LinearLayout layout_familycode;

    /** LinearLayout for substitute in PartSubstitute view **/
    private LinearLayout layout_subste;

    /** LinearLayout for substdate  in PartSubstitute view **/
    private LinearLayout layout_substdate;

    /** LinearLayout for endDate  in PartSubstitute view **/
    private LinearLayout layout_enddate;

    /** LinearLayout for sequencenumm in PartSubstitute view **/
    private LinearLayout layout_sequence;

    /**
     * Setup order matters: typeFace must exist before setUpSectionHeader styles the arrows and
     * dots, and intializeViews must bind ll_header before setUpSectionHeader adds the header to
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_part_substitute_view, container, false);

        // Loaded before any view is styled, because setUpSectionHeader and the back icon below
        // both apply this typeface.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(),
                "fonts/ccmize.ttf");

        // Must run before setUpSectionHeader, which calls addView on ll_header; if the order is
        // swapped, ll_header is still null.
        intializeViews(rootView);

        // Without this call the fragment never receives onOptionsItemSelected, so delete, edit and
        // copy would do nothing.
        setHasOptionsMenu(true);
        // sets up Section Header
        setUpSectionHeader();

        /* Fetches the selected PartSubstitute from the shared PartRelatedPartsubstDetails instance */
        partSubstitute = PartRelatedPartsubstDetails.getInstance().getPartSubstitute();

        // Only the value display is guarded. If it throws, the value fields set so far keep their
        // text, the rest stay as inflated, and the labels and back icon below are still set up.
        try {
            // With no selected substitute, every value field keeps its layout default, but the
            // labels and navigation still work.
            if (partSubstitute != null ) {

                /* Displays the partSubstitute details */
                displayPartSubstituteInfo(partSubstitute);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        //LocalizationHelper changes
        displayLocaleLabels();



        // txtcrossimg is a static view owned by the activity. This fragment takes it over as a
        // back arrow by replacing its text, typeface and click listener each time its view is
        // created.
        PartRltdPartSubstituteViewActivity.txtcrossimg.setText(
                PartsCatalogSpecs.getInstance().getActivityInstance().getResources()
                        .getString(
                                R.string.PARTS_CATALOG_ICON_LEFT_ARROW));
        PartRltdPartSubstituteViewActivity.txtcrossimg.setTypeface(typeFace);

        PartRltdPartSubstituteViewActivity.txtcrossimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** Navigates back to the substitute summary */
                NavigationHandler navigationHandler = NavigationHandler.getInstance();
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                // Each click puts a new summary fragment into partsubst_container, so the
                // summary's state is rebuilt rather than restored.
                navigationHandler.navigateToFragment(R.id.partsubst_container, getFragmentManager(),
                        fragmentTransaction,
                        new PartRltdPartSubstituteViewSummaryFragment());

            }

        });

        return rootView;
    }

    /**
     * intializeViews method for TextView
     *
     * @param rootView This argument is used initialize the top layout of the view.
     */

    private void intializeViews(View rootView) {


        layout_oldpart = (LinearLayout) rootView.findViewById(R.id.layout_oldpart);
        txtoldpartnum = (TextView) rootView.findViewById(R.id.txtoldpartnum);
        txtoldpartnumValue = (TextView) rootView.findViewById(R.id.txtoldpartnumValue);


        layout_newpart = (LinearLayout) rootView.findViewById(R.id.layout_newpart);
        txtnewpartnum = (TextView) rootView.findViewById(R.id.txtnewpartnum);
        txtnewpartnumValue = (TextView) rootView.findViewById(R.id.txtnewpartnumValue);

        layout_familycode = (LinearLayout) rootView.findViewById(R.id.layout_familycode);
        txtfamilycode = (TextView) rootView.findViewById(R.id.txtfamilycode);
        txtfamilycodeValue = (TextView) rootView.findViewById(R.id.txtfamilycodeValue);


        layout_subste = (LinearLayout) rootView.findViewById(R.id.layout_subste);
        substitutcode = (TextView) rootView.findViewById(R.id.substitutcode);
        txtsubstituteValue = (TextView) rootView.findViewById(R.id.txtsubstituteValue);

        layout_substdate = (LinearLayout) rootView.findViewById(R.id.layout_substdate);
        substitutedate = (TextView) rootView.findViewById(R.id.substitutedate);
        txtsubstitutedateValue = (TextView) rootView.findViewById(R.id.txtsubstitutedateValue);

        layout_enddate = (LinearLayout) rootView.findViewById(R.id.layout_enddate);
        txtenddate = (TextView) rootView.findViewById(R.id.txtenddate);
        txtenddateValue = (TextView) rootView.findViewById(R.id.txtenddateValue);

        layout_sequence = (LinearLayout) rootView.findViewById(R.id.layout_sequence);
        sequencenum = (TextView) rootView.findViewById(R.id.sequencenum);
        txtsequencenumValue = (TextView) rootView.findViewById(R.id.txtsequencenumValue);

        ll_header = (LinearLayout) rootView.findViewById(R.id.ll_header);

    }


    /**
     * setUpSectionHeader method for Section header
     */

    private void setUpSectionHeader() {
        /* LayoutInflater method for  header Layout */

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent so that it can be attached to ll_header at the end of this
        // method; as with any null-root inflate, the root's layout_ attributes from XML are not
        // applied.
        View partinfo_section_layout = inflater.inflate(R.layout.partinfo_section_layout, null);
        /* LeftNavigationIcon */
        leftArrow = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_reg_section_leftarrow);
        /* RightNavigationIcon */
        rightArrow = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_reg_section_rightarrow);


        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /** Navigates to the substitute comments view */
                NavigationHandler navigationHandler = NavigationHandler.getInstance();
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                // Each click puts a new comments fragment into container_subsframe.
                navigationHandler.navigateToFragment(R.id.container_subsframe, getFragmentManager(), fragmentTransaction, new PartRltdPartSubstituteCommentsViewFragment());


            }


        });
        /* TextView Initializations for SmallDots */
        circle_Indicator1 = (TextView) partinfo_section_layout
                .findViewById(R.id.tv_cc_home_section_name_dot_1);
        circle_Indicator2 = (TextView) partinfo_section_layout
                .findViewById(R.id.tv_cc_home_section_name_dot_2);
        circle_Indicator3 = (TextView) partinfo_section_layout
                .findViewById(R.id.tv_cc_home_section_name_dot_3);
        circle_Indicator4 = (TextView) partinfo_section_layout
                .findViewById(R.id.tv_cc_home_section_name_dot_4);
        circle_Indicator5 = (TextView) partinfo_section_layout
                .findViewById(R.id.tv_cc_home_section_name_dot_5);
        /* TextView Initialization for currentTabHeader */
        prodInfoHeaderTxt = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_section_header);
        /* typeFace given for Arrows */
        leftArrow.setTypeface(typeFace);
        // Same typeFace as the back icon; these arrows and dots display through it, so it must be
        // loaded before this method runs.
        rightArrow.setTypeface(typeFace);
        /* typeFace given for SmallDots */
        circle_Indicator1.setTypeface(typeFace);
        circle_Indicator2.setTypeface(typeFace);
        circle_Indicator3.setTypeface(typeFace);
        circle_Indicator4.setTypeface(typeFace);
        circle_Indicator5.setTypeface(typeFace);
        /* setting HeaderTitle for the current tab */
        prodInfoHeaderTxt.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclpartsubstitute, R.string.partsubstitute));

        /** Adding the section header to the layout */
        ll_header.addView(partinfo_section_layout);

    }

    /**
     * displayPartSubstituteInfo method for displaying the PartSubstitute details
     *
     * @param partSubstitute the partSubstitute whose values are shown
     */


    private void displayPartSubstituteInfo(PartSubstitute partSubstitute) {
        // oldPartnumnValue
        if (partSubstitute.getOriginalPart() != null && partSubstitute.getOriginalPart().getPartIntl() != null
                && !partSubstitute.getOriginalPart().getPartIntl().isEmpty()
                && partSubstitute.getOriginalPart().getPartIntl().get(0).getName()!=null) {
            // Only the first partIntl entry's name is shown. An empty list leaves this field
            // unset.
            txtoldpartnumValue
                    .setText(partSubstitute.getOriginalPart().getPartIntl().get(0).getName());
        }

        // The same first-entry rule applies here; an empty list leaves this field unset.
        if (partSubstitute.getSubstitutedPart() != null && partSubstitute.getSubstitutedPart().getPartIntl() != null &&
                !partSubstitute.getSubstitutedPart().getPartIntl().isEmpty() &&
                partSubstitute
                        .getSubstitutedPart().getPartIntl().get(0).getName()!=null) {

            txtnewpartnumValue
                    .setText(partSubstitute.getSubstitutedPart().getPartIntl().get(0).getName());
        }

        // Each remaining field is written only when its value is non-null; otherwise the view
        // keeps its layout default text.
        if (partSubstitute.getFamilyCode() != null) {
            txtfamilycodeValue
                    .setText(partSubstitute.getFamilyCode());
        }
        if (partSubstitute.getCode() != null) {
            txtsubstituteValue
                    .setText(partSubstitute.getCode());
        }
        if (partSubstitute.getDate() != null) {
            txtsubstitutedateValue
                    .setText(partSubstitute.getDate());
        }
        if (partSubstitute.getSequenceNo() != null) {
            // The sequence number is a nullable Long, checked above before it is unboxed. For
            // example, 12 is shown as "12".
            txtsequencenumValue
                    .setText(Long.toString(partSubstitute.getSequenceNo()));
        }
        if (partSubstitute.getEndDate() != null) {
            txtenddateValue
                    .setText(partSubstitute.getEndDate());
        }


    }


    /**
     * Delete and edit report the item as handled even when nothing is done. Copy returns true only
     * when it acts; otherwise it falls through to false so that other handlers can see the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()
                == R.id.delete) {
            // Delete needs a stored id, which is sent as a string together with the delete path.
            if (partSubstitute != null && partSubstitute.getId() != null) {
                PartActionHandler.getInstance()
                        .deleteRecord(String.valueOf(partSubstitute.getId()),
                                (AppCompatActivity) getActivity(),
                                "/part/substitute/delete");
            }
            return true;
        } else if (item.getItemId()
                == R.id.edit) {
            if (partSubstitute != null) {
                // Edit, unlike delete and copy, does not require an id; the substitute object
                // itself is passed on.
                PartActionHandler.getInstance().openPartSubstituteInEditMode(
                        (AppCompatActivity) getActivity(), partSubstitute,
                        1);
            }
            return true;
        } else if (item.getItemId()
                == R.id.copy) {
            // Copy is offered only for a substitute that already has an id.
            if (partSubstitute != null && partSubstitute.getId() != null) {
                PartActionHandler.getInstance().openPartSubstituteInCopyMode(
                        (AppCompatActivity) getActivity(), partSubstitute);
                return true;
            }
        }

        return false;
    }


    /**
     * Displays the localized label values
     */
    private void displayLocaleLabels() {

        // Labels are set after the values and run even when partSubstitute is null or the display
        // threw. Each label is looked up from an lcl string resource paired with a plain one.
        txtoldpartnum.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lcloldpartnum, R.string
                                .oldpartnum));

        txtnewpartnum.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclnewpartnum, R.string
                                .newpartnum));
        txtfamilycode.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclfamilycode, R.string
                                .familycode));
        substitutcode.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclsubstcode, R.string
                                .substcode));

        substitutedate.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclsubstdate, R.string
                                .substdate));
        txtenddate.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclendate, R.string
                                .endate));
        sequencenum.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclsequencenum, R.string
                                .sequencenum));


    }

}
