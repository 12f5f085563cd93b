package com.selvimex.pdi.fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.adapter.SpinnerAdapter;
import com.selvimex.pdi.form.FormLookupSearch;
import com.selvimex.pdi.form.MySpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormDefinitionFragment  extends Fragment {

    protected Form mForm;

    /** Spinner listing the questions of the current section **/
    private MySpinner fieldGroupSpinner;

    public SpinnerAdapter adapter;

    /**
     * Zero-based index of the question currently shown; the counter text adds one.
     */
    public int currQuestion = 0;

    /**
     * Set from the adapter count each time the question list is rebuilt.
     */
    public int totalQuestions = 0;
    public TextView tvSpinner;

    public List<String> questionArray = new ArrayList<>();

    /**
     * Holds "true" or "false" per question, parallel to questionArray.
     */
    public List<String> questionStatus = new ArrayList<String>();

    /**
     * Sets list of questions in the field group spinner
     *
     * @param sectionGroupPosition index of the section group
     * @param position index of the section
     */
    public void setQuestions(int sectionGroupPosition, int position) {

        questionArray.clear();
        questionStatus.clear();
        if (mForm != null && mForm.getSectionGroups() != null
                && mForm.getSectionGroups().size() > 0) {
            // Only the first non-empty structure is used, checked in order: section groups, then
            // top-level fields, then sections. In this branch both indexes pick the section whose
            // fields become the questions.
            for (int i = 0; i < mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                    .get(position).getFields().size(); i++) {
                // For instruction and fieldGroup entries the status reflects their children. The
                // entry is flagged if any child has a validation error, and the scan stops at the
                // first one. These entries are expected to carry a non-null field list.
                boolean isError = false;
                if (mForm.getSectionGroups().get(sectionGroupPosition).getSections().get(position)
                        .getFields().get(i).getType().equals("instruction")
                        || mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                        .get(position).getFields().get(i).getType().equals("fieldGroup")) {

                    // The label is the name of the first Intl entry only. A missing label, an
                    // empty Intl list or a null name all yield "", so the entry still takes its
                    // slot.
                    if (mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getFieldList().size();
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getFieldList()
                                .get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getSectionGroups().get(sectionGroupPosition)
                            .getSections().get(position).getFields().get(i));
                }

                // questionArray and questionStatus get exactly one entry per field, in the same
                // order. The adapter relies on this to pair each label with its status by index.
                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }

            }

            // With no fields, the previous adapter, totalQuestions and counter text are left as
            // they were.
            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                // Both arrays have the same length because every field appends to both lists
                // exactly once.
                for (int l = 0; l < tempObject.length; l++) {
                    question[l] = (String) tempObject[l];
                    status[l] = (String) tempStatusObject[l];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                // currQuestion is zero-based, so with currQuestion 0 and 5 fields the text reads
                // "1 of 5".
                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);
            }
        } else if (mForm != null && mForm.getFields() != null
                && mForm.getFields().size() > 0) {
            for (int i = 0; i < mForm.getFields().size(); i++) {
                boolean isError = false;
                if (mForm.getFields().get(i).getType().equals("instruction")
                        || mForm.getFields().get(i).getType().equals("fieldGroup")) {

                    if (mForm.getFields().get(i).getLabel() != null
                            && mForm.getFields().get(i).getLabel().getIntl() != null
                            && mForm.getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getFields().get(i).getLabel().getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getFields().get(i).getLabel().getIntl()
                                .get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getFields().get(i)
                            .getFieldList().size();
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getFields().get(i)
                                .getFieldList().get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getFields().get(i).getLabel() != null
                            && mForm.getFields().get(i).getLabel().getIntl() != null
                            && mForm.getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getFields().get(i));
                }

                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }
            }

            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                for (int m = 0; m < tempObject.length; m++) {
                    question[m] = (String) tempObject[m];
                    status[m] = (String) tempStatusObject[m];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);

            }
        } else if (mForm != null && mForm.getSections() != null
                && mForm.getSections().size() > 0) {
            for (int i = 0; i < mForm.getSections().get(position).getFields().size(); i++) {
                boolean isError = false;
                if (mForm.getSections().get(position).getFields().get(i).getType()
                        .equals("instruction")
                        || mForm.getSections().get(position).getFields().get(i).getType()
                        .equals("fieldGroup")) {

                    if (mForm.getSections().get(position).getFields().get(i).getLabel() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getSections().get(position).getFields().get(i)
                            .getFieldList().size();
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getSections().get(position).getFields().get(i)
                                .getFieldList().get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getSections().get(position).getFields().get(i).getLabel() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().size() > 0
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getSections().get(position).getFields().get(i)
                    );
                }

                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }
            }

            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                for (int n = 0; n < tempObject.length; n++) {
                    question[n] = (String) tempObject[n];
                    status[n] = (String) tempStatusObject[n];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);

            }
        }
    }

    /**
     * Scans the children of the field at position, in order. A break returns true at once.
     * Otherwise the result is whatever the last examined child set. With an empty child list the
     * passed-in bReturn is returned unchanged.
     */
    protected boolean getValidateData(Section section, int position, boolean bReturn) {
        int j;
        for (j = 0; j < section.getFields().get(position).getFieldList().size(); j++) {
            Field field = section.getFields().get(position).getFieldList()
                    .get(j);
            // The parent's skip rule is checked inside the loop, so it only takes effect when the
            // parent has at least one child.
            if (section.getFields().get(position).getSkiprules() != null
                    && section.getFields().get(position).getSkiprules().equals("Y")) {
                bReturn = true;
                break;
            } else {
                if (field.getValue() != null) {

                    if (field.getType().equals("checkbox")
                            && field.getValue().equals("Y")) {
                        bReturn = true;
                        break;
                    } else if (field.getType().equals("catalog") && !field.getValue().equals("")) {
                        if (section.getFields().get(position).getFieldList().size() > j + 1) {
                            Field tempField = section.getFields().get(position).getFieldList()
                                    .get(j + 1);
                            if (isErrorField(tempField) || (tempField.getAttachments() != null && tempField.getAttachments().size() > 0)) {
                                bReturn = true;
                                break;
                            } else {
                                bReturn = false;
                            }
                        } else {
                            bReturn = false;
                        }
                    } else if (field.getType().equals("text") && !field.getValue().equals("")) {
                        if (section.getFields().get(position).getFieldList().size() > j + 1) {
                            Field tempField = section.getFields().get(position).getFieldList()
                                    .get(j + 1);
                            if (isErrorField(tempField) || (tempField.getAttachments() != null && tempField.getAttachments().size() > 0)) {
                                bReturn = true;
                                break;
                            } else {
                                bReturn = false;
                            }
                        } else {
                            bReturn = false;
                        }
                    } else {
                        bReturn = false;
                    }

                } else {
                    // A child with no value still counts when its own skip rule is "Y".
                    if (field.getSkiprules() != null && field.getSkiprules().equals("Y")) {
                        bReturn = true;
                        break;

                    } else {
                        bReturn = false;
                    }

                }
            }
        }
        return bReturn;
    }

    /**
     * @return false if an error message exists against this field, otherwise
     * return true.
     */
    protected boolean isErrorField(Field field) {
        boolean bret = true;

        // The validation response and its error map must be non-null here. isErrorExists checks
        // for that, but this method does not.
        for (Map.Entry<String, String> entry : MainActivity.getMainActivityInstance()
                .getValidationResponse().getAppErrorMessages().entrySet()) {
            String key = entry.getKey();
            // Errors are keyed by the field id as a string, so the id is converted with
            // String.valueOf before comparing.
            if (String.valueOf(field.getId()).equals(key)) {
                bret = false;
                break;
            }
        }

        return bret;
    }

    // Checks whether the validation response holds an error message for this field.
    private boolean isErrorExists(Field field) {
        boolean bret = false;
        if (MainActivity.getMainActivityInstance().getValidationResponse() != null &&
                MainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages() != null) {
            for (Map.Entry<String, String> entry : MainActivity.getMainActivityInstance()
                    .getValidationResponse().getAppErrorMessages().entrySet()) {
                String key = entry.getKey();
                if (String.valueOf(field.getId()).equals(key)) {
                    bret = true;
                }
            }
        }


        return bret;
    }

    // Sets the parent and section NA flags from the skip rules of the section group and section.
    private void setNAFlagStatus(Form mForm, int position, int positionClick) {
        if (mForm.getSectionGroups().get(position).getSkiprules() != null
                && mForm.getSectionGroups().get(position).getSkiprules().equals("Y")) {
            MainActivity.getMainActivityInstance().setParentNAFlag(true);
        } else {
            MainActivity.getMainActivityInstance().setParentNAFlag(false);
        }
        if (mForm.getSectionGroups().get(position).getSections().get(positionClick).getSkiprules() != null
                && mForm.getSectionGroups().get(position).getSections().get(positionClick).getSkiprules().equals("Y")) {
            MainActivity.getMainActivityInstance().setNAFlag(true);
        } else {
            MainActivity.getMainActivityInstance().setNAFlag(false);
        }
    }

    /**
     * Lookup search
     */
    public void handleLookup(String searchText) {

        // Any exception while building or starting the search is printed and swallowed, so the
        // search screen simply does not open.
        try {
            SearchRequest searchRequest = new SearchRequest();
            List<SearchRequestAttribute> list = new ArrayList();
            SearchRequestAttribute attribute = new SearchRequestAttribute();
            // The request carries two attributes: the typed text matched with CONTAINS, and an EQ
            // filter on master_EntityStatus restricting results to Active StandardJob entries.
            attribute.setName("search_text");
            attribute.setValue(searchText);
            attribute.setCondition("CONTAINS");
            list.add(attribute);
            SearchRequestAttribute attributeStatus = new SearchRequestAttribute();
            attributeStatus.setName("master_EntityStatus");
            attributeStatus.setValue("Active");
            attributeStatus.setCondition("EQ");
            list.add(attributeStatus);

            searchRequest.setAttributes(list);
            searchRequest.setEntityName("StandardJob");
            AppCompatActivity activity = (AppCompatActivity) InspectionSpecs.getInstance().getActivityInstance();
            Intent intent = new Intent(activity, LookupSearchResultDisplayActivity.class);
            Bundle arg = new Bundle();
            arg.putString("type_of_search", "lookup_search");
            // The request travels to the search screen as a Gson JSON string inside the bundle.
            arg.putString("search_request", new Gson().toJson(searchRequest));
            arg.putString("dbName", "insp_lookup.db");
            // The listing definition is read from a bundled asset and passed as its JSON text
            // under "json_name".
            String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(InspectionSpecs.getInstance().getActivityInstance(), "insp_standard_job_list.json");
            arg.putString("json_name", json);

            // selectedSrc is compared ignoring case. Both branches send the same image font and
            // differ only in the displayed name.
            if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {
                arg.putString("sb_img_font", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.sb_inspection));
                arg.putString("sb_name", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.pdi));
            } else {
                arg.putString("sb_img_font", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.sb_inspection));
                arg.putString("sb_name", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.inspection));
            }
            intent.putExtras(arg);
            // The search is started from the activity held by InspectionSpecs, so its result
            // arrives in that activity's onActivityResult with request code 3567, not in this
            // fragment.
            InspectionSpecs.getInstance().getActivityInstance().startActivityForResult(intent, 3567);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FormLookupSearch curLookupClassObj;

    public void setCurLookupClassObj(FormLookupSearch curLookupClassObj) {
        this.curLookupClassObj = curLookupClassObj;
    }

}
