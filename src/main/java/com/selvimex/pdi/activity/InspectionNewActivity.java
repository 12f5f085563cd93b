/*
 * Builds its screen in code: a section list beside the inspection container. Tapping a section
 * calls goToFragment with that section's code. On first creation onCreate calls openForm, which
 * InspectionCopyActivity overrides, before it lays out the screen. After that, MainActivity's form
 * is what Save sends. The static instance and InspectionSpecs.activityInstance point at this
 * screen until it is destroyed.
 */
package com.selvimex.pdi.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.InspConstants;
import com.selvimex.common.InspSummaryDomain;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The summary of a new inspection (InspConstants.IS_IT_NEW_INSPECTION), or of one just saved from
 * it (edit mode): its sections (InspectionActionHandler.getGroupList) listed beside the inspection
 * container, where a tapped section opens (goToFragment). Save sends the form
 * (saveInspectionForm); a new one that saves is opened here again in edit mode.
 */
public class InspectionNewActivity extends AppCompatActivity {

    /**
     * The newest screen; cleared in onDestroy only while it still points here.
     */
    private static InspectionNewActivity instance;

    public static InspectionNewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        InspectionSpecs.activityInstance = this;
        // Only on first creation: a recreated screen keeps MainActivity's form with its entries
        // rather than a fresh draft.
        if (savedInstanceState == null)
            openForm();
        // The sections open in the inspection container, so this screen's container takes its id.
        if (InspectionSpecs.getInstance().container_ID == 0)
            InspectionSpecs.getInstance().container_ID = View.generateViewId();
        // With zero widths the weights decide the split: the list takes one part of three, the
        // container two.
        LinearLayout layout = new LinearLayout(this);
        ExpandableListView sectionList = new ExpandableListView(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(InspectionSpecs.getInstance().getContainer_ID());
        layout.addView(sectionList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        layout.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        setContentView(layout);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the click listener can read it; groups are added in the same order, so a
        // groupPosition indexes this list.
        final List<InspSummaryDomain> sections = InspectionActionHandler.getInstance().getGroupList();
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (InspSummaryDomain section : sections) {
            groups.add(Collections.singletonMap("title", section.getTitle()));
            // Every group gets an empty child list, as the adapter needs one per group; no section
            // has rows to expand.
            children.add(new ArrayList<Map<String, String>>());
        }
        sectionList.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1}));
        sectionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                InspectionActionHandler.getInstance().goToFragment(sections.get(groupPosition).getCode());
                // Returning true consumes the tap, so the group neither expands nor collapses.
                return true;
            }
        });
    }

    /**
     * A new inspection starts as a draft of the open tile's category; in edit mode the form is the
     * saved one MainActivity holds.
     */
    protected void openForm() {
        // Outside a new inspection the form MainActivity holds is left untouched.
        if (InspConstants.IS_IT_NEW_INSPECTION) {
            InspConstants.IS_IT_IN_EDIT_MODE = false;
            InspectionForm form = new InspectionForm();
            form.setInspectionStatus(getString(R.string.draft));
            // Only the source SB_FORMS, in any letter case, gives "PDI"; any other source, null
            // included, gives "InspectionForm".
            form.setFormCategory("SB_FORMS".equalsIgnoreCase(InspectionSpecs.getInstance().selectedSrc) ? "PDI" : "InspectionForm");
            MainActivity.getMainActivityInstance().setInspectionForm(form);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is added with the insp_saveItem id, which onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.id.insp_saveItem, 0, R.string.Save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.insp_saveItem) {
            // Sends whatever form MainActivity holds, whether set by openForm or by a copy.
            InspectionActionHandler.getInstance().saveInspectionForm(MainActivity.getMainActivityInstance().getInspectionForm());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Guarded so a newer screen's reference is not cleared.
        if (instance == this)
            instance = null;
        // The inspection screens go back to the module's screen.
        if (InspectionSpecs.activityInstance == this)
            InspectionSpecs.activityInstance = MainActivity.getInstance();
        super.onDestroy();
    }
}
