/*
 * Builds one scroll view listing every instance of the table's row fields. Each instance gets a
 * bold numbered header and a nested vertical layout. An anonymous FormFragment, bound to that
 * instance's fields and the shared form, fills the layout. The table is found through
 * FormFragment's static getField. _tableType is set statically before the rows are built, and
 * FormTableActivity clears it on Back.
 */
package com.selvimex.pdi.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvimex.domain.form.Field;
import com.selvimex.pdi.form.FormFragment;

/**
 * Shows a data table question of an inspection form (extras FIELD_ALIAS_ID, TABLE_TYPE
 * dataTable, FORM_STATUS): the rows of its row field (the row's instances) one under the other,
 * each with its questions. The answers are kept in the form itself; going back returns RESULT_OK.
 */
public class FormTableRowsActivity extends FormTableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout rowsLayout = new LinearLayout(this);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowsLayout);
        setContentView(scrollView);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        String formStatus = extras != null ? extras.getString("FORM_STATUS") : null;
        FormFragment._tableType = extras != null ? extras.getString("TABLE_TYPE") : null;
        Field table = extras != null ? FormFragment.getField(extras.getString("FIELD_ALIAS_ID")) : null;
        // Without a table or child fields, the screen stays an empty scroll view, and Up still
        // returns RESULT_OK.
        if (table == null || table.getFieldList() == null)
            return;
        // The number is not reset per row field. Two row fields with 2 and 3 instances give
        // headers Row 1 to Row 5.
        int number = 0;
        for (Field row : table.getFieldList()) {
            // Skips null entries, children whose type is not row (case-insensitive) and rows
            // without instances.
            if (row == null || !"row".equalsIgnoreCase(row.getType()) || row.getInstance() == null)
                continue;
            for (Field instance : row.getInstance()) {
                TextView header = new TextView(this);
                header.setText("Row " + (++number));
                header.setTypeface(null, Typeface.BOLD);
                header.setPadding(10, 20, 10, 5);
                rowsLayout.addView(header);
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.VERTICAL);
                rowsLayout.addView(rowLayout);
                FormFragment rowPage = new FormFragment() {
                };
                // number - 1 is the zero-based running index passed as the row position, so the
                // header "Row 3" passes 2.
                rowPage.init(this, instance.getFieldList(), FormFragment.getForm(), rowLayout, rowLayout, formStatus, null, 0, number - 1, 0);
                rowPage.getCatalogs();
            }
        }
    }
}
