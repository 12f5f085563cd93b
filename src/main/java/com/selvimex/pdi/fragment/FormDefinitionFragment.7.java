package com.selvimex.pdi.fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.ApplicationContext;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormAttachmentsView;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.form.MySpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Shows one screen of the inspection form. The screen is either a section, or, in single-question
 * mode, one question of a section. The position is held in groupIndex (section group), childIndex
 * (section) and fieldGroupIndex (question within the section).
 */
public class FormDefinitionFragment extends Fragment{
    /**
     * Static, so it is shared by every instance. It is set only for the "kcma" tenant, in
     * onResume.
     */
    public static String master_status="";
    protected Form mForm;
    public ToggleButton notApplyBtn;
    public ProgressDialog progressBar;
    public TextView textTitle;
    public TextView subTitle;
    public LinearLayout fieldGroupsLayout;
    public LinearLayout fieldGroupTextLayout;
    public AppCompatActivity activityInstanceFroOTP;
    public String inspFormStatus;
    public int groupIndex, childIndex;
    public int fieldGroupIndex = 0;
    private MySpinner fieldGroupSpinner;
    private LinearLayout imgRightArrow, imgLeftArrow;
    private LinearLayout mainLayout;
    private LinearLayout resultLayout;
    private String loginUser;

    public List<List<Field>> listItems = new ArrayList<List<Field>>();
    public List<String> questionArray = new ArrayList<>();
    InspectionForm inspectionForm;

    /**
     * One FormFragment is reused for every screen. setFields removes the old views and calls init
     * again each time.
     */
    private FormFragment activity = new FormFragment() {};


