package com.selvimex.pdi.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.common.NetworkDetector;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.adapter.SpinnerAdapter;
import com.selvimex.pdi.form.FormAttachmentsView;
import com.selvimex.pdi.form.FormLeftNavigationHelper;
import com.selvimex.pdi.form.MySpinner;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import java.util.List;

public class FormDefinitionFragment extends Fragment  {
    protected Form mForm;

    protected String mID;
    public String master_id;
    public String master_InspectionCode;
    protected boolean mOverwrite = true;
    protected boolean isButtonSubmit = false;
    private LinearLayout mainLayout;
    public LinearLayout mainFormLayout;
    private LinearLayout imgLeftArrow;
    private LinearLayout imgRightArrow;
    public LinearLayout fieldGroupsLayout;
    public LinearLayout fieldGroupTextLayout;
    private LinearLayout topLayout;
    public TextView subTitle;
    public TextView fieldGroupSpinnerArrow;
    public TextView tvSpinner;
    public TextView tvSpinnerArrow;
    private MySpinner fieldGroupSpinner;
    public int fieldGroupIndex = 0;
    private String loginUser;

    private MenuItem mSaveMenu;

    private MenuItem mSubmitMenu;
    private MenuItem mApproveMenu;
    private MenuItem mNeedInfoMenu;
    private MenuItem mRejectMenu;
    public String inspFormStatus;
    public String inspFormStatusName;
    public TextView imgLeftArrowIcon;
    public TextView imgRightArrowIcon;
    public AppCompatActivity activityInstanceFroOTP;
    public static FormDefinitionFragment instance;
    public int groupIndex;
    public int childIndex;
    public SpinnerAdapter adapter;
    public ToggleButton notApplyBtn;

