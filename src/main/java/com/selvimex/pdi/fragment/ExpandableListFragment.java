package com.selvimex.pdi.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.domain.form.Intl;
import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormAttachmentsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections of the open inspection form as an expandable list: section groups with their
 * sections. Tapping a section opens its questions (FormDefinitionFragment) in the same container
 * with the group and section positions and the form's id, code and status. It also keeps the
 * state the form pages share: whether the form was edited and whether it is a new one.
 */
public class ExpandableListFragment extends Fragment {

    private static final String FORM_PAGE = "com.selvimex.pdi.fragment.FormDefinitionFragment";

    private static ExpandableListFragment instance;

    /** Set when a question's value changes, so leaving the form asks to save it. */
    public static boolean isEdited = false;
    /** True while a new inspection is filled in for the first time (no validation yet). */
    public static boolean isNewInspect = false;
    public static String mast_id;
    public static String master_InspectionCode;
    /** The section groups of the open form. */
    public static List<SectionGroup> sectionGroup = new ArrayList<SectionGroup>();

    public List<SectionGroup> sectionGroups = new ArrayList<SectionGroup>();
    /** The screen the form was opened from: NEW_INSPECTION or WORK_QUEUE. */
    public String mScreenName = "WORK_QUEUE";
    public String mast_stat;

    private ProgressDialog progress;

    public static ExpandableListFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null && getArguments().getString("screenName") != null)
            mScreenName = getArguments().getString("screenName");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ExpandableListView listView = new ExpandableListView(getActivity());
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        sectionGroups = new ArrayList<SectionGroup>();
        if (form != null && form.getFormInstance() != null && form.getFormInstance().getFormDefinition() != null
                && form.getFormInstance().getFormDefinition().getForm() != null
                && form.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null) {
            sectionGroups = form.getFormInstance().getFormDefinition().getForm().getSectionGroups();
            mast_id = form.getId() != null ? form.getId().toString() : null;
            master_InspectionCode = form.getInspectionCode();
            mast_stat = form.getInspectionStatusName();
        }
        sectionGroup = sectionGroups;

        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (SectionGroup group : sectionGroups) {
            groups.add(row(group.getLabel() != null ? name(group.getLabel().getIntl()) : null));
            List<Map<String, String>> sections = new ArrayList<Map<String, String>>();
            if (group.getSections() != null) {
                for (Section section : group.getSections())
                    sections.add(row(section.getLabel() != null ? name(section.getLabel().getIntl()) : null));
            }
            children.add(sections);
        }
        listView.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openSection(groupPosition, childPosition);
                return true;
            }
        });
        return listView;
    }

    private static Map<String, String> row(String name) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", name != null ? name : "");
        return row;
    }

    private static String name(List<Intl> intl) {
        return intl != null && intl.size() > 0 ? intl.get(0).getName() : null;
    }

    /** Opens the questions of a section in this fragment's container. */
    public void openSection(int groupPosition, int childPosition) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        Bundle args = new Bundle();
        args.putInt("groupPosition", groupPosition);
        args.putInt("childPosition", childPosition);
        args.putString("id", mast_id);
        args.putString("master_id", mast_id);
        args.putString("master_InspectionCode", master_InspectionCode);
        // the page's changes replace the copy kept for offline use (a form opened from Downloads)
        args.putBoolean("overwrite", true);
        if (form != null) {
            args.putString("inspFormStatus", form.getInspectionStatus());
            args.putString("inspFormStatusName", form.getInspectionStatusName());
        }
        Fragment page = activity.getSupportFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), FORM_PAGE);
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), page)
                .addToBackStack(null).commit();
    }

    /** Shows a busy dialog until the page that asked for it is shown again. */
    public void showProgress() {
        if (getActivity() == null)
            return;
        progress = ProgressDialog.show(getActivity(), null, null, true, false);
    }

    /** Results the form page does not handle itself: the attachment chooser of its questions. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FormAttachmentsView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (progress != null && progress.isShowing())
            progress.dismiss();
    }
}
