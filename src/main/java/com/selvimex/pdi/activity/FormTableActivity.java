package com.selvimex.pdi.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.pdi.form.FormFragment;

/**
 * Base of the table question screens: Up and Back clear FormFragment._tableType and return
 * RESULT_OK with the opening intent.
 */
public class FormTableActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        FormFragment._tableType = null;
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
