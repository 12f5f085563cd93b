/*
 * Shows the name, code and version of the form definition used by a new inspection, all read-only.
 * When the device is offline, it also offers the form definitions stored on the device as radio
 * choices. The chosen definition id is kept in InspectionActionHandler for use when the inspection
 * is saved offline.
 */
package com.selvimex.pdi.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.couchbase.lite.Document;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.domain.form.FormDefinition;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

import java.util.List;

/**
 * The form (question set) of a new inspection: its name, code and version. Offline, the form
 * definitions kept on the device are offered, and the one picked is used when the inspection is
 * saved offline.
 */
public class InspNewFormNameFragment extends InspNewSectionFragment {

    @Override
    protected void buildSection(InspectionForm form) {
        // An inspection without a form instance or definition shows empty fields rather than
        // failing.
        FormDefinition definition = form.getFormInstance() != null ? form.getFormInstance().getFormDefinition() : null;
        // The name is taken from the definition's first Intl entry.
        String name = definition != null && definition.getIntls() != null && definition.getIntls().size() > 0
                ? definition.getIntls().get(0).getName() : null;
        addField("formInstance.formDefinition.name", "Form Name", name, null);
        addField("formInstance.formDefinition.formCode", "Form Code", definition != null ? definition.getFormCode() : null, null);
        addField("formInstance.formDefinition.versionNumber", "Version", definition != null ? definition.getVersionNumber() : null, null);
        // The choices appear only when there is no network; online, the page shows just the three
        // fields.
        if (!MainActivity.getMainActivityInstance().connectedToInternet()) {
            List<Document> definitions = InspectionActionHandler.getInstance().getofflineFormsDefAssets();
            RadioGroup choices = new RadioGroup(getActivity());
            // A null list of definitions yields an empty group.
            for (int i = 0; definitions != null && i < definitions.size(); i++) {
                // The raw formDefId property of each stored definition document serves both as the
                // button text and as the value stored on selection.
                final Object formDefId = definitions.get(i).getProperty("formDefId");
                RadioButton choice = new RadioButton(getActivity());
                choice.setText(String.valueOf(formDefId));
                // A choice starts checked when its id equals the selection already stored, so the
                // earlier pick is shown when the page is built again.
                choice.setChecked(formDefId.equals(InspectionActionHandler.getInstance().getOfflineSelectedFormDef()));
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored at once, as a string.
                        InspectionActionHandler.getInstance().setOfflineSelectedFormDef(String.valueOf(formDefId));
                    }
                });
                choices.addView(choice);
            }
            // The group goes below the three fields; inside a RadioGroup, only one button can be
            // checked at a time.
            page.addView(choices);
        }
    }
}