    InspectionForm inspectionForm;
    public TextView textTitle;
    public ProgressDialog progressBar;
    /**
     * Direction codes passed to checkAttachement by the arrow listeners: 0 for right, 1 for left.
     */
    public int OPTION_RIGHT = 0;
    public int OPTION_LEFT = 1;
    /**
     * Visibility for submit button
     */
    public void showOrHideSubmitButton() {
        try{
            // For the tenant matched here, menu visibility is left to showOrHideMenu. Every other
            // tenant uses the status rules below. Any exception is swallowed, which leaves the
            // menu items as they were.
            if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
            	showOrHideMenu();
            }else {

                String formStatus ="";
                // The inspection form's own status wins. The activity-level status is used only
                // when the form or its status is null.
                if(MainActivity.getMainActivityInstance().getInspectionForm()!=null && MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus()!=null ){
                    formStatus = MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();
                }
                else{
                    formStatus = MainActivity.getMainActivityInstance().getFormStatus();
                }

                // Dealers never get approve, need-info or reject, and for them "Pending" falls
                // into the hide-all branch. Both "NeedInfo" and "Need Info" count as editable
                // states.
                if(loginUser.equals("dealer")) {
                    if(formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
                        // Only mSaveMenu is null-checked, so the five items are expected to be
                        // created together.
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(true);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }
                    else{
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(false);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }

                    }

                }else {
                    if(formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(true);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }
                    else if(formStatus.equals("Pending")) {
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(true);
                            mNeedInfoMenu.setVisible(true);
                            mRejectMenu.setVisible(true);
                        }
                    }
                    else{
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(false);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }

                }
                // Offline, every action except Save is hidden, which overrides the status rules
                // above. Save keeps whatever those rules gave it.
                if(!MainActivity.getMainActivityInstance().connectedToInternet()){
                    if(mSaveMenu!=null) {
                        mSubmitMenu.setVisible(false);
                        mApproveMenu.setVisible(false);
                        mNeedInfoMenu.setVisible(false);
                        mRejectMenu.setVisible(false);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Variant that reads inspFormStatus, accepts only the "NeedInfo" spelling and touches only
     * save and submit. Any exception, such as menu items not created yet, is dropped silently.
     */
    protected void showOrHideMenu1()
    {

        try {
        	loginUser=  MainActivity.getMainActivityInstance().getPreference("TYPECODE");
            if(loginUser.equals("dealer"))
            {
            	if(inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo")){
            		 mSaveMenu.setVisible(true);
            		 mSubmitMenu.setVisible(true);
            	}
            	else {
            		 mSaveMenu.setVisible(false);
            		 mSubmitMenu.setVisible(false);
            	}
            }
            else{ 
            	if(inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo")){
            		 mSaveMenu.setVisible(true);
            		 mSubmitMenu.setVisible(true);
            	}
            	else if(inspFormStatus.equals("Pending")){
            		mSaveMenu.setVisible(true);
           		    mSubmitMenu.setVisible(false);	            		
            	}else {
           		    mSaveMenu.setVisible(false);
           		    mSubmitMenu.setVisible(false);
            	}
            }
        	  
    	     // Submit is also hidden when a cellular notice is required and downloading over
    	     // cellular has not been allowed.
    	     if(!MainActivity.getMainActivityInstance().connectedToInternet() || (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular)){
              mSubmitMenu.setVisible(false);
          
             }
              
        }
        catch(Exception e)
        {}
    }


    protected void showSuccessAlert() {


        showSuccessAlert(0);
    }
    /**
     * check 1 forces the submit message even when isButtonSubmit is false. check 2 gives the
     * completed message for one client only. Any other value gives the save message. A localized
     * message is used when it is non-null and non-empty, otherwise the bundled string. The dialog
     * cannot be cancelled, so OK is the only way out, and it always goes to the landing screen.
     */
    protected void showSuccessAlert(int check) {


        // The dialog is built on the activity held by InspectionSpecs, not on getActivity().
        AppCompatActivity activityInstance=InspectionSpecs.getInstance().getActivityInstance();
        final AlertDialog alertDialog = new AlertDialog.Builder(activityInstance).create();
        String savetext = getResources().getString(R.string.ok);
        alertDialog.setTitle("Info");
        alertDialog.setCancelable(false);
        if(isButtonSubmit || check==1){
            if(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success))!=null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)).equals(""))
                alertDialog.setMessage(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)));
            else
                alertDialog.setMessage(getResources().getString(R.string.submitted_success));

        }else{
            if(check==2 && Utils.getInstance().isAClient("bluestar")){
                alertDialog.setMessage(getResources().getString(R.string.completed_success));
            }else{
                if(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success))!=null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals(""))
                    alertDialog.setMessage(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)));
                else
                    alertDialog.setMessage(getResources().getString(R.string.save_success));
            }

        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,savetext,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
                navigateToLandingScreen();
            }
        });
        alertDialog.show();
    }
    /**
     * Reacts only for the same tenant check as showOrHideSubmitButton. For any other tenant this
     * does nothing.
     */
    public void gotoOnline() {
    	if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
    	showOrHideMenu();
    	}

	}
    /**
     * This is an overload taking AppCompatActivity, not an override, so it runs only when called
     * with one explicitly.
     */
    public void onAttach(AppCompatActivity activity) {
        super.onAttach(activity);

    }
    Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = null;
        rootView = inflater.inflate(R.layout.pdi_form_definitiont, container, false);
        // The static instance and the activity's formDefinitionFragment are replaced on every view
        // creation, so they refer to the latest fragment.
        instance=this;
        activityInstanceFroOTP = (AppCompatActivity) getActivity();
		FormAttachmentsView.isCameraSelected = false;//for setting capturing images by camera

        InspectionFormActivity.getInstance().formDefinitionFragment = this;
        inspectionForm=MainActivity.getMainActivityInstance().getInspectionForm();
        loginUser=  MainActivity.getMainActivityInstance().getPreference("TYPECODE");
        // Arrow glyphs are drawn from this icon font, so each arrow TextView below needs this
        // typeface.
        typeface = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");//for changing arrow icons
        FormLeftNavigationHelper.getInstance().loadNewLeftMenu(InspectionFormActivity.getInstance(), InspectionFormActivity.getInstance().frameView.getRootView());
        try {
            if (getArguments() != null) {
                try {
                    groupIndex=getArguments().getInt("groupPosition");

                    childIndex = getArguments().getInt("childPosition");

                    // A missing "overwrite" argument gives false. The field default of true stays
                    // only when there is no arguments bundle at all.
                    mOverwrite = getArguments().getBoolean("overwrite", false);
                    mID = getArguments().getString("id");
                    master_id = getArguments().getString("master_id");
                    inspFormStatus= getArguments().getString("inspFormStatus");
                    inspFormStatusName= getArguments().getString("inspFormStatusName");
                    master_InspectionCode = getArguments().getString("master_InspectionCode");
                    // mForm comes from the activity's inspection form, not from the arguments. A
                    // failure anywhere in this block leaves the later fields unset, but view
                    // creation continues.
                    mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The form's own status replaces the "inspFormStatus" argument read above.
            inspFormStatus = inspectionForm.getInspectionStatus();
            mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
            mainFormLayout = (LinearLayout) rootView.findViewById(R.id.mainFormLayout);
            imgLeftArrowIcon = (TextView) rootView.findViewById(R.id.imgLeftArrowIcon);
            imgLeftArrowIcon.setTypeface(typeface);
            imgRightArrowIcon = (TextView) rootView.findViewById(R.id.imgRightArrowIcon);
            imgRightArrowIcon.setTypeface(typeface);
            setHasOptionsMenu(true);
            textTitle=(TextView)rootView.findViewById(R.id.textTitle);
            subTitle = (TextView) rootView.findViewById(R.id.subTitle);
            imgLeftArrow = (LinearLayout) rootView.findViewById(R.id.imgleftArrow);
            topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
            imgRightArrow = (LinearLayout) rootView.findViewById(R.id.imgRightArrow);
            fieldGroupsLayout = (LinearLayout) rootView.findViewById(R.id.fieldGroupsLayout);
            fieldGroupSpinner = (MySpinner) rootView.findViewById(R.id.fieldGroupSpinner);
            fieldGroupSpinner.setFragment(this);
            fieldGroupSpinnerArrow = (TextView) rootView.findViewById(R.id.fieldGroupSpinnerArrowIcon);
            fieldGroupSpinnerArrow.setTypeface(typeface);
            fieldGroupTextLayout = (LinearLayout) rootView.findViewById(R.id.fieldGroupTextLayout);
	    notApplyBtn = (ToggleButton) rootView.findViewById(R.id.notApplyBtn);
            tvSpinner = (TextView) rootView.findViewById(R.id.tvSpinner);
            tvSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    fieldGroupsLayout.setVisibility(View.VISIBLE);
                    // The adapter is set and the questions refreshed before performClick, so the
                    // dropdown opens with current entries.
                    fieldGroupSpinner.setAdapter(adapter);
                    setQuestions(groupIndex,childIndex);
                    fieldGroupSpinner.performClick();
                }
            });
            tvSpinnerArrow = (TextView) rootView.findViewById(R.id.tvSpinnerArrowIcon);
            tvSpinnerArrow.setTypeface(typeface);
            tvSpinnerArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    fieldGroupsLayout.setVisibility(View.VISIBLE);
                    fieldGroupSpinner.setAdapter(adapter);
                    setQuestions(groupIndex,childIndex);
                    fieldGroupSpinner.performClick();
                }
            });
            fieldGroupSpinnerArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fieldGroupSpinner.performClick();
                }
            });
            fieldGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Selecting the same index again only refreshes questions and count. A new
                    // index also updates the arrows and reloads the fields.
                    if (fieldGroupIndex == i) {
                        setQuestions(groupIndex, childIndex);
                        setQuestionsCount();
                    } else {
                        fieldGroupIndex = i;
                        setQuestions(groupIndex,childIndex);
                        setQuestionsCount();
                        updateLeftRightArrows();
                        setFields(groupIndex,childIndex);
                    }
                }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				 setQuestions(groupIndex,childIndex);
				 setQuestionsCount();
				
			}
		});
            // ACTION_UP is consumed by returning true, so the spinner never sees the release and
            // does not open its dropdown from a tap; the tap only refreshes the questions and
            // count. Opening goes through performClick from the text and arrow listeners.
            fieldGroupSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        setQuestions(groupIndex,childIndex);
                        setQuestionsCount();
                        return true;
                    }
                    return false;
                }
            });
            if (progressBar != null) {
                progressBar = null;
            }
            // Arguments mean no title, no message, indeterminate and not cancelable. Its layout is
            // then replaced by R.layout.progress.
            progressBar = ProgressDialog.show(MainActivity.getInstance(), null, null, true, false);
            progressBar.setContentView(R.layout.progress);
            TextView progressText = (TextView) progressBar.findViewById(R.id.txtLoading);
            // The default loading text stays when no localized value is found.
            if(LocalizationHelper.getMessageDisplayValue(MainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait))!=null)
                progressText.setText(LocalizationHelper.getMessageDisplayValue(MainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)));
            // Three form shapes are handled. Section groups get arrow navigation, plain fields
            // hide the top layout, and plain sections need no change. Any other shape dismisses
            // the progress, drops the options menu and hides both arrows.
            if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null && inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups()!= null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size() > 0) {
                // These sizes come from ExpandableListFragment.sectionGroup, not from the form
                // checked above. groupIndex and childIndex from the arguments must be in range for
                // that list.
                int groupLength = ExpandableListFragment.sectionGroup.size();
                int childLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                int fieldGroupLength= ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();

                // The right arrow is hidden on the last field of the last section of the last
                // group. fieldGroupIndex is still 0 at this point, so this only fires when that
                // section has one field. Example: 3 groups, 4 sections in the last group, 1 field
                // gives 2, 3, 0 and hides the arrow.
                if (groupIndex == groupLength - 1 && childIndex == childLength - 1 && fieldGroupIndex == fieldGroupLength - 1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }

                // Outside single-question mode, the last section hides the right arrow whatever
                // the field index is. The flag is lowercased first, so "FALSE" also counts.
                if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")) {
                    if (groupIndex == groupLength - 1 && childIndex == childLength - 1) {
                        imgRightArrow.setVisibility(View.INVISIBLE);
                    }
                }

                // The left arrow is hidden only on the first section of the first group.
                if (groupIndex == 0 && childIndex == 0) {
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                }
                imgLeftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkAttachement(OPTION_LEFT);
                    }
                });

                imgRightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	checkAttachement(OPTION_RIGHT);
                    }
                });
            }else if(inspectionForm!=null && inspectionForm.getFormInstance()!=null && inspectionForm.getFormInstance().getFormDefinition()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields().size()>0){
            	topLayout.setVisibility(View.GONE);            	
            }
            else if(inspectionForm!=null && inspectionForm.getFormInstance()!=null && inspectionForm.getFormInstance().getFormDefinition()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSections()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSections().size()>0){
            	// form with plain sections: nothing to adjust here
            }
            else{
                if(progressBar!=null)
                    progressBar.dismiss();
                setHasOptionsMenu(false);
                imgLeftArrow.setVisibility(View.INVISIBLE);
                imgRightArrow.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.getInstance(),"No Form Available",Toast.LENGTH_SHORT).show();
            }
            notApplyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Marks the list as edited first, then records the skip flag "Y" or "N" on the
                    // current section from the toggle state.
                    ExpandableListFragment.isEdited = true;

                    if (notApplyBtn.isChecked()) {

                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections()
                                .get(childIndex).setSkiprules("Y");
                    } else {
                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections()
                                .get(childIndex).setSkiprules("N");
                    }

                    // Only this section's fields are validated. A feature flag picks which
                    // validation helper runs.
                    List<Field> eachSectionfields = getAllSectionFields(ExpandableListFragment.sectionGroup
                            .get(groupIndex).getSections().get(childIndex));

                    //call validation check handler
                    if (AccessControlManager.getInstance().isFeatureIncluded(
                            InspectionSpecs.getInstance().getActivityInstance(), "FEATURE_AGCO_CLIENT"))
                        AgcoValidationHelper.validateForm(
                                InspectionSpecs.getInstance().getActivityInstance(), mForm,
                                eachSectionfields);
                    else
                        ValidationHelper.validateForm(
                                InspectionSpecs.getInstance().getActivityInstance(), mForm, eachSectionfields);

                    // Progress is shown before the NA flag status is applied.
                    ExpandableListFragment.getInstance().showProgress();

                    setNAFlagStatus(mForm, groupIndex, childIndex);
                }
            });
        }catch (Exception e){
            // The progress dialog is dismissed only if it is still showing. The view is returned
            // either way.
            e.printStackTrace();
            if(progressBar!=null)
                if(progressBar.isShowing())
                    progressBar.dismiss();
        }
        // These run after the try, so even a failed setup sets the static flag that
        // showOrHideMenu1 checks for cellular downloads.
        if(Utils.getInstance().isAClient("bluestar")){
            MainActivity.isDownloadOKWithCellular = true; //allow downloading over cellular data
        }

        if(Utils.getInstance().isAClient("lp")){
            MainActivity.isDownloadOKWithCellular = true; //allow downloading over cellular data
        }
        return rootView;
    }
}
