/*
 * Shows one service plan's reference, currency code, created date and updated date, and wires
 * navigation from this screen to the other detail screens. onCreateView stores this object in the
 * static instance field, sets up action bar views held in static fields of
 * ServicePlanViewActivity, builds the seven dropdown labels, reads the plan from the
 * ServicePlanDetails singleton, binds the views and then fills them. The back arrow, the left and
 * right arrows and the dropdown each swap in another fragment through NavigationHandler, using the
 * container id from ServicePlanSpecs. The order inside onCreateView matters: views must be bound
 * before the arrows get their typeface and before the detail values are written.
 */
package com.selvimex.serviceplan.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.domain.serviceplan.ServicePlan;
import com.selvimex.serviceplan.R;
import com.selvimex.serviceplan.activity.ServicePlanViewActivity;
import com.selvimex.serviceplan.adapter.ServicePlanActionBarChildSpinnerAdapter;
import com.selvimex.serviceplan.common.ActionBarSpinner;
import com.selvimex.serviceplan.common.ServicePlanSpecs;
import com.selvimex.serviceplan.domainhandler.ServicePlanDetails;

import java.util.ArrayList;

public class ServicePlanViewAdditionalInfoFragment extends Fragment {

    /**
     * Filled in onCreateView. The index of each label must equal its matching CHILD_POSITION
     * constant, because goToChildFragments switches on the selected position.
     */
    String[] dropDownItems;
    private TextView referenceNoValue;
    private TextView currencyValue;
    private TextView createDateValue;
    private TextView updatedDateValue;

    private TextView rightArrow;
    private TextView leftArrow;
    private TextView addInfoHeaderTxt;
    private ServicePlan servicePlan;
    private ActionBarSpinner tv_spinner;
    /**
     * Set by onCreateView, so it points to the fragment that most recently created its view.
     */
    public static ServicePlanViewAdditionalInfoFragment instance;

    /*
    To get the current fragment instance
     */
    public static ServicePlanViewAdditionalInfoFragment getInstance() {
        // Returns null until some instance has run onCreateView.
        return instance;
    }

    /*
   Filtered Spinner Content
    */
    ArrayList<String> filteredData = new ArrayList<>();

    /*
        Registration Child Spinner Position
     */
    final int CHILD_POSITION_PRODUCTINFORMATION = 0;
    /**
     * These are final fields with constant initializers, so they are compile-time constants that
     * can be switch case labels. Each one is an index into dropDownItems; for example, COMMENTS =
     * 5 matches "Comments" at index 5.
     */
    final int CHILD_POSITION_REGISTRATIONINFORMATION = 1;
    final int CHILD_POSITION_PLANINFORMATION = 2;
    final int CHILD_POSITION_ADDITIONALINFORMATION = 3;
    final int CHILD_POSITION_PURCHASE_LOC_CONTACT = 4;
    final int CHILD_POSITION_COMMENTS = 5;
    final int CHILD_POSITION_ATTACHMENTS =6;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first, so the static accessor is available while the rest of the view is being
        // built.
        instance = this;

        // The font is loaded from assets on every onCreateView call. It is applied only to the two
        // arrow TextViews, after initializeViews has found them.
        Typeface font = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");
        View view = inflater.inflate(R.layout.service_plan_view_additional_details, container, false);

        /* Setting action bar title and record id visibility */
        ServicePlanViewActivity.text_actionbar_title.setVisibility(View.VISIBLE);
        ServicePlanViewActivity.text_actionbar_Record_id.setVisibility(View.VISIBLE);
        ServicePlanViewActivity.text_actionbar_title.setText(R.string.SP_ACTIVITY_TITLE);

        // The launching intent must carry the "spViewBundle" extra. Its "planNumber" string
        // becomes the record id shown in the action bar.
        Bundle mBundle = ((AppCompatActivity)getActivity()).getIntent()
                .getBundleExtra("spViewBundle");
        ServicePlanViewActivity.text_actionbar_Record_id.setText(mBundle.getString("planNumber"));

