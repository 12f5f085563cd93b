package com.selvimex.pdi.fragment;

import android.view.View;
import android.widget.ToggleButton;
import androidx.fragment.app.Fragment;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Section;

import java.util.ArrayList;
import java.util.List;

public class FormDefinitionFragment extends Fragment {
    public ToggleButton notApplyBtn;
    public int groupIndex, childIndex;

    /**
     * Shows the toggle only when the section's canskiprules is exactly "Y"; any other value,
     * including null, hides it.
     */
    private void checkForNotApplicableBtn(){
        if(ExpandableListFragment.sectionGroup!=null && ExpandableListFragment.sectionGroup.size()>0
                && ExpandableListFragment.sectionGroup.get(groupIndex) != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() > 0
                && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getCanskiprules() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getCanskiprules().equals("Y")) {
            //Show the toggle button
            notApplyBtn.setVisibility(View.VISIBLE);
            // Resets the shared button first so it ends up checked only when skiprules is "Y",
            // rather than keeping the previous section's state.
            notApplyBtn.setChecked(false);
            if (ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getSkiprules() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getSkiprules().equals("Y")) {
                notApplyBtn.setChecked(true);
            }
        } else {
            notApplyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the nested field lists in order. For example, groups of 2 and 3 fields give a list
     * of 5.
     */
    public List<Field> getAllSectionFields(Section section){
        List<Field> fields=new ArrayList<>();
        for(int i=0; i<section.getFields().size(); i++){
            for (int j=0; j<section.getFields().get(i).getFieldList().size(); j++){
                fields.add(section.getFields().get(i).getFieldList().get(j));
            }
        }
        return fields;
    }

    public void navigateToLandingScreen(){
    }

    // Throws any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is erased, so no ClassCastException occurs here.
        throw (T) thrown;
    }
}
