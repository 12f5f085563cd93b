/*
 * Builds its screen in code: one CheckBox per entry of TYPES, checked when that type appears among
 * the filters kept in EntityActivityUtils, then an Apply button. Apply joins the labels of the
 * checked boxes in TYPES order and finishes with RESULT_OK; the screen itself does not store the
 * choice back into EntityActivityUtils.
 */
package com.selvimex.entityactivity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.entityactivity.common.EntityActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick the activity types the timeline shows; "Apply" returns them comma separated
 * in the result extra ACTIVITY_TYPE (empty when none is checked).
 */
public class EntityActivityTypeFilter extends AppCompatActivity {

    /**
     * Each label is both shown on its box and returned as the type value.
     */
    static final String[] TYPES = {"Email", "Call", "Comments", "Attachment", "Text", "Assign", "Print"};

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String selected = EntityActivityUtils.getInstance().getSelctedFilters();
        // Matching is exact and case-sensitive and split keeps spaces, so a saved "Email, Call"
        // checks only Email; a saved empty string yields [""] and checks nothing.
        List<String> selectedTypes = selected != null ? Arrays.asList(selected.split(",")) : new ArrayList<String>();
        for (String type : TYPES) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(type);
            checkBox.setChecked(selectedTypes.contains(type));
            checkBoxes.add(checkBox);
            root.addView(checkBox);
        }
        Button apply = new Button(this);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder types = new StringBuilder();
                // Walks the boxes in TYPES order, so a saved "Call,Email" comes back as
                // "Email,Call" when both stay checked.
                for (CheckBox checkBox : checkBoxes) {
                    if (checkBox.isChecked()) {
                        types.append(types.length() > 0 ? "," : "").append(checkBox.getText());
                    }
                }
                Intent data = new Intent();
                // Holds an empty string when no box is checked.
                data.putExtra("ACTIVITY_TYPE", types.toString());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        root.addView(apply);
        setContentView(root);
    }
}