        ServicePlanViewActivity.layout_spinner.setVisibility(View.VISIBLE);
        ServicePlanViewActivity.text_back_arrow_img.setText(R.string.SP_ICON_LEFT_ARROW);
        // The back arrow always returns to the summary fragment, whichever detail screen was open.
        ServicePlanViewActivity.text_back_arrow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServicePlanViewSummaryFragment mFragment = new ServicePlanViewSummaryFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(), getFragmentManager(), getFragmentManager().beginTransaction(), mFragment);

            }
        });

        // A tap anywhere on the title layout opens the activity's dropdown by forwarding a click
        // to it.
        ServicePlanViewActivity.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServicePlanViewActivity.spinnerDropdownActionbar.performClick();
            }
        });

        // The array is rebuilt on each view creation. Changing the order of these labels without
        // changing the constants would send a selection to the wrong screen.
        dropDownItems = new String[]{
                "Product Information", // 0
                "Registration Information", // 1
                "Plan Information",//2
                "Additional Information",//3
                "Purchase Location Contact",//4
                "Comments",//5
                "Attachments"//6

        };

        // The plan is read once, when the view is created. It may be null; displayAddInfoDetails
        // checks for that.
        servicePlan = ServicePlanDetails.getInstance().getServicePlan();
        initializeViews(view);
        leftArrow.setTypeface(font);
        rightArrow.setTypeface(font);

        // Must run after dropDownItems is assigned, because the method copies those labels into
        // the adapter data.
        addingRegistrationChildSpinner(view);
        // The arrows step through the dropdown order. Left goes to Plan Information (index 2), the
        // entry before this screen at index 3. Right goes to Purchase Location Contact (index 4).
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServicePlanViewPlanInfoFragment mPlanInformation = new ServicePlanViewPlanInfoFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mPlanInformation);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ServicePlanViewPurchaseLocFragment mPurchaseInfo = new ServicePlanViewPurchaseLocFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mPurchaseInfo);
            }
        });

        // Setting toolbar menu visibility
        setHasOptionsMenu(true);
        // Runs last, because it writes into the TextViews that initializeViews looked up.
        displayAddInfoDetails();
        return view;
    }

    /**
     * Method for creating child spinner
     *
     * @param view
     */
    private void addingRegistrationChildSpinner(View view) {

        // filteredData is created once per fragment object. Clearing it first stops the labels
        // from being added twice if onCreateView runs again on the same object.
        filteredData.clear();
        for (int i = 0; i < dropDownItems.length; i++) {
            filteredData.add(dropDownItems[i]);
        }


        addInfoHeaderTxt = (TextView) view.findViewById(R.id.sp_txt_add_info_header);
        tv_spinner = (ActionBarSpinner) view.findViewById(R.id.spinner_reg_dropdown); // get the reference of Spinner
        // Tapping the section header opens the in-page spinner, the same way the title layout
        // opens the activity's spinner.
        addInfoHeaderTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_spinner.performClick();
            }
        });

        ServicePlanActionBarChildSpinnerAdapter mSpinnerAdapter = new ServicePlanActionBarChildSpinnerAdapter((AppCompatActivity)getActivity(), filteredData);
        tv_spinner.setAdapter(mSpinnerAdapter);


        // Every selection event hands the chosen index to goToChildFragments.
        tv_spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg) {
                goToChildFragments(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Method to Navigate to Child Fragments
     *
     * @param position
     */
    private void goToChildFragments(int position) {
        // An empty bundle goes to whichever fragment is chosen; nothing is put into it here.
        Bundle mBundle = new Bundle();
        // A position outside 0 to 6 matches no case, so nothing happens. Position 3 builds a new
        // instance of this same fragment, which rebuilds the current screen.
        switch (position) {
            case CHILD_POSITION_PRODUCTINFORMATION:
                ServicePlanViewProductInfoFragment mProductInfo = new ServicePlanViewProductInfoFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mProductInfo, mBundle);
                break;

            case CHILD_POSITION_REGISTRATIONINFORMATION:
                ServicePlanViewRegistrationInfoFragment mRegistrationInfo = new ServicePlanViewRegistrationInfoFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mRegistrationInfo, mBundle);
                break;
            case CHILD_POSITION_PLANINFORMATION:
                ServicePlanViewPlanInfoFragment mPlanInformation = new ServicePlanViewPlanInfoFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mPlanInformation, mBundle);
                break;
            case CHILD_POSITION_ADDITIONALINFORMATION:
                ServicePlanViewAdditionalInfoFragment mAdditionalInfo = new ServicePlanViewAdditionalInfoFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mAdditionalInfo, mBundle);
                break;
            case CHILD_POSITION_PURCHASE_LOC_CONTACT:
                ServicePlanViewPurchaseLocFragment mPurchaseInfo = new ServicePlanViewPurchaseLocFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mPurchaseInfo, mBundle);
                break;
            case CHILD_POSITION_COMMENTS:
                ServicePlanViewCommentsFragment mComments = new ServicePlanViewCommentsFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mComments, mBundle);
                break;
            case CHILD_POSITION_ATTACHMENTS:
                ServicePlanViewAttachmentFragment mAttachments = new ServicePlanViewAttachmentFragment();
                NavigationHandler.getInstance().navigateToFragment(ServicePlanSpecs.getServicePlanSpecsInstance().getContainerID(),
                        getFragmentManager(), getFragmentManager().beginTransaction(), mAttachments, mBundle);
                break;
        }

    }

    /**
     * Method for mapping views
     *
     * @param view
     */
    private void initializeViews(View view) {

        // Until this runs, the arrow and value fields are null. onCreateView therefore calls it
        // before setting the typeface or displaying the details.
        leftArrow = (TextView) view.findViewById(R.id.sp_image_arrow_prev);
        rightArrow = (TextView) view.findViewById(R.id.sp_image_arrow_next);
        referenceNoValue = (TextView) view.findViewById(R.id.referenceNoValue);
        currencyValue = (TextView) view.findViewById(R.id.currencyValue);
        createDateValue = (TextView) view.findViewById(R.id.createdDateValue);
        updatedDateValue = (TextView) view.findViewById(R.id.updatedDateValue);

    }

    /**
     * Method for displaying the service plan's additional details
     */
    private void displayAddInfoDetails() {

        // Any exception thrown while reading the plan or setting the text is printed and then
        // swallowed. Fields not yet written keep whatever text the layout gave them.
        try {
            // When there is no plan, all four value views are left as they are.
            if (servicePlan != null) {

                referenceNoValue.setText(servicePlan.getReference());
                currencyValue.setText(servicePlan.getCurrencyCode());
                createDateValue.setText(servicePlan.getCreatedDate());
                updatedDateValue.setText(servicePlan.getUpdatedDate());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
