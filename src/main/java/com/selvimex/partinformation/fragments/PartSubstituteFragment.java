package com.selvimex.partinformation.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.part.PartKit;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.activity.PartInformationActivity;
import com.selvimex.partinformation.adapter.PartSusbstituteAdapter;
import com.selvimex.partinformation.common.CheckNavigation;
import com.selvimex.partscatalog.R;
import com.selvimex.partscatalog.common.PartsCatalogSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

/**
 * PartSubstituteFragment Class Used to displays the PartSubstitiute details.
 */
public class PartSubstituteFragment extends Fragment {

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

    /** TextView for small dot with currentTab fadedcolor */
    private TextView circle_Indicator5;

    /** LinearLayout holds headerLayout */
    private LinearLayout ll_headerpartprice;

    /** TextView holds currentTab Title */
    private TextView prodInfoHeaderTxt;

    /** list view is used to display the partsubstitutes details */
    private ListView listsubstitute;

    /** partKit is the Object of the Contract PartKit */
    PartKit partKit;

    /** Typeface Globel Variable Declaration */
    private Typeface typeFace;

    /** PartSubstitute is a Contract to partsubstitute domain. */
    PartSubstitute partSubstitute;

    /** partSusbstituteAdapter is an object of partSusbstituteAdapter getting partSubstitute Values */
    private PartSusbstituteAdapter partSusbstituteAdapter;

    /** boolean value to identify part searched from context menu **/
    boolean isFromctxMenu = false;

    /**
     * Setup order matters: isFromctxMenu must be read and ll_headerpartprice bound before
     * setUpSectionHeader, which uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(),
                "fonts/ccmize.ttf");
        // Holds the resourceinstance for PartSubstitute locatedwithin the fragment_substitute
        View rootView = inflater.inflate(R.layout.fragment_part_substitute, container, false);
        // Read before setUpSectionHeader so that the arrows can be hidden, and read again by the
        // back icon to choose between finishing and navigating.
        isFromctxMenu = getActivity().getIntent().getBooleanExtra("PART_SUBSTITITE_FROM_CTXMENU", false);
        initializeViews(rootView);

        // sets up Section Header
        setUpSectionHeader();
        try {
            // The part kit arrives as a JSON string extra. Without it, the list gets no adapter
            // and stays empty.
            if(((AppCompatActivity) getActivity()).getIntent().getStringExtra("partObj")!=null) {
                partKit= new Gson().fromJson(((AppCompatActivity) getActivity()).getIntent().getStringExtra("partObj"),
                        PartKit.class);
                // A kit with no substitutes sets no adapter, so the list stays empty. If the
                // substitutes list is null, this throws and is caught below.
                if (partKit != null && partKit.getPartSubstitutes().size() >0) {
                    partSusbstituteAdapter = new PartSusbstituteAdapter((AppCompatActivity) getActivity(), partKit.getPartSubstitutes());
                    listsubstitute.setAdapter(partSusbstituteAdapter);
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a null substitutes list ends up here. The back icon and drawer
            // setup below still run.
            e.printStackTrace();
        }
        // txtcrossimg is a static view shared through the activity; this fragment rebinds its
        // text, typeface and click listener every time its view is created.
        PartInformationActivity.txtcrossimg.setText(PartsCatalogSpecs.getInstance().getActivityInstance().getResources()
                .getString(R.string.PARTS_CATALOG_ICON_LEFT_ARROW));
        PartInformationActivity.txtcrossimg.setTypeface(typeFace);
        PartInformationActivity.txtcrossimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                 * Returns to the part summary, or closes the activity when opened
                 * from the context menu.
                 */
                if (!isFromctxMenu) {
                    NavigationHandler navigationHandler = NavigationHandler.getInstance();
                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    navigationHandler.navigateToFragment(R.id.container_frame, getActivity().getSupportFragmentManager(),
                            fragmentTransaction, new PartInfoSummaryFragment());
                } else {
                    // When opened from the context menu there is no part summary to return to, so
                    // the activity is closed instead.
                    getActivity().finish();
                }

            }
        });
        // The drawer is enabled only if the activity has created one.
        if(PartInformationActivity.getInstance().mzNavigationdrawer!=null)
            PartInformationActivity.getInstance().mzNavigationdrawer.enableLeftNavDrawer();
        return rootView;
    }

    /**
     * initializeViews method for All view intialization
     *
     * @param rootViews This argument is used initialize the top layout of the view.
     */
    private void initializeViews(View rootViews) {
        // UI binding
        listsubstitute = (ListView) rootViews.findViewById(R.id.listsubstitute);
        ll_headerpartprice = (LinearLayout) rootViews.findViewById(R.id.ll_headerpartprice);
    }

    /**
     * setUpSectionHeader method for Section header
     */
    private void setUpSectionHeader() {

        /* LayoutInflater method for  header Layout */
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent so that it can be attached to ll_headerpartprice at the end of
        // this method.
        View partinfo_section_layout = inflater.inflate(R.layout.partinfo_section_layout, null);
        // UI binding
        leftArrow = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_reg_section_leftarrow);
        rightArrow = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_reg_section_rightarrow);
        // In context-menu mode section navigation is hidden. The listeners below are still
        // attached, but gone views receive no clicks.
        if (isFromctxMenu) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
        // Event Binding
        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Move to the previous available section
                CheckNavigation navigation = new CheckNavigation();
                // The previous section is chosen in priority order: kit items, then attributes,
                // then price as the fallback. partObj is re-read from the intent on every click.
                if (navigation.checkForPartKitItems(((AppCompatActivity) getActivity()).getIntent().getStringExtra
                        ("partObj"))) {
                    PartInformationActivity.getInstance()
                            .moveToSumaryFragment(new PartKitItemsFragment());
                }else if( navigation.checkForPartAttribute(((AppCompatActivity) getActivity()).getIntent().getStringExtra
                        ("partObj")))
                    PartInformationActivity.getInstance()
                            .moveToSumaryFragment(new PartAttributeFragment());
                else
                    PartInformationActivity.getInstance()
                            .moveToSumaryFragment(new PartPriceFragment());

            }
        });
        // Event Binding
        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Move to PartRltdPartKitFragment
                if (AccessControlManager.getInstance().isFeatureIncluded(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        "FEATURE_SHOW_RELATED_PARTINFO_ITEMS")) {
                    // Without the related-part-info feature, the right arrow does nothing.
                    PartInformationActivity.getInstance()
                            .moveToSumaryFragment(new PartRltdPartKitFragment());
                }
            }
        });
        // UI binding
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
        // UI binding
        prodInfoHeaderTxt = (TextView) partinfo_section_layout
                .findViewById(R.id.txt_section_header);
        // setting Typeface values
        leftArrow.setTypeface(typeFace);
        rightArrow.setTypeface(typeFace);
        circle_Indicator1.setTypeface(typeFace);
        circle_Indicator2.setTypeface(typeFace);
        circle_Indicator3.setTypeface(typeFace);
        circle_Indicator4.setTypeface(typeFace);
        circle_Indicator5.setTypeface(typeFace);
        // setting Data
        prodInfoHeaderTxt.setText(
                LocalizationHelper.getInstance().getLocaleString(
                        PartsCatalogSpecs.getInstance().getActivityInstance(),
                        R.string.lclpartsubstitute, R.string.partsubstitute));
        ll_headerpartprice.addView(partinfo_section_layout);
    }

}
