/*
 * Fills the form page's left drawer with one row per section across all section groups of the open
 * form. Tapping a row closes the drawer and swaps a FormDefinitionFragment for that section into
 * the page's form frame. One shared instance holds the drawer, so loadNewLeftMenu must run before
 * any tap. Each row's position looks up a group and section index pair, built in the same loop as
 * the row labels.
 */
package com.selvimex.pdi.form;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.domain.form.Section;
import com.selvimex.domain.form.SectionGroup;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.fragment.FormDefinitionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer of the form pages: the sections of the open form; a tapped section opens its
 * questions in the page's container.
 */
public class FormLeftNavigationHelper {

    /**
     * One shared helper: each loadNewLeftMenu call overwrites drawerLayout, so it refers to the
     * page loaded last.
     */
    private static FormLeftNavigationHelper instance = new FormLeftNavigationHelper();

    /** The drawer of the shown form page (null before one is shown). */
    public DrawerLayout drawerLayout;

    public static FormLeftNavigationHelper getInstance() {
        return instance;
    }

    /** Fills the drawer list under rootView with the open form's sections. */
    public void loadNewLeftMenu(final AppCompatActivity activity, View rootView) {
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.form_drawer_layout);
        ListView list = (ListView) rootView.findViewById(R.id.form_left_drawer_list);
        // positions and names are filled in the same order, so row p maps to positions.get(p). For
        // example, groups with 2 and 1 sections give {0,0}, {0,1}, {1,0}, and tapping the third
        // row opens group 1, section 0.
        final List<int[]> positions = new ArrayList<int[]>();
        List<String> names = new ArrayList<String>();
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        List<SectionGroup> groups = form.getFormInstance().getFormDefinition().getForm().getSectionGroups();
        // A null group or section list adds no rows rather than failing.
        for (int g = 0; groups != null && g < groups.size(); g++) {
            List<Section> sections = groups.get(g).getSections();
            for (int s = 0; sections != null && s < sections.size(); s++) {
                positions.add(new int[]{g, s});
                Section section = sections.get(s);
                // A section without a label gets an empty row, so the row count stays aligned with
                // positions.
                names.add(section.getLabel() != null && section.getLabel().getIntl() != null && !section.getLabel().getIntl().isEmpty()
                        ? section.getLabel().getIntl().get(0).getName() : "");
            }
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                // The inspection form is read again at tap time, not captured from when the labels
                // were built.
                InspectionForm shown = MainActivity.getMainActivityInstance().getInspectionForm();
                String formId = shown.getId() != null ? shown.getId().toString() : null;
                Bundle args = new Bundle();
                args.putInt("groupPosition", positions.get(position)[0]);
                args.putInt("childPosition", positions.get(position)[1]);
                // Without an id, both "id" and "master_id" are null.
                args.putString("id", formId);
                args.putString("master_id", formId);
                args.putString("master_InspectionCode", shown.getInspectionCode());
                args.putString("inspFormStatus", shown.getInspectionStatus());
                args.putString("inspFormStatusName", shown.getInspectionStatusName());
                FormDefinitionFragment page = new FormDefinitionFragment();
                page.setArguments(args);
                // replace drops whatever page form_frame held before.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.form_frame, page).commit();
            }
        });
    }
}
