/*
 * Builds a fill-in screen from the form JSON passed in FORM_INSTANCE_STR: the fields under
 * formDefinition.form are collected depth first, each gets a label and a text box prefilled with
 * its value, and Submit writes each box back into its field object. Because those field objects
 * live inside formInstance, serializing formInstance returns the whole form with the answers in
 * place, along with the master_id extra it was given.
 */
package com.selvimex.androidutils.genericform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feedback form (VOC: pre-audit, attendance report) of a record: shows ACTION_TITLE and one
 * answer box per field of FORM_INSTANCE_STR (formDefinition.form); "Submit" returns RESULT_OK
 * with the answered form instance in FORM_INSTANCE_STR and the record id in master_id.
 */
public class VOCFormActivity extends AppCompatActivity {

    private JSONObject formInstance;
    /**
     * fields and answers are filled in step, so index i of one matches index i of the other when
     * Submit copies the texts back.
     */
    private final List<JSONObject> fields = new ArrayList<>();
    private final List<EditText> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("ACTION_TITLE") != null)
            setTitle(getIntent().getStringExtra("ACTION_TITLE"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        try {
            formInstance = new JSONObject(getIntent().getStringExtra("FORM_INSTANCE_STR"));
            JSONObject form = formInstance.getJSONObject("formDefinition").getJSONObject("form");
            collectFields(form);
        } catch (Exception e) {
            // When the extra is null or not JSON, or formDefinition.form is absent, no fields are
            // collected, the screen shows only Submit and the result is an empty object.
            formInstance = new JSONObject();
        }
        for (JSONObject field : fields) {
            TextView label = new TextView(this);
            label.setText(labelOf(field));
            EditText answer = new EditText(this);
            answer.setText(field.optString("value", ""));
            root.addView(label);
            root.addView(answer);
            answers.add(answer);
        }
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (int i = 0; i < fields.size(); i++)
                        fields.get(i).put("value", answers.get(i).getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent data = new Intent();
                data.putExtra("FORM_INSTANCE_STR", formInstance.toString());
                data.putExtra("master_id", getIntent().getStringExtra("master_id"));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        root.addView(submit);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(scrollView);
    }

    private void collectFields(JSONObject node) throws Exception {
        // Keys are visited in this order, so nested groups' and sections' fields come before the
        // node's own; e.g. sectionGroups [{sections:[{fields:[a,b]}]}] plus fields [c] gives a, b,
        // c.
        for (String key : new String[]{"sectionGroups", "sections", "fields"}) {
            JSONArray children = node.optJSONArray(key);
            for (int i = 0; children != null && i < children.length(); i++) {
                if (key.equals("fields"))
                    fields.add(children.getJSONObject(i));
                else
                    collectFields(children.getJSONObject(i));
            }
        }
    }

    private String labelOf(JSONObject field) {
        JSONObject label = field.optJSONObject("label");
        JSONArray intl = label != null ? label.optJSONArray("intl") : null;
        if (intl != null && intl.length() > 0 && intl.optJSONObject(0) != null)
            return intl.optJSONObject(0).optString("name", field.optString("name"));
        // Without translations the order is name, then alias, then an empty string.
        return field.optString("name", field.optString("alias", ""));
    }
}