    /**
     * Moves to the next field group, section or section group and hides the right arrow at the last one.
     */
    private void handleRightArrow() {
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);
        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0 && ExpandableListFragment.sectionGroup.get(groupIndex) != null &&
                ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null) {
            int maxSectionGroupIndex = ExpandableListFragment.sectionGroup.size();
            int maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
            int maxFieldGroupLength=0;;


            if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                questionArray.clear();
                maxFieldGroupLength = getFieldGroupLength();

                // Questions advance first, then sections, then section groups. At the very last
                // question no branch runs, so the indexes stay put and the same screen is simply
                // rebuilt.
                if (fieldGroupIndex < maxFieldGroupLength - 1) {
                    fieldGroupIndex++;
                } else if (childIndex < maxSectionIndex - 1) {
                    childIndex++;
                    // The length is refreshed for the new section so the last-screen check below
                    // compares against the section now shown.
                    maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
                    fieldGroupIndex = 0;
                } else if (groupIndex < maxSectionGroupIndex - 1) {
                    groupIndex++;
                    // maxSectionIndex must follow the new group, or the last-screen check would
                    // use the previous group's section count.
                    maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                    childIndex = 0;
                    maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
                    fieldGroupIndex = 0;
                }
                setQuestions(groupIndex, childIndex);
                fieldGroupSpinner.setSelection(fieldGroupIndex);
                setQuestionsCount();

                // Example: 2 groups, the last with 3 sections, its last section with 5 questions.
                // The arrow hides at group 1, section 2, question 4.
                if (groupIndex == maxSectionGroupIndex - 1 && childIndex == maxSectionIndex - 1 && fieldGroupIndex == maxFieldGroupLength-1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            } else {


                if (childIndex < maxSectionIndex - 1) {
                    childIndex++;
                } else if (groupIndex < maxSectionGroupIndex - 1) {
                    groupIndex++;
                    maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                    childIndex = 0;
                }
                if (groupIndex == maxSectionGroupIndex - 1 && childIndex == maxSectionIndex - 1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The show is queued on this thread's looper. It therefore runs after setFields returns,
        // not before it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });
        setFields(groupIndex, childIndex);
    }



    /**
     * Returns false only on the very first screen. In single-question mode that means the first
     * question of the first section, or any section that holds a single question.
     */
    public boolean movePreviousScreen() {
        boolean returnValue=true;

        if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
            // This call may rebuild listItems as a side effect.
            int maxFieldGroupLength = getFieldGroupLength();

            if (groupIndex == 0 && childIndex == 0  && (maxFieldGroupLength == 1|| fieldGroupIndex == 0)) {
               returnValue=false;
            }
        } else {

            if (groupIndex == 0 && childIndex == 0) {
                returnValue=false;
            }

        }
        return returnValue;
    }

    /**
     * @return - maxFieldGroupLength, fieldgroup count
     */
    private int getFieldGroupLength() {
        int maxFieldGroupLength=0;

        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0 &&
                ExpandableListFragment.sectionGroup.get(groupIndex) != null &&
                (ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType() != null &&
                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType().equals("fieldGroup"))) {
            // Both branches give the number of fields in the current section. For example, a
            // section with 4 fields returns 4 either way. The else branch also replaces listItems,
            // which setFields then indexes.
            maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
        } else {

            setQuestionsList(groupIndex, childIndex);
            maxFieldGroupLength = listItems.size();
        }
        return maxFieldGroupLength;
    }


    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();

        activityInstanceFroOTP = (AppCompatActivity) getActivity();

        // Skips the reload when returning from an activity result, so the views already built and
        // their attachments are kept. The flag is cleared below, so the next resume reloads.
        if(!FormAttachmentsView.isOnActivityResultCalled) {
            inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
        }

        // This branch handles forms built from section groups. The else-if below handles flat
        // forms that have only top-level fields. Both run the same steps.
        if(!FormAttachmentsView.isOnActivityResultCalled && inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size() > 0) {

            if (inspectionForm.getInspectionStatus() != null) {
                inspFormStatus = inspectionForm.getInspectionStatus();

            }

            // The static attachment and image maps are reset before setFields, so widgets from a
            // previous form are not reused.
            FormFragment.imagesLayout = new HashMap<>();
            FormFragment.attachmentLayout = new HashMap<>();
            FormAttachmentsView.sectionImagesLayout = new HashMap<>();
            FormAttachmentsView.isRemoveAllWidgets = true;

            mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
            setQuestions(groupIndex, childIndex);
            setFields(groupIndex, childIndex);
            InspectionFormActivity.getInstance().invalidateOptionsMenu();
        }

        else if(!FormAttachmentsView.isOnActivityResultCalled && inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm().getFields().size() > 0) {

            if (inspectionForm.getInspectionStatus() != null) {
                inspFormStatus = inspectionForm.getInspectionStatus();

            }

            FormFragment.imagesLayout = new HashMap<>();
            FormFragment.attachmentLayout = new HashMap<>();
            FormAttachmentsView.sectionImagesLayout = new HashMap<>();
            FormAttachmentsView.isRemoveAllWidgets = true;

            mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
            setQuestions(groupIndex, childIndex);
            setFields(groupIndex, childIndex);
            InspectionFormActivity.getInstance().invalidateOptionsMenu();

        }

        FormAttachmentsView.isOnActivityResultCalled = false;

        ApplicationContext.mFragmentName = "FORM_DEF_FRAGMENT";
        NavigationHandler.getInstance().setCurrentFragment(this);

        showHeader(displayActionBarTitle());
        registerBR();
        // Read again unconditionally, because the read above is skipped after an activity result.
        inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
        if (Utils.getInstance().isAClient("csmd")) {
            if (inspectionForm != null && inspectionForm.getInspectionStatus() != null &&
                    inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))
                notApplyBtn.setEnabled(false);
        }

        try {
            // The field mapping JSON is built once, from the Gson form of the inspection form. Any
            // parse failure is only printed, and the mapping stays null.
            if (MainActivity.getMainActivityInstance().getJsonObjectInspectionFormFieldMapping() == null) {
                MainActivity.getMainActivityInstance()
                        .setJsonObjectInspectionFormFieldMapping(
                                new JSONObject(new Gson().toJson(inspectionForm)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
            loginUser = MainActivity.getMainActivityInstance().getPreference("TYPECODE");
            master_status = inspectionForm.getInspectionStatus();
            setHasOptionsMenu(true);
            registerBR();

        }
    }

    /**
     * For the "kcma" tenant, the title is the app name, mast_id and the form status name, with
     * "NeedInfo" shown as "Need Info". Otherwise it is navTitle, the inspection code and the
     * catalog name of the status.
     */
    public void showHeader(String navTitle) {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma"))
        {
            if(MainActivity.getMainActivityInstance()
                    .getFormStatusName()
                    .equalsIgnoreCase("NeedInfo")) {

                InspectionFormActivity.getInstance().setActionBarTitle(getResources()
                        .getString(R.string.kcma_app_name)
                        + " # "
                        + ExpandableListFragment.mast_id + " "+"Need Info");
            }else {

            InspectionFormActivity.getInstance().setActionBarTitle(getResources()
                    .getString(R.string.kcma_app_name)
                    + " # "
                    + ExpandableListFragment.mast_id + " "+MainActivity.getMainActivityInstance().getFormStatusName());
            }


        }
        else {
            // Without an activity, a form or a status, the title is left unchanged.
            if (InspectionFormActivity.getInstance() != null && inspectionForm != null
                    && inspectionForm.getInspectionStatus() != null) {
                String statusName = CatalogUtils.getInstance().getNameFromCatalog(InspectionFormActivity.getInstance(), "InspectionStatus", inspectionForm.getInspectionStatus());

                // Example: a catalog name "Pending" is shown as "<navTitle> # <code> Submitted".
                if ("Pending".equalsIgnoreCase(statusName)) {
                    statusName = "Submitted";
                }

                if (statusName != null) {
                    InspectionFormActivity.getInstance().setActionBarTitle(navTitle + " # " + ExpandableListFragment.master_InspectionCode + " " + statusName);
                } else {
                    InspectionFormActivity.getInstance().setActionBarTitle(navTitle + " # " + ExpandableListFragment.master_InspectionCode + " " + inspectionForm.getInspectionStatus());
                }
            }
        }
    }


    /**
     * Prefers the localized label and falls back to the string resource. Sources other than
     * SB_FORMS and SB_INSPECTION give "".
     */
    public String displayActionBarTitle() {
        String actionBarTitle="";

        if(InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {

            if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PDI)) != null)
                 actionBarTitle = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PDI));
            else
                 actionBarTitle = MainActivity.getInstance().getResources().getString(R.string.Label_PDI);
        }
        else if(InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")){

            if( LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Inspection)) !=null)
                actionBarTitle = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Inspection));
            else
                actionBarTitle = MainActivity.getInstance().getResources().getString(R.string.app_name);
        }

        return actionBarTitle;
    }


    @Override
    public void onPause() {
        super.onPause();
        unregisterBR();
    }

    /**
     * The action listened for depends on the tenant. Registration happens in onResume and is
     * undone in onPause.
     */
    private void registerBR() {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma"))
        {
            MainActivity.getInstance().registerReceiver(receiver,
                    new IntentFilter("com.selvimex.pdi.save_form_definition_return_intent"));
        }
        else {
            MainActivity.getInstance().registerReceiver(receiver,
                    new IntentFilter("com.selvimex.pdi.get_network_connectivity_return_intent"));

        }

    }

    private void unregisterBR() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is caught here so onPause never fails.
        try {

            MainActivity.getInstance().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateList(int position) {

        // The result layout takes the same index, so the order of the other rows is kept.
        mainLayout.removeViewAt(position);
        resultLayout.setVisibility(View.VISIBLE);
        mainLayout.addView(resultLayout, position);

    }

    public void setFields(int groupIndex, int sectionIndex) {
        List<Field> fields;
        if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0) {
            // In single-question mode, a current field of type "fieldGroup" shows the whole
            // section. Any other field shows only the one field at fieldGroupIndex. The type check
            // reads this.groupIndex and childIndex, so callers pass those same values as
            // arguments.
            if(MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")){
                fieldGroupTextLayout.setVisibility(View.VISIBLE);
                if((ExpandableListFragment.sectionGroup.get(this.groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType() != null &&
                        ExpandableListFragment.sectionGroup.get(this.groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType().equals("fieldGroup"))) {
                    fields = mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields();
                } else {
                    setQuestionsList(groupIndex, sectionIndex);
                    fields = listItems.get(fieldGroupIndex);
                }
            } else {
                fieldGroupTextLayout.setVisibility(View.GONE);
                fields = mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields();
            }


            // The name of the first intl entry is used. Otherwise the title is cleared, so the
            // previous section's title does not remain.
            if (mForm.getSectionGroups().get(groupIndex).getLabel() != null && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl() != null
                    && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().size() > 0
                    && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().get(0).getName() != null) {
                textTitle.setText(mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().get(0).getName().toString());
            } else {
                textTitle.setText("");
            }


            if (mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel() != null && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl() != null
                    && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().size() > 0
                    && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().get(0).getName() != null) {

                subTitle.setText(mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().get(0).getName().toString());
            } else {
                subTitle.setText("");
            }


            setNAFlagStatus(mForm, groupIndex, sectionIndex);

            checkForNotApplicableBtn();
            // Views of the previous screen are removed before init adds the new ones.
            mainLayout.removeAllViews();
            activity.init(MainActivity.getInstance(),fields, mForm, mainLayout,
                    fieldGroupsLayout,inspFormStatus,progressBar,this.groupIndex,childIndex,fieldGroupIndex);

            activity.getCatalogs();
        } else if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {

            // Flat forms build the same list in both modes; only the field-group text visibility
            // differs. Fields with null attrs are added as they are. Fields with attrs must have a
            // non-null type.
            if(MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                fieldGroupTextLayout.setVisibility(View.VISIBLE);
                fields = mForm.getFields();
                if (mForm.getFields() != null && mForm.getFields().size() > 0) {
                    List<Field> fieldInstance = new ArrayList<>();
                    // Dynamic fields that are not tables are replaced by their instances. Example:
                    // [A (dynamic, 3 instances), B] becomes [A1, A2, A3, B].
                    for (int fieldIndex=0; fieldIndex < mForm.getFields().size(); fieldIndex++) {
                        if (mForm.getFields().get(fieldIndex).getAttrs() != null&& !mForm.getFields().get(fieldIndex).getType().equalsIgnoreCase("table")
                            &&  isDynamicEnabled(mForm.getFields().get(fieldIndex).getAttrs()))
                                fieldInstance.addAll(mForm.getFields().get(fieldIndex).getInstance());
                        else
                            fieldInstance.add(mForm.getFields().get(fieldIndex));
                    }
                    fields = fieldInstance;
                }
            } else {

                fieldGroupTextLayout.setVisibility(View.GONE);

                fields = mForm.getFields();

                if (mForm.getFields() != null && mForm.getFields().size() > 0) {
                    List<Field> fieldInstance = new ArrayList<>();
                    for (int fieldIndex=0; fieldIndex < mForm.getFields().size(); fieldIndex++) {
                        if (mForm.getFields().get(fieldIndex).getAttrs() != null&& !mForm.getFields().get(fieldIndex).getType().equalsIgnoreCase("table")
                        &&  isDynamicEnabled(mForm.getFields().get(fieldIndex).getAttrs()))
                            fieldInstance.addAll(mForm.getFields().get(fieldIndex).getInstance());
                        else
                            fieldInstance.add(mForm.getFields().get(fieldIndex));
                    }
                    fields = fieldInstance;
                }
            }
            mainLayout.removeAllViews();
            activity.init(MainActivity.getInstance(),fields, mForm, mainLayout,
                    fieldGroupsLayout,inspFormStatus,progressBar,this.groupIndex,childIndex,fieldGroupIndex);
            activity.getCatalogs();
       }
    }


    /**
     * True if any property named "isdynamic" or "Add" (case-insensitive) has the value "Y". It
     * stops at the first match. An empty list gives false. Every name and value must be non-null.
     */
    private boolean isDynamicEnabled(List<FieldProperties> fieldProperties) {
        boolean returnValue = false;
        for (int propIndex = 0; propIndex < fieldProperties.size(); propIndex++) {
            if ((fieldProperties.get(propIndex).getName().equalsIgnoreCase("isdynamic") &&
                    fieldProperties.get(propIndex).getValue().equalsIgnoreCase("Y")) ||
                    (fieldProperties.get(propIndex).getName().equalsIgnoreCase("Add") &&
                            fieldProperties.get(propIndex).getValue().equalsIgnoreCase("Y"))) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }



    /**
     * Puts every field of the section into its own single-entry list.
     */
    private void setQuestionsList(int groupIndex, int sectionIndex) {
        // listItems is always replaced, never appended to. A section with no fields leaves it
        // empty.
        listItems = new ArrayList<>();

        if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0 && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields() != null &&
                mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().size() > 0) {

            List<Field> list = new ArrayList<>();
            // Example: fields [f0, f1, f2] give [[f0], [f1], [f2]], so fieldGroupIndex indexes one
            // question each.
            for (int fields = 0; fields < mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().size(); fields++) {
                list.add(mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().get(fields));
                listItems.add(list);
                list = new ArrayList<>();
            }
        }

    }


}
